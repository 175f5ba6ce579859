/*
 * Stand-in for the catalogue API server, which can't be had: a small working replacement on the
 * JDK's HTTP server at 127.0.0.1, serving the catalogue in catalog.json. Every answer is computed
 * from the request and the data; the watch history that the app posts is kept per device.
 */
package catalogserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public class CatalogServer {
    private static final String API = "/api/v3";
    private static final int WAV_RATE = 8000;
    private static final int WAV_SECONDS = 10;
    private static CatalogServer instance;

    /** Every request as "METHOD /path?query", in the order it came. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Map<String, Map<String, String>>> history = new ConcurrentHashMap<>();
    private final JsonObject data;
    private final int pageSize;
    private final HttpServer server;

    /**
     * Starts the server once and points the app's Constants.URL.HOST at it through the
     * "movies.host" system property.
     */
    public static synchronized CatalogServer start() throws IOException {
        if (instance == null) {
            instance = new CatalogServer();
            System.setProperty("movies.host", "http://127.0.0.1:" + instance.server.getAddress().getPort() + "/");
        }
        return instance;
    }

    private CatalogServer() throws IOException {
        data = JsonParser.parseReader(new InputStreamReader(
                CatalogServer.class.getResourceAsStream("/catalog.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        pageSize = data.get("page_size").getAsInt();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "catalog-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    /** What the device last posted to the history for this film, or null. */
    public Map<String, String> history(String identifier, String url) {
        Map<String, Map<String, String>> device = history.get(identifier);
        return device == null ? null : device.get(url);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        requests.add(exchange.getRequestMethod() + " " + path + (rawQuery == null ? "" : "?" + rawQuery));
        Map<String, String> query = decodeQuery(rawQuery);
        byte[] body = exchange.getRequestBody().readAllBytes();
        String[] parts = path.split("/");
        try {
            if (path.equals(API)) {
                JsonObject message = new JsonObject();
                message.add("categories", data.get("categories"));
                JsonObject index = new JsonObject();
                index.add("page", page(films(null), 1, JsonNull.INSTANCE));
                message.add("index", index);
                JsonObject answer = answer(message);
                answer.add("tecnical_message", data.get("tecnical_message"));
                sendJson(exchange, answer);
            } else if (path.startsWith(API + "/category/") && parts.length == 6) {
                JsonElement category = parts[4].equals("null") ? JsonNull.INSTANCE : category(Long.parseLong(parts[4]));
                sendJson(exchange, answer(page(films(category.isJsonNull() ? null : parts[4]),
                        Integer.parseInt(parts[5]), category)));
            } else if (path.equals(API + "/search")) {
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject film : films(null)) {
                    if (film.get("title").getAsString().toLowerCase().contains(query.get("query").toLowerCase())) {
                        found.add(film);
                    }
                }
                sendJson(exchange, answer(page(found, Integer.parseInt(query.get("page")), JsonNull.INSTANCE)));
            } else if (path.equals(API + "/film")) {
                sendJson(exchange, answer(filmPage(film(query.get("query")), query.get("identifier"))));
            } else if (path.equals(API + "/history") && exchange.getRequestMethod().equals("POST")) {
                Map<String, String> fields = multipart(exchange.getRequestHeaders().getFirst("Content-Type"), body);
                history.computeIfAbsent(fields.get("identifier"), key -> new ConcurrentHashMap<>())
                        .put(fields.get("url"), fields);
                sendJson(exchange, answer(new JsonObject()));
            } else if (path.startsWith("/media/") && path.endsWith(".wav")) {
                send(exchange, 200, "audio/wav", wav(path));
            } else if (path.startsWith("/images/") && path.endsWith(".png")) {
                send(exchange, 200, "image/png", png(path));
            } else {
                throw new IllegalArgumentException("unknown path");
            }
        } catch (RuntimeException e) {
            send(exchange, 404, "text/plain", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static JsonObject answer(JsonElement message) {
        JsonObject answer = new JsonObject();
        answer.add("message", message);
        return answer;
    }

    private JsonObject category(long id) {
        for (JsonElement category : data.getAsJsonArray("categories")) {
            if (category.getAsJsonObject().get("id").getAsLong() == id) return category.getAsJsonObject();
        }
        throw new IllegalArgumentException("unknown category " + id);
    }

    /** The films of a category, or all of them. */
    private List<JsonObject> films(String categoryId) {
        List<JsonObject> films = new ArrayList<>();
        for (JsonElement film : data.getAsJsonArray("films")) {
            if (categoryId == null || film.getAsJsonObject().get("category").getAsString().equals(categoryId)) {
                films.add(film.getAsJsonObject());
            }
        }
        return films;
    }

    private JsonObject film(String url) {
        for (JsonObject film : films(null)) {
            if (film.get("url").getAsString().equals(url)) return film;
        }
        throw new IllegalArgumentException("unknown film " + url);
    }

    private JsonObject page(List<JsonObject> films, int number, JsonElement category) {
        JsonArray list = new JsonArray();
        for (int i = (number - 1) * pageSize; i >= 0 && i < Math.min(films.size(), number * pageSize); i++) {
            JsonObject film = films.get(i);
            JsonObject prev = recommend(film);
            prev.add("description", film.get("description"));
            list.add(prev);
        }
        JsonObject page = new JsonObject();
        page.add("films", list);
        page.addProperty("currentPage", number);
        page.addProperty("all", (films.size() + pageSize - 1) / pageSize);
        page.add("category", category);
        return page;
    }

    private static JsonObject recommend(JsonObject film) {
        JsonObject recommend = new JsonObject();
        recommend.add("url", film.get("url"));
        recommend.add("poster", film.get("poster"));
        recommend.add("title", film.get("title"));
        return recommend;
    }

    /** A film's page; the season and episode this device watched last are marked. */
    private JsonObject filmPage(JsonObject film, String identifier) {
        Map<String, String> last = history(String.valueOf(identifier), film.get("url").getAsString());
        JsonObject page = recommend(film);
        page.add("description", film.get("description"));
        page.add("photos", film.get("photos"));
        JsonArray recomends = new JsonArray();
        for (JsonElement url : film.getAsJsonArray("recomends")) {
            recomends.add(recommend(film(url.getAsString())));
        }
        page.add("recomends", recomends);
        JsonArray playlist = new JsonArray();
        if (film.has("playlist")) {
            for (JsonElement seasonData : film.getAsJsonArray("playlist")) {
                JsonObject season = seasonData.getAsJsonObject().deepCopy();
                boolean lastSeason = last != null && season.get("title").getAsString().equals(last.get("sezon"));
                season.addProperty("is_last", lastSeason);
                for (JsonElement episode : season.getAsJsonArray("films")) {
                    boolean lastEpisode = lastSeason && episode.getAsJsonObject().get("seria").getAsString().equals(last.get("seria"));
                    episode.getAsJsonObject().addProperty("is_last", lastEpisode);
                    episode.getAsJsonObject().addProperty("last_time", lastEpisode ? lastTime(last) : 0);
                }
                playlist.add(season);
            }
        } else {
            JsonObject single = new JsonObject();
            single.add("files", film.get("files"));
            single.addProperty("is_last", last != null);
            single.addProperty("last_time", last == null ? 0 : lastTime(last));
            page.add("film", single);
        }
        page.add("playlist", playlist);
        return page;
    }

    private static long lastTime(Map<String, String> last) {
        return last.get("time") == null ? 0 : Long.parseLong(last.get("time"));
    }

    private static Map<String, String> decodeQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            String[] nameValue = pair.split("=", 2);
            query.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                    nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    /** The text fields of a multipart/form-data body. */
    static Map<String, String> multipart(String contentType, byte[] body) {
        Map<String, String> fields = new HashMap<>();
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        for (String part : new String(body, StandardCharsets.UTF_8).split(boundary)) {
            int nameAt = part.indexOf("name=\"");
            int valueAt = part.indexOf("\r\n\r\n");
            if (nameAt < 0 || valueAt < 0) continue;
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            fields.put(name, part.substring(valueAt + 4, part.lastIndexOf("\r\n")));
        }
        return fields;
    }

    /** Ten seconds of a tone as 8 kHz G.711 mu-law; its pitch comes from the file's name. */
    private static byte[] wav(String path) {
        int samples = WAV_RATE * WAV_SECONDS;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 7).putShort((short) 1)
                .putInt(WAV_RATE).putInt(WAV_RATE).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
        double pitch = 220 + Math.floorMod(path.hashCode(), 440);
        for (int i = 0; i < samples; i++) {
            wav.put(muLaw((int) (Math.sin(2 * Math.PI * pitch * i / WAV_RATE) * 8000)));
        }
        return wav.array();
    }

    private static byte muLaw(int sample) {
        int sign = sample < 0 ? 0x80 : 0;
        int magnitude = Math.min(Math.abs(sample), 32635) + 0x84;
        int exponent = 7;
        while (exponent > 0 && (magnitude & (0x4000 >> (7 - exponent))) == 0) exponent--;
        return (byte) ~(sign | (exponent << 4) | ((magnitude >> (exponent + 3)) & 0x0F));
    }

    /** A small image in one colour that comes from the file's name. */
    private static byte[] png(String path) throws IOException {
        BufferedImage image = new BufferedImage(60, 90, BufferedImage.TYPE_INT_RGB);
        Color color = new Color(path.hashCode() | 0x404040);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) image.setRGB(x, y, color.getRGB());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange exchange, JsonObject answer) throws IOException {
        String base = "\"http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        // Paths in the data ("/images/...", "/media/...") become URLs on this server.
        String json = new Gson().toJson(answer).replace("\"/", base);
        send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
