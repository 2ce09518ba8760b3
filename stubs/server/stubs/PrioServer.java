// Stand-in for the app's REST server, which can't be had here: it answers the app's POST calls to
// /RestFulAPI/AP/api/<Area>/<Name>, the statistics page and the user photo on 127.0.0.1. Users,
// codes, device links and thresholds live in memory; models, sensors, readings, alarms, places and
// weather come from a data file (default stubs/server-data.json). Mail goes to an in-memory outbox.
package stubs;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.TextStyle;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PrioServer {
    public static final Path DEFAULT_DATA = Paths.get("stubs", "server-data.json");
    private static final String API = "/RestFulAPI/AP/api/";
    private static final String EMAIL = "^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static { System.setProperty("java.awt.headless", "true"); } // the photo is drawn without a display

    /** A bad request: its text becomes the plain-text body the app shows. */
    private static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        ApiError(int status, String msg) { super(msg); this.status = status; }
    }

    private static final class User {
        String id, type, email, name, password, phone = "", pushKey;
        final Map<String, String> nodes = new LinkedHashMap<>(); // NodeID -> the user's name for it
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final JsonObject data;
    private final List<String> outbox = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, User> users = new LinkedHashMap<>();       // "type:id" -> user
    private final Map<Integer, String[]> codes = new HashMap<>();         // seq -> {email, code}
    private final Set<String> verified = new HashSet<>();                 // emails that passed CheckAuthNum
    private final Map<String, Map<String, double[]>> limits = new HashMap<>(); // node -> SensorID -> {upper, lower} in C
    private final Random random = new Random();
    private int nextSeq = 1;

    private PrioServer(int port, Path dataFile) throws IOException {
        data = JsonParser.parseString(Files.readString(dataFile, StandardCharsets.UTF_8)).getAsJsonObject();
        seedUsers();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "PrioServer"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext(API, this::api);
        http.createContext("/Statistics/Record", this::recordPage);
        http.createContext("/photo/", this::photo);
        http.createContext("/", ex -> reply(ex, 404, "text/plain", "Not found: " + ex.getRequestURI().getPath()));
        http.start();
    }

    public static PrioServer start(int port, Path dataFile) {
        try { return new PrioServer(port, dataFile); }
        catch (IOException e) { throw new IllegalStateException("PrioServer could not start: " + e, e); }
    }

    public static PrioServer start(int port) { return start(port, DEFAULT_DATA); }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    /** Every mail "sent" so far, oldest first, as "[mail to x@y] text". */
    public List<String> mail() { synchronized (outbox) { return new ArrayList<>(outbox); } }

    // ---------------------------------------------------------------- HTTP plumbing

    private void api(HttpExchange ex) throws IOException {
        try {
            String route = ex.getRequestURI().getPath().substring(API.length());
            JsonObject body = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonElement value;
            synchronized (this) { value = call(route, body); }
            JsonObject result = new JsonObject();
            result.add("value", value);
            JsonObject out = new JsonObject();
            out.addProperty("success", true);
            out.add("result", result);
            reply(ex, 200, "application/json; charset=utf-8", GSON.toJson(out));
        } catch (ApiError e) {
            reply(ex, e.status, "text/plain; charset=utf-8", e.getMessage());
        } catch (Exception e) {
            reply(ex, 500, "text/plain; charset=utf-8", "Server error: " + e);
        }
    }

    private static void reply(HttpExchange ex, int status, String type, String body) throws IOException {
        reply(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    private JsonElement call(String route, JsonObject b) {
        return switch (route) {
            case "Auth/AddUser" -> addUser(b);
            case "Auth/SendAuthNum" -> sendAuthNum(b);
            case "Auth/CheckAuthNum" -> checkAuthNum(b);
            case "Auth/DoLogin" -> doLogin(b);
            case "Auth/DoLoginSns" -> doLoginSns(b);
            case "Auth/FindPassword" -> findPassword(b);
            case "Auth/UpdatePassword" -> updatePassword(b);
            case "Auth/UpdateUser" -> updateUser(b);
            case "Auth/UpdatePushKey" -> updatePushKey(b);
            case "Product/GetProductInfoByUser" -> productsOfUser(b);
            case "Product/AddNodeAccount" -> addNodeAccount(b);
            case "Product/GetProductInfo", "Product/GetSensorAlarm" -> sensorTable(b);
            case "Product/AddSensorAlarm" -> addSensorAlarm(b);
            case "Product/GetPushMessage" -> pushMessage(b);
            case "Product/GetPushMessageLogList" -> pushLog(b);
            case "Statistics/GetRecordRealTime" -> realTime(b);
            case "Weather/GetWeather" -> weather(b);
            case "Geocode/GetLocation" -> location(b);
            default -> throw new ApiError(500, "Unknown API route: " + route);
        };
    }

    // ---------------------------------------------------------------- request fields

    private static String opt(JsonObject b, String key, String def) {
        JsonElement e = b.get(key);
        return e == null || e.isJsonNull() ? def : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String req(JsonObject b, String key) {
        String v = opt(b, key, null);
        if (v == null) throw new ApiError(400, "Missing field " + key);
        return v;
    }

    private static double num(JsonObject b, String key, double def) {
        String v = opt(b, key, null);
        return v == null || v.isBlank() ? def : Double.parseDouble(v.trim());
    }

    private static JsonPrimitive number(double v) {
        double r = Math.round(v * 10) / 10.0;
        return new JsonPrimitive(new BigDecimal(r == Math.rint(r) ? String.valueOf((long) r) : String.valueOf(r)));
    }

    private static String text(JsonElement e) { return e == null || e.isJsonNull() ? "" : e.getAsJsonPrimitive().isNumber() ? number(e.getAsDouble()).toString() : e.getAsString(); }

    /** A {"en":..,"ko":..} object (or a plain string) in the asked language, English otherwise. */
    private static String localized(JsonElement e, String lang) {
        if (e == null || e.isJsonNull()) return "";
        if (!e.isJsonObject()) return e.getAsString();
        JsonObject o = e.getAsJsonObject();
        JsonElement v = o.has(lang) ? o.get(lang) : o.get("en");
        return v == null ? "" : v.getAsString();
    }

    // ---------------------------------------------------------------- data file

    private JsonObject section(String name) { return data.has(name) ? data.getAsJsonObject(name) : new JsonObject(); }

    private JsonArray list(String name) { return data.has(name) ? data.getAsJsonArray(name) : new JsonArray(); }

    private JsonObject node(String nodeId) { return nodeId == null ? null : section("nodes").getAsJsonObject(nodeId); }

    private String model(String nodeId) { JsonObject n = node(nodeId); return n == null ? "" : n.get("model").getAsString(); }

    private List<JsonObject> sensors(String nodeId) {
        List<JsonObject> out = new ArrayList<>();
        JsonArray a = section("models").getAsJsonArray(model(nodeId));
        if (a != null) a.forEach(e -> out.add(e.getAsJsonObject()));
        return out;
    }

    private JsonObject sensorBy(String nodeId, String key, String value) {
        for (JsonObject s : sensors(nodeId)) if (s.get(key).getAsString().equals(value)) return s;
        return null;
    }

    private static boolean isTemperature(JsonObject sensor) { return "18".equals(sensor.get("SensorID").getAsString()); }

    private static double toUnit(double c, String unit) { return "F".equals(unit) ? c * 9 / 5 + 32 : c; }

    private static String unitLabel(JsonObject sensor, String unit) {
        return isTemperature(sensor) ? ("F".equals(unit) ? "°F" : "°C") : sensor.get("Unit").getAsString();
    }

    /** {upper, lower} in C: what the user saved, else the model's default. */
    private double[] limitsOf(String nodeId, JsonObject sensor) {
        double[] saved = limits.getOrDefault(nodeId, Map.of()).get(sensor.get("SensorID").getAsString());
        return saved != null ? saved : new double[]{sensor.get("UpperAlarm").getAsDouble(), sensor.get("LowerAlarm").getAsDouble()};
    }

    private void seedUsers() {
        for (JsonElement e : list("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = newUser(req(o, "UserID"), opt(o, "UserType", "0"), opt(o, "Email", ""), opt(o, "UserName", ""));
            u.password = opt(o, "Password", null);
            u.phone = opt(o, "Phone", "");
            if (o.has("nodes")) o.getAsJsonObject("nodes").entrySet().forEach(n -> u.nodes.put(n.getKey(), n.getValue().getAsString()));
        }
    }

    // ---------------------------------------------------------------- Auth

    private static String key(String type, String id) { return type + ":" + ("0".equals(type) ? id.toLowerCase(Locale.ROOT) : id); }

    private User user(JsonObject b) { return users.get(key(opt(b, "UserType", "0"), req(b, "UserID"))); }

    private User newUser(String id, String type, String email, String name) {
        User u = new User();
        u.id = id; u.type = type; u.email = email; u.name = name;
        users.put(key(type, id), u);
        return u;
    }

    private void mail(String to, String template, String lang, String key, String value) {
        String text = localized(section("mail").get(template), lang);
        String line = "[mail to " + to + "] " + text.replace("{" + key + "}", value);
        outbox.add(line);
        System.out.println(line);
    }

    /** The user info string UserInfoItem reads: Base64 (UTF-8) of key\u0002value\u0001 pairs. */
    private String userInfo(User u) {
        String photo = baseUrl() + "/photo/" + Integer.toHexString(key(u.type, u.id).hashCode()) + ".png";
        String[][] pairs = {{"UserID", u.id}, {"UserType", u.type}, {"UserName", u.name}, {"Email", u.email},
                {"UserPhine", u.phone}, {"UserPhoto", photo}};
        StringBuilder sb = new StringBuilder();
        for (String[] p : pairs) sb.append(p[0]).append('\u0002').append(p[1] == null ? "" : p[1]).append('\u0001');
        return Base64.getEncoder().encodeToString(sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonElement addUser(JsonObject b) {
        String id = req(b, "UserID"), type = opt(b, "UserType", "0"), email = req(b, "Email");
        String name = req(b, "UserName"), password = req(b, "Password");
        if (users.containsKey(key(type, id))) return new JsonPrimitive(1);
        if (!email.matches(EMAIL) || name.isBlank() || password.length() < 6) return new JsonPrimitive(2);
        if (!verified.remove(email.toLowerCase(Locale.ROOT))) return new JsonPrimitive(3); // email not checked by code
        newUser(id, type, email, name).password = password;
        return new JsonPrimitive(0);
    }

    private JsonElement sendAuthNum(JsonObject b) {
        String email = req(b, "Email").trim();
        if (!email.matches(EMAIL)) return new JsonPrimitive(0);
        int seq = nextSeq++;
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(seq, new String[]{email.toLowerCase(Locale.ROOT), code});
        mail(email, "authCode", opt(b, "Lang", "en"), "code", code);
        return new JsonPrimitive(seq);
    }

    private JsonElement checkAuthNum(JsonObject b) {
        int seq = (int) num(b, "Seq", -1);
        String[] pending = codes.get(seq);
        boolean ok = pending != null && pending[1].equals(req(b, "AuthNum").trim());
        if (ok) { codes.remove(seq); verified.add(pending[0]); }
        return new JsonPrimitive(ok);
    }

    private JsonElement doLogin(JsonObject b) {
        User u = user(b);
        String password = req(b, "Password");
        if (u == null || u.password == null || !u.password.equals(password)) return new JsonPrimitive("");
        u.pushKey = opt(b, "PushKey", u.pushKey);
        return new JsonPrimitive(userInfo(u));
    }

    /** Finds or makes the SNS user by UserType + UserID (the provider's id). */
    private JsonElement doLoginSns(JsonObject b) {
        String id = opt(b, "UserID", ""), type = opt(b, "UserType", "");
        if (id.isBlank() || type.isBlank() || "0".equals(type)) return new JsonPrimitive("");
        User u = users.get(key(type, id));
        if (u == null) u = newUser(id, type, opt(b, "Email", ""), opt(b, "UserName", ""));
        u.pushKey = opt(b, "PushKey", u.pushKey);
        return new JsonPrimitive(userInfo(u));
    }

    /** 0: new password mailed; 1: no email account; 2: the name does not match. */
    private JsonElement findPassword(JsonObject b) {
        String email = req(b, "Email").trim(), name = req(b, "UserName").trim();
        User u = users.values().stream().filter(x -> "0".equals(x.type) && x.email.equalsIgnoreCase(email)).findFirst().orElse(null);
        if (u == null) return new JsonPrimitive(1);
        if (!u.name.trim().equalsIgnoreCase(name)) return new JsonPrimitive(2);
        StringBuilder pw = new StringBuilder();
        String chars = "abcdefghjkmnpqrstuvwxyz23456789";
        for (int i = 0; i < 8; i++) pw.append(chars.charAt(random.nextInt(chars.length())));
        u.password = pw.toString();
        mail(u.email, "newPassword", opt(b, "Lang", "en"), "password", u.password);
        return new JsonPrimitive(0);
    }

    /** 0: changed; 1: wrong old password; 2: no such user; 3: new password too short. */
    private JsonElement updatePassword(JsonObject b) {
        User u = user(b);
        String oldPw = req(b, "OldPassword"), newPw = req(b, "NewPassword");
        if (u == null || u.password == null) return new JsonPrimitive(2);
        if (!u.password.equals(oldPw)) return new JsonPrimitive(1);
        if (newPw.length() < 6) return new JsonPrimitive(3);
        u.password = newPw;
        return new JsonPrimitive(0);
    }

    private JsonElement updateUser(JsonObject b) {
        User u = user(b);
        String email = req(b, "Email").trim(), name = req(b, "UserName").trim();
        if (u == null || !email.matches(EMAIL) || name.isEmpty()) return new JsonPrimitive(false);
        u.email = email;
        u.name = name;
        return new JsonPrimitive(true);
    }

    private JsonElement updatePushKey(JsonObject b) {
        User u = user(b);
        if (u == null) return new JsonPrimitive(false);
        u.pushKey = opt(b, "PushKey", null);
        return new JsonPrimitive(true);
    }

    // ---------------------------------------------------------------- Product

    private static JsonObject table(JsonArray rows) { JsonObject o = new JsonObject(); o.add("Table", rows); return o; }

    /** ProductName is the model (picks the icon), ProductName1 the user's name for the node. */
    private JsonElement productsOfUser(JsonObject b) {
        JsonArray rows = new JsonArray();
        User u = user(b);
        if (u != null) u.nodes.forEach((nodeId, name) -> {
            JsonObject r = new JsonObject();
            r.addProperty("NodeID", nodeId);
            r.addProperty("ProductName", model(nodeId));
            r.addProperty("ProductName1", name);
            rows.add(r);
        });
        return table(rows);
    }

    /** Flag "I" links the node (or renames the link to ProductName), "D" unlinks it. */
    private JsonElement addNodeAccount(JsonObject b) {
        String nodeId = req(b, "NodeID"), flag = req(b, "Flag");
        User u = user(b);
        if ("I".equals(flag)) {
            if (u == null || node(nodeId) == null) return new JsonPrimitive(false);
            String name = opt(b, "ProductName", "").trim();
            u.nodes.put(nodeId, name.isEmpty() ? model(nodeId) : name);
            return new JsonPrimitive(true);
        }
        return new JsonPrimitive(u != null && u.nodes.remove(nodeId) != null);
    }

    /** GetProductInfo and GetSensorAlarm: the node's sensors with thresholds in the asked Unit. */
    private JsonElement sensorTable(JsonObject b) {
        String nodeId = req(b, "NodeID"), unit = opt(b, "Unit", "C"), lang = opt(b, "Lang", "en");
        JsonArray rows = new JsonArray();
        for (JsonObject s : sensors(nodeId)) {
            double[] lim = limitsOf(nodeId, s);
            boolean temp = isTemperature(s);
            JsonObject r = new JsonObject();
            r.add("SensorID", s.get("SensorID"));
            r.add("Channel", s.get("Channel"));
            r.addProperty("ChannelName", localized(s.get("ChannelName"), lang));
            r.add("UpperAlarm", number(temp ? toUnit(lim[0], unit) : lim[0]));
            r.add("LowerAlarm", number(temp ? toUnit(lim[1], unit) : lim[1]));
            r.addProperty("Unit", unitLabel(s, unit));
            r.add("Slope", s.get("Slope"));
            r.add("UseAlarm", s.get("UseAlarm"));
            r.add("ImageName", s.get("ImageName"));
            rows.add(r);
        }
        return table(rows);
    }

    /** Data: [{SensorID, Slope, UpperAlarm, LowerAlarm}], temperatures in C. */
    private JsonElement addSensorAlarm(JsonObject b) {
        String nodeId = req(b, "NodeID");
        if (node(nodeId) == null) throw new ApiError(400, "Unknown NodeID " + nodeId);
        Map<String, double[]> update = new LinkedHashMap<>();
        for (JsonElement e : b.getAsJsonArray("Data")) {
            JsonObject o = e.getAsJsonObject();
            String sid = String.valueOf((long) num(o, "SensorID", -1));
            double[] old = limitsOf(nodeId, sensorBy(nodeId, "SensorID", sid));
            update.put(sid, new double[]{num(o, "UpperAlarm", old[0]), num(o, "LowerAlarm", old[1])});
        }
        limits.computeIfAbsent(nodeId, k -> new HashMap<>()).putAll(update);
        return new JsonPrimitive(true);
    }

    /** An event text with {node}, {value} and {limit} filled in. */
    private String eventText(JsonObject event, String lang, String nodeId, String value, String limit) {
        return localized(event.get("text"), lang).replace("{node}", nodeId).replace("{value}", value).replace("{limit}", limit);
    }

    /** [text] for EventCode at NodeID, from the node's current reading and threshold; [] for an unknown code. */
    private JsonElement pushMessage(JsonObject b) {
        String code = req(b, "EventCode"), nodeId = opt(b, "NodeID", ""), lang = opt(b, "Lang", "en");
        JsonArray out = new JsonArray();
        JsonObject event = section("events").getAsJsonObject(code);
        if (event == null) return out;
        JsonObject s = sensorBy(nodeId, "SensorID", event.get("SensorID").getAsString());
        String value = "", limit = "";
        if (s != null) {
            JsonElement reading = node(nodeId).getAsJsonObject("readings").get(s.get("Channel").getAsString());
            value = reading == null ? "" : text(reading);
            String bound = event.has("bound") ? event.get("bound").getAsString() : "";
            if (!bound.isEmpty()) limit = number(limitsOf(nodeId, s)["upper".equals(bound) ? 0 : 1]).toString();
        }
        out.add(eventText(event, lang, nodeId, value, limit));
        return out;
    }

    /** The node's alarm log, newest first: RegtTime (yyyy-MM-ddTHH:mm:ss), ImageName, Alarm4 (text). */
    private JsonElement pushLog(JsonObject b) {
        String nodeId = req(b, "NodeID"), lang = opt(b, "Lang", "en");
        List<JsonObject> alarms = new ArrayList<>();
        JsonObject n = node(nodeId);
        if (n != null && n.has("alarms")) n.getAsJsonArray("alarms").forEach(e -> alarms.add(e.getAsJsonObject()));
        alarms.sort(Comparator.comparing((JsonObject a) -> a.get("time").getAsString()).reversed());
        JsonArray rows = new JsonArray();
        for (JsonObject a : alarms) {
            JsonObject event = section("events").getAsJsonObject(a.get("event").getAsString());
            if (event == null) continue;
            JsonObject s = sensorBy(nodeId, "SensorID", event.get("SensorID").getAsString());
            if (s == null) continue; // the app needs ic_<ImageName>_alarm of a real sensor
            JsonObject r = new JsonObject();
            r.add("RegtTime", a.get("time"));
            r.add("ImageName", s.get("ImageName"));
            r.addProperty("Alarm4", eventText(event, lang, nodeId, text(a.get("value")), text(a.get("limit"))));
            rows.add(r);
        }
        return table(rows);
    }

    // ---------------------------------------------------------------- Statistics, Weather, Geocode

    /** [{Channel, ChannelName, Data, Unit, ImageName}] from the node's current readings. */
    private JsonElement realTime(JsonObject b) {
        String nodeId = req(b, "NodeID"), unit = opt(b, "Unit", "C"), lang = opt(b, "Lang", "en");
        JsonObject n = node(nodeId);
        JsonArray out = new JsonArray();
        for (JsonObject s : sensors(nodeId)) {
            JsonElement reading = n.getAsJsonObject("readings").get(s.get("Channel").getAsString());
            String value = reading == null ? "-" : reading.getAsJsonPrimitive().isNumber() && isTemperature(s)
                    ? number(toUnit(reading.getAsDouble(), unit)).toString() : text(reading);
            JsonObject r = new JsonObject();
            r.add("Channel", s.get("Channel"));
            r.addProperty("ChannelName", localized(s.get("ChannelName"), lang));
            r.addProperty("Data", value);
            r.addProperty("Unit", unitLabel(s, unit));
            r.add("ImageName", s.get("ImageName"));
            out.add(r);
        }
        return out;
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The place's name in lang from "names", else its English field. */
    private static String placeName(JsonObject p, String field, String lang) {
        JsonObject names = p.has("names") ? p.getAsJsonObject("names") : new JsonObject();
        return (names.has(lang) ? names.get(lang) : p.get(field)).getAsString();
    }

    private static boolean matches(JsonObject place, String query) {
        String q = query.trim().toLowerCase(Locale.ROOT);
        List<String> names = new ArrayList<>(List.of(place.get("short_name").getAsString(), place.get("long_name").getAsString()));
        if (place.has("names")) place.getAsJsonObject("names").entrySet().forEach(e -> names.add(e.getValue().getAsString()));
        return names.stream().anyMatch(n -> n.toLowerCase(Locale.ROOT).contains(q));
    }

    /** The place nearest to Lat/Lon; forecast dates count from today. */
    private JsonElement weather(JsonObject b) {
        String lang = opt(b, "Lang", "en");
        double lat = num(b, "Lat", 0), lon = num(b, "Lon", 0);
        JsonObject place = null;
        double best = Double.MAX_VALUE;
        for (JsonElement e : list("places")) {
            JsonObject p = e.getAsJsonObject();
            double d = distanceKm(lat, lon, p.get("lat").getAsDouble(), p.get("lon").getAsDouble());
            if (d < best) { best = d; place = p; }
        }
        if (place == null) throw new ApiError(400, "No places in the data file");
        Locale locale = Locale.forLanguageTag(lang);
        LocalDate today = LocalDate.now();
        JsonArray forecast = new JsonArray();
        JsonArray days = place.getAsJsonArray("forecast");
        for (int i = 0; i < days.size(); i++) {
            JsonObject d = days.get(i).getAsJsonObject();
            LocalDate day = today.plusDays(i);
            String icon = d.get("icon").getAsString();
            JsonObject f = new JsonObject();
            f.addProperty("icon", icon);
            f.add("temp", number(d.get("temp").getAsDouble()));
            f.add("temp_f", number(toUnit(d.get("temp").getAsDouble(), "F")));
            f.addProperty("description", localized(section("weatherText").get(icon), lang));
            f.addProperty("dt", (i == 0 ? day.toString() : day.toString().substring(5))
                    + " (" + day.getDayOfWeek().getDisplayName(TextStyle.SHORT, locale) + ")");
            forecast.add(f);
        }
        JsonObject out = new JsonObject();
        out.addProperty("address", placeName(place, "long_name", lang));
        out.add("airQuality", place.get("airQuality"));
        out.add("forecast", forecast);
        return out;
    }

    /** {"results":[{short_name, long_name, lat, lon}]} for the places whose names contain Address. */
    private JsonElement location(JsonObject b) {
        String address = req(b, "Address"), lang = opt(b, "Lang", "en");
        if (address.isBlank()) throw new ApiError(400, "Address is empty");
        JsonArray results = new JsonArray();
        for (JsonElement e : list("places")) {
            JsonObject p = e.getAsJsonObject();
            if (!matches(p, address)) continue;
            JsonObject r = new JsonObject();
            r.addProperty("short_name", placeName(p, "short_name", lang));
            r.add("long_name", p.get("long_name"));
            r.add("lat", p.get("lat"));
            r.add("lon", p.get("lon"));
            results.add(r);
        }
        JsonObject out = new JsonObject();
        out.add("results", results);
        return out;
    }

    // ---------------------------------------------------------------- statistics page and photo

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String part : raw.split("&")) {
            int i = part.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(part.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(part.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    /** A JavaScript string literal's content that is also safe inside an HTML script element. */
    private static String js(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) b.append(c < 128 && (Character.isLetterOrDigit(c) || "?=&.-_:%+".indexOf(c) >= 0) ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        return b.toString();
    }

    private static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }

    private static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;"); }

    /**
     * GET /Statistics/Record/?NodeID&Lang&Timezone&Channel&Unit[&Date=yyyy-MM-dd][&From=H:m]: the channel's
     * records on one local day (default: the day of the latest record), from an optional time on. The date
     * and time inputs call the app's JavaScript interface "Android", whose callback reloads the page.
     */
    private void recordPage(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String nodeId = q.getOrDefault("NodeID", ""), channel = q.getOrDefault("Channel", ""), unit = q.getOrDefault("Unit", "C");
        String lang = q.getOrDefault("Lang", "en");
        String from = q.getOrDefault("From", "");
        int tz = Integer.parseInt(q.getOrDefault("Timezone", "0").trim());
        JsonObject n = node(nodeId), s = sensorBy(nodeId, "Channel", channel);
        JsonObject rec = n.has("records") ? n.getAsJsonObject("records").getAsJsonObject(channel) : null;
        List<LocalDateTime> times = new ArrayList<>();
        List<Double> values = new ArrayList<>();
        if (rec != null) {
            LocalDateTime t = LocalDateTime.parse(rec.get("start").getAsString()).plusHours(tz);
            for (JsonElement v : rec.getAsJsonArray("values")) {
                times.add(t); values.add(v.getAsDouble());
                t = t.plusMinutes(rec.get("stepMinutes").getAsLong());
            }
        }
        String date = q.getOrDefault("Date", times.isEmpty() ? LocalDate.now().toString() : times.get(times.size() - 1).toLocalDate().toString());
        LocalTime fromTime = LocalTime.MIN;
        if (from.matches("\\d{1,2}:\\d{1,2}")) { String[] hm = from.split(":"); fromTime = LocalTime.of(Integer.parseInt(hm[0]) % 24, Integer.parseInt(hm[1]) % 60); }
        List<String[]> rows = new ArrayList<>();
        for (int i = 0; i < times.size(); i++) {
            LocalDateTime t = times.get(i);
            if (t.toLocalDate().toString().equals(date) && !t.toLocalTime().isBefore(fromTime))
                rows.add(new String[]{t.toLocalTime().toString(), number(isTemperature(s) ? toUnit(values.get(i), unit) : values.get(i)).toString()});
        }
        String unitText = unitLabel(s, unit), name = localized(s.get("ChannelName"), lang);
        String base = "?NodeID=" + enc(nodeId) + "&Lang=" + enc(lang) + "&Timezone=" + tz + "&Channel=" + enc(channel) + "&Unit=" + enc(unit);
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Records ")
                .append(esc(nodeId)).append("</title></head><body>\n")
                .append("<h1 id=\"node\">").append(esc(nodeId)).append(" (").append(esc(n.get("model").getAsString())).append(")</h1>\n")
                .append("<h2 id=\"channel\" data-channel=\"").append(esc(channel)).append("\">").append(esc(name))
                .append(" [<span id=\"unit\">").append(esc(unitText)).append("</span>]</h2>\n")
                .append("<input id=\"date\" readonly value=\"").append(esc(date)).append("\" onclick=\"Android.ShowDatePicker(this.value,'setDate')\">\n")
                .append("<input id=\"from\" readonly value=\"").append(esc(from)).append("\" onclick=\"Android.ShowTimePicker(this.value,'setFrom')\">\n")
                .append("<table id=\"records\"><tr><th>Time</th><th>").append(esc(name)).append("</th></tr>\n");
        for (String[] r : rows) html.append("<tr><td>").append(r[0]).append("</td><td>").append(r[1]).append(' ').append(esc(unitText)).append("</td></tr>\n");
        if (rows.isEmpty()) html.append("<tr><td colspan=\"2\" id=\"empty\">No records</td></tr>\n");
        html.append("</table>\n<script>\nvar base = '").append(js(base)).append("';\n")
                .append("function reload() { location.href = base + '&Date=' + document.getElementById('date').value + '&From=' + document.getElementById('from').value; }\n")
                .append("function setDate(d) { document.getElementById('date').value = d; reload(); }\n")
                .append("function setFrom(t) { document.getElementById('from').value = t; reload(); }\n")
                .append("</script>\n</body></html>\n");
        reply(ex, 200, "text/html; charset=utf-8", html.toString());
    }

    /** GET /photo/<name>.png: a small avatar whose colour follows the name. */
    private void photo(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/photo/".length());
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.45f, 0.9f));
        g.fillRect(0, 0, 64, 64);
        g.setColor(Color.WHITE);
        g.fillOval(20, 10, 24, 24);
        g.fillOval(10, 38, 44, 40);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        reply(ex, 200, "image/png", png.toByteArray());
    }
}
