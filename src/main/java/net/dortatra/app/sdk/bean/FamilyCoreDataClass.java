package net.dortatra.app.sdk.bean;

/**
 * <p>
 * 家族类，用于跟平台交互的核心数据
 *
 *
 */
public class FamilyCoreDataClass {

}
