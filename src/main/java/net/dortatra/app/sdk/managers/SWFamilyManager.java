package net.dortatra.app.sdk.managers;

/**
 * 家族管理
 *
 *
 */
public class SWFamilyManager {

}
