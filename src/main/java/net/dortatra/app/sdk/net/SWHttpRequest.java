/*
 * Static entry point for API calls. Each requestApi call first makes sure the host config fetched
 * from configUrl is loaded, then resolves the uri against HostManager's host and hands the request
 * to BaseRequest with default headers. The wrapped callback parses the body as an SWBaseReponse
 * and treats code 0 or 200 as success. On success it converts the result field to the requested
 * class and caches it for uris that NetDataCacheHelper tracks. Network failures fall back to that
 * cache. The token, common headers, config and main-thread switch are shared static state that
 * every call reads.
 */
package net.dortatra.app.sdk.net;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.dortatra.app.sdk.bean.SWBaseReponse;
import net.dortatra.app.sdk.bean.SWUrl;
import net.dortatra.app.sdk.helper.NetDataCacheHelper;
import net.dortatra.app.sdk.mqtt.MQTTController;
import net.dortatra.app.sdk.net.okhttp.HttpUtil;
import net.dortatra.app.sdk.net.okhttp.INetCallBack;
import net.dortatra.app.sdk.utils.Logger;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class SWHttpRequest {

    public static final String GET = "GET";
    public static final String POST = "POST";
    public static final String POST_FORM = "POSTFORM";
    public static final String POST_JSON = "POSTJSON";

    /**
     * Shared by every requestApi call; null adds nothing.
     */
    private static Map<String, String> commonHeaders;
    private static String configUrl;
    private static SWUrl swUrl;
    private static SWHttpRequest instance = new SWHttpRequest();

    /**
     * Bound to the main looper and used only when RESPONSE_MAIN_THREAD is true.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    /**
     * When false, callbacks run on the thread that delivered the HTTP result; when true, they are
     * posted to the main thread. It is read at delivery time, so changing it also affects requests
     * already in flight.
     */
    public static boolean RESPONSE_MAIN_THREAD = false;

    /**
     * Keeps the given map itself, so later changes to it show up in following requests.
     */
    public static void setCommonHeaders(Map<String, String> commonHeader) {
        commonHeaders = commonHeader;
    }

    /**
     * Sent as X-Authorization by requestApi calls with needToken true and by uploadFile; null
     * sends no such header.
     */
    public static String token;

    public static String getToken() {
        return token;
    }

    public static void setToken(String token) {
        SWHttpRequest.token = token;
    }

    public static SWHttpRequest getInstance() {
        return instance;
    }

    /**
     * The shortest overloads always require the token and pass no result class, so a successful
     * callback receives null data.
     */
    public static void post(String url, Map<String, String> params, INetCallBack callBack) {
        requestApi(POST, url, params, null, true, null, callBack);
    }

    public static void get(String url, Map<String, String> params, INetCallBack callBack) {
        requestApi(GET, url, params, null, true, null, callBack);
    }

    public static void post(String url, Map<String, String> params, Class clazz, INetCallBack callBack) {
        requestApi(POST, url, params, null, true, clazz, callBack);
    }

    public static void get(String url, Map<String, String> params, Class clazz, INetCallBack callBack) {
        requestApi(GET, url, params, null, true, clazz, callBack);
    }

    public static void post(String uri, Map<String, String> params, Boolean needLogin, Class clazz, final INetCallBack callBack) {
        requestApi(POST, uri, params, null, needLogin, clazz, callBack);
    }

    public static void postJson(String uri, Map<String, String> params, Boolean needLogin, Class clazz, final INetCallBack callBack) {
        requestApi(POST_JSON, uri, params, null, needLogin, clazz, callBack);
    }

    public static void get(String uri, Map<String, String> params, Boolean needLogin, Class clazz, final INetCallBack callBack) {
        requestApi(GET, uri, params, null, needLogin, clazz, callBack);
    }

    /**
     * Sends to the url exactly as given, without config loading, default headers or envelope
     * parsing. The method is not normalized, so it must be exactly GET, POST or POSTJSON, and
     * anything else sends nothing. POSTJSON sends paramsString unchanged as the body.
     */
    public static void requestHttp(String method, String url, String paramsString, String headers, final INetCallBack<String> callBack) {
        Map<String, String> params = getParamsMap(paramsString);
        Map<String, String> headersMap = getParamsMap(headers);
        if (POST.equals(method)) {
            BaseRequest.getInstance().post(url, params, headersMap, callBack);
        } else if (POST_JSON.equals(method)) {
            BaseRequest.getInstance().postJson(url, paramsString, headersMap, callBack);
        } else if (GET.equals(method)) {
            BaseRequest.getInstance().get(url, params, headersMap, callBack);
        }
    }

    /**
     * Parses paramsString into a map for form and GET use, and also passes the raw string on, so
     * POST_JSON sends it as written.
     */
    public static void requestApi(String method, String uri, String paramsString, String headers, Boolean needLogin, Class clazz, final INetCallBack callBack) {
        Map<String, String> params = getParamsMap(paramsString);
        Map<String, String> headersMap = getParamsMap(headers);
        requestApi(method, uri, paramsString, params, headersMap, needLogin, clazz, callBack);
    }

    public static void requestApi(String method, String uri, Map<String, String> params, Map<String, String> headers, Boolean needLogin, Class clazz, final INetCallBack callBack) {
        requestApi(method, uri, null, params, headers, needLogin, clazz, callBack);
    }

    public static void requestApi(String method, final String uri, String paramsString, final Map<String, String> params, Map<String, String> headers, Boolean needToken, final Class resultClass, final INetCallBack callBack) {

        // Normalizes the method so that "post_json", "Post-Json" and "POSTJSON" all become
        // "POSTJSON" and match POST_JSON, and "get" becomes "GET"; only GET, POST and POSTJSON are
        // dispatched below.
        final String upperMethod = method.replace("_", "").replace("-", "").toUpperCase();
        // Wraps the caller's callback: it unwraps the business envelope, picks the delivery thread
        // and handles cache reads and writes.
        final INetCallBack finalCallBack = new INetCallBack<String>() {
            public void onResponse(final String result) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // Success is decided by the body's code field, not the HTTP status;
                        // HttpUtil calls onResponse only for HTTP 200.
                        SWBaseReponse baseReponse = JSON.parseObject(result, SWBaseReponse.class);
                        int bizCode = baseReponse.getCode();
                        // For example, a body with code 200 succeeds, while one with code 401 goes
                        // to onError with 401 as both bizCode and code.
                        if (bizCode == 0 || bizCode == 200) {
                            String data = baseReponse.getResult();
                            // The caller is answered before the data is cached, so an exception
                            // thrown inside the callback skips the cache write.
                            parseSuccess(data, result);
                            cacheIfNeed(data);
                        } else {
                            RuntimeException runtimeException = new RuntimeException(baseReponse.getMessage());
                            callBack.onError(runtimeException, baseReponse.getCode(), bizCode);
                        }
                    }
                };
                if (RESPONSE_MAIN_THREAD) {
                    handler.post(runnable);
                } else {
                    runnable.run();
                }
            }

            // Only uris registered with NetDataCacheHelper are stored, together with the request
            // params.
            private void cacheIfNeed(String data) {
                NetDataCacheHelper netDataCacheHelper = NetDataCacheHelper.getInstance();
                boolean contains = netDataCacheHelper.isContains(uri);
                if (contains) {
                    netDataCacheHelper.saveResult(uri, params, data);
                }
            }

            // Converts the result field according to resultClass. Boolean gives true whatever the
            // data, String gives the raw text, and text starting with "[" gives a List of
            // resultClass. Any other text gives one object, and a null class or null data gives
            // null. For example, "[{...},{...}]" with Foo.class yields a two-element List<Foo>.
            private void parseSuccess(String result, String responseInfo) {
                if (resultClass != null && Boolean.class.getName().equals(resultClass.getName())) {
                    callBack.onResponse(true, responseInfo);
                } else if (resultClass != null && String.class.getName().equals(resultClass.getName())) {
                    callBack.onResponse(result, responseInfo);
                } else if (result != null && resultClass != null) {
                    if (result.trim().startsWith("[")) {
                        callBack.onResponse(JSON.parseArray(result, resultClass), responseInfo);
                    } else {
                        callBack.onResponse(JSON.parseObject(result, resultClass), responseInfo);
                    }
                } else {
                    callBack.onResponse(null, responseInfo);
                }
            }

            @Override
            public void onError(Exception e, int code) {
                // Only ERROR_NETWORK (999), which HttpUtil uses for transport failures, tries the
                // cache; HTTP error statuses do not.
                if (code == ERROR_NETWORK) {
                    NetDataCacheHelper netDataCacheHelper = NetDataCacheHelper.getInstance();
                    boolean contains = netDataCacheHelper.isContains(uri);
                    if (contains) {
                        final String data = netDataCacheHelper.readResult(uri, params);
                        if (!TextUtils.isEmpty(data)) {
                            // A cache hit answers with a null responseInfo and returns at once, so
                            // onError is not called. It reaches the caller on the thread that an
                            // answer from the network would.
                            Runnable cached = new Runnable() {
                                @Override
                                public void run() {
                                    parseSuccess(data, null);
                                }
                            };
                            if (RESPONSE_MAIN_THREAD) {
                                handler.post(cached);
                            } else {
                                cached.run();
                            }
                            Logger.d("read data from cache success");
                            return;
                        }
                    }
                }
                final Exception finalE = e;
                Runnable runnable = new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // For HTTP errors HttpUtil puts the response body in the exception
                            // message. It is parsed as an envelope so the server's message and
                            // code reach the caller. When it cannot be parsed, for example network
                            // error text, the original exception goes out with the transport code.
                            SWBaseReponse reponse = JSON.parseObject(finalE.getMessage(), SWBaseReponse.class);
                            String message = reponse.getMessage();
                            Exception realException = new Exception(message);
                            callBack.onError(realException, reponse.getCode(), code);
                        } catch (Exception te) {
                            callBack.onError(finalE, code);
                        }
                    }
                };
                if (RESPONSE_MAIN_THREAD) {
                    handler.post(runnable);
                } else {
                    runnable.run();
                }
            }
        };

        // Built now, before the config loads, so the token and common headers are the ones current
        // when the call is made.
        final Map<String, String> headerMap = getDefaultHeaders(needToken, headers);

        // Every request first makes sure the host config is loaded. The actual call happens in the
        // callback, so the url comes from the host that load set.
        loadConfig(new INetCallBack() {
            @Override
            public void onResponse(Object data) {
                // Resolved only after loadConfig succeeds, so setSwUrl has already given
                // HostManager the api host.
                final String url = HostManager.getUrl(uri);
                if (POST.equals(upperMethod)) {
                    BaseRequest.getInstance().post(url, params, headerMap, finalCallBack);
                } else if (POST_JSON.equals(upperMethod)) {
                    // A caller-supplied string wins; otherwise the map is serialized, e.g. {a=1}
                    // becomes {"a":"1"}.
                    String realParams = paramsString == null ? JSON.toJSONString(params) : paramsString;
                    BaseRequest.getInstance().postJson(url, realParams, headerMap, finalCallBack);
                } else if (GET.equals(upperMethod)) {
                    BaseRequest.getInstance().get(url, params, headerMap, finalCallBack);
                }
            }

            @Override
            public void onError(Exception e, int code) {
                // A failed config fetch reaches the caller through the wrapper, so a network
                // failure here can still be answered from cache.
                finalCallBack.onError(e, code);
            }
        });
    }

    /**
     * The config carries two hosts, the api host for HTTP and the emqx host for MQTT, and both are
     * updated together.
     */
    public static void setSwUrl(SWUrl swUrl) {
        SWHttpRequest.swUrl = swUrl;
        HostManager.setHost(swUrl.getUrl().getApi());
        MQTTController.getInstance().setHost(swUrl.getUrl().getEmqx());
    }

    /**
     * Mutates and returns the given map, so a caller's map gains the token and common headers; a
     * null map is replaced with a new HashMap. The token goes in first and the common headers
     * after, so a common header with the same key replaces it.
     */
    public static Map<String, String> getDefaultHeaders(boolean needToken, Map<String, String> headers) {
        if (headers == null) {
            headers = new HashMap<>();
        }
        if (needToken && token != null) {
            headers.put("X-Authorization", token);
        }
        Map<String, String> tmpCommonHeader = commonHeaders;
        if (tmpCommonHeader != null) {
            for (String key : tmpCommonHeader.keySet()) {
                headers.put(key, commonHeaders.get(key));
            }
        }
        return headers;
    }

    /**
     * Every requestApi call fetches its config from this url while no config is held.
     */
    public static void setConfigUrl(String configUrl) {
        SWHttpRequest.configUrl = configUrl;
        // The config of the last URL no longer holds: until this fetch lands, an API call fetches
        // the config itself before it resolves its url.
        swUrl = null;
        // Passing null starts a config fetch right away.
        loadConfig(null);
    }

    /**
     * Fetches only when no config is held or no callback is given; with a held config and a
     * callback it answers at once. Each call made while swUrl is null starts its own fetch, and
     * each fetch that lands replaces swUrl and both hosts.
     */
    private static void loadConfig(final INetCallBack callBack) {
        if (swUrl == null || callBack == null) {
            INetCallBack configCallBack = new INetCallBack<String>() {
                public void onResponse(String data) {
                    // setSwUrl updates the HostManager and MQTT hosts before the waiting request
                    // resolves its url.
                    swUrl = JSON.parseObject(data, SWUrl.class);
                    setSwUrl(swUrl);
                    if (callBack != null) {
                        callBack.onResponse(null);
                    }
                }

                @Override
                public void onError(Exception e, int code) {
                    if (callBack != null) {
                        callBack.onError(e, code);
                    }
                }
            };
            // Plain GET to configUrl with no parameters or headers, so no token is sent.
            BaseRequest.getInstance().get(configUrl, null, null, configCallBack);
        } else {
            callBack.onResponse(null);
        }
    }

    /**
     * Returns null when fastjson cannot parse the input as a string map; uploadFile treats null as
     * no entries.
     */
    private static Map<String, String> getParamsMap(String paramsString) {
        Map<String, String> params = null;
        try {
            params = JSON.parseObject(paramsString, new TypeReference<HashMap<String, String>>() {});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }


    /**
     * Sends a multipart POST straight through HttpUtil, with no config loading, common headers or
     * envelope parsing. The callback therefore gets the raw body string on HTTP 200, on OkHttp's
     * callback thread.
     */
    public static void uploadFile(String uri, String filePath, String mediaType, String fileKey, String fileName, String queryString, String formDataString, INetCallBack callBack) {
        Map<String, String> formDataMap = getParamsMap(formDataString);
        Map<String, String> queryMap = getParamsMap(queryString);
        // Uses whatever host HostManager holds at this moment.
        String url = HostManager.getUrl(uri);
        String realFilePath;
        if (filePath != null) {
            realFilePath = filePath.replace("file://", "");
        } else {
            realFilePath = filePath;
        }
        File file = new File(realFilePath);
        Log.e("upload", file.exists() + "");
        RequestBody requestBody = RequestBody.create(MediaType.parse(mediaType), file);
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // The file part comes first, then each form field as a text part.
        builder.addFormDataPart(fileKey, fileName, requestBody);
        if (formDataMap != null) {
            Set<String> keySet = formDataMap.keySet();
            for (String key : keySet) {
                builder.addFormDataPart(key, formDataMap.get(key));
            }
        }
        // first makes sure "?" is added at most once, and only if the url has none; an existing
        // query just gets "&k=v" appended, e.g. "/up?x=1" with {a:1} becomes "/up?x=1&a=1".
        boolean first = true;
        if (queryMap != null) {
            Set<String> keySet = queryMap.keySet();
            for (String key : keySet) {
                if (first) {
                    first = false;
                    if (url.indexOf("?") == -1) {
                        url += "?";
                    }
                }
                // Appends every pair as "&k=v" and then collapses "?&" to "?". For example, "/up"
                // with {a:1} becomes "/up?&a=1" and then "/up?a=1". Keys and values are URL-encoded.
                url += "&" + Uri.encode(key) + "=" + Uri.encode(queryMap.get(key));
            }
            url = url.replace("?&", "?");
        }

        MultipartBody body = builder.build();
        Request.Builder request = new Request.Builder().url(url).post(body);
        // As in getDefaultHeaders, the token header goes only when a token is set.
        if (token != null) {
            request.addHeader("X-Authorization", token);
        }
        HttpUtil.request(callBack, request.build());

    }

}
