// Stand-in for update-app (com.vector.update_app, not served): checkNewApp asks the update URL
// through the app's HttpManager with the app's params and hands the answer to the callback's
// parseJson; download fetches the APK into <external cache>/<version>/<name from URL>.
package com.vector.update_app;

import android.app.Activity;
import android.text.TextUtils;

import com.vector.update_app.service.DownloadService;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UpdateAppManager {
    private final Activity mActivity;
    private final HttpManager mHttpManager;
    private final String mUpdateUrl;
    private final Map<String, String> mParams;
    private UpdateAppBean mUpdateApp;

    private UpdateAppManager(Builder builder) {
        mActivity = builder.activity;
        mHttpManager = builder.httpManager;
        mUpdateUrl = builder.updateUrl;
        mParams = builder.params;
    }

    public void checkNewApp(final UpdateCallback callback) {
        if (mActivity == null || mHttpManager == null || TextUtils.isEmpty(mUpdateUrl)) {
            throw new NullPointerException("必要参数不能为空");
        }
        Map<String, String> params = new HashMap<>();
        if (mParams != null) {
            params.putAll(mParams);
        }
        mHttpManager.asyncGet(mUpdateUrl, params, new HttpManager.Callback() {
            @Override
            public void onResponse(String result) {
                try {
                    mUpdateApp = callback.parseJson(result);
                    if (mUpdateApp.isUpdate()) {
                        callback.hasNewApp(mUpdateApp, UpdateAppManager.this);
                    } else {
                        callback.noNewApp("没有新版本");
                    }
                } catch (Exception e) {
                    callback.noNewApp(String.valueOf(e.getMessage()));
                }
            }

            @Override
            public void onError(String error) {
                callback.noNewApp(error);
            }
        });
    }

    public void download(final DownloadService.DownloadCallback callback) {
        String apkUrl = mUpdateApp.getApkFileUrl();
        if (TextUtils.isEmpty(apkUrl)) {
            callback.onError("新版本下载路径错误");
            return;
        }
        String name = apkUrl.substring(apkUrl.lastIndexOf('/') + 1);
        if (!name.endsWith(".apk")) {
            name = "temp.apk";
        }
        File cache = mActivity.getExternalCacheDir();
        String target = (cache != null ? cache : mActivity.getCacheDir()) + File.separator + mUpdateApp.getNewVersion();
        mHttpManager.download(apkUrl, target, name, new HttpManager.FileCallback() {
            @Override
            public void onBefore() {
                callback.onStart();
            }

            @Override
            public void onProgress(float progress, long total) {
                callback.setMax(total);
                callback.onProgress(progress, total);
            }

            @Override
            public void onError(String error) {
                callback.onError(error);
            }

            @Override
            public void onResponse(File file) {
                callback.onFinish(file);
            }
        });
    }

    public static class Builder {
        private Activity activity;
        private HttpManager httpManager;
        private String updateUrl;
        private Map<String, String> params;
        private int topPic;
        private int themeColor;

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setHttpManager(HttpManager httpManager) {
            this.httpManager = httpManager;
            return this;
        }

        public Builder setUpdateUrl(String updateUrl) {
            this.updateUrl = updateUrl;
            return this;
        }

        public Builder setParams(Map<String, String> params) {
            this.params = params;
            return this;
        }

        /** The library's own dialog art; the app shows its own dialog. */
        public Builder setTopPic(int topPic) {
            this.topPic = topPic;
            return this;
        }

        /**
         * Stored but never read in this stub, like topPic; the library's own update dialog takes
         * its colour from it.
         */
        public Builder setThemeColor(int themeColor) {
            this.themeColor = themeColor;
            return this;
        }

        public UpdateAppManager build() {
            return new UpdateAppManager(this);
        }
    }
}
