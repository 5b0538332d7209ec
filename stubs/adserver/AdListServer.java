/*
 * Stand-in for the ad list server that AdSDK.res_url points at: serves the files of a folder
 * (stubs/adserver/www by default) over HTTP on 127.0.0.1. In .json files "{{base}}" becomes this
 * server's address, so the list can name the images it serves.
 */
package adserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class AdListServer {
    private final HttpServer server;
    private final String base;

    public AdListServer(File root) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            File file = new File(root, exchange.getRequestURI().getPath());
            byte[] body = new byte[0];
            int code = 404;
            if (file.isFile()) {
                code = 200;
                body = Files.readAllBytes(file.toPath());
                if (file.getName().endsWith(".json")) {
                    body = new String(body, StandardCharsets.UTF_8).replace("{{base}}", base)
                            .getBytes(StandardCharsets.UTF_8);
                }
            }
            exchange.sendResponseHeaders(code, body.length > 0 ? body.length : -1);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
    }

    public AdListServer() throws IOException {
        this(new File("stubs/adserver/www"));
    }

    public String url(String path) {
        return base + "/" + path;
    }

    public void stop() {
        server.stop(0);
    }
}
