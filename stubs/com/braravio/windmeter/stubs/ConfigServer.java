package com.braravio.windmeter.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the config server behind WFConfig's URL, which can't be had here. It serves a config
 * document in the shape that SensorConfigData reads over HTTP on 127.0.0.1, and points the setting
 * windmeter.config.url at itself. Once closed, the setting still points here, so a fetch finds no server.
 */
public class ConfigServer implements Closeable {
    public static final String DOCUMENT = "{"
            + "\"urls\": {\"getWindMeter\": \"http://127.0.0.1/get\", \"premiumPartners\": \"http://127.0.0.1/partners\","
            + " \"developerInquiry\": \"http://127.0.0.1/developers\", \"becomeRetailer\": \"http://127.0.0.1/retail\","
            + " \"support\": \"http://127.0.0.1/support\"},"
            + "\"text\": {\"notConnectedLine1\": \"Plug the meter\", \"notConnectedLine2\": \"into the headset jack\","
            + " \"notConnectedLine3\": \"and turn the volume up\"},"
            + "\"calibration\": {\"version\": 3, \"type\": 2, \"a\": 0.00002, \"b\": 0.02, \"c\": 0.3, \"d\": 50}"
            + "}";

    private final HttpServer server;
    private volatile String document = DOCUMENT;

    public ConfigServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/anemometer_config.json", exchange -> {
            byte[] body = document.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("windmeter.config.url",
                "http://127.0.0.1:" + server.getAddress().getPort() + "/anemometer_config.json");
    }

    /** The document served from now on; an empty one gives an empty body. */
    public void setDocument(String document) {
        this.document = document;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
