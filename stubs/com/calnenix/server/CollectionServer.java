// Stand-in for the Calnenix analytics collection server (the DC API the collector posts to), on
// 127.0.0.1: it keeps each event it is sent and answers a GET with all of them. See README.
package com.calnenix.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CollectionServer {
    private final HttpServer server;
    private final List<Map<String, String>> events = new ArrayList<>();

    /** Listens on the port (0: any free one) of 127.0.0.1. */
    public CollectionServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
                String answer;
                if ("POST".equals(exchange.getRequestMethod())) {
                    List<Map<String, String>> received = parse(body, exchange.getRequestHeaders().getFirst("Content-Type"));
                    synchronized (events) {
                        events.addAll(received);
                    }
                    answer = "{\"received\":" + received.size() + "}";
                } else {
                    answer = new JSONArray(events()).toString();
                }
                byte[] bytes = answer.getBytes("UTF-8");
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream os = exchange.getResponseBody();
                os.write(bytes);
                os.close();
            }
        });
        server.start();
    }

    /** The collection URL for the collector's wt_dc_collection_url_base (DC API v1). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/";
    }

    /** The events received so far, oldest first. */
    public List<Map<String, String>> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    public void stop() {
        server.stop(0);
    }

    /** A form body holds one event a line (v1); a JSON body holds them under "events" (v2, v3). */
    private static List<Map<String, String>> parse(String body, String contentType) throws IOException {
        List<Map<String, String>> list = new ArrayList<>();
        if (contentType != null && contentType.startsWith("application/json")) {
            try {
                JSONArray array = new JSONObject(body).getJSONArray("events");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = array.getJSONObject(i);
                    Map<String, String> event = new HashMap<>();
                    for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        event.put(key, json.getString(key));
                    }
                    list.add(event);
                }
            } catch (Exception e) {
                throw new IOException(e);
            }
        } else {
            for (String line : body.split("\n")) {
                Map<String, String> event = new HashMap<>();
                for (String pair : line.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        event.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
                if (!event.isEmpty()) {
                    list.add(event);
                }
            }
        }
        return list;
    }
}
