/*
 * Stand-in for three servers the app talks to, none of which can be had here: the app's own backend
 * (every URL in UrlConstants), Baidu's reverse geocoder (reached through the JVM's http proxy settings)
 * and Qiniu's form upload and storage (Constants.QINIU_UPLOAD_HOST, files served at QINIU_PREVIEW_URL).
 * Not the real servers: a small in-memory replacement on 127.0.0.1 doing the work those calls ask for.
 */
package com.brarobex.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

    /** A user account as stored; tests may read and set its fields. */
    public static class User {
        public int memberId;
        public String phone, pwd, realName, company, headImg, verifyName, idCard, verifyImg;
        public int hasVerify;          // 0 none, 1 pending, 2 done
        public int isExpen;            // 0 never a member, 1 member (expired or not)
        public long expenEndTime;      // seconds
        public long createTime = now();
        public final Set<String> favourites = new LinkedHashSet<>();
        public final List<JsonObject> messages = new ArrayList<>();
        public final List<String> feedback = new ArrayList<>();
    }

    /** A goods offer as stored; tests may read and set its fields. */
    public static class Goods {
        public String fid, title, category, categoryName, unit, address, desc;
        public int amount, ut, prop;
        public List<String> imgs = new ArrayList<>();
        public long pubtime = now();   // seconds
        public int state;              // 0 releasing, 2 cancelled (3 out of date is derived from pubtime)
        public User owner;
    }

    /** Days a releasing offer stays listed before it counts as out of date (state 3). */
    public static final int VALID_DAYS = 30;
    static final String[][] CATEGORIES = {{"1", "废钢"}, {"2", "废铁"}, {"3", "废铜"}, {"4", "废铝"}, {"5", "废不锈钢"},
            {"6", "废纸"}, {"7", "废塑料"}, {"8", "废橡胶"}, {"9", "废玻璃"}, {"10", "废旧电子"}};
    /** Reverse geocoder data: province, city, latitude, longitude of a few city centres. */
    static final Object[][] CITIES = {{"北京市", "北京市", 39.9042, 116.4074}, {"天津市", "天津市", 39.3434, 117.3616},
            {"上海市", "上海市", 31.2304, 121.4737}, {"浙江省", "杭州市", 30.2741, 120.1551},
            {"广东省", "广州市", 23.1291, 113.2644}, {"广东省", "深圳市", 22.5431, 114.0579},
            {"湖北省", "武汉市", 30.5928, 114.3055}, {"四川省", "成都市", 30.5728, 104.0668}};

    /** Endpoints that need a live token (else returnCode 99). */
    static final Set<String> TOKEN_PATHS = new HashSet<>(Arrays.asList("/user/quit", "/user/info", "/goods/release",
            "/goods/mine", "/goods/delete", "/collection/add", "/collection/delete", "/collection/list", "/send/list",
            "/send/cancel", "/send/resend", "/verify/status", "/verify/submit", "/message/list", "/feedback", "/vip/order"));

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final String host;
    private final Gson gson = new Gson();
    private final Map<String, User> users = new LinkedHashMap<>();      // by phone
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, Goods> goods = new LinkedHashMap<>();     // by fid
    private final Map<String, User> orders = new LinkedHashMap<>();     // unpaid VIP orders by id
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, JsonObject> lastRequests = new HashMap<>();
    private final Map<String, Integer> counts = new HashMap<>();
    private final Map<String, Integer> broken = new HashMap<>();
    private String version, versionMsg;
    private int nextId;

    private StubServer(int port) throws IOException {
        host = "http://127.0.0.1:" + port + "/";
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(executor);
        reset();
    }

    /** Starts the server on 127.0.0.1:port (18080 is UrlConstants.HOST). */
    public static StubServer start(int port) {
        try {
            StubServer s = new StubServer(port);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stops the server at once. */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Forgets every account, goods, order, file and request; the version goes back to 1.0.0. */
    public synchronized void reset() {
        users.clear(); tokens.clear(); goods.clear(); orders.clear(); files.clear(); lastRequests.clear(); counts.clear(); broken.clear();
        nextId = 1000;
        version = "1.0.0";
        versionMsg = "";
        files.put("app.apk", "stand-in download, not an apk".getBytes(StandardCharsets.UTF_8));
    }

    /** Creates an account as registration does and returns it. */
    public synchronized User addUser(String phone, String pwd) {
        User u = new User();
        u.memberId = ++nextId;
        u.phone = phone;
        u.pwd = pwd;
        users.put(phone, u);
        message(u, "注册成功", "欢迎加入，您的账号 " + phone + " 已注册。");
        return u;
    }

    /** The account of this phone, or null. */
    public synchronized User user(String phone) {
        return users.get(phone);
    }

    /** Logs the account in as login does and returns its fresh token. */
    public synchronized String login(String phone) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, users.get(phone));
        return token;
    }

    /** Stores an offer of this (existing) account from fields as the app's release sends them (plus optional pubtime, state). */
    public synchronized Goods addGoods(String phone, String json) {
        return release(users.get(phone), JsonParser.parseString(json).getAsJsonObject());
    }

    /** The offer with this fid, or null once deleted. */
    public synchronized Goods goods(String fid) {
        return goods.get(fid);
    }

    /** Sets the version the upgrade check answers, with its message. */
    public synchronized void setVersion(String version, String msg) {
        this.version = version;
        this.versionMsg = msg;
    }

    /** Pays every open VIP order of this account (a year each); returns how many were paid. */
    public synchronized int payOrders(String phone) {
        User u = users.get(phone);
        int n = 0;
        for (Iterator<User> it = orders.values().iterator(); it.hasNext(); ) {
            if (it.next() != u) continue;
            it.remove();
            u.isExpen = 1;
            u.expenEndTime = Math.max(now(), u.expenEndTime) + 365L * 86400;
            message(u, "会员开通成功", "会员有效期至" + date(u.expenEndTime * 1000, "yyyy-MM-dd"));
            n++;
        }
        return n;
    }

    /** The parameters of the last request to this path ("goods/list") or URL; form values are strings. */
    public synchronized JsonObject lastRequest(String pathOrUrl) {
        return lastRequests.get(key(pathOrUrl));
    }

    /** The next request to this path or URL fails with this code: from 400 an HTTP error, else an error reply. */
    public synchronized void breakPath(String pathOrUrl, int code) {
        broken.put(key(pathOrUrl), code);
    }

    /** How many requests reached this path or URL. */
    public synchronized int requestCount(String pathOrUrl) {
        return counts.getOrDefault(key(pathOrUrl), 0);
    }

    /** The bytes stored under this name (Qiniu key, verification photo name), or null. */
    public synchronized byte[] storedFile(String name) {
        return files.get(name);
    }

    // ---- HTTP ----

    private static class Req {
        String path;
        JsonObject p = new JsonObject();
        Map<String, String> fileNames = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        User user;
        String remote;

        String s(String k) {
            JsonElement e = p.get(k);
            return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        int i(String k, int def) {
            try { return Integer.parseInt(s(k).trim()); } catch (NumberFormatException e) { return def; }
        }
    }

    private static class Reply {
        int status = 200;
        String type = "application/json;charset=UTF-8";
        byte[] body;
        Map<String, String> headers = new HashMap<>();
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            Req r = new Req();
            URI uri = ex.getRequestURI();
            r.path = uri.getPath();
            r.remote = ex.getRemoteAddress().getAddress().getHostAddress();
            form(r.p, uri.getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (ct.startsWith("multipart/")) multipart(r, body, ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
            else if (ct.contains("json") && body.length > 0) JsonParser.parseString(new String(body, StandardCharsets.UTF_8))
                    .getAsJsonObject().entrySet().forEach(e -> r.p.add(e.getKey(), e.getValue()));
            else form(r.p, new String(body, StandardCharsets.UTF_8));
            Reply reply;
            synchronized (this) {
                String k = key(r.path);
                lastRequests.put(k, r.p);
                counts.merge(k, 1, Integer::sum);
                reply = broken.containsKey(k) ? fail(broken.remove(k), "服务器错误") : route(r);
            }
            reply.headers.forEach((h, v) -> ex.getResponseHeaders().set(h, v));
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(reply.body);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private Reply route(Req r) {
        if (r.path.startsWith("/files/")) return file(r.path.substring(7));
        if (r.path.startsWith("/geocoder/v2")) return geocode(r);
        if (r.path.equals("/") && !r.files.isEmpty()) return qiniuUpload(r);
        String token = r.p.has("token") ? r.s("token") : r.s("uid");   // the release sends the token as "uid"
        r.user = tokens.get(token);
        switch (r.path) {
            case "/app/version": return ok("", obj("version", version, "msg", versionMsg, "url", host + "files/app.apk"));
            case "/goods/categories": {
                JsonArray list = new JsonArray();
                for (String[] c : CATEGORIES) list.add(obj("category", c[0], "category_name", c[1]));
                return ok("", obj("list", list));
            }
            case "/goods/list": return goodsList(r);
            case "/goods/detail": {
                Goods g = goods.get(r.s("fid"));
                return g == null ? fail(1, "货源不存在") : ok("", goodsJson(g, r.user));
            }
            case "/user/register": return register(r);
            case "/user/login": {
                User u = users.get(r.s("phone"));
                if (u == null) return fail(1, "账号不存在");
                if (!u.pwd.equals(r.s("pwd"))) return fail(1, "密码错误");
                return ok("登录成功", userInfo(u, login(u.phone), "登录成功"));
            }
            case "/user/update": return update(r);
        }
        User u = r.user;
        if (u == null) return TOKEN_PATHS.contains(r.path) ? fail(99, "登录已过期，请重新登录") : fail(404, "接口不存在");
        switch (r.path) {
            case "/user/quit": tokens.remove(token); return ok("退出成功", null);
            case "/user/info": return ok("", simpleUserInfo(u));
            case "/goods/release": {
                Goods g = release(u, r.p);
                return g == null ? fail(1, "请填写完整的货源信息") : ok("发布成功", obj("fid", g.fid));
            }
            case "/goods/mine": return ok("", obj("list", goodsArray(mine(u, -1), u)));
            case "/goods/delete": {
                Goods g = goods.get(r.s("fid"));
                if (g == null || g.owner != u) return fail(1, "货源不存在");
                goods.remove(g.fid);
                users.values().forEach(x -> x.favourites.remove(g.fid));
                return ok("删除成功", null);
            }
            case "/collection/add":
                if (!goods.containsKey(r.s("fid"))) return fail(1, "货源不存在");
                u.favourites.add(r.s("fid"));
                return ok("收藏成功", null);
            case "/collection/delete": u.favourites.remove(r.s("fid")); return ok("已取消收藏", null);
            case "/collection/list": {
                List<Goods> list = new ArrayList<>();
                for (String fid : u.favourites) if (goods.containsKey(fid)) list.add(0, goods.get(fid));
                return ok("", obj("list", goodsArray(list, u)));
            }
            case "/send/list": return sendList(r, u);
            case "/send/cancel": {
                Goods g = goods.get(r.s("sendGoodsId"));
                if (g == null || g.owner != u || state(g) != 0) return fail(1, "货源不存在或已撤销");
                g.state = 2;
                return ok("撤销成功", null);
            }
            case "/send/resend": return resend(r, u);
            case "/verify/status": return ok("", obj("authenticationStatus", u.hasVerify));
            case "/verify/submit": {
                byte[] img = r.files.get("img");
                if (img == null || r.s("realName").isEmpty() || r.s("idCard").isEmpty()) return fail(1, "请填写完整的认证信息");
                if (u.hasVerify != 0) return fail(1, "认证资料已提交");
                u.verifyImg = r.fileNames.get("img");
                files.put(u.verifyImg, img);
                u.verifyName = r.s("realName");
                u.idCard = r.s("idCard");
                u.hasVerify = 1;
                message(u, "认证资料已提交", "您的实名认证资料已提交，请等待审核。");
                return ok("提交成功", null);
            }
            case "/message/list": {
                JsonArray list = new JsonArray();
                for (JsonObject m : u.messages) list.add(m);
                return ok("", list);
            }
            case "/feedback":
                if (r.s("content").trim().isEmpty()) return fail(1, "请输入内容");
                u.feedback.add(r.s("content"));
                return ok("提交成功", null);
            case "/vip/order": return vipOrder(r, u);
        }
        return fail(404, "接口不存在");
    }

    // ---- accounts ----

    private Reply register(Req r) {
        String phone = r.s("phone"), pwd = r.s("pwd");
        if (!phone.matches("1\\d{10}") || pwd.isEmpty()) return fail(1, "请输入正确的手机号和密码");
        if (users.containsKey(phone)) return fail(1, "该手机号已注册");
        User u = addUser(phone, pwd);
        return ok("注册成功", userInfo(u, login(phone), "注册成功"));
    }

    private Reply update(Req r) {
        User u = null;
        for (User x : users.values()) if (String.valueOf(x.memberId).equals(r.s("id"))) u = x;
        if (u == null || !tokens.containsValue(u)) return fail(98, "登录已过期，请重新登录");
        if (r.p.has("headImg")) u.headImg = r.s("headImg");
        if (r.p.has("realName")) u.realName = r.s("realName");
        if (r.p.has("company")) u.company = r.s("company");
        return ok("更新成功", null);
    }

    private JsonObject userInfo(User u, String token, String msg) {
        JsonObject o = simpleUserInfo(u);
        o.addProperty("expenEndTime", u.expenEndTime);
        o.addProperty("token", token);
        o.addProperty("uid", String.valueOf(u.memberId));
        o.addProperty("memberId", u.memberId);
        o.addProperty("company", u.company);
        o.addProperty("createDate", date(u.createTime * 1000, "yyyy-MM-dd HH:mm"));
        o.addProperty("returnMsg", msg);   // LoginActivity toasts data.returnMsg
        return o;
    }

    private JsonObject simpleUserInfo(User u) {
        return obj("realName", u.realName, "headImg", u.headImg, "phone", u.phone, "hasVerify", u.hasVerify,
                "hasVerifyStr", new String[]{"未认证", "认证中", "已认证"}[u.hasVerify], "isExpen", u.isExpen,
                "expenEndTime", String.valueOf(u.expenEndTime));
    }

    private void message(User u, String title, String content) {
        u.messages.add(0, obj("msgOid", u.messages.size() + 1, "msgTitle", title, "msgContent", content,
                "pushDate", date(System.currentTimeMillis(), "yyyy-MM-dd HH:mm")));
    }

    private Reply vipOrder(Req r, User u) {
        String id = "wx" + System.currentTimeMillis() + (++nextId);
        orders.put(id, u);
        JsonObject pay = obj("appid", "wx_app_id_placeholder", "partnerid", "stub_partner", "prepay_id", id,
                "mpackage", "Sign=WXPay", "nonce_str", UUID.randomUUID().toString().replace("-", "").substring(0, 16),
                "timestamp", String.valueOf(now()), "ip", r.remote);
        StringBuilder sb = new StringBuilder();
        for (String k : new TreeSet<>(pay.keySet())) sb.append(k).append('=').append(pay.get(k).getAsString()).append('&');
        pay.addProperty("sign", hex(digest("MD5", sb.toString().getBytes(StandardCharsets.UTF_8))).toUpperCase());
        return ok("下单成功", pay);
    }

    // ---- goods ----

    private Goods release(User u, JsonObject p) {
        Req q = new Req();
        q.p = p;
        Goods g = new Goods();
        g.owner = u;
        g.title = q.s("title");
        g.category = q.s("category");
        g.categoryName = q.s("category_name");
        g.amount = q.i("amount", 0);
        g.unit = q.s("unit");
        g.ut = q.i("ut", 2);
        g.prop = q.i("prop", 1);
        g.address = q.s("address");
        g.desc = q.p.has("desc") ? q.s("desc") : null;
        if (p.get("imgs") != null && p.get("imgs").isJsonArray())
            for (JsonElement e : p.getAsJsonArray("imgs")) g.imgs.add(e.getAsString());
        if (p.has("pubtime")) g.pubtime = p.get("pubtime").getAsLong();
        g.state = q.i("state", 0);
        if (g.title.isEmpty() || g.category.isEmpty() || g.amount <= 0 || g.address.isEmpty()) return null;
        g.fid = String.valueOf(++nextId);
        goods.put(g.fid, g);
        message(u, "货源发布成功", "您的货源“" + g.title + "”已发布。");
        return g;
    }

    private int state(Goods g) {
        return g.state == 0 && g.pubtime < now() - VALID_DAYS * 86400L ? 3 : g.state;
    }

    private Reply goodsList(Req r) {
        String province = r.s("province").replaceAll("[省市]$", ""), city = r.s("city"), kw = r.s("kw");
        List<Goods> hits = new ArrayList<>();
        for (Goods g : newestFirst(goods.values())) {
            if (state(g) != 0) continue;
            if (!all(province) && !g.address.contains(province)) continue;
            if (!all(city) && !g.address.contains(city)) continue;
            if (!all(r.s("category")) && !r.s("category").equals(g.category)) continue;
            if (!all(r.s("prop")) && r.i("prop", 0) != g.prop) continue;
            if (!all(r.s("ut")) && r.i("ut", 0) != g.ut) continue;
            if (!kw.isEmpty() && !(g.title + " " + g.categoryName + " " + g.address + " " + g.desc).contains(kw)) continue;
            hits.add(g);
        }
        List<Goods> page = page(hits, r.i("page", 1), r.i("size", 20));
        return ok("", obj("list", goodsArray(page, null), "lastId", page.isEmpty() ? null : page.get(page.size() - 1).fid));
    }

    private static boolean all(String filter) {
        return filter.isEmpty() || filter.equals("0") || filter.contains("全国") || filter.equals("全部");
    }

    private List<Goods> mine(User u, int state) {
        List<Goods> list = new ArrayList<>();
        for (Goods g : newestFirst(goods.values())) if (g.owner == u && (state < 0 || state(g) == state)) list.add(g);
        return list;
    }

    private Reply sendList(Req r, User u) {
        JsonArray list = new JsonArray();
        for (Goods g : page(mine(u, r.i("state", 0)), r.i("pageNo", 1), r.i("pageSize", 10)))
            list.add(obj("sendGoodsId", g.fid, "startAddress", g.address, "startAddressId", g.address, "goodsDescription", g.title,
                    "phone", u.phone, "createDate", date(g.pubtime * 1000, "yyyy-MM-dd HH:mm"), "state", String.valueOf(state(g))));
        return ok("", obj("list", list));
    }

    /** Resend carries no id: the offer is the user's one with that description at that place. */
    private Reply resend(Req r, User u) {
        Goods found = null;
        for (Goods g : mine(u, -1)) {
            if (!g.title.equals(r.s("sendGoodsInfo")) || !g.address.equals(r.s("startCountyId"))) continue;
            if (state(g) == 0) { g.pubtime = now(); return ok("刷新成功", null); }
            if (found == null) found = g;
        }
        if (found == null) return fail(1, "货源不存在");
        JsonObject p = obj("title", found.title, "category", found.category, "category_name", found.categoryName,
                "amount", found.amount, "unit", found.unit, "ut", found.ut, "prop", found.prop, "address", found.address, "desc", found.desc);
        p.add("imgs", gson.toJsonTree(found.imgs));
        release(u, p);
        return ok("发布成功", null);
    }

    private JsonObject goodsJson(Goods g, User viewer) {
        JsonObject o = obj("fid", g.fid, "title", g.title, "amount", g.amount, "unit", g.unit, "category", g.category,
                "category_name", g.categoryName, "address", g.address, "desc", g.desc, "phone", g.owner.phone, "prop", g.prop,
                "ut", g.ut, "pubtime", g.pubtime, "cover", g.imgs.isEmpty() ? null : g.imgs.get(0),
                "is_collect", viewer != null && viewer.favourites.contains(g.fid) ? "1" : "0");
        o.add("imgs", gson.toJsonTree(g.imgs));
        return o;
    }

    private JsonArray goodsArray(List<Goods> list, User viewer) {
        JsonArray a = new JsonArray();
        for (Goods g : list) a.add(goodsJson(g, viewer));
        return a;
    }

    private static List<Goods> newestFirst(Collection<Goods> all) {
        List<Goods> list = new ArrayList<>(all);
        Collections.reverse(list);    // later fids first among equal pubtimes
        list.sort((a, b) -> Long.compare(b.pubtime, a.pubtime));
        return list;
    }

    private static <T> List<T> page(List<T> list, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        return from >= list.size() || size <= 0 ? new ArrayList<>() : list.subList(from, Math.min(list.size(), from + size));
    }

    // ---- Baidu reverse geocoder, Qiniu storage ----

    private Reply geocode(Req r) {
        JsonObject o;
        // Baidu's reverse geocoder rejects a request that lacks a valid ak key and answers with
        // the point's real address, down to district and street. This stub reads only location and
        // callback, and returns the nearest of the eight CITIES centres with just country,
        // province and city. A point anywhere, even abroad, therefore comes back as one of those
        // cities.
        String[] ll = r.s("location").split(",");
        try {
            double lat = Double.parseDouble(ll[0].trim()), lng = Double.parseDouble(ll[1].trim());
            Object[] best = null;
            double bestD = Double.MAX_VALUE;
            for (Object[] c : CITIES) {
                double dy = lat - (Double) c[2], dx = (lng - (Double) c[3]) * Math.cos(Math.toRadians(lat));
                if (dx * dx + dy * dy < bestD) { bestD = dx * dx + dy * dy; best = c; }
            }
            o = obj("status", 0, "result", obj("location", obj("lng", lng, "lat", lat),
                    "formatted_address", "" + best[0] + (best[0].equals(best[1]) ? "" : best[1]),
                    "addressComponent", obj("country", "中国", "province", best[0], "city", best[1])));
        } catch (RuntimeException e) {
            o = obj("status", 2, "message", "Request Parameter Error:location invalid");
        }
        String cb = r.s("callback");
        Reply reply = text(cb.isEmpty() ? o.toString() : cb + "&&" + cb + "(" + o + ")");
        reply.type = "text/javascript;charset=UTF-8";
        return reply;
    }

    private Reply qiniuUpload(Req r) {
        Reply reply;
        byte[] data = r.files.get("file");
        // Qiniu checks an upload token's signature and policy and rejects a bad token with 401.
        // This stub only requires that some non-empty token was sent.
        if (r.s("token").isEmpty()) {
            reply = text(obj("error", "token not specified").toString());
            reply.status = 401;
        } else if (data == null) {
            reply = text(obj("error", "file not specified").toString());
            reply.status = 400;
        } else {
            // Qiniu by default names an upload that has no key after its content hash. This stub
            // uses the uploaded file's name instead.
            String key = r.p.has("key") ? r.s("key") : r.fileNames.get("file");
            files.put(key, data);
            // This hashes the whole content with one SHA-1, as Qiniu does only for content of at
            // most 4 MB. Qiniu hashes larger content block by block, so its hash for such files
            // differs from this one.
            byte[] sha1 = digest("SHA-1", data), etag = new byte[21];
            etag[0] = 0x16;
            System.arraycopy(sha1, 0, etag, 1, 20);
            reply = text(obj("hash", Base64.getUrlEncoder().encodeToString(etag), "key", key).toString());
        }
        reply.type = "application/json";
        reply.headers.put("X-Reqid", UUID.randomUUID().toString().replace("-", ""));
        return reply;
    }

    private Reply file(String name) {
        byte[] data = files.get(name);
        if (data == null) return fail(404, "文件不存在");
        Reply reply = new Reply();
        reply.body = data;
        reply.type = name.endsWith(".apk") ? "application/vnd.android.package-archive"
                : Objects.requireNonNullElse(URLConnection.guessContentTypeFromName(name), "application/octet-stream");
        return reply;
    }

    // ---- helpers ----

    private Reply ok(String msg, JsonElement data) {
        JsonObject o = obj("returnCode", 0, "returnMsg", msg);
        if (data != null) o.add("data", data);
        return text(o.toString());
    }

    private Reply fail(int code, String msg) {
        Reply r = text(obj("returnCode", code, "returnMsg", msg).toString());
        if (code >= 400) r.status = code;
        return r;
    }

    private static Reply text(String s) {
        Reply r = new Reply();
        r.body = s.getBytes(StandardCharsets.UTF_8);
        return r;
    }

    /** A JSON object from key, value pairs; null values are left out. */
    private JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            if (kv[i + 1] != null) o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : gson.toJsonTree(kv[i + 1]));
        return o;
    }

    private static void form(JsonObject p, String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.addProperty(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** multipart/form-data: fields go to r.p, files to r.files (r.p and r.fileNames get their file names). */
    private static void multipart(Req r, byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 2 > body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            int headEnd = indexOf(body, crlf2, start);
            int next = indexOf(body, delim, headEnd);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);   // drop the CRLF before the delimiter
            String name = head.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=\"")) {
                String fileName = head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                r.files.put(name, content);
                r.fileNames.put(name, fileName);
                r.p.addProperty(name, fileName);
            } else {
                r.p.addProperty(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static String key(String pathOrUrl) {
        String path = pathOrUrl.startsWith("http") ? URI.create(pathOrUrl).getPath() : pathOrUrl;
        return path.replaceAll("^/+", "");
    }

    private static byte[] digest(String alg, byte[] data) {
        try {
            return MessageDigest.getInstance(alg).digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String date(long ms, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(ms));
    }
}
