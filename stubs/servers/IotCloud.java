// Stand-in for the IoT cloud that net.dortatra.app.sdk talks to (its config file and its REST API):
// see README. It listens on 127.0.0.1, answers each path the SDK calls with the cloud's envelope
// {code, message, result}, and keeps what it was sent (users, tokens, families, members, rooms,
// devices) so that every answer follows from the requests before it. Devices are not machines
// here: commands to them are recorded, and none is ever online. The MQTT broker is not part of it:
// the config names the broker given to the constructor, and acceptsMqtt tells that broker which
// uin / accessToken pairs the cloud issued.
package servers;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class IotCloud {
    private static final int CREATOR = 0;
    private static final int MANAGER = 1;

    private final HttpServer server;
    private final String mqttUrl;
    /** "METHOD /path" of every request, oldest first. */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private final Map<String, JSONObject> usersByMobile = new LinkedHashMap<>();
    private final Map<String, Integer> accessTokens = new LinkedHashMap<>();
    private final Map<String, Integer> refreshTokens = new LinkedHashMap<>();
    private final Map<String, String> vcodes = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> families = new LinkedHashMap<>();
    private final Map<Integer, Map<Integer, JSONObject>> members = new LinkedHashMap<>();
    private final Map<String, JSONObject> shares = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> rooms = new LinkedHashMap<>();
    private final Map<String, JSONObject> devices = new LinkedHashMap<>();
    private int nextId = 1000;

    public IotCloud(String mqttUrl) throws IOException {
        this.mqttUrl = mqttUrl;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    public String apiUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String configUrl() {
        return apiUrl() + "/config";
    }

    public void stop() {
        server.stop(0);
    }

    /** The broker's login check: the user name is the uin and the password its access token. */
    public synchronized boolean acceptsMqtt(String uin, String accessToken) {
        Integer owner = accessTokens.get(accessToken);
        return owner != null && String.valueOf(owner).equals(uin);
    }

    private static class Failure extends RuntimeException {
        final int httpStatus;
        final int code;

        Failure(int httpStatus, int code, String message) {
            super(message);
            this.httpStatus = httpStatus;
            this.code = code;
        }
    }

    private static Failure fail(String message) {
        return new Failure(200, 500, message);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        calls.add(exchange.getRequestMethod() + " " + path);
        byte[] body = exchange.getRequestBody().readAllBytes();
        int status = 200;
        String answer;
        try {
            Map<String, String> p = params(exchange, body);
            Object result;
            synchronized (this) {
                result = answer(path, p, exchange.getRequestHeaders().getFirst("X-Authorization"));
            }
            answer = path.equals("/config") ? (String) result : envelope(200, "success", result);
        } catch (Failure f) {
            status = f.httpStatus;
            answer = envelope(f.code, f.getMessage(), null);
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    private static String envelope(int code, String message, Object result) {
        JSONObject reply = new JSONObject(true);
        reply.put("code", code);
        reply.put("message", message);
        reply.put("result", result);
        return JSON.toJSONString(reply, com.alibaba.fastjson.serializer.SerializerFeature.WriteMapNullValue);
    }

    private Object answer(String path, Map<String, String> p, String token) {
        if (path.equals("/config")) {
            JSONObject url = new JSONObject(true);
            url.put("api", apiUrl());
            url.put("emqx", mqttUrl);
            JSONObject config = new JSONObject();
            config.put("url", url);
            return config.toJSONString();
        }
        if (path.startsWith("/user/open/")) {
            return openUser(path.substring("/user/open".length()), p);
        }
        Integer uin = token == null ? null : accessTokens.get(token);
        if (uin == null) {
            throw new Failure(401, 401, "token invalid");
        }
        JSONObject user = userByUin(uin);
        switch (path) {
            case "/user/info":
                return withoutPassword(user);
            case "/user/modify":
                for (Map.Entry<String, String> e : p.entrySet()) {
                    if (!e.getKey().equals("uin") && !e.getKey().equals("mobile") && !e.getKey().equals("password")) {
                        user.put(e.getKey(), e.getValue());
                    }
                }
                return withoutPassword(user);
            case "/family/list": {
                JSONArray list = new JSONArray();
                for (JSONObject family : families.values()) {
                    if (members.get(family.getInteger("familyId")).containsKey(uin)) {
                        list.add(family);
                    }
                }
                return list;
            }
            case "/family/create": {
                int familyId = nextId++;
                JSONObject family = new JSONObject(true);
                family.put("familyId", familyId);
                family.put("familyName", required(p, "name"));
                family.put("syncFlag", p.get("syncFlag"));
                family.put("creatorUin", uin);
                families.put(familyId, family);
                members.put(familyId, new LinkedHashMap<Integer, JSONObject>());
                addMember(familyId, user, CREATOR);
                return true;
            }
            case "/family/detail":
                return family(p.get("familyId"), uin, 2);
            case "/family/editFamily": {
                JSONObject family = family(p.get("familyId"), uin, MANAGER);
                for (Map.Entry<String, String> e : p.entrySet()) {
                    if (!e.getKey().equals("familyId") && !e.getKey().equals("creatorUin")) {
                        family.put(e.getKey(), e.getValue());
                    }
                }
                return true;
            }
            case "/family/delete":
                family(p.get("familyId"), uin, CREATOR);
                families.remove(Integer.valueOf(p.get("familyId")));
                members.remove(Integer.valueOf(p.get("familyId")));
                return true;
            case "/family/listMembers": {
                JSONObject result = new JSONObject();
                family(p.get("familyId"), uin, 2);
                result.put("members", new ArrayList<>(members.get(Integer.valueOf(p.get("familyId"))).values()));
                return result;
            }
            case "/family/editMember": {
                JSONObject member = member(p.get("familyId"), p.get("editUin"));
                family(p.get("familyId"), uin, member.getIntValue("uin") == uin ? 2 : MANAGER);
                member.put("alias", p.get("alias"));
                if (member.getIntValue("permission") != CREATOR) {
                    member.put("permission", Integer.valueOf(p.get("permission")));
                }
                return true;
            }
            case "/family/share": {
                JSONObject family = family(p.get("familyId"), uin, MANAGER);
                String shareCode = UUID.randomUUID().toString().replace("-", "");
                JSONObject share = new JSONObject();
                share.put("familyId", family.getInteger("familyId"));
                share.put("phone", p.get("phone"));
                share.put("permission", Integer.valueOf(required(p, "permission")));
                shares.put(shareCode, share);
                return shareCode;
            }
            case "/family/join": {
                JSONObject share = shares.get(p.get("shareCode"));
                if (share == null || !families.containsKey(share.getInteger("familyId"))) {
                    throw fail("share code invalid");
                }
                if (members.get(share.getInteger("familyId")).containsKey(uin)) {
                    throw fail("already a member of this family");
                }
                addMember(share.getInteger("familyId"), user, Math.max(MANAGER, share.getIntValue("permission")));
                return true;
            }
            case "/family/kickout": {
                JSONObject member = member(p.get("familyId"), p.get("kickUin"));
                family(p.get("familyId"), uin, MANAGER);
                if (member.getIntValue("permission") == CREATOR || member.getIntValue("uin") == uin) {
                    throw fail("this member cannot be removed");
                }
                members.get(Integer.valueOf(p.get("familyId"))).remove(member.getInteger("uin"));
                return true;
            }
            case "/family/quit":
                if (member(p.get("familyId"), "" + uin).getIntValue("permission") == CREATOR) {
                    throw fail("the creator cannot quit, delete the family instead");
                }
                members.get(Integer.valueOf(p.get("familyId"))).remove(uin);
                return true;
            case "/family/room/add": {
                family(p.get("familyId"), uin, MANAGER);
                JSONObject room = new JSONObject(true);
                room.put("roomId", nextId++);
                room.put("familyId", Integer.valueOf(p.get("familyId")));
                room.put("roomName", required(p, "name"));
                room.put("roomIcon", p.get("icon"));
                rooms.put(room.getInteger("roomId"), room);
                return true;
            }
            case "/family/room/edit": {
                JSONObject room = room(p.get("roomId"), uin, MANAGER);
                room.put("roomName", p.get("roomName"));
                room.put("roomIcon", p.get("roomIcon"));
                return true;
            }
            case "/family/room/delete":
                room(p.get("roomId"), uin, MANAGER);
                rooms.remove(Integer.valueOf(p.get("roomId")));
                return true;
            case "/family/room/list": {
                family(p.get("familyId"), uin, 2);
                JSONArray list = new JSONArray();
                for (JSONObject room : rooms.values()) {
                    if (room.getString("familyId").equals(p.get("familyId"))) {
                        list.add(room);
                    }
                }
                return list;
            }
            case "/family/room/getOne":
                return room(p.get("roomId"), uin, 2);
            case "/file/upload":
                // The uploaded file's name and size, beside the query and form fields sent with it.
                return new JSONObject(new LinkedHashMap<String, Object>(p));
            default:
                return device(path, p, uin);
        }
    }

    private Object openUser(String path, Map<String, String> p) {
        String mobile = p.get("mobile");
        switch (path) {
            case "/vcode/get": {
                int type = Integer.parseInt(required(p, "type"));
                if (type == 1 && usersByMobile.containsKey(mobile)) {
                    throw fail("用户已存在，无需注册");
                }
                if (type != 1 && !usersByMobile.containsKey(mobile)) {
                    throw fail("用户不存在");
                }
                String vcode = String.format("%06d", (Math.abs(UUID.randomUUID().hashCode()) % 1000000));
                vcodes.put(mobile, vcode);
                return vcode;
            }
            case "/register": {
                if (usersByMobile.containsKey(mobile)) {
                    throw fail("用户已存在，无需注册");
                }
                checkVcode(mobile, p.get("verificationCode"));
                JSONObject user = new JSONObject(true);
                user.put("uin", nextId++);
                user.put("mobile", required(p, "mobile"));
                user.put("password", required(p, "password"));
                usersByMobile.put(mobile, user);
                return true;
            }
            case "/password/reset": {
                JSONObject user = usersByMobile.get(mobile);
                if (user == null) {
                    throw fail("用户不存在");
                }
                checkVcode(mobile, p.get("vcode"));
                user.put("password", required(p, "password"));
                return true;
            }
            case "/login": {
                JSONObject user = usersByMobile.get(mobile);
                if (user == null || !user.getString("password").equals(p.get("password"))) {
                    throw fail("手机号或密码错误");
                }
                return session(user);
            }
            case "/refreshToken": {
                Integer uin = refreshTokens.remove(p.get("refreshToken"));
                if (uin == null) {
                    throw new Failure(401, 401, "refreshToken invalid");
                }
                return session(userByUin(uin));
            }
            case "/mobile/loginByCmi":
                // Only the operator could vouch for a one-key sign-in token, and there is none.
                throw fail("one-key sign-in token invalid");
            default:
                throw new Failure(404, 404, "no such api: /user/open" + path);
        }
    }

    private Object device(String path, Map<String, String> p, int uin) {
        if (path.equals("/product/listPage")) {
            Map<String, JSONObject> products = new LinkedHashMap<>();
            for (JSONObject device : devices.values()) {
                JSONObject product = new JSONObject();
                product.put("productId", device.getString("productId"));
                products.put(device.getString("productId"), product);
            }
            JSONObject page = new JSONObject(true);
            page.put("total", products.size());
            page.put("list", new ArrayList<>(products.values()));
            return page;
        }
        if (path.equals("/device/family/list")) {
            family(p.get("family"), uin, 2);
            JSONArray list = new JSONArray();
            for (JSONObject device : devices.values()) {
                if (p.get("family").equals(device.getString("familyId"))) {
                    list.add(device);
                }
            }
            return list;
        }
        String deviceId = required(p, "deviceId");
        JSONObject device = devices.get(deviceId);
        if (path.equals("/device/register") || path.equals("/device/add")) {
            if (path.equals("/device/add")) {
                if (device != null && device.get("familyId") != null) {
                    throw fail("device already bound");
                }
                family(p.get("familyId"), uin, MANAGER);
            }
            if (device == null) {
                device = new JSONObject(true);
                device.put("deviceId", deviceId);
                device.put("productId", required(p, "productId"));
                device.put("properties", new JSONObject(true));
                devices.put(deviceId, device);
            }
            if (path.equals("/device/register")) {
                JSONObject info = new JSONObject(true);
                info.put("deviceId", deviceId);
                info.put("productId", device.getString("productId"));
                return info;
            }
            for (String key : new String[]{"channelId", "name", "gatewayId", "familyId", "roomId"}) {
                device.put(key, p.get(key));
            }
            return true;
        }
        if (path.equals("/device/isBind")) {
            return device != null && device.get("familyId") != null;
        }
        if (device == null || device.get("familyId") == null
                || !members.containsKey(device.getInteger("familyId"))
                || !members.get(device.getInteger("familyId")).containsKey(uin)) {
            throw fail("device not found");
        }
        switch (path) {
            case "/device/getDetail":
                return device;
            case "/device/online/query":
                return false;
            case "/device/delete":
                devices.remove(deviceId);
                return true;
            case "/device/rename":
                device.put("roomId", p.get("roomId"));
                device.put("name", p.get("name"));
                return true;
            case "/device/property":
                return device.getJSONObject("properties");
            case "/device/setProperty":
                device.getJSONObject("properties").putAll(JSON.parseObject(required(p, "args")));
                return command(device, "setProperty", p.get("args"));
            case "/device/property/owner/set":
                device.put("customProperty", JSON.parseObject(required(p, "property")));
                return true;
            case "/device/callService":
                return command(device, required(p, "identifier"), p.get("args"));
            case "/device/discovery/open":
                command(device, "discovery", p.get("subProductId"));
                return true;
            case "/device/subDevice/list": {
                JSONArray list = new JSONArray();
                for (JSONObject sub : devices.values()) {
                    if (deviceId.equals(sub.getString("gatewayId"))) {
                        list.add(sub);
                    }
                }
                return list;
            }
            case "/device/upgrade/check": {
                JSONObject check = new JSONObject(true);
                check.put("hasNewVersion", "false");
                return check;
            }
            case "/device/upgrade/confirm":
                throw fail("no firmware update for this device");
            default:
                throw new Failure(404, 404, "no such api: " + path);
        }
    }

    /** Keeps the command on the device and answers its sequence number. */
    private int command(JSONObject device, String name, String args) {
        JSONArray commands = device.getJSONArray("commands");
        if (commands == null) {
            commands = new JSONArray();
            device.put("commands", commands);
        }
        JSONObject command = new JSONObject(true);
        command.put("name", name);
        command.put("args", args);
        commands.add(command);
        return commands.size();
    }

    private JSONObject session(JSONObject user) {
        int uin = user.getIntValue("uin");
        String accessToken = UUID.randomUUID().toString();
        String refreshToken = UUID.randomUUID().toString();
        accessTokens.put(accessToken, uin);
        refreshTokens.put(refreshToken, uin);
        JSONObject jti = new JSONObject(true);
        jti.put("accessToken", accessToken);
        jti.put("refreshToken", refreshToken);
        jti.put("uin", uin);
        jti.put("phoneNum", user.getString("mobile"));
        return jti;
    }

    private static JSONObject withoutPassword(JSONObject user) {
        JSONObject copy = new JSONObject(true);
        copy.putAll(user);
        copy.remove("password");
        return copy;
    }

    private void checkVcode(String mobile, String vcode) {
        if (vcode == null || !vcode.equals(vcodes.get(mobile))) {
            throw fail("验证码错误");
        }
        vcodes.remove(mobile);
    }

    private JSONObject userByUin(int uin) {
        for (JSONObject user : usersByMobile.values()) {
            if (user.getIntValue("uin") == uin) {
                return user;
            }
        }
        throw new Failure(401, 401, "token invalid");
    }

    private void addMember(int familyId, JSONObject user, int permission) {
        JSONObject member = new JSONObject(true);
        member.put("mobile", user.getString("mobile"));
        member.put("uin", user.getIntValue("uin"));
        member.put("alias", user.getString("mobile"));
        member.put("permission", permission);
        members.get(familyId).put(user.getIntValue("uin"), member);
    }

    /** The family, when uin is a member whose permission code is at most maxPermission. */
    private JSONObject family(String familyId, int uin, int maxPermission) {
        JSONObject member = member(familyId, "" + uin);
        if (member.getIntValue("permission") > maxPermission) {
            throw fail("no permission");
        }
        return families.get(Integer.valueOf(familyId));
    }

    private JSONObject member(String familyId, String uin) {
        Map<Integer, JSONObject> list = familyId == null || !familyId.matches("\\d+") ? null
                : members.get(Integer.valueOf(familyId));
        if (list == null) {
            throw fail("family not found");
        }
        JSONObject member = uin == null || !uin.matches("\\d+") ? null : list.get(Integer.valueOf(uin));
        if (member == null) {
            throw fail("not a member of this family");
        }
        return member;
    }

    private JSONObject room(String roomId, int uin, int maxPermission) {
        JSONObject room = roomId == null || !roomId.matches("\\d+") ? null : rooms.get(Integer.valueOf(roomId));
        if (room == null) {
            throw fail("room not found");
        }
        family(room.getString("familyId"), uin, maxPermission);
        return room;
    }

    private static String required(Map<String, String> p, String key) {
        String value = p.get(key);
        if (value == null || value.isEmpty()) {
            throw fail(key + " is required");
        }
        return value;
    }

    /** Query, form, JSON or multipart fields; an uploaded file becomes its name and size. */
    private static Map<String, String> params(HttpExchange exchange, byte[] body) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        decodeForm(exchange.getRequestURI().getRawQuery(), p);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String text = new String(body, StandardCharsets.UTF_8);
        if (type == null || body.length == 0) {
            return p;
        }
        if (type.startsWith("application/json")) {
            for (Map.Entry<String, Object> e : JSON.parseObject(text).entrySet()) {
                p.put(e.getKey(), e.getValue() == null ? null : e.getValue().toString());
            }
        } else if (type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
            String latin = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : latin.split(java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) {
                    continue;
                }
                String headers = part.substring(0, split);
                String content = part.substring(split + 4, part.length() - 2);
                String name = headers.replaceAll("(?s).*?[; ]name=\"([^\"]*)\".*", "$1");
                if (headers.contains("filename=\"")) {
                    p.put(name, headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"));
                    p.put(name + ".size", "" + content.length());
                } else {
                    p.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        } else {
            decodeForm(text, p);
        }
        return p;
    }

    private static void decodeForm(String form, Map<String, String> p) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }
}
