/*
 * Stand-in for the app's backend and its article scraper, which can't be had. It is test code only,
 * not part of the app. It listens at http://localhost:18080/ (R.string.base_url; the scraper base is
 * http://localhost:18080/scraper/) and computes its answers from the data files on the test class
 * path under /backend/ (stubs/backend/data/) or from the page it is asked about:
 *   Resources/CountryList/{CC}/database.txt  {CC}/database.json (SitesSource), encrypted like
 *                                            Utitlites.EncryptionString (Base64 of UTF-8); 404 if none
 *   Resources/CountryList/{CC}/flag.png      {CC}/flag.png (solid placeholder)
 *   api/home/{url, URL-safe Base64}/{charset} that document, decoded with the charset, as text
 *   api/Article/{url, URL-safe Base64}       JSON Article of that page
 *   api/OpenGraph/{url, URL-safe Base64}     JSON SiteOpenGraph (iconURL, description) of that page
 *   scraper/api/article?url=..&full=..       JSON ArticleScrappe of that page
 *   api/Topic/{CC}, api/FCMTopic/{CC}, api/AdmobKey, api/HotTopic/Hotrend/Param/{CC}
 *                                            from backend.json
 *   sample/...                               the fictional sample news site, files under sample/
 * Run alone: mvn -q test-compile exec:java -Dexec.classpathScope=test
 *            -Dexec.mainClass=com.fenrivik.canewspapers.backend.BackendServer
 */
