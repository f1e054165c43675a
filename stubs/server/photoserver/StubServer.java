/*
 * Serves the app's JSON endpoints from in-memory maps on a free loopback port. Each request is
 * read into a Request, then routed under the server's lock. Every JSON answer goes out with HTTP
 * status 200, whatever the code inside it. Pictures from photo jobs are kept as PNG bytes and
 * served by index under /results/.
 */
package photoserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Stand-in for the maker's servers (accounts, SMS codes, coins, shop, support tickets, versions),
 * which can't be had here. A small HTTP server on loopback with state of its own; every answer is
 * {code, message, data}, code 200 meaning success. Tests start it in-process and point the app at
 * {@link #url()} through the "server.url" setting.
 */
public final class StubServer {
    public static final int OK = 200;
    public static final int UNAUTHORIZED = 401;
    public static final int NOT_ENOUGH_COINS = 402;
    public static final int BAD_REQUEST = 400;
    public static final int NOT_FOUND = 404;
    // The SMS-code answers that the app maps to its own texts.
    public static final int CODE_EMPTY = 401116;
    public static final int PHONE_ERROR = 401296;
    public static final int CODE_WRONG = 401314;
    public static final int CODE_EXPIRED = 401521;
    public static final int CODE_TOO_OFTEN = 401526;
    public static final int CODE_LIMIT = 401535;

    static final long CODE_INTERVAL_MS = 60_000;
    static final long CODE_LIFETIME_MS = 5 * 60_000;
    static final int CODES_PER_DAY = 5;
    static final int WELCOME_COINS = 20;
    /** Coins each feature costs, by the coinConsume type the app sends. */
    static final Map<Integer, Integer> PRICES = Map.of(1, 18, 2, 20, 3, 60, 4, 40, 5, 20);

    final Gson gson = new Gson();
    final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    /** While set, photo jobs wait before they answer (a slow server). */
    private volatile java.util.concurrent.CountDownLatch hold;
    /** The clock the code rules use; tests may move it on. */
    long clockOffset;

    final Map<String, SmsCode> codes = new LinkedHashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    /** Ids are never given twice, also after an account removal. */
    int lastUserId;
    final Map<String, String> sessions = new LinkedHashMap<>();
    final List<Goods> goods = new ArrayList<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final List<Ticket> tickets = new ArrayList<>();
    final List<byte[]> results = new ArrayList<>();
    int latestVersionCode = 43;
    String latestVersionName = "1.1.8";
    boolean forceUpdate;
    String updateContent = "";

    static final class SmsCode {
        String code;
        long sentAt;
        int sentToday;
    }

    static final class User {
        int id;
        String phone;
        int coins;
    }

    static final class Goods {
        int id;
        String name;
        String price;
        int coins;
    }

    static final class Order {
        String orderNo;
        int cart;
        int userId;
        Goods goods;
        long createTime;
        boolean paid;
    }

    static final class Ticket {
        String email;
        String content;
        boolean uploaded;
    }

    private StubServer() throws IOException {
        // Port 0 lets the system pick a free port, which url() reads back after binding.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::handle);
        addGoods(1, "100金币", "9.9", 100);
        addGoods(2, "300金币", "25.0", 300);
        addGoods(3, "800金币", "58.0", 800);
    }

    public static StubServer start() throws IOException {
        StubServer server = new StubServer();
        server.http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    // ---- What a test may read or change, as the SMS gateway, the shop or the operator would. ----

    /** The last code sent to the phone (what the SMS would carry). */
    public synchronized String lastCode(String phone) {
        SmsCode code = codes.get(phone);
        return code == null ? null : code.code;
    }

    /** Photo jobs wait until release(). */
    public void hold() {
        hold = new java.util.concurrent.CountDownLatch(1);
    }

    public void release() {
        if (hold != null) {
            hold.countDown();
        }
    }

    public synchronized void passTime(long millis) {
        clockOffset += millis;
    }

    public synchronized Integer coinsOf(String phone) {
        User user = users.get(phone);
        return user == null ? null : user.coins;
    }

    public synchronized void setCoins(String phone, int coins) {
        users.get(phone).coins = coins;
    }

    public synchronized void releaseVersion(int code, String name, boolean force, String content) {
        latestVersionCode = code;
        latestVersionName = name;
        forceUpdate = force;
        updateContent = content;
    }

    public synchronized int ticketCount() {
        return tickets.size();
    }

    public synchronized boolean lastTicketUploaded() {
        return !tickets.isEmpty() && tickets.get(tickets.size() - 1).uploaded;
    }

    /** The order numbers of the user's orders, paid or not, oldest first. */
    public synchronized List<String> ordersOf(String phone) {
        List<String> result = new ArrayList<>();
        User user = users.get(phone);
        for (Order order : orders.values()) {
            if (user != null && order.userId == user.id) {
                result.add(order.orderNo);
            }
        }
        return result;
    }

    private void addGoods(int id, String name, String price, int coins) {
        Goods g = new Goods();
        g.id = id;
        g.name = name;
        g.price = price;
        g.coins = coins;
        goods.add(g);
    }

    // ---- HTTP ----

    static final class Request {
        String method;
        String path;
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, String> headers = new LinkedHashMap<>();
        byte[] file;

        String param(String key) {
            return params.get(key);
        }

        int intParam(String key, int fallback) {
            try {
                return (int) Double.parseDouble(params.get(key));
            } catch (RuntimeException e) {
                return fallback;
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().startsWith("/results/")) {
            serveResult(exchange);
            return;
        }
        JsonObject answer;
        try {
            Request request = read(exchange);
            java.util.concurrent.CountDownLatch held = hold;
            if (held != null && request.path.startsWith("api/image/")) {
                // The wait happens before the lock is taken, so while held only photo jobs stall
                // and other requests are still answered; an interrupt turns into a 400 answer.
                held.await();
            }
            synchronized (this) {
                answer = route(request);
            }
        } catch (RuntimeException | InterruptedException e) {
            answer = answer(BAD_REQUEST, String.valueOf(e.getMessage()), null);
        }
        byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Request read(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.path = exchange.getRequestURI().getPath().replaceAll("^/+", "").replaceAll("/+$", "");
        exchange.getRequestHeaders().forEach((key, values) -> request.headers.put(key.toLowerCase(), values.get(0)));
        parseForm(exchange.getRequestURI().getRawQuery(), request.params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = request.headers.getOrDefault("content-type", "");
        if (type.startsWith("application/json") && body.length > 0) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                request.params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), request.params);
        } else if (type.startsWith("multipart/form-data")) {
            Multipart.parse(body, type, request);
        }
        return request;
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    JsonObject answer(int code, String message, Object data) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("message", message);
        json.add("data", data == null ? null : gson.toJsonTree(data));
        return json;
    }

    private JsonObject route(Request r) {
        switch (r.path) {
            case "api/v1/captcha/send":
                return sendCode(r);
            case "api/sessions":
                return login(r);
            case "api/accounts/getCoins":
                return coins(r);
            case "api/accounts/coinConsume":
                return consume(r);
            case "api/basic/coinslist":
                return goodsList();
            case "v1/cart":
                return cart(r);
            case "v1/notify":
                return notifyPaid(r);
            case "api/accounts/getOrders":
                return paidOrders(r);
            case "api/versionCompare":
                return versionCompare(r);
            case "api/v1/ticket/feedback":
                return feedback(r);
            case "api/v1/ticket/upload":
                return ticketUpload(r);
            case "api/accounts/unregister":
                return unregister(r);
            case "api/image/facerepair":
            case "api/image/facecartoon":
            case "api/image/sketch-stylization":
            case "api/image/photocolor":
            case "api/image/skin-beautify":
                return photoJob(r);
            default:
                return answer(NOT_FOUND, "no such path: " + r.path, null);
        }
    }

    User userOf(Request r) {
        String phone = sessions.get(r.headers.get("authorization"));
        return phone == null ? null : users.get(phone);
    }

    private JsonObject sendCode(Request r) {
        String phone = r.param("phone");
        if (phone == null || !phone.matches("1\\d{10}")) {
            return answer(PHONE_ERROR, "phone number error", null);
        }
        SmsCode code = codes.computeIfAbsent(phone, p -> new SmsCode());
        long now = now();
        if (code.code != null && now - code.sentAt < CODE_INTERVAL_MS) {
            return answer(CODE_TOO_OFTEN, "too often", null);
        }
        // Days are counted as whole epoch days in UTC, so the limit of five codes resets at UTC
        // midnight; for example, sentAt 86_399_999 and now 86_400_000 fall on different days.
        if (code.sentAt / 86_400_000L != now / 86_400_000L) {
            code.sentToday = 0;
        }
        if (code.sentToday >= CODES_PER_DAY) {
            return answer(CODE_LIMIT, "limit reached", null);
        }
        code.code = String.format("%06d", random.nextInt(1_000_000));
        code.sentAt = now;
        code.sentToday++;
        // No SMS is sent; the code only goes to standard output, and tests read it through
        // lastCode.
        System.out.println("[stub SMS] " + phone + ": " + code.code);
        return answer(OK, "send success", null);
    }

    private JsonObject login(Request r) {
        String phone = r.param("phone");
        String given = r.param("code");
        if (given == null || given.isEmpty()) {
            return answer(CODE_EMPTY, "验证码为空", null);
        }
        SmsCode code = codes.get(phone);
        if (code == null || code.code == null || now() - code.sentAt > CODE_LIFETIME_MS) {
            return answer(CODE_EXPIRED, "验证码已失效", null);
        }
        if (!code.code.equals(given)) {
            return answer(CODE_WRONG, "验证码错误", null);
        }
        code.code = null;
        User user = users.get(phone);
        boolean first = user == null;
        if (first) {
            user = new User();
            user.id = ++lastUserId;
            user.phone = phone;
            user.coins = WELCOME_COINS;
            users.put(phone, user);
        }
        String authorization = UUID.randomUUID().toString();
        sessions.put(authorization, phone);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("user_id", user.id);
        data.put("phone", user.phone);
        data.put("coins", user.coins);
        data.put("authorization", authorization);
        data.put("is_first_register", first ? 1 : 0);
        return answer(OK, "success", data);
    }

    private JsonObject coins(Request r) {
        User user = userOf(r);
        if (user == null) {
            return answer(UNAUTHORIZED, "unauthorized", null);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("uid", user.id);
        data.put("phone", user.phone);
        data.put("coins", user.coins);
        return answer(OK, "success", data);
    }

    private JsonObject consume(Request r) {
        User user = userOf(r);
        if (user == null) {
            return answer(UNAUTHORIZED, "unauthorized", null);
        }
        Integer price = PRICES.get(r.intParam("type", 0));
        if (price == null) {
            return answer(BAD_REQUEST, "unknown type", null);
        }
        if (user.coins < price) {
            return answer(NOT_ENOUGH_COINS, "金币不足", null);
        }
        user.coins -= price;
        return answer(OK, "success", Map.of("coins", user.coins));
    }

    private JsonObject goodsList() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Goods g : goods) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", g.id);
            item.put("license_type_id", g.id);
            item.put("create_time", "2024-01-01 00:00:00");
            item.put("goods_name", g.name);
            item.put("goods_price", g.price);
            item.put("goods_currency", "CNY");
            item.put("license_type", Map.of("id", g.id, "coins", String.valueOf(g.coins), "cycle", 0));
            list.add(item);
        }
        return answer(OK, "success", list);
    }

    private JsonObject cart(Request r) {
        Goods chosen = null;
        for (Goods g : goods) {
            if ("1".equals(r.param("g[" + g.id + "]"))) {
                chosen = g;
            }
        }
        User user = users.get(r.param("phone"));
        if (user == null) {
            for (User u : users.values()) {
                if (String.valueOf(u.id).equals(r.param("pp[account_uid]"))) {
                    user = u;
                }
            }
        }
        int cart = r.intParam("cart", 0);
        if (chosen == null || user == null || (cart != 1 && cart != 2)) {
            return answer(BAD_REQUEST, "bad order", null);
        }
        Order order = new Order();
        order.orderNo = "NO" + (100000 + orders.size() + 1);
        order.cart = cart;
        order.userId = user.id;
        order.goods = chosen;
        order.createTime = now() / 1000;
        orders.put(order.orderNo, order);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("custom_oid", order.orderNo);
        data.put("goods_name", chosen.name);
        data.put("amount", chosen.price);
        data.put("create_time", order.createTime);
        data.put("cart", cart);
        if (cart == 2) {
            // Unlike a real Alipay order string, this one carries no sign or sign_type parameters.
            data.put("body", "app_id=stub&out_trade_no=" + order.orderNo + "&total_amount=" + chosen.price
                    + "&subject=" + chosen.name);
        } else {
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("appid", "wxstub");
            body.put("partnerid", "stubpartner");
            body.put("prepayid", "prepay" + order.orderNo);
            body.put("package", "Sign=WXPay");
            body.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
            body.put("timestamp", String.valueOf(order.createTime));
            // This sign is the hex of a Java String hashCode, not the MD5 or HMAC-SHA256 signature
            // that WeChat Pay puts in this field.
            body.put("sign", Integer.toHexString((order.orderNo + chosen.price).hashCode()));
            data.put("body", body);
        }
        return answer(OK, "success", data);
    }

    /** The payment provider's notification: the order is paid, its coins are credited once. */
    private JsonObject notifyPaid(Request r) {
        Order order = orders.get(r.param("order_no"));
        if (order == null) {
            return answer(NOT_FOUND, "no such order", null);
        }
        if (!order.paid) {
            order.paid = true;
            for (User u : users.values()) {
                if (u.id == order.userId) {
                    u.coins += order.goods.coins;
                }
            }
        }
        return answer(OK, "success", null);
    }

    private JsonObject paidOrders(Request r) {
        User user = userOf(r);
        if (user == null) {
            return answer(UNAUTHORIZED, "unauthorized", null);
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Order order : orders.values()) {
            if (order.paid && order.userId == user.id) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("create_time", order.createTime);
                item.put("order_no", order.orderNo);
                item.put("goods_name", order.goods.name);
                item.put("order_price", Double.parseDouble(order.goods.price));
                item.put("order_coins", order.goods.coins);
                list.add(item);
            }
        }
        return answer(OK, "success", list);
    }

    private JsonObject versionCompare(Request r) {
        int current = r.intParam("version_code", 0);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("need_update", latestVersionCode > current);
        data.put("need_force_update", latestVersionCode > current && forceUpdate);
        data.put("version_code", latestVersionCode);
        data.put("version_name", latestVersionName);
        data.put("update_content", updateContent);
        return answer(OK, "success", data);
    }

    private JsonObject feedback(Request r) {
        String email = r.param("useremail");
        String content = r.param("content");
        if (email == null || !email.contains("@") || content == null || content.trim().isEmpty()) {
            return answer(BAD_REQUEST, "bad ticket", null);
        }
        Ticket ticket = new Ticket();
        ticket.email = email;
        ticket.content = content;
        tickets.add(ticket);
        return answer(OK, "success", null);
    }

    /** Removes the account and its logins. */
    private JsonObject unregister(Request r) {
        User user = userOf(r);
        if (user == null) {
            return answer(UNAUTHORIZED, "unauthorized", null);
        }
        users.remove(user.phone);
        sessions.values().removeIf(user.phone::equals);
        return answer(OK, "success", null);
    }

    /** A photo job: refused below its cost in coins; the processed picture is served under results/. */
    private JsonObject photoJob(Request r) {
        User user = userOf(r);
        if (user == null) {
            return answer(UNAUTHORIZED, "unauthorized", null);
        }
        if (user.coins < r.intParam("cost", 0)) {
            return answer(NOT_ENOUGH_COINS, "金币不足", Map.of("coins", user.coins));
        }
        byte[] result;
        try {
            result = PhotoJobs.process(r.path, r.param("algo_type"), r.file);
        } catch (IOException e) {
            result = null;
        }
        if (result == null) {
            return answer(BAD_REQUEST, "图片无法处理", null);
        }
        results.add(result);
        return answer(OK, "success", Map.of("url", url() + "results/" + (results.size() - 1) + ".png"));
    }

    private void serveResult(HttpExchange exchange) throws IOException {
        byte[] body;
        synchronized (this) {
            String name = exchange.getRequestURI().getPath().substring("/results/".length()).replace(".png", "");
            int index = name.matches("\\d+") ? Integer.parseInt(name) : -1;
            body = index >= 0 && index < results.size() ? results.get(index) : null;
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject ticketUpload(Request r) {
        if (!sessions.containsKey(r.headers.get("token"))) {
            return answer(UNAUTHORIZED, "unauthorized", null);
        }
        for (int i = tickets.size() - 1; i >= 0; i--) {
            if (tickets.get(i).email.equals(r.param("useremail"))) {
                tickets.get(i).uploaded = true;
                return answer(OK, "success", null);
            }
        }
        return answer(NOT_FOUND, "no such ticket", null);
    }
}
