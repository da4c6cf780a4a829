package net.dortatra.app.sdk.utils;

/**
 * 常量
 */
public class AppConstants {

}
