/*
 * start() binds a loopback port once, sends the userPlay, ipaynow and callBack prefixes to
 * handleForm and other paths to handlePayOrder; later calls only return xj.server. handleForm
 * URL-decodes the form body and dispatches on the last path segment, replying JSON with
 * return_code 0 or 1. Accounts, pins and orders sit in shared concurrent maps; a used pin is
 * dropped, and a mobile login creates its account if missing. Logins keep the first token but
 * renew the session; update_session is signed with the token, pay and game_pay_status with the
 * session, and game_pay_status needs a trade number that account sent to pay.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Stand-in for the game's server, which is not part of this project: an in-process HTTP server on
 * 127.0.0.1 that keeps accounts, pins, sessions and orders in memory and answers the paths the SDK
 * calls. Signed paths check "sign" as the SDK makes it. Every other path is the pay server that
 * PaySdk posts its JSON orders to. start() also points the SDK at it (system property xj.server).
 */
public class GameServer {

    private static class Account {
        String password;
        String token = "";
        String session = "";
        String uid;
    }

    private static HttpServer server;
    private static final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
    private static final Map<String, String> pins = new ConcurrentHashMap<String, String>();
    private static final Map<String, String> orders = new ConcurrentHashMap<String, String>();
    private static final Random random = new Random();

    /** Starts the server once and answers its base address. */
    public static synchronized String start() throws Exception {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/userPlay/", GameServer::handleForm);
            server.createContext("/ipaynow/", GameServer::handleForm);
            server.createContext("/callBack/", GameServer::handleForm);
            server.createContext("/", GameServer::handlePayOrder);
            server.start();
            System.setProperty("xj.server", "http://127.0.0.1:" + server.getAddress().getPort());
        }
        return System.getProperty("xj.server");
    }

    /** The pin last sent to a number, as the SMS would carry it. */
    public static String pinFor(String mobile) {
        return pins.get(mobile);
    }

    private static void handleForm(HttpExchange exchange) {
        try {
            Map<String, String> params = new HashMap<String, String>();
            for (String pair : read(exchange).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            String path = exchange.getRequestURI().getPath();
            reply(exchange, answer(path.substring(path.lastIndexOf('/') + 1), params).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static JSONObject answer(String path, Map<String, String> params) throws Exception {
        String name = params.containsKey("account") ? params.get("account") : "";
        Account account = accounts.get(name);
        JSONObject userData = new JSONObject();
        switch (path) {
            case "regist_sdk":
                if (name.isEmpty() || account != null) {
                    return refuse("账号已存在或为空");
                }
                create(name, params.get("password"));
                return ok("注册成功");
            case "regist_visitor":
                name = "visitor" + (100000 + random.nextInt(900000));
                String password = Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
                create(name, password);
                return ok("注册成功").put("user_data",
                        userData.put("account", name).put("password", password));
            case "login_sdk":
                if (account == null || params.get("password") == null) {
                    return refuse("账号不存在");
                }
                return ok("登录成功").put("user_data", newSession(account).put("access_token", account.token));
            case "get_mobile_code":
                String mobile = params.get("mobile");
                if (mobile == null || !mobile.matches("\\d{11}")) {
                    return refuse("手机号错误");
                }
                pins.put(mobile, String.valueOf(100000 + random.nextInt(900000)));
                return ok("验证码已发送");
            case "login_mobile":
                mobile = params.get("mobile");
                String pin = pins.get(mobile);
                if (pin == null || !pin.equals(params.get("mobile_code"))) {
                    return refuse("验证码错误");
                }
                pins.remove(mobile);
                account = accounts.containsKey(mobile) ? accounts.get(mobile) : create(mobile, "");
                return ok("登录成功").put("user_data",
                        newSession(account).put("access_token", account.token).put("account", mobile));
            case "update_session":
                if (account == null || !signed(params, account.token)) {
                    return refuse("签名错误");
                }
                return ok("登录成功").put("user_data", newSession(account));
            case "pay":
                if (account == null || !signed(params, account.session)) {
                    return refuse("签名错误");
                }
                orders.put(params.get("tradeno"), name);
                return ok("mhtSignType=MD5&mhtSignature=" + md5(params.get("paydata")));
            case "game_pay_status":
                if (account == null || !signed(params, account.session)
                        || !name.equals(orders.get(params.get("out_trade_no")))) {
                    return refuse("订单不存在");
                }
                return ok("支付成功");
            default:
                return refuse("unknown path " + path);
        }
    }

    private static Account create(String name, String password) {
        Account account = new Account();
        account.password = password;
        account.uid = String.valueOf(10000 + accounts.size());
        accounts.put(name, account);
        return account;
    }

    // a login gives a new token and session
    private static JSONObject newSession(Account account) throws Exception {
        if (account.token.isEmpty()) {
            account.token = md5("token" + random.nextLong());
        }
        account.session = md5("session" + random.nextLong());
        return new JSONObject().put("access_session", account.session).put("uid", account.uid);
    }

    // md5 of the non-empty params but sign, sorted by key, joined as k=v&..., then "&" and the key
    private static boolean signed(Map<String, String> params, String key) throws Exception {
        StringBuilder str = new StringBuilder();
        for (Map.Entry<String, String> param : new TreeMap<String, String>(params).entrySet()) {
            if (!param.getKey().equals("sign") && !param.getValue().isEmpty()) {
                str.append(str.length() > 0 ? "&" : "").append(param.getKey()).append('=')
                        .append(param.getValue());
            }
        }
        String signStr = str.length() > 0 ? str + "&" + key : key;
        return !key.isEmpty() && md5(signStr).equals(params.get("sign"));
    }

    /** PaySdk's pay server: JSON {channel, order_no, amount} in, the channel's pay fields out. */
    private static void handlePayOrder(HttpExchange exchange) {
        try {
            JSONObject order = new JSONObject(read(exchange));
            String orderNo = order.optString("order_no");
            String amount = order.optString("amount");
            JSONObject answer = new JSONObject();
            if (orderNo.isEmpty()) {
                reply(exchange, "");
                return;
            }
            if (!amount.matches("\\d+(\\.\\d{1,2})?")) {
                answer.put("error", "bad amount");
            } else if ("0".equals(order.optString("channel"))) {
                answer.put("orderinfo", "out_trade_no=\"" + orderNo + "\"&total_fee=\"" + amount
                        + "\"&subject=\"order " + orderNo + "\"&sign=\"" + md5(orderNo + amount) + "\"");
            } else if ("1".equals(order.optString("channel"))) {
                String prepayId = "wx" + md5(orderNo).substring(0, 16);
                String nonce = md5(orderNo + random.nextLong()).substring(0, 16);
                String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
                answer.put("appid", "wxstubgameapp").put("partnerid", "1900000109")
                        .put("prepayid", prepayId).put("noncestr", nonce).put("timestamp", timestamp)
                        .put("package", "Sign=WXPay")
                        .put("sign", md5(prepayId + nonce + timestamp + amount).toUpperCase());
            } else {
                answer.put("error", "unknown channel");
            }
            reply(exchange, answer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static JSONObject ok(String msg) throws Exception {
        return new JSONObject().put("return_code", 0).put("return_msg", msg);
    }

    private static JSONObject refuse(String msg) throws Exception {
        return new JSONObject().put("return_code", 1).put("return_msg", msg);
    }

    private static String read(HttpExchange exchange) throws Exception {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }

    private static void reply(HttpExchange exchange, String body) throws Exception {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
