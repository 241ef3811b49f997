/*
 * Stand-in for the shop's API server, which can't be had here. It serves the endpoints of
 * common/API.java on 127.0.0.1 at a free port, computing every answer from shop-data.json beside
 * it, and the data's images as plain one-colour PNGs. A test can make it fail with an HTTP status.
 */
package shopapi;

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
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class ShopApiServer {

    private static final TimeZone SHOP_ZONE = TimeZone.getTimeZone("GMT+07:00");

    private final HttpServer server;
    private final JsonObject data;
    private final AtomicInteger inFlight = new AtomicInteger();
    private volatile int failStatus;

    public ShopApiServer() throws IOException {
        try (InputStreamReader reader = new InputStreamReader(
                ShopApiServer.class.getResourceAsStream("shop-data.json"), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(reader).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** True while a request is being answered. */
    public boolean busy() {
        return inFlight.get() > 0;
    }

    /**
     * Answers every API request with this HTTP error status and no body, as a failing server
     * does; 0 answers normally again.
     */
    public void failWith(int status) {
        failStatus = status;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        inFlight.incrementAndGet();
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/media/")) {
                serveImage(exchange, path);
                return;
            }
            if (failStatus != 0) {
                send(exchange, failStatus, "text/plain", new byte[0]);
                return;
            }
            JsonElement results = validToken(exchange.getRequestURI().getRawQuery()) ? answer(exchange, path) : null;
            JsonObject body = new JsonObject();
            body.addProperty("status", results != null ? "ok" : "error");
            body.add("results", results != null ? results : JsonNull.INSTANCE);
            send(exchange, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            inFlight.decrementAndGet();
        }
    }

    /**
     * The "_" parameter is a timestamp followed by a check digit: the absolute value of its digits
     * summed with alternating signs, the first subtracted, modulo 10.
     */
    static boolean validToken(String query) {
        String token = null;
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("_=")) {
                token = URLDecoder.decode(pair.substring(2), StandardCharsets.UTF_8);
            }
        }
        if (token == null || !token.matches("\\d{2,}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < token.length() - 1; i++) {
            int digit = token.charAt(i) - '0';
            sum += i % 2 == 0 ? -digit : digit;
        }
        return Math.abs(sum) % 10 == token.charAt(token.length() - 1) - '0';
    }

    /** The results for a request, or null for an error answer. */
    private JsonElement answer(HttpExchange exchange, String path) throws IOException {
        String[] parts = path.replaceFirst("^/api/1\\.0/", "").split("/");
        boolean post = exchange.getRequestMethod().equals("POST");
        switch (parts[0] + (parts.length > 1 ? "/" + parts[1] : "")) {
            case "price/now":
                return wrap("data", announcements().get(0));
            case "price/latest":
                return history(day(announcements().get(0)));
            case "price/history":
                return post ? history(requestedDay(exchange)) : null;
            case "category-article":
                return categoriesAndArticles();
            case "news":
                return wrap("data", data.get("news"));
            case "popup":
                JsonObject popup = null;
                if (data.has("popup")) {
                    popup = new JsonObject();
                    popup.add("image", data.get("popup"));
                }
                return wrap("popup", popup != null ? popup : JsonNull.INSTANCE);
            default:
                if (parts.length == 2 && parts[0].equals("category")) {
                    return productList(parts[1]);
                } else if (parts.length == 2 && parts[0].equals("product")) {
                    return productDetail(parts[1]);
                }
                return null;
        }
    }

    private static JsonObject wrap(String name, JsonElement value) {
        JsonObject result = new JsonObject();
        result.add(name, value);
        return result;
    }

    /** All announcements, newest first. */
    private List<JsonObject> announcements() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("prices")) {
            list.add(e.getAsJsonObject());
        }
        list.sort((a, b) -> time(b).compareTo(time(a)));
        return list;
    }

    private static Date time(JsonObject announcement) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(announcement.get("date").getAsString());
        } catch (ParseException e) {
            throw new IllegalStateException("bad date in shop-data.json", e);
        }
    }

    /** The announcement's day in the shop's time zone, as yyyy-MM-dd. */
    private static String day(JsonObject announcement) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(SHOP_ZONE);
        return format.format(time(announcement));
    }

    /** The "date" of the JSON body when it is a real yyyy-MM-dd day, else null. */
    private static String requestedDay(HttpExchange exchange) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonElement date = new JsonParser().parse(reader).getAsJsonObject().get("date");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            format.setLenient(false);
            String day = date.getAsString();
            return day.matches("\\d{4}-\\d{2}-\\d{2}") && format.parse(day) != null ? day : null;
        } catch (RuntimeException | ParseException e) {
            return null;
        }
    }

    private JsonElement history(String day) {
        if (day == null) {
            return null;
        }
        JsonArray rows = new JsonArray();
        for (JsonObject announcement : announcements()) {
            if (day(announcement).equals(day)) {
                JsonObject gold = announcement.getAsJsonObject("gold");
                JsonObject price = new JsonObject();
                price.addProperty("bid", Math.round(gold.get("gta_bid").getAsDouble()));
                price.addProperty("offer", Math.round(gold.get("gta_offer").getAsDouble()));
                price.addProperty("moving", Math.round(gold.get("moving").getAsDouble()));
                JsonObject stats = new JsonObject();
                stats.add("date", announcement.get("date"));
                stats.add("announce", gold.get("announce"));
                JsonObject row = new JsonObject();
                row.add("price", price);
                row.add("stats", stats);
                rows.add(row);
            }
        }
        JsonObject result = wrap("data", rows);
        result.addProperty("date", day);
        return result;
    }

    private JsonElement categoriesAndArticles() {
        JsonArray categories = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("categories")) {
            categories.add(pick(e.getAsJsonObject(), "id", "name", "image"));
        }
        JsonObject result = wrap("category", categories);
        result.add("article", data.get("articles"));
        return result;
    }

    private JsonElement productList(String id) {
        for (JsonElement e : data.getAsJsonArray("categories")) {
            JsonObject category = e.getAsJsonObject();
            if (category.get("id").getAsString().equals(id)) {
                JsonObject summary = pick(category, "id", "name");
                JsonArray products = new JsonArray();
                for (JsonElement p : category.getAsJsonArray("products")) {
                    JsonObject product = pick(p.getAsJsonObject(), "id", "name", "sku", "image", "thumbnail", "percent");
                    product.add("category", summary);
                    products.add(product);
                }
                JsonObject result = wrap("category", summary);
                result.add("products", products);
                return result;
            }
        }
        return null;
    }

    private JsonElement productDetail(String id) {
        for (JsonElement e : data.getAsJsonArray("categories")) {
            for (JsonElement p : e.getAsJsonObject().getAsJsonArray("products")) {
                JsonObject product = p.getAsJsonObject();
                if (product.get("id").getAsString().equals(id)) {
                    return wrap("data", pick(product, "sku", "name", "image", "description", "need_call", "price"));
                }
            }
        }
        return null;
    }

    private static JsonObject pick(JsonObject from, String... names) {
        JsonObject to = new JsonObject();
        for (String name : names) {
            to.add(name, from.get(name));
        }
        return to;
    }

    private void serveImage(HttpExchange exchange, String path) throws IOException {
        JsonElement color = data.getAsJsonObject("media").get(path);
        if (color == null) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.decode(color.getAsString()).getRGB();
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

}
