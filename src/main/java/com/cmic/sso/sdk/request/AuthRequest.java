/*
 * Builds the JSON body of an auth request. Setters fill the version strings, the encrypted flag,
 * the raw request bytes and a CommonParams. toJson then encrypts the bytes with CryptoUtil,
 * passing the CommonParams JSON string as the second argument, and puts that result under
 * "reqdata". The common params and request data must be set before toJson is called, because the
 * failure is swallowed and only a partial object comes back.
 */
package com.cmic.sso.sdk.request;

import com.cmic.sso.sdk.util.CryptoUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthRequest extends BaseRequest2 {

    private String version;
    private String interfaceVersion;
    private String encrypted;
    private CommonParams commonParams;
    /**
     * Raw bytes that toJson encrypts; the getter returns them unencrypted.
     */
    private byte[] reqData;

    public void setVersion(String version) {
        this.version = version;
    }

    public void setInterfaceVersion(String interfaceVersion) {
        this.interfaceVersion = interfaceVersion;
    }

    public void setEncrypted(String encrypted) {
        this.encrypted = encrypted;
    }
    public void setCommonParams(final CommonParams commonParams) {
        this.commonParams = commonParams ;
    }

    public byte[] getReqData() {
        return reqData;
    }

    public void setReqData(byte[] reqData) {
        this.reqData = reqData;
    }
    @Override
    public JSONObject toJson() {
        // Entries are put in order, and any Throwable stops the sequence. If commonParams is null,
        // "ver" and "interfacever" are already in place, but "reqdata" and "encrypted" are missing
        // from the returned object.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ver", version);
            jsonObject.put("interfacever", interfaceVersion);
            // CommonParams.toString rebuilds its JSON on every call, so values set on it after
            // this call do not affect this request.
            jsonObject.put("reqdata", CryptoUtil.encrypt(reqData,commonParams.toString()));
            jsonObject.put("encrypted", encrypted);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Fields that are never set stay null and are dropped from the JSON, because org.json's put
     * with a null value removes the name.
     */
    public static class CommonParams {
        private String appId;
        private String sdkVersion;
        private String msgId;
        private String timestamp;
        private String phoneNumber;

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setSdkVersion(String sdkVersion) {
            this.sdkVersion = sdkVersion;
        }

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        @Override
        public String toString() {
            // Delegates to toJson, so the string handed to CryptoUtil has the keys appid, sdkver,
            // msgid, timestamp and phonenumber.
            return toJson().toString();
        }


        public JSONObject toJson() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("appid", appId);
                jsonObject.put("sdkver", sdkVersion);
                jsonObject.put("msgid", msgId);
                jsonObject.put("timestamp", timestamp);
                jsonObject.put("phonenumber", phoneNumber);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }
    }
}
