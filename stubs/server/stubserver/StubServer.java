/*
 * Stand-in for the app's backend server, for local runs and tests (not part of the app).
 * It answers the service server's exchanges (built by mfmctrl/net/MfmDataParser), the push/notice
 * server's exchanges (mfmnotice/net/NoticeDataParser) and the error-report upload, on the JDK's own
 * HTTP server. Every answer is computed from the files in stubs/server/data; push clients, tags,
 * events, site-access reports and error reports are kept in memory while it runs.
 *
 * Start: java stubs/server/stubserver/StubServer.java [port]   (from the project folder; port 18080)
 * Tests: StubServer.start(port) ... StubServer.stop()
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public final class StubServer {

    public static final int DEFAULT_PORT = 18080;

    private static final String CRLF = "\r\n";

    private static HttpServer server;
    private static File dataDir;

    /** Push clients by id, as registered by POST /push/clients. */
    private static final Map<String, Client> clients = new LinkedHashMap<String, Client>();
    /** Raw query strings of the site-access reports received. */
    private static final List<String> siteAccesses = new ArrayList<String>();
    /** Raw bodies of the error reports received. */
    private static final List<String> errReports = new ArrayList<String>();

    private static int clientCount = 0;
    private static final SecureRandom random = new SecureRandom();

    private StubServer() {
    }

    /** A registered push client. */
    private static class Client {
        String id, applicationId, code, token, environment, os;
        final Map<String, String> tags = new LinkedHashMap<String, String>();
        final List<String> events = new ArrayList<String>();
    }

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Server stand-in on http://127.0.0.1:" + port + "/ (data: " + dataDir + ")");
    }

    /**
     * Starts the server on 127.0.0.1 with empty push, site-access and error-report stores.
     *
     * @param port the port, or 0 for any free one
     * @return the port it listens on
     */
    public static synchronized int start(int port) throws IOException {
        stop();
        dataDir = findDataDir();
        synchronized (clients) {
            clients.clear();
            siteAccesses.clear();
            errReports.clear();
        }
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                dispatch(ex);
            }
        });
        s.start();
        server = s;
        return s.getAddress().getPort();
    }

    /** Stops the server, if it runs. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The port it listens on, or -1 when stopped. */
    public static synchronized int port() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    /** The raw bodies of the error reports received since start. */
    public static List<String> errReports() {
        synchronized (clients) {
            return new ArrayList<String>(errReports);
        }
    }

    /** Data folder: -Dstubserver.data, else stubs/server/data under the working folder or a parent. */
    private static File findDataDir() {
        String prop = System.getProperty("stubserver.data");
        if (prop != null) {
            return new File(prop);
        }
        for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File d = new File(dir, "stubs/server/data");
            if (d.isDirectory()) {
                return d;
            }
        }
        throw new IllegalStateException("stubs/server/data not found from " + System.getProperty("user.dir"));
    }

    // ---- dispatch ----

    private static void dispatch(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            byte[] body = readAll(ex.getRequestBody());
            String bodyText = new String(body, StandardCharsets.UTF_8);
            // Parameters are read raw: the app does not URL-encode its form values.
            String query = ex.getRequestURI().getRawQuery();
            Map<String, String> params = parseParams(query != null ? query : bodyText);

            if (path.equals("/api/identify")) {
                identify(ex, params);
            } else if (path.equals("/api/areainfo")) {
                areaInfo(ex);
            } else if (path.equals("/api/serviceinfo")) {
                serviceInfo(ex, params);
            } else if (path.equals("/api/bookmark")) {
                bookmark(ex, params);
            } else if (path.equals("/api/siteaccess")) {
                synchronized (clients) {
                    siteAccesses.add(query != null ? query : bodyText);
                }
                send(ex, 200, "text/plain", new byte[0]);
            } else if (path.equals("/api/versionup")) {
                versionUp(ex, params);
            } else if (path.equals("/rss/value")) {
                rss(ex, "value");
            } else if (path.equals("/rss/portal")) {
                rss(ex, "portal");
            } else if (path.equals("/push/clients") && method.equals("POST")) {
                postClient(ex, params);
            } else if (path.startsWith("/push/clients/") && method.equals("PUT")) {
                putClient(ex, path.substring("/push/clients/".length()), params);
            } else if (path.equals("/push/tags") && method.equals("POST")) {
                setTag(ex, params);
            } else if (path.equals("/push/events") && method.equals("POST")) {
                setEvent(ex, params);
            } else if (path.startsWith("/images/")) {
                image(ex, path.substring("/images/".length()));
            } else if (path.equals("/api/errreport") && method.equals("POST")) {
                synchronized (clients) {
                    errReports.add(bodyText);
                }
                send(ex, 200, "text/plain", new byte[0]);
            } else {
                sendText(ex, 404, "not found");
            }
        } catch (Exception e) {
            sendText(ex, 500, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    // ---- service server (MfmDataParser) ----

    /** "F\r\nN\r\n": F = 1 when the client's last-update date is older than the catalog's. */
    private static void identify(HttpExchange ex, Map<String, String> params) throws IOException {
        Properties cat = props("catalog/catalog.properties");
        String lud = params.get("lud");
        String updated = cat.getProperty("updated");
        boolean due = lud == null || !lud.matches("\\d{12}") || lud.compareTo(updated) < 0;
        sendText(ex, 200, (due ? "1" : "0") + CRLF + cat.getProperty("checkInterval") + CRLF);
    }

    /** The area, app and multipurpose lists, each record with its service's catalog version. */
    private static void areaInfo(HttpExchange ex) throws IOException {
        Map<String, String[]> services = services();
        StringBuilder sb = new StringBuilder();
        appendRecords(sb, table("catalog/areas.tsv"), services, 2);
        sb.append(CRLF);
        appendRecords(sb, table("catalog/apps.tsv"), services, 2);
        sb.append(CRLF);
        appendRecords(sb, table("catalog/multipurpose.tsv"), services, 2);
        sendText(ex, 200, sb.toString());
    }

    /** Appends the count line, then each row with the version inserted after its sid column. */
    private static void appendRecords(StringBuilder sb, List<String[]> rows, Map<String, String[]> services,
        int sidCol) {
        sb.append(rows.size()).append(CRLF);
        for (String[] row : rows) {
            String[] svc = services.get(row[sidCol]);
            if (svc == null) {
                throw new IllegalStateException("no service " + row[sidCol] + " in services.tsv");
            }
            List<String> fields = new ArrayList<String>();
            for (int i = 0; i < row.length; i++) {
                fields.add(row[i]);
                if (i == sidCol) {
                    fields.add(svc[1]);
                }
            }
            sb.append(String.join(",", fields)).append(CRLF);
        }
    }

    /** Binary service records for exactly the requested sids that the catalog holds ("n;sid,ver;...;"). */
    private static void serviceInfo(HttpExchange ex, Map<String, String> params) throws IOException {
        String data = params.get("data");
        String[] parts = data == null ? new String[0] : data.split(";");
        if (parts.length == 0 || !parts[0].matches("\\d+") || Integer.parseInt(parts[0]) != parts.length - 1) {
            sendText(ex, 400, "bad data");
            return;
        }
        Map<String, String[]> services = services();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int count = 0;
        for (int i = 1; i < parts.length; i++) {
            String[] svc = services.get(parts[i].split(",")[0]);
            if (svc == null) {
                continue;
            }
            byte[] rec = serviceRecord(svc);
            out.write(digits(rec.length, 8));
            out.write(rec);
            count++;
        }
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        all.write(digits(count, 8));
        out.writeTo(all);
        send(ex, 200, "application/octet-stream", all.toByteArray());
    }

    /** One record after its length field: sid, ver, name, provider, icon, coop and its link data. */
    private static byte[] serviceRecord(String[] svc) throws IOException {
        ByteArrayOutputStream rec = new ByteArrayOutputStream();
        byte[] name = utf8(svc[2]);
        byte[] provider = utf8(svc[3]);
        byte[] icon = Files.readAllBytes(new File(dataDir, "icons/" + svc[4]).toPath());
        byte[] url = utf8(svc[9]);
        rec.write(utf8(svc[0]));
        rec.write(utf8(svc[1]));
        rec.write(digits(name.length, 3));
        rec.write(name);
        rec.write(digits(provider.length, 3));
        rec.write(provider);
        rec.write(digits(icon.length, 6));
        rec.write(icon);
        rec.write(utf8(svc[5]));
        if (svc[5].equals("2")) {
            byte[] pkg = utf8(svc[6]);
            rec.write(digits(pkg.length, 2));
            rec.write(pkg);
            rec.write(utf8(svc[7]));
            rec.write(utf8(svc[8]));
        }
        rec.write(digits(url.length, 3));
        rec.write(url);
        return rec.toByteArray();
    }

    /** JSON categories with the bookmarks whose chip kind letter is in the request's bdt. */
    private static void bookmark(HttpExchange ex, Map<String, String> params) throws IOException {
        String bdt = params.get("bdt") == null ? "S" : params.get("bdt");
        Map<String, String[]> services = services();
        List<String[]> bookmarks = table("bookmark/bookmarks.tsv");
        StringBuilder sb = new StringBuilder("[");
        for (String[] cat : table("bookmark/categories.tsv")) {
            if (sb.length() > 1) {
                sb.append(',');
            }
            sb.append("{\"bci\":").append(json(cat[0])).append(",\"bcn\":").append(json(cat[1])).append(",\"bi\":[");
            boolean first = true;
            for (String[] bm : bookmarks) {
                if (!bm[0].equals(cat[0]) || !bdt.contains(bm[3])) {
                    continue;
                }
                String[] svc = services.get(bm[1]);
                sb.append(first ? "" : ",");
                first = false;
                sb.append("{\"si\":").append(json(svc[0])).append(",\"sv\":").append(json(svc[1]))
                    .append(",\"sn\":").append(json(svc[2])).append(",\"pn\":").append(json(svc[3]))
                    .append(",\"bst\":").append(json(bm[2])).append(",\"bex\":").append(json(bm[4]));
                if (svc[5].equals("2")) {
                    sb.append(",\"blt\":\"2\",\"bat\":").append(json(svc[8])).append(",\"bau\":").append(json(svc[9]));
                } else {
                    sb.append(",\"blt\":\"3\",\"bsu\":").append(json(svc[9]));
                }
                sb.append('}');
            }
            sb.append("]}");
        }
        sb.append(']');
        send(ex, 200, "application/json; charset=UTF-8", utf8(sb.toString()));
    }

    /** "MAX\r\nINT\r\n\r\nVUP\r\nMODE\r\n", VUP from the client's av against the set versions. */
    private static void versionUp(HttpExchange ex, Map<String, String> params) throws IOException {
        Properties p = props("versionup.properties");
        String av = params.get("av") == null ? "" : params.get("av");
        String vup = "0";
        if (compareVersions(av, p.getProperty("minVersion")) < 0) {
            vup = "1";
        } else if (compareVersions(av, p.getProperty("latestVersion")) < 0) {
            vup = "2";
        }
        sendText(ex, 200, p.getProperty("offlineCheckMaxCount") + CRLF + p.getProperty("offlineCheckInterval") + CRLF
            + CRLF + vup + CRLF + p.getProperty("mode") + CRLF);
    }

    /** Compares the numbers of two dotted versions ("1.0.2" &lt; "1.1"); missing numbers count as 0. */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\D+");
        String[] y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long u = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long v = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (u != v) {
                return u < v ? -1 : 1;
            }
        }
        return 0;
    }

    /** An RSS 2.0 feed of the site's items, newest first, each with a dc:date. */
    private static void rss(HttpExchange ex, String site) throws IOException {
        List<String[]> items = table("rss/" + site + ".tsv");
        Collections.sort(items, (a, b) -> b[0].compareTo(a[0]));
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        sb.append("<rss version=\"2.0\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><channel>\n");
        sb.append("<title>").append(xml(site)).append("</title><link>http://127.0.0.1/</link><description>")
            .append(xml(site)).append(" news</description>\n");
        for (String[] item : items) {
            sb.append("<item><title>").append(xml(item[1])).append("</title><link>").append(xml(item[2]))
                .append("</link><dc:date>").append(xml(item[0])).append("</dc:date></item>\n");
        }
        sb.append("</channel></rss>\n");
        send(ex, 200, "application/rss+xml; charset=UTF-8", utf8(sb.toString()));
    }

    // ---- push/notice server (NoticeDataParser) ----

    /** Registers a client: a new id and code are handed out. */
    private static void postClient(HttpExchange ex, Map<String, String> params) throws IOException {
        Client c = new Client();
        synchronized (clients) {
            c.id = String.format("c%06d", ++clientCount);
            c.code = hex(8);
            c.applicationId = params.get("applicationId");
            c.token = params.get("token");
            c.environment = params.get("environment");
            c.os = params.get("os");
            clients.put(c.id, c);
        }
        sendJson(ex, 200, clientJson(c));
    }

    /** Updates a registered client's token and environment; its code must match. */
    private static void putClient(HttpExchange ex, String id, Map<String, String> params) throws IOException {
        String json;
        synchronized (clients) {
            Client c = checkClient(ex, id, params.get("code"));
            if (c == null) {
                return;
            }
            c.token = params.get("token");
            c.environment = params.get("environment");
            json = clientJson(c);
        }
        sendJson(ex, 200, json);
    }

    /** Sets a tag of a registered client. */
    private static void setTag(HttpExchange ex, Map<String, String> params) throws IOException {
        String json;
        synchronized (clients) {
            Client c = checkClient(ex, params.get("clientId"), params.get("code"));
            if (c == null) {
                return;
            }
            c.tags.put(params.get("name"), params.get("value"));
            json = "{\"clientId\":" + json(c.id) + ",\"name\":" + json(params.get("name")) + ",\"value\":"
                + json(params.get("value")) + "}";
        }
        sendJson(ex, 200, json);
    }

    /** Records an event of a registered client (the event is in "name"). */
    private static void setEvent(HttpExchange ex, Map<String, String> params) throws IOException {
        String json;
        synchronized (clients) {
            Client c = checkClient(ex, params.get("clientId"), params.get("code"));
            if (c == null) {
                return;
            }
            c.events.add(params.get("name"));
            json = "{\"clientId\":" + json(c.id) + ",\"name\":" + json(params.get("name")) + "}";
        }
        sendJson(ex, 200, json);
    }

    /** The client with this id and code; otherwise answers 404 / 403 and returns null. */
    private static Client checkClient(HttpExchange ex, String id, String code) throws IOException {
        Client c = id == null ? null : clients.get(id);
        if (c == null) {
            sendJson(ex, 404, "{\"error\":\"unknown client\"}");
            return null;
        }
        if (!c.code.equals(code)) {
            sendJson(ex, 403, "{\"error\":\"wrong code\"}");
            return null;
        }
        return c;
    }

    private static String clientJson(Client c) {
        return "{\"id\":" + json(c.id) + ",\"applicationId\":" + json(c.applicationId) + ",\"code\":" + json(c.code)
            + ",\"token\":" + json(c.token) + "}";
    }

    /** A notice image from data/images. */
    private static void image(HttpExchange ex, String name) throws IOException {
        File f = new File(dataDir, "images/" + name);
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".") || !f.isFile()) {
            sendText(ex, 404, "no image");
            return;
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif" : "image/jpeg";
        send(ex, 200, type, Files.readAllBytes(f.toPath()));
    }

    // ---- data files ----

    /** Rows of a tab-separated data file; empty lines and lines starting with '#' are skipped. */
    private static List<String[]> table(String name) throws IOException {
        List<String[]> rows = new ArrayList<String[]>();
        for (String line : Files.readAllLines(new File(dataDir, name).toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                rows.add(line.split("\t", -1));
            }
        }
        return rows;
    }

    /** services.tsv by sid: sid, ver, name, provider, icon, coop, package, hash, app kind, URL. */
    private static Map<String, String[]> services() throws IOException {
        Map<String, String[]> map = new LinkedHashMap<String, String[]>();
        for (String[] row : table("catalog/services.tsv")) {
            map.put(row[0], row);
        }
        return map;
    }

    private static Properties props(String name) throws IOException {
        Properties p = new Properties();
        InputStream in = new FileInputStream(new File(dataDir, name));
        try {
            p.load(in);
        } finally {
            in.close();
        }
        return p;
    }

    // ---- helpers ----

    /** name=value pairs split at '&' and the first '=', values kept raw (no form decoding). */
    private static Map<String, String> parseParams(String s) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (s == null || s.isEmpty()) {
            return map;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), pair.substring(eq + 1));
            } else if (!pair.isEmpty()) {
                map.put(pair, "");
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Sends the body with a Content-Length equal to its byte count. */
    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(body);
            os.close();
        }
    }

    private static void sendText(HttpExchange ex, int code, String text) throws IOException {
        send(ex, code, "text/plain; charset=UTF-8", utf8(text));
    }

    private static void sendJson(HttpExchange ex, int code, String json) throws IOException {
        send(ex, code, "application/json; charset=UTF-8", utf8(json));
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /** A zero-padded decimal field of the given width. */
    private static byte[] digits(int value, int width) {
        String s = Integer.toString(value);
        if (s.length() > width) {
            throw new IllegalStateException(value + " does not fit " + width + " digits");
        }
        StringBuilder sb = new StringBuilder();
        for (int i = s.length(); i < width; i++) {
            sb.append('0');
        }
        return utf8(sb.append(s).toString());
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    /** A JSON string literal, or null. */
    private static String json(String s) {
        if (s == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') {
                sb.append('\\').append(ch);
            } else if (ch < 0x20) {
                sb.append(String.format("\\u%04x", (int) ch));
            } else {
                sb.append(ch);
            }
        }
        return sb.append('"').toString();
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
