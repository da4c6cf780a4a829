/*
 * React Native module "AppUpdate" that asks an update server whether a newer APK exists, reports
 * the answer through a Promise, and drives the update dialog, download and install. appCheckUpdate
 * guards against repeat or invalid calls, then lets UpdateAppManager fetch the server JSON through
 * AppUpdateHttpManager. parseJson turns that JSON into an UpdateAppBean, and hasNewApp or noNewApp
 * settles the Promise. SharedPreferences entries, kept separately for gray and normal checks,
 * record the version a user ignored and when a version was last shown; haveUpdate and isSilent
 * read them back to hold off repeat prompts. The fields mCheckIgnore, mHasDialogShowed and dialog
 * are shared across calls and callbacks.
 */
package com.cmcc.hmjz.bridge.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.cmcc.hmjz.bridge.dialog.UpdateDialog;
import com.cmcc.hmjz.utils.ApkUtils;
import com.cmcc.hmjz.utils.HandlerUtil;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.soltanex.hmzj.R;
import com.vector.update_app.UpdateAppBean;
import com.vector.update_app.UpdateAppManager;
import com.vector.update_app.UpdateCallback;
import com.vector.update_app.service.DownloadService;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.dortatra.app.sdk.net.SWHttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * APP 升级
 */
public class AppUpdate extends ReactContextBaseJavaModule implements AppUpdateInterface {

    private static final String TAG = AppUpdate.class.getSimpleName();
    private static AppUpdate mInstance = null;
    private ReactApplicationContext mContext;
    /**
     * Private preference file "share", which holds the ignore and last-remind keys below.
     */
    private SharedPreferences mPref;
    /**
     * Copy of the latest call's checkIgnore, read later by the asynchronous callbacks. A later
     * call overwrites it, and a forced update (model 2) clears it.
     */
    private boolean mCheckIgnore;
    /**
     * Time of the last check that passed validation, used to reject calls less than 500 ms apart.
     */
    private long lastCheckTime = 0;
    /**
     * Set once a dialog has been created and never cleared in this class, so for the life of this
     * instance every later checkIgnore call is rejected.
     */
    private boolean mHasDialogShowed = false;
    public static final String PREF_KEY_IGNOREVERSION = "ignoreVersion";
    public static final String PREF_KEY_LASTREMIND_VERSION = "lastRemindVersion";
    public static final String PREF_KEY_LASTREMIND_TIME = "lastRemindTime";
    public static final String PREF_KEY_LASTREMIND_TIME_GRAY = "lastRemindTimeGray";
    public static final String PREF_KEY_IGNOREVERSION_GRAY = "ignoreVersionGray";
    public static final String PREF_KEY_LASTREMIND_VERSION_GRAY = "lastRemindVersionGray";
    /**
     * Seven days: 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms; the trailing L makes the final product
     * a long.
     */
    public static final long REMIND_TIME_MS = 7 * 24 * 60 * 60 * 1000L;
    /**
     * The most recent update dialog. hasNewApp refuses to open another while it is showing, and
     * the download callbacks update or dismiss it.
     */
    UpdateDialog dialog;

    public static AppUpdate getInstance(ReactApplicationContext context) {
        if (mInstance == null) {
            mInstance = new AppUpdate(context);
        }

        return mInstance;
    }

    public AppUpdate(ReactApplicationContext context) {
        super(context);
        mContext = context;
        mPref = getReactApplicationContext().getSharedPreferences("share", Context.MODE_PRIVATE);
    }

    @Override
    public String getName() {
        return "AppUpdate";
    }

