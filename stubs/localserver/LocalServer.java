package localserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Properties;

/**
 * Stand-in for the maker's servers (online config, key-map cloud, earn-coin API, update check):
 * one small HTTP server on the loopback address, answering from the data files in
 * stubs/localserver/data and keeping each device's coins and spins in a ledger file.
 *
 *   GET  /v1/config/list            [{"key","version"}] from config/versions.properties
 *   GET  /v1/config/file?key=K      config/K.json, with ${server} replaced by this server's address
 *   GET  /v1/static/NAME            static/NAME
 *   POST /v1/keymap/configs         {"appIds":[..],"tag":"V-RATIO"} -> [KeyMapConfig of keymaps/V/ID.json at RATIO]
 *   POST /v1/octopus/spins|coin|add-coin|withdraw   per device (X-Device-Id or body device_id)
 *   POST /v1/app/update             app/update.json when newer than the body's version_code, else 204
 *
 * Start it with: java -cp target/classes:GSON_JAR localserver.LocalServer [port] (0 = free port).
 */
public class LocalServer {
    private final File dataDir;
    private final File ledgerFile;
    private final JsonObject ledger;
    private final Properties rules = new Properties();
    private HttpServer server;

    public LocalServer(File dataDir, File ledgerFile) throws IOException {
        this.dataDir = dataDir;
        this.ledgerFile = ledgerFile;
        try (InputStream in = new FileInputStream(new File(dataDir, "earn/rules.properties"))) {
            rules.load(in);
        }
        ledger = ledgerFile.length() > 0
                ? JsonParser.parseString(new String(read(ledgerFile), StandardCharsets.UTF_8)).getAsJsonObject()
                : new JsonObject();
    }

