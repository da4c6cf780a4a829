/*
 * Holds a server order response as strings. parse reads the JSON body and flattens the PayParams
 * object into a "key=value&key=value" string, and getParam splits that string back into a lazily
 * built map for lookups. Channel classes read the flattened string, and PaySdk sets payType after
 * parsing. The Parcelable support writes and reads the five fields in the same order.
 */
package com.valrelio.payprod.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 服务端返回的数据信息
 */

public class PayEntity implements Parcelable {

    private String payTrans;
    private String params;
    private String statusDesc;
    private String payType;
    private String statusCode;

    public PayEntity(){}

    /**
     * The read order must match writeToParcel exactly, because Parcel fields are positional.
     */
    protected PayEntity(Parcel in) {
        this.payTrans = in.readString();
        this.params = in.readString();
        this.statusDesc = in.readString();
        this.payType = in.readString();
        this.statusCode = in.readString();
    }


    /**
     * 解析服务端返回的数据，缺少必需字段时返回null
     *
     * @param body 服务端返回的数据
     * @return 解析后的实体
     * @throws JSONException
     */
    public static PayEntity parse(String body) throws JSONException {
        PayEntity entity = null;
        if (body == null || TextUtils.isEmpty(body.trim())){
            return entity;
        }

        JSONObject json = new JSONObject(body);
        // Only PayTrans is tested as a JSON key. The other three are tested as substrings of the
        // raw text, so text that contains a name without the matching top-level key makes
        // getString or getJSONObject throw JSONException to the caller. If any of the four names
        // is absent, the method returns null.
        if (json.has("PayTrans") && body.contains("OrderStatusCode") && body.contains("OrderStatusDesc") && body.contains("PayParams")) {
            entity = new PayEntity();
            entity.setPayTrans(json.getString("PayTrans"));
            entity.setStatusCode(json.getString("OrderStatusCode"));
            entity.setStatusDesc(json.getString("OrderStatusDesc"));
            // Each PayParams value is read with getString, and pairs follow the JSONObject's key
            // order. For example, {"tn":"123"} becomes "tn=123", and two keys become "a=1&b=2".
            JSONObject params = json.getJSONObject("PayParams");
            Iterator<String> it = params.keys();
            StringBuilder builder = new StringBuilder();
            String key;
            String value;
            while (it.hasNext()){
                key = it.next();
                value = params.getString(key);
                builder.append(key);
                builder.append("=");
                builder.append(value);
                builder.append("&");
            }
            // An empty PayParams holds no pay parameter, so it returns null like a missing key.
            if (builder.length() == 0) {
                return null;
            }
            // Drops the trailing '&'.
            builder.deleteCharAt(builder.length() - 1);
            entity.setParams(builder.toString());
        }
        return entity;
    }

    public String getParams() {
        return params;
    }

    /**
     * Built on the first getParam call and reused afterwards. An empty map is rebuilt on the next
     * call.
     */
    private Map<String, String> paramCache;
    public String getParam(String param){
        if (paramCache == null || paramCache.isEmpty()){
            paramCache = new HashMap<>();
            // getParams must be non-null here, which holds only for an entity that parse or
            // setParams filled.
            String[] temp = getParams().split("&");
            int flagIndex;
            for (String s : temp){
                // The split happens at the first '=', so "a=b=c" gives key "a" and value "b=c". A
                // repeated key keeps its last value.
                flagIndex = s.indexOf("=");
                paramCache.put(s.substring(0, flagIndex), s.substring(flagIndex + 1));
            }
        }
        return paramCache.get(param);
    }

    public String getPayType() {
        return payType;
    }

    public void setPayTrans(String payTrans) {
        this.payTrans = payTrans;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.payTrans);
        dest.writeString(this.params);
        dest.writeString(this.statusDesc);
        dest.writeString(this.payType);
        dest.writeString(this.statusCode);
    }

    /**
     * Required by Parcelable to rebuild instances through the Parcel constructor.
     */
    public static final Creator<PayEntity> CREATOR = new Creator<PayEntity>() {
        @Override
        public PayEntity createFromParcel(Parcel source) {
            return new PayEntity(source);
        }

        @Override
        public PayEntity[] newArray(int size) {
            return new PayEntity[size];
        }
    };
    
}
