/*
 * Stand-in for the content server images.service.example (not to be had here): a small HTTPS
 * server on 127.0.0.1 with its own catalogue (stubs/catalogue/catalogue.json and its images).
 * It answers the calls the app makes, computed from the request and the catalogue:
 *   POST /thm/wallpaper/tag            tags of `page` (0-based), with isEnding
 *   POST /thm/wallpaper/tag/subscribe  subTagIds / unSubTagIds change the subscriber counts;
 *                                      an unknown tag id is refused with apiCode 1
 *   POST /thm/wallpaper                wallpapers carrying any of `tagIds`, by `page`
 *   GET  /img/webp/w<width>q<quality>/<file>  an image file
 * Responses are {"apiCode":0,"apiData":{...}}. The JVM reaches it under the app's host name
 * through -Djdk.net.hosts.file, and trusts its key (-Dstub.keystore) through the trust store.
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads catalogue.json once and indexes its tags by tagId in mTags. These are the same objects
 * held in the catalogue's tags array, so the counts that subscribe changes show up in later tag
 * pages, which read them under the same lock. Requests from a four-thread daemon pool reach
 * handle. Image paths are served directly, and other paths are parsed as a form body. Tag and
 * wallpaper pages are the slice from page*size up to (page+1)*size. isEnding turns true once that
 * end reaches the total, so page 0 of 5 items at size 5 ends. A null result becomes apiCode 1, and
 * a bad number or a JSON error gives HTTP 400.
 */
public class ContentServer {

    public static final String HOST = "images.service.example";

    private static HttpsServer sServer;

    private final Path mFolder;
    private final JSONObject mCatalogue;
    private final Map<String, JSONObject> mTags = new HashMap<String, JSONObject>();

    ContentServer(Path folder) throws IOException, JSONException {
        mFolder = folder;
        mCatalogue = new JSONObject(new String(Files.readAllBytes(folder.resolve("catalogue.json")), StandardCharsets.UTF_8));
        JSONArray tags = mCatalogue.getJSONArray("tags");
        for (int i = 0; i < tags.length(); i++) {
            mTags.put(tags.getJSONObject(i).getString("tagId"), tags.getJSONObject(i));
        }
    }

    /**
     * Starts the server on port 443 unless this JVM already runs it; a port held by an earlier
     * start in this JVM counts as running.
     */
    public static synchronized void ensureStarted() throws Exception {
        if (sServer != null) {
            return;
        }
        final ContentServer content = new ContentServer(Paths.get(System.getProperty("stub.catalogue", "stubs/catalogue")));
        HttpsServer server;
        try {
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        } catch (BindException e) {
            return;
        }
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                content.handle(exchange);
            }
        });
        server.setExecutor(Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "content-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        sServer = server;
    }

    /** TLS with Conscrypt's provider where the JVM has it installed, else the JDK's own. */
    private static SSLContext sslContext() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub/stub.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        Provider conscrypt = Security.getProvider("Conscrypt");
        SSLContext context = conscrypt != null ? SSLContext.getInstance("TLS", conscrypt) : SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/img/")) {
                sendImage(exchange, path);
                return;
            }
            Map<String, String> params = parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            JSONObject data;
            if (path.equals("/thm/wallpaper/tag")) {
                data = tagPage(intParam(params, "page"));
            } else if (path.equals("/thm/wallpaper/tag/subscribe")) {
                data = subscribe(ids(params.get("subTagIds")), ids(params.get("unSubTagIds")));
            } else if (path.equals("/thm/wallpaper")) {
                data = wallpaperPage(ids(params.get("tagIds")), intParam(params, "page"));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            JSONObject body = new JSONObject();
            body.put("apiCode", data != null ? 0 : 1);
            body.put("apiData", data != null ? data : new JSONObject());
            send(exchange, 200, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException | RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    JSONObject tagPage(int page) throws JSONException {
        JSONArray all = mCatalogue.getJSONArray("tags");
        int size = mCatalogue.getInt("tagPageSize");
        JSONArray tags = new JSONArray();
        synchronized (mTags) {
            for (int i = page * size; i < Math.min(all.length(), (page + 1) * size); i++) {
                JSONObject tag = all.getJSONObject(i);
                tags.put(new JSONObject().put("tagId", tag.getString("tagId")).put("name", tag.getString("name"))
                        .put("subscribers", tag.getInt("subscribers"))
                        .put("downloadUrlRoot", "https://" + HOST + "/img/").put("payloadLocator", tag.getString("image")));
            }
        }
        return new JSONObject().put("tags", tags).put("isEnding", (page + 1) * size >= all.length());
    }

    /** Null (refused) when any id is unknown; then no count changes. */
    JSONObject subscribe(List<String> subscribeIds, List<String> unsubscribeIds) throws JSONException {
        synchronized (mTags) {
            for (String id : subscribeIds) {
                if (!mTags.containsKey(id)) {
                    return null;
                }
            }
            for (String id : unsubscribeIds) {
                if (!mTags.containsKey(id)) {
                    return null;
                }
            }
            for (String id : subscribeIds) {
                JSONObject tag = mTags.get(id);
                tag.put("subscribers", tag.getInt("subscribers") + 1);
            }
            for (String id : unsubscribeIds) {
                JSONObject tag = mTags.get(id);
                tag.put("subscribers", Math.max(0, tag.getInt("subscribers") - 1));
            }
        }
        return new JSONObject();
    }

    JSONObject wallpaperPage(List<String> tagIds, int page) throws JSONException {
        JSONArray all = mCatalogue.getJSONArray("wallpapers");
        JSONArray matching = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONArray tags = all.getJSONObject(i).getJSONArray("tags");
            for (int t = 0; t < tags.length(); t++) {
                if (tagIds.contains(tags.getString(t))) {
                    matching.put(all.getJSONObject(i));
                    break;
                }
            }
        }
        int size = mCatalogue.getInt("wallpaperPageSize");
        JSONArray wallpapers = new JSONArray();
        for (int i = page * size; i < Math.min(matching.length(), (page + 1) * size); i++) {
            JSONObject source = matching.getJSONObject(i);
            JSONObject wallpaper = new JSONObject().put("wallpaperId", source.getString("wallpaperId"))
                    .put("name", source.getString("name")).put("tags", source.getJSONArray("tags"))
                    .put("downloadUrlRoot", "https://" + HOST + "/img/").put("payloadLocator", source.getString("image"));
            for (String key : Arrays.asList("globalStrategy", "localStrategy")) {
                if (source.has(key)) {
                    wallpaper.put(key, source.getJSONObject(key));
                }
            }
            wallpapers.put(wallpaper);
        }
        return new JSONObject().put("wallpapers", wallpapers).put("isEnding", (page + 1) * size >= matching.length());
    }

    private void sendImage(HttpExchange exchange, String path) throws IOException {
        String[] parts = path.split("/");
        Path file = parts.length == 5 && parts[2].equals("webp") && parts[3].matches("w\\d+q\\d+")
                ? mFolder.resolve("images").resolve(parts[4]).normalize() : null;
        if (file == null || !file.startsWith(mFolder.resolve("images")) || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "image/png", Files.readAllBytes(file));
    }

    /** The app sends id lists as "a, b" (a list's text without its brackets). */
    static List<String> ids(String text) {
        List<String> ids = new ArrayList<String>();
        if (text != null) {
            for (String id : text.split(",")) {
                if (!id.trim().isEmpty()) {
                    ids.add(id.trim());
                }
            }
        }
        return ids;
    }

    private static int intParam(Map<String, String> params, String name) {
        String value = params.get(name);
        return value == null ? 0 : Integer.parseInt(value);
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
