/*
 * STAND-IN for the clothes-collection service, a server that can't be had here: an HTTP server on
 * this machine (the JDK's com.sun.net.httpserver) answering POSTs at the path OkHttpUtils uses, with
 * {"respCode", "respDesc", "data"}. It keeps real state: the cards it was started with (card number
 * to userInfo), the machines registered (machine id to device code) and the tokens it issued.
 * cardAuth: an unregistered machine gives 3, an unknown card 1, else 0 with a new accessToken and
 * the deviceCode. deviceReg records the code, an empty one gives 1. collectorHome: an unknown
 * token gives 2, else data.userInfo.
 */
package service;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ClothesService {

    public static final String PATH = "/service-interface/interface/machine/api";

    private final JsonObject cards;
    private final Map<String, String> devices = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private HttpServer server;

    /** cardsJson: {"card number": {userInfo}, ...} */
    public ClothesService(String cardsJson) {
        cards = JsonParser.parseString(cardsJson).getAsJsonObject();
    }

    /** Starts on a free loopback port and returns the URL to give as service.url. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH, this::handle);
        server.start();
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        JsonObject request = JsonParser.parseReader(
                new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        byte[] body = answer(request).toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized JsonObject answer(JsonObject request) {
        String imei = text(request, "imei");
        JsonObject data = new JsonObject();
        switch (text(request, "method")) {
            case "cardAuth": {
                if (!devices.containsKey(imei)) {
                    return reply(3, "machine not registered", null);
                }
                String cardNo = text(request, "cardNo");
                if (!cards.has(cardNo)) {
                    return reply(1, "unknown card", null);
                }
                String token = UUID.randomUUID().toString();
                tokens.put(token, cardNo);
                data.addProperty("accessToken", token);
                data.addProperty("deviceCode", devices.get(imei));
                return reply(0, "success", data);
            }
            case "deviceReg": {
                String deviceCode = text(request, "deviceCode");
                if (deviceCode.isEmpty()) {
                    return reply(1, "device code is empty", null);
                }
                devices.put(imei, deviceCode);
                return reply(0, "success", null);
            }
            case "collectorHome": {
                String cardNo = tokens.get(text(request, "accessToken"));
                if (cardNo == null) {
                    return reply(2, "invalid access token", null);
                }
                data.add("userInfo", cards.get(cardNo));
                return reply(0, "success", data);
            }
            default:
                return reply(1, "unknown method", null);
        }
    }

    private static String text(JsonObject request, String name) {
        JsonElement e = request.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject reply(int respCode, String respDesc, JsonObject data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("respCode", respCode);
        reply.addProperty("respDesc", respDesc);
        if (data != null) {
            reply.add("data", data);
        }
        return reply;
    }

}
