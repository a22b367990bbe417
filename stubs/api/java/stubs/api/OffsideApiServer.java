// A stand-in for the Offside API server (and for Facebook Graph's /me), which can't be had here.
// It keeps accounts, tokens and predictions in memory and reads its fixtures (matches, news, ads,
// the seeded account, Facebook profiles) from the data file stubs/api/api-data.json on the class
// path. Start it with start(); tests and the start command do so in the JVM that runs the app.
package stubs.api;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class OffsideApiServer {

    private static final String API = "/api/v1";
    private static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();
    private static final DateTimeFormatter SUBMITTED =
            DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm");
    private static final ZoneId ECUADOR = ZoneId.of("America/Guayaquil");
    private static final ObjectMapper JSON = new ObjectMapper();

    private static HttpsServer server;

    private OffsideApiServer() {
    }

    /** Starts the server on 127.0.0.1:443; a second call does nothing. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            Store store = Store.load();
            HttpsServer s = HttpsServer.create(
                    new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 443), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "offside-api-stub");
                t.setDaemon(true);
                return t;
            }));
            s.createContext("/", ex -> handle(store, ex));
            // The dispatcher thread inherits daemon status from the thread that starts it.
            Thread starter = new Thread(s::start, "offside-api-stub-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("The Offside API stand-in could not start", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Interrupted while starting the API stand-in", e);
        }
    }

    private static SSLContext sslContext() throws IOException, GeneralSecurityException {
        String path = System.getProperty("stubs.serverKeystore");
        if (path == null) {
            throw new IllegalStateException("System property stubs.serverKeystore is not set");
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            ks.load(in, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory kmf =
                KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, KEYSTORE_PASSWORD);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    // ---------------------------------------------------------------- HTTP

    /** An answer: a status, a content type and the body bytes, plus an optional Allow header. */
    private record Reply(int code, String type, byte[] body, String allow) {
        static Reply json(int code, Object body) {
            try {
                return new Reply(code, "application/json; charset=utf-8",
                        JSON.writeValueAsBytes(body), null);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        static Reply error(int code, String message) {
            return json(code, Map.of("error_message", message));
        }

        static Reply notAllowed(String allow) {
            Reply r = error(405, "Método no permitido");
            return new Reply(405, r.type(), r.body(), allow);
        }
    }

    private static void handle(Store store, HttpExchange ex) throws IOException {
        try {
            Reply reply;
            try {
                String path = ex.getRequestURI().getPath();
                if (path.equals(API) || path.startsWith(API + "/")) {
                    reply = api(store, ex, path.substring(API.length()));
                } else {
                    reply = graph(store, ex, path);
                }
            } catch (RuntimeException e) {
                reply = Reply.error(500, "Error interno del servidor");
            }
            ex.getResponseHeaders().set("Content-Type", reply.type());
            if (reply.allow() != null) {
                ex.getResponseHeaders().set("Allow", reply.allow());
            }
            ex.sendResponseHeaders(reply.code(), reply.body().length);
            ex.getResponseBody().write(reply.body());
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> params = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.putIfAbsent(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /** The request body as a JSON object, or null when it is not one. */
    private static JsonNode body(HttpExchange ex) throws IOException {
        byte[] bytes = ex.getRequestBody().readAllBytes();
        try {
            JsonNode node = JSON.readTree(bytes);
            return node != null && node.isObject() ? node : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** A field as text, or null when absent, null or not a plain value. */
    private static String text(JsonNode body, String key) {
        JsonNode n = body.get(key);
        return n == null || n.isNull() || !n.isValueNode() ? null : n.asText();
    }

    // ---------------------------------------------------------------- Graph /me

    private static Reply graph(Store store, HttpExchange ex, String path) {
        // Only GET on a versioned /me path is answered, and the token is read only from the
        // access_token query parameter. The whole stored profile comes back regardless of any
        // fields parameter. Facebook's Graph API returns only the requested fields (id and name by
        // default), and it also accepts the token in an Authorization header; this stub does
        // neither.
        if ("GET".equals(ex.getRequestMethod()) && path.matches("/v\\d+(\\.\\d+)?/me/?")) {
            String token = query(ex).get("access_token");
            JsonNode profile = token == null ? null : store.facebookProfiles.get(token);
            if (profile == null) {
                return graphError(400, "Invalid OAuth access token.", 190);
            }
            return Reply.json(200, profile);
        }
        return graphError(404, "Unknown path components: " + path, 2500);
    }

    /**
     * The Graph API's own error objects also carry an fbtrace_id, which this stub leaves out.
     */
    private static Reply graphError(int code, String message, int graphCode) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("message", message);
        error.put("type", "OAuthException");
        error.put("code", graphCode);
        return Reply.json(code, Map.of("error", error));
    }

    // ---------------------------------------------------------------- Offside API

    private static Reply api(Store store, HttpExchange ex, String rest) throws IOException {
        String method = ex.getRequestMethod();
        if (rest.startsWith("/media/")) {
            if (!"GET".equals(method)) {
                return Reply.notAllowed("GET");
            }
            return media(rest.substring("/media/".length()));
        }
        String route = rest.replaceAll("^/+|/+$", "");
        String allowed = switch (route) {
            case "register", "login", "facebook" -> "POST";
            case "fm", "pm", "st", "nws", "ads" -> "GET";
            case "prediction" -> "GET, POST";
            default -> null;
        };
        if (allowed == null) {
            return Reply.error(404, "Recurso no encontrado");
        }
        if (!List.of(allowed.split(", ")).contains(method)) {
            return Reply.notAllowed(allowed);
        }
        switch (route) {
            case "fm":
                return Reply.json(200, Map.of("matches", store.matches(false)));
            case "pm":
                return Reply.json(200, Map.of("matches", store.matches(true)));
            case "st":
                return Reply.json(200, Map.of("standings", store.standings()));
            case "nws":
                return Reply.json(200, Map.of("news", store.byRegion(store.news, query(ex))));
            case "ads":
                return Reply.json(200, Map.of("ads", store.byRegion(store.ads, query(ex))));
            default:
                break;
        }
        if (route.equals("prediction")) {
            Account account = store.account(ex.getRequestHeaders().getFirst("X_AUTH_TOKEN"));
            if (account == null) {
                return Reply.error(401, "Sesión no válida, vuelve a iniciar sesión");
            }
            if (method.equals("GET")) {
                return store.predictions(account);
            }
            JsonNode body = body(ex);
            return body == null ? Reply.error(400, "Solicitud inválida")
                    : store.predict(account, body);
        }
        JsonNode body = body(ex);
        if (body == null) {
            return Reply.error(400, "Solicitud inválida");
        }
        return switch (route) {
            case "register" -> store.register(text(body, "username"), text(body, "password"));
            case "login" -> store.login(text(body, "username"), text(body, "password"));
            default -> store.facebook(text(body, "username"), text(body, "facebook_id"),
                    text(body, "first_name"), text(body, "last_name"));
        };
    }

    private static Reply media(String name) throws IOException {
        if (name.matches("[A-Za-z0-9_-][A-Za-z0-9_.-]*")) {
            try (InputStream in =
                    OffsideApiServer.class.getResourceAsStream("/stubs/api/media/" + name)) {
                if (in != null) {
                    return new Reply(200, "image/png", in.readAllBytes(), null);
                }
            }
        }
        return Reply.error(404, "Imagen no encontrada");
    }

    // ---------------------------------------------------------------- state

    private static final class Match {
        long id;
        String stadium;
        String local;
        String visitor;
        Integer localScore;
        Integer visitorScore;
        String date;

        boolean played() {
            return localScore != null && visitorScore != null;
        }

        ObjectNode json() {
            ObjectNode n = JSON.createObjectNode();
            n.put("id", id);
            n.put("stadium", stadium);
            n.put("local_name", local);
            n.put("visitor_name", visitor);
            n.put("local_score", localScore);
            n.put("visitor_score", visitorScore);
            n.put("date", date);
            return n;
        }
    }

    private static final class Prediction {
        long id;
        long matchId;
        int localScore;
        int awayScore;
        String dateSubmitted;
    }

    private static final class Account {
        String username;
        String password;
        String facebookId;
        String firstName;
        String lastName;
        int freePredictions;
        /** By match id: one prediction per match. */
        final Map<Long, Prediction> predictions = new LinkedHashMap<>();
    }

    private static final class TeamRow {
        final String name;
        int played;
        int won;
        int tied;
        int lost;
        int gf;
        int ga;

        TeamRow(String name) {
            this.name = name;
        }

        int points() {
            return won * 3 + tied;
        }

        int gd() {
            return gf - ga;
        }

        void add(int scored, int conceded) {
            played++;
            gf += scored;
            ga += conceded;
            if (scored > conceded) {
                won++;
            } else if (scored == conceded) {
                tied++;
            } else {
                lost++;
            }
        }
    }

    /** Everything the server knows; every method that reads or changes accounts is synchronized. */
    private static final class Store {
        final Map<Long, Match> matches = new LinkedHashMap<>();
        JsonNode news;
        JsonNode ads;
        int newAccountFreePredictions;
        final Map<String, Account> accounts = new HashMap<>();
        final Map<String, Account> tokens = new HashMap<>();
        final Map<String, JsonNode> facebookProfiles = new HashMap<>();
        long nextPredictionId = 1;

        static Store load() throws IOException {
            JsonNode data;
            try (InputStream in =
                    OffsideApiServer.class.getResourceAsStream("/stubs/api/api-data.json")) {
                if (in == null) {
                    throw new IllegalStateException("stubs/api/api-data.json is not on the class path");
                }
                data = JSON.readTree(in);
            }
            Store s = new Store();
            for (JsonNode m : data.path("matches")) {
                Match match = new Match();
                match.id = m.path("id").asLong();
                match.stadium = m.path("stadium").asText();
                match.local = m.path("local_name").asText();
                match.visitor = m.path("visitor_name").asText();
                match.localScore = m.path("local_score").isInt() ? m.get("local_score").asInt() : null;
                match.visitorScore =
                        m.path("visitor_score").isInt() ? m.get("visitor_score").asInt() : null;
                match.date = m.path("date").asText();
                s.matches.put(match.id, match);
            }
            s.news = data.path("news");
            s.ads = data.path("ads");
            s.newAccountFreePredictions = data.path("new_account_free_predictions").asInt();
            for (JsonNode a : data.path("accounts")) {
                Account account = new Account();
                account.username = a.path("username").asText();
                account.password = a.path("password").asText();
                account.freePredictions = a.path("free_predictions").asInt();
                for (JsonNode p : a.path("predictions")) {
                    Prediction prediction = new Prediction();
                    prediction.id = p.path("id").asLong();
                    prediction.matchId = p.path("match_id").asLong();
                    prediction.localScore = p.path("local_score").asInt();
                    prediction.awayScore = p.path("away_score").asInt();
                    prediction.dateSubmitted = p.path("date_submitted").asText();
                    account.predictions.put(prediction.matchId, prediction);
                    s.nextPredictionId = Math.max(s.nextPredictionId, prediction.id + 1);
                }
                s.accounts.put(account.username, account);
            }
            for (Map.Entry<String, JsonNode> e : data.path("facebook_profiles").properties()) {
                s.facebookProfiles.put(e.getKey(), e.getValue());
            }
            return s;
        }

        // ---- reading

        List<ObjectNode> matches(boolean played) {
            List<ObjectNode> list = new ArrayList<>();
            for (Match m : matches.values()) {
                if (m.played() == played) {
                    list.add(m.json());
                }
            }
            return list;
        }

        List<Map<String, Object>> standings() {
            Map<String, TeamRow> rows = new LinkedHashMap<>();
            for (Match m : matches.values()) {
                rows.computeIfAbsent(m.local, TeamRow::new);
                rows.computeIfAbsent(m.visitor, TeamRow::new);
            }
            for (Match m : matches.values()) {
                if (m.played()) {
                    rows.get(m.local).add(m.localScore, m.visitorScore);
                    rows.get(m.visitor).add(m.visitorScore, m.localScore);
                }
            }
            List<TeamRow> sorted = new ArrayList<>(rows.values());
            sorted.sort(Comparator.comparingInt(TeamRow::points).reversed()
                    .thenComparing(Comparator.comparingInt(TeamRow::gd).reversed())
                    .thenComparing(Comparator.comparingInt((TeamRow r) -> r.gf).reversed())
                    .thenComparing(r -> r.name));
            List<Map<String, Object>> list = new ArrayList<>();
            for (TeamRow r : sorted) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("name", r.name);
                row.put("points", r.points());
                row.put("played", r.played);
                row.put("won", r.won);
                row.put("tied", r.tied);
                row.put("lost", r.lost);
                row.put("gd", r.gd());
                row.put("gf", r.gf);
                row.put("ga", r.ga);
                list.add(row);
            }
            return list;
        }

        JsonNode byRegion(JsonNode byRegion, Map<String, String> query) {
            String region = query.get("rg");
            JsonNode list = region == null ? null : byRegion.get(region);
            return list != null && list.isArray() ? list : JSON.createArrayNode();
        }

        // ---- accounts

        synchronized Account account(String token) {
            return token == null ? null : tokens.get(token);
        }

        private String newToken(Account account) {
            String token = UUID.randomUUID().toString();
            tokens.put(token, account);
            return token;
        }

        private static Reply token(String token) {
            return Reply.json(200, Map.of("auth_token", token));
        }

        synchronized Reply register(String username, String password) {
            username = username == null ? "" : username.trim();
            if (username.isEmpty() || password == null || password.isEmpty()) {
                return Reply.error(400, "Usuario y contraseña son obligatorios");
            }
            if (accounts.containsKey(username)) {
                return Reply.error(406, "El usuario ya existe");
            }
            Account account = new Account();
            account.username = username;
            account.password = password;
            account.freePredictions = newAccountFreePredictions;
            accounts.put(username, account);
            return token(newToken(account));
        }

        synchronized Reply login(String username, String password) {
            Account account = username == null ? null : accounts.get(username.trim());
            if (account == null || account.password == null || !account.password.equals(password)) {
                return Reply.error(400, "Usuario o contraseña incorrectos");
            }
            return token(newToken(account));
        }

        synchronized Reply facebook(String email, String facebookId, String first, String last) {
            if (facebookId == null || facebookId.isBlank()) {
                return Reply.error(400, "Falta el identificador de Facebook");
            }
            Account account = null;
            for (Account a : accounts.values()) {
                if (facebookId.equals(a.facebookId)) {
                    account = a;
                }
            }
            String username = email == null || email.isBlank() ? facebookId : email.trim();
            if (account == null) {
                account = accounts.get(username);
            }
            if (account == null) {
                account = new Account();
                account.username = username;
                account.freePredictions = newAccountFreePredictions;
                accounts.put(username, account);
            }
            if (account.facebookId == null) {
                account.facebookId = facebookId;
            }
            account.firstName = first;
            account.lastName = last;
            return token(newToken(account));
        }

        // ---- predictions

        private ObjectNode json(Prediction p) {
            ObjectNode n = JSON.createObjectNode();
            n.put("id", p.id);
            n.set("match", matches.get(p.matchId).json());
            n.put("local_score", p.localScore);
            n.put("away_score", p.awayScore);
            n.put("date_submitted", p.dateSubmitted);
            return n;
        }

        synchronized Reply predictions(Account account) {
            ArrayNode list = JSON.createArrayNode();
            int past = 0;
            int future = 0;
            int correctWinner = 0;
            int correctScores = 0;
            int points = 0;
            List<Prediction> sorted = new ArrayList<>(account.predictions.values());
            sorted.sort(Comparator.comparingLong(p -> p.id));
            for (Prediction p : sorted) {
                Match m = matches.get(p.matchId);
                list.add(json(p));
                if (!m.played()) {
                    future++;
                    continue;
                }
                past++;
                boolean exact = p.localScore == m.localScore && p.awayScore == m.visitorScore;
                boolean winner = Integer.signum(p.localScore - p.awayScore)
                        == Integer.signum(m.localScore - m.visitorScore);
                if (exact) {
                    correctScores++;
                    points += 3;
                }
                if (winner) {
                    correctWinner++;
                    if (!exact) {
                        points += 1;
                    }
                }
            }
            Map<String, Object> stats = new LinkedHashMap<>();
            stats.put("points", points);
            stats.put("free_predictions", account.freePredictions);
            stats.put("total_predictions", sorted.size());
            stats.put("correct_winner", correctWinner);
            stats.put("wrong_winner", past - correctWinner);
            stats.put("accuracy_winner", past == 0 ? 0 : correctWinner * 100 / past);
            stats.put("correct_scores", correctScores);
            stats.put("wrong_scores", past - correctScores);
            stats.put("accuracy_scores", past == 0 ? 0 : correctScores * 100 / past);
            stats.put("future_predictions", future);
            stats.put("past_predictions", past);
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("predictions", list);
            answer.put("stats", stats);
            return Reply.json(200, answer);
        }

        /** A non-negative whole number from a string (or number) field, or -1. */
        private static int count(JsonNode body, String key) {
            String s = text(body, key);
            if (s == null || !s.trim().matches("\\d{1,9}")) {
                return -1;
            }
            return Integer.parseInt(s.trim());
        }

        synchronized Reply predict(Account account, JsonNode body) {
            JsonNode id = body.get("match_id");
            Match match = id != null && id.isIntegralNumber() ? matches.get(id.asLong()) : null;
            if (match == null) {
                return Reply.error(406, "Partido no encontrado");
            }
            if (match.played()) {
                return Reply.error(406, "El partido ya se jugó");
            }
            int local = count(body, "local_score");
            int away = count(body, "away_score");
            if (local < 0 || away < 0) {
                return Reply.error(406, "El marcador debe ser un número entero no negativo");
            }
            int points = count(body, "points");
            if (points < 0) {
                return Reply.error(406, "Los puntos deben ser un número entero no negativo");
            }
            Prediction p = account.predictions.get(match.id);
            if (p == null) {
                if (account.freePredictions < points) {
                    return Reply.error(406, "No te quedan pronósticos gratis");
                }
                account.freePredictions -= points;
                p = new Prediction();
                p.id = nextPredictionId++;
                p.matchId = match.id;
                account.predictions.put(match.id, p);
            }
            p.localScore = local;
            p.awayScore = away;
            p.dateSubmitted = ZonedDateTime.now(ECUADOR).format(SUBMITTED);
            return Reply.json(200, json(p));
        }
    }
}
