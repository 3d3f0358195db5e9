// Stand-in for the watch's server (and for the map coordinate service), which can't be had here.
// It serves the records of a JSON store file on 127.0.0.1 and commands no watch.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Answers GET /XatAndroid.aspx?type=T1..T20&... and GET /ag/coord/convert?x=..&y=.. from the
 * records of a store file. Record times in the store are relative (minutes or days before now)
 * and are turned into dates once, when the server starts.
 */
public final class WatchServer {

    private static final DateTimeFormatter FULL_UTC =
            DateTimeFormatter.ofPattern("yyyyMMddHHmmss").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter DAY =
            DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT);
    private static final DateTimeFormatter MONTH =
            DateTimeFormatter.ofPattern("uuuuMM").withResolverStyle(ResolverStyle.STRICT);
    /** The date part of the session key: UTC+8 calendar date, no zero padding. */
    private static final DateTimeFormatter KEY_DATE = DateTimeFormatter.ofPattern("yyyy-M-d");
    private static final ZoneOffset KEY_ZONE = ZoneOffset.ofHours(8);

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer server;
    private final ExecutorService pool;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private volatile int status = 200;

    // The demo account.
    private final String account, password, accountid, withservice, sim, age, cardno;

    // Records, dated when the server started; the lists are never changed afterwards.
    private final List<Reading> heart = new ArrayList<Reading>();      // newest first
    private final List<Reading> pressure = new ArrayList<Reading>();   // newest first
    private final List<Fix> gps = new ArrayList<Fix>();                // newest first
    private final List<Day> days = new ArrayList<Day>();               // oldest first
    private final List<IndexRow> index = new ArrayList<IndexRow>();    // oldest first

    private static final class Reading {
        Instant at;
        int a, b; // pulse; or iSbp, iDbp
    }

    private static final class Fix {
        Instant at;
        String lon, lat, srcLon, srcLat, timezone;
    }

    private static final class Day {
        LocalDate date;
        int steps, carl;
        int[] hourlySteps, hourlyPulse;
    }

    private static final class IndexRow {
        LocalDate date;
        JsonElement value;
    }

    private WatchServer(int port, File store) throws IOException {
        JsonObject root;
        try (Reader r = new InputStreamReader(Files.newInputStream(store.toPath()), StandardCharsets.UTF_8)) {
            JsonElement e = JsonParser.parseReader(r);
            if (!e.isJsonObject()) {
                throw new IOException("store " + store + ": not a JSON object");
            }
            root = e.getAsJsonObject();
        } catch (JsonParseException e) {
            throw new IOException("store " + store + ": " + e.getMessage(), e);
        }
        try {
            account = text(root, "account");
            password = text(root, "password");
            accountid = text(root, "accountid");
            withservice = text(root, "withservice");
            sim = text(root, "sim");
            age = text(root, "age");
            cardno = text(root, "cardno");
            loadRecords(root);
        } catch (RuntimeException e) {
            throw new IOException("store " + store + ": " + e.getMessage(), e);
        }

        ThreadFactory daemons = new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "standin-watch-server");
                t.setDaemon(true);
                return t;
            }
        };
        pool = Executors.newCachedThreadPool(daemons);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/XatAndroid.aspx", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                handleWatch(ex);
            }
        });
        server.createContext("/ag/coord/convert", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                handleConvert(ex);
            }
        });
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                send(ex, 404, "{\"result\":\"0\",\"errormsg\":\"no such page\"}");
            }
        });
        server.setExecutor(pool);
        server.start();
    }

    // ---------------------------------------------------------------- public API

    /** Starts a server on 127.0.0.1 (port 0: any free port) serving the given store file. */
    public static WatchServer start(int port, File store) throws IOException {
        return new WatchServer(port, store);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Every later answer (of both services) goes out with this HTTP status. */
    public void setStatus(int httpStatus) {
        if (httpStatus < 100 || httpStatus > 599) {
            throw new IllegalArgumentException("not an HTTP status: " + httpStatus);
        }
        status = httpStatus;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The type parameter of each /XatAndroid.aspx request received, in order ("" if none). */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    public String account() {
        return account;
    }

    public String password() {
        return password;
    }

    // ---------------------------------------------------------------- store

    private void loadRecords(JsonObject root) {
        Instant now = Instant.now();
        LocalDate today = LocalDate.now();

        for (JsonElement e : array(root, "heart")) {
            JsonObject o = e.getAsJsonObject();
            long ago = num(o, "minutesAgo").longValue();
            if (ago < 0) continue; // not yet measured
            Reading r = new Reading();
            r.at = now.minusSeconds(ago * 60);
            r.a = num(o, "pulse").intValue();
            heart.add(r);
        }
        for (JsonElement e : array(root, "bloodPressure")) {
            JsonObject o = e.getAsJsonObject();
            long ago = num(o, "minutesAgo").longValue();
            if (ago < 0) continue;
            Reading r = new Reading();
            r.at = now.minusSeconds(ago * 60);
            r.a = num(o, "iSbp").intValue();
            r.b = num(o, "iDbp").intValue();
            pressure.add(r);
        }
        for (JsonElement e : array(root, "gps")) {
            JsonObject o = e.getAsJsonObject();
            long ago = num(o, "minutesAgo").longValue();
            if (ago < 0) continue;
            Fix f = new Fix();
            f.at = now.minusSeconds(ago * 60);
            if (o.has("lon")) { // a fix without coordinates is sent without them
                f.lon = coordinate(o, "lon");
                f.lat = coordinate(o, "lat");
                f.srcLon = coordinate(o, "srcLon");
                f.srcLat = coordinate(o, "srcLat");
            }
            f.timezone = o.has("timezone") ? text(o, "timezone") : "8";
            Integer.parseInt(f.timezone); // the app parses it as an int
            gps.add(f);
        }
        for (JsonElement e : array(root, "days")) {
            JsonObject o = e.getAsJsonObject();
            long ago = num(o, "daysAgo").longValue();
            if (ago < 0) continue;
            Day d = new Day();
            d.date = today.minusDays(ago);
            d.hourlySteps = ints(o, "hourlySteps");
            d.hourlyPulse = ints(o, "hourlyPulse");
            int sum = 0;
            for (int s : d.hourlySteps) sum += s;
            d.steps = o.has("steps") ? num(o, "steps").intValue() : sum;
            d.carl = o.has("carl") ? num(o, "carl").intValue() : 0;
            days.add(d);
        }
        for (JsonElement e : array(root, "index")) {
            JsonObject o = e.getAsJsonObject();
            long ago = num(o, "daysAgo").longValue();
            if (ago < 0) continue;
            IndexRow row = new IndexRow();
            row.date = today.minusDays(ago);
            num(o, "value");
            row.value = o.get("value");
            index.add(row);
        }

        Comparator<Reading> newestReading = new Comparator<Reading>() {
            public int compare(Reading x, Reading y) {
                return y.at.compareTo(x.at);
            }
        };
        Collections.sort(heart, newestReading);
        Collections.sort(pressure, newestReading);
        Collections.sort(gps, new Comparator<Fix>() {
            public int compare(Fix x, Fix y) {
                return y.at.compareTo(x.at);
            }
        });
        Collections.sort(days, new Comparator<Day>() {
            public int compare(Day x, Day y) {
                return x.date.compareTo(y.date);
            }
        });
        Collections.sort(index, new Comparator<IndexRow>() {
            public int compare(IndexRow x, IndexRow y) {
                return x.date.compareTo(y.date);
            }
        });
    }

    private static JsonElement field(JsonObject o, String name) {
        JsonElement e = o.get(name);
        if (e == null || e.isJsonNull()) {
            throw new IllegalArgumentException("missing field \"" + name + "\" in " + o);
        }
        return e;
    }

    private static String text(JsonObject o, String name) {
        JsonElement e = field(o, name);
        if (!e.isJsonPrimitive()) {
            throw new IllegalArgumentException("field \"" + name + "\" is not a plain value in " + o);
        }
        return e.getAsString();
    }

    private static Number num(JsonObject o, String name) {
        JsonElement e = field(o, name);
        if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isNumber()) {
            throw new IllegalArgumentException("field \"" + name + "\" is not a number in " + o);
        }
        return e.getAsNumber();
    }

    private static JsonArray array(JsonObject root, String name) {
        JsonElement e = root.get(name);
        if (e == null || e.isJsonNull()) return new JsonArray();
        if (!e.isJsonArray()) throw new IllegalArgumentException("\"" + name + "\" is not an array");
        return e.getAsJsonArray();
    }

    private static int[] ints(JsonObject o, String name) {
        JsonElement e = field(o, name);
        if (!e.isJsonArray() || e.getAsJsonArray().size() != 24) {
            throw new IllegalArgumentException("\"" + name + "\" must be an array of 24 numbers in " + o);
        }
        int[] out = new int[24];
        for (int i = 0; i < 24; i++) out[i] = e.getAsJsonArray().get(i).getAsInt();
        return out;
    }

    /** A coordinate as the text the app will parse; numbers keep their written form. */
    private static String coordinate(JsonObject o, String name) {
        String s = text(o, name);
        double d = Double.parseDouble(s);
        if (Double.isNaN(d) || Double.isInfinite(d)) throw new IllegalArgumentException(name + " = " + s);
        return s;
    }

    // ---------------------------------------------------------------- the watch's server

    private void handleWatch(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        String type = q.containsKey("type") ? q.get("type") : "";
        requests.add(type);
        if (!"GET".equals(ex.getRequestMethod())) {
            send(ex, 405, error("0", "GET only"));
            return;
        }
        if (status != 200) {
            send(ex, status, error("0", "service unavailable (HTTP " + status + ")"));
            return;
        }
        String body;
        try {
            body = answer(type, q, Instant.now());
        } catch (RuntimeException e) {
            body = error("0", "server error: " + e);
        }
        send(ex, 200, body);
    }

    private String answer(String type, Map<String, String> q, Instant now) {
        if ("T1".equals(type)) {
            return login(q, now);
        }
        boolean known = type.equals("T4") || type.equals("T5") || type.equals("T11") || type.equals("T12")
                || type.equals("T13") || type.equals("T14") || type.equals("T15") || type.equals("T16")
                || type.equals("T20");
        if (!known) {
            return error("0", "unknown type: " + type);
        }
        if (!keyValid(q.get("accountid"), q.get("key"), now)) {
            return error("2", "invalid key or accountid");
        }
        try {
            if (type.equals("T11")) return heart(recent(q));
            if (type.equals("T16")) return bloodPressure(recent(q), q.get("cardno"));
            if (type.equals("T12")) return gps(recent(q));
            if (type.equals("T4")) return month(yearMonth(q));
            if (type.equals("T5")) return workAndRest(day(q, "starttime"), day(q, "endtime"));
            if (type.equals("T20")) return dailySteps(day(q, "starttime"), day(q, "endtime"));
            if (type.equals("T15")) return indexRows(yearMonth(q));
            // T13 (measure the heart rate) and T14 (locate): accepted and recorded only.
            JsonObject o = ok();
            return gson.toJson(o);
        } catch (BadParameter e) {
            return error("0", e.getMessage());
        }
    }

    private String login(Map<String, String> q, Instant now) {
        String a = q.get("account");
        String p = q.get("pwd");
        if (a == null || p == null || !account.equals(a) || !password.equals(p)) {
            return error("3", "wrong account or password");
        }
        JsonObject o = ok();
        o.addProperty("time", FULL_UTC.format(now));
        o.addProperty("accountid", accountid);
        o.addProperty("withservice", withservice);
        o.addProperty("sim", sim);
        o.addProperty("age", age);
        o.addProperty("cardno", cardno);
        return gson.toJson(o);
    }

    /** key = md5 hex of accountid + UTC+8 date "yyyy-M-d"; today's or yesterday's date. */
    private boolean keyValid(String id, String key, Instant now) {
        if (id == null || key == null || !accountid.equals(id)) return false;
        LocalDate local = now.atOffset(KEY_ZONE).toLocalDate();
        for (int back = 0; back <= 1; back++) {
            if (md5(accountid + KEY_DATE.format(local.minusDays(back))).equals(key)) return true;
        }
        return false;
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : d) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String heart(int recent) {
        JsonArray data = new JsonArray();
        for (int i = 0; i < heart.size() && i < recent; i++) {
            Reading r = heart.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("pulse", r.a);
            o.addProperty("receivetime", FULL_UTC.format(r.at));
            data.add(o);
        }
        return withData(data);
    }

    private String bloodPressure(int recent, String card) {
        JsonArray data = new JsonArray();
        // Another card has no readings here.
        if (card == null || card.isEmpty() || cardno.equals(card)) {
            for (int i = 0; i < pressure.size() && i < recent; i++) {
                Reading r = pressure.get(i);
                JsonObject o = new JsonObject();
                o.addProperty("iSbp", r.a);
                o.addProperty("iDbp", r.b);
                o.addProperty("receivetime", FULL_UTC.format(r.at));
                data.add(o);
            }
        }
        return withData(data);
    }

    private String gps(int recent) {
        JsonArray data = new JsonArray();
        for (int i = 0; i < gps.size() && i < recent; i++) {
            Fix f = gps.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("longtitude", f.lon); // sic: the app's spelling
            o.addProperty("latitude", f.lat);
            o.addProperty("srcLongitude", f.srcLon);
            o.addProperty("srcLatitude", f.srcLat);
            o.addProperty("receivetime", FULL_UTC.format(f.at));
            o.addProperty("timezone", f.timezone);
            data.add(o);
        }
        return withData(data);
    }

    private String month(YearMonth month) {
        JsonArray steps = new JsonArray(), date = new JsonArray(), carl = new JsonArray();
        for (Day d : days) {
            if (YearMonth.from(d.date).equals(month)) {
                steps.add(d.steps);
                date.add(d.date.getDayOfMonth());
                carl.add(d.carl);
            }
        }
        JsonObject o = ok();
        o.add("data", steps);
        o.add("date", date);
        o.add("carl", carl);
        return gson.toJson(o);
    }

    private String workAndRest(LocalDate from, LocalDate to) {
        JsonArray data = new JsonArray();
        for (Day d : days) {
            if (d.date.isBefore(from) || d.date.isAfter(to)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("receivetime", d.date.format(DAY) + "000000");
            JsonArray steps = new JsonArray(), pulse = new JsonArray();
            for (int h = 0; h < 24; h++) {
                steps.add(d.hourlySteps[h]);
                pulse.add(d.hourlyPulse[h]);
            }
            o.add("totalsteps", steps);
            o.add("pulse", pulse);
            data.add(o);
        }
        return withData(data);
    }

    private String dailySteps(LocalDate from, LocalDate to) {
        JsonArray data = new JsonArray();
        for (Day d : days) {
            if (!d.date.isBefore(from) && !d.date.isAfter(to)) data.add(d.steps);
        }
        return withData(data);
    }

    private String indexRows(YearMonth month) {
        JsonArray data = new JsonArray();
        for (IndexRow row : index) {
            if (!YearMonth.from(row.date).equals(month)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("date", row.date.format(DAY));
            o.add("value", row.value);
            data.add(o);
        }
        return withData(data);
    }

    // ---------------------------------------------------------------- parameters and replies

    private static final class BadParameter extends Exception {
        private static final long serialVersionUID = 1L;

        BadParameter(String msg) {
            super(msg);
        }
    }

    /** recent=N: at most N records; absent means all. */
    private static int recent(Map<String, String> q) throws BadParameter {
        String s = q.get("recent");
        if (s == null || s.isEmpty()) return Integer.MAX_VALUE;
        try {
            int n = Integer.parseInt(s.trim());
            if (n < 0) throw new BadParameter("bad recent: " + s);
            return n;
        } catch (NumberFormatException e) {
            throw new BadParameter("bad recent: " + s);
        }
    }

    private static YearMonth yearMonth(Map<String, String> q) throws BadParameter {
        String s = q.get("month");
        if (s == null) throw new BadParameter("missing month");
        try {
            return YearMonth.parse(s.trim(), MONTH);
        } catch (DateTimeParseException e) {
            throw new BadParameter("bad month (yyyyMM): " + s);
        }
    }

    private static LocalDate day(Map<String, String> q, String name) throws BadParameter {
        String s = q.get(name);
        if (s == null) throw new BadParameter("missing " + name);
        try {
            return LocalDate.parse(s.trim(), DAY);
        } catch (DateTimeParseException e) {
            throw new BadParameter("bad " + name + " (yyyyMMdd): " + s);
        }
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("result", "1");
        return o;
    }

    private String withData(JsonArray data) {
        JsonObject o = ok();
        o.add("data", data);
        return gson.toJson(o);
    }

    private String error(String result, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        o.addProperty("errormsg", msg);
        return gson.toJson(o);
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<String, String>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            try {
                k = URLDecoder.decode(k, "UTF-8");
                v = URLDecoder.decode(v, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                continue; // malformed escape: the parameter counts as absent
            }
            if (!q.containsKey(k)) q.put(k, v);
        }
        return q;
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream out = ex.getResponseBody();
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    // ---------------------------------------------------------------- the map coordinate service

    /**
     * GET /ag/coord/convert?from=0&to=4&x=lon&y=lat. This stand-in applies no offset: it echoes
     * the given coordinates unchanged, base64-encoded as the real service sends them.
     */
    private void handleConvert(HttpExchange ex) throws IOException {
        if (status != 200) {
            send(ex, status, "{\"error\":1}");
            return;
        }
        Map<String, String> q = query(ex);
        String x = q.get("x");
        String y = q.get("y");
        if (!finite(x) || !finite(y)) {
            send(ex, 200, "{\"error\":1}");
            return;
        }
        JsonObject o = new JsonObject();
        o.addProperty("error", 0);
        o.addProperty("x", base64(x.trim()));
        o.addProperty("y", base64(y.trim()));
        send(ex, 200, gson.toJson(o));
    }

    private static boolean finite(String s) {
        if (s == null) return false;
        try {
            double d = Double.parseDouble(s.trim());
            return !Double.isNaN(d) && !Double.isInfinite(d);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static String base64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }
}
