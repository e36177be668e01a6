package com.jaltalor.server;

import com.jaltalor.util.CryptoUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Replacement for the maker's config and report server, on 127.0.0.1 (JDK HttpServer).
 * Each body is decrypted with CryptoUtils (the client's IV is hidden and empty): /config records the
 * request and answers, encrypted, the AdConfig JSON of the data file it is given; /report records the
 * event and answers an encrypted ack. A body that does not decrypt gets 400.
 */
public class ConfigServer {
    public final List<String> configRequests = new CopyOnWriteArrayList<>();
    public final List<String> reports = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public ConfigServer(int port, File configFile) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/config", exchange ->
                answer(exchange, configRequests, new String(Files.readAllBytes(configFile.toPath()), StandardCharsets.UTF_8)));
        server.createContext("/report", exchange -> answer(exchange, reports, "{\"code\":200}"));
        server.start();
    }

    private void answer(HttpExchange exchange, List<String> received, String reply) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        String out;
        try {
            received.add(CryptoUtils.decrypt(body, CryptoUtils.secretKey, ""));
            out = CryptoUtils.encrypt(reply, CryptoUtils.secretKey, "");
        } catch (UnsupportedEncodingException e) {
            status = 400;
            out = "bad body";
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
