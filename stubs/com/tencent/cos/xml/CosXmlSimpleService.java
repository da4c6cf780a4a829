// Stand-in for the Tencent COS SDK (com.tencent.cos.xml, com.tencent.qcloud.core; not served): see TransferManager.
package com.tencent.cos.xml;

import android.content.Context;

import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider;

/**
 * Keeps the config and credential provider it is given; the context argument is neither kept nor
 * used, whereas the COS SDK's service uses it.
 */
public class CosXmlSimpleService {
    private final CosXmlServiceConfig config;
    private final BasicLifecycleCredentialProvider credentialProvider;

    public CosXmlSimpleService(Context context, CosXmlServiceConfig config, BasicLifecycleCredentialProvider credentialProvider) {
        this.config = config;
        this.credentialProvider = credentialProvider;
    }

    public CosXmlServiceConfig getConfig() {
        return config;
    }

    public BasicLifecycleCredentialProvider getCredentialProvider() {
        return credentialProvider;
    }
}
