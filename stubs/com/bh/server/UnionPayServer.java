package com.bh.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the union's payment server, on this machine's loopback at a port that it picks. It keeps each open
 * id's balance in memory; credit() stands for a recharge through the platform. It answers POST /SDK[channel]/get_balance
 * and POST at the notify path, which withholds withholdnumb from the balance.
 */
public class UnionPayServer {
    private final HttpServer server;
    private final Map<String, Integer> balances = new HashMap<String, Integer>();

    public UnionPayServer(String channel, String notifyPath) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/SDK" + channel + "/get_balance", exchange -> answer(exchange, false));
        server.createContext(notifyPath, exchange -> answer(exchange, true));
        server.start();
    }

    /** The address to give the union SDK as its domain. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized void credit(String openid, int amount) {
        balances.merge(openid, amount, Integer::sum);
    }

    public synchronized int balance(String openid) {
        return balances.getOrDefault(openid, 0);
    }

    public void stop() {
        server.stop(0);
    }

    private String getBalance(Map<String, String> form) {
        String openid = form.getOrDefault("openid", "");
        if (openid.isEmpty() || form.getOrDefault("gameid", "").isEmpty()) {
            return "{\"ret\":1,\"msg\":\"missing openid or gameid\"}";
        }
        return "{\"ret\":0,\"balance\":" + balance(openid) + "}";
    }

    private synchronized String withhold(Map<String, String> form) {
        String openid = form.getOrDefault("openid", "");
        int amount = Integer.parseInt(form.getOrDefault("withholdnumb", "0"));
        if (amount <= 0 || balance(openid) < amount) {
            return "{\"ret\":\"1\",\"msg\":\"余额不足\"}";
        }
        credit(openid, -amount);
        return "{\"ret\":\"0\"}";
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private void answer(HttpExchange exchange, boolean withhold) throws IOException {
        String json = !"POST".equals(exchange.getRequestMethod()) ? "{\"ret\":1,\"msg\":\"POST only\"}"
                : withhold ? withhold(form(exchange)) : getBalance(form(exchange));
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
