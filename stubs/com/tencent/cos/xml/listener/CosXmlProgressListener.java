// Stand-in for the Tencent COS SDK (com.tencent.cos.xml, com.tencent.qcloud.core; not served): see TransferManager.
package com.tencent.cos.xml.listener;

public interface CosXmlProgressListener {
    void onProgress(long complete, long target);
}
