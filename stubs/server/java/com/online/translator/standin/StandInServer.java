/*
 * Stand-in for the two web servers the app names, on 127.0.0.1. start() points the JVM's proxy
 * settings at it, so the app's own URLs reach it unchanged; it routes by the host asked for.
 *   dictionary-service.example: GET /<language>/<text> and GET /english/<text>?from=<Language>
 *     answer {"meaning": ...}, translated word by word from dictionary.tsv; 404 for a word or a
 *     language the table lacks.
 *   translator-server.example: /app/home.php?function=processAppLogin|updateGCM with the
 *     parameters in the query; accounts live in memory for the server's life.
 */
package com.online.translator.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class StandInServer {

    public static final String DICTIONARY_HOST = "dictionary-service.example";
    public static final String APP_SERVER_HOST = "translator-server.example";

    private final HttpServer server;
    private final List<String> languages = new ArrayList<>();
    private final List<String[]> words = new ArrayList<>();
    /** "app\nemail" to {password, gcm id}. */
    private final Map<String, String[]> accounts = new HashMap<>();
    private final AtomicInteger requests = new AtomicInteger();

    private StandInServer() throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                StandInServer.class.getResourceAsStream("/dictionary.tsv"), StandardCharsets.UTF_8))) {
            for (String column : in.readLine().split("\t")) {
                languages.add(column);
            }
            String line;
            while ((line = in.readLine()) != null) {
                words.add(line.split("\t"));
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    /** Starts the server and sends the JVM's http proxy settings to it. */
    public static StandInServer start() throws IOException {
        StandInServer standIn = new StandInServer();
        standIn.server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(standIn.server.getAddress().getPort()));
        return standIn;
    }

    /** Stops the server; the proxy settings stay, so later calls fail as with no server. */
    public void stop() {
        server.stop(0);
    }

    /** How many requests reached the server. */
    public int requests() {
        return requests.get();
    }

    private void handle(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        URI uri = exchange.getRequestURI();
        Map<String, String> query = parseQuery(uri.getRawQuery());
        String body = null;
        if (DICTIONARY_HOST.equals(uri.getHost())) {
            body = translate(uri.getPath(), query.get("from"));
        } else if (APP_SERVER_HOST.equals(uri.getHost()) && "/app/home.php".equals(uri.getPath())) {
            body = appServer(query);
        }
        byte[] bytes = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    /** Returns the reply for /<target>/<text>, or null for 404. */
    private String translate(String path, String from) {
        String[] parts = path.split("/", 3);
        if (parts.length < 3) {
            return null;
        }
        int target = languages.indexOf(parts[1].toLowerCase(Locale.ROOT));
        if (target < 0) {
            return null;
        }
        String[] text = parts[2].trim().toLowerCase(Locale.ROOT).split("\\s+");
        List<Integer> sources = new ArrayList<>();
        if (from != null) {
            sources.add(languages.indexOf(from.toLowerCase(Locale.ROOT)));
        } else {
            for (int i = 0; i < languages.size(); i++) {
                sources.add(i);
            }
        }
        for (int source : sources) {
            String meaning = translate(text, source, target);
            if (meaning != null) {
                return "{\"meaning\": " + quote(meaning) + "}";
            }
        }
        return null;
    }

    private String translate(String[] text, int source, int target) {
        if (source < 0) {
            return null;
        }
        StringBuilder meaning = new StringBuilder();
        for (String word : text) {
            String found = null;
            for (String[] row : words) {
                if (row[source].equals(word)) {
                    found = row[target];
                    break;
                }
            }
            if (found == null) {
                return null;
            }
            meaning.append(meaning.length() == 0 ? "" : " ").append(found);
        }
        return meaning.toString();
    }

    private synchronized String appServer(Map<String, String> query) {
        String app = query.get("app");
        String email = query.get("email");
        String gcmId = query.get("gcm_id");
        String[] account = accounts.get(app + "\n" + email);
        if ("processAppLogin".equals(query.get("function"))) {
            String passwd = query.get("passwd");
            if (app == null || email == null || passwd == null) {
                return "{\"status\": false, \"gcm\": {\"status\": false}}";
            }
            if (account == null && "true".equals(query.get("loginSignup"))) {
                account = new String[] {passwd, null};
                accounts.put(app + "\n" + email, account);
            }
            if (account == null || !account[0].equals(passwd)) {
                return "{\"status\": false, \"gcm\": {\"status\": false}}";
            }
            if (gcmId != null) {
                account[1] = gcmId;
            }
            return "{\"status\": true, \"gcm\": {\"status\": " + (gcmId != null) + "}}";
        }
        if ("updateGCM".equals(query.get("function")) && account != null && gcmId != null) {
            account[1] = gcmId;
            return "{\"status\": true}";
        }
        return "{\"status\": false}";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
