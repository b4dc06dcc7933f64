// Stand-in for the app's backend server (not served here). HTTPS on localhost, the JDK's
// com.sun.net.httpserver with Gson. Everything it answers comes from its data folder:
//   GET  /ping                  200 (or the status of examenescazador.stub.ping.status), empty body.
//   POST /anuncios              body {"email", "anuncios": [AnuncioJSON]}: logs the seen/click counts the
//                               app sends and answers the list in <data>/anuncios.json.
//   POST /contribucion/buscar   body {"email"}: billing stand-in, always "no contribution":
//                               {"status": 1, "mensaje": ...}.
//   POST /contribucion/pagar    body {"email", "contribucion": ContribucionJSON}: billing stand-in, the
//                               payment is always refused: {"status": 1, "contribucion": <as sent>}.
//   GET  /images/ads/<file>     the file <data>/images/ads/<file> (banner images).
//   GET  /rtdb/<path>.json      the subtree at <path> of <data>/rtdb.json ("null" when absent), as the
//                               Firebase Realtime Database REST API answers.
// Files are read on every request, so a change in the data folder shows at once.
// One line per request goes to stdout.
//
// Settings (system properties; main's arguments [port [dataDir]] take precedence):
//   examenescazador.stub.port      port on 127.0.0.1, default 8443
//   examenescazador.stub.data      data folder, default stubs/server/data
//   examenescazador.stub.keystore  PKCS12 key store with the server key, default target/stub-keystore.p12
//                                  (made by stubs/server/keystore.sh), password "changeit"
//   examenescazador.stub.ping.status  the status /ping answers, default 200; read on every request
// In a test: BackendServer server = BackendServer.start(port, dataDir); ... server.stop();
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * One handler on "/" sends every request through atender, which picks a handler by exact path, or
 * by prefix for images and rtdb. atender turns any exception into a 500 carrying the exception
 * text and closes the exchange in every case. Every handler ends in responder, which logs the line
 * and sends an empty body as length -1, so no body is written. imagen answers 404 for any decoded
 * path that normalizes outside the images folder or is not a regular file. A POST body that is
 * valid JSON but not an object is read as an empty map, while malformed JSON ends in a 500.
 */
public final class BackendServer {

    /** Whole numbers stay whole, so the data is answered as it is written. */
    private static final Gson JSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    public static final String PORT_PROPERTY = "examenescazador.stub.port";
    public static final String DATA_PROPERTY = "examenescazador.stub.data";
    public static final String KEYSTORE_PROPERTY = "examenescazador.stub.keystore";
    public static final String PING_STATUS_PROPERTY = "examenescazador.stub.ping.status";

    private static final int DEFAULT_PORT = 8443;
    private static final String DEFAULT_DATA = "stubs/server/data";
    private static final String DEFAULT_KEYSTORE = "target/stub-keystore.p12";
    private static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();

    private static final String ANUNCIOS_FILE = "anuncios.json";
    private static final String RTDB_FILE = "rtdb.json";
    private static final String IMAGES_PREFIX = "/images/ads/";
    private static final String RTDB_PREFIX = "/rtdb/";

    private static final int STATUS_SIN_CONTRIBUCION = 1;
    private static final int STATUS_PAGO_RECHAZADO = 1;

    private final HttpsServer server;
    private final ExecutorService executor;
    private final Path dataDir;

