/*
 * Builds per-device cache directory paths, named type_deviceId, in internal app storage and in
 * external app storage. It also deletes those directories recursively. One eagerly created
 * instance is shared through getInstance, and every path needs AppContext.getContext() to return a
 * context. Every returned path ends with a separator, and the three-argument forms append one more
 * key segment.
 */
package com.cmcc.hmjz.help;

import android.content.Context;
import android.os.Environment;

import com.cmcc.hmjz.AppContext;

import java.io.File;

public class LocalCacheHelper implements LocalCacheHelperInterface {

    private static LocalCacheHelper instance = new LocalCacheHelper();

    public static LocalCacheHelper getInstance() {
        return instance;
    }

    @Override
    public void deleteDeviceDir(String type, String deviceId) {
        String path1 = get_device_path_private(type, deviceId);
        String path2 = get_device_path_sd(type, deviceId);
        deletePath(path1);
        deletePath(path2);
    }

    @Override
    public String get_device_path_private(String type, String deviceId) {
        Context context = AppContext.getContext();
        String path = String.format("%s_%s", type, deviceId);
        // For type "cam" and deviceId "42" this gives the files dir followed by
        // "/devices/cam_42/".
        String file = context.getFilesDir() + "/devices/" + path + File.separator;
        return file;
    }

    @Override
    public String get_device_path_sd(String type, String deviceId) {
        Context context = AppContext.getContext();
        String path = String.format("%s_%s", type, deviceId);

        String file;
        // External storage is used when it is mounted or not removable. Otherwise the result
        // equals the private path, and deleteDeviceDir then deletes the same directory twice.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) {
            file = context.getExternalFilesDir(null) + "/files/devices/" + path + File.separator;
        } else {
            file = context.getFilesDir() + "/devices/" + path + File.separator;
        }
        return file;
    }

    @Override
    public String get_device_path_private(String type, String deviceId, String key) {
        String ret = get_device_path_private(type, deviceId);
        // A null key returns the base path unchanged; key "img" adds "img/".
        if (key != null) {
            ret += key + File.separator;
        }
        return ret;
    }

    @Override
    public String get_device_path_sd(String type, String deviceId, String key) {
        String ret = get_device_path_sd(type, deviceId);
        if (key != null) {
            ret += key + File.separator;
        }
        return ret;
    }

    @Override
    public void deletePath(String file){
        File root = new File(file);
        if (root.isFile()) {
            root.delete();
            return;
        } else {
            File[] files = root.listFiles();
            if (files == null) {
                root.delete();
                return;
            }
            for (int i = 0; i < files.length; i++) {
                deletePath(files[i].getAbsolutePath());
            }
            root.delete();
        }
    }
}
