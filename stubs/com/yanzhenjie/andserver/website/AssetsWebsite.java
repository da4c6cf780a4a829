// Stand-in for AndServer 1.x (com.yanzhenjie:andserver; the served 1.0.2 lacks AssetsWebsite and
// HttpRequestParser): see README.
package com.yanzhenjie.andserver.website;

import android.content.res.AssetManager;

import com.yanzhenjie.andserver.RequestHandler;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.protocol.HttpContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.net.URLDecoder;

/**
 * Serves the files under rootPath in the app's assets; a directory (or "/") serves its index.html.
 */
public class AssetsWebsite implements RequestHandler {
    private final AssetManager mAssetManager;
    private final String mRootPath;

    public AssetsWebsite(AssetManager assetManager, String rootPath) {
        mAssetManager = assetManager;
        mRootPath = rootPath;
    }

    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws IOException {
        String path = request.getRequestLine().getUri();
        int query = path.indexOf('?');
        path = URLDecoder.decode(query < 0 ? path : path.substring(0, query), "utf-8");
        String asset = (mRootPath + "/" + path).replaceAll("/+", "/").replaceAll("^/|/$", "");
        String[] children = mAssetManager.list(asset);
        if (asset.isEmpty() || (children != null && children.length > 0)) {
            asset = asset.isEmpty() ? "index.html" : asset + "/index.html";
        }
        InputStream in;
        try {
            in = mAssetManager.open(asset);
        } catch (IOException e) {
            response.setStatusCode(HttpStatus.SC_NOT_FOUND);
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        String type = URLConnection.guessContentTypeFromName(asset);
        response.setEntity(new ByteArrayEntity(out.toByteArray(),
                ContentType.create(type == null ? "application/octet-stream" : type)));
    }
}
