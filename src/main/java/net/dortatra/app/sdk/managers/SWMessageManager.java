package net.dortatra.app.sdk.managers;

/**
 * 消息管理
 *
 *
 */
public class SWMessageManager {

}
