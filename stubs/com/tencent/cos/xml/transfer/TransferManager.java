// Stand-in for the Tencent COS SDK (com.tencent.cos.xml, com.tencent.qcloud.core; not served). COS
// storage can't be had here: an upload PUTs the file to <system property cos.endpoint>/<bucket>/<key>
// (a storage server on this machine) with the session credentials as COS's headers, and that URL
// is the result's accessUrl.
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlSimpleService;

public class TransferManager {
    private final CosXmlSimpleService service;

    public TransferManager(CosXmlSimpleService service, TransferConfig config) {
        this.service = service;
    }

    public COSXMLUploadTask upload(String bucket, String cosPath, String srcPath, String uploadId) {
        // The uploadId argument is ignored here; the real manager uses it to resume that multipart
        // upload.
        COSXMLUploadTask task = new COSXMLUploadTask(service, bucket, cosPath, srcPath);
        task.start();
        return task;
    }
}
