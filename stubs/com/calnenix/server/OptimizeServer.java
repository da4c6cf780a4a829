// Stand-in for the Calnenix Optimize (A/B-test) server, on 127.0.0.1: a poll (POST .../optimize/<account>
// with the project location in its JSON body) is answered with the tests a run gave it for that location;
// GET /images/<name> serves the images a run gave it. See README.
package com.calnenix.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OptimizeServer {
    private final HttpServer server;
    private final Map<String, String> testsByLocation = new ConcurrentHashMap<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();

    /** Listens on a free port of 127.0.0.1. */
    public OptimizeServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                byte[] answer = null;
                if (path.startsWith("/images/")) {
                    answer = images.get(path.substring("/images/".length()));
                } else if ("POST".equals(exchange.getRequestMethod()) && path.contains("/optimize/")) {
                    String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
                    try {
                        String tests = testsByLocation.get(new JSONObject(body).getString("projectLocation"));
                        answer = (tests == null ? "[]" : tests).getBytes("UTF-8");
                    } catch (Exception e) {
                        answer = null;
                    }
                }
                if (answer == null) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    exchange.sendResponseHeaders(200, answer.length);
                    OutputStream os = exchange.getResponseBody();
                    os.write(answer);
                    os.close();
                }
                exchange.close();
            }
        });
        server.start();
    }

    /** The wt_opt_url_base of this server. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/ots/api/rest-1.1/";
    }

    /** Answers polls of this project location with these tests (a JSON array of test objects). */
    public void putTests(String projectLocation, String testsJson) {
        testsByLocation.put(projectLocation, testsJson);
    }

    /** Serves the image; returns its URL. */
    public String putImage(String name, byte[] image) {
        images.put(name, image);
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/images/" + name;
    }

    public void stop() {
        server.stop(0);
    }
}
