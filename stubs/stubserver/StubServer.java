// Stand-in for the app's server (MyApplication.URL / VURL): routing, transport, static files, SMS log, version
// and video info. The actions live in AccountActions, CatalogActions and ShopActions; the data in State.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class StubServer {
    interface Action {
        JSONObject run(JSONObject params, int userId);
    }

    final State state;
    private final HttpServer server;
    /** actions anyone may call, and actions that need a user (token on VURL, "userid" on URL) */
    private final Map<String, Action> open = new HashMap<>(), user = new HashMap<>();

    private StubServer(int port) throws IOException {
        state = new State();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/KidsService.asmx/", this::api);
        server.createContext("/img/", ex -> file(ex, "placeholder.png", "image/png",
                ex.getRequestURI().getPath().matches("/img/[A-Za-z0-9_-]+\\.png")));
        server.createContext("/video/", ex -> file(ex, "placeholder.mp4", "video/mp4",
                state.seed.getJSONArray("videos").contains(ex.getRequestURI().getPath().replaceAll("^/video/|\\.mp4$", ""))));
        server.createContext("/getinfo", this::info);
        open("getversion", (p, u) -> {
            JSONObject v = (JSONObject) state.seed.getJSONObject("version").clone();
            v.put("Url", base() + "apk/su.apk");
            return ok("获取成功", v);
        });
        new AccountActions(this);
        new CatalogActions(this);
        new ShopActions(this);
        server.start();
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public String url() {
        return base() + "KidsService.asmx/getkids";
    }

    public String vurl() {
        return base() + "KidsService.asmx/getkidsv";
    }

    public String infoUrl() {
        return base() + "getinfo?vid=";
    }

    public String smsCode(String phone) {
        return state.codes.get(phone);
    }

    /** The stand-in SMS gateway: keeps the code for phonebind and writes it to the log. */
    void sms(String phone, String code) {
        state.codes.put(phone, code);
        state.codeTimes.put(phone, System.currentTimeMillis());
        System.out.println("SMS to " + phone + ": " + code);
    }

    /** Ages the SMS codes sent so far, as if ms had passed (tests: code expiry). */
    public synchronized void ageCodes(long ms) {
        state.codeTimes.replaceAll((phone, sent) -> sent - ms);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("URL  = " + s.url());
        System.out.println("VURL = " + s.vurl());
        System.out.println("base = " + s.base());
    }

    void open(String action, Action a) {
        open.put(action, a);
    }

    void user(String action, Action a) {
        user.put(action, a);
    }

    String img(String name) {
        return base() + "img/" + name + ".png";
    }

    static JSONObject ok(String msg, Object data) {
        JSONObject r = err(0, msg);
        r.put("data", data);
        return r;
    }

    static JSONObject err(int code, String msg) {
        JSONObject r = new JSONObject();
        r.put("errcode", code);
        r.put("errmsg", msg);
        r.put("data", null);
        return r;
    }

    /** One page (pageindex from 1, pagesize) of the rows as data, the row count as data1. */
    static JSONObject page(List<JSONObject> rows, JSONObject p, Function<JSONObject, JSONObject> out) {
        int size = p.getIntValue("pagesize") > 0 ? p.getIntValue("pagesize") : 10;
        int from = (Math.max(p.getIntValue("pageindex"), 1) - 1) * size;
        JSONArray a = new JSONArray();
        for (int i = from; i < Math.min(rows.size(), from + size); i++) a.add(out.apply(rows.get(i)));
        JSONObject r = ok("获取成功", a);
        r.put("data1", rows.size());
        return r;
    }

    private void api(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (!path.endsWith("/getkids") && !path.endsWith("/getkidsv")) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        JSONObject reply;
        try {
            reply = call(path.endsWith("v"), form);
        } catch (RuntimeException e) {
            reply = err(10000, "参数错误");
        }
        send(ex, 200, "application/json; charset=utf-8",
                JSON.toJSONString(reply, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8));
    }

    private synchronized JSONObject call(boolean vurl, Map<String, String> form) {
        String action = form.get("action");
        JSONObject p = form.get("params") == null ? new JSONObject() : JSON.parseObject(form.get("params"));
        Integer uid;
        if (vurl) {
            uid = state.tokens.get(form.get("token"));
            if (uid == null) return err(10010, "请重新登录");
        } else {
            uid = State.find(state.users, p.getIntValue("userid")) == null ? null : p.getIntValue("userid");
        }
        if (open.containsKey(action)) return open.get(action).run(p, uid == null ? 0 : uid);
        if (!user.containsKey(action)) return err(10003, "不支持的操作");
        if (uid == null) return err(10010, "请重新登录");
        return user.get(action).run(p, uid);
    }

    private void info(HttpExchange ex) throws IOException {
        String q = ex.getRequestURI().getQuery(), vid = q == null ? "" : q.replaceFirst("^vid=", "");
        if (!state.seed.getJSONArray("videos").contains(vid)) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String xml = "<video><vid>" + vid + "</vid><url>" + base() + "video/" + vid + ".mp4</url></video>";
        send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    /** Serves a placeholder file kept beside this class on the class path. */
    private void file(HttpExchange ex, String name, String type, boolean known) throws IOException {
        if (!known) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        try (InputStream in = StubServer.class.getResourceAsStream(name)) {
            send(ex, 200, type, in.readAllBytes());
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
