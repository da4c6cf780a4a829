/*
 * Holds only one package-private raw Class field, deviceClass, and has no methods.
 */
package net.dortatra.app.sdk.managers;

/**
 * <p>
 * 家里的所有的设备，包括家下面的所有房间下面的设备。
 *
 *
 */
public class SWDevicesManager {

    Class deviceClass;
}
