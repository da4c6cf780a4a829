// Stand-in for AndServer 1.x (com.yanzhenjie:andserver; the served 1.0.2 lacks AssetsWebsite and
// HttpRequestParser): see README. Serves HTTP/1.1 for real through httpcore's HttpServer.
package com.yanzhenjie.andserver;

import org.apache.http.ExceptionLogger;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.config.SocketConfig;
import org.apache.http.impl.bootstrap.HttpServer;
import org.apache.http.impl.bootstrap.ServerBootstrap;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class AndServer {
    private final Build mBuild;

    private AndServer(Build build) {
        mBuild = build;
    }

    public Server createServer() {
        return new CoreServer(mBuild);
    }

    public static class Build {
        private int mPort = 8080;
        private int mTimeout = 10 * 1000;
        private RequestHandler mWebsite;
        private Server.Listener mListener;
        private final Map<String, RequestHandler> mHandlers = new LinkedHashMap<>();

        public Build port(int port) {
            mPort = port;
            return this;
        }

        /** Read timeout of a connection, in milliseconds. */
        public Build timeout(int timeout) {
            mTimeout = timeout;
            return this;
        }

        /** Answers every path that no registered handler takes. */
        public Build website(RequestHandler website) {
            mWebsite = website;
            return this;
        }

        public Build listener(Server.Listener listener) {
            mListener = listener;
            return this;
        }

        /** The handler of one path, given with or without its leading '/'. */
        public Build registerHandler(String path, RequestHandler handler) {
            mHandlers.put(path.startsWith("/") ? path : "/" + path, handler);
            return this;
        }

        public AndServer build() {
            return new AndServer(this);
        }
    }

    private static class CoreServer implements Server {
        private final Build mBuild;
        private HttpServer mHttpServer;

        CoreServer(Build build) {
            mBuild = build;
        }

        @Override
        public synchronized void start() {
            if (mHttpServer != null) {
                return;
            }
            ServerBootstrap bootstrap = ServerBootstrap.bootstrap()
                    .setListenerPort(mBuild.mPort)
                    .setServerInfo("AndServer")
                    .setSocketConfig(SocketConfig.custom().setSoTimeout(mBuild.mTimeout).setSoReuseAddress(true).build())
                    .setExceptionLogger(ExceptionLogger.NO_OP);
            for (Map.Entry<String, RequestHandler> entry : mBuild.mHandlers.entrySet()) {
                bootstrap.registerHandler(entry.getKey(), adapt(entry.getValue()));
            }
            if (mBuild.mWebsite != null) {
                bootstrap.registerHandler("*", adapt(mBuild.mWebsite));
            }
            HttpServer server = bootstrap.create();
            try {
                server.start();
            } catch (IOException e) {
                if (mBuild.mListener != null) {
                    mBuild.mListener.onError(e);
                }
                return;
            }
            mHttpServer = server;
            if (mBuild.mListener != null) {
                mBuild.mListener.onStarted();
            }
        }

        @Override
        public synchronized void stop() {
            if (mHttpServer == null) {
                return;
            }
            mHttpServer.shutdown(1, TimeUnit.SECONDS);
            mHttpServer = null;
            if (mBuild.mListener != null) {
                mBuild.mListener.onStopped();
            }
        }

        @Override
        public synchronized boolean isRunning() {
            return mHttpServer != null;
        }

        private static HttpRequestHandler adapt(final RequestHandler handler) {
            return new HttpRequestHandler() {
                @Override
                public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
                    handler.handle(request, response, context);
                }
            };
        }
    }
}