    public LocalServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    route(exchange);
                } catch (Exception e) {
                    send(exchange, 500, error(String.valueOf(e.getMessage())));
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The base address the app's host setting takes, e.g. http://127.0.0.1:8090 */
    public String getAddress() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    private void route(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if ("GET".equals(method) && path.equals("/v1/config/list")) {
            configList(exchange);
        } else if ("GET".equals(method) && path.equals("/v1/config/file")) {
            configFile(exchange, query(exchange, "key"));
        } else if ("GET".equals(method) && path.startsWith("/v1/static/")) {
            File file = new File(dataDir, "static/" + new File(path.substring("/v1/static/".length())).getName());
            if (file.isFile()) {
                send(exchange, 200, read(file));
            } else {
                send(exchange, 404, error("no such file"));
            }
        } else if (!"POST".equals(method)) {
            send(exchange, 405, error("method not allowed"));
        } else if (path.equals("/v1/keymap/configs")) {
            keyMaps(exchange, body(exchange));
        } else if (path.equals("/v1/app/update")) {
            update(exchange, body(exchange));
        } else if (path.startsWith("/v1/octopus/")) {
            earn(exchange, path.substring("/v1/octopus/".length()), body(exchange));
        } else {
            send(exchange, 404, error("not found"));
        }
    }

    private void configList(HttpExchange exchange) throws IOException {
        Properties versions = new Properties();
        try (InputStream in = new FileInputStream(new File(dataDir, "config/versions.properties"))) {
            versions.load(in);
        }
        JsonArray list = new JsonArray();
        for (String key : versions.stringPropertyNames()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("key", key);
            entry.addProperty("version", Integer.parseInt(versions.getProperty(key).trim()));
            list.add(entry);
        }
        send(exchange, 200, list.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void configFile(HttpExchange exchange, String key) throws IOException {
        File file = key == null ? null : new File(dataDir, "config/" + new File(key).getName() + ".json");
        if (file == null || !file.isFile()) {
            send(exchange, 404, error("unknown config key"));
            return;
        }
        String text = new String(read(file), StandardCharsets.UTF_8).replace("${server}", getAddress());
        send(exchange, 200, text.getBytes(StandardCharsets.UTF_8));
    }

    private void keyMaps(HttpExchange exchange, JsonObject body) throws IOException {
        String tag = body.has("tag") ? body.get("tag").getAsString() : "";
        int dash = tag.indexOf('-');
        if (dash <= 0 || !body.has("appIds") || !body.get("appIds").isJsonArray()) {
            send(exchange, 400, error("appIds and a tag \"<version>-<ratio>\" are required"));
            return;
        }
        String version = new File(tag.substring(0, dash)).getName();
        String ratio = tag.substring(dash + 1);
        JsonArray result = new JsonArray();
        for (JsonElement id : body.getAsJsonArray("appIds")) {
            File file = new File(dataDir, "keymaps/" + version + "/" + new File(id.getAsString()).getName() + ".json");
            if (file.isFile()) {
                JsonObject byRatio = JsonParser.parseString(new String(read(file), StandardCharsets.UTF_8)).getAsJsonObject();
                if (byRatio.has(ratio)) {
                    result.add(byRatio.get(ratio));
                }
            }
        }
        send(exchange, 200, result.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void update(HttpExchange exchange, JsonObject body) throws IOException {
        JsonObject latest = JsonParser.parseString(new String(read(new File(dataDir, "app/update.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        int current = body.has("version_code") ? body.get("version_code").getAsInt() : 0;
        if (latest.get("versionCode").getAsInt() > current) {
            send(exchange, 200, latest.toString().getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 204, null);
        }
    }

    private synchronized void earn(HttpExchange exchange, String action, JsonObject body) throws IOException {
        String device = exchange.getRequestHeaders().getFirst("X-Device-Id");
        if (device == null && body.has("device_id")) {
            device = body.get("device_id").getAsString();
        }
        if (device == null || device.isEmpty()) {
            send(exchange, 400, error("no device id"));
            return;
        }
        JsonObject account = account(device);
        int coin = account.get("coin").getAsInt();
        int timesLeft = account.get("times_left").getAsInt();
        if (action.equals("add-coin")) {
            int add = body.has("coin") ? body.get("coin").getAsInt() : -1;
            if (add < 0 || add > Integer.parseInt(rules.getProperty("max_coin_per_spin"))) {
                send(exchange, 400, error("invalid coin amount"));
                return;
            }
            if (timesLeft <= 0) {
                send(exchange, 403, error("no spins left today"));
                return;
            }
            account.addProperty("coin", coin + add);
            account.addProperty("times_left", timesLeft - 1);
            saveLedger();
        } else if (action.equals("withdraw")) {
            int amount = body.has("coin") ? body.get("coin").getAsInt() : 0;
            String to = body.has("account") ? body.get("account").getAsString().trim() : "";
            if (to.isEmpty() || amount <= 0) {
                send(exchange, 400, error("an account and a positive coin amount are required"));
                return;
            }
            if (amount > coin) {
                send(exchange, 402, error("balance too low"));
                return;
            }
            account.addProperty("coin", coin - amount);
            JsonObject withdrawal = new JsonObject();
            withdrawal.addProperty("account", to);
            withdrawal.addProperty("coin", amount);
            withdrawal.addProperty("time", System.currentTimeMillis());
            account.getAsJsonArray("withdrawals").add(withdrawal);
            saveLedger();
        } else if (!action.equals("spins") && !action.equals("coin")) {
            send(exchange, 404, error("not found"));
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("coin", String.valueOf(account.get("coin").getAsInt()));
        answer.addProperty("times_left", String.valueOf(account.get("times_left").getAsInt()));
        send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The device's account; its spins are refilled on the first request of each day. */
    private JsonObject account(String device) throws IOException {
        JsonObject account = ledger.getAsJsonObject(device);
        if (account == null) {
            account = new JsonObject();
            account.addProperty("coin", 0);
            account.add("withdrawals", new JsonArray());
            ledger.add(device, account);
        }
        String today = LocalDate.now().toString();
        if (!account.has("day") || !today.equals(account.get("day").getAsString())) {
            account.addProperty("day", today);
            account.addProperty("times_left", Integer.parseInt(rules.getProperty("spins_per_day")));
            saveLedger();
        }
        return account;
    }

    private void saveLedger() throws IOException {
        File parent = ledgerFile.getAbsoluteFile().getParentFile();
        parent.mkdirs();
        try (OutputStream out = new FileOutputStream(ledgerFile)) {
            out.write(new Gson().toJson(ledger).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        String text = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        if (text.trim().isEmpty()) {
            return new JsonObject();
        }
        JsonElement element = JsonParser.parseString(text);
        return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    private static String query(HttpExchange exchange, String name) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }

    private static byte[] error(String message) {
        JsonObject json = new JsonObject();
        json.addProperty("error", message);
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static byte[] read(File file) throws IOException {
        return readAll(new FileInputStream(file));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** Arguments: [port, default 8090; 0 picks a free one] [data dir] [ledger file]. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        File data = new File(args.length > 1 ? args[1] : "stubs/localserver/data");
        File ledger = new File(args.length > 2 ? args[2] : "target/localserver/ledger.json");
        LocalServer server = new LocalServer(data, ledger).start(port);
        System.out.println("Local server on " + server.getAddress() + " (data " + data + ", ledger " + ledger + ")");
    }
}
