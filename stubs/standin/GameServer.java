/*
 * STAND-IN, not the real thing: a small local replacement for the game's account servers
 * (http://holocron-server.example/ and http://game-server.example/), which can't be reached here.
 * The app reaches it through the JVM's proxy setting (http.proxyHost / http.proxyPort), so the
 * URLs in the app's code stay as they are.
 *
 * Answers:
 *   /register?login=&password=  -> {"result":"ok"}, or {"result":"already taken"}
 *   /load?login=&password=      -> the account's characters as a JSON array, [{"result":"login"}]
 *                                  for a wrong secret key. An unknown login gets the wrong-key answer
 *                                  on holocron-server.example (sign-in) and an empty body on the
 *                                  other host (game-server.example, the GM load's "no such player").
 * Logins and secret keys compare without case. Accounts are read from a JSON file at start,
 * [{"login": "...", "password": "...", "characters": [...]}], plus what register adds in memory.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class GameServer {

    private final HttpServer server;
    private final JsonArray accounts;

    /** Starts on the loopback port given, 0 for a free one, with the accounts of the file (or none). */
    public GameServer(int port, String accountsFile) throws IOException {
        if (accountsFile == null) {
            accounts = new JsonArray();
        } else {
            try (Reader reader = Files.newBufferedReader(Paths.get(accountsFile), StandardCharsets.UTF_8)) {
                accounts = JsonParser.parseReader(reader).getAsJsonArray();
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/register", exchange -> answer(exchange, register(query(exchange))));
        server.createContext("/load", exchange -> answer(exchange, load(query(exchange),
                exchange.getRequestHeaders().getFirst("Host"))));
        server.start();
    }

    /** Points the JVM's HTTP proxy at this server, so the app's requests to the game's hosts arrive here. */
    public GameServer useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(getPort()));
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized String register(Map<String, String> query) {
        if (find(query.get("login")) != null)
            return "{\"result\":\"already taken\"}";

        JsonObject account = new JsonObject();
        account.addProperty("login", query.get("login"));
        account.addProperty("password", query.get("password"));
        account.add("characters", new JsonArray());
        accounts.add(account);
        return "{\"result\":\"ok\"}";
    }

    private synchronized String load(Map<String, String> query, String host) {
        JsonObject account = find(query.get("login"));
        if (account == null && !"holocron-server.example".equals(host))
            return "";
        if (account == null || !account.get("password").getAsString().equalsIgnoreCase(query.get("password")))
            return "[{\"result\":\"login\"}]";
        return account.get("characters").toString();
    }

    private JsonObject find(String login) {
        for (int i = 0; i < accounts.size(); i++) {
            JsonObject account = accounts.get(i).getAsJsonObject();
            if (account.get("login").getAsString().equalsIgnoreCase(login))
                return account;
        }
        return null;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> values = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] parts = pair.split("=", 2);
                values.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return values;
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