package com.fenrivik.canewspapers.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {

    public static final int PORT = 18080;
    public static final String BASE_URL = "http://localhost:" + PORT + "/";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static HttpServer server;
    private static ExecutorService executor;

    /**
     * Starts the server. Does nothing if it already runs: in this class, or when the port is
     * taken, e.g. by a copy of this class in another (Robolectric) class loader of the same JVM.
     */
    public static synchronized void start() {
        if (server != null) return;
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            // Several threads: api/home may be asked for a URL on this same server.
            executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            });
            s.setExecutor(executor);
            s.createContext("/", BackendServer::handle);
            s.start();
            server = s;
        } catch (BindException e) {
            // Port already in use: the stand-in is running.
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Backend stand-in listening at " + BASE_URL);
        Thread.currentThread().join();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String[] type = {"text/plain; charset=utf-8"};
        byte[] body;
        try {
            body = answer(exchange.getRequestURI().getRawPath(), exchange.getRequestURI().getRawQuery(), type);
            if (body == null) {
                status = 404;
                body = "Not found".getBytes(StandardCharsets.UTF_8);
                type[0] = "text/plain; charset=utf-8";
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            type[0] = "text/plain; charset=utf-8";
        }
        exchange.getResponseHeaders().set("Content-Type", type[0]);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** The body for a path, with its content type put in type[0]; null means 404. */
    private static byte[] answer(String path, String query, String[] type) throws Exception {
        String[] p = path.split("/");
        String last = p[p.length - 1];
        if (path.startsWith("/Resources/CountryList/") && p.length == 5) {
            if (last.equals("flag.png")) {
                type[0] = "image/png";
                return resource(p[3] + "/flag.png");
            }
            byte[] json = last.equals("database.txt") ? resource(p[3] + "/database.json") : null;
            // Utitlites.EncryptionString: standard Base64 of the UTF-8 text.
            return json == null ? null : Base64.getEncoder().encode(json);
        }
        if (path.startsWith("/api/home/") && p.length == 5) {
            return new String(fetch(decodeUrl(p[3])), Charset.forName(p[4])).getBytes(StandardCharsets.UTF_8);
        }
        if (path.startsWith("/api/Article/") && p.length == 4) {
            String url = decodeUrl(last);
            Document doc = page(url);
            Map<String, String> article = new LinkedHashMap<>();
            article.put("Title", firstOf(meta(doc, "og:title"), doc.title()));
            article.put("Description", firstOf(meta(doc, "og:description"), meta(doc, "description")));
            article.put("Link", url);
            article.put("PubDate", meta(doc, "article:published_time"));
            Element image = metaElement(doc, "og:image");
            Element img = doc.selectFirst("img[src]");
            article.put("ImageLink", image != null ? image.absUrl("content") : img != null ? img.absUrl("src") : null);
            return json(article, type);
        }
        if (path.startsWith("/api/OpenGraph/") && p.length == 4) {
            String url = decodeUrl(last);
            Document doc = page(url);
            Element icon = doc.selectFirst("link[rel~=(?i)icon][href]");
            Map<String, String> openGraph = new LinkedHashMap<>();
            openGraph.put("iconURL", icon != null ? icon.absUrl("href") : new URL(new URL(url), "/favicon.ico").toString());
            openGraph.put("description", firstOf(meta(doc, "og:description"), meta(doc, "description"), ""));
            return json(openGraph, type);
        }
        if (path.equals("/scraper/api/article") && query != null) {
            String url = null;
            for (String pair : query.split("&")) {
                if (pair.startsWith("url=")) url = URLDecoder.decode(pair.substring(4), StandardCharsets.UTF_8);
            }
            if (url == null) return null;
            Document doc = page(url);
            Element article = doc.selectFirst("article");
            Map<String, String> scrape = new LinkedHashMap<>();
            scrape.put("title", firstOf(meta(doc, "og:title"), doc.title()));
            scrape.put("siteName", meta(doc, "og:site_name"));
            scrape.put("publishedTime", localTime(meta(doc, "article:published_time")));
            scrape.put("excerpt", meta(doc, "og:description"));
            scrape.put("content", article != null ? article.outerHtml() : null);
            return json(scrape, type);
        }
        if (path.startsWith("/api/")) {
            JsonObject data = JsonParser.parseString(new String(resource("backend.json"), StandardCharsets.UTF_8)).getAsJsonObject();
            if (path.equals("/api/AdmobKey")) return data.get("admobKey").getAsString().getBytes(StandardCharsets.UTF_8);
            JsonObject country = data.getAsJsonObject("countries").getAsJsonObject(last);
            if (country == null) return null;
            if (path.equals("/api/Topic/" + last)) return json(country.get("topics"), type);
            if (path.equals("/api/FCMTopic/" + last)) return json(country.get("fcmTopics"), type);
            if (path.equals("/api/HotTopic/Hotrend/Param/" + last)) {
                String text = country.get("hotTrendUrl").getAsString() + "*?" + country.get("hotTopicQuery").getAsString();
                return text.getBytes(StandardCharsets.UTF_8);
            }
            return null;
        }
        if (path.startsWith("/sample/")) {
            if (last.endsWith(".html") || path.endsWith("/")) {
                type[0] = "text/html; charset=utf-8";
                return resource(path.endsWith("/") ? path.substring(1) + "index.html" : path.substring(1));
            }
            type[0] = last.endsWith(".png") ? "image/png" : "text/xml; charset=utf-8";
            return resource(path.substring(1));
        }
        return null;
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/" + name)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    /** Utitlites.EncryptionString2 reversed: URL-safe Base64 without padding of the UTF-8 text. */
    private static String decodeUrl(String encoded) {
        return new String(Base64.getUrlDecoder().decode(encoded), StandardCharsets.UTF_8);
    }

    private static byte[] fetch(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setInstanceFollowRedirects(true);
        try (InputStream in = conn.getInputStream()) {
            return in.readAllBytes();
        } finally {
            conn.disconnect();
        }
    }

    private static Document page(String url) throws IOException {
        return Jsoup.parse(new ByteArrayInputStream(fetch(url)), null, url);
    }

    private static Element metaElement(Document doc, String key) {
        for (Element meta : doc.select("meta[content]")) {
            if (key.equals(meta.attr("property")) || key.equals(meta.attr("name"))) return meta;
        }
        return null;
    }

    private static String meta(Document doc, String key) {
        Element meta = metaElement(doc, key);
        return meta == null ? null : meta.attr("content");
    }

    /** The first non-empty value, else the last one. */
    private static String firstOf(String... values) {
        for (String value : values) {
            if (value != null && !value.isEmpty()) return value;
        }
        return values[values.length - 1];
    }

    /** An ISO date-time in the form yyyy-MM-dd'T'HH:mm:ss of this machine's time zone. */
    private static String localTime(String iso) {
        if (iso == null) return null;
        TemporalAccessor time = DateTimeFormatter.ISO_DATE_TIME.parseBest(iso, OffsetDateTime::from, LocalDateTime::from);
        LocalDateTime local = time instanceof OffsetDateTime
                ? ((OffsetDateTime) time).atZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime()
                : (LocalDateTime) time;
        return local.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"));
    }

    private static byte[] json(Object value, String[] type) {
        type[0] = "application/json; charset=utf-8";
        return GSON.toJson(value).getBytes(StandardCharsets.UTF_8);
    }
}
