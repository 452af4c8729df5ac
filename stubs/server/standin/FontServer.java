/*
 * Stand-in for the font server (http://push.fontserver.example:8087/FontServer/single), which can't
 * be had here. GET ?enName=<fontLiteration>&content=<text> answers a zip whose only entry is the font
 * file of that fontLiteration, taken from the app's assets (font_config.json names it); an enName it
 * doesn't know gets 404. By hand: java -cp target/test-classes standin.FontServer [assets folder]
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FontServer {

    private static final Pattern FONT = Pattern.compile("\\{[^{}]*\\}");

    public static HttpServer start(int port, File assets) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/FontServer/single", exchange -> {
            File font = fontFile(assets, query(exchange.getRequestURI().getRawQuery(), "enName"));
            if (font == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                ByteArrayOutputStream zip = new ByteArrayOutputStream();
                try (ZipOutputStream out = new ZipOutputStream(zip)) {
                    out.putNextEntry(new ZipEntry(font.getName()));
                    out.write(Files.readAllBytes(font.toPath()));
                }
                exchange.sendResponseHeaders(200, zip.size());
                try (OutputStream body = exchange.getResponseBody()) {
                    zip.writeTo(body);
                }
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    static String query(String rawQuery, String name) {
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(name)) {
                    return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    private static File fontFile(File assets, String enName) throws IOException {
        String config = new String(Files.readAllBytes(new File(assets, "font_config.json").toPath()),
                StandardCharsets.UTF_8);
        Matcher font = FONT.matcher(config);
        while (enName != null && font.find()) {
            if (enName.equals(field(font.group(), "fontLiteration"))) {
                return new File(assets, field(font.group(), "fontPath"));
            }
        }
        return null;
    }

    private static String field(String object, String name) {
        Matcher value = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(object);
        return value.find() ? value.group(1) : null;
    }

    public static void main(String[] args) throws IOException {
        start(8087, new File(args.length > 0 ? args[0] : "src/main/assets"));
    }
}
