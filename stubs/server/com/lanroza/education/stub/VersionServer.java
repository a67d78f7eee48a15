package com.lanroza.education.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Replaces the app's version server for runs and tests on this machine.
 * GET /app/version?versionCode=N answers with the release it holds, linking to /download, when N is
 * lower than its version code, and without a link when the client is current; GET /download
 * serves the release file.
 * Run: java stubs/server/com/lanroza/education/stub/VersionServer.java PORT FILE VERSION_CODE VERSION_NAME TEXT
 */
public class VersionServer {

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Path.of(args[1]), Integer.parseInt(args[2]), args[3], args[4]);
        System.out.println("version server on port " + args[0]);
    }

    public static HttpServer start(int port, Path file, int versionCode, String versionName, String text)
            throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/app/version", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            int clientCode = Integer.parseInt(query.replaceAll(".*versionCode=(\\d+).*", "$1"));
            String json = "{\"versionCode\":" + versionCode + ",\"versionName\":" + quote(versionName)
                    + ",\"content\":" + quote(text);
            if (clientCode < versionCode) {
                json += ",\"link\":\"http://" + exchange.getRequestHeaders().getFirst("Host") + "/download\"";
            }
            send(exchange, "application/json; charset=utf-8", (json + "}").getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/download", exchange ->
                send(exchange, "application/vnd.android.package-archive", Files.readAllBytes(file)));
        server.start();
        return server;
    }

    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
