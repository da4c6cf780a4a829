// Stand-in for AndServer 1.x (com.yanzhenjie:andserver; the served 1.0.2 lacks AssetsWebsite and
// HttpRequestParser): see README.
package com.yanzhenjie.andserver.util;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class HttpRequestParser {

    /**
     * The request's parameters: those of its query string, then those of a form body.
     */
    public static Map<String, String> parse(HttpRequest request) throws IOException {
        Map<String, String> params = new HashMap<>();
        String uri = request.getRequestLine().getUri();
        int query = uri.indexOf('?');
        if (query >= 0) {
            putAll(params, uri.substring(query + 1));
        }
        if (request instanceof HttpEntityEnclosingRequest) {
            HttpEntity entity = ((HttpEntityEnclosingRequest) request).getEntity();
            if (entity != null) {
                putAll(params, EntityUtils.toString(entity, "utf-8"));
            }
        }
        return params;
    }

    private static void putAll(Map<String, String> params, String encoded) throws IOException {
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, "utf-8"), URLDecoder.decode(value, "utf-8"));
        }
    }
}
