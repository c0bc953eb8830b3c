// Replacement for the app's web API (no copy of the real server can be had): a small HTTP server on
// loopback that answers the requests the app's own request code makes (s7.StepContext and the flow
// steps), from the files of one data folder. Written from the app's callers; it holds no answer of
// its own: accounts, catalogue, rankings, books and files all come from the data folder.
//
// Data folder layout:
//   accounts/<account>.json   {"password": "...", any login field ("displayName", "accountType", ...),
//                              "subAccounts": [{"id", "account"}], "services": [{"id", "name"}],
//                              "ads": [{"id", "imageUrl", "linkUrl"}], "padAds": [...],
//                              "available": [{"content_id", "buyout", "tag"}],
//                              "assignments": [{"sub_account", "content_id", "read", "due_date"}]}
//   contents/<id>/content.json  catalogue row and brief ("id", "name", "version", "category_id", ...)
//   contents/<id>/cover.png     cover, contents/<id>/book.zip   book archive (or the book unpacked
//                               in contents/<id>/book/, zipped when asked for),
//   contents/<id>/attachments.json  attachment list, contents/<id>/files/<name>  attachment files
//                               (an archive <x>.zip may stand unpacked in files/<x>/),
//   contents/<id>/preview.mp4   preview clip
//   catalogue.json   {"ages", "ageShip", "subCategories", "news", "paid", "monthLike"}
//   ranking.json     {"week": [content ids], "month": [content ids]}
//   libraries.json   [{"code", "name"}]
//   tokens.json      {"<token>": "<account>"}: sign-in tokens of the library portals (optional)
//   any other file is served under files/<path>
// Relative "thumb_url", "imageUrl" and "url" values are answered as absolute URLs of this server.
package tw.com.gardatro.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class WebApiServer {

    /** The path under which the API answers; the app's base URL setting ends with it. */
    public static final String ROOT = "/hafamily-ws/";

    private final File data;
    private final HttpServer server;
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** Sign-in tokens the CHT page gave out, and their accounts. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** "account/content id" of borrowed books given back through "return". */
    private final Set<String> returned = ConcurrentHashMap.newKeySet();
    /** Usage records received, per account, in the order they came. */
    private final Map<String, List<JSONObject>> usage = new ConcurrentHashMap<>();

    private WebApiServer(File data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(ROOT, this::handle);
    }

    /** Starts a server on 127.0.0.1 (port 0: any free port) answering from the folder data. */
    public static WebApiServer start(File data, int port) throws IOException {
        WebApiServer s = new WebApiServer(data, port);
        s.server.start();
        return s;
    }

    /** The base URL to put into the app's setting, e.g. http://127.0.0.1:40123/hafamily-ws/ */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + ROOT;
    }

    public void stop() {
        server.stop(0);
    }

    /** The usage records received for account, as JSON objects. */
    public List<JSONObject> getUsage(String account) {
        List<JSONObject> l = usage.get(account);
        return l == null ? new ArrayList<>() : new ArrayList<>(l);
    }

    private static final class Refusal extends Exception {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(ROOT.length());
            Map<String, String> p = params(ex);
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + ROOT;
            if (path.startsWith("files/")) {
                sendFile(ex, file(path.substring("files/".length())));
                return;
            }
            switch (path) {
                case "login":
                    sendJson(ex, login(p, base));
                    break;
                case "catalogue":
                    account(p);
                    sendJson(ex, absolute(read("catalogue.json"), base));
                    break;
                case "books":
                    sendJson(ex, books(account(p), p.get("id"), base));
                    break;
                case "ranking":
                    sendJson(ex, ranking(account(p), p.get("type")));
                    break;
                case "brief":
                    sendJson(ex, absolute(content(p.get("id")), base));
                    break;
                case "status":
                    sendJson(ex, new JSONObject().put("status", status(account(p), p.get("id"))));
                    break;
                case "book":
                    sendBytes(ex, entitled(account(p), p.get("id"), "book.zip"));
                    break;
                case "attachments":
                    sendJson(ex, absolute(read("contents/" + id(p.get("id")) + "/attachments.json"), base));
                    break;
                case "attachment":
                    sendBytes(ex, entitled(account(p), p.get("id"), "files/" + name(p.get("file"))));
                    break;
                case "stream":
                    sendJson(ex, stream(p, base));
                    break;
                case "preview":
                    sendFile(ex, file("contents/" + id(p.get("id")) + "/preview.mp4"));
                    break;
                case "search":
                    sendJson(ex, search(account(p), p.get("keyword"), base));
                    break;
                case "usage":
                    sendJson(ex, usage(account(p), p.get("logs")));
                    break;
                case "return":
                    sendJson(ex, giveBack(account(p), p.get("id")));
                    break;
                case "cht_login_to_cht_service.jsp":
                    send(ex, 200, "text/html; charset=utf-8", chtPage(base).getBytes(StandardCharsets.UTF_8));
                    break;
                case "cht_return":
                    ex.getResponseHeaders().set("Location", chtReturn(p, base));
                    send(ex, 302, "text/html", new byte[0]);
                    break;
                case "libraries":
                    sendJson(ex, new JSONObject().put("libraries", new JSONArray(text(file("libraries.json")))));
                    break;
                default:
                    throw new Refusal(404, "no such request: " + path);
            }
        } catch (Refusal r) {
            send(ex, r.status, "application/json",
                    jsonBytes(error(r.getMessage())));
        } catch (JSONException | RuntimeException e) {
            send(ex, 500, "application/json", jsonBytes(error(String.valueOf(e))));
        } finally {
            ex.close();
        }
    }

    private static JSONObject error(String message) {
        try {
            return new JSONObject().put("error", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- requests ----

    private JSONObject login(Map<String, String> p, String base) throws Refusal, IOException, JSONException {
        String account = p.get("account");
        String password = p.get("password");
        String byToken = "".equals(password) ? token(account) : null;
        if (byToken != null) {
            account = byToken;
        }
        File f = account == null || !account.matches("[A-Za-z0-9_.@-]+") ? null
                : new File(data, "accounts/" + account + ".json");
        if (f == null || !f.isFile() || password == null) {
            throw new Refusal(401, "帳號或密碼錯誤");
        }
        JSONObject acc = new JSONObject(text(f));
        if (byToken == null && !password.equals(acc.optString("password"))) {
            throw new Refusal(401, "帳號或密碼錯誤");
        }
        JSONObject out = absolute(acc, base);
        out.remove("password");
        out.remove("available");
        out.remove("assignments");
        out.put("account", account);
        String key = UUID.randomUUID().toString();
        sessions.put(key, account);
        out.put("sessionKey", key);
        return out;
    }

    /**
     * The account a sign-in token stands for: one the CHT page gave out, or one of tokens.json (the
     * tokens a library portal gives out, which is not rebuilt here); else null.
     */
    private String token(String token) throws IOException, JSONException {
        if (token == null) {
            return null;
        }
        if (tokens.containsKey(token)) {
            return tokens.get(token);
        }
        File f = new File(data, "tokens.json");
        return f.isFile() ? new JSONObject(text(f)).optString(token, null) : null;
    }

    /** The CHT sign-in page: a form asking for the account and password. */
    private static String chtPage(String base) {
        return "<html><body><form method=\"post\" action=\"" + base + "cht_return\">"
                + "<input name=\"account\"><input name=\"password\" type=\"password\">"
                + "<input type=\"submit\"></form></body></html>";
    }

    /** The CHT form's answer: the page returns to the app with a new sign-in token, or refuses. */
    private String chtReturn(Map<String, String> p, String base) throws Refusal, IOException, JSONException {
        login(p, base);
        String token = UUID.randomUUID().toString();
        tokens.put(token, p.get("account"));
        return base + "api_login?token=" + token;
    }

    /**
     * The contents the account may read or has borrowed, and those for sale (the catalogue's paid
     * contents), with its availability and assignments.
     */
    private JSONObject books(String account, String ownerId, String base) throws Refusal, IOException, JSONException {
        JSONObject acc = accountData(account);
        boolean owner = false;
        for (String list : new String[]{"services", "subAccounts"}) {
            JSONArray a = acc.optJSONArray(list);
            for (int i = 0; a != null && i < a.length(); i++) {
                owner |= a.getJSONObject(i).optString("id").equals(ownerId);
            }
        }
        if (!owner) {
            throw new Refusal(404, "unknown id: " + ownerId);
        }
        JSONArray contents = new JSONArray();
        JSONArray assignments = assignments(account, acc);
        JSONArray available = acc.optJSONArray("available");
        if (available == null) {
            available = new JSONArray();
        }
        File catalogue = new File(data, "catalogue.json");
        JSONArray paid = catalogue.isFile() ? new JSONObject(text(catalogue)).optJSONArray("paid") : null;
        JSONArray forSale = new JSONArray();
        for (int i = 0; paid != null && i < paid.length(); i++) {
            forSale.put(new JSONObject().put("content_id", paid.getJSONObject(i).getString("id")));
        }
        for (JSONArray a : new JSONArray[]{available, assignments, forSale}) {
            for (int i = 0; i < a.length(); i++) {
                String id = a.getJSONObject(i).getString("content_id");
                if (new File(data, "contents/" + id + "/content.json").isFile()) {
                    contents.put(absolute(content(id), base));
                }
            }
        }
        return new JSONObject().put("contents", contents).put("available", available)
                .put("assignments", assignments);
    }

    private JSONArray assignments(String account, JSONObject acc) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray a = acc.optJSONArray("assignments");
        for (int i = 0; a != null && i < a.length(); i++) {
            if (!returned.contains(account + "/" + a.getJSONObject(i).optString("content_id"))) {
                out.put(a.getJSONObject(i));
            }
        }
        return out;
    }

    private JSONObject ranking(String account, String type) throws Refusal, IOException, JSONException {
        JSONArray ids = read("ranking.json").optJSONArray(type);
        if (ids == null) {
            throw new Refusal(404, "unknown ranking: " + type);
        }
        JSONArray out = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            out.put(new JSONObject().put("content_id", ids.getString(i)).put("sort", i + 1));
        }
        return new JSONObject().put("type", type).put("ranking", out);
    }

    /** 1 while the account may read the book (available, or borrowed and not due), else 0. */
    private int status(String account, String id) throws Refusal, IOException, JSONException {
        content(id);
        return entitledTo(account, id) ? 1 : 0;
    }

    private boolean entitledTo(String account, String id) throws Refusal, IOException, JSONException {
        JSONObject acc = accountData(account);
        JSONArray av = acc.optJSONArray("available");
        for (int i = 0; av != null && i < av.length(); i++) {
            if (id.equals(av.getJSONObject(i).optString("content_id"))) {
                return true;
            }
        }
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        JSONArray as = assignments(account, acc);
        for (int i = 0; i < as.length(); i++) {
            JSONObject a = as.getJSONObject(i);
            if (id.equals(a.optString("content_id")) && a.optString("due_date").compareTo(today) >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The file name of book id, once the account is known to be entitled to it. An archive
     * ("x.zip") that is not there but whose folder ("x/", or "book/" for "book.zip") is, is zipped
     * from that folder.
     */
    private byte[] entitled(String account, String id, String name) throws Refusal, IOException, JSONException {
        content(id);
        if (!entitledTo(account, id)) {
            throw new Refusal(403, "not available to " + account + ": " + id);
        }
        File dir = new File(data, "contents/" + id + "/" + name.replaceAll("\\.zip$", ""));
        if (name.endsWith(".zip") && !new File(data, "contents/" + id + "/" + name).isFile() && dir.isDirectory()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                addTree(zip, dir, "");
            }
            return out.toByteArray();
        }
        return Files.readAllBytes(file("contents/" + id + "/" + name).toPath());
    }

    private static void addTree(ZipOutputStream zip, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        java.util.Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                addTree(zip, f, prefix + f.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + f.getName()));
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        }
    }

    private JSONObject stream(Map<String, String> p, String base) throws Refusal, IOException, JSONException {
        String id = id(p.get("id"));
        String name = name(p.get("file"));
        try {
            file("contents/" + id + "/files/" + name);
        } catch (Refusal r) {
            // an attachment it does not have: an error code and no place to play, as the screens read it
            return new JSONObject().put("errorCode", r.status);
        }
        String url = base + "attachment?session=" + enc(p.get("session")) + "&id=" + enc(id) + "&file=" + enc(name);
        return new JSONObject().put("errorCode", 0).put("data", url)
                .put("resolutions", new JSONArray().put(new JSONObject().put("name", "default").put("url", url)));
    }

    private JSONObject search(String account, String keyword, String base) throws Refusal, IOException, JSONException {
        if (keyword == null) {
            throw new Refusal(400, "no keyword");
        }
        JSONArray out = new JSONArray();
        File[] dirs = new File(data, "contents").listFiles();
        for (int i = 0; dirs != null && i < dirs.length; i++) {
            File f = new File(dirs[i], "content.json");
            if (f.isFile()) {
                JSONObject c = new JSONObject(text(f));
                if (c.optString("name").contains(keyword) || c.optString("description").contains(keyword)) {
                    out.put(absolute(c, base));
                }
            }
        }
        return new JSONObject().put("contents", out);
    }

    private JSONObject usage(String account, String logs) throws Refusal, JSONException {
        if (logs == null) {
            throw new Refusal(400, "no logs");
        }
        JSONArray a = new JSONArray(logs);
        List<JSONObject> l = usage.computeIfAbsent(account, k -> new ArrayList<>());
        synchronized (l) {
            for (int i = 0; i < a.length(); i++) {
                l.add(a.getJSONObject(i));
            }
        }
        return new JSONObject().put("saved", a.length());
    }

    private JSONObject giveBack(String account, String id) throws Refusal, IOException, JSONException {
        JSONArray as = assignments(account, accountData(account));
        for (int i = 0; i < as.length(); i++) {
            if (as.getJSONObject(i).optString("content_id").equals(id)) {
                returned.add(account + "/" + id);
                return new JSONObject().put("returned", id);
            }
        }
        throw new Refusal(404, "not borrowed: " + id);
    }

    // ---- data ----

    private String account(Map<String, String> p) throws Refusal {
        String key = p.get("session");
        String account = key == null ? null : sessions.get(key);
        if (account == null) {
            throw new Refusal(401, "請重新登入");
        }
        return account;
    }

    private JSONObject accountData(String account) throws Refusal, IOException, JSONException {
        return new JSONObject(text(file("accounts/" + account + ".json")));
    }

    private JSONObject content(String id) throws Refusal, IOException, JSONException {
        return new JSONObject(text(file("contents/" + id(id) + "/content.json")));
    }

    private static String id(String id) throws Refusal {
        if (id == null || !id.matches("[A-Za-z0-9_.-]+")) {
            throw new Refusal(404, "unknown id: " + id);
        }
        return id;
    }

    private static String name(String name) throws Refusal {
        if (name == null || name.contains("/") || name.contains("..")) {
            throw new Refusal(404, "unknown file: " + name);
        }
        return name;
    }

    private JSONObject read(String path) throws Refusal, IOException, JSONException {
        return new JSONObject(text(file(path)));
    }

    private File file(String path) throws Refusal {
        File f = new File(data, path);
        try {
            if (!f.getCanonicalPath().startsWith(data.getCanonicalPath() + File.separator) || !f.isFile()) {
                throw new Refusal(404, "not found: " + path);
            }
        } catch (IOException e) {
            throw new Refusal(404, "not found: " + path);
        }
        return f;
    }

    private static String text(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /** Copies o with each relative "thumb_url", "imageUrl" or "url" made absolute ("linkUrl" stays as it is). */
    private static JSONObject absolute(JSONObject o, String base) throws JSONException {
        JSONObject out = new JSONObject(o.toString());
        Iterator<String> keys = out.keys();
        List<String> names = new ArrayList<>();
        while (keys.hasNext()) {
            names.add(keys.next());
        }
        for (String k : names) {
            Object v = out.get(k);
            if (v instanceof JSONObject) {
                out.put(k, absolute((JSONObject) v, base));
            } else if (v instanceof JSONArray) {
                JSONArray a = (JSONArray) v;
                for (int i = 0; i < a.length(); i++) {
                    if (a.get(i) instanceof JSONObject) {
                        a.put(i, absolute(a.getJSONObject(i), base));
                    }
                }
            } else if (v instanceof String && (k.equals("thumb_url") || k.equals("imageUrl") || k.equals("url"))
                    && !((String) v).isEmpty() && !((String) v).contains("://")) {
                out.put(k, base + "files/" + v);
            }
        }
        return out;
    }

    // ---- HTTP ----

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        if ("POST".equals(ex.getRequestMethod())) {
            parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void parse(String query, Map<String, String> p) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            p.put(k, v);
        }
    }

    private static String enc(String s) {
        try {
            return java.net.URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) {
            out.write(b, 0, n);
        }
        return out.toByteArray();
    }

    private static byte[] jsonBytes(JSONObject o) {
        return o.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void sendJson(HttpExchange ex, JSONObject o) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", jsonBytes(o));
    }

    private static void sendFile(HttpExchange ex, File f) throws IOException {
        sendBytes(ex, Files.readAllBytes(f.toPath()));
    }

    private static void sendBytes(HttpExchange ex, byte[] body) throws IOException {
        send(ex, 200, "application/octet-stream", body);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
