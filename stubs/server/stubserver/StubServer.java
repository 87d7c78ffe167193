// Stand-in for the app's servers (REST API, OAuth, streams, YouTube Data API, REST SDK), for tests and the start command.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A small working replacement of the servers the app talks to. It listens on 127.0.0.1 at the port
 * of {@code api_base_url} in src/main/res/values/settings.xml (system property {@code stub.settings}
 * names another file), reads its catalogue from stubs/catalogue.json ({@code stub.catalogue}) and
 * keeps all state in memory. {@link #start()} is idempotent within a JVM.
 */
public final class StubServer {

    /**
     * The running server is also registered in the system properties, so that a copy of this class
     * loaded by another class loader of the same JVM (Robolectric loads test classes into its own
     * sandbox class loaders) finds it instead of binding the port a second time.
     */
    private static final String RUNNING_KEY = "stubserver.StubServer.running";

    private static StubServer instance;

    private final HttpServer http;
    private final ExecutorService executor;
    private final Store store;
    private final String base;
    private final int port;
    /** The server of another class loader this handle stands for, or null when this one runs it. */
    private final Object foreign;
    private final boolean log = Boolean.getBoolean("stub.log");
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final List<Route> routes = new ArrayList<>();

    /** Starts the server once per JVM and returns it; later calls return the running one. */
    public static StubServer start() {
        Map<Object, Object> registry = System.getProperties();
        synchronized (registry) {
            Object running = registry.get(RUNNING_KEY);
            if (instance != null && running != null && running == (instance.foreign != null ? instance.foreign : instance)) {
                return instance;
            }
            try {
                instance = running != null ? new StubServer(running) : new StubServer();
            } catch (IOException | ReflectiveOperationException e) {
                throw new IllegalStateException("stub server could not start: " + e.getMessage(), e);
            }
            if (running == null) {
                registry.put(RUNNING_KEY, instance);
            }
            return instance;
        }
    }

    /** Stops the server; a later {@link #start()} makes a fresh one with fresh state. */
    public void stop() {
        Map<Object, Object> registry = System.getProperties();
        synchronized (registry) {
            if (foreign != null) {
                try {
                    foreign.getClass().getMethod("stop").invoke(foreign);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("stub server could not stop: " + e.getMessage(), e);
                }
            } else {
                http.stop(0);
                executor.shutdownNow();
                if (registry.get(RUNNING_KEY) == this) {
                    registry.remove(RUNNING_KEY);
                }
            }
            if (instance == this) {
                instance = null;
            }
        }
    }

    public String getBaseUrl() {
        return base;
    }

    public int getPort() {
        return port;
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start();
        System.out.println("Stub server listening on " + s.base + " (demo user: demo / demo123). Ctrl-C stops it.");
        Thread.currentThread().join();
    }

    /** A handle on the server another class loader started. */
    private StubServer(Object running) throws ReflectiveOperationException {
        foreign = running;
        base = (String) running.getClass().getMethod("getBaseUrl").invoke(running);
        port = (Integer) running.getClass().getMethod("getPort").invoke(running);
        http = null;
        executor = null;
        store = null;
    }

    private StubServer() throws IOException {
        foreign = null;
        File settings = new File(System.getProperty("stub.settings", "src/main/res/values/settings.xml"));
        if (!settings.isFile()) {
            throw new IOException("no settings file " + settings.getAbsolutePath() + " (run from the project root or set -Dstub.settings)");
        }
        String xml = new String(Files.readAllBytes(settings.toPath()), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("<string\\s+name=\"api_base_url\"[^>]*>\\s*([^<\\s]+)\\s*</string>").matcher(xml);
        if (!m.find()) {
            throw new IOException("no api_base_url in " + settings);
        }
        URI uri = URI.create(m.group(1).trim());
        port = uri.getPort() > 0 ? uri.getPort() : 80;
        base = "http://127.0.0.1:" + port + "/";
        File catalogue = new File(System.getProperty("stub.catalogue", "stubs/catalogue.json"));
        if (!catalogue.exists()) {
            // settings.xml lives in <root>/src/main/res/values/
            File root = settings.getAbsoluteFile().getParentFile().getParentFile().getParentFile().getParentFile().getParentFile();
            catalogue = new File(root, "stubs/catalogue.json");
        }
        store = new Store(new String(Files.readAllBytes(catalogue.toPath()), StandardCharsets.UTF_8), base,
                Long.getLong("stub.tokenSeconds", 3600L));
        defineRoutes();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        // the dispatcher thread takes the daemon flag of the thread that starts it: a server left
        // running must not keep the JVM (a test run) alive
        Thread starter = new Thread(http::start, "stub-server-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("interrupted while starting", e);
        }
    }

    // ------------------------------------------------------------------ plumbing

    /** One request: path parameters, query, form or JSON body, and the signed-in user if any. */
    static final class Req {
        String method;
        String path;
        Headers headers;
        byte[] body = new byte[0];
        Map<String, String> query = new LinkedHashMap<>();
        Map<String, String> form = new LinkedHashMap<>();
        Map<String, String> params = new LinkedHashMap<>();
        JsonObject json = new JsonObject();
        Store.User user;

        String p(String k) {
            return params.get(k);
        }

        String f(String k) {
            return form.get(k);
        }

        String q(String k) {
            return query.get(k);
        }

        String header(String k) {
            return headers.getFirst(k);
        }

        boolean isForm() {
            String ct = header("Content-Type");
            return ct != null && ct.toLowerCase(Locale.ROOT).contains("x-www-form-urlencoded");
        }
    }

    /** A reply other than plain 200 JSON. */
    static final class Reply {
        int status = 200;
        String contentType;
        byte[] body;
        Map<String, String> headers = new LinkedHashMap<>();

        static Reply of(int status, String contentType, byte[] body) {
            Reply r = new Reply();
            r.status = status;
            r.contentType = contentType;
            r.body = body;
            return r;
        }

        static Reply html(String html) {
            return of(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    private enum Auth { NONE, ANY, USER }

    private static final class Route {
        final String method;
        final String[] segments;
        final Auth auth;
        final Handler handler;

        Route(String method, String pattern, Auth auth, Handler handler) {
            this.method = method;
            this.segments = pattern.substring(1).split("/");
            this.auth = auth;
            this.handler = handler;
        }

        boolean matches(String method, String[] path, Map<String, String> params) {
            if (!this.method.equals(method)) {
                return false;
            }
            boolean rest = segments[segments.length - 1].equals("**");
            if (rest ? path.length < segments.length - 1 : path.length != segments.length) {
                return false;
            }
            for (int i = 0; i < segments.length; i++) {
                if (segments[i].equals("**")) {
                    break;
                }
                if (segments[i].startsWith("{")) {
                    params.put(segments[i].substring(1, segments[i].length() - 1), path[i]);
                } else if (!segments[i].equals(path[i])) {
                    return false;
                }
            }
            return true;
        }
    }

    private void route(String method, String pattern, Auth auth, Handler handler) {
        routes.add(new Route(method, pattern, auth, handler));
    }

    private void handle(HttpExchange ex) throws IOException {
        Req r = new Req();
        Object result;
        try {
            r.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            r.path = ex.getRequestURI().getPath();
            r.headers = ex.getRequestHeaders();
            r.body = readAll(ex.getRequestBody());
            parsePairs(ex.getRequestURI().getRawQuery(), r.query);
            String text = new String(r.body, StandardCharsets.UTF_8);
            if (r.isForm()) {
                parsePairs(text, r.form);
            } else if (text.trim().startsWith("{")) {
                r.json = new JsonParser().parse(text).getAsJsonObject();
            }
            result = dispatch(r);
        } catch (Store.ApiError e) {
            result = error(e.status, e.code, e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            result = error(e instanceof IllegalArgumentException ? 400 : 500, 500, String.valueOf(e.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            result = error(500, 500, String.valueOf(e.getMessage()));
        }
        Reply reply;
        if (result instanceof Reply) {
            reply = (Reply) result;
        } else if (result == null) {
            reply = Reply.of(204, null, new byte[0]);
        } else {
            reply = Reply.of(200, "application/json; charset=utf-8", gson.toJson((JsonElement) result).getBytes(StandardCharsets.UTF_8));
        }
        if (log) {
            System.err.println("[stub-server] " + r.method + " " + ex.getRequestURI() + " -> " + reply.status);
        }
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        if (reply.contentType != null) {
            ex.getResponseHeaders().set("Content-Type", reply.contentType);
        }
        boolean noBody = reply.status == 204 || "HEAD".equals(r.method);
        ex.sendResponseHeaders(reply.status, noBody ? -1 : reply.body.length);
        if (!noBody) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        }
        ex.close();
    }

    private Object dispatch(Req r) throws Exception {
        String[] path = r.path.length() <= 1 ? new String[]{""} : r.path.substring(1).split("/", -1);
        for (int i = 0; i < path.length; i++) {
            path[i] = decode(path[i]);
        }
        boolean pathKnown = false;
        String method = "HEAD".equals(r.method) ? "GET" : r.method;
        for (Route route : routes) {
            Map<String, String> params = new LinkedHashMap<>();
            if (route.matches(method, path, params)) {
                r.params = params;
                if (route.auth == Auth.USER) {
                    String auth = r.header("Authorization");
                    r.user = auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7) ? store.userByToken(auth.substring(7).trim()) : null;
                    if (r.user == null) {
                        return error(401, 401, "Full authentication is required to access this resource");
                    }
                }
                return route.handler.handle(r);
            }
            if (route.matches(route.method, path, new LinkedHashMap<>())) {
                pathKnown = true;
            }
        }
        return pathKnown ? error(405, 405, "Method not allowed") : error(404, 404, "No such endpoint: " + r.path);
    }

    private Reply error(int status, int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.addProperty("status", status);
        return Reply.of(status, "application/json; charset=utf-8", gson.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private Reply json(int status, JsonElement body) {
        return Reply.of(status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parsePairs(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decodeForm(k), decodeForm(v));
        }
    }

    private static String decodeForm(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static String decode(String segment) {
        return decodeForm(segment.replace("+", "%2B"));
    }

    private void requireReseller(String id) {
        if (!store.isReseller(id)) {
            throw new Store.ApiError(404, 404, "Reseller " + id + " not found");
        }
    }

    private static int intParam(String value, String name) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            throw new Store.ApiError(400, 400, name + " must be a number");
        }
    }

    private static JsonObject status(String key, Object value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, String.valueOf(value));
        return o;
    }

    // ------------------------------------------------------------------ routes

    private void defineRoutes() {
        // OAuth token endpoint
        route("POST", "/oauth/token", Auth.NONE, r -> {
            String grant = r.f("grant_type") != null ? r.f("grant_type") : r.q("grant_type");
            try {
                if ("password".equals(grant)) {
                    return store.passwordGrant(r.f("username"), r.f("password"));
                }
                if ("refresh_token".equals(grant)) {
                    return store.refreshGrant(r.f("refresh_token"));
                }
            } catch (Store.ApiError e) {
                JsonObject o = new JsonObject();
                o.addProperty("error", "invalid_grant");
                o.addProperty("error_description", e.getMessage());
                return json(401, o);
            }
            JsonObject o = new JsonObject();
            o.addProperty("error", "unsupported_grant_type");
            o.addProperty("error_description", "grant_type must be password or refresh_token");
            return json(400, o);
        });

        // public API (any Authorization)
        route("POST", "/services/public/campaign", Auth.ANY, r -> store.campaign(r.f("screen")));
        route("GET", "/services/public/polls/{resellerId}", Auth.ANY, r -> {
            requireReseller(r.p("resellerId"));
            return store.polls();
        });
        route("GET", "/services/public/reseller-basic-info/{resellerId}", Auth.ANY, r -> {
            requireReseller(r.p("resellerId"));
            return store.basicReseller();
        });
        route("GET", "/services/public/app-layout/{resellerId}", Auth.ANY, r -> {
            requireReseller(r.p("resellerId"));
            return store.appLayout();
        });
        route("GET", "/services/public/get-server-time", Auth.ANY, r -> {
            JsonObject o = new JsonObject();
            o.addProperty("serverTime", System.currentTimeMillis());
            return o;
        });
        route("POST", "/services/public/register", Auth.ANY, r -> store.register(r.json));
        // Twitter REST API 1.1 (twitter4j) and Instagram API v1 (ApiInterfaceInstagram); likes read back by tests
        SocialApi social = new SocialApi(store);
        route("GET", "/twitter/1.1/statuses/user_timeline.json", Auth.NONE, social::userTimeline);
        route("GET", "/twitter/1.1/search/tweets.json", Auth.NONE, social::searchTweets);
        route("GET", "/instagram/v1/users/search", Auth.NONE, social::searchUsers);
        route("GET", "/instagram/v1/users/{userId}/media/recent", Auth.NONE, social::userMedia);
        route("GET", "/instagram/v1/tags/{tag}/media/recent", Auth.NONE, social::tagMedia);
        route("POST", "/instagram/v1/media/{mediaId}/likes", Auth.NONE, social::like);
        route("GET", "/stub/instagram/likes/{mediaId}", Auth.NONE, social::likes);
        route("POST", "/services/public/social/{network}", Auth.ANY, r -> {
            if (!r.p("network").matches("amazon|facebook|twitter|instagram|google")) {
                throw new Store.ApiError(404, 404, "Unknown network " + r.p("network"));
            }
            return store.socialRegister(r.p("network"), r.json);
        });
        // Twitter's and Instagram's OAuth steps, whose tokens the social sign-in above takes
        OAuthPages oauthPages = new OAuthPages(store);
        route("POST", "/twitter/oauth/request_token", Auth.NONE, oauthPages::twitterRequestToken);
        route("GET", "/twitter/oauth/authorize", Auth.NONE, oauthPages::twitterAuthorizePage);
        route("POST", "/twitter/oauth/authorize", Auth.NONE, oauthPages::twitterAuthorize);
        route("POST", "/twitter/oauth/access_token", Auth.NONE, oauthPages::twitterAccessToken);
        route("GET", "/instagram/oauth/authorize", Auth.NONE, oauthPages::instagramAuthorizePage);
        route("POST", "/instagram/oauth/authorize", Auth.NONE, oauthPages::instagramAuthorize);
        route("POST", "/services/public/inside-ad/impression/{insideAdId}", Auth.ANY, r -> store.impression(r.p("insideAdId")));

        // the app calls forgot-password signed out, so it takes any Authorization like the public calls
        route("POST", "/services/user/forgot-password", Auth.ANY, r -> store.forgotPassword(r.f("email")));

        // user API (valid bearer token)
        route("GET", "/services/user", Auth.USER, r -> {
            Reply reply = json(200, store.userDto(r.user));
            reply.headers.put("hz-id", r.user.hzId);
            return reply;
        });
        route("POST", "/services/user/update", Auth.USER, r -> store.updateUser(r.user, r.json));
        route("POST", "/services/user/revert-user-info", Auth.USER, r -> store.revertUser(r.user));
        route("POST", "/services/user/change-user-password", Auth.USER,
                r -> store.changePassword(r.user, r.f("oldPassword"), r.f("newPassword")));
        route("POST", "/services/user/link-account", Auth.USER, r -> store.link(r.user, r.f("socialType"), r.f("socialId")));
        route("POST", "/services/user/unlink-account", Auth.USER, r -> store.unlink(r.user, r.f("socialType")));
        route("GET", "/services/user/login-code", Auth.USER, r -> store.loginCode(r.user));
        route("GET", "/services/user/reseller", Auth.USER, r -> store.fullReseller());
        route("GET", "/services/user/user-services", Auth.USER, r -> store.userServices(r.user));
        route("GET", "/services/user/services-all", Auth.USER, r -> store.subscriptions(r.user));
        route("POST", "/services/user/buy-plan", Auth.USER, r -> store.buyPlan(r.user, r.f("planId")));
        route("POST", "/services/user/subscription/cancel", Auth.USER, r -> store.cancelSubscription(r.user, r.f("serviceId")));
        route("POST", "/services/user/payment-accounts/{id}/default", Auth.USER, r -> store.defaultCardOrVoucher(r.user, r.p("id")));
        route("GET", "/services/user/payment-accounts", Auth.USER, r -> store.paymentAccounts(r.user));
        route("POST", "/services/user/payment-accounts", Auth.USER, r -> store.addCard(r.user, r.json));
        route("GET", "/services/user/notifications/user", Auth.USER, r -> store.notifications(r.user));
        route("POST", "/services/user/read-notification-all", Auth.USER, r -> store.readNotification(r.user, r.f("id")));
        route("POST", "/services/user/devices-full", Auth.USER, r -> store.saveDevice(r.user, r.form));
        route("GET", "/services/user/featured-content/category/{categoryId}", Auth.USER, r -> store.contentByCategory(r.p("categoryId")));
        route("GET", "/services/user/last-watched", Auth.USER, r -> store.lastWatched(r.user));
        route("POST", "/services/user/last-watched", Auth.USER, r -> store.putLastWatched(r.user, r.f("dataType"), r.f("dataId")));
        route("POST", "/services/user/search/content", Auth.USER, r -> store.search(r.f("query")));

        route("POST", "/services/user/reminders", Auth.USER, r -> store.addReminder(r.user, r.f("tvProgramId")));
        route("DELETE", "/services/user/reminders/{id}", Auth.USER, r -> store.deleteReminder(r.user, r.p("id")));
        route("POST", "/services/user/user-videos", Auth.USER, r -> store.addRecording(r.user, r.f("tvProgramId")));
        route("DELETE", "/services/user/user-videos/{id}", Auth.USER, r -> store.deleteRecording(r.user, r.p("id")));
        route("GET", "/services/user/recorded-tvprograms", Auth.USER, r -> store.recordedPrograms(r.user));

        route("GET", "/services/user/events", Auth.USER, r -> store.events());
        route("GET", "/services/user/events/{eventId}", Auth.USER, r -> store.event(r.p("eventId")));
        route("GET", "/services/user/events/{eventId}/sharing-info", Auth.USER, r -> store.sharingInfo(r.user, r.p("eventId")));
        route("POST", "/services/user/events/{eventId}/sharing-info", Auth.USER,
                r -> store.shareByMail(r.user, r.p("eventId"), r.f("emails")));
        // the QR code image of a sharing link
        route("GET", "/qr", Auth.NONE, r -> Reply.of(200, "image/png", Media.qrPng(r.q("text"))));
        route("POST", "/services/user/events/{eventId}/ticket-types/{ticketTypeId}/reservations", Auth.USER,
                r -> store.reserveTickets(r.user, r.p("eventId"), r.p("ticketTypeId"), intParam(r.f("quantity"), "quantity")));
        route("POST", "/services/user/events/{eventId}/ticket-types/{ticketTypeId}/buy", Auth.USER,
                r -> store.buyTickets(r.user, r.p("eventId"), r.p("ticketTypeId"), intParam(r.f("quantity"), "quantity"),
                        r.f("referrer"), r.f("token")));
        route("GET", "/services/user/bought-tickets", Auth.USER, r -> store.boughtTickets(r.user));
        route("GET", "/services/user/tickets/{reservationId}", Auth.USER, r -> {
            JsonObject res = store.ticketFile(r.user, r.p("reservationId"));
            Reply reply = Reply.of(200, "application/vnd.apple.pkpass", Media.ticketPass(res, base + "tickets/" + r.p("reservationId")));
            reply.headers.put("Content-Disposition", "attachment; filename=\"" + r.p("reservationId") + ".pkpass\"");
            return reply;
        });
        route("POST", "/services/warder/reservations/{reservationId}", Auth.USER, r -> store.invalidateTicket(r.user, r.p("reservationId")));
        route("DELETE", "/services/warder/reservations/{reservationId}", Auth.USER, r -> store.revalidateTicket(r.user, r.p("reservationId")));

        route("GET", "/services/user/brands", Auth.USER, r -> store.brands());
        route("POST", "/services/user/selfie-ads/terms-and-conditions/accept", Auth.USER, r -> store.acceptSelfieTerms(r.user));
        route("GET", "/services/user/selfie-ads", Auth.USER, r -> store.selfieAds(r.user));
        route("DELETE", "/services/user/selfie-ads/{id}", Auth.USER, r -> store.deleteSelfieAd(r.user, r.p("id")));
        route("POST", "/services/user/selfie-ads/upload", Auth.USER, r -> store.uploadSelfieAd(r.user, r.header("selfie-ad-brand"),
                r.header("selfie-ad-user-name"), r.header("selfie-ad-user-location"), r.header("selfie-ad-file-name"),
                multipartFile(r, "file")));
        route("GET", "/services/user/cashout-requests", Auth.USER, r -> store.cashouts(r.user));
        // one path, two calls: a JSON body creates a cash-out request, a form sets the PayPal e-mail
        route("POST", "/services/user/cashout-requests", Auth.USER,
                r -> r.isForm() ? store.setPaypal(r.user, r.f("paypalEmail")) : store.createCashout(r.user, r.json));

        // YouTube Data API v3
        route("GET", "/youtube/v3/playlists", Auth.NONE, r -> youtube(r, store.ytList("playlists", r.q("id"))));
        route("GET", "/youtube/v3/videos", Auth.NONE, r -> youtube(r, store.ytList("videos", r.q("id"))));
        route("GET", "/youtube/v3/playlistItems", Auth.NONE, r -> {
            int max = r.q("maxResults") == null ? 5 : Math.max(0, Math.min(50, intParam(r.q("maxResults"), "maxResults")));
            JsonObject list = store.ytPlaylistItems(r.q("playlistId"), max);
            if (list == null) {
                return youtubeError(404, "playlistNotFound", "The playlist identified with the request's playlistId parameter cannot be found.");
            }
            return youtube(r, list);
        });

        // bundled REST SDK (Basic auth; GET with query parameters, POST/PUT with JSON)
        route("GET", "/user/authenticate", Auth.NONE, r -> sdk(r, () -> store.sdkAuthenticate(r.query)));
        route("POST", "/user/user", Auth.NONE, r -> sdk(r, () -> store.sdkCreateUser(r.json)));
        route("POST", "/user/device", Auth.NONE, r -> sdk(r, () -> store.sdkAddDevice(r.json)));
        route("GET", "/user/device", Auth.NONE, r -> sdk(r, () -> store.sdkDevices(r.query)));
        route("PUT", "/user/device", Auth.NONE, r -> sdk(r, () -> store.sdkPushRegistration(r.json)));
        route("GET", "/user/authcode", Auth.NONE, r -> sdk(r, () -> store.sdkAuthcode(r.query)));
        route("GET", "/user/recover", Auth.NONE, r -> sdk(r, () -> store.sdkRecover(r.query)));

        // what the server "sent", for tests
        route("GET", "/stub/last-authcode", Auth.NONE, r -> {
            JsonObject code = store.lastAuthcode(r.q("username"));
            return code == null ? error(404, 404, "No code was sent to " + r.q("username")) : code;
        });
        route("GET", "/stub/mails", Auth.NONE, r -> store.mails(r.q("to")));
        route("GET", "/stub/impressions/{insideAdId}", Auth.NONE, r -> store.impressions(r.p("insideAdId")));
        route("GET", "/stub/links/{username}", Auth.NONE, r -> store.links(r.p("username")));
        route("GET", "/stub/status", Auth.NONE, r -> {
            JsonObject o = new JsonObject();
            o.addProperty("baseUrl", base);
            o.addProperty("startedAt", store.startTime);
            return o;
        });
        // the reseller's back office
        route("POST", "/stub/reseller", Auth.NONE, r -> store.changeResellerSettings(r.json));

        // files and pages
        route("GET", "/epg/StreanOTT.db", Auth.NONE, r -> Reply.of(200, "application/x-sqlite3", store.epgDatabase()));
        route("GET", "/images/**", Auth.NONE, r -> Reply.of(200, "image/png", Media.png(r.path)));
        route("GET", "/stream/**", Auth.NONE, this::stream);
        route("GET", "/payment", Auth.NONE, r -> Reply.html(Media.paymentPage(r.query)));
        route("POST", "/payment", Auth.NONE, r -> Reply.html(Media.paymentPage(r.form.isEmpty() ? r.query : r.form)));
        route("GET", "/inside-ad-ima", Auth.NONE, r -> Reply.html(Media.adPage(r.query)));
        route("GET", "/terms", Auth.NONE, r -> Reply.html(Media.page("Terms of use",
                "<p>The service is offered for personal viewing. Accounts are personal; content may not be redistributed.</p>")));
        route("GET", "/privacy", Auth.NONE, r -> Reply.html(Media.page("Privacy policy",
                "<p>We keep your account data to run the service and never sell it.</p>")));
        route("GET", "/web/**", Auth.NONE, r -> Reply.html(Media.page("StreanOTT", "<p>" + Media.escape(r.path) + "</p>")));
        route("GET", "/offers/**", Auth.NONE, r -> Reply.html(Media.page("Offers", "<p>Premium: every channel, radio, movie and show.</p>")));
        route("GET", "/apps/**", Auth.NONE, r -> Reply.html(Media.page("StreanOTT app", "<p>The app is installed from the store.</p>")));
    }

    private interface SdkCall {
        Store.SdkReply call();
    }

    private Reply sdk(Req r, SdkCall call) {
        String auth = r.header("Authorization");
        if (auth == null || !auth.regionMatches(true, 0, "Basic ", 0, 6) || auth.length() <= 6) {
            Reply reply = error(401, 401, "API credentials are required");
            reply.headers.put("WWW-Authenticate", "Basic realm=\"velvalin\"");
            return reply;
        }
        Store.SdkReply s = call.call();
        return json(s.status, s.body);
    }

    private Object youtube(Req r, JsonObject list) {
        // Any non-empty key is accepted here, unlike the YouTube Data API, which also rejects a
        // key it does not recognise.
        if (r.q("key") == null || r.q("key").isEmpty()) {
            return youtubeError(403, "forbidden", "The request is missing a valid API key.");
        }
        return list;
    }

    private Reply youtubeError(int status, String reason, String message) {
        JsonObject err = new JsonObject();
        err.addProperty("code", status);
        err.addProperty("message", message);
        JsonObject detail = new JsonObject();
        detail.addProperty("reason", reason);
        com.google.gson.JsonArray errors = new com.google.gson.JsonArray();
        errors.add(detail);
        err.add("errors", errors);
        JsonObject o = new JsonObject();
        o.add("error", err);
        return json(status, o);
    }

    /**
     * Streams at stream/{kind}/{id}/playlist.m3u8 or stream.{type}, as ConnectionHelper builds them
     * (access_token and device-id as query parameters): the address is checked against the user's
     * services, then answered with a placeholder (a one-segment HLS playlist, a .ts segment, silent
     * MP3 frames or a tiny MP4; an uploaded selfie ad gives its own bytes). Segments are not checked.
     */
    private Object stream(Req r) {
        String[] parts = r.path.substring("/stream/".length()).split("/");
        String file = parts[parts.length - 1].toLowerCase(Locale.ROOT);
        if (file.endsWith(".ts")) {
            return Reply.of(200, "video/mp2t", Media.tsSegment());
        }
        String kind = parts[0];
        String id = parts.length > 2 ? parts[1] : file.replaceAll("\\.[a-z0-9]+$", "");
        String episode = "show".equals(kind) && parts.length > 4 ? parts[3] : null;
        String auth = r.header("Authorization");
        String token = r.q("access_token") != null ? r.q("access_token")
                : auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7).trim() : null;
        Store.User u = token == null ? null : store.userByToken(token);
        store.checkStream(u, kind, id, episode);
        if ("selfie".equals(kind)) {
            byte[] video = store.upload(id);
            return Reply.of(200, "video/mp4", video != null ? video : Media.mp4());
        }
        if (file.endsWith(".m3u8")) {
            boolean live = "channel".equals(kind) || "radio".equals(kind);
            return Reply.of(200, "application/vnd.apple.mpegurl", Media.hlsPlaylist(live).getBytes(StandardCharsets.UTF_8));
        }
        if (file.endsWith(".mp3") || file.endsWith(".aac") || "radio".equals(kind)) {
            return Reply.of(200, "audio/mpeg", Media.mp3());
        }
        return Reply.of(200, "video/mp4", Media.mp4());
    }

    /** The bytes of one file part of a multipart/form-data body. */
    private static byte[] multipartFile(Req r, String field) {
        String ct = r.header("Content-Type");
        Matcher m = ct == null ? null : Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
        if (m == null || !m.find()) {
            throw new Store.ApiError(400, 400, "multipart/form-data body expected");
        }
        byte[] delimiter = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = r.body;
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headerStart = start + delimiter.length + 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            if (headerEnd < 0) {
                break;
            }
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.ISO_8859_1);
            int next = indexOf(body, delimiter, headerEnd);
            if (next < 0) {
                break;
            }
            if (headers.contains("name=\"" + field + "\"")) {
                int from = headerEnd + 4;
                int to = next - 2;
                byte[] out = new byte[Math.max(0, to - from)];
                System.arraycopy(body, from, out, 0, out.length);
                return out;
            }
            start = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
