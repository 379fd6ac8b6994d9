/*
 * Stand-in for the shop server (the shop site with its app plug-in), which can't be had here.
 * It answers the app's form-encoded POSTs by their "action" with UTF-8 JSON, holding its users in
 * memory. JDK only:
 *
 *   java stubs/shopserver/ShopServer.java [port] [--sms]
 *
 * listens on 127.0.0.1 (port 8080 by default); --sms turns on SMS verification of mobile users.
 */
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ShopServer {

    private static final class User {
        final String username, password, name, token;
        final boolean verified;
        int balance;

        User(String username, String password, String name, String token, boolean verified) {
            this.username = username;
            this.password = password;
            this.name = name;
            this.token = token;
            this.verified = verified;
        }
    }

    private final HttpServer server;
    private final boolean smsVerify;
    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final String privacyPolicy = "اطلاعات شما نزد فروشگاه محفوظ است.";
    private final String terms = "خرید از فروشگاه به معنی پذیرش این قوانین است.";
    private final String shoppingGuide = "کالا را به سبد خرید بیفزایید و سفارش را ثبت کنید.";

    public ShopServer(int port, boolean smsVerify) throws IOException {
        this.smsVerify = smsVerify;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = 8080;
        boolean sms = false;
        for (String arg : args) {
            if (arg.equals("--sms")) sms = true;
            else port = Integer.parseInt(arg);
        }
        ShopServer shop = new ShopServer(port, sms);
        System.out.println("shop server on http://127.0.0.1:" + shop.port() + "/" + (sms ? " (SMS verification on)" : ""));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String reply;
        try {
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            reply = answer(form);
        } catch (RuntimeException e) {
            reply = error("خطای سرور: " + e.getMessage());
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    private String answer(Map<String, String> form) {
        String action = form.getOrDefault("action", "");
        String username = form.getOrDefault("email", "").trim();
        switch (action) {
            case "staticContents":
                return "[" + quote(privacyPolicy) + "," + quote(terms) + "," + quote(shoppingGuide) + "]";
            case "Register":
                return register(username, form.getOrDefault("password", ""), form.getOrDefault("name", ""));
            case "doLogin":
                return login(username, form.getOrDefault("password", ""));
            case "forgetPass":
                return forgetPass(username);
            default:
                return error("درخواست ناشناخته: " + action);
        }
    }

    private boolean smsUser(String username) {
        return smsVerify && username.matches("\\+?[0-9]{10,14}");
    }

    private synchronized String register(String username, String password, String name) {
        if (username.isEmpty()) return error("نام کاربری وارد نشده است");
        if (users.containsKey(username)) return error("این نام کاربری قبلا ثبت شده است");
        boolean verify = smsUser(username);
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) token.append(String.format("%02x", b));
        User user = new User(username, password, name.isEmpty() ? username : name, token.toString(), !verify);
        users.put(username, user);
        String message = verify ? "کد تایید به شماره شما پیامک شد" : "ثبت نام با موفقیت انجام شد";
        return "{\"status\":true,\"data\":{\"message\":" + quote(message) + ",\"verify\":" + verify
                + ",\"user\":{\"name\":" + quote(user.name) + ",\"userToken\":" + quote(user.token)
                + ",\"username\":" + quote(user.username) + "}}}";
    }

    private String login(String username, String password) {
        User user = users.get(username);
        boolean sms = smsUser(username);
        // with SMS verification the code is the proof, and the app sends no real password
        if (user == null || !(sms || user.password.equals(password))) {
            return error("اطلاعات اشتباه است: نام کاربری یا رمز عبور درست نیست");
        }
        if (sms || !user.verified) {
            return "{\"status\":false,\"error\":{\"message\":" + quote("کد تایید به شماره شما پیامک شد")
                    + ",\"goVerify\":true},\"data\":{\"user\":{\"userToken\":" + quote(user.token) + "}}}";
        }
        return "{\"status\":true,\"data\":{\"message\":" + quote(user.name + " خوش آمدید")
                + ",\"user\":{\"name\":" + quote(user.name) + ",\"userToken\":" + quote(user.token)
                + ",\"username\":" + quote(user.username) + ",\"OSA_avatar\":\"\",\"woo_ballance\":" + user.balance + "}}}";
    }

    private String forgetPass(String username) {
        User user = users.get(username);
        if (user == null) return error("کاربری با این نام کاربری پیدا نشد");
        if (smsUser(username)) {
            return "{\"status\":true,\"data\":{\"message\":" + quote("کد بازیابی به شماره شما پیامک شد")
                    + ",\"verify\":true,\"user\":{\"username\":" + quote(user.username)
                    + ",\"userToken\":" + quote(user.token) + "}}}";
        }
        return "{\"status\":true,\"data\":{\"message\":" + quote("پیوند بازیابی رمز عبور برای " + user.username + " فرستاده شد")
                + ",\"verify\":false}}";
    }

    private static String error(String message) {
        return "{\"status\":false,\"error\":{\"message\":" + quote(message) + "}}";
    }

    private static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') out.append('\\').append(c);
            else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
            else out.append(c);
        }
        return out.append('"').toString();
    }
}