    private BackendServer(HttpsServer server, ExecutorService executor, Path dataDir) {
        this.server = server;
        this.executor = executor;
        this.dataDir = dataDir;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT);
        Path dataDir = Paths.get(args.length > 1 ? args[1] : System.getProperty(DATA_PROPERTY, DEFAULT_DATA));
        start(port, dataDir);
    }

    /**
     * Starts serving on 127.0.0.1:port from dataDir, with the key of the examenescazador.stub.keystore
     * setting.
     */
    public static BackendServer start(int port, Path dataDir) throws IOException, GeneralSecurityException {
        Path keystore = Paths.get(System.getProperty(KEYSTORE_PROPERTY, DEFAULT_KEYSTORE));
        if (!Files.isRegularFile(keystore)) {
            throw new NoSuchFileException(keystore.toAbsolutePath() + " (run: bash stubs/server/keystore.sh)");
        }
        if (!Files.isDirectory(dataDir)) {
            throw new NoSuchFileException(dataDir.toAbsolutePath() + " (data folder)");
        }

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            keyStore.load(in, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, KEYSTORE_PASSWORD);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(kmf.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        ExecutorService executor = Executors.newCachedThreadPool();
        https.setExecutor(executor);

        BackendServer backend = new BackendServer(https, executor, dataDir.toAbsolutePath().normalize());
        https.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                backend.atender(exchange);
            }
        });
        https.start();
        log("backend stand-in on https://localhost:" + port + " data=" + backend.dataDir);
        return backend;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        log("backend stand-in stopped");
    }

    private static void log(String line) {
        System.out.println("[backend] " + line);
        System.out.flush();
    }

    private void atender(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.equals("/ping")) {
                ping(exchange, method, path);
            } else if (path.equals("/anuncios")) {
                anuncios(exchange, method, path);
            } else if (path.equals("/contribucion/buscar")) {
                buscarContribucion(exchange, method, path);
            } else if (path.equals("/contribucion/pagar")) {
                pagarContribucion(exchange, method, path);
            } else if (path.startsWith(IMAGES_PREFIX) && method.equals("GET")) {
                imagen(exchange, path);
            } else if (path.startsWith(RTDB_PREFIX) && path.endsWith(".json") && method.equals("GET")) {
                rtdb(exchange, path);
            } else {
                responder(exchange, method + " " + path, 404, "text/plain; charset=utf-8", bytes("No encontrado"));
            }
        } catch (Exception exception) {
            responder(exchange, method + " " + path + " error: " + exception, 500, "text/plain; charset=utf-8", bytes(String.valueOf(exception)));
        } finally {
            exchange.close();
        }
    }

    private void ping(HttpExchange exchange, String method, String path) throws IOException {
        responder(exchange, method + " " + path, Integer.getInteger(PING_STATUS_PROPERTY, 200), null, new byte[0]);
    }

    private void anuncios(HttpExchange exchange, String method, String path) throws IOException {
        if (!soloPost(exchange, method, path)) {
            return;
        }
        Map<String, Object> body = cuerpo(exchange);
        StringBuilder recuento = new StringBuilder();
        Object enviados = body.get("anuncios");
        if (enviados instanceof List) {
            for (Object item : (List<?>) enviados) {
                if (item instanceof Map) {
                    Map<?, ?> anuncio = (Map<?, ?>) item;
                    recuento.append(recuento.length() == 0 ? "" : ", ")
                            .append("anuncio ").append(anuncio.get("anuncioId"))
                            .append("/espacio ").append(anuncio.get("espacioPublicitarioId"))
                            .append(" vistos=").append(anuncio.get("vecesSeenExamenes"))
                            .append(" clicks=").append(anuncio.get("vecesClickExamenes"));
                }
            }
        }
        Object lista = JSON.fromJson(leerTexto(dataDir.resolve(ANUNCIOS_FILE)), Object.class);
        int numero = lista instanceof List ? ((List<?>) lista).size() : 0;
        responder(exchange, method + " " + path + " email=" + body.get("email")
                        + " vistos/clicks: [" + recuento + "] -> " + numero + " anuncios",
                200, "application/json; charset=utf-8", bytes(JSON.toJson(lista)));
    }

    private void buscarContribucion(HttpExchange exchange, String method, String path) throws IOException {
        if (!soloPost(exchange, method, path)) {
            return;
        }
        Map<String, Object> body = cuerpo(exchange);
        Map<String, Object> respuesta = new LinkedHashMap<>();
        respuesta.put("status", STATUS_SIN_CONTRIBUCION);
        respuesta.put("mensaje", "No consta ninguna contribución para este correo.");
        responder(exchange, method + " " + path + " email=" + body.get("email") + " -> status " + STATUS_SIN_CONTRIBUCION,
                200, "application/json; charset=utf-8", bytes(JSON.toJson(respuesta)));
    }

    private void pagarContribucion(HttpExchange exchange, String method, String path) throws IOException {
        if (!soloPost(exchange, method, path)) {
            return;
        }
        Map<String, Object> body = cuerpo(exchange);
        Object contribucion = body.get("contribucion");
        Object precio = contribucion instanceof Map ? ((Map<?, ?>) contribucion).get("precio") : null;
        Map<String, Object> respuesta = new LinkedHashMap<>();
        respuesta.put("status", STATUS_PAGO_RECHAZADO);
        respuesta.put("contribucion", contribucion);
        responder(exchange, method + " " + path + " email=" + body.get("email") + " precio=" + precio
                        + " -> status " + STATUS_PAGO_RECHAZADO + " (rechazado)",
                200, "application/json; charset=utf-8", bytes(JSON.toJson(respuesta)));
    }

    private void imagen(HttpExchange exchange, String path) throws IOException {
        Path images = dataDir.resolve("images");
        Path file = dataDir.resolve(decodificar(path.substring(1))).normalize();
        if (!file.startsWith(images) || !Files.isRegularFile(file)) {
            responder(exchange, "GET " + path, 404, "text/plain; charset=utf-8", bytes("No encontrado"));
            return;
        }
        byte[] data = Files.readAllBytes(file);
        String type = URLConnection.guessContentTypeFromName(file.getFileName().toString());
        responder(exchange, "GET " + path + " (" + data.length + " bytes)", 200,
                type != null ? type : "application/octet-stream", data);
    }

    private void rtdb(HttpExchange exchange, String path) throws IOException {
        // Unlike the Firebase REST API, query parameters such as shallow or orderBy are ignored
        // here: only the URI path is read, so the whole subtree at the path is returned.
        String ruta = path.substring(RTDB_PREFIX.length(), path.length() - ".json".length());
        Object nodo = JSON.fromJson(leerTexto(dataDir.resolve(RTDB_FILE)), Object.class);
        for (String clave : ruta.split("/")) {
            if (clave.isEmpty() || nodo == null) {
                continue;
            }
            clave = decodificar(clave);
            if (nodo instanceof Map) {
                nodo = ((Map<?, ?>) nodo).get(clave);
            } else if (nodo instanceof List && clave.matches("\\d+") && Integer.parseInt(clave) < ((List<?>) nodo).size()) {
                nodo = ((List<?>) nodo).get(Integer.parseInt(clave));
            } else {
                nodo = null;
            }
        }
        responder(exchange, "GET " + path + (nodo == null ? " (sin datos)" : ""), 200,
                "application/json; charset=utf-8", bytes(JSON.toJson(nodo)));
    }

    private boolean soloPost(HttpExchange exchange, String method, String path) throws IOException {
        if (method.equals("POST")) {
            return true;
        }
        exchange.getResponseHeaders().set("Allow", "POST");
        responder(exchange, method + " " + path, 405, "text/plain; charset=utf-8", bytes("Solo POST"));
        return false;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> cuerpo(HttpExchange exchange) throws IOException {
        String text;
        try (InputStream in = exchange.getRequestBody()) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Object body = JSON.fromJson(text, Object.class);
        return body instanceof Map ? (Map<String, Object>) body : new LinkedHashMap<>();
    }

    private static String leerTexto(Path file) throws IOException {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    private static String decodificar(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static void responder(HttpExchange exchange, String logLine, int status, String contentType, byte[] body) throws IOException {
        log(logLine + " [" + status + "]");
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