    @Override
    @ReactMethod
    public void appCheckUpdate(boolean checkIgnore, boolean isGray, String url, Promise promise) {
        Log.d(TAG, "appCheckUpdate, url: " + url);
        mCheckIgnore = checkIgnore;
        // With checkIgnore set, a dialog already shown by this instance ends the check at once;
        // calls with checkIgnore false skip this guard.
        if (checkIgnore && mHasDialogShowed) {
            Log.i(TAG, "App update dialog has showed !");
            promise.reject("-1", "App update dialog has showed");
            return;
        }
        // UpdateAppManager and the dialog both need getCurrentActivity, so without one no check is
        // started.
        if (TextUtils.isEmpty(url) || mContext.getCurrentActivity() == null) {
            Log.d(TAG, "url为空或者CurrentActivity为null");
            promise.reject("-1", "url为空或者CurrentActivity为null");
            return;
        }
        // Debounce: a call 300 ms after the last accepted one is rejected, while one 600 ms later
        // goes through. Rejected calls return before lastCheckTime is updated, so they do not move
        // it.
        if (System.currentTimeMillis() - lastCheckTime < 500) {
            Log.d(TAG, "checkUpdateInternal too frequent");
            promise.reject("-1", "checkUpdateInternal too frequent");
            return;
        }
        lastCheckTime = System.currentTimeMillis();
        AppUpdateHttpManager manager = new AppUpdateHttpManager();
        // Gray checks send the X-Authorization token in addition to the JSON content type.
        manager.setHeaders(getUpdateHeaders(isGray));
        // The builder runs through HandlerUtil. The Promise settles later from noNewApp, from
        // hasNewApp or from the catch below.
        HandlerUtil.getInstance().run(new Runnable() {
            @Override
            public void run() {
                try {
                    new UpdateAppManager.Builder()
                            //当前Activity
                            .setActivity(mContext.getCurrentActivity())
                            //更新地址
                            .setUpdateUrl(url)
                            .setParams(getUpdateParams())
                            //实现httpManager接口的对象
                            .setHttpManager(manager)
                            .setTopPic(R.mipmap.top_update)
                            .setThemeColor(0xffff7958)
                            .build()
                            .checkNewApp(new UpdateCallback() {
                                @Override
                                protected void noNewApp(String s) {
                                    super.noNewApp(s);
                                    promise.resolve(false);
                                }

                                // Expects {"result": {"model", "versionName", "downloadUrl",
                                // "record"}}. A missing or non-object "result" throws
                                // JSONException, which is caught below and leaves the bean unset.
                                @Override
                                protected UpdateAppBean parseJson(String json) {
                                    Log.d(TAG, "appCheckUpdate UpdateAppManager parseJson json: " + json);
                                    UpdateAppBean updateAppBean = new UpdateAppBean();
                                    JSONObject outerObject = null;
                                    boolean haveUpdate = true;
                                    try {
                                        outerObject = new JSONObject(json);
                                        if (outerObject == JSONObject.NULL) {
                                            return updateAppBean;
                                        }
                                        JSONObject jsonObject = outerObject.getJSONObject("result");
                                        if (jsonObject == JSONObject.NULL) {
                                            return updateAppBean;
                                        }
                                        int model = jsonObject.optInt("model");
                                        // model 2 is a forced update. Clearing mCheckIgnore stops
                                        // the ignored-version and seven-day checks from
                                        // suppressing it. Because the field is shared, this also
                                        // lifts the repeat-dialog guard in hasNewApp.
                                        if (isConstraint(model) && mCheckIgnore) {
                                            mCheckIgnore = false;
                                        }
                                        String versionName = jsonObject.optString("versionName");
                                        // The "yes" argument sends haveUpdate straight to its
                                        // ignore and version comparison; the result only matters
                                        // when the check is not silent.
                                        haveUpdate = haveUpdate(mCheckIgnore, "yes", versionName, isGray);
                                        boolean isSlient = isSilent(mCheckIgnore, isGray, model, versionName);
                                        // A silent result returns the bean with none of its fields
                                        // set, so no prompt data reaches UpdateAppManager.
                                        if (!isSlient) {
                                            updateAppBean
                                                    //（必须）是否更新Yes,No
                                                    .setUpdate(haveUpdate ? "Yes" : "No")
                                                    //（必须）新版本号，
                                                    .setNewVersion(jsonObject.optString("versionName"))
                                                    //（必须）下载地址
                                                    .setApkFileUrl(jsonObject.optString("downloadUrl"))
                                                    //（必须）更新内容
                                                    .setUpdateLog(jsonObject.optString("record"))
                                                    //是否强制更新，可以不设置
                                                    .setConstraint(isConstraint(model));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    return updateAppBean;
                                }

                                @Override
                                protected void hasNewApp(final UpdateAppBean updateApp, final UpdateAppManager updateAppManager) {
                                    // The Promise resolves true as soon as a newer version is
                                    // found, even when no dialog is opened below.
                                    promise.resolve(true);
                                    // Skips the dialog when this instance already showed one to a
                                    // checkIgnore caller, or when the previous dialog is still on
                                    // screen.
                                    if (mCheckIgnore && mHasDialogShowed) {
                                        return;
                                    }
                                    if (dialog != null && dialog.isShowing()) {
                                        return;
                                    }
                                    dialog = new UpdateDialog(mContext.getCurrentActivity(), updateApp);
                                    dialog.setListener(new UpdateDialog.VersionListerner() {
                                        // Runs as the dialog is created. It marks the instance as
                                        // having shown a dialog and records the version and time,
                                        // which isSilent later compares against to mute the same
                                        // version for seven days.
                                        @Override
                                        public void onCreate() {
                                            Log.d(TAG, "onCreate isGray = " + isGray);
                                            if (!mHasDialogShowed) {
                                                mHasDialogShowed = true;
                                            }
                                            SharedPreferences.Editor editor = mPref.edit();
                                            long curTime = System.currentTimeMillis();
                                            if (isGray) {
                                                editor.putString(PREF_KEY_LASTREMIND_VERSION_GRAY, updateApp.getNewVersion());
                                                editor.putLong(PREF_KEY_LASTREMIND_TIME_GRAY, curTime);
                                            } else {
                                                editor.putString(PREF_KEY_LASTREMIND_VERSION, updateApp.getNewVersion());
                                                editor.putLong(PREF_KEY_LASTREMIND_TIME, curTime);
                                            }
                                            editor.apply();
                                        }

                                        @Override
                                        public void startDownload() {
                                            // Progress and error events are posted through
                                            // HandlerUtil before they touch the dialog.
                                            updateAppManager.download(new DownloadService.DownloadCallback() {
                                                @Override
                                                public void onStart() {

                                                }

                                                @Override
                                                public void onProgress(final float progress, long total) {
                                                    Log.i(TAG, "onProgress: ");
                                                    HandlerUtil.getInstance().run(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // The (int) cast truncates, so progress 0.456 shows
                                                            // as 45.
                                                            dialog.updateProgress((int) (progress * 100));
                                                        }
                                                    });
                                                }

                                                @Override
                                                public boolean onFinish(File file) {
                                                    Log.i(TAG, "onFinish: file = " + file.getAbsolutePath());
                                                    if (dialog.isShowing()) {
                                                        dialog.dismiss();
                                                    }

                                                    // The finished file is handed straight to the
                                                    // package installer.
                                                    installApk(mContext, file);
                                                    return true;
                                                }

                                                @Override
                                                public boolean onInstallAppAndAppOnForeground(File file) {
                                                    return false;
                                                }

                                                @Override
                                                public void onError(String msg) {
                                                    HandlerUtil.getInstance().run(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            dialog.onError();
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void setMax(long total) {

                                                }
                                            });
                                        }

                                        @Override
                                        public void onClickCancel() {
                                            Log.d(TAG, "onClickCancel enter..");
                                        }

                                        // Stores the shown version as ignored for its channel;
                                        // shouldIgnore consults it only on later checks made with
                                        // checkIgnore true.
                                        @Override
                                        public void onClickIgnore() {
                                            Log.d(TAG, "onClickIgnore enter..");
                                            SharedPreferences.Editor editor = mPref.edit();
                                            if (isGray) {
                                                editor.putString(PREF_KEY_IGNOREVERSION_GRAY, updateApp.getNewVersion());
                                            } else {
                                                editor.putString(PREF_KEY_IGNOREVERSION, updateApp.getNewVersion());
                                            }
                                            editor.apply();
                                        }
                                    });

                                    dialog.show();
                                }
                            });
                } catch (Exception e) {
                    // Only exceptions raised while building and starting the check land here, and
                    // the Promise is then rejected with code "-1".
                    Log.e(TAG, "checkNewApp error：" + e.getMessage());
                    e.printStackTrace();
                    promise.reject("-1", e);
                }
            }
        });
    }

    /**
     * Headers for AppUpdateHttpManager's GET: always the JSON content type, plus the SWHttpRequest
     * token as X-Authorization for gray checks.
     */
    private Map<String, String> getUpdateHeaders(boolean isGray) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        if (isGray) {
            headers.put("X-Authorization", SWHttpRequest.getToken());
        }
        return headers;
    }

    /**
     * Query parameters that identify the installed app: the package name, os fixed at "0", and the
     * installed versionCode, so versionCode 25 is sent as "25".
     */
    private Map<String, String> getUpdateParams() {
        String packageName = ApkUtils.getPackageName(mContext);
        int versionCode = ApkUtils.getVersionCode(mContext);
        Map<String, String> params = new HashMap<>();
        params.put("packageName", packageName);
        params.put("os", String.valueOf(0));
        params.put("versionCode", String.valueOf(versionCode));
        return params;
    }

    private void installApk(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The context is the React application context, not an Activity, so NEW_TASK is required
        // to start an activity from it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String authority = context.getApplicationInfo().packageName + ".fileProvider";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri data = FileProvider.getUriForFile(context, authority, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(data, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }

    /**
     * True only when a non-empty ignored version is stored for the channel and equals version
     * exactly as a string. For example, stored "2.1.0" ignores "2.1.0" but not "2.1".
     */
    private boolean shouldIgnore(String version, boolean isGray) {
        String ignoreVersion = "";
        if (isGray) {
            ignoreVersion = mPref.getString(PREF_KEY_IGNOREVERSION_GRAY, "");
        } else {
            ignoreVersion = mPref.getString(PREF_KEY_IGNOREVERSION, "");
        }
        if (TextUtils.isEmpty(ignoreVersion)) {
            return false;
        }
        return ignoreVersion.equals(version);
    }

    /**
     * Decides whether a prompt for versionName should be held back. That happens only when
     * checkIgnore is on, model is 0, versionName compares equal to the last reminded version, and
     * that reminder is under seven days old.
     */
    private boolean isSilent(boolean isSilent, boolean isGray, int model, String versionName) {
        Log.d(TAG, "isSilent isGray: " + isGray + ", model = " + model);
        if (!isSilent) {
            return false;
        }
        if (model != 0) {
            return false;
        }
        String lastRemindVersion;
        long lastRemindTime;
        if (isGray) {
            lastRemindVersion = mPref.getString(PREF_KEY_LASTREMIND_VERSION_GRAY, "0");
            lastRemindTime = mPref.getLong(PREF_KEY_LASTREMIND_TIME_GRAY, 0);
        } else {
            lastRemindVersion = mPref.getString(PREF_KEY_LASTREMIND_VERSION, "0");
            lastRemindTime = mPref.getLong(PREF_KEY_LASTREMIND_TIME, 0);
        }
        Log.d(TAG, "isSilent lastRemindVersion: " + lastRemindVersion);
        Log.d(TAG, "isSilent versionName: " + versionName);
        Log.d(TAG, "isSilent lastRemindTime: " + lastRemindTime);
        // A different version ends the silence so the new version is shown; this includes
        // comparing against the default "0" when nothing was stored.
        if (ApkUtils.compareVersion(lastRemindVersion, versionName) != 0) {
            return false;
        }
        long curTime = System.currentTimeMillis();
        // 0 means no reminder was ever recorded.
        if (lastRemindTime == 0) {
            return false;
        }
        // Example: reminded at T and checked at T + 3 days gives 259,200,000 ms, which is within
        // REMIND_TIME_MS, so the check stays silent. At T + 8 days, 691,200,000 ms exceeds it and
        // the prompt returns.
        if (curTime - lastRemindTime > REMIND_TIME_MS) {
            return false;
        }
        Log.d(TAG, "isSilent true");
        return true;
    }

    /**
     * Returns false for update "no", when the installed version name is unknown, or when isSilent
     * is set and the version is ignored. Otherwise it is true only if compareVersion(new,
     * installed) returns 1.
     */
    private boolean haveUpdate(boolean isSilent, String update, String updateAppVersion, boolean isGray) {
        boolean hasUpdate = true;
        if (update.equalsIgnoreCase("no")) {
            hasUpdate = false;
        } else {
            String currentVersionName = ApkUtils.getVersionName(mContext);
            boolean shouldIgnore = false;
            if (isSilent) {
                shouldIgnore = shouldIgnore(updateAppVersion,isGray);
            }

            if (currentVersionName == null || shouldIgnore) {
                hasUpdate = false;
            } else {
                hasUpdate = ApkUtils.compareVersion(updateAppVersion, currentVersionName) == 1;
            }
        }
        Log.d(TAG, "haveUpdate: " + hasUpdate);
        return hasUpdate;
    }

    /**
     * model 2 marks a forced update. Every other value is optional, including a missing model,
     * which optInt reads as 0.
     */
    private boolean isConstraint(int model) {
        if (model == 2) {
            return true;
        }
        return false;
    }
}
