// Stand-in for the Tencent COS SDK (com.tencent.cos.xml, com.tencent.qcloud.core; not served): see TransferManager.
package com.tencent.qcloud.core.auth;

public interface QCloudLifecycleCredentials {
    /** "start;end" in seconds, as COS signs it. */
    String getKeyTime();
}
