/*
 * Declares how device cache paths are built from a product key and device name, optionally with a
 * sub-key, and how a path is deleted.
 */
package com.cmcc.hmjz.help;

public interface LocalCacheHelperInterface {

    void deleteDeviceDir(String productKey, String deviceName);

    String get_device_path_private(String productKey, String deviceName);

    String get_device_path_sd(String productKey, String deviceName);

    String get_device_path_private(String productKey, String deviceName, String key);

    String get_device_path_sd(String productKey, String deviceName, String key);

    public void deletePath(String file);
}
