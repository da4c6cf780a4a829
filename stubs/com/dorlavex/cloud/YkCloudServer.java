// Stand-in for the IR cloud that com.dorlavex.api.YkanIRInterfaceImpl calls: see README.
// Serves on 127.0.0.1 from the data it is handed (a test's data file):
//   {"types": [{t, name}], "brands": [{t, bid, name, common}],
//    "remotes": [{t, bid, rid, name, be_rmodel, rmodel, order_no, v, zip, rc_command: {key: {src, short, kn, order}}}]}
// GET types, brands?tid=, remotes?tid=&bid= answer {"rs": [...]} chosen by those ids; remote?rid= answers
// the remote, or {"error": ..} when there is none. Any app id is taken.
package com.dorlavex.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

import servers.JsonCloud;

public class YkCloudServer extends JsonCloud {
    private final JsonObject mData;

    public YkCloudServer(String json) {
        mData = JsonParser.parseString(json).getAsJsonObject();
    }

    @Override
    protected int status(JsonObject answer) {
        return answer.has("error") ? 404 : 200;
    }

    @Override
    protected JsonObject answer(String path, Map<String, String> query) {
        JsonObject answer = new JsonObject();
        switch (path) {
            case "/types":
                answer.add("rs", select("types", query, new String[0]));
                break;
            case "/brands":
                answer.add("rs", select("brands", query, new String[]{"t", "tid"}));
                break;
            case "/remotes":
                answer.add("rs", select("remotes", query, new String[]{"t", "tid", "bid", "bid"}));
                break;
            case "/remote":
                JsonArray found = select("remotes", query, new String[]{"rid", "rid"});
                if (found.size() > 0) {
                    return found.get(0).getAsJsonObject();
                }
                answer.addProperty("error", "no remote " + query.get("rid"));
                break;
            default:
                answer.addProperty("error", "no such request " + path);
                break;
        }
        return answer;
    }

    /** The entries of the list whose fields (even places of match) equal the query's values (odd places). */
    private JsonArray select(String list, Map<String, String> query, String[] match) {
        JsonArray selected = new JsonArray();
        for (JsonElement element : mData.getAsJsonArray(list)) {
            JsonObject entry = element.getAsJsonObject();
            boolean all = true;
            for (int i = 0; i < match.length; i += 2) {
                all &= entry.has(match[i]) && entry.get(match[i]).getAsString().equals(query.get(match[i + 1]));
            }
            if (all) {
                selected.add(entry);
            }
        }
        return selected;
    }
}
