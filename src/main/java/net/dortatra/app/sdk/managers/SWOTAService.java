package net.dortatra.app.sdk.managers;

/**
 * OTA升级策略管理器。
 *
 *
 */
public class SWOTAService {


}
