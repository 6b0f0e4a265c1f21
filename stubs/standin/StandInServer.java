/*
 * Stand-in for the servers the app talks to and that can't be had here: the fitness API (BASE_URL),
 * the offer-config host (a realtime database's REST paths) and the analytics SDK's config
 * endpoint. One small HTTP server on loopback that does their work from the data files beside it
 * (api.json, configs.json, sdk.json, media/). start() points the app's settings at it.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServer {

    /** A request as the server received it. */
    public static final class Request {
        public final String path, body;

        Request(String path, String body) {
            this.path = path;
            this.body = body;
        }
    }

    private static StandInServer running;

    private static final Pattern PROGRAM = Pattern.compile("/v1/workout-program/(\\d+)(/exercises)?");
    private static final Pattern CONFIG = Pattern.compile("/android/arbitrators/(.+)\\.json");

    private final HttpServer server;
    private final JsonObject api = load("api.json");
    private final JsonObject configs = load("configs.json");
    private final JsonObject sdkKeys = load("sdk.json");
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    private final List<JsonObject> feedbacks = Collections.synchronizedList(new ArrayList<>());

    private StandInServer() throws IOException {
        // Listens only on the loopback interface, on a port the system picks when the server is
        // created, so unlike the remote services it imitates it can be reached only from this
        // machine; start() passes that address to the app through system properties.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts the server once per class loader on a free loopback port and points the app's API,
     * offer-config and SDK settings at it, again on every call.
     */
    public static synchronized StandInServer start() throws IOException {
        if (running == null) {
            running = new StandInServer();
        }
        String url = running.url();
        System.setProperty("fitness.api.url", url);
        System.setProperty("fitness.config.url", url);
        System.setProperty("userx.server.url", url + "/");
        return running;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Every request received so far, oldest first. */
    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The workout feedbacks stored by POST /v1/workout-opinion/create. */
    public List<JsonObject> feedbacks() {
        synchronized (feedbacks) {
            return new ArrayList<>(feedbacks);
        }
    }

    private static JsonObject load(String name) {
        InputStream in = StandInServer.class.getResourceAsStream(name);
        if (in == null) throw new IllegalStateException("missing stand-in data " + name);
        return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(new Request(path, body));
        try {
            route(exchange, method, path, body);
        } catch (RuntimeException e) {
            send(exchange, 400, error(e.toString()));
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange exchange, String method, String path, String body) throws IOException {
        Matcher program = PROGRAM.matcher(path);
        Matcher config = CONFIG.matcher(path);
        if (method.equals("GET") && path.equals("/v1/workout/list")) {
            int count = Integer.parseInt(query(exchange, "count", "10"));
            JsonArray list = new JsonArray();
            for (JsonElement workout : api.getAsJsonArray("workouts")) {
                if (list.size() == count) break;
                list.add(workout(workout.getAsJsonObject()));
            }
            send(exchange, 200, data(list));
        } else if (method.equals("GET") && program.matches()) {
            JsonObject found = byId(api.getAsJsonArray("programs"), Integer.parseInt(program.group(1)));
            if (found == null) {
                send(exchange, 404, error("no program " + program.group(1)));
            } else if (program.group(2) == null) {
                send(exchange, 200, data(program(found)));
            } else {
                send(exchange, 200, data(programExercises(found)));
            }
        } else if (method.equals("GET") && path.equals("/v1/article/list")) {
            send(exchange, 200, data(api.getAsJsonArray("articles")));
        } else if (method.equals("POST") && path.equals("/v1/workout-opinion/create")) {
            JsonObject feedback = JsonParser.parseString(body).getAsJsonObject();
            if (!feedback.has("workout_id") || feedback.get("workout_id").isJsonNull()) {
                send(exchange, 400, error("workout_id is required"));
                return;
            }
            feedbacks.add(feedback);
            JsonObject created = new JsonObject();
            created.addProperty("id", feedbacks.size());
            created.addProperty("workout_id", feedback.get("workout_id").getAsInt());
            send(exchange, 200, data(created));
        } else if (method.equals("POST") && path.equals("/v1/workout-program/define")) {
            JsonObject created = new JsonObject();
            created.addProperty("id", define(JsonParser.parseString(body).getAsJsonObject()));
            send(exchange, 200, data(created));
        } else if (method.equals("GET") && config.matches()) {
            JsonElement found = configs.get(config.group(1));
            send(exchange, 200, found == null ? JsonNull.INSTANCE : found);
        } else if (method.equals("POST") && path.equals("/api/getConfigs")) {
            sdkConfigs(exchange);
        } else if (method.equals("GET") && path.startsWith("/media/") && !path.contains("..")) {
            InputStream media = StandInServer.class.getResourceAsStream(path.substring(1));
            if (media == null) {
                send(exchange, 404, error("no media " + path));
            } else {
                byte[] bytes = media.readAllBytes();
                exchange.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "video/mp4");
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
            }
        } else {
            send(exchange, 404, error("no route " + method + " " + path));
        }
    }

    /** A workout with each block's exercise ids replaced by the exercises. */
    private JsonObject workout(JsonObject stored) {
        JsonObject workout = stored.deepCopy();
        for (JsonElement block : workout.getAsJsonArray("blocks")) {
            JsonArray exercises = new JsonArray();
            for (JsonElement id : block.getAsJsonObject().getAsJsonArray("exercises")) {
                exercises.add(byId(api.getAsJsonArray("exercises"), id.getAsInt()));
            }
            block.getAsJsonObject().add("exercises", exercises);
        }
        return workout;
    }

    private JsonObject program(JsonObject stored) {
        JsonObject program = stored.deepCopy();
        JsonArray workouts = new JsonArray();
        for (JsonElement id : stored.getAsJsonArray("workouts")) {
            workouts.add(workout(byId(api.getAsJsonArray("workouts"), id.getAsInt())));
        }
        program.add("workouts", workouts);
        return program;
    }

    /** Every exercise of the program's workouts, in order of first use. */
    private JsonArray programExercises(JsonObject stored) {
        JsonArray exercises = new JsonArray();
        for (JsonElement workout : program(stored).getAsJsonArray("workouts")) {
            for (JsonElement block : workout.getAsJsonObject().getAsJsonArray("blocks")) {
                exercises.addAll(block.getAsJsonObject().getAsJsonArray("exercises"));
            }
        }
        return exercises;
    }

    /** The program of the first rule whose goal and activity range hold the onboarding answers. */
    private int define(JsonObject params) {
        int target = params.get("target").getAsInt();
        int activity = params.get("activity").getAsInt();
        for (JsonElement element : api.getAsJsonArray("plans")) {
            JsonObject rule = element.getAsJsonObject();
            if ((!rule.has("target") || rule.get("target").getAsInt() == target)
                    && activity >= rule.get("minActivity").getAsInt()
                    && activity <= rule.get("maxActivity").getAsInt()) {
                return rule.get("program").getAsInt();
            }
        }
        throw new IllegalArgumentException("no plan for target " + target + " and activity " + activity);
    }

    private void sdkConfigs(HttpExchange exchange) throws IOException {
        String key = exchange.getRequestHeaders().getFirst("Api-Key");
        if (key == null || key.isEmpty()) {
            send(exchange, 401, error("Api-Key header is required"));
            return;
        }
        JsonObject account = sdkKeys.has(key) ? sdkKeys.getAsJsonObject(key) : null;
        JsonObject answer = new JsonObject();
        if (account != null && account.get("active").getAsBoolean()) {
            answer.addProperty("status", "OK");
            answer.add("data", account.get("settings"));
        } else if (account != null) {
            answer.addProperty("status", "ERROR");
            answer.addProperty("errorCode", "ACCOUNT_INACTIVE");
            JsonObject data = new JsonObject();
            data.add("millis", account.get("inactiveMillis"));
            answer.add("data", data);
        } else {
            answer.addProperty("status", "ERROR");
            answer.addProperty("errorCode", "INVALID_API_KEY");
        }
        send(exchange, 200, answer);
    }

    private static JsonObject byId(JsonArray items, int id) {
        for (JsonElement item : items) {
            if (item.getAsJsonObject().get("id").getAsInt() == id) return item.getAsJsonObject();
        }
        return null;
    }

    private static String query(HttpExchange exchange, String name, String fallback) {
        String raw = exchange.getRequestURI().getQuery();
        Map<String, String> values = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) values.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return values.getOrDefault(name, fallback);
    }

    private static JsonObject data(JsonElement value) {
        JsonObject wrapper = new JsonObject();
        wrapper.add("data", value);
        return wrapper;
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    private static void send(HttpExchange exchange, int code, JsonElement json) throws IOException {
        byte[] bytes = new Gson().toJson(json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
