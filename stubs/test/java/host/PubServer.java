/*
 * Stand-in for the maker's app-list and ads server (the one Globals.strURL and Globals.strBanner
 * name). A small HTTP server on the loopback address, on a free port, serving JSON and images from
 * the files in stubs/test/resources/pubserver/:
 *   <strURL>app_link/creative_tools_exit/<APP_ID>    -> app_link/creative_tools_exit.json  (ExitActivity)
 *   <strURL>app_link/creative_tools_splash/<APP_ID>  -> app_link/creative_tools_splash.json
 *   <strURL>app_link/creative_tools_ads/<APP_ID>     -> app_link/creative_tools_ads.json   (house ads)
 *   <strURL>images/..., <strBanner>... (= banner/...) -> the image files as they are
 * A request path names a file under that folder; when none exists, its last segment (the APP_ID)
 * is dropped and "<rest>.json" is served. In JSON files "${base}" is replaced by url(), so icon
 * links point at this server's port. setMode switches every JSON reply to status_false.json
 * (STATUS_FALSE) or closes the port so connections are refused (OFFLINE); ONLINE serves again on
 * the same port. pointGlobals() points Globals.strURL and Globals.strBanner at this server.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import creative.photo.video.tools.audiovideocutter.splashexit.global.Globals;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PubServer {

    public enum Mode {
        /** Replies from the JSON files. */
        ONLINE,
        /** Every JSON request gets status_false.json; images are still served. */
        STATUS_FALSE,
        /** The port is closed: connections are refused. */
        OFFLINE
    }

    /** Folder of the served files; the system property "pubserver.dir" may name another one. */
    public static final String DEFAULT_DIR = "stubs/test/resources/pubserver";

    private final File root;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;
    private int port;
    private volatile Mode mode = Mode.ONLINE;

    public PubServer() {
        this(new File(System.getProperty("pubserver.dir", DEFAULT_DIR)));
    }

    public PubServer(File root) {
        this.root = root.getAbsoluteFile();
    }

    /** Starts on a free loopback port (or the same port again after stop/OFFLINE). */
    public synchronized PubServer start() throws IOException {
        if (!root.isDirectory()) {
            throw new IOException("pubserver folder not found: " + root);
        }
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    serve(exchange);
                }
            });
            server.start();
            port = server.getAddress().getPort();
        }
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** "http://127.0.0.1:<port>/"; the port is fixed by the first start(). */
    public String url() {
        return "http://127.0.0.1:" + port + "/";
    }

    public int port() {
        return port;
    }

    /** Sets Globals.strURL to url() and Globals.strBanner to url() + "banner/". */
    public PubServer pointGlobals() {
        Globals.strURL = url();
        Globals.strBanner = url() + "banner/";
        return this;
    }

    public synchronized void setMode(Mode newMode) throws IOException {
        mode = newMode;
        if (newMode == Mode.OFFLINE) {
            stop();
        } else {
            start();
        }
    }

    public Mode getMode() {
        return mode;
    }

    /** The paths asked so far (query strings left out), oldest first. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            String relative = path.startsWith("/") ? path.substring(1) : path;
            File file = new File(root, relative);
            if (!file.isFile()) {
                int slash = relative.lastIndexOf('/');
                file = slash > 0 ? new File(root, relative.substring(0, slash) + ".json") : null;
                if (file == null || !file.isFile()) {
                    reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            if (file.getName().endsWith(".json")) {
                if (mode == Mode.STATUS_FALSE) {
                    file = new File(root, "status_false.json");
                }
                String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
                        .replace("${base}", url());
                reply(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            } else {
                String type = file.getName().endsWith(".png") ? "image/png" : "text/plain; charset=utf-8";
                reply(exchange, 200, type, Files.readAllBytes(file.toPath()));
            }
        } finally {
            exchange.close();
        }
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // Volley and Glide keep nothing, so a mode switch shows on the next request.
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
