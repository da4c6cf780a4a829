// Stand-in for the Kookong IR cloud (the server the Kookong SDK calls): see README.
// Serves on 127.0.0.1 from the data set a test or run hands it:
//   {"quota": n (optional), "areas": [{id, province, city, district}], "operators": [{spId, spName, type, areas: [id]}],
//    "brands": [{brandId, cname}], "remotes": [{rid, tid, bid, sp, area, rname, <IrData: fre, type, exts, keys>}],
//    "channels": [{cid, name, logo, num, hd, category, fee, type, ctryId, sp, area}]}
// Each answer is {"code":0,"msg":"ok","data":..}, or an error code and message: -1 nothing found,
// -3 the quota of remotes downloaded (test downloads aside) is used up.
package com.kookong.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import servers.JsonCloud;

public class IrCloudServer extends JsonCloud {
    private final JsonObject mData;
    private final Set<Integer> mDownloaded = new HashSet<>();

    public IrCloudServer(String json) {
        mData = JsonParser.parseString(json).getAsJsonObject();
    }

    private List<JsonObject> list(String name) {
        List<JsonObject> list = new ArrayList<>();
        if (mData.has(name)) {
            for (JsonElement element : mData.getAsJsonArray(name)) {
                list.add(element.getAsJsonObject());
            }
        }
        return list;
    }

    private static int num(JsonObject object, String name) {
        return object.has(name) ? object.get(name).getAsInt() : 0;
    }

    /** A query number of 0 (or none) matches anything. */
    private static boolean fits(JsonObject object, String name, Map<String, String> query, String param) {
        int wanted = query.containsKey(param) ? Integer.parseInt(query.get(param)) : 0;
        return wanted == 0 || num(object, name) == wanted;
    }

    private JsonObject brand(int bid) {
        for (JsonObject brand : list("brands")) {
            if (num(brand, "brandId") == bid) {
                return brand;
            }
        }
        return null;
    }

    @Override
    protected synchronized JsonObject answer(String path, Map<String, String> q) {
        JsonObject data = new JsonObject();
        if ("/brands".equals(path)) {
            Set<Integer> seen = new HashSet<>();
            JsonArray brands = new JsonArray();
            for (JsonObject remote : list("remotes")) {
                if (fits(remote, "tid", q, "tid") && seen.add(num(remote, "bid")) && brand(num(remote, "bid")) != null) {
                    brands.add(brand(num(remote, "bid")));
                }
            }
            data.add("brandList", brands);
            return ok(data);
        } else if ("/area".equals(path)) {
            for (JsonObject area : list("areas")) {
                if (area.get("province").getAsString().equals(q.get("province"))
                        && area.get("city").getAsString().equals(q.get("city"))
                        && area.get("district").getAsString().equals(q.get("district"))) {
                    return ok(area.get("id"));
                }
            }
            return error(-1, "no such area");
        } else if ("/operators".equals(path)) {
            JsonArray sps = new JsonArray();
            for (JsonObject sp : list("operators")) {
                if (sp.getAsJsonArray("areas").contains(new JsonPrimitive(Integer.parseInt(q.get("area"))))) {
                    sps.add(sp);
                }
            }
            data.add("spList", sps);
            return ok(data);
        } else if ("/iptv".equals(path)) {
            Map<Integer, JsonObject> stbs = new LinkedHashMap<>();
            for (JsonObject remote : list("remotes")) {
                int bid = num(remote, "bid");
                if (num(remote, "sp") != Integer.parseInt(q.get("sp")) || brand(bid) == null) {
                    continue;
                }
                if (!stbs.containsKey(bid)) {
                    JsonObject stb = new JsonObject();
                    stb.addProperty("bid", bid);
                    stb.add("bname", brand(bid).get("cname"));
                    stb.add("remotes", new JsonArray());
                    stbs.put(bid, stb);
                }
                JsonObject entry = new JsonObject();
                entry.add("rid", remote.get("rid"));
                entry.add("rname", remote.get("rname"));
                stbs.get(bid).getAsJsonArray("remotes").add(entry);
            }
            JsonArray list = new JsonArray();
            for (JsonObject stb : stbs.values()) {
                list.add(stb);
            }
            data.add("stbList", list);
            return ok(data);
        } else if ("/remotes".equals(path)) {
            JsonArray rids = new JsonArray();
            for (JsonObject remote : list("remotes")) {
                if (fits(remote, "tid", q, "tid") && fits(remote, "bid", q, "bid") && fits(remote, "sp", q, "sp")
                        && fits(remote, "area", q, "area")) {
                    rids.add(remote.get("rid"));
                }
            }
            data.add("rids", rids);
            return ok(data);
        } else if ("/ir".equals(path)) {
            List<String> wanted = Arrays.asList(q.get("rids").split(","));
            JsonArray irData = new JsonArray();
            for (JsonObject remote : list("remotes")) {
                int rid = num(remote, "rid");
                if (!wanted.contains(String.valueOf(rid)) || !fits(remote, "tid", q, "tid")) {
                    continue;
                }
                if (!q.containsKey("test") && mData.has("quota") && !mDownloaded.contains(rid)) {
                    if (mDownloaded.size() >= mData.get("quota").getAsInt()) {
                        return error(-3, "quota used up");
                    }
                    mDownloaded.add(rid);
                }
                irData.add(remote);
            }
            if (irData.size() == 0) {
                return error(-1, "no such remote");
            }
            data.add("irDataList", irData);
            return ok(data);
        } else if ("/lineup".equals(path)) {
            JsonArray channels = new JsonArray();
            for (JsonObject channel : list("channels")) {
                if (fits(channel, "area", q, "area") && fits(channel, "sp", q, "sp")
                        && channel.get("name").getAsString().contains(q.get("keyword"))) {
                    channels.add(channel);
                }
            }
            data.addProperty("resultCode", channels.size() > 0 ? 0 : 2);
            data.addProperty("result", channels.size() > 0 ? "ok" : "no channel found");
            data.add("list", channels);
            return ok(data);
        }
        return error(-1, "no such path " + path);
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.addProperty("msg", "ok");
        answer.add("data", data);
        return answer;
    }

    private static JsonObject error(int code, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        return answer;
    }
}
