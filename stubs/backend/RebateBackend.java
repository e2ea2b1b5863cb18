/*
 * The app's backend, replaced: it can't be had, so this small working HTTP server on the JDK's
 * com.sun.net.httpserver answers every path the app calls (only the path counts, whatever the host
 * name). Its answers are computed from the JSON data file it loads at start (stubs/backend-data.json
 * unless another is given) and from what earlier calls changed, all kept in memory.
 * The app reaches it through the JVM's proxy setting: http.proxyHost=127.0.0.1, http.proxyPort=its port.
 * Run it alone: java backend.RebateBackend [port [data-file]]
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class RebateBackend {

    private static final String[] RATES = {"0.10", "0.05", "0.05"};
    /** A member's invitation link: the sign-up page with the member as inviter. */
    private static final String INVITE_PAGE = "http://app.rebate.example/Wap/AppHtml/register.html?inviter=";

    private final JsonObject data;
    private final File imageDir;
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Random random = new Random();
    private HttpServer server;

    public RebateBackend(File dataFile) throws IOException {
        data = JsonParser.parseString(Files.readString(dataFile.toPath())).getAsJsonObject();
        imageDir = new File(dataFile.getParentFile(), "images");
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File file = new File(args.length > 1 ? args[1] : "stubs/backend-data.json");
        System.out.println("backend on 127.0.0.1:" + new RebateBackend(file).start(port));
    }

    /** Starts on the given port (0: a free one) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last SMS code "sent" to that phone. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
        Map<String, String> p = params(exchange);
        byte[] body;
        String type = "application/json; charset=utf-8";
        if (path.startsWith("/Public/images/")) {
            File file = new File(imageDir, new File(path).getName());
            body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
            type = "image/png";
        } else if (path.equals("/Tbproduct/productcount.html")) {
            body = String.valueOf(productCount(p.get("key"))).getBytes(StandardCharsets.UTF_8);
            type = "text/plain; charset=utf-8";
        } else {
            JsonObject reply;
            synchronized (this) {
                reply = answer(path, p);
            }
            body = reply == null ? null : reply.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String part : ((query == null ? "" : query) + "&" + form).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private JsonObject answer(String path, Map<String, String> p) {
        String phone = p.get("phone");
        JsonObject byPhone = phone == null ? null : find(members(), "phone", phone);
        String password = p.get("password");
        // checked first, so that a refused password changes nothing: no code used up, no new token
        if (path.matches("/Login/(setPass|updatePass)\\.html") && (password == null || password.length() < 6)) {
            return fail("密码长度不能低于6位");
        }
        switch (path) {
            case "/Login/send_sms.html":
                if (phone == null || !phone.matches("\\d{11}")) {
                    return fail("手机号码格式不正确");
                }
                // type=2 (reset): a member's phone only. Without it any phone gets a code, as both
                // sign-up and a member's Alipay binding ask that way; register refuses a member's phone.
                if ("2".equals(p.get("type")) && byPhone == null) {
                    return fail("该手机号还未注册");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(phone, code);
                System.out.println("SMS to " + phone + ": " + code);
                return ok();
            case "/Login/register.html":
                if (!codeMatches(phone, p.get("code"))) {
                    return fail("验证码错误");
                }
                if (byPhone != null) {
                    return fail("该手机号已注册");
                }
                JsonObject member = new JsonObject();
                int highest = 0;
                for (JsonElement e : members()) {
                    highest = Math.max(highest, Integer.parseInt(text(e.getAsJsonObject(), "id")));
                }
                member.addProperty("id", String.valueOf(highest + 1));
                member.addProperty("phone", phone);
                member.addProperty("token", UUID.randomUUID().toString());
                members().add(member);
                return signedIn(member);
            case "/Login/setPass.html":
                if (byPhone == null || !text(byPhone, "token").equals(p.get("token"))) {
                    return fail("登录已失效，请重新登录");
                }
                return setPassword(byPhone, p.get("password"));
            case "/Login/login.html":
                if (byPhone == null || !text(byPhone, "password").equals(p.get("password"))) {
                    return fail("手机号或密码错误");
                }
                return signedIn(byPhone);
            case "/Login/updatePass.html":
                if (byPhone == null || !codeMatches(phone, p.get("code"))) {
                    return fail("验证码错误");
                }
                byPhone.addProperty("token", UUID.randomUUID().toString());
                return setPassword(byPhone, p.get("password"));
            case "/Mall/index.html":
                return versioned(data.getAsJsonObject("malls"), p);
            case "/Adbanner/index.html":
                return versioned(data.getAsJsonObject("banners"), p);
            case "/Category/index.html":
                JsonObject categories = data.getAsJsonObject("categories").getAsJsonObject(p.get("type"));
                return categories == null ? fail("分类不存在") : versioned(categories, p);
            default:
                JsonObject m = find(members(), "id", p.get("member_id"));
                if (m == null || !text(m, "token").equals(p.get("token"))) {
                    return fail("登录已失效，请重新登录");
                }
                return memberAnswer(path, m, p);
        }
    }

    private JsonObject memberAnswer(String path, JsonObject m, Map<String, String> p) {
        JsonObject reply = ok();
        switch (path) {
            case "/MemberFinance/myinfo.html":
                for (String key : new String[] {"alipay_email", "mall_rebate", "mall_waitrebate",
                        "taobao_rebate", "taobao_waitrebate", "integral", "integral_waitrebate"}) {
                    String value = text(m, key);
                    reply.addProperty(key, value.isEmpty() && !key.equals("alipay_email") ? "0" : value);
                }
                return reply;
            case "/MemberFinance/binding.html":
                String alipay = p.getOrDefault("alipay_email", "").trim();
                if (alipay.isEmpty()) {
                    return fail("支付宝账号不能为空");
                }
                if (!codeMatches(text(m, "phone"), p.get("code"))) {
                    return fail("验证码错误");
                }
                m.addProperty("alipay_email", alipay);
                return reply;
            case "/MemberFinance/cash.html":
                return withdraw(m, p.get("type"), p.get("money"));
            case "/MemberRecord/cash.html":
                JsonArray withdrawals = new JsonArray();
                for (JsonElement cash : list(m, "cash")) {
                    if (text(cash.getAsJsonObject(), "type").equals(p.get("type"))) {
                        withdrawals.add(cash);
                    }
                }
                reply.add("list", withdrawals);
                return reply;
            case "/Message/unread.html":
                int unread = 0;
                for (JsonElement message : list(m, "messages")) {
                    unread += "1".equals(text(message.getAsJsonObject(), "read_status")) ? 0 : 1;
                }
                reply.addProperty("count", String.valueOf(unread));
                return reply;
            case "/Message/index.html":
                reply.add("list", list(m, "messages"));
                return reply;
            case "/Message/info.html":
                JsonObject message = find(list(m, "messages"), "id", p.get("id"));
                if (message == null) {
                    return fail("消息不存在");
                }
                message.addProperty("read_status", "1");
                reply.add("message", message);
                return reply;
            case "/Feedback/info.html":
                reply.add("list", list(m, "feedback"));
                return reply;
            case "/Feedback/addfeedback.html":
                String content = p.getOrDefault("content", "").trim();
                if (content.isEmpty()) {
                    return fail("反馈内容不能为空");
                }
                JsonObject entry = new JsonObject();
                entry.addProperty("content", content);
                entry.addProperty("create_time", String.valueOf(Instant.now().getEpochSecond()));
                entry.addProperty("isuseroradmin", "1");
                list(m, "feedback").add(entry);
                return reply;
            case "/Order/getOrder.html":
                JsonObject order = find(data.getAsJsonArray("taobao_orders"), "trade_id", p.get("orderid"));
                if (order == null) {
                    return fail("订单号不存在");
                }
                if (order.has("member_id")) {
                    return fail("该订单已被提交");
                }
                order.addProperty("member_id", text(m, "id"));
                list(m, "tb_orders").add(order);
                return reply;
            case "/Order/tborder.html":
                reply.add("list", list(m, "tb_orders"));
                return reply;
            case "/Order/index.html":
                JsonArray orders = new JsonArray();
                for (JsonElement mallOrder : list(m, "orders")) {
                    if (text(mallOrder.getAsJsonObject(), "malltype").equals(p.get("malltype"))) {
                        orders.add(mallOrder);
                    }
                }
                reply.add("list", orders);
                return reply;
            case "/Lower/member.html":
                if (!p.getOrDefault("type", "").matches("[123]")) {
                    return fail("好友类型错误");
                }
                int degree = Integer.parseInt(p.get("type"));
                JsonArray friends = new JsonArray();
                for (JsonObject friend : friends(m, degree)) {
                    BigDecimal mine = rebates(friend, null).multiply(new BigDecimal(RATES[degree - 1]));
                    BigDecimal bonus = amount(friend, "invitation_bonus");
                    BigDecimal task = amount(friend, "rebate_task");
                    JsonObject row = new JsonObject();
                    row.addProperty("id", text(friend, "id"));
                    row.addProperty("phone", text(friend, "phone"));
                    row.addProperty("my_rebate", money(mine));
                    row.addProperty("invitation_bonus", money(bonus));
                    row.addProperty("rebate_task", money(task));
                    row.addProperty("total_rebate", money(mine.add(bonus).add(task)));
                    friends.add(row);
                }
                reply.add("list", friends);
                return reply;
            case "/Lower/index.html":
                reply.addProperty("invitation_url", INVITE_PAGE + text(m, "id"));
                return reply;
            case "/Lower/income.html":
                LocalDate today = LocalDate.now();
                reply.add("day", income(m, today, today));
                reply.add("month", income(m, today.withDayOfMonth(1), today));
                reply.add("total", income(m, null, null));
                return reply;
            default:
                return null;
        }
    }

    private JsonObject withdraw(JsonObject m, String type, String money) {
        String field = "1".equals(type) ? "mall_rebate" : "2".equals(type) ? "taobao_rebate"
                : "3".equals(type) ? "integral" : null;
        if (field == null) {
            return fail("提现类型错误");
        }
        if (text(m, "alipay_email").isEmpty()) {
            return fail("请先绑定支付宝");
        }
        BigDecimal sum;
        try {
            sum = new BigDecimal(money);
        } catch (RuntimeException e) {
            return fail("提现金额不正确");
        }
        BigDecimal balance = amount(m, field);
        if (sum.signum() <= 0) {
            return fail("提现金额不正确");
        }
        if (sum.compareTo(balance) > 0) {
            return fail("余额不足");
        }
        m.addProperty(field, balance.subtract(sum).toPlainString());
        JsonObject cash = new JsonObject();
        cash.addProperty("money", sum.toPlainString());
        cash.addProperty("type", type);
        cash.addProperty("create_time", String.valueOf(Instant.now().getEpochSecond()));
        cash.addProperty("status", "0");
        list(m, "cash").add(cash);
        return ok();
    }

    /** y, e, s: what m earned from friends of degree 1, 2, 3 by orders made between from and to (null: ever). */
    private JsonObject income(JsonObject m, LocalDate from, LocalDate to) {
        JsonObject bean = new JsonObject();
        String[] keys = {"y", "e", "s"};
        for (int degree = 1; degree <= 3; degree++) {
            BigDecimal sum = BigDecimal.ZERO;
            for (JsonObject friend : friends(m, degree)) {
                sum = sum.add(rebates(friend, from == null ? null : new LocalDate[] {from, to}));
            }
            if (sum.signum() != 0) { // no earnings: no figure, as a sum over no rows
                bean.addProperty(keys[degree - 1], money(sum.multiply(new BigDecimal(RATES[degree - 1]))));
            }
        }
        return bean;
    }

    /** The members whom m's friends of one degree less invited; degree 1: whom m invited. */
    private List<JsonObject> friends(JsonObject m, int degree) {
        List<JsonObject> level = List.of(m);
        for (int d = 0; d < degree; d++) {
            List<JsonObject> next = new ArrayList<>();
            for (JsonElement e : members()) {
                for (JsonObject inviter : level) {
                    if (text(e.getAsJsonObject(), "inviter").equals(text(inviter, "id"))) {
                        next.add(e.getAsJsonObject());
                    }
                }
            }
            level = next;
        }
        return level;
    }

    /** The rebates of a member's mall and Taobao orders, made within the days given (null: all). */
    private BigDecimal rebates(JsonObject member, LocalDate[] days) {
        BigDecimal sum = BigDecimal.ZERO;
        for (String kind : new String[] {"orders", "tb_orders"}) {
            for (JsonElement e : list(member, kind)) {
                JsonObject order = e.getAsJsonObject();
                LocalDate day = Instant.ofEpochSecond(Long.parseLong(text(order, "create_time")))
                        .atZone(ZoneId.systemDefault()).toLocalDate();
                if (days == null || (!day.isBefore(days[0]) && !day.isAfter(days[1]))) {
                    sum = sum.add(amount(order, kind.equals("orders") ? "rebate" : "total_rebate"));
                }
            }
        }
        return sum;
    }

    private JsonObject versioned(JsonObject section, Map<String, String> p) {
        JsonObject reply = ok();
        reply.addProperty("version", text(section, "version"));
        if (!text(section, "version").equals(p.get("version"))) {
            reply.add("list", section.get("list"));
        }
        return reply;
    }

    private int productCount(String key) {
        int count = 0;
        for (JsonElement product : data.getAsJsonArray("products")) {
            if (key == null || product.getAsString().toLowerCase().contains(key.toLowerCase())) {
                count++;
            }
        }
        return count;
    }

    /** Whether code is the one last sent to phone; a matching code is used up. */
    private boolean codeMatches(String phone, String code) {
        String sent = smsCodes.get(phone);
        if (sent == null || !sent.equals(code)) {
            return false;
        }
        smsCodes.remove(phone);
        return true;
    }

    private JsonObject setPassword(JsonObject member, String password) {
        member.addProperty("password", password);
        return signedIn(member);
    }

    private JsonObject signedIn(JsonObject member) {
        JsonObject reply = ok();
        reply.addProperty("token", text(member, "token"));
        reply.addProperty("member_id", text(member, "id"));
        return reply;
    }

    private JsonArray members() {
        return data.getAsJsonArray("members");
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement e : array) {
            if (value != null && value.equals(text(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray list(JsonObject object, String key) {
        if (!object.has(key)) {
            object.add(key, new JsonArray());
        }
        return object.getAsJsonArray(key);
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static BigDecimal amount(JsonObject object, String key) {
        String value = text(object, key);
        return value.isEmpty() ? BigDecimal.ZERO : new BigDecimal(value);
    }

    private static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static JsonObject ok() {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 0);
        return reply;
    }

    private static JsonObject fail(String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 1);
        reply.addProperty("msg", msg);
        return reply;
    }
}
