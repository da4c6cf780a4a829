/*
 * Fetches device types, brands, matching remotes and one remote's details from the IR cloud, and
 * each goes through the one request method. That method builds the URL, runs the call and hands
 * the listener either a parsed result or an error. The base URL is read from preferences on every
 * call, and the app id that init stores is sent with each request, so init comes first.
 */
package com.dorlavex.api;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.dorlavex.api.model.BaseResult;
import com.dorlavex.api.model.BrandResult;
import com.dorlavex.api.model.DeviceTypeResult;
import com.dorlavex.api.model.MatchRemoteControlResult;
import com.dorlavex.api.model.RemoteControl;
import com.dorlavex.api.model.YKError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Client of the IR cloud. Each call is a blocking GET, so callers run it off the main thread; the
 * listener hears on the caller's thread. The cloud's base URL is the setting CLOUD_URL of the
 * preferences SETTINGS. The cloud answers the result as JSON, or {"error": message}.
 */
public class YkanIRInterfaceImpl {

    private static final String TAG = "YkanIRInterfaceImpl";
    public static final String SETTINGS = "ykan";
    public static final String CLOUD_URL = "cloud_url";

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    private Context mContext;
    private String appId;

    public YkanIRInterfaceImpl(Context context) {
        this.mContext = context;
    }

    /**
     * Keeps the app id that each request carries.
     */
    public boolean init(String appId) {
        // The id is kept even when empty; the return value only reports whether it is usable.
        this.appId = appId;
        return !TextUtils.isEmpty(appId);
    }

    public void getDeviceType(String deviceId, YKanHttpListener listener) {
        request("types", deviceId, "", DeviceTypeResult.class, listener);
    }

    public void getBrandsByType(String deviceId, int typeId, YKanHttpListener listener) {
        // The extra query starts with & because appid is always the first parameter.
        request("brands", deviceId, "&tid=" + typeId, BrandResult.class, listener);
    }

    public void getRemoteMatched(String deviceId, int brandId, int typeId, YKanHttpListener listener) {
        request("remotes", deviceId, "&bid=" + brandId + "&tid=" + typeId, MatchRemoteControlResult.class, listener);
    }

    public void getRemoteDetails(String deviceId, String rid, YKanHttpListener listener) {
        // The remote id is a string and is encoded; the numeric ids in the other calls are sent as
        // they are.
        request("remote", deviceId, "&rid=" + Uri.encode(rid), RemoteControl.class, listener);
    }

    private void request(String path, String deviceId, String query, Class<? extends BaseResult> type,
                         YKanHttpListener listener) {
        // Read on each call, so a changed setting applies to the next request without a new
        // instance.
        String base = mContext.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getString(CLOUD_URL, "");
        if (TextUtils.isEmpty(base)) {
            listener.onFail(new YKError("IR cloud not set"));
            return;
        }
        // The path is appended with no separator, so the base must end in a slash: a base ending
        // /v1/ with path brands and typeId 3 gives /v1/brands?appid=...&device=...&tid=3.
        String url = base + path + "?appid=" + Uri.encode(appId) + "&device=" + Uri.encode(deviceId) + query;
        BaseResult result = null;
        String error;
        try {
            Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute();
            JsonObject body = JsonParser.parseString(response.body().string()).getAsJsonObject();
            // The body alone decides the outcome: any object with an error member is a failure,
            // whatever the HTTP status.
            if (body.has("error")) {
                error = body.get("error").getAsString();
            } else {
                result = gson.fromJson(body, type);
                error = null;
            }
        } catch (IOException | JsonParseException | IllegalStateException e) {
            error = e.toString();
        }
        // The listener is called after the try, so an exception thrown inside a listener is not
        // caught and reported as a request failure.
        if (error != null) {
            Log.w(TAG, path + " failed: " + error);
            listener.onFail(new YKError(error));
        } else {
            listener.onSuccess(result);
        }
    }
}
