/*
 * Holds the status strings of the payment result map and the package names the pay bridge checks,
 * and tests whether an app is installed.
 */
package com.cmcc.hmjz.bridge.pay;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.List;

public class PayConstant {
    /**
     * Status values are strings, "0", "1" and "-1", not numbers.
     */
    public static String PAY_CB_STATUS = "status";
    public static String PAY_CB_SUCCESS = "0";
    public static String PAY_CB_CANCEL = "1";
    public static String PAY_CB_FAILED = "-1";

    public static String PKGNAME_HEBAO = "com.cmcc.hebao";
    public static String PKGNAME_WECHAT = "com.tencent.mm";


    public static String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * Scans every installed package and compares names case-insensitively, so "COM.TENCENT.MM"
     * matches "com.tencent.mm". A null or empty name returns false without querying the package
     * manager.
     */
    public static boolean isAppExist(Context context, String pkgNmame) {
        boolean ret = false;
        if (!TextUtils.isEmpty(pkgNmame)) {
            PackageManager pm = context.getPackageManager();
            List<PackageInfo> pkgList = pm.getInstalledPackages(0);
            for (PackageInfo packinfo : pkgList) {
                String sName = packinfo.packageName;
                if (pkgNmame.equalsIgnoreCase(sName)) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }
}
