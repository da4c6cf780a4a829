package net.dortatra.app.sdk.managers;

/**
 * <p>
 * 联动
 *
 *
 */
public class SWLianDong {

}
