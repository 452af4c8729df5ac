/*
 * Stand-in for the app wall server (http://push.appwall.example/softwall/directsoftlist), which
 * can't be had here. POST with the form field param (JSON: lang, packageName, type) answers the JSON
 * array of apps in the data file (softName, packageName, size in bytes, desc, icon URL); GET
 * /softwall/files/<name> serves a file from the data file's folder (the icons). By hand, as root for
 * port 80: java -cp target/test-classes standin.AppWallServer [data file]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class AppWallServer {

    public static HttpServer start(int port, File data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/softwall/directsoftlist", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (!"POST".equals(exchange.getRequestMethod()) || FontServer.query(form, "param") == null) {
                exchange.sendResponseHeaders(400, -1);
            } else {
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                send(exchange, Files.readAllBytes(data.toPath()));
            }
            exchange.close();
        });
        server.createContext("/softwall/files/", exchange -> {
            File file = new File(data.getParentFile(), exchange.getRequestURI().getPath().substring(16));
            if (file.getName().isEmpty() || !file.getParentFile().equals(data.getParentFile()) || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                send(exchange, Files.readAllBytes(file.toPath()));
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    private static void send(HttpExchange exchange, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        start(80, new File(args.length > 0 ? args[0] : "stubs/server/appwall.json"));
    }
}
