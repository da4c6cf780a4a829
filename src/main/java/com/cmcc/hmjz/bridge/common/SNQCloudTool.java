/*
 * Uploads local files to Tencent COS for JS. initQCloudTool must run first: it keeps the params
 * map, builds an HTTPS service for the given region, and holds the temporary credentials in
 * MyCredentialProvider. uploadWithFilePath then reads the bucket from those params and sends the
 * file through that service with a new TransferManager. The result goes back to JS as the
 * FileUploadSuccess or FileUploadFailed event via UtilsModule.sendEvent, not through a promise.
 */
package com.cmcc.hmjz.bridge.common;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.CosXmlSimpleService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.transfer.COSXMLUploadTask;
import com.tencent.cos.xml.transfer.TransferConfig;
import com.tencent.cos.xml.transfer.TransferManager;
import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;
import com.tencent.qcloud.core.common.QCloudClientException;

public class SNQCloudTool extends ReactContextBaseJavaModule {

    private static final String TAG = "SNQCloudTool";
    private static SNQCloudTool mInstance;
    private Context mContext;

    public SNQCloudTool(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
    }

    /**
     * The first call creates and keeps the instance with its context. Later calls return that same
     * instance and ignore their argument.
     */
    public static NativeModule getInstance(ReactApplicationContext context) {
        if (mInstance == null) {
            mInstance = new SNQCloudTool(context);
        }

        return mInstance;
    }

    /**
     * Set by initQCloudTool and read again at upload time for "bucket"; uploading before init
     * leaves this and cosXmlService null.
     */
    private ReadableMap params = null;

    private CosXmlServiceConfig serviceConfig = null;
    private CosXmlSimpleService cosXmlService = null;

    @ReactMethod
    public void initQCloudTool(ReadableMap params) {
        if (params == null) {
            return;
        }
        this.params = params;

        Log.d(TAG, "initQCloudTool params received");
        String tmpSecretKey = params.getMap("credentials").getString("tmpSecretKey");
        String tmpSecretId = params.getMap("credentials").getString("tmpSecretId");
        String sessionToken = params.getMap("credentials").getString("sessionToken");
        // JS numbers arrive as doubles and the cast drops any fraction, so 1234.9 becomes 1234.
        long startTime = (long) params.getDouble("startTime");
        long expiredTime = (long) params.getDouble("expiredTime");
        String region = params.getString("region");

        serviceConfig = new CosXmlServiceConfig.Builder().setRegion(region).isHttps(true).builder();
        BasicLifecycleCredentialProvider tmpCredentialProvider = new MyCredentialProvider(tmpSecretKey, tmpSecretId, sessionToken, startTime, expiredTime);
        cosXmlService = new CosXmlSimpleService(mContext, serviceConfig, tmpCredentialProvider);
    }

    @ReactMethod
    public void uploadWithFilePath(String filePath, String deleteUrl) {
        // Sizes are in bytes: 5*1024*1024 is 5,242,880. A 3 MB file is over the 2 MB threshold, so
        // it goes up in three 1 MB parts.
        TransferConfig transferConfig = new TransferConfig.Builder().setDividsionForCopy(5*1024*1024)
                .setSliceSizeForCopy(5*1024*1024)
                .setDivisionForUpload(2*1024*1024) // 设置大于等于2M的文件进行分块上传
                .setSliceSizeForUpload(1*1024*1024) //设置默认分块上传的块大小
                .build();
        // 初始化 TransferManager
        TransferManager transferManager = new TransferManager(cosXmlService, transferConfig);

        // 对象键
        String cosPath = "iotplat/ehome/img/" + deleteUrl;
        // 本地文件路径
        String srcPath = Uri.parse(filePath).getPath();

        // 创建上传任务
        // 指定存储桶名称，对象键，本地文件路径
        String uploadId = null; // 不续传已有的分块上传
        COSXMLUploadTask uploadTask = transferManager.upload(params.getString("bucket"), cosPath, srcPath, uploadId);

        // 设置进度监听
        uploadTask.setCosXmlProgressListener(new CosXmlProgressListener() {
            @Override
            public void onProgress(long complete, long target) {
                Log.i(TAG, "complete: "+complete+", target: "+target);
            }
        });
        // 设置返回结果回调
        uploadTask.setCosXmlResultListener(new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                Log.i(TAG, "Upload image success");
                COSXMLUploadTask.COSXMLUploadTaskResult uploadResult = (COSXMLUploadTask.COSXMLUploadTaskResult) result;
                WritableMap fileUrl = Arguments.createMap();
                // accessUrl is the object's URL as reported by the COS result.
                fileUrl.putString("fileUrl", uploadResult.accessUrl);
                UtilsModule.sendEvent("FileUploadSuccess", fileUrl);
            }

            // 两个异常中通常只有一个不为空
            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException clientException, CosXmlServiceException serviceException) {
                Log.i(TAG, "Upload image failed request: " + request.toString());
                if (serviceException != null) {
                    Log.i(TAG, "Upload image failed serviceException:" + serviceException.getMessage() + " " + serviceException.getCause());
                }
                if (clientException != null) {
                    Log.i(TAG, "Upload image failed exception:" + clientException.getMessage() + " " + clientException.getCause());
                    Log.i(TAG, "Upload image failed CosXmlClientException: " + clientException.toString());
                }
                // Prefers the client error's message, then the service error's, and sends null if
                // both are missing.
                String errorMessage = clientException != null ? clientException.errorMessage
                        : (serviceException != null ? serviceException.getMessage() : null);
                UtilsModule.sendEvent("FileUploadFailed", errorMessage);
            }
        });
    }

    @Override
    public String getName() {
        return TAG;
    }

    /**
     * Hands COS the same fixed temporary credentials each time they are fetched; new ones need
     * another initQCloudTool call.
     */
    static class MyCredentialProvider extends BasicLifecycleCredentialProvider {

        private String tmpSecretId;
        private String sessionToken;
        private long startTime;
        private long expiredTime;
        private String tmpSecretKey;

        /**
         * Takes the key before the id, while SessionQCloudCredentials below takes the id first;
         * keep that order in mind when editing either call.
         */
        public MyCredentialProvider(String tmpSecretKey, String tmpSecretId, String sessionToken, long startTime, long expiredTime) {
            this.tmpSecretKey = tmpSecretKey;
            this.tmpSecretId = tmpSecretId;
            this.sessionToken = sessionToken;
            this.startTime = startTime;
            this.expiredTime = expiredTime;
        }

        @Override
        protected QCloudLifecycleCredentials fetchNewCredentials() throws QCloudClientException {
            // 创建一个 SessionQCloudCredentials 并返回
            return new SessionQCloudCredentials(tmpSecretId, tmpSecretKey, sessionToken, startTime, expiredTime);
        }

    }
}
