// Stand-in for AndServer 1.x (com.yanzhenjie:andserver; the served 1.0.2 lacks AssetsWebsite and
// HttpRequestParser): see README.
package com.yanzhenjie.andserver;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;

/**
 * Answers the requests of one registered path; the response starts as 200 OK with no body.
 */
public interface RequestHandler {
    void handle(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException;
}
