// Stand-in for the Tencent COS SDK (com.tencent.cos.xml, com.tencent.qcloud.core; not served): see
// TransferManager. The upload runs on its own thread; listeners hear on the main thread.
package com.tencent.cos.xml.transfer;

import android.os.Handler;
import android.os.Looper;

import com.tencent.cos.xml.CosXmlSimpleService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads the whole file in a single PUT to the cos.endpoint URL on a thread of its own and posts
 * each listener call to the main thread. Unlike the COS SDK, it never splits the file into slices,
 * and progress is reported only as 0 and then the full length.
 */
public class COSXMLUploadTask {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CosXmlSimpleService service;
    private final CosXmlRequest request;
    private final File file;
    private volatile CosXmlProgressListener progressListener;
    private volatile CosXmlResultListener resultListener;

    COSXMLUploadTask(CosXmlSimpleService service, String bucket, String cosPath, String srcPath) {
        this.service = service;
        this.request = new CosXmlRequest(bucket, cosPath);
        this.file = new File(srcPath);
    }

    public void setCosXmlProgressListener(CosXmlProgressListener listener) {
        progressListener = listener;
    }

    public void setCosXmlResultListener(CosXmlResultListener listener) {
        resultListener = listener;
    }

    void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                upload();
            }
        }, "cos-upload").start();
    }

    private void upload() {
        String endpoint = System.getProperty("cos.endpoint");
        if (endpoint == null) {
            fail(new CosXmlClientException("no storage: system property cos.endpoint is not set", null), null);
            return;
        }
        try {
            SessionQCloudCredentials credentials = (SessionQCloudCredentials) service.getCredentialProvider().getCredentials();
            String url = endpoint.replaceAll("/+$", "") + "/" + request.bucket + "/" + request.cosPath;
            final long length = file.length();
            progress(0, length);
            // The Authorization header carries only the algorithm, key id and key time, without
            // the q-signature that COS computes and checks.
            Request put = new Request.Builder().url(url)
                    .header("Authorization", "q-sign-algorithm=sha1&q-ak=" + credentials.getSecretId()
                            + "&q-key-time=" + credentials.getKeyTime())
                    .header("x-cos-security-token", credentials.getToken())
                    .put(RequestBody.create(MediaType.parse("application/octet-stream"), file))
                    .build();
            try (Response response = new OkHttpClient().newCall(put).execute()) {
                if (!response.isSuccessful()) {
                    fail(null, new CosXmlServiceException(response.code() + " " + response.message()));
                    return;
                }
                progress(length, length);
                final COSXMLUploadTaskResult result = new COSXMLUploadTaskResult();
                result.httpCode = response.code();
                result.accessUrl = url;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        resultListener.onSuccess(request, result);
                    }
                });
            }
        } catch (Exception e) {
            fail(new CosXmlClientException(String.valueOf(e.getMessage()), e), null);
        }
    }

    private void progress(final long complete, final long target) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (progressListener != null) {
                    progressListener.onProgress(complete, target);
                }
            }
        });
    }

    private void fail(final CosXmlClientException clientException, final CosXmlServiceException serviceException) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                resultListener.onFail(request, clientException, serviceException);
            }
        });
    }

    public static class COSXMLUploadTaskResult extends CosXmlResult {
    }
}
