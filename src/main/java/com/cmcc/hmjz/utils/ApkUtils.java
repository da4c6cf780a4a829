/*
 * Reads the running app's package name, version code and version name from PackageManager, and
 * orders dotted version strings numerically.
 */
package com.cmcc.hmjz.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The app's own package facts, and dotted version comparison.
 */
public class ApkUtils {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Falls back to 0 when the app's own package cannot be read; getVersionName gives null in
        // that case.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? null : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e("ApkUtils", "getPackageInfo: " + e.getMessage());
            return null;
        }
    }

    /**
     * Compares dotted versions part by part as numbers ("1.0.10" is above "1.0.9"); a missing or
     * non-numeric part counts as 0.
     *
     * @return 1 when version1 is higher, -1 when lower, 0 when equal
     */
    public static int compareVersion(String version1, String version2) {
        // split takes a regex, so the dot is escaped; a null version has no parts and compares as
        // all zeros.
        String[] parts1 = version1 == null ? new String[0] : version1.split("\\.");
        String[] parts2 = version2 == null ? new String[0] : version2.split("\\.");
        // Walks to the longer length, so "1.2" and "1.2.0" compare equal while "1.2" against
        // "1.2.1" gives -1.
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            long part1 = i < parts1.length ? parsePart(parts1[i]) : 0;
            long part2 = i < parts2.length ? parsePart(parts2[i]) : 0;
            if (part1 != part2) {
                return part1 > part2 ? 1 : -1;
            }
        }
        return 0;
    }

    private static long parsePart(String part) {
        try {
            // Each part is trimmed and parsed as a long: "1.x" compares like "1.0", and a part too
            // big for a long also counts as 0.
            return Long.parseLong(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
