/*
 * Stand-in for the app's backend server: a small HTTP server on 127.0.0.1 that keeps what the app
 * sends in memory and answers each path in the shape its callers parse. It is not the real server.
 *
 * start() starts it once on a free port and returns its base URL ("http://127.0.0.1:PORT");
 * stop() stops it and drops its data (the next start() reloads the seed). main() starts it and
 * prints the URL, for trying the app by hand.
 *
 * Files, relative to the project root (system property "backend.root", else the working directory):
 *   stubs/backend/routes.txt   the table of paths and how each is answered (format at its top),
 *                              then each area's routes-<area>.txt in name order
 *   stubs/backend/seed.json    the data it starts with (format at its top), then each area's
 *                              seed-<area>.json (a list seeded twice gets both files' items)
 *   stubs/backend/files/       images the seed data names, served by the "file" route
 *   target/backend-files/      uploads and downloads, served by the "file" route (a missing *.apk
 *                              is made on request: a small zip with fake APK entries; a missing
 *                              image: one solid colour; a missing *.html: a page with the title
 *                              of the stored item that names it)
 *
 * Replies: paths under /app.php/ (except multipart uploads) get Base64 of
 * {"status":200,"return_msg":"...","data":...}; every other path gets plain JSON
 * {"code":200,"msg":"...","data":...}. A failure has the same shape with another code. Unknown
 * paths answer code 404 "no route: PATH" and are logged to stderr.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class BackendServer {
    /** Params every app request carries; they are not kept in stored items nor echoed. */
    private static final List<String> COMMON = Arrays.asList("promote_id", "token", "user_account",
            "device_id", "mac", "app_version_code", "app_version_name");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private static HttpServer server;
    private static ExecutorService executor;
    private static String baseUrl;
    private static File filesDir;
    private static File shippedDir;
    private static final List<Route> routes = new ArrayList<>();
    /** Collection name -> JsonArray of items, or object name -> JsonObject. */
    private static final Map<String, JsonElement> store = new HashMap<>();

    private static class Route {
        String path;
        boolean prefix;
        String kind;
        String coll;
        Map<String, String> opt = new HashMap<>();
    }

    private static class Request {
        Map<String, JsonElement> params = new LinkedHashMap<>();
        String fileField, fileName;
        byte[] file;
    }

    private static class Fail extends RuntimeException {
        final int code;
        /** Data answered with the failure (e.g. a token to go on with), or null. */
        JsonElement data;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public static synchronized String start() {
        if (server != null) {
            return baseUrl;
        }
        try {
            File root = new File(System.getProperty("backend.root", System.getProperty("user.dir")));
            filesDir = new File(root, "target/backend-files");
            shippedDir = new File(root, "stubs/backend/files");
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            baseUrl = "http://127.0.0.1:" + s.getAddress().getPort();
            routes.clear();
            store.clear();
            // routes.txt and seed.json first, then each area's routes-*.txt and seed-*.json
            File dir = new File(root, "stubs/backend");
            String[] names = dir.list();
            Arrays.sort(names);
            loadRoutes(new File(dir, "routes.txt"));
            loadSeed(new File(dir, "seed.json"));
            for (String name : names) {
                if (name.startsWith("routes-") && name.endsWith(".txt")) {
                    loadRoutes(new File(dir, name));
                } else if (name.startsWith("seed-") && name.endsWith(".json")) {
                    loadSeed(new File(dir, name));
                }
            }
            executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            });
            s.setExecutor(executor);
            s.createContext("/", BackendServer::handle);
            // Started from a daemon thread so its dispatcher thread is a daemon too and never keeps
            // the JVM alive.
            Thread starter = new Thread(s::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
            return baseUrl;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            routes.clear();
            store.clear();
        }
    }

    public static void main(String[] args) throws InterruptedException {
        System.out.println(start());
        Thread.currentThread().join();
    }

    private static void loadRoutes(File file) throws IOException {
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            String[] t = line.trim().split("\\s+");
            if (t[0].isEmpty() || t[0].startsWith("#")) {
                continue;
            }
            Route r = new Route();
            r.prefix = t[0].endsWith("*");
            r.path = r.prefix ? t[0].substring(0, t[0].length() - 1) : t[0];
            r.kind = t[1];
            for (int i = 2; i < t.length; i++) {
                int eq = t[i].indexOf('=');
                if (eq < 0) {
                    r.coll = t[i];
                } else {
                    r.opt.put(t[i].substring(0, eq), t[i].substring(eq + 1));
                }
            }
            routes.add(r);
        }
    }

    private static void loadSeed(File file) throws IOException {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        JsonObject seed = JsonParser.parseString(text.replace("{base}", baseUrl)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (e.getKey().startsWith("//")) {
                continue;
            }
            JsonElement value = e.getValue();
            JsonElement old = store.get(e.getKey());
            if (old != null && old.isJsonArray() && value.isJsonArray()) {
                old.getAsJsonArray().addAll(value.getAsJsonArray());
                value = old;
            }
            store.put(e.getKey(), value);
            if (value.isJsonArray()) {
                for (JsonElement item : value.getAsJsonArray()) {
                    if (!item.getAsJsonObject().has("id")) {
                        item.getAsJsonObject().addProperty("id", nextId(value.getAsJsonArray()));
                    }
                }
            }
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        boolean multipart = type != null && type.toLowerCase().startsWith("multipart/");
        boolean appPhp = path.startsWith("/app.php/") && !multipart;
        try {
            Route route = null;
            Request req = null;
            for (Route r : routes) {
                if (!(r.prefix ? path.startsWith(r.path) : path.equals(r.path))) {
                    continue;
                }
                // when=p:v: the line applies only when param p is v; else the next matching line
                if (r.opt.containsKey("when")) {
                    req = req != null ? req : readRequest(ex, type);
                    String[] w = r.opt.get("when").split(":", 2);
                    if (!w[1].equals(str(req.params.get(w[0])))) {
                        continue;
                    }
                }
                route = r;
                break;
            }
            if (route == null) {
                System.err.println("backend: no route " + path);
                reply(ex, appPhp, 404, "no route: " + path, null);
            } else if (route.kind.equals("file")) {
                serveFile(ex, path.substring(route.path.length()));
            } else {
                req = req != null ? req : readRequest(ex, type);
                JsonElement data;
                synchronized (store) {
                    data = answer(route, req);
                }
                String codeField = route.opt.get("code");
                int code = codeField != null && data.isJsonObject() && data.getAsJsonObject().has(codeField)
                        ? data.getAsJsonObject().get(codeField).getAsInt() : 200;
                reply(ex, appPhp, code, route.opt.getOrDefault("msg", "ok"), data);
            }
        } catch (Fail f) {
            reply(ex, appPhp, f.code, f.getMessage(), f.data);
        } catch (Exception e) {
            System.err.println("backend: " + path + " failed: " + e);
            e.printStackTrace();
            reply(ex, appPhp, 500, String.valueOf(e), null);
        }
    }

    private static JsonElement answer(Route r, Request req) throws IOException {
        Map<String, JsonElement> p = req.params;
        List<String[]> by = pairs(r.opt.get("by"));
        // A seed object (not a collection) is answered by get and changed by update.
        JsonObject single = r.coll != null && store.get(r.coll) != null && store.get(r.coll).isJsonObject()
                ? store.get(r.coll).getAsJsonObject() : null;
        JsonArray items = r.coll == null || single != null ? new JsonArray() : items(r.coll);
        JsonElement data;
        int total = -1;
        int pages = -1;
        boolean more = false;
        JsonObject sums = new JsonObject();
        JsonObject me = currentUser(p);
        prepare(r, p, me);
        double cost = payCheck(r, p, me, single);
        switch (r.kind) {
            case "ok":
                data = r.opt.containsKey("data") ? JsonParser.parseString(r.opt.get("data")) : new JsonObject();
                break;
            case "echo":
                data = newItem(r, p);
                break;
            case "get":
                data = single != null ? single : made(r, p, items, by);
                break;
            case "list": {
                List<JsonObject> found = find(items, by, p, true);
                for (String[] like : pairs(r.opt.get("like"))) {
                    String v = str(p.get(like[0]));
                    if (v != null && !v.isEmpty()) {
                        found.removeIf(item -> str(item.get(like[1])) == null || !str(item.get(like[1])).contains(v));
                    }
                }
                if (!"asc".equals(r.opt.get("order"))) {
                    Collections.reverse(found);
                }
                found = arrange(r, p, me, found);
                if (r.opt.containsKey("join")) {
                    String[] j = r.opt.get("join").split(":");
                    List<JsonObject> joined = new ArrayList<>();
                    for (JsonObject item : found) {
                        for (JsonElement other : items(j[0])) {
                            if (str(other.getAsJsonObject().get(j[2])) != null && str(other.getAsJsonObject().get(j[2])).equals(str(item.get(j[1])))) {
                                joined.add(other.getAsJsonObject());
                                break;
                            }
                        }
                    }
                    found = joined;
                }
                found = days(r, found);
                total = found.size();
                sum(r, p, found, sums);
                String page = firstParam(p, r.opt.getOrDefault("page", "page,p"));
                String size = r.opt.containsKey("size") && r.opt.get("size").matches("\\d+") ? r.opt.get("size")
                        : firstParam(p, r.opt.getOrDefault("size", "limit,size,page_size,pageSize,rows"));
                if (page != null || size != null) {
                    int n = size != null && size.matches("\\d+") ? Integer.parseInt(size) : 10;
                    int from = Math.max(0, (page != null && page.matches("\\d+") ? Integer.parseInt(page) : 1) - 1) * n;
                    found = found.subList(Math.min(from, total), Math.min(from + n, total));
                    pages = (total + n - 1) / n;
                    more = from + n < total;
                }
                JsonArray list = new JsonArray();
                found.forEach(list::add);
                data = list;
                break;
            }
            case "store": {
                JsonObject item = newItem(r, p);
                for (String[] u : pairs(r.opt.get("user"))) {
                    JsonObject user = currentUser(p);
                    if (user != null && user.has(u[0])) {
                        item.add(u[1], user.get(u[0]));
                    }
                }
                extras(r, p, item);
                derive(r, p, item, item);
                List<String> unique = names(r.opt.get("unique"));
                for (JsonElement e : items) {
                    if (!unique.isEmpty() && unique.stream().allMatch(u -> String.valueOf(str(item.get(u))).equals(str(e.getAsJsonObject().get(u))))) {
                        throw fail(r);
                    }
                }
                data = add(r, p, items, item);
                also(r, me, item);
                // each=l:c:f: each object of list param l also goes into collection c as the token
                // user's (seed object "c.new" filled with its fields, its id in field f)
                if (r.opt.containsKey("each") && me != null && p.get(r.opt.get("each").split(":")[0]) instanceof JsonArray) {
                    String[] a = r.opt.get("each").split(":");
                    for (JsonElement e : p.get(a[0]).getAsJsonArray()) {
                        JsonObject copy = template(a[1] + ".new");
                        e.getAsJsonObject().entrySet().forEach(x -> copy.add(x.getKey(), x.getValue()));
                        copy.add(a[2], e.getAsJsonObject().get("id"));
                        copy.add("user_id", me.get("id"));
                        copy.addProperty("id", nextId(items(a[1])));
                        items(a[1]).add(copy);
                    }
                }
                break;
            }
            case "update": {
                JsonObject item = single != null ? single : made(r, p, items, by);
                JsonObject changes = newItem(r, p);
                for (String[] b : by) {
                    changes.remove(b[0]);
                }
                changes.remove("id");
                extras(r, p, changes);
                derive(r, p, changes, item);
                changes.entrySet().forEach(e -> item.add(e.getKey(), e.getValue()));
                for (String[] n : pairs(r.opt.get("inc"))) {
                    setNum(item, n[0], (item.has(n[0]) ? num(item.get(n[0])) : 0) + value(n[1], p, item));
                }
                data = item;
                break;
            }
            case "delete":
                data = remove(r, p, items, by);
                break;
            case "count":
                data = new JsonPrimitive(find(items, by, p, true).size());
                break;
            case "match": {
                List<JsonObject> found = find(items, by, p, false);
                if (found.isEmpty() && r.opt.containsKey("miss")) {
                    JsonObject item = newItem(r, p);
                    extras(r, p, item);
                    Fail f = fail(r);
                    f.data = add(r, p, items(r.opt.get("miss")), item).deepCopy();
                    throw f;
                }
                data = first(found, r);
                break;
            }
            case "toggle": {
                List<JsonObject> found = find(items, by, p, false);
                String want = r.opt.containsKey("state") ? str(p.get(r.opt.get("state"))) : null;
                boolean on = want != null ? !want.equals("0") : found.isEmpty();
                if (!on) {
                    found.forEach(items::remove);
                } else if (found.isEmpty()) {
                    JsonObject item = new JsonObject();
                    by.forEach(b -> item.add(b[1], p.get(b[0])));
                    addUser(r, p, item);
                    extras(r, p, item);
                    derive(r, p, item, item);
                    also(r, me, add(r, p, items, item));
                }
                JsonObject state = new JsonObject();
                state.addProperty("state", on ? 1 : 0);
                by.forEach(b -> state.add(b[1], p.get(b[0])));
                state.addProperty("count", by.isEmpty() ? items.size()
                        : find(items, by.subList(0, 1), p, false).size());
                data = state;
                break;
            }
            case "upload": {
                if (req.file == null) {
                    throw new Fail(400, "no file");
                }
                JsonArray uploads = items(r.coll == null ? "uploads" : r.coll);
                String name = nextId(uploads) + "_" + req.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
                File f = new File(filesDir, "upload/" + name);
                f.getParentFile().mkdirs();
                Files.write(f.toPath(), req.file);
                JsonObject item = newItem(r, p);
                item.addProperty("field", req.fileField);
                item.addProperty("name", req.fileName);
                item.addProperty("size", req.file.length);
                item.addProperty("path", "/files/upload/" + name);
                item.addProperty("url", baseUrl + "/files/upload/" + name);
                data = add(r, p, uploads, item);
                break;
            }
            default:
                throw new Fail(500, "unknown kind " + r.kind);
        }
        data = moves(r, p, me, data, cost);
        // Answers are copies, so what follows never touches the stored items.
        data = data.deepCopy();
        annotate(r, p, me, data);
        Iterable<JsonElement> objs = data.isJsonArray() ? data.getAsJsonArray() : Collections.singletonList(data);
        for (JsonElement o : objs) {
            if (o.isJsonObject()) {
                shape(r, o.getAsJsonObject(), me);
            }
        }
        if (r.opt.containsKey("as") && data.isJsonObject()) {
            JsonElement v = data.getAsJsonObject().get(r.opt.get("as"));
            data = v == null ? JsonNull.INSTANCE : v;
        }
        if (r.opt.containsKey("wrap")) {
            JsonObject w = new JsonObject();
            w.add(r.opt.get("wrap"), data);
            if (total >= 0) {
                w.addProperty("total", total);
            }
            if (pages >= 0) {
                w.addProperty("pages", pages);
            }
            sums.entrySet().forEach(e -> w.add(e.getKey(), e.getValue()));
            if (r.opt.containsKey("more")) {
                w.addProperty(r.opt.get("more"), more ? 1 : 0);
            }
            for (String[] a : pairs(r.opt.get("own"))) {
                w.add(a[0], owned(a[1], me));
            }
            data = w;
        }
        return data;
    }

    /**
     * delete: removes the items matched by by= (none: failure) and answers the first. in=l: removes
     * instead the objects of each item's list l that match by=; an item left with an empty list
     * goes too (e.g. a work's last image).
     */
    private static JsonObject remove(Route r, Map<String, JsonElement> p, JsonArray items, List<String[]> by) {
        String in = r.opt.get("in");
        List<JsonObject> removed = in == null ? find(items, by, p, false) : new ArrayList<>();
        List<JsonElement> gone = new ArrayList<>(removed);
        for (JsonElement e : in == null ? new JsonArray() : items) {
            JsonArray list = e.getAsJsonObject().getAsJsonArray(in);
            for (JsonObject o : list == null ? Collections.<JsonObject>emptyList() : find(list, by, p, false)) {
                list.remove(o);
                removed.add(o);
                if (list.size() == 0) {
                    gone.add(e);
                }
            }
        }
        gone.forEach(items::remove);
        return first(removed, r);
    }

    /**
     * Params made before the kind runs. me=p1,p2: a param missing, empty or 0 is the token user's
     * id. tally=p:c:f[:k=q]: param p is the number of items of collection c whose field f is the
     * token user's id and whose field k equals param q (f=q alone: only that). with=c:p:f: the
     * fields of the item of collection c whose field f equals param p are added to the params the
     * request lacks (none: failure). need=f:v: the token user's field f must be v (else failure).
     * refuse=a=b:CODE:MSG (a>=b: as numbers, each a number or a param) fails with CODE:MSG when it
     * holds. share=f:n:t:CODE:MSG: param f becomes one of n shares (n: see shares(), of the
     * params) with t (a param) taken so far: f/n in whole coins, the last the rest (param last is
     * then 1, else 0); once t reaches n it fails with CODE:MSG.
     */
    private static void prepare(Route r, Map<String, JsonElement> p, JsonObject me) {
        for (String n : names(r.opt.get("me"))) {
            String v = str(p.get(n));
            if (me != null && (v == null || v.isEmpty() || v.equals("0"))) {
                p.put(n, me.get("id"));
            }
        }
        for (String t : names(r.opt.get("tally"))) {
            String[] a = t.split(":");
            int n = 0;
            for (JsonElement e : items(a[1])) {
                boolean match = true;
                for (int i = 2; i < a.length; i++) {
                    String[] kq = a[i].split("=", 2);
                    String want = kq.length > 1 ? str(p.get(kq[1])) : me == null ? null : str(me.get("id"));
                    match = match && want != null && want.equals(str(e.getAsJsonObject().get(kq[0])));
                }
                n += match ? 1 : 0;
            }
            p.put(a[0], new JsonPrimitive(n));
        }
        if (r.opt.containsKey("with")) {
            String[] w = r.opt.get("with").split(":");
            List<String[]> by = Collections.singletonList(new String[]{w[1], w[2]});
            first(find(items(w[0]), by, p, false), r).entrySet().forEach(e -> p.putIfAbsent(e.getKey(), e.getValue()));
        }
        for (String[] n : pairs(r.opt.get("need"))) {
            if (me == null || !n[1].equals(str(me.get(n[0])))) {
                throw fail(r);
            }
        }
        for (String c : names(r.opt.get("refuse"))) {
            String[] a = c.split(":", 3);
            if (holds(a[0], p, null)) {
                throw new Fail(Integer.parseInt(a[1]), a[2]);
            }
        }
        if (r.opt.containsKey("share")) {
            String[] a = r.opt.get("share").split(":", 5);
            double n = shares(a[1], p::get);
            double taken = value(a[2], p, null);
            if (taken >= n) {
                throw new Fail(Integer.parseInt(a[3]), a[4]);
            }
            double whole = Math.floor(value(a[0], p, null) / n);
            double share = taken == n - 1 ? value(a[0], p, null) - whole * (n - 1) : whole;
            // the last share, the rest, is the largest
            p.put("last", new JsonPrimitive(taken == n - 1 ? 1 : 0));
            p.put(a[0], share == Math.rint(share) ? new JsonPrimitive((long) share) : new JsonPrimitive(share));
        }
    }

    /**
     * pay=AMOUNT (check=AMOUNT only checks) with pwd=P: the token user's pay checks, before the
     * kind runs: not real-named 2062, no pay password 2061, param P not the pay password 2058
     * (check: only when sent), wallet balance below the amount 2064 (data: the route's seed object,
     * if it has one, with amount and balance). An amount of 0 pays nothing. Answers what pay= debits
     * once the kind has run.
     */
    private static double payCheck(Route r, Map<String, JsonElement> p, JsonObject me, JsonObject single) {
        String expr = r.opt.containsKey("pay") ? r.opt.get("pay") : r.opt.get("check");
        if (expr == null) {
            return 0;
        }
        double amount = 1;
        for (String factor : expr.split("\\*")) {
            amount *= factor.contains("/") ? price(r, p, factor) : num(p.get(factor));
        }
        // coins are whole: a part of one costs one
        amount = Math.ceil(amount);
        if (!(amount >= 0)) {
            throw new Fail(400, "金额不正确");
        }
        if (amount == 0) {
            return 0;
        }
        if (me == null) {
            throw new Fail(1032, "登录已失效");
        }
        String pwd = r.opt.get("pwd");
        if (!"2".equals(str(me.get("age_status")))) {
            throw new Fail(2062, "请先完成实名认证");
        }
        if (pwd != null && !"1".equals(str(me.get("paypass_set")))) {
            throw new Fail(2061, "请先设置支付密码");
        }
        String given = pwd == null ? null : str(p.get(pwd));
        if (pwd != null && (given != null || r.opt.containsKey("pay")) && (given == null || !given.equals(str(me.get("pay_password"))))) {
            throw new Fail(2058, "支付密码错误");
        }
        double balance = num(own("coin_wallets", me.get("id")).get("balance"));
        if (!(balance >= amount)) {
            Fail f = new Fail(2064, "余额不足");
            JsonObject d = single != null ? single.deepCopy() : new JsonObject();
            setNum(d, "amount", amount);
            setNum(d, "balance", balance);
            f.data = d;
            throw f;
        }
        return r.opt.containsKey("pay") ? amount : 0;
    }

    /**
     * A price in the seed data, "c/p:f/.../field": from collection c each p:f step goes to the
     * first object at any depth (deepest first) whose field f equals param p; the last step is the
     * field (none found: the route's failure).
     */
    private static double price(Route r, Map<String, JsonElement> p, String path) {
        String[] steps = path.split("/");
        JsonElement node = store.get(steps[0]);
        for (int i = 1; i < steps.length - 1 && node != null; i++) {
            String[] step = steps[i].split(":");
            node = deepFind(node, step[1], str(p.get(step[0])));
        }
        if (node == null || !node.isJsonObject()) {
            throw fail(r);
        }
        return num(node.getAsJsonObject().get(steps[steps.length - 1]));
    }

    private static JsonObject deepFind(JsonElement node, String field, String value) {
        List<JsonElement> children = new ArrayList<>();
        if (node.isJsonArray()) {
            node.getAsJsonArray().forEach(children::add);
        } else if (node.isJsonObject()) {
            node.getAsJsonObject().entrySet().forEach(e -> children.add(e.getValue()));
        }
        for (JsonElement child : children) {
            JsonObject found = deepFind(child, field, value);
            if (found != null) {
                return found;
            }
        }
        boolean match = node.isJsonObject() && value != null && value.equals(str(node.getAsJsonObject().get(field)));
        return match ? node.getAsJsonObject() : null;
    }

    /**
     * get/update: the first item matching by=. With new=NAME, none matching makes one (a copy of
     * seed object NAME with the by= values), and a found item gets the fields of NAME it lacks.
     */
    private static JsonObject made(Route r, Map<String, JsonElement> p, JsonArray items, List<String[]> by) {
        List<JsonObject> found = find(items, by, p, false);
        if (!r.opt.containsKey("new") || (found.isEmpty() && by.stream().anyMatch(b -> param(p, b[0]) == null))) {
            return first(found, r);
        }
        JsonObject template = template(r.opt.get("new"));
        if (found.isEmpty()) {
            by.forEach(b -> template.addProperty(b[1], param(p, b[0])));
            return add(r, p, items, template);
        }
        JsonObject item = found.get(0);
        template.entrySet().forEach(e -> {
            if (!item.has(e.getKey())) {
                item.add(e.getKey(), e.getValue());
            }
        });
        return item;
    }

    /**
     * What moves once the kind has run, on the token user's items (see own()):
     * take=c.f:g  field g of the found item (l.g: of each element of its list l) is added to field f
     *             of the token user's item of collection c and set to 0 (e.g. a collected pot);
     * pick=l:f:g  the answer is the element of the item's list l whose field f equals its field g;
     * add=c.f:v   v (a number, a param, or a field of the answer; -v subtracts) is added to field f of
     *             the token user's item of collection c;
     * pay=        debits the wallet (coin_wallets.balance) by what payCheck() answered;
     * setuser=f:u the token user's field u becomes the answer's field f (e.g. an uploaded avatar).
     * Each move is recorded as the route's remark= names it (see note).
     */
    private static JsonElement moves(Route r, Map<String, JsonElement> p, JsonObject me, JsonElement data, double cost) {
        boolean moving = r.opt.containsKey("take") || r.opt.containsKey("add") || r.opt.containsKey("setuser");
        if (me == null && moving) {
            throw new Fail(1032, "登录已失效");
        }
        for (String[] t : pairs(r.opt.get("take"))) {
            List<JsonObject> from = new ArrayList<>();
            String field = t[1];
            if (field.contains(".")) {
                data.getAsJsonObject().getAsJsonArray(field.split("\\.")[0]).forEach(e -> from.add(e.getAsJsonObject()));
                field = field.split("\\.")[1];
            } else {
                from.add(data.getAsJsonObject());
            }
            for (JsonObject o : from) {
                addTo(me, t[0], num(o.get(field)));
                note(r, p, me, t[0], num(o.get(field)), o);
                setNum(o, field, 0);
            }
        }
        if (r.opt.containsKey("pick")) {
            String[] k = r.opt.get("pick").split(":");
            JsonObject item = data.getAsJsonObject();
            List<JsonObject> found = new ArrayList<>();
            item.getAsJsonArray(k[0]).forEach(e -> found.add(e.getAsJsonObject()));
            found.removeIf(e -> !String.valueOf(str(e.get(k[1]))).equals(str(item.get(k[2]))));
            data = first(found, r);
        }
        for (String[] a : pairs(r.opt.get("add"))) {
            addTo(me, a[0], value(a[1], p, data.getAsJsonObject()));
            note(r, p, me, a[0], value(a[1], p, data.getAsJsonObject()), data.getAsJsonObject());
        }
        if (cost > 0) {
            addTo(me, "coin_wallets.balance", -cost);
            note(r, p, me, "coin_wallets.balance", -cost, data.isJsonObject() ? data.getAsJsonObject() : new JsonObject());
        }
        for (String[] u : pairs(r.opt.get("setuser"))) {
            me.add(u[1], data.getAsJsonObject().get(u[0]));
        }
        return data;
    }

    /**
     * The answer's shape, on each answered object (after annotate): alias=a:b copies field a to b;
     * put=f:c.g sets f to field g of the item of collection c that belongs to the object's user_id
     * (else the token user), e.g. a user's wallet balance; hide=a,b leaves these fields out.
     */
    private static void shape(Route r, JsonObject o, JsonObject me) {
        JsonElement meId = me == null ? null : me.get("id");
        for (String[] a : pairs(r.opt.get("alias"))) {
            if (o.has(a[0])) {
                o.add(a[1], o.get(a[0]));
            }
        }
        for (String[] u : pairs(r.opt.get("put"))) {
            JsonElement owner = o.has("user_id") ? o.get("user_id") : meId;
            if (owner != null) {
                String[] cg = u[1].split("\\.");
                o.add(u[0], own(cg[0], owner).get(cg[1]));
            }
        }
        for (String[] h : pairs(r.opt.get("hide"))) {
            o.remove(h[0]);
        }
    }

    /**
     * The item of collection c whose user_id is uid: each user's own wallet, quota and so on. One
     * missing is made from seed object "c.new" (a wallet at 0).
     */
    private static JsonObject own(String c, JsonElement uid) {
        JsonArray items = items(c);
        for (JsonElement e : items) {
            if (str(uid).equals(str(e.getAsJsonObject().get("user_id")))) {
                return e.getAsJsonObject();
            }
        }
        JsonObject item = template(c + ".new");
        item.add("user_id", uid);
        item.addProperty("id", nextId(items));
        items.add(item);
        return item;
    }

    /** Adds v to "c.f": field f of the token user's item of collection c. */
    private static void addTo(JsonObject me, String target, double v) {
        String[] cf = target.split("\\.");
        JsonObject item = own(cf[0], me.get("id"));
        setNum(item, cf[1], (item.has(cf[1]) ? num(item.get(cf[1])) : 0) + v);
    }

    /**
     * remark=f:TEXT:ICON,...: a move of field f of the token user's own item (take=, add=, pay=) is
     * kept in collection "f_moves" (e.g. balance_moves, the coin records) as {user_id, remark: TEXT,
     * icon: ICON (both as text=, with the fields of the moved object o), amount, num: "+N" or "-N",
     * time: "yyyy-MM-dd HH:mm"}.
     */
    private static void note(Route r, Map<String, JsonElement> p, JsonObject me, String target, double v, JsonObject o) {
        String field = target.substring(target.indexOf('.') + 1);
        for (String s : names(r.opt.get("remark"))) {
            String[] a = s.split(":", 3);
            if (v != 0 && a[0].equals(field)) {
                JsonArray moves = items(field + "_moves");
                JsonObject move = new JsonObject();
                move.addProperty("id", nextId(moves));
                move.add("user_id", me.get("id"));
                move.addProperty("remark", text(a[1], p, o));
                move.addProperty("icon", a.length > 2 ? text(a[2], p, o) : "");
                setNum(move, "amount", v);
                move.addProperty("num", (v > 0 ? "+" : "-") + figure(Math.abs(v)));
                move.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
                moves.add(move);
            }
        }
    }

    /**
     * list: days=t:v answers the items (text field t "yyyy-MM-dd HH:mm", newest first) day by day:
     * before each day's first a head row {type 0, day, time: 今天, 昨天 or the day, sub: what the
     * day's negative v take, add: what its positive v give}, each item a copy of type 1 with t cut
     * to the time (HH:mm). Paging counts the rows.
     */
    private static List<JsonObject> days(Route r, List<JsonObject> found) {
        if (!r.opt.containsKey("days")) {
            return found;
        }
        String[] a = r.opt.get("days").split(":");
        String today = LocalDate.now().toString();
        String yesterday = LocalDate.now().minusDays(1).toString();
        List<JsonObject> rows = new ArrayList<>();
        JsonObject head = null;
        double sub = 0;
        double add = 0;
        for (JsonObject item : found) {
            String t = String.valueOf(str(item.get(a[0])));
            String day = t.length() > 10 ? t.substring(0, 10) : t;
            if (head == null || !day.equals(str(head.get("day")))) {
                head = new JsonObject();
                head.addProperty("type", 0);
                head.addProperty("day", day);
                head.addProperty("time", day.equals(today) ? "今天" : day.equals(yesterday) ? "昨天" : day);
                rows.add(head);
                sub = 0;
                add = 0;
            }
            double v = num(item.get(a[1]));
            sub += v < 0 ? -v : 0;
            add += v > 0 ? v : 0;
            head.addProperty("sub", figure(sub));
            head.addProperty("add", figure(add));
            JsonObject row = item.deepCopy();
            row.addProperty("type", 1);
            row.addProperty(a[0], t.length() > 11 ? t.substring(11) : t);
            rows.add(row);
        }
        return rows;
    }

    /**
     * wrap=: own=f:c puts in the wrapper field f the token user's items of collection c; own=f:c.g
     * field g of the first of them (0 without one), e.g. the locked coins of the user's lock wallet.
     */
    private static JsonElement owned(String cg, JsonObject me) {
        String[] s = cg.split("\\.");
        JsonArray mine = new JsonArray();
        for (JsonElement e : items(s[0])) {
            if (me != null && str(me.get("id")).equals(str(e.getAsJsonObject().get("user_id")))) {
                mine.add(e.deepCopy());
            }
        }
        if (s.length == 1) {
            return mine;
        }
        JsonElement v = mine.size() == 0 ? null : mine.get(0).getAsJsonObject().get(s[1]);
        return v != null ? v : new JsonPrimitive(0);
    }

    /** A number as text: 5 as "5", 2.5 as "2.5". */
    private static String figure(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    /** A copy of seed object name, or {}. */
    private static JsonObject template(String name) {
        JsonElement t = store.get(name);
        return t != null && t.isJsonObject() ? t.getAsJsonObject().deepCopy() : new JsonObject();
    }

    /** v as a number: a number, else param v, else field v of o; "-v" is its negative. */
    private static double value(String v, Map<String, JsonElement> p, JsonObject o) {
        String name = v.startsWith("-") ? v.substring(1) : v;
        double x = name.matches("[\\d.]+") ? Double.parseDouble(name) : num(p.containsKey(name) || o == null ? p.get(name) : o.get(name));
        if (Double.isNaN(x)) {
            throw new Fail(400, "no value: " + name);
        }
        return v.startsWith("-") ? -x : x;
    }

    /** A number or numeric text as a double; NaN for anything else. */
    private static double num(JsonElement e) {
        try {
            return Double.parseDouble(String.valueOf(str(e)));
        } catch (NumberFormatException x) {
            return Double.NaN;
        }
    }

    /** Stores a whole number as a whole number (the app reads balances as long). */
    private static void setNum(JsonObject o, String f, double v) {
        if (v == Math.rint(v)) {
            o.addProperty(f, (long) v);
        } else {
            o.addProperty(f, v);
        }
    }

    /**
     * A number of shares, "a|#b": the first of a (a number) and #b (the entries of a list or comma
     * text b) that is there, else 1.
     */
    private static double shares(String spec, Function<String, JsonElement> get) {
        for (String name : spec.split("\\|")) {
            JsonElement v = get.apply(name.replace("#", ""));
            if (v != null && !v.isJsonNull() && !str(v).isEmpty()) {
                return !name.startsWith("#") ? num(v) : v.isJsonArray() ? v.getAsJsonArray().size() : splitText(str(v)).size();
            }
        }
        return 1;
    }

    /** "a,b" -> [a, b]; null -> []. */
    private static List<String> names(String s) {
        return s == null || s.isEmpty() ? Collections.emptyList() : Arrays.asList(s.split(","));
    }

    private static JsonArray items(String coll) {
        JsonElement e = store.get(coll);
        if (e == null || !e.isJsonArray()) {
            e = new JsonArray();
            store.put(coll, e);
        }
        return e.getAsJsonArray();
    }

    /** The request's params without the common ones, kept to fields= if given. */
    private static JsonObject newItem(Route r, Map<String, JsonElement> p) {
        List<String> fields = r.opt.containsKey("fields") ? Arrays.asList(r.opt.get("fields").split(",")) : null;
        JsonObject item = new JsonObject();
        p.forEach((k, v) -> {
            if (!COMMON.contains(k) && (fields == null || fields.contains(k))) {
                item.add(k, v);
            }
        });
        return item;
    }

    /**
     * store/update: split=p:f puts the text of param p, split on commas, as a list in field f;
     * copy=p:f puts the value of param p in field f too;
     * now=f puts the current time in milliseconds in field f (now=f:s in seconds, now=f:d as text
     * "yyyy-MM-dd HH:mm", now=f:+v the time v seconds later, v a number, param or field);
     * set=f:JSON puts a fixed value in f.
     */
    private static void extras(Route r, Map<String, JsonElement> p, JsonObject item) {
        for (String[] sp : pairs(r.opt.get("split"))) {
            String v = str(p.get(sp[0]));
            if (v != null) {
                JsonArray list = new JsonArray();
                for (String part : v.split(",")) {
                    if (!part.isEmpty()) {
                        list.add(part);
                    }
                }
                item.add(sp[1], list);
            }
        }
        for (String[] c : pairs(r.opt.get("copy"))) {
            if (p.containsKey(c[0])) {
                item.add(c[1], p.get(c[0]));
            }
        }
        for (String[] n : pairs(r.opt.get("now"))) {
            long now = System.currentTimeMillis();
            if ("d".equals(n[1])) {
                item.addProperty(n[0], new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(now)));
            } else {
                item.addProperty(n[0], "s".equals(n[1]) ? now / 1000
                        : n[1].startsWith("+") ? now + (long) (value(n[1].substring(1), p, item) * 1000) : now);
            }
        }
        for (String[] f : pairs(r.opt.get("set"))) {
            item.add(f[0], JsonParser.parseString(f[1]));
        }
    }

    /**
     * list, before paging: keep=REL keeps the items that have a related item of the token user
     * (see related; REL|REL: of any of them); drop=REL,REL drops the items that have one;
     * full=n:REL drops the items with at least n related items (anyone's; n: see shares(), of the
     * item's fields); within=p:f keeps the items whose number field f is from 0 to below the
     * number param p (if sent); upto=p:f keeps the items whose number field f is at most the
     * number param p (if sent); where=f:a|b keeps the items whose field f is one of a, b (each the
     * value of the param of that name if sent, else itself); sort=c:g puts the items whose id the request's user saved in c (see
     * savedIds) first, in that order; top=f:v puts the items whose field f is v before the others; mark=f:JSON sets field f
     * of the stored items kept (e.g. read once listed).
     */
    private static List<JsonObject> arrange(Route r, Map<String, JsonElement> p, JsonObject me, List<JsonObject> found) {
        if (r.opt.containsKey("keep")) {
            found.removeIf(item -> !hasRelated(r.opt.get("keep"), item, me, p));
        }
        for (String rel : names(r.opt.get("drop"))) {
            found.removeIf(item -> hasRelated(rel, item, me, p));
        }
        if (r.opt.containsKey("full")) {
            String[] a = r.opt.get("full").split(":", 2);
            found.removeIf(item -> related(a[1], item, me, false, p).size() >= shares(a[0], item::get));
        }
        for (String[] w : pairs(r.opt.get("within"))) {
            String max = str(p.get(w[0]));
            if (max != null && max.matches("\\d+")) {
                found.removeIf(item -> {
                    String v = str(item.get(w[1]));
                    return v == null || !v.matches("\\d+") || Long.parseLong(v) >= Long.parseLong(max);
                });
            }
        }
        for (String[] u : pairs(r.opt.get("upto"))) {
            double max = num(p.get(u[0]));
            if (!Double.isNaN(max)) {
                found.removeIf(item -> !(num(item.get(u[1])) <= max));
            }
        }
        for (String[] w : pairs(r.opt.get("where"))) {
            List<String> ok = new ArrayList<>();
            for (String v : w[1].split("\\|")) {
                ok.add(p.containsKey(v) ? str(p.get(v)) : v);
            }
            found.removeIf(item -> !ok.contains(str(item.get(w[0]))));
        }
        List<String> ids = r.opt.containsKey("sort") ? savedIds(r.opt.get("sort"), p) : null;
        if (ids != null) {
            found.sort(Comparator.comparingInt(item -> {
                int at = ids.indexOf(str(item.get("id")));
                return at < 0 ? ids.size() : at;
            }));
        }
        for (String[] t : pairs(r.opt.get("top"))) {
            found.sort(Comparator.comparingInt(item -> t[1].equals(str(item.get(t[0]))) ? 0 : 1));
        }
        for (String[] m : pairs(r.opt.get("mark"))) {
            found.forEach(item -> item.add(m[0], JsonParser.parseString(m[1])));
        }
        return found;
    }

    /**
     * list with wrap=: sum=f:v puts in sums field f, the sum of v (a number, a param or a field of
     * the item; sum=n:1 counts them) over the listed items, all pages.
     */
    private static void sum(Route r, Map<String, JsonElement> p, List<JsonObject> found, JsonObject sums) {
        for (String[] s : pairs(r.opt.get("sum"))) {
            double total = 0;
            for (JsonObject item : found) {
                total += value(s[1], p, item);
            }
            setNum(sums, s[0], total);
        }
    }

    /**
     * Each answered object: count=f:REL sets field f to the number of its related items (anyone's;
     * of the token user where REL names u), count=+f:REL adds that number to f, count=-f:REL
     * subtracts it (e.g. gifts left); total=f:g:REL sets field f to the sum of field g over them;
     * shares=f:n sets field f to the number n (see shares(), of the object's fields);
     * calc=f:EXPR sets field f to EXPR (see calc), to the cent;
     * until=, left=, after= (see times); has=f:REL sets field f to whether it has a related item of the
     * token user (1/0 where f holds a number, else true/false; REL|REL: of any of them); say=f:TEXT
     * sets field f to TEXT (see text; {f} also a field of the object, e.g. one just counted), and
     * say=f?COND:TEXT only where COND holds (see holds; the last that holds wins);
     * saved=f:l:c:g sets field f to the entries of its list l whose id the request's user saved in
     * c (see savedIds), in that order (nothing saved: f stays); calc skips an item lacking one of
     * its values; over=l:REL: an item that has the token user's related item (REL) takes the fields
     * of its object field l (e.g. a task done), l itself being left out.
     */
    private static void annotate(Route r, Map<String, JsonElement> p, JsonObject me, JsonElement data) {
        Iterable<JsonElement> objs = data.isJsonArray() ? data.getAsJsonArray() : Collections.singletonList(data);
        for (JsonElement o : objs) {
            if (!o.isJsonObject()) {
                continue;
            }
            JsonObject item = o.getAsJsonObject();
            for (String c : names(r.opt.get("count"))) {
                String[] t = c.split(":", 2);
                String f = t[0].replaceAll("^[+-]", "");
                boolean mine = Arrays.stream(t[1].split(":")).skip(3).anyMatch(u -> !u.contains("="));
                int n = related(t[1], item, me, mine, p).size();
                String old = str(item.get(f));
                long base = t[0].equals(f) || old == null || !old.matches("-?\\d+") ? 0 : Long.parseLong(old);
                item.addProperty(f, t[0].startsWith("-") ? base - n : base + n);
            }
            for (String c : names(r.opt.get("total"))) {
                String[] t = c.split(":", 3);
                boolean mine = Arrays.stream(t[2].split(":")).skip(3).anyMatch(u -> !u.contains("="));
                double sum = 0;
                for (JsonObject other : related(t[2], item, me, mine, p)) {
                    sum += num(other.get(t[1]));
                }
                setNum(item, t[0], sum);
            }
            for (String[] s : pairs(r.opt.get("shares"))) {
                setNum(item, s[0], shares(s[1], item::get));
            }
            for (String c : names(r.opt.get("has"))) {
                String[] h = c.split(":", 2);
                boolean has = hasRelated(h[1], item, me, p);
                JsonElement old = item.get(h[0]);
                boolean number = old != null && old.isJsonPrimitive() && old.getAsJsonPrimitive().isNumber();
                item.add(h[0], number ? new JsonPrimitive(has ? 1 : 0) : new JsonPrimitive(has));
            }
            times(r, item);
            for (String[] c : pairs(r.opt.get("calc"))) {
                try {
                    setNum(item, c[0], Math.round(calc(c[1], p, item) * 100) / 100.0);
                } catch (Fail lacking) {
                    // a value the item lacks (e.g. the discount of an amount coupon): f stays
                }
            }
            if (r.opt.containsKey("over")) {
                String[] o2 = r.opt.get("over").split(":", 2);
                JsonElement over = item.remove(o2[0]);
                if (over != null && over.isJsonObject() && hasRelated(o2[1], item, me, p)) {
                    over.getAsJsonObject().entrySet().forEach(e -> item.add(e.getKey(), e.getValue()));
                }
            }
            for (String[] t : pairs(r.opt.get("say"))) {
                String[] fc = t[0].split("\\?", 2);
                if (fc.length == 1 || holds(fc[1], p, item)) {
                    item.addProperty(fc[0], text(t[1], p, item));
                }
            }
            if (r.opt.containsKey("saved")) {
                String[] k = r.opt.get("saved").split(":", 3);
                List<String> ids = savedIds(k[2], p);
                if (ids != null && item.has(k[1]) && item.get(k[1]).isJsonArray()) {
                    JsonArray picked = new JsonArray();
                    for (String id : ids) {
                        for (JsonElement e : item.getAsJsonArray(k[1])) {
                            if (e.isJsonObject() && id.equals(str(e.getAsJsonObject().get("id")))) {
                                picked.add(e);
                            }
                        }
                    }
                    item.add(k[0], picked);
                }
            }
        }
    }

    /**
     * An answered object's times, t being a field in milliseconds: until=f:t:v makes field f read v
     * until time t has come (e.g. still being made); left=f:t sets field f to the whole seconds
     * left until time t, 0 once it has come (or without t); after=f:t:d sets field f to the date
     * (yyyy-MM-dd) d days after the date text field t starts with (e.g. when a record expires).
     */
    private static void times(Route r, JsonObject item) {
        long now = System.currentTimeMillis();
        for (String u : names(r.opt.get("until"))) {
            String[] a = u.split(":", 3);
            if (num(item.get(a[1])) > now) {
                item.add(a[0], JsonParser.parseString(a[2]));
            }
        }
        for (String[] l : pairs(r.opt.get("left"))) {
            double t = num(item.get(l[1]));
            item.addProperty(l[0], t > now ? (long) Math.ceil((t - now) / 1000) : 0);
        }
        for (String u : names(r.opt.get("after"))) {
            String[] a = u.split(":");
            String t = str(item.get(a[1]));
            if (t != null && t.length() >= 10) {
                item.addProperty(a[0], LocalDate.parse(t.substring(0, 10)).plusDays(Long.parseLong(a[2])).toString());
            }
        }
    }

    /** EXPR: numbers, params or fields of o (see value) joined by + - * /, worked left to right. */
    private static double calc(String expr, Map<String, JsonElement> p, JsonObject o) {
        Matcher m = Pattern.compile("([-+*/]?)([^-+*/]+)").matcher(expr);
        double x = 0;
        while (m.find()) {
            double v = value(m.group(2), p, o);
            String op = m.group(1);
            x = op.equals("-") ? x - v : op.equals("*") ? x * v : op.equals("/") ? x / v : x + v;
        }
        return x;
    }

    /**
     * COND "a=b": the text of a (a param, else field a of o) is b; "a>=b": as numbers, each a
     * number, a param or a field of o (see value).
     */
    private static boolean holds(String cond, Map<String, JsonElement> p, JsonObject o) {
        String[] ab = cond.split(">?=", 2);
        if (cond.contains(">=")) {
            return value(ab[0], p, o) >= value(ab[1], p, o);
        }
        return ab[1].equals(str(p.containsKey(ab[0]) || o == null ? p.get(ab[0]) : o.get(ab[0])));
    }

    /** Whether the item has a related item of the token user for any REL of "REL|REL". */
    private static boolean hasRelated(String rels, JsonObject item, JsonObject me, Map<String, JsonElement> p) {
        for (String rel : rels.split("\\|")) {
            if (!related(rel, item, me, true, p).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * REL "c:f2:f1[:u][:k=v...]": the items of collection c whose field f2 equals the item's field
     * f1 (a list or comma text: any of its entries; f2 and f1 empty: any item) and whose fields k
     * equal v (k!=v: differ from v; v a param's value where the request has one; k<=v: are at most
     * v, a number or param); mine: also whose field u (default user_id) is the token user's id.
     */
    private static List<JsonObject> related(String rel, JsonObject item, JsonObject me, boolean mine, Map<String, JsonElement> p) {
        String[] s = rel.split(":");
        String userField = "user_id";
        List<String[]> fixed = new ArrayList<>();
        for (int i = 3; i < s.length; i++) {
            Matcher m = Pattern.compile("(\\w+)(!=|<=|=)(.*)").matcher(s[i]);
            if (m.matches()) {
                fixed.add(new String[]{m.group(1), m.group(2), m.group(3)});
            } else {
                userField = s[i];
            }
        }
        JsonElement k = item.get(s[2]);
        List<JsonElement> keys = new ArrayList<>();
        if (k != null && k.isJsonArray()) {
            k.getAsJsonArray().forEach(keys::add);
        } else if (str(k) != null) {
            splitText(str(k)).forEach(keys::add);
        }
        String user = me == null ? null : str(me.get("id"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : items(s[0])) {
            JsonObject other = e.getAsJsonObject();
            boolean match = (s[1].isEmpty() || keys.stream().anyMatch(key -> String.valueOf(str(key)).equals(str(other.get(s[1])))))
                    && (!mine || user != null && user.equals(str(other.get(userField))));
            for (String[] f : fixed) {
                String v = str(other.get(f[0]));
                String want = p.containsKey(f[2]) ? str(p.get(f[2])) : f[2];
                match = match && (f[1].equals("<=") ? num(other.get(f[0])) <= value(f[2], p, null)
                        : f[1].equals("=") == want.equals(v));
            }
            if (match) {
                found.add(other);
            }
        }
        return found;
    }

    /**
     * "c:g": the ids the request's user saved last, i.e. field g (a list, or text "3,1") of the
     * last item of collection c whose user_id is the request's; null if none.
     */
    private static List<String> savedIds(String cg, Map<String, JsonElement> p) {
        String[] s = cg.split(":");
        List<String> ids = null;
        for (JsonElement e : items(s[0])) {
            JsonElement g = e.getAsJsonObject().get(s[1]);
            if (g != null && str(p.get("user_id")) != null && str(p.get("user_id")).equals(str(e.getAsJsonObject().get("user_id")))) {
                ids = new ArrayList<>();
                for (JsonElement id : g.isJsonArray() ? g.getAsJsonArray() : splitText(str(g))) {
                    ids.add(str(id));
                }
            }
        }
        return ids;
    }

    private static JsonArray splitText(String text) {
        JsonArray list = new JsonArray();
        for (String part : text.split(",")) {
            if (!part.isEmpty()) {
                list.add(part);
            }
        }
        return list;
    }

    /**
     * store/update, after extras (item: the new item or the changes; old: the stored item):
     * head=p:f puts the text of param p up to its first comma in field f; fill=f:c:f1:f2:g puts in
     * field f the field g of the object of collection c (at any depth, deepest first) whose f2
     * equals the item's f1 (when the item has f1; a list: for each entry; g.0: the first entry of
     * list g), for each of several;
     * flip=f:a:b sets field f to b where the stored item has a, else to a.
     */
    private static void derive(Route r, Map<String, JsonElement> p, JsonObject item, JsonObject old) {
        for (String[] h : pairs(r.opt.get("head"))) {
            String v = str(p.get(h[0]));
            if (v != null) {
                item.addProperty(h[1], v.split(",")[0]);
            }
        }
        for (String fill : names(r.opt.get("fill"))) {
            String[] s = fill.split(":");
            JsonElement key = item.get(s[2]);
            if (key != null && key.isJsonArray()) {
                // a list: each entry that names an object is replaced by its field g
                JsonArray list = new JsonArray();
                for (JsonElement e : key.getAsJsonArray()) {
                    JsonObject found = deepFind(items(s[1]), s[3], str(e));
                    list.add(found != null && found.has(s[4]) ? found.get(s[4]) : e);
                }
                item.add(s[0], list);
                continue;
            }
            JsonObject found = str(key) == null ? null : deepFind(items(s[1]), s[3], str(key));
            // g.0: the first entry of list g (none: nothing)
            JsonElement g = found == null || !s[4].endsWith(".0") ? null : found.get(s[4].substring(0, s[4].length() - 2));
            if (g != null && g.isJsonArray() && g.getAsJsonArray().size() > 0) {
                item.add(s[0], g.getAsJsonArray().get(0));
            } else if (found != null && found.has(s[4])) {
                item.add(s[0], found.get(s[4]));
            }
        }
        if (r.opt.containsKey("flip")) {
            String[] f = r.opt.get("flip").split(":");
            item.addProperty(f[0], f[1].equals(str(old.get(f[0]))) ? f[2] : f[1]);
        }
    }

    /**
     * store, and the item a toggle adds: also=c:NAME:u adds to collection c a copy of seed object
     * NAME whose text values "{f}" are the new item's field f (whole, or within the text), when
     * the item's field u is set and is not the token user's id (what someone did, e.g. a notice
     * for the owner of what was commented on).
     */
    private static void also(Route r, JsonObject me, JsonObject item) {
        for (String a : names(r.opt.get("also"))) {
            String[] s = a.split(":");
            String to = str(item.get(s[2]));
            if (to == null || to.isEmpty() || to.equals("0") || me != null && to.equals(str(me.get("id")))) {
                continue;
            }
            JsonObject copy = template(s[1]);
            for (Map.Entry<String, JsonElement> e : copy.entrySet()) {
                String v = e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : null;
                if (v != null && v.matches("\\{\\w+}")) {
                    JsonElement whole = item.get(v.substring(1, v.length() - 1));
                    e.setValue(whole == null ? JsonNull.INSTANCE : whole);
                } else if (v != null && v.contains("{")) {
                    e.setValue(new JsonPrimitive(text(v, Collections.emptyMap(), item)));
                }
            }
            copy.addProperty("id", nextId(items(s[0])));
            items(s[0]).add(copy);
        }
    }

    /** toggle: user=uf:f copies field uf of the user whose token the request carries into the new item's f. */
    private static void addUser(Route r, Map<String, JsonElement> p, JsonObject item) {
        JsonObject user = currentUser(p);
        for (String[] u : pairs(r.opt.get("user"))) {
            if (user != null && user.has(u[0])) {
                item.add(u[1], user.get(u[0]));
            }
        }
    }

    /**
     * Gives the item a new id (also under each ids= field), fresh gen= values, the text= values
     * (see text), the repeat= list, and adds it. repeat=l:n:f:TEXT: list field l is n (a number,
     * param or field) objects {id, f: TEXT}, {i} in TEXT being the object's number from 1, its id
     * the item's id * 1000 + i.
     */
    private static JsonObject add(Route r, Map<String, JsonElement> p, JsonArray items, JsonObject item) {
        long id = nextId(items);
        item.addProperty("id", id);
        for (String[] f : pairs(r.opt.get("ids"))) {
            item.addProperty(f[0], id);
        }
        for (String[] f : pairs(r.opt.get("gen"))) {
            item.addProperty(f[0], UUID.randomUUID().toString().replace("-", ""));
        }
        for (String[] t : pairs(r.opt.get("text"))) {
            item.addProperty(t[0], text(t[1], p, item));
        }
        if (r.opt.containsKey("repeat")) {
            String[] a = r.opt.get("repeat").split(":", 4);
            JsonArray list = new JsonArray();
            for (int i = 1; i <= value(a[1], p, item); i++) {
                JsonObject o = new JsonObject();
                o.addProperty("id", id * 1000 + i);
                o.addProperty(a[2], text(a[3].replace("{i}", String.valueOf(i)), p, item));
                list.add(o);
            }
            item.add(a[0], list);
        }
        items.add(item);
        return item;
    }

    /**
     * TEXT with "{p}" being param p (else field p of the item; {base}: the server's URL) and
     * "{p:-4}" its last 4 characters.
     */
    private static String text(String pattern, Map<String, JsonElement> p, JsonObject item) {
        Matcher m = Pattern.compile("\\{(\\w+)(?::-(\\d+))?}").matcher(pattern);
        StringBuffer text = new StringBuffer();
        while (m.find()) {
            String name = m.group(1);
            String v = String.valueOf(p.containsKey(name) ? str(p.get(name)) : name.equals("base") ? baseUrl : str(item.get(name)));
            int n = m.group(2) == null ? v.length() : Math.min(v.length(), Integer.parseInt(m.group(2)));
            m.appendReplacement(text, Matcher.quoteReplacement(v.substring(v.length() - n)));
        }
        m.appendTail(text);
        return text.toString();
    }

    private static long nextId(JsonArray items) {
        long max = 0;
        for (JsonElement e : items) {
            JsonElement id = e.getAsJsonObject().get("id");
            if (id != null && id.isJsonPrimitive() && id.getAsString().matches("\\d+")) {
                max = Math.max(max, id.getAsLong());
            }
        }
        return max + 1;
    }

    /**
     * Items whose fields equal the request params named by the by= pairs. Loose (list, count): a
     * pair whose param is missing or empty is skipped. Otherwise a missing param matches nothing.
     */
    private static List<JsonObject> find(JsonArray items, List<String[]> by, Map<String, JsonElement> p, boolean loose) {
        List<JsonObject> found = new ArrayList<>();
        outer:
        for (JsonElement e : items) {
            for (String[] b : by) {
                String v = param(p, b[0]);
                if (loose && (v == null || v.isEmpty())) {
                    continue;
                }
                if (v == null || !v.equals(str(e.getAsJsonObject().get(b[1])))) {
                    continue outer;
                }
            }
            found.add(e.getAsJsonObject());
        }
        return found;
    }

    /** The first of the params named "p1|p3" that the request sends, as text, or null. */
    private static String param(Map<String, JsonElement> p, String names) {
        String v = null;
        for (String name : names.split("\\|")) {
            v = v != null ? v : str(p.get(name));
        }
        return v;
    }

    private static JsonObject first(List<JsonObject> found, Route r) {
        if (found.isEmpty()) {
            throw fail(r);
        }
        return found.get(0);
    }

    /** The route's failure (fail=CODE:MSG, default 404:not found). */
    private static Fail fail(Route r) {
        String[] fail = r.opt.getOrDefault("fail", "404:not found").split(":", 2);
        return new Fail(Integer.parseInt(fail[0]), fail.length > 1 ? fail[1] : "");
    }

    /** The user whose token is the request's token, or null. */
    private static JsonObject currentUser(Map<String, JsonElement> p) {
        String token = str(p.get("token"));
        if (token == null || token.isEmpty()) {
            return null;
        }
        List<String[]> by = Collections.singletonList(new String[]{"token", "token"});
        List<JsonObject> found = find(items("users"), by, p, false);
        return found.isEmpty() ? null : found.get(0);
    }

    /** "a:b,c" -> [a,b], [c,c]. */
    private static List<String[]> pairs(String s) {
        List<String[]> list = new ArrayList<>();
        if (s != null && !s.isEmpty()) {
            for (String pair : s.split(",")) {
                String[] ab = pair.split(":", 2);
                list.add(new String[]{ab[0], ab.length > 1 ? ab[1] : ab[0]});
            }
        }
        return list;
    }

    private static String firstParam(Map<String, JsonElement> p, String names) {
        for (String n : names.split(",")) {
            if (p.get(n) != null) {
                return str(p.get(n));
            }
        }
        return null;
    }

    private static String str(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static Request readRequest(HttpExchange ex, String type) throws IOException {
        Request req = new Request();
        parseForm(ex.getRequestURI().getRawQuery(), req.params);
        byte[] body = ex.getRequestBody().readAllBytes();
        String t = type == null ? "" : type.toLowerCase();
        if (t.startsWith("multipart/")) {
            parseMultipart(body, type.substring(t.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim(), req);
        } else if (t.contains("json")) {
            if (body.length > 0) {
                JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject()
                        .entrySet().forEach(e -> req.params.put(e.getKey(), e.getValue()));
            }
        } else if (t.startsWith("text/plain")) {
            req.params.put("body", new JsonPrimitive(new String(body, StandardCharsets.UTF_8)));
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), req.params);
        }
        return req;
    }

    private static void parseForm(String s, Map<String, JsonElement> params) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            String[] kv = pair.split("=", 2);
            // '+' is kept as a plus: OkHttp sends a space as %20.
            params.put(decode(kv[0]), new JsonPrimitive(kv.length > 1 ? decode(kv[1]) : ""));
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    /** Parts split on "--boundary"; the part with a filename is the file, the others are params. */
    private static void parseMultipart(byte[] body, String boundary, Request req) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int at = all.indexOf(delimiter);
        while (at >= 0) {
            int start = at + delimiter.length();
            if (all.startsWith("--", start)) {
                break;
            }
            int next = all.indexOf(delimiter, start);
            String part = all.substring(start, next < 0 ? all.length() : next);
            part = part.startsWith("\r\n") ? part.substring(2) : part;
            part = part.endsWith("\r\n") ? part.substring(0, part.length() - 2) : part;
            int split = part.indexOf("\r\n\r\n");
            if (split >= 0) {
                String head = part.substring(0, split);
                byte[] content = part.substring(split + 4).getBytes(StandardCharsets.ISO_8859_1);
                String name = headerValue(head, "name");
                String fileName = headerValue(head, "filename");
                if (fileName != null) {
                    req.fileField = name;
                    req.fileName = fileName;
                    req.file = content;
                } else if (name != null) {
                    req.params.put(name, new JsonPrimitive(new String(content, StandardCharsets.UTF_8)));
                }
            }
            at = next;
        }
    }

    private static String headerValue(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = head.indexOf(";" + key + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int from = i + key.length() + 3;
        return new String(head.substring(from, head.indexOf('"', from)).getBytes(StandardCharsets.ISO_8859_1),
                StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange ex, boolean appPhp, int code, String msg, JsonElement data) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty(appPhp ? "status" : "code", code);
        o.addProperty(appPhp ? "return_msg" : "msg", msg);
        if (data != null) {
            o.add("data", data);
        }
        byte[] json = GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
        byte[] body = appPhp ? Base64.getEncoder().encode(json) : json;
        ex.getResponseHeaders().set("Content-Type", appPhp ? "text/plain; charset=utf-8" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Serves a file of the files folder, whole (200) or from a "Range: bytes=N-[M]" (206). */
    private static void serveFile(HttpExchange ex, String name) throws IOException {
        File f = new File(filesDir, name);
        if (!f.isFile() && new File(shippedDir, name).isFile()) {
            f = new File(shippedDir, name);
        }
        if (!name.contains("..") && !f.isFile() && name.endsWith(".apk")) {
            makeApk(f);
        }
        if (!name.contains("..") && !f.isFile() && name.matches(".*\\.(png|jpg)")) {
            makeImage(f);
        }
        if (!name.contains("..") && !f.isFile() && name.endsWith(".html")) {
            makePage(f, baseUrl + ex.getRequestURI().getPath());
        }
        if (name.contains("..") || !f.isFile()) {
            System.err.println("backend: no file " + name);
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        long length = f.length();
        long from = 0;
        long to = length - 1;
        int code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range != null && range.startsWith("bytes=")) {
            String[] fromTo = range.substring(6).split("-", 2);
            if (fromTo[0].trim().isEmpty()) {
                from = Math.max(0, length - Long.parseLong(fromTo[1].trim()));
            } else {
                from = Long.parseLong(fromTo[0].trim());
                if (fromTo.length > 1 && !fromTo[1].trim().isEmpty()) {
                    to = Math.min(to, Long.parseLong(fromTo[1].trim()));
                }
            }
            if (from >= length || from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                ex.sendResponseHeaders(416, -1);
                ex.close();
                return;
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        String mime = name.endsWith(".apk") ? "application/vnd.android.package-archive" : URLConnection.guessContentTypeFromName(name);
        ex.getResponseHeaders().set("Content-Type", mime != null ? mime : "application/octet-stream");
        long count = to - from + 1;
        ex.sendResponseHeaders(code, count > 0 ? count : -1);
        try (OutputStream out = ex.getResponseBody(); RandomAccessFile in = new RandomAccessFile(f, "r")) {
            in.seek(from);
            byte[] buf = new byte[8192];
            while (count > 0) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, count));
                if (n < 0) {
                    break;
                }
                out.write(buf, 0, n);
                count -= n;
            }
        }
    }

    /**
     * A picture of one solid colour (from its name): the size its name gives as WxH (e.g.
     * w4_1_768x1024.png), else 96 px square for icons (icon, avatar, area, welfare, circle, vip,
     * coin/), 720x300 for banners and covers (banner, cover, detail, bg), 480 px square for the
     * others (screenshots, posts, AI art).
     */
    private static synchronized void makeImage(File f) throws IOException {
        if (f.isFile()) {
            return;
        }
        f.getParentFile().mkdirs();
        String name = f.getPath().replace(File.separatorChar, '/');
        String use = name.substring(name.lastIndexOf('/') + 1);
        boolean wide = use.matches(".*(banner|cover|detail|bg).*");
        boolean icon = !wide && (use.matches(".*(icon|avatar|area|welfare|circle|vip).*") || name.contains("/coin/"));
        Matcher size = Pattern.compile("(\\d{2,4})x(\\d{2,4})").matcher(use);
        boolean sized = size.find();
        int w = sized ? Integer.parseInt(size.group(1)) : wide ? 720 : icon ? 96 : 480;
        int h = sized ? Integer.parseInt(size.group(2)) : wide ? 300 : w;
        int[] pixels = new int[w * h];
        Arrays.fill(pixels, Color.HSBtoRGB((use.hashCode() & 0xff) / 256f, 0.5f, 0.85f));
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, w, h, pixels, 0, w);
        File tmp = new File(f.getPath() + ".tmp");
        ImageIO.write(image, name.endsWith(".png") ? "png" : "jpg", tmp);
        Files.move(tmp.toPath(), f.toPath());
    }

    /**
     * A plain page whose title and heading are the title of the stored item that names its URL
     * (its article_title, title, game_name or name), else the file's name.
     */
    private static synchronized void makePage(File f, String url) throws IOException {
        if (f.isFile()) {
            return;
        }
        String title = null;
        synchronized (store) {
            for (String key : Arrays.asList("article_title", "title", "game_name", "name")) {
                for (JsonElement e : new TreeMap<>(store).values()) {
                    title = title != null ? title : titleOf(e, url, key);
                }
            }
        }
        if (title == null) {
            title = f.getName().replaceAll("\\.html$", "");
        }
        title = title.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        f.getParentFile().mkdirs();
        File tmp = new File(f.getPath() + ".tmp");
        Files.write(tmp.toPath(), ("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head>\n<body><h1>" + title + "</h1></body></html>\n").getBytes(StandardCharsets.UTF_8));
        Files.move(tmp.toPath(), f.toPath());
    }

    /** Field key of the first object in e (at any depth) that has key and a field equal to url. */
    private static String titleOf(JsonElement e, String url, String key) {
        if (e.isJsonArray()) {
            for (JsonElement child : e.getAsJsonArray()) {
                String t = titleOf(child, url, key);
                if (t != null) {
                    return t;
                }
            }
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            for (Map.Entry<String, JsonElement> field : o.entrySet()) {
                if (url.equals(str(field.getValue())) && o.has(key)) {
                    return str(o.get(key));
                }
            }
            for (Map.Entry<String, JsonElement> field : o.entrySet()) {
                String t = titleOf(field.getValue(), url, key);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** A zip with a manifest entry and 256 KB of stored filler, the same for the same name. */
    private static synchronized void makeApk(File f) throws IOException {
        if (f.isFile()) {
            return;
        }
        f.getParentFile().mkdirs();
        byte[] filler = new byte[256 * 1024];
        new Random(f.getName().hashCode()).nextBytes(filler);
        File tmp = new File(f.getPath() + ".tmp");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(tmp))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest package=\"stand.in." + f.getName().replaceAll("\\W", "_") + "\"/>\n")
                    .getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(filler);
        }
        Files.move(tmp.toPath(), f.toPath());
    }
}
