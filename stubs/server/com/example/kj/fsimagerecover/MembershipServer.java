// Stand-in for the membership (billing) server, which is not rebuilt: answers
// GET /Charge_members?device_id=ID&sign=SIGN on 127.0.0.1 with {"code": N, "msg": "..."}.
// 200 = member, 201 = not a member (unpaid), 401 = bad sign. No device is a member until addMember.
package com.example.kj.fsimagerecover;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MembershipServer {
    /** Copied from the literal that Public_object.return_key appends before hashing. */
    static final String SALT = "SIGN_SALT_PLACEHOLDER";

    private final HttpServer server;
    private final Set<String> members = ConcurrentHashMap.newKeySet();

    private MembershipServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/Charge_members", this::handle);
        server.start();
    }

    /** Port 0 picks a free port. */
    public static MembershipServer start(int port) throws IOException {
        return new MembershipServer(port);
    }

    public void addMember(String deviceId) {
        members.add(deviceId);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String id = query.get("device_id");
        String body;
        if (id == null || !md5Upper("device_id=" + id + "&" + SALT).equals(query.get("sign"))) {
            body = "{\"code\": 401, \"msg\": \"bad sign\"}";
        } else if (members.contains(id)) {
            body = "{\"code\": 200, \"msg\": \"member\"}";
        } else {
            body = "{\"code\": 201, \"msg\": \"not a member\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    static String md5Upper(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        MembershipServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.url());
    }
}
