/*
 * Stand-in for the GetTranslated translation server, which can't be had here. It is not the real
 * service: it answers only the four calls that the SDK makes, from a project file (JSON) holding
 * the key, project name, base language, languages, per-user language overrides and translations.
 * Compiled with the tests, never into the SDK jar.
 */
package ai.gettranslated.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class TranslationServer {

    private final JsonObject project;
    /**
     * Every entry of the project file counts as changed at the time it was loaded.
     */
    private final long loadedAt = System.currentTimeMillis();
    private final PrintStream out;
    private final HttpServer server;

    /**
     * Loads the project file and starts serving on the loopback address; port 0 takes a free one.
     * One line a request is printed to out.
     */
    public TranslationServer(int port, Path projectFile, PrintStream out) throws IOException {
        this.project = JsonParser.parseString(Files.readString(projectFile)).getAsJsonObject();
        this.out = out;
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonObject body = null;
        JsonObject reply = null;
        int status;
        try {
            body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            // Left null: answered 400 below.
        }

        if (!("Bearer " + project.get("key").getAsString()).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            status = 401;
        } else if (!"POST".equals(exchange.getRequestMethod()) || body == null) {
            status = 400;
        } else {
            switch (path) {
                case "/client/init":
                    reply = init(body);
                    break;
                case "/client/string":
                    reply = translate(body);
                    break;
                case "/client/sync":
                    reply = sync(body);
                    break;
                case "/client/login":
                    out.println("login link: " + text(body, "userId") + " -> " + text(body, "loginUserId"));
                    reply = new JsonObject();
                    break;
                default:
                    break;
            }
            status = reply != null ? 200 : 404;
        }

        out.println(exchange.getRequestMethod() + " " + path + " " + status + " " + body);
        byte[] bytes = (reply != null ? reply.toString() : "{\"error\":" + status + "}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(bytes);
        }
    }

    private JsonObject init(JsonObject body) {
        JsonObject reply = new JsonObject();
        reply.add("languages", project.get("languages"));
        reply.add("base_language", project.get("base_language"));
        reply.add("project", project.get("project"));
        JsonElement override = project.getAsJsonObject("language_overrides").get(text(body, "userId"));
        if (override != null) {
            reply.add("language_override", override);
        }
        return reply;
    }

    /**
     * Null, answered 404, when the project holds no translation of the text.
     */
    private JsonObject translate(JsonObject body) {
        JsonElement translation = translations(text(body, "lang")).get(text(body, "text"));
        if (translation == null) {
            return null;
        }
        JsonObject reply = new JsonObject();
        reply.add("translation", translation);
        return reply;
    }

    private JsonObject sync(JsonObject body) {
        String lang = text(body, "lang");
        JsonObject texts = translations(lang);
        long lastSync = body.has("last_sync") ? body.get("last_sync").getAsLong() : 0L;
        JsonArray entries = new JsonArray();
        if (loadedAt > lastSync) {
            for (String text : texts.keySet()) {
                JsonObject entry = new JsonObject();
                entry.addProperty("lang", lang);
                entry.addProperty("string", text);
                entry.add("translation", texts.get(text));
                entries.add(entry);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("translations", entries);
        return reply;
    }

    private JsonObject translations(String lang) {
        JsonObject all = project.getAsJsonObject("translations");
        return all.has(lang) ? all.getAsJsonObject(lang) : new JsonObject();
    }

    private static String text(JsonObject body, String name) {
        return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString() : "";
    }

    /**
     * Arguments: port (default 8080) and project file (default stubs/project.json).
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path projectFile = Path.of(args.length > 1 ? args[1] : "stubs/project.json");
        TranslationServer server = new TranslationServer(port, projectFile, System.out);
        System.out.println("Stand-in translation server on " + server.getUrl() + " with " + projectFile);
    }
}
