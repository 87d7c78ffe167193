// Stand-in for the app's servers (test/start-up only): the catalogue and all server state, in memory.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The catalogue read from stubs/catalogue.json plus everything users change: accounts, tokens,
 * services, favourites, reminders, recordings, cards, tickets, selfie ads, cash-outs, mails. Every
 * public method is synchronized; replies are built as Gson trees with the app's DTO field names.
 */
final class Store {

    /** An error reply: HTTP status plus the app's error code and message. */
    static final class ApiError extends RuntimeException {
        final int status;
        final int code;

        ApiError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    static final class User {
        String id;
        String username;
        String password;
        /** Set by forgot-password; signing in with it makes it the password. */
        String tempPassword;
        String hzId;
        boolean warder;
        JsonObject profile = new JsonObject();
        JsonObject profileBackup;
        double balance;
        boolean acceptedSelfieAdsTerms;
        int couponCodeStatus;
        JsonObject lastWatched;
        JsonObject loginCode;
        final List<JsonObject> services = new ArrayList<>();
        final List<String> purchasedVods = new ArrayList<>();
        final List<JsonObject> reminders = new ArrayList<>();
        final List<JsonObject> userVideos = new ArrayList<>();
        final List<JsonObject> paymentAccounts = new ArrayList<>();
        final List<JsonObject> selfieAds = new ArrayList<>();
        final List<JsonObject> cashouts = new ArrayList<>();
        final List<JsonObject> notifications = new ArrayList<>();
        final List<JsonObject> pollAnswers = new ArrayList<>();
        final List<JsonObject> devices = new ArrayList<>();
        final List<JsonObject> sdkDevices = new ArrayList<>();
        /** The networks this account signs in through (network -> the provider's last token). */
        final Map<String, String> social = new LinkedHashMap<>();
        /** The social accounts linked in Linked accounts (type -> account id). */
        final Map<String, String> links = new LinkedHashMap<>();
        final Set<String> usedCodes = new HashSet<>();
    }

    static final class Token {
        String access;
        String refresh;
        String username;
        long expiresAt;
    }

    static final class Reservation {
        String id;
        String username;
        String eventId;
        String ticketTypeId;
        String seat;
        boolean bought;
        long createdOn;
        long usedDate;
        String markedBy;
    }

    private static final long MINUTE = 60_000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;
    /** An unpaid reservation holds its tickets this long. */
    private static final long RESERVATION_HOLD = 15 * MINUTE;
    private static final Pattern TIME = Pattern.compile("now(?:([+-])(\\d+)([smhd]))?");

    final long startTime = System.currentTimeMillis();
    final String base;
    final String resellerId;
    final long tokenSeconds;
    private final JsonObject cat;
    private final SecureRandom random = new SecureRandom();
    private int sequence = 1000;

    private final Map<String, JsonObject> categories = new LinkedHashMap<>();
    private final Map<String, JsonObject> channels = new LinkedHashMap<>();
    private final Map<String, JsonObject> radios = new LinkedHashMap<>();
    private final Map<String, JsonObject> vods = new LinkedHashMap<>();
    private final Map<String, JsonObject> news = new LinkedHashMap<>();
    private final Map<String, JsonObject> shows = new LinkedHashMap<>();
    private final Map<String, JsonObject> youtubeVideos = new LinkedHashMap<>();
    private final Map<String, JsonObject> plans = new LinkedHashMap<>();
    private final Map<String, List<String>> planYoutube = new HashMap<>();
    private final Map<String, JsonObject> banners = new LinkedHashMap<>();
    private final Map<String, JsonObject> events = new LinkedHashMap<>();
    private final Map<String, JsonObject> brands = new LinkedHashMap<>();
    private final Map<String, JsonObject> insideAds = new LinkedHashMap<>();
    private final Map<String, JsonObject> coupons = new LinkedHashMap<>();
    private final Map<String, JsonObject> ytVideos = new LinkedHashMap<>();
    private final Map<String, JsonObject> ytPlaylists = new LinkedHashMap<>();
    private final Map<String, JsonObject> programmes = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> programmesByChannel = new LinkedHashMap<>();

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, Token> refreshTokens = new HashMap<>();
    private final Map<String, Reservation> reservations = new LinkedHashMap<>();
    private final Map<String, Integer> seatCounters = new HashMap<>();
    private final Map<String, String[]> referrers = new LinkedHashMap<>();
    private final Map<String, Integer> adImpressions = new HashMap<>();
    private final Map<String, JsonObject> authcodes = new HashMap<>();
    /** Access tokens of the Twitter and Instagram OAuth pages (token -> {network, user id, name}). */
    private final Map<String, String[]> socialTokens = new HashMap<>();
    /** The numeric ids of the names typed on those pages ("network:name" -> id): a name keeps its id. */
    private final Map<String, String> socialIds = new HashMap<>();
    private final Map<String, JsonObject> lastAuthcode = new HashMap<>();
    private final List<JsonObject> mails = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final byte[] epgDatabase;

    Store(String catalogueText, String base, long tokenSeconds) {
        this.base = base;
        this.tokenSeconds = tokenSeconds;
        JsonObject raw = new JsonParser().parse(catalogueText.replace("{base}", base)).getAsJsonObject();
        cat = (JsonObject) resolveTimes(raw);
        resellerId = str(cat, "resellerId");

        for (JsonElement e : arr(cat, "categories")) {
            categories.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        for (JsonElement e : arr(cat, "channels")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.add("category", category(str(c, "category")));
            channels.put(str(c, "id"), c);
        }
        indexWithCategories(arr(cat, "radios"), radios);
        indexWithCategories(arr(cat, "vods"), vods);
        indexWithCategories(arr(cat, "news"), news);
        indexWithCategories(arr(cat, "youtubeVideos"), youtubeVideos);
        index(arr(cat, "shows"), shows);
        index(arr(cat, "banners"), banners);
        index(arr(cat, "events"), events);
        index(arr(cat, "brands"), brands);
        index(arr(cat, "insideAds"), insideAds);
        JsonObject yt = obj(cat, "youtube");
        index(arr(yt, "videos"), ytVideos);
        index(arr(yt, "playlists"), ytPlaylists);
        for (JsonElement e : arr(cat, "coupons")) {
            coupons.put(str(e.getAsJsonObject(), "code").toUpperCase(Locale.ROOT), e.getAsJsonObject());
        }
        for (JsonElement e : arr(cat, "packagePlans")) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            p.add("channels", refs(p.get("channels"), channels));
            p.add("radios", refs(p.get("radios"), radios));
            p.add("vods", refs(p.get("vods"), vods));
            p.add("news", refs(p.get("news"), news));
            JsonArray showRefs = new JsonArray();
            for (JsonElement id : arr(p, "shows")) {
                showRefs.add(showDto(id.getAsString()));
            }
            p.add("shows", showRefs);
            List<String> yts = new ArrayList<>();
            for (JsonElement id : arr(p, "youtubeVideos")) {
                yts.add(id.getAsString());
            }
            p.remove("youtubeVideos");
            planYoutube.put(str(p, "id"), yts);
            plans.put(str(p, "id"), p);
        }
        buildProgrammes();
        epgDatabase = buildEpgDatabase();
        for (JsonElement e : arr(cat, "users")) {
            loadUser(e.getAsJsonObject());
        }
    }

    // ------------------------------------------------------------------ loading helpers

    private JsonElement resolveTimes(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                o.add(en.getKey(), resolveTimes(en.getValue()));
            }
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) {
                a.add(resolveTimes(x));
            }
            return a;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = TIME.matcher(e.getAsString());
            if (m.matches()) {
                long t = startTime;
                if (m.group(1) != null) {
                    long n = Long.parseLong(m.group(2));
                    long unit = "s".equals(m.group(3)) ? 1000L : "m".equals(m.group(3)) ? MINUTE : "h".equals(m.group(3)) ? HOUR : DAY;
                    t += ("-".equals(m.group(1)) ? -1 : 1) * n * unit;
                }
                return new JsonPrimitive(t);
            }
        }
        return e;
    }

    private void index(JsonArray items, Map<String, JsonObject> into) {
        for (JsonElement e : items) {
            into.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
    }

    private void indexWithCategories(JsonArray items, Map<String, JsonObject> into) {
        for (JsonElement e : items) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            JsonArray cats = new JsonArray();
            for (JsonElement id : arr(o, "categories")) {
                cats.add(category(id.getAsString()));
            }
            o.add("categories", cats);
            into.put(str(o, "id"), o);
        }
    }

    private JsonObject category(String id) {
        JsonObject c = categories.get(id);
        if (c == null) {
            throw new IllegalStateException("catalogue names an unknown category " + id);
        }
        return c;
    }

    private JsonArray refs(JsonElement ids, Map<String, JsonObject> from) {
        JsonArray out = new JsonArray();
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement id : ids.getAsJsonArray()) {
                JsonObject o = from.get(id.getAsString());
                if (o == null) {
                    throw new IllegalStateException("catalogue names an unknown item " + id);
                }
                out.add(o);
            }
        }
        return out;
    }

    private JsonObject showDto(String id) {
        if (!shows.containsKey(id)) {
            throw new IllegalStateException("catalogue names an unknown show " + id);
        }
        JsonObject s = new JsonObject();
        s.addProperty("id", id);
        s.addProperty("description", str(shows.get(id), "description"));
        s.addProperty("rating", str(shows.get(id), "rating"));
        return s;
    }

    /** Programmes from a day before the server start to two days after, cycling each channel's list. */
    private void buildProgrammes() {
        long hour = startTime - startTime % HOUR;
        for (Map.Entry<String, JsonElement> en : obj(cat, "epg").entrySet()) {
            JsonObject channel = channels.get(en.getKey());
            JsonArray templates = en.getValue().getAsJsonArray();
            List<JsonObject> list = new ArrayList<>();
            long t = hour - DAY;
            for (int i = 0; t < hour + 2 * DAY; i++) {
                JsonObject tpl = templates.get(i % templates.size()).getAsJsonObject();
                int minutes = tpl.get("minutes").getAsInt();
                JsonObject p = new JsonObject();
                String id = en.getKey() + "-" + (t / MINUTE);
                p.addProperty("id", id);
                p.addProperty("title", str(tpl, "title"));
                p.addProperty("description", str(tpl, "description"));
                p.addProperty("startDateTime", t);
                p.addProperty("endDateTime", t + minutes * MINUTE);
                p.addProperty("longDescription", str(tpl, "description"));
                p.addProperty("episodeTitle", "");
                p.addProperty("genre", str(tpl, "genre"));
                p.addProperty("productionYear", "2025");
                p.addProperty("episodeNumber", String.valueOf(i / templates.size() + 1));
                p.addProperty("countryOrigin", "US");
                p.addProperty("originalTitle", str(tpl, "title"));
                p.addProperty("originalLanguage", "en");
                p.addProperty("raiting", "TV-G");
                p.addProperty("duration", minutes);
                p.addProperty("language", "en");
                p.addProperty("image", base + "images/epg/" + en.getKey() + "-" + (i % templates.size()) + ".png");
                p.addProperty("castDirector", str(tpl, "castDirector"));
                p.addProperty("castActors", str(tpl, "castActors"));
                p.addProperty("channelId", en.getKey());
                p.addProperty("channelLogoLightBg", str(channel, "logoLightBg"));
                p.addProperty("channelLogoDarkBg", str(channel, "logoDarkBg"));
                list.add(p);
                programmes.put(id, p);
                t += minutes * MINUTE;
            }
            programmesByChannel.put(en.getKey(), list);
        }
    }

    private byte[] buildEpgDatabase() {
        List<Object[]> rows = new ArrayList<>();
        for (JsonObject p : programmes.values()) {
            rows.add(new Object[]{str(p, "id"), str(p, "title"), str(p, "description"), p.get("startDateTime").getAsLong(),
                    p.get("endDateTime").getAsLong(), str(p, "image"), null, str(p, "castDirector"), str(p, "castActors"),
                    str(p, "channelId"), 0L, 0L});
        }
        return EpgSqlite.build("TVPROGRAM", "CREATE TABLE TVPROGRAM (ID TEXT, TITLE TEXT, DESCRIPTION TEXT, "
                + "STARTDATETIME INTEGER, ENDDATETIME INTEGER, IMAGE TEXT, SERIESID TEXT, CASTDIRECTOR TEXT, "
                + "CASTACTORS TEXT, CHANNELID TEXT, INUSERVIDEOS INTEGER, INREMINDER INTEGER)", rows);
    }

    /** The programme `slot` places after (or before, when negative) the one airing at start. */
    private JsonObject programmeAtSlot(String channelId, int slot) {
        List<JsonObject> list = programmesByChannel.get(channelId);
        for (int i = 0; i < list.size(); i++) {
            JsonObject p = list.get(i);
            if (p.get("startDateTime").getAsLong() <= startTime && p.get("endDateTime").getAsLong() > startTime) {
                return list.get(i + slot);
            }
        }
        throw new IllegalStateException("no programme on " + channelId);
    }

    private void loadUser(JsonObject d) {
        User u = newUser(str(d, "id"), str(d, "username"), str(d, "password"));
        u.hzId = str(d, "hzId");
        u.warder = bool(d, "warder");
        for (String k : new String[]{"firstname", "lastname", "emails", "gender", "dateOfBirth", "address", "city", "state",
                "zip", "country", "phone", "paypalEmail"}) {
            if (d.has(k)) {
                u.profile.add(k, d.get(k));
            }
        }
        u.balance = d.has("balance") ? d.get("balance").getAsDouble() : 0;
        u.acceptedSelfieAdsTerms = bool(d, "acceptedSelfieAdsTerms");
        for (JsonElement e : arr(d, "pollAnswers")) {
            u.pollAnswers.add(e.getAsJsonObject());
        }
        for (JsonElement e : arr(d, "services")) {
            JsonObject s = e.getAsJsonObject().deepCopy();
            requirePlan(str(s, "planId"));
            u.services.add(s);
        }
        for (JsonElement e : arr(d, "purchasedVods")) {
            u.purchasedVods.add(e.getAsString());
        }
        for (JsonElement e : arr(d, "reminders")) {
            JsonObject r = e.getAsJsonObject();
            u.reminders.add(withProgramme(str(r, "id"), programmeAtSlot(str(r, "channel"), r.get("slot").getAsInt())));
        }
        for (JsonElement e : arr(d, "recordings")) {
            JsonObject r = e.getAsJsonObject();
            u.userVideos.add(withProgramme(str(r, "id"), programmeAtSlot(str(r, "channel"), r.get("slot").getAsInt())));
        }
        for (JsonElement e : arr(d, "paymentAccounts")) {
            u.paymentAccounts.add(e.getAsJsonObject().deepCopy());
        }
        for (JsonElement e : arr(d, "selfieAds")) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            a.add("brand", brands.get(str(a, "brand")));
            u.selfieAds.add(a);
        }
        for (JsonElement e : arr(d, "cashouts")) {
            u.cashouts.add(e.getAsJsonObject().deepCopy());
        }
        for (JsonElement e : arr(d, "tickets")) {
            JsonObject t = e.getAsJsonObject();
            Reservation r = new Reservation();
            r.id = str(t, "id");
            r.username = u.username;
            r.eventId = str(t, "event");
            r.ticketTypeId = str(t, "ticketType");
            r.seat = str(t, "seatNumber");
            r.bought = true;
            r.createdOn = startTime - DAY;
            reservations.put(r.id, r);
        }
        if (d.has("lastWatched")) {
            u.lastWatched = d.getAsJsonObject("lastWatched");
        }
    }

    private User newUser(String id, String username, String password) {
        User u = new User();
        u.id = id != null ? id : nextId("u");
        u.username = username;
        u.password = password;
        u.hzId = "hz-" + hex(6);
        for (JsonElement e : arr(cat, "notifications")) {
            JsonObject n = e.getAsJsonObject().deepCopy();
            n.addProperty("status", "unread");
            u.notifications.add(n);
        }
        users.put(username.toLowerCase(Locale.ROOT), u);
        return u;
    }

    private JsonObject withProgramme(String id, JsonObject programme) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.add("tvProgram", programme);
        return o;
    }

    // ------------------------------------------------------------------ small helpers

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static boolean bool(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    static long num(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    static JsonArray arr(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static JsonObject obj(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static JsonArray array(Iterable<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) {
            a.add(o);
        }
        return a;
    }

    private static JsonArray strings(Iterable<String> items) {
        JsonArray a = new JsonArray();
        for (String s : items) {
            a.add(s);
        }
        return a;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private String nextId(String prefix) {
        return prefix + "-" + (++sequence);
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static ApiError notFound(String what) {
        return new ApiError(404, 404, what + " not found");
    }

    private JsonObject requirePlan(String planId) {
        JsonObject p = plans.get(planId);
        if (p == null) {
            throw notFound("Package plan " + planId);
        }
        return p;
    }

    /** The localized name in the first info entry ("en" comes first in the catalogue). */
    private static String firstName(JsonObject o, String list, String field) {
        JsonArray infos = arr(o, list);
        return infos.size() == 0 ? null : str(infos.get(0).getAsJsonObject(), field);
    }

    // ------------------------------------------------------------------ reseller, layout, public

    synchronized boolean isReseller(String id) {
        return resellerId.equals(id);
    }

    synchronized JsonObject basicReseller() {
        JsonObject r = obj(cat, "reseller").deepCopy();
        r.addProperty("currency", str(cat, "currency"));
        JsonArray langs = arr(cat, "languages");
        r.add("defaultLanguage", langs.get(0));
        JsonArray more = new JsonArray();
        for (int i = 1; i < langs.size(); i++) {
            more.add(langs.get(i));
        }
        r.add("additionalLanguages", more);
        r.add("appSettings", arr(cat, "appSettings"));
        r.add("packagesPlans", array(plans.values()));
        r.add("resellerInfos", arr(cat, "resellerInfos"));
        r.add("banners", array(banners.values()));
        return r;
    }

    synchronized JsonObject fullReseller() {
        JsonObject r = obj(cat, "reseller").deepCopy();
        r.addProperty("currency", str(cat, "currency"));
        r.add("infos", arr(cat, "resellerInfos"));
        r.add("helps", arr(cat, "helps"));
        JsonArray langs = arr(cat, "languages");
        r.add("languages", langs);
        r.add("defaultLanguage", langs.get(0));
        r.add("packagePlans", array(plans.values()));
        r.add("categories", array(categories.values()));
        JsonArray featured = new JsonArray();
        for (JsonElement e : arr(cat, "featuredContents")) {
            featured.add(featured(e.getAsJsonObject()));
        }
        r.add("featuredContents", featured);
        r.add("banners", array(banners.values()));
        r.add("youtubeVideos", array(youtubeVideos.values()));
        r.add("appSettings", arr(cat, "appSettings"));
        r.addProperty("epgSQLiteDatabaseVersion", startTime);
        r.addProperty("epgSQLiteDatabaseURL", base + "epg/StreanOTT.db");
        return r;
    }

    /**
     * The reseller's back office: changes plain settings of the reseller (e.g. showFloatingOnStart);
     * the apps get them with the reseller from then on. Only settings the reseller has are taken.
     */
    synchronized JsonObject changeResellerSettings(JsonObject changes) {
        JsonObject reseller = obj(cat, "reseller");
        for (Map.Entry<String, JsonElement> change : changes.entrySet()) {
            if (!reseller.has(change.getKey()) || !reseller.get(change.getKey()).isJsonPrimitive() || !change.getValue().isJsonPrimitive()) {
                throw new ApiError(400, 400, "No reseller setting " + change.getKey());
            }
        }
        for (Map.Entry<String, JsonElement> change : changes.entrySet()) {
            reseller.add(change.getKey(), change.getValue());
        }
        return fullReseller();
    }

    synchronized JsonObject appLayout() {
        JsonObject l = obj(cat, "appLayout").deepCopy();
        JsonArray content = new JsonArray();
        int order = 1;
        for (JsonElement e : arr(l, "content")) {
            JsonObject f = featured(e.getAsJsonObject());
            f.addProperty("order", order++);
            content.add(f);
        }
        l.add("content", content);
        return l;
    }

    synchronized JsonArray polls() {
        return arr(cat, "polls");
    }

    synchronized byte[] epgDatabase() {
        return epgDatabase;
    }

    /** A FeaturedContentDTO for a catalogue item; fields given in the spec win over the item's. */
    private JsonObject featured(JsonObject spec) {
        String type = str(spec, "type");
        String ref = spec.has("ref") ? str(spec, "ref") : str(spec, "id");
        JsonObject f = new JsonObject();
        f.addProperty("id", ref);
        f.addProperty("type", type);
        JsonObject item;
        switch (type) {
            case "channel":
                item = need(channels, ref);
                f.addProperty("name", str(item, "name"));
                f.addProperty("image", str(item, "image"));
                f.add("order", item.get("position"));
                f.add("channel", item);
                break;
            case "radio":
                item = need(radios, ref);
                f.addProperty("name", firstName(item, "radioInfos", "name"));
                f.addProperty("image", str(item, "image"));
                f.addProperty("imagePlayer", str(item, "imagePlayer"));
                f.add("radio", item);
                break;
            case "vod":
            case "news":
                item = need("vod".equals(type) ? vods : news, ref);
                f.addProperty("name", firstName(item, "videoOnDemandInfos", "title"));
                f.addProperty("image", str(item, "image"));
                f.add(type, item);
                break;
            case "show":
                item = need(shows, ref);
                f.addProperty("name", str(item, "title"));
                f.addProperty("image", str(item, "image"));
                f.add("show", showDto(ref));
                break;
            case "banner":
                item = need(banners, ref);
                f.addProperty("image", str(item, "image"));
                f.add("banner", item);
                break;
            case "channel_category":
            case "youtube_category":
                item = category(ref);
                f.addProperty("name", firstName(item, "categoryInfos", "name"));
                f.addProperty("image", str(item, "image"));
                break;
            case "youtube_video":
                item = ytVideos.containsKey(ref) ? ytVideos.get(ref) : need(ytPlaylists, ref);
                f.addProperty("name", str(item, "title"));
                f.addProperty("image", str(item, "image"));
                break;
            default:
                break;
        }
        for (Map.Entry<String, JsonElement> en : spec.entrySet()) {
            if (!"ref".equals(en.getKey())) {
                f.add(en.getKey(), en.getValue());
            }
        }
        if (spec.has("insideAd") && spec.get("insideAd").isJsonPrimitive()) {
            f.add("insideAd", adDto(need(insideAds, str(spec, "insideAd"))));
        }
        f.addProperty("id", ref);
        return f;
    }

    private static JsonObject need(Map<String, JsonObject> map, String id) {
        JsonObject o = map.get(id);
        if (o == null) {
            throw notFound("Content " + id);
        }
        return o;
    }

    // ------------------------------------------------------------------ accounts and tokens

    synchronized User userByToken(String bearer) {
        Token t = tokens.get(bearer);
        if (t == null || t.expiresAt < now()) {
            return null;
        }
        return users.get(t.username.toLowerCase(Locale.ROOT));
    }

    private User findLogin(String login) {
        if (blank(login)) {
            return null;
        }
        User u = users.get(login.trim().toLowerCase(Locale.ROOT));
        if (u == null) {
            for (User x : users.values()) {
                for (JsonElement e : arr(x.profile, "emails")) {
                    if (e.getAsString().equalsIgnoreCase(login.trim())) {
                        return x;
                    }
                }
            }
        }
        return u;
    }

    private Token issueToken(User u) {
        Token t = new Token();
        t.access = hex(16);
        t.refresh = hex(16);
        t.username = u.username;
        t.expiresAt = now() + tokenSeconds * 1000L;
        tokens.put(t.access, t);
        refreshTokens.put(t.refresh, t);
        return t;
    }

    private JsonObject tokenReply(Token t) {
        JsonObject o = new JsonObject();
        o.addProperty("access_token", t.access);
        o.addProperty("token_type", "bearer");
        o.addProperty("refresh_token", t.refresh);
        o.addProperty("expires_in", tokenSeconds);
        return o;
    }

    synchronized JsonObject passwordGrant(String username, String password) {
        User u = findLogin(username);
        if (u != null && u.tempPassword != null && u.tempPassword.equals(password)) {
            u.password = u.tempPassword;
            u.tempPassword = null;
        }
        if (u == null || u.password == null || !u.password.equals(password)) {
            throw new ApiError(401, 401, "Bad credentials");
        }
        return tokenReply(issueToken(u));
    }

    /** A new access token; the refresh token stays the same and usable, the old access token runs out on its own. */
    synchronized JsonObject refreshGrant(String refreshToken) {
        Token old = refreshToken == null ? null : refreshTokens.get(refreshToken);
        User u = old == null ? null : users.get(old.username.toLowerCase(Locale.ROOT));
        if (u == null) {
            throw new ApiError(401, 401, "Invalid refresh token");
        }
        Token t = issueToken(u);
        refreshTokens.remove(t.refresh);
        t.refresh = refreshToken;
        return tokenReply(t);
    }

    synchronized JsonObject userDto(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("username", u.username);
        for (Map.Entry<String, JsonElement> en : u.profile.entrySet()) {
            o.add(en.getKey(), en.getValue());
        }
        o.addProperty("couponCodeStatus", u.couponCodeStatus);
        o.addProperty("balance", u.balance);
        o.addProperty("acceptedSelfieAdsTerms", u.acceptedSelfieAdsTerms);
        JsonArray purchased = new JsonArray();
        for (String id : u.purchasedVods) {
            JsonObject p = new JsonObject();
            p.addProperty("id", id);
            p.add("videoOnDemand", vods.get(id));
            purchased.add(p);
        }
        o.add("purchasedVODs", purchased);
        o.add("reminders", array(u.reminders));
        o.add("userVideos", array(u.userVideos));
        o.add("pollAnswers", array(u.pollAnswers));
        return o;
    }

    private static final Pattern USERNAME = Pattern.compile("[A-Za-z0-9_.@+-]{3,60}");

    /** Copies the editable profile fields of a RegisterUser body. */
    private static void applyProfile(User u, JsonObject body) {
        for (String k : new String[]{"firstname", "lastname", "emails", "gender", "dateOfBirth", "address", "city", "state",
                "zip", "country", "phone"}) {
            if (body.has(k) && !body.get(k).isJsonNull()) {
                u.profile.add(k, body.get(k));
            }
        }
    }

    private void applyPollAnswers(User u, JsonObject body) {
        JsonObject answers = obj(body, "pollAnswers");
        for (Map.Entry<String, JsonElement> en : answers.entrySet()) {
            if (en.getValue().isJsonNull() || blank(en.getValue().getAsString())) {
                continue;
            }
            for (Iterator<JsonObject> it = u.pollAnswers.iterator(); it.hasNext(); ) {
                if (en.getKey().equals(str(it.next(), "id"))) {
                    it.remove();
                }
            }
            JsonObject a = new JsonObject();
            a.addProperty("id", en.getKey());
            a.add("answer", en.getValue());
            u.pollAnswers.add(a);
        }
    }

    private void requireFreeIdentity(String username, JsonArray emails) {
        if (findLogin(username) != null) {
            throw new ApiError(409, 622, "Username already exists");
        }
        for (JsonElement e : emails) {
            if (!e.isJsonNull() && findLogin(e.getAsString()) != null) {
                throw new ApiError(409, 622, "E-mail already registered");
            }
        }
    }

    /**
     * services/public/register: creates the account; a registration-coupon poll answer is applied
     * as a coupon. An unknown or inactive coupon leaves the account created and answers 632/633.
     */
    synchronized JsonObject register(JsonObject body) {
        String username = str(body, "username");
        String password = str(body, "password");
        if (blank(username) || !USERNAME.matcher(username).matches()) {
            throw new ApiError(400, 620, "Invalid username");
        }
        if (blank(password) || password.length() < 6) {
            throw new ApiError(400, 621, "Password must have at least 6 characters");
        }
        requireFreeIdentity(username, arr(body, "emails"));
        User u = newUser(null, username, password);
        applyProfile(u, body);
        applyPollAnswers(u, body);
        String coupon = null;
        for (JsonElement e : arr(cat, "polls")) {
            JsonObject poll = e.getAsJsonObject();
            if ("registration-coupon".equals(str(poll, "type"))) {
                String answer = str(obj(body, "pollAnswers"), str(poll, "id"));
                if (!blank(answer)) {
                    coupon = answer.trim();
                }
            }
        }
        if (coupon != null) {
            JsonObject c = coupons.get(coupon.toUpperCase(Locale.ROOT));
            if (c == null) {
                throw new ApiError(400, 632, "Coupon code does not exist; the account was created without it");
            }
            if (!bool(c, "active")) {
                throw new ApiError(400, 633, "Coupon code is not active; the account was created without it");
            }
            grantCoupon(u, c);
            u.couponCodeStatus = 1;
        }
        return userDto(u);
    }

    /**
     * Social sign-up/sign-in (username = e-mail, or the Twitter / Instagram name; password = the
     * provider's token): the first call creates the account, later calls through the same network
     * take the new token as password.
     */
    synchronized JsonObject socialRegister(String network, JsonObject body) {
        String username = str(body, "username");
        String password = str(body, "password");
        if (blank(username) || blank(password)) {
            throw new ApiError(400, 620, "Username and password are required");
        }
        if ("twitter".equals(network) || "instagram".equals(network)) {
            // these tokens come from the OAuth pages of this server, which know whose they are
            String[] account = socialAccount(network, password);
            if (account == null || !account[1].equalsIgnoreCase(username)) {
                throw new ApiError(401, 401, "The " + network + " access token was not issued to " + username);
            }
        }
        User u = findLogin(username);
        if (u != null) {
            // provider tokens change between sign-ins; the account stays the one made through this network
            if (!u.social.containsKey(network)) {
                throw new ApiError(409, 622, "Username already exists");
            }
            u.social.put(network, password);
            u.password = password;
            return userDto(u);
        }
        requireFreeIdentity(username, arr(body, "emails"));
        u = newUser(null, username, password);
        u.social.put(network, password);
        applyProfile(u, body);
        applyPollAnswers(u, body);
        return userDto(u);
    }

    /**
     * An access token of the Twitter or Instagram OAuth page for the name typed there. The token
     * starts with the account's numeric id ("id-..." for Twitter, "id...." for Instagram).
     */
    synchronized String issueSocialToken(String network, String name) {
        String id = socialIds.computeIfAbsent(network + ":" + name.toLowerCase(Locale.ROOT),
                k -> String.valueOf(2_000_000_000L + socialIds.size() + 1));
        String token = id + ("twitter".equals(network) ? "-" : ".") + hex(16);
        socialTokens.put(token, new String[]{network, id, name});
        return token;
    }

    /** The {user id, name} a Twitter or Instagram access token was issued to, or null. */
    synchronized String[] socialAccount(String network, String token) {
        String[] account = token == null ? null : socialTokens.get(token);
        return account != null && account[0].equals(network) ? new String[]{account[1], account[2]} : null;
    }

    synchronized JsonObject updateUser(User u, JsonObject body) {
        for (JsonElement e : arr(body, "emails")) {
            User owner = e.isJsonNull() ? null : findLogin(e.getAsString());
            if (owner != null && owner != u) {
                throw new ApiError(409, 622, "E-mail already registered");
            }
        }
        String username = str(body, "username");
        if (!blank(username) && !username.equalsIgnoreCase(u.username)) {
            if (findLogin(username) != null) {
                throw new ApiError(409, 622, "Username already exists");
            }
            String old = u.username;
            users.remove(old.toLowerCase(Locale.ROOT));
            u.username = username.trim();
            users.put(u.username.toLowerCase(Locale.ROOT), u);
            for (Token t : tokens.values()) {
                if (t.username.equals(old)) {
                    t.username = u.username;
                }
            }
            for (Reservation r : reservations.values()) {
                if (r.username.equals(old)) {
                    r.username = u.username;
                }
                if (old.equals(r.markedBy)) {
                    r.markedBy = u.username;
                }
            }
        }
        u.profileBackup = u.profile.deepCopy();
        applyProfile(u, body);
        applyPollAnswers(u, body);
        return userDto(u);
    }

    /** Undoes the last profile update, if one is kept. */
    synchronized JsonObject revertUser(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("reverted", u.profileBackup != null);
        if (u.profileBackup != null) {
            u.profile = u.profileBackup;
            u.profileBackup = null;
        }
        return o;
    }

    synchronized JsonObject changePassword(User u, String oldPassword, String newPassword) {
        if (u.password == null || !u.password.equals(oldPassword)) {
            throw new ApiError(400, 630, "Invalid old password");
        }
        if (blank(newPassword) || newPassword.length() < 6) {
            throw new ApiError(400, 621, "Password must have at least 6 characters");
        }
        u.password = newPassword;
        u.tempPassword = null;
        JsonObject o = new JsonObject();
        o.addProperty("changed", true);
        return o;
    }

    /** "Mails" a temporary password; the old one works until the temporary one is used. */
    synchronized JsonObject forgotPassword(String email) {
        User u = findLogin(email);
        if (u == null || blank(email) || !email.contains("@")) {
            throw new ApiError(404, 631, "No account with this e-mail");
        }
        u.tempPassword = "tmp-" + hex(4);
        mail(email.trim(), "Your new password", "Sign in as " + u.username + " with the password " + u.tempPassword
                + " and change it in your profile.");
        JsonObject o = new JsonObject();
        o.addProperty("sent", true);
        o.addProperty("email", email.trim());
        return o;
    }

    synchronized JsonObject link(User u, String socialType, String socialId) {
        if (blank(socialType) || blank(socialId)) {
            throw new ApiError(400, 400, "socialType and socialId are required");
        }
        for (User other : users.values()) {
            if (other != u && socialId.equals(other.links.get(socialType))) {
                throw new ApiError(409, 622, "This account is linked to another user");
            }
        }
        u.links.put(socialType, socialId);
        return userDto(u);
    }

    synchronized JsonObject unlink(User u, String socialType) {
        if (u.links.remove(socialType) == null) {
            throw notFound("Linked " + socialType + " account");
        }
        return userDto(u);
    }

    /** The social accounts linked to a user (type -> account id), for tests. */
    synchronized JsonObject links(String username) {
        User u = username == null ? null : users.get(username.toLowerCase(Locale.ROOT));
        if (u == null) {
            throw notFound("User " + username);
        }
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> en : u.links.entrySet()) {
            o.addProperty(en.getKey(), en.getValue());
        }
        return o;
    }

    synchronized JsonObject loginCode(User u) {
        JsonObject c = new JsonObject();
        c.addProperty("code", String.format("%06d", random.nextInt(1_000_000)));
        c.addProperty("date", now());
        u.loginCode = c;
        return c;
    }

    // ------------------------------------------------------------------ services and plans

    private boolean active(JsonObject service) {
        return bool(service, "status") && num(service, "activeTo") > now();
    }

    synchronized JsonObject userServices(User u) {
        Map<String, JsonObject> ch = new LinkedHashMap<>();
        Map<String, JsonObject> rd = new LinkedHashMap<>();
        Map<String, JsonObject> vd = new LinkedHashMap<>();
        Map<String, JsonObject> nw = new LinkedHashMap<>();
        Map<String, JsonObject> sh = new LinkedHashMap<>();
        Map<String, JsonObject> yt = new LinkedHashMap<>();
        for (JsonObject s : u.services) {
            if (!active(s)) {
                continue;
            }
            JsonObject p = plans.get(str(s, "planId"));
            collect(arr(p, "channels"), ch);
            collect(arr(p, "radios"), rd);
            collect(arr(p, "vods"), vd);
            collect(arr(p, "news"), nw);
            collect(arr(p, "shows"), sh);
            for (String id : planYoutube.get(str(p, "id"))) {
                yt.put(id, youtubeVideos.get(id));
            }
        }
        for (String id : u.purchasedVods) {
            vd.put(id, vods.get(id));
        }
        JsonObject o = new JsonObject();
        o.add("channels", array(ch.values()));
        o.add("radios", array(rd.values()));
        o.add("vods", array(vd.values()));
        o.add("news", array(nw.values()));
        o.add("shows", array(sh.values()));
        o.add("youtubeVideos", array(yt.values()));
        return o;
    }

    private static void collect(JsonArray items, Map<String, JsonObject> into) {
        for (JsonElement e : items) {
            into.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
    }

    private boolean entitledToChannel(User u, String channelId) {
        for (JsonElement e : arr(userServices(u), "channels")) {
            if (channelId.equals(str(e.getAsJsonObject(), "id"))) {
                return true;
            }
        }
        return false;
    }

    synchronized JsonArray subscriptions(User u) {
        JsonArray a = new JsonArray();
        for (JsonObject s : u.services) {
            JsonObject o = new JsonObject();
            o.addProperty("id", str(s, "id"));
            o.add("packagePlan", plans.get(str(s, "planId")));
            o.addProperty("activeTo", num(s, "activeTo"));
            o.addProperty("status", active(s));
            o.addProperty("trialStart", num(s, "trialStart"));
            o.addProperty("trialEnd", num(s, "trialEnd"));
            o.addProperty("cancelingAtPeriodEnd", bool(s, "cancelingAtPeriodEnd"));
            o.addProperty("cancelingDate", num(s, "cancelingDate"));
            o.add("cancelingReason", s.has("cancelingReason") ? s.get("cancelingReason") : JsonNull.INSTANCE);
            o.add("paymentResultId", s.has("paymentResultId") ? s.get("paymentResultId") : JsonNull.INSTANCE);
            a.add(o);
        }
        return a;
    }

    private JsonObject addService(User u, String planId, long days, String paymentResultId) {
        JsonObject s = new JsonObject();
        s.addProperty("id", nextId("svc"));
        s.addProperty("planId", planId);
        s.addProperty("activeTo", now() + days * DAY);
        s.addProperty("status", true);
        s.addProperty("trialStart", 0);
        s.addProperty("trialEnd", 0);
        s.addProperty("paymentResultId", paymentResultId);
        u.services.add(s);
        return s;
    }

    /** buy-plan: only free plans are taken here; paid plans go through the web payment page. */
    synchronized JsonObject buyPlan(User u, String planId) {
        JsonObject p = requirePlan(planId);
        if (!bool(p, "isForSale")) {
            throw new ApiError(403, 634, "This plan is not for sale");
        }
        if (num(p, "price") > 0) {
            throw new ApiError(402, 635, "This plan must be paid on the payment page");
        }
        for (JsonObject s : u.services) {
            if (planId.equals(str(s, "planId")) && active(s)) {
                throw new ApiError(409, 634, "You already have this plan");
            }
        }
        JsonObject s = addService(u, planId, num(p, "durationInDays"), "free-" + planId);
        JsonObject o = new JsonObject();
        o.addProperty("status", "active");
        o.addProperty("serviceId", str(s, "id"));
        o.addProperty("activeTo", num(s, "activeTo"));
        return o;
    }

    synchronized JsonArray cancelSubscription(User u, String serviceId) {
        for (JsonObject s : u.services) {
            if (str(s, "id").equals(serviceId)) {
                if (!bool(s, "cancelingAtPeriodEnd")) {
                    s.addProperty("cancelingAtPeriodEnd", true);
                    // cancelled at the end of the paid period: the service ends when it runs out
                    s.addProperty("cancelingDate", num(s, "activeTo"));
                    s.addProperty("cancelingReason", "canceled-by-user");
                }
                return subscriptions(u);
            }
        }
        throw notFound("Subscription " + serviceId);
    }

    private void grantCoupon(User u, JsonObject coupon) {
        u.usedCodes.add(str(coupon, "code").toUpperCase(Locale.ROOT));
        addService(u, str(coupon, "planId"), num(coupon, "days"), "coupon-" + str(coupon, "code"));
    }

    /**
     * POST payment-accounts/{id}/default carries two calls of the app: an id of one of the user's
     * cards makes it the default (reply: the cards); anything else is a voucher code (reply: the
     * user's services with the voucher's plan added).
     */
    synchronized JsonElement defaultCardOrVoucher(User u, String id) {
        for (JsonObject a : u.paymentAccounts) {
            if (str(a, "id").equals(id)) {
                for (JsonObject b : u.paymentAccounts) {
                    b.addProperty("defaultAccount", b == a);
                }
                return array(u.paymentAccounts);
            }
        }
        JsonObject c = coupons.get(id.trim().toUpperCase(Locale.ROOT));
        if (c == null) {
            throw new ApiError(404, 632, "Voucher code does not exist");
        }
        if (!bool(c, "active")) {
            throw new ApiError(400, 633, "Voucher code is not active");
        }
        if (u.usedCodes.contains(str(c, "code").toUpperCase(Locale.ROOT))) {
            throw new ApiError(409, 633, "Voucher code already used");
        }
        grantCoupon(u, c);
        return userServices(u);
    }

    // ------------------------------------------------------------------ payment cards

    synchronized JsonArray addCard(User u, JsonObject card) {
        String number = str(card, "cardNumber") == null ? "" : str(card, "cardNumber").replaceAll("[\\s-]", "");
        if (!number.matches("\\d{12,19}") || !luhn(number)) {
            throw new ApiError(400, 650, "Invalid card number");
        }
        int month = (int) num(card, "expMonth");
        int year = (int) num(card, "expYear");
        if (year < 100) {
            year += 2000;
        }
        java.util.Calendar c = java.util.Calendar.getInstance();
        if (month < 1 || month > 12 || year * 12 + month < c.get(java.util.Calendar.YEAR) * 12 + c.get(java.util.Calendar.MONTH) + 1) {
            throw new ApiError(400, 651, "The card has expired");
        }
        if (num(card, "cvc") <= 0) {
            throw new ApiError(400, 652, "Invalid CVC");
        }
        String brand = number.startsWith("4") ? "Visa" : number.startsWith("5") || number.startsWith("2") ? "Mastercard"
                : number.startsWith("3") ? "American Express" : "Card";
        JsonObject a = new JsonObject();
        a.addProperty("id", nextId("pa"));
        a.addProperty("name", brand + " **** " + number.substring(number.length() - 4));
        a.addProperty("createdOn", now());
        boolean makeDefault = bool(card, "defaultCard") || u.paymentAccounts.isEmpty();
        a.addProperty("defaultAccount", makeDefault);
        if (makeDefault) {
            for (JsonObject b : u.paymentAccounts) {
                b.addProperty("defaultAccount", false);
            }
        }
        u.paymentAccounts.add(a);
        return array(u.paymentAccounts);
    }

    private static boolean luhn(String digits) {
        int sum = 0;
        boolean twice = false;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int d = digits.charAt(i) - '0';
            if (twice) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
            twice = !twice;
        }
        return sum % 10 == 0;
    }

    synchronized JsonArray paymentAccounts(User u) {
        return array(u.paymentAccounts);
    }

    // ------------------------------------------------------------------ devices, notifications

    synchronized JsonObject saveDevice(User u, Map<String, String> f) {
        String deviceId = f.get("deviceId");
        if (blank(deviceId)) {
            throw new ApiError(400, 400, "deviceId is required");
        }
        JsonObject d = null;
        for (JsonObject x : u.devices) {
            if (deviceId.equals(str(x, "macAddress"))) {
                d = x;
            }
        }
        if (d == null) {
            d = new JsonObject();
            u.devices.add(d);
        }
        d.addProperty("macAddress", deviceId);
        d.addProperty("kind", f.get("type"));
        d.addProperty("model", f.get("name"));
        d.addProperty("osVersion", f.get("osVersion"));
        d.addProperty("os", f.get("os"));
        d.addProperty("regId", f.get("regId"));
        d.addProperty("appVersion", f.get("appVersion"));
        d.addProperty("appIdentifier", f.get("appIdentifier"));
        d.addProperty("lastSeen", now());
        return d;
    }

    synchronized JsonArray notifications(User u) {
        List<JsonObject> sorted = new ArrayList<>(u.notifications);
        sorted.sort((a, b) -> Long.compare(num(b, "sentDate"), num(a, "sentDate")));
        return array(sorted);
    }

    synchronized JsonArray readNotification(User u, String id) {
        boolean all = blank(id) || "all".equals(id);
        boolean found = all;
        for (JsonObject n : u.notifications) {
            if (all || str(n, "id").equals(id)) {
                n.addProperty("status", "read");
                found = true;
            }
        }
        if (!found) {
            throw notFound("Notification " + id);
        }
        return notifications(u);
    }

    // ------------------------------------------------------------------ EPG, reminders, recordings

    private JsonObject programme(String id) {
        JsonObject p = id == null ? null : programmes.get(id);
        if (p == null) {
            throw notFound("TV programme " + id);
        }
        return p;
    }

    synchronized JsonObject programmeById(String id) {
        return programmes.get(id);
    }

    synchronized JsonArray addReminder(User u, String programmeId) {
        JsonObject p = programme(programmeId);
        if (!entitledToChannel(u, str(p, "channelId"))) {
            throw new ApiError(403, 640, "No access to this channel");
        }
        // the guide offers reminders up to the programme's end, also for the one on air
        if (num(p, "endDateTime") <= now()) {
            throw new ApiError(400, 642, "The programme has already ended");
        }
        for (JsonObject r : u.reminders) {
            if (programmeId.equals(str(obj(r, "tvProgram"), "id"))) {
                return array(u.reminders);
            }
        }
        u.reminders.add(withProgramme(nextId("rem"), p));
        return array(u.reminders);
    }

    synchronized JsonArray deleteReminder(User u, String id) {
        if (!u.reminders.removeIf(r -> str(r, "id").equals(id))) {
            throw notFound("Reminder " + id);
        }
        return array(u.reminders);
    }

    synchronized JsonArray addRecording(User u, String programmeId) {
        JsonObject p = programme(programmeId);
        JsonObject channel = channels.get(str(p, "channelId"));
        if (!entitledToChannel(u, str(channel, "id"))) {
            throw new ApiError(403, 640, "No access to this channel");
        }
        if (!bool(obj(channel, "publishingPoint"), "userCanRecord")) {
            throw new ApiError(403, 643, "Recording is not available on this channel");
        }
        for (JsonObject r : u.userVideos) {
            if (programmeId.equals(str(obj(r, "tvProgram"), "id"))) {
                return array(u.userVideos);
            }
        }
        long allowed = 0;
        for (JsonObject s : u.services) {
            if (active(s)) {
                allowed = Math.max(allowed, num(plans.get(str(s, "planId")), "recordingSecondsAvalable"));
            }
        }
        long used = 0;
        for (JsonObject r : u.userVideos) {
            used += (num(obj(r, "tvProgram"), "endDateTime") - num(obj(r, "tvProgram"), "startDateTime")) / 1000;
        }
        if (used + (num(p, "endDateTime") - num(p, "startDateTime")) / 1000 > allowed) {
            throw new ApiError(403, 641, "Not enough recording space in your plan");
        }
        u.userVideos.add(withProgramme(nextId("uv"), p));
        return array(u.userVideos);
    }

    synchronized JsonArray deleteRecording(User u, String id) {
        if (!u.userVideos.removeIf(r -> str(r, "id").equals(id))) {
            throw notFound("Recording " + id);
        }
        return array(u.userVideos);
    }

    synchronized boolean hasRecording(String id) {
        for (User u : users.values()) {
            for (JsonObject r : u.userVideos) {
                if (str(r, "id").equals(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Catch-up: ended programmes still inside each entitled channel's archive window. */
    synchronized JsonArray recordedPrograms(User u) {
        JsonArray out = new JsonArray();
        long t = now();
        for (JsonElement e : arr(userServices(u), "channels")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject pp = obj(c, "publishingPoint");
            List<JsonObject> list = programmesByChannel.get(str(c, "id"));
            if (!bool(pp, "recordingAvailability") || list == null) {
                continue;
            }
            long from = t - num(pp, "recordingArchiveHours") * HOUR;
            JsonArray progs = new JsonArray();
            for (JsonObject p : list) {
                if (num(p, "endDateTime") <= t && num(p, "endDateTime") > from) {
                    JsonObject s = new JsonObject();
                    s.addProperty("id", str(p, "id"));
                    s.addProperty("title", str(p, "title"));
                    s.addProperty("startDateTime", num(p, "startDateTime"));
                    s.addProperty("endDateTime", num(p, "endDateTime"));
                    progs.add(s);
                }
            }
            if (progs.size() > 0) {
                JsonObject o = new JsonObject();
                o.addProperty("id", str(c, "id"));
                o.addProperty("name", str(c, "name"));
                o.addProperty("image", str(c, "image"));
                o.add("tvPrograms", progs);
                out.add(o);
            }
        }
        return out;
    }

    // ------------------------------------------------------------------ content look-ups

    synchronized JsonArray contentByCategory(String categoryId) {
        category(categoryId);
        JsonArray out = new JsonArray();
        for (JsonObject c : channels.values()) {
            if (categoryId.equals(str(obj(c, "category"), "id"))) {
                JsonObject spec = new JsonObject();
                spec.addProperty("type", "channel");
                spec.addProperty("ref", str(c, "id"));
                spec.addProperty("weight", 2);
                out.add(featured(spec));
            }
        }
        return out;
    }

    synchronized JsonObject lastWatched(User u) {
        if (u.lastWatched == null) {
            return null;
        }
        JsonObject spec = new JsonObject();
        spec.addProperty("type", str(u.lastWatched, "dataType"));
        spec.addProperty("ref", str(u.lastWatched, "dataId"));
        return featured(spec);
    }

    synchronized JsonObject putLastWatched(User u, String dataType, String dataId) {
        JsonObject spec = new JsonObject();
        spec.addProperty("type", dataType);
        spec.addProperty("ref", dataId);
        if (blank(dataType) || blank(dataId)) {
            throw new ApiError(400, 400, "dataType and dataId are required");
        }
        JsonObject f = featured(spec);
        JsonObject lw = new JsonObject();
        lw.addProperty("dataType", dataType);
        lw.addProperty("dataId", dataId);
        u.lastWatched = lw;
        return f;
    }

    synchronized JsonArray search(String query) {
        JsonArray out = new JsonArray();
        if (blank(query)) {
            return out;
        }
        String q = query.trim().toLowerCase(Locale.ROOT);
        for (JsonObject c : channels.values()) {
            addHit(out, q, str(c, "id"), "channel", str(c, "image"), str(c, "name"));
        }
        for (JsonObject r : radios.values()) {
            addHit(out, q, str(r, "id"), "radio", str(r, "image"), names(r, "radioInfos", "name"));
        }
        for (JsonObject v : vods.values()) {
            JsonArray cats = arr(v, "categories");
            if (cats.size() > 0 && "vod".equals(str(cats.get(0).getAsJsonObject(), "type"))) {
                addHit(out, q, str(v, "id"), "vod", str(v, "image"), names(v, "videoOnDemandInfos", "title"));
            }
        }
        for (JsonObject n : news.values()) {
            addHit(out, q, str(n, "id"), "news", str(n, "image"), names(n, "videoOnDemandInfos", "title"));
        }
        for (JsonObject s : shows.values()) {
            addHit(out, q, str(s, "id"), "show", str(s, "image"), str(s, "title") + " " + names(categories.get(str(s, "id")), "categoryInfos", "name"));
        }
        for (JsonObject y : ytVideos.values()) {
            addHit(out, q, str(y, "id"), "youtube", str(y, "image"), str(y, "title"));
        }
        return out;
    }

    private static String names(JsonObject o, String list, String field) {
        StringBuilder sb = new StringBuilder();
        for (JsonElement e : arr(o, list)) {
            sb.append(str(e.getAsJsonObject(), field)).append(' ');
        }
        return sb.toString();
    }

    private static void addHit(JsonArray out, String q, String id, String type, String image, String text) {
        if (text != null && text.toLowerCase(Locale.ROOT).contains(q)) {
            JsonObject h = new JsonObject();
            h.addProperty("id", id);
            h.addProperty("type", type);
            h.addProperty("image", image);
            out.add(h);
        }
    }

    private static boolean listHas(JsonArray items, String id) {
        for (JsonElement e : items) {
            if (id.equals(str(e.getAsJsonObject(), "id"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks a stream address stream/{kind}/{id}[/episode/{episodeId}]/... (see the app's
     * ConnectionHelper) against the user's services; trailers, ads and selfie ads need no user.
     */
    synchronized void checkStream(User u, String kind, String id, String episodeId) {
        if ("trailer".equals(kind)) {
            if (!bool(need(vods, id), "hasTrailer")) {
                throw notFound("Trailer of " + id);
            }
            return;
        }
        if ("ads".equals(kind) || "selfie".equals(kind)) {
            return;
        }
        if (!"channel".equals(kind) && !"radio".equals(kind) && !"vod".equals(kind) && !"show".equals(kind)
                && !"program".equals(kind) && !"recording".equals(kind)) {
            throw notFound("Stream kind " + kind);
        }
        if (u == null) {
            throw new ApiError(401, 401, "A valid access_token is required");
        }
        JsonObject services = userServices(u);
        boolean allowed;
        switch (kind) {
            case "channel":
                need(channels, id);
                allowed = listHas(arr(services, "channels"), id);
                break;
            case "radio":
                need(radios, id);
                allowed = listHas(arr(services, "radios"), id);
                break;
            case "vod":
                if (news.containsKey(id)) {
                    allowed = listHas(arr(services, "news"), id);
                } else {
                    JsonObject v = need(vods, id);
                    allowed = listHas(arr(services, "vods"), id) && (num(v, "price") == 0 || u.purchasedVods.contains(id));
                }
                break;
            case "show":
                need(shows, id);
                JsonObject episode = need(vods, episodeId == null ? "" : episodeId);
                allowed = listHas(arr(services, "shows"), id) && listHas(arr(services, "vods"), episodeId)
                        && listHas(arr(episode, "categories"), id);
                break;
            case "program":
                JsonObject p = programme(id);
                JsonObject pp = obj(channels.get(str(p, "channelId")), "publishingPoint");
                allowed = listHas(arr(services, "channels"), str(p, "channelId")) && bool(pp, "recordingAvailability")
                        && num(p, "startDateTime") <= now() && num(p, "endDateTime") > now() - num(pp, "recordingArchiveHours") * HOUR;
                break;
            default:
                allowed = listHas(array(u.userVideos), id);
                if (!allowed) {
                    throw notFound("Recording " + id);
                }
        }
        if (!allowed) {
            throw new ApiError(403, 640, "No access to this content");
        }
    }

    // ------------------------------------------------------------------ ads

    synchronized JsonObject campaign(String screen) {
        for (JsonObject ad : insideAds.values()) {
            for (JsonElement s : arr(ad, "screens")) {
                if (s.getAsString().equals(screen)) {
                    return adDto(ad);
                }
            }
        }
        return null;
    }

    synchronized JsonObject impression(String id) {
        JsonObject ad = need(insideAds, id);
        adImpressions.merge(id, 1, Integer::sum);
        JsonObject o = adDto(ad);
        o.addProperty("impressions", adImpressions.get(id));
        return o;
    }

    /** How many impressions of the ad were reported, for tests. */
    synchronized JsonObject impressions(String id) {
        need(insideAds, id);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("impressions", adImpressions.getOrDefault(id, 0));
        return o;
    }

    private static JsonObject adDto(JsonObject ad) {
        JsonObject o = ad.deepCopy();
        o.remove("screens");
        return o;
    }

    // ------------------------------------------------------------------ events and tickets

    private void purgeExpiredReservations() {
        long limit = now() - RESERVATION_HOLD;
        reservations.values().removeIf(r -> !r.bought && r.createdOn < limit);
    }

    private JsonObject eventDto(JsonObject ev) {
        JsonObject o = ev.deepCopy();
        JsonArray types = new JsonArray();
        for (JsonElement e : arr(ev, "ticketTypes")) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            long taken = 0;
            for (Reservation r : reservations.values()) {
                if (r.ticketTypeId.equals(str(t, "id"))) {
                    taken++;
                }
            }
            t.addProperty("reservedTickets", taken);
            types.add(t);
        }
        o.add("ticketTypes", types);
        return o;
    }

    synchronized JsonArray events() {
        purgeExpiredReservations();
        JsonArray a = new JsonArray();
        for (JsonObject ev : events.values()) {
            a.add(eventDto(ev));
        }
        return a;
    }

    synchronized JsonObject event(String id) {
        purgeExpiredReservations();
        return eventDto(need(events, id));
    }

    private String referrerFor(User u, String eventId) {
        for (Map.Entry<String, String[]> en : referrers.entrySet()) {
            if (en.getValue()[0].equals(eventId) && en.getValue()[1].equals(u.id)) {
                return en.getKey();
            }
        }
        String id = "ref-" + hex(4);
        referrers.put(id, new String[]{eventId, u.id});
        return id;
    }

    synchronized JsonObject sharingInfo(User u, String eventId) {
        need(events, eventId);
        String ref = referrerFor(u, eventId);
        JsonObject o = new JsonObject();
        String link = "streanott://events/" + eventId + "?referrer=" + ref;
        o.addProperty("qrCodeUrl", base + "qr?text=" + java.net.URLEncoder.encode(link, java.nio.charset.StandardCharsets.UTF_8));
        o.addProperty("sharingUrl", link);
        o.addProperty("webUrl", base + "web/events/" + eventId + "?referrer=" + ref);
        return o;
    }

    synchronized JsonObject shareByMail(User u, String eventId, String emails) {
        JsonObject ev = need(events, eventId);
        JsonObject info = sharingInfo(u, eventId);
        int sent = 0;
        if (emails != null) {
            for (String to : emails.split("[,;\\s]+")) {
                if (to.contains("@")) {
                    mail(to, firstName(ev, "infos", "name"), "You are invited: " + str(info, "webUrl"));
                    sent++;
                }
            }
        }
        if (sent == 0) {
            throw new ApiError(400, 400, "No valid e-mail address");
        }
        JsonObject o = new JsonObject();
        o.addProperty("sent", sent);
        return o;
    }

    private JsonObject ticketType(JsonObject ev, String ticketTypeId) {
        for (JsonElement e : arr(ev, "ticketTypes")) {
            if (ticketTypeId.equals(str(e.getAsJsonObject(), "id"))) {
                return e.getAsJsonObject();
            }
        }
        throw notFound("Ticket type " + ticketTypeId);
    }

    /** Checks sale window, stock and the per-user limit, then holds `quantity` new tickets. */
    private List<Reservation> reserve(User u, JsonObject ev, JsonObject type, int quantity) {
        long t = now();
        if (num(ev, "ticketSaleStart") > t || num(ev, "eventStart") <= t) {
            throw new ApiError(400, 636, "Ticket sale is closed for this event");
        }
        if (quantity < 1) {
            throw new ApiError(400, 400, "quantity must be at least 1");
        }
        long taken = 0;
        long mine = 0;
        for (Reservation r : reservations.values()) {
            if (r.ticketTypeId.equals(str(type, "id"))) {
                taken++;
            }
            if (r.eventId.equals(str(ev, "id")) && r.username.equals(u.username)) {
                mine++;
            }
        }
        if (taken + quantity > num(type, "totalTickets")) {
            throw new ApiError(400, 637, "Sold out");
        }
        if (mine + quantity > num(ev, "maxTicketsPerUser")) {
            throw new ApiError(400, 638, "No more tickets available for this user");
        }
        List<Reservation> made = new ArrayList<>();
        for (int i = 0; i < quantity; i++) {
            Reservation r = new Reservation();
            r.id = nextId("rs");
            r.username = u.username;
            r.eventId = str(ev, "id");
            r.ticketTypeId = str(type, "id");
            int seat = seatCounters.merge(r.ticketTypeId, 1, Integer::sum);
            r.seat = str(firstInfo(type), "name").substring(0, 1).toUpperCase(Locale.ROOT) + "-" + seat;
            r.createdOn = t;
            reservations.put(r.id, r);
            made.add(r);
        }
        return made;
    }

    private static JsonObject firstInfo(JsonObject o) {
        return arr(o, "infos").get(0).getAsJsonObject();
    }

    synchronized JsonArray reserveTickets(User u, String eventId, String ticketTypeId, int quantity) {
        purgeExpiredReservations();
        JsonObject ev = need(events, eventId);
        JsonArray out = new JsonArray();
        for (Reservation r : reserve(u, ev, ticketType(ev, ticketTypeId), quantity)) {
            out.add(reservationDto(r));
        }
        return out;
    }

    /**
     * Pays the user's held tickets of the type (holding more when fewer are held). No payment
     * service exists here, so a paid type is refused whatever the token; a free type needs none.
     */
    synchronized JsonObject buyTickets(User u, String eventId, String ticketTypeId, int quantity, String referrer, String token) {
        purgeExpiredReservations();
        JsonObject ev = need(events, eventId);
        JsonObject type = ticketType(ev, ticketTypeId);
        if (num(type, "price") > 0) {
            throw new ApiError(402, 639, "Payment was not completed");
        }
        List<Reservation> held = new ArrayList<>();
        for (Reservation r : reservations.values()) {
            if (!r.bought && r.username.equals(u.username) && r.ticketTypeId.equals(ticketTypeId) && held.size() < quantity) {
                held.add(r);
            }
        }
        if (held.size() < quantity) {
            held.addAll(reserve(u, ev, type, quantity - held.size()));
        }
        JsonArray bought = new JsonArray();
        for (Reservation r : held) {
            r.bought = true;
            bought.add(reservationDto(r));
        }
        if (!blank(referrer) && referrers.containsKey(referrer)) {
            for (User x : users.values()) {
                if (x.id.equals(referrers.get(referrer)[1]) && x != u) {
                    x.balance += 1.0 * held.size();
                }
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", "paid");
        o.addProperty("amount", num(type, "price") * held.size());
        o.add("reservations", bought);
        return o;
    }

    synchronized JsonArray boughtTickets(User u) {
        JsonArray out = new JsonArray();
        for (Reservation r : reservations.values()) {
            if (r.bought && r.username.equals(u.username)) {
                out.add(reservationDto(r));
            }
        }
        return out;
    }

    private JsonObject reservationDto(Reservation r) {
        JsonObject o = new JsonObject();
        o.addProperty("id", r.id);
        o.add("event", eventDto(events.get(r.eventId)));
        o.addProperty("ticketBarcodeUrl", base + "images/barcodes/" + r.id + ".png");
        o.addProperty("seatNumber", r.seat);
        o.addProperty("usedDate", r.usedDate);
        User marker = r.markedBy == null ? null : users.get(r.markedBy.toLowerCase(Locale.ROOT));
        o.addProperty("markedByUsername", r.markedBy);
        o.addProperty("markedByFirstName", marker == null ? null : str(marker.profile, "firstname"));
        o.addProperty("markedByLastName", marker == null ? null : str(marker.profile, "lastname"));
        return o;
    }

    private Reservation boughtReservation(User warder, String id) {
        if (!warder.warder) {
            throw new ApiError(403, 403, "Only door staff can check tickets");
        }
        Reservation r = reservations.get(id);
        if (r == null || !r.bought) {
            throw notFound("Ticket " + id);
        }
        return r;
    }

    /** Door control: marks a ticket used; a ticket used before answers ok=false with who marked it. */
    synchronized JsonObject invalidateTicket(User warder, String id) {
        Reservation r = boughtReservation(warder, id);
        JsonObject o = new JsonObject();
        boolean ok = r.usedDate == 0;
        if (ok) {
            r.usedDate = now();
            r.markedBy = warder.username;
        }
        o.add("reservation", reservationDto(r));
        o.addProperty("ok", ok);
        return o;
    }

    synchronized JsonObject revalidateTicket(User warder, String id) {
        Reservation r = boughtReservation(warder, id);
        JsonObject o = new JsonObject();
        boolean ok = r.usedDate != 0;
        r.usedDate = 0;
        r.markedBy = null;
        o.add("reservation", reservationDto(r));
        o.addProperty("ok", ok);
        return o;
    }

    /** The ticket file of a bought ticket, for its owner or door staff. */
    synchronized JsonObject ticketFile(User u, String id) {
        Reservation r = reservations.get(id);
        if (r == null || !r.bought || (!r.username.equals(u.username) && !u.warder)) {
            throw notFound("Ticket " + id);
        }
        return reservationDto(r);
    }

    // ------------------------------------------------------------------ selfie ads and cash-out

    synchronized JsonArray brands() {
        return array(brands.values());
    }

    synchronized JsonObject acceptSelfieTerms(User u) {
        u.acceptedSelfieAdsTerms = true;
        JsonObject o = new JsonObject();
        o.addProperty("acceptedSelfieAdsTerms", true);
        return o;
    }

    synchronized JsonArray selfieAds(User u) {
        return array(u.selfieAds);
    }

    synchronized JsonArray deleteSelfieAd(User u, String id) {
        if (!u.selfieAds.removeIf(a -> str(a, "id").equals(id))) {
            throw notFound("Selfie ad " + id);
        }
        uploads.remove(id);
        return array(u.selfieAds);
    }

    synchronized JsonObject uploadSelfieAd(User u, String brandId, String name, String location, String fileName, byte[] video) {
        if (!u.acceptedSelfieAdsTerms) {
            throw new ApiError(403, 660, "Accept the selfie ads terms first");
        }
        JsonObject brand = need(brands, brandId);
        if (video == null || video.length == 0) {
            throw new ApiError(400, 661, "No video in the upload");
        }
        JsonObject a = new JsonObject();
        String id = nextId("sa");
        a.addProperty("id", id);
        a.add("brand", brand);
        a.addProperty("createdOn", now());
        a.addProperty("imageUrl", base + "images/selfie/" + id + ".png");
        a.addProperty("location", location);
        a.addProperty("name", blank(name) ? fileName : name);
        a.addProperty("status", "review");
        a.addProperty("url", base + "stream/selfie/" + id + ".mp4");
        a.addProperty("videoStatus", "uploading_done");
        u.selfieAds.add(0, a);
        uploads.put(id, video);
        return a;
    }

    synchronized byte[] upload(String id) {
        return uploads.get(id);
    }

    synchronized JsonArray cashouts(User u) {
        List<JsonObject> sorted = new ArrayList<>(u.cashouts);
        sorted.sort((a, b) -> Long.compare(num(b, "date"), num(a, "date")));
        return array(sorted);
    }

    synchronized JsonObject createCashout(User u, JsonObject body) {
        double amount = body.has("amount") ? body.get("amount").getAsDouble() : 0;
        if (amount <= 0) {
            throw new ApiError(400, 670, "Invalid amount");
        }
        if (amount > u.balance + 1e-9) {
            throw new ApiError(400, 671, "The amount is larger than your balance");
        }
        if (blank(str(u.profile, "paypalEmail"))) {
            throw new ApiError(400, 672, "Set your PayPal e-mail first");
        }
        u.balance -= amount;
        JsonObject c = new JsonObject();
        c.addProperty("amount", amount);
        c.addProperty("note", str(body, "note"));
        c.addProperty("date", now());
        c.addProperty("paid", false);
        u.cashouts.add(c);
        JsonObject o = c.deepCopy();
        o.addProperty("balance", u.balance);
        return o;
    }

    synchronized JsonObject setPaypal(User u, String email) {
        if (blank(email) || !email.contains("@")) {
            throw new ApiError(400, 673, "Invalid PayPal e-mail");
        }
        u.profile.addProperty("paypalEmail", email.trim());
        JsonObject o = new JsonObject();
        o.addProperty("paypalEmail", email.trim());
        return o;
    }

    // ------------------------------------------------------------------ mail box (what the server "sends")

    private void mail(String to, String subject, String body) {
        JsonObject m = new JsonObject();
        m.addProperty("to", to);
        m.addProperty("subject", subject);
        m.addProperty("body", body);
        m.addProperty("date", now());
        mails.add(m);
        System.err.println("[stub-server] mail to " + to + ": " + subject + " - " + body);
    }

    synchronized JsonArray mails(String to) {
        JsonArray out = new JsonArray();
        for (JsonObject m : mails) {
            if (to == null || to.equalsIgnoreCase(str(m, "to"))) {
                out.add(m);
            }
        }
        return out;
    }

    // ------------------------------------------------------------------ REST SDK (user/...)

    private static JsonObject sdkError(int code, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("usrmsg", message);
        e.addProperty("transaction", "stub");
        JsonObject o = new JsonObject();
        o.add("errors", e);
        return o;
    }

    /** An SDK reply: the status and its JSON body. */
    static final class SdkReply {
        final int status;
        final JsonObject body;

        SdkReply(int status, JsonObject body) {
            this.status = status;
            this.body = body;
        }
    }

    private JsonObject sdkUser(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("firstname", str(u.profile, "firstname") == null ? "" : str(u.profile, "firstname"));
        o.addProperty("lastname", str(u.profile, "lastname") == null ? "" : str(u.profile, "lastname"));
        JsonArray emails = arr(u.profile, "emails");
        o.addProperty("email", emails.size() > 0 ? emails.get(0).getAsString() : u.username);
        o.addProperty("username", u.username);
        o.addProperty("token", issueToken(u).access);
        o.addProperty("image", "");
        o.add("tv", u.sdkDevices.isEmpty() ? new JsonObject() : u.sdkDevices.get(0));
        o.add("devices", array(u.sdkDevices));
        return o;
    }

    private static String providerNetwork(String provider) {
        return "11".equals(provider) ? "google" : "12".equals(provider) ? "facebook" : null;
    }

    synchronized SdkReply sdkAuthenticate(Map<String, String> q) {
        String username = q.get("username");
        String password = q.get("password");
        String network = providerNetwork(q.get("provider"));
        User u = findLogin(username);
        if (network != null) {
            if (u == null || password == null || !password.equals(u.social.get(network))) {
                return new SdkReply(403, sdkError(20, "No account for this " + network + " sign-in"));
            }
        } else if (u == null || u.password == null || !u.password.equals(password)) {
            return new SdkReply(403, sdkError(21, "Wrong username or password"));
        }
        return new SdkReply(200, sdkUser(u));
    }

    synchronized SdkReply sdkCreateUser(JsonObject body) {
        String network = providerNetwork(str(body, "provider"));
        String username = network != null ? str(body, "account") : str(body, "username");
        if (blank(username) || blank(str(body, "password"))) {
            return new SdkReply(400, sdkError(10, "Missing account data"));
        }
        if (findLogin(username) != null) {
            return new SdkReply(409, sdkError(12, "An account with this e-mail already exists"));
        }
        if (network == null) {
            JsonObject code = authcodes.get("registration:" + username.toLowerCase(Locale.ROOT));
            if (code == null || !str(code, "code").equals(str(body, "code"))) {
                return new SdkReply(403, sdkError(23, "Invalid confirmation code"));
            }
            authcodes.remove("registration:" + username.toLowerCase(Locale.ROOT));
        } else if (blank(str(body, "token"))) {
            return new SdkReply(400, sdkError(10, "Missing provider token"));
        }
        User u = newUser(null, username.trim(), str(body, "password"));
        if (network != null) {
            u.social.put(network, str(body, "token"));
        }
        u.profile.addProperty("firstname", str(body, "firstname") == null ? "" : str(body, "firstname"));
        u.profile.addProperty("lastname", str(body, "lastname") == null ? "" : str(body, "lastname"));
        if (username.contains("@")) {
            u.profile.add("emails", strings(Collections.singletonList(username.trim())));
        }
        JsonObject o = sdkUser(u);
        o.remove("token");
        return new SdkReply(200, o);
    }

    synchronized SdkReply sdkAddDevice(JsonObject body) {
        User u = findLogin(str(body, "username"));
        if (u == null) {
            return new SdkReply(404, sdkError(24, "No such account"));
        }
        String alias = str(body, "alias");
        if (blank(alias)) {
            return new SdkReply(400, sdkError(10, "Missing device alias"));
        }
        for (JsonObject d : u.sdkDevices) {
            if (alias.equalsIgnoreCase(str(d, "alias"))) {
                return new SdkReply(409, sdkError(30, "This device name is already in use"));
            }
        }
        JsonObject d = new JsonObject();
        d.addProperty("id", nextId("tv"));
        d.addProperty("alias", alias.trim());
        d.addProperty("phone", str(body, "phone") == null ? "" : str(body, "phone"));
        d.addProperty("createdOn", now());
        u.sdkDevices.add(d);
        return new SdkReply(200, d);
    }

    synchronized SdkReply sdkDevices(Map<String, String> q) {
        User u = findLogin(q.get("username"));
        if (u == null) {
            return new SdkReply(404, sdkError(24, "No such account"));
        }
        JsonObject o = new JsonObject();
        o.add("devices", array(u.sdkDevices));
        return new SdkReply(200, o);
    }

    synchronized SdkReply sdkPushRegistration(JsonObject body) {
        User u = findLogin(str(body, "username"));
        if (u == null || u.sdkDevices.isEmpty()) {
            return new SdkReply(404, sdkError(24, "No device for this account"));
        }
        JsonObject d = u.sdkDevices.get(0);
        for (JsonObject x : u.sdkDevices) {
            if (x.get("id").getAsString().equals(str(body, "deviceid"))) {
                d = x;
            }
        }
        for (Map.Entry<String, JsonElement> en : body.entrySet()) {
            if (!"username".equals(en.getKey()) && !"id".equals(en.getKey())) {
                d.add(en.getKey(), en.getValue());
            }
        }
        return new SdkReply(200, d);
    }

    synchronized SdkReply sdkAuthcode(Map<String, String> q) {
        String username = q.get("username") != null ? q.get("username") : q.get("owner");
        String type = q.get("type") == null ? "registration" : q.get("type");
        if (blank(username)) {
            return new SdkReply(400, sdkError(10, "Missing e-mail"));
        }
        User u = findLogin(username);
        if ("registration".equals(type) && u != null) {
            return new SdkReply(409, sdkError(12, "An account with this e-mail already exists"));
        }
        if ("recovery".equals(type) && u == null) {
            return new SdkReply(404, sdkError(24, "No account with this e-mail"));
        }
        JsonObject code = new JsonObject();
        code.addProperty("username", username.trim());
        code.addProperty("type", type);
        code.addProperty("code", String.format("%06d", random.nextInt(1_000_000)));
        code.addProperty("date", now());
        authcodes.put(type + ":" + username.trim().toLowerCase(Locale.ROOT), code);
        lastAuthcode.put(username.trim().toLowerCase(Locale.ROOT), code);
        String owner = q.get("owner") != null ? q.get("owner") : username.trim();
        mail(owner, "Your " + type + " code", "Your code is " + str(code, "code"));
        JsonObject o = new JsonObject();
        o.addProperty("owner", owner);
        o.addProperty("type", type);
        o.addProperty("delivery", q.get("delivery") == null ? "email" : q.get("delivery"));
        o.addProperty("sent", true);
        return new SdkReply(200, o);
    }

    synchronized SdkReply sdkRecover(Map<String, String> q) {
        String username = q.get("username");
        User u = findLogin(username);
        JsonObject code = username == null ? null : authcodes.get("recovery:" + username.trim().toLowerCase(Locale.ROOT));
        if (u == null || code == null || !str(code, "code").equals(q.get("code"))) {
            return new SdkReply(403, sdkError(25, "Invalid recovery code"));
        }
        if (blank(q.get("newpassword")) || q.get("newpassword").length() < 6) {
            return new SdkReply(400, sdkError(26, "The new password is too short"));
        }
        u.password = q.get("newpassword");
        authcodes.remove("recovery:" + username.trim().toLowerCase(Locale.ROOT));
        JsonObject o = new JsonObject();
        o.addProperty("recovered", true);
        return new SdkReply(200, o);
    }

    /** The catalogue's Twitter and Instagram profiles, which SocialApi serves. */
    JsonObject social() {
        return obj(cat, "social");
    }

    synchronized JsonObject lastAuthcode(String username) {
        return username == null ? null : lastAuthcode.get(username.trim().toLowerCase(Locale.ROOT));
    }

    // ------------------------------------------------------------------ YouTube Data API

    private JsonObject snippet(JsonObject item) {
        // Both thumbnail keys share one object holding only a url, without the width and height
        // the YouTube Data API gives each size.
        JsonObject thumb = new JsonObject();
        thumb.addProperty("url", str(item, "image"));
        JsonObject thumbs = new JsonObject();
        thumbs.add("default", thumb);
        thumbs.add("medium", thumb);
        JsonObject s = new JsonObject();
        s.addProperty("title", str(item, "title"));
        s.add("thumbnails", thumbs);
        return s;
    }

    synchronized JsonObject ytList(String kind, String ids) {
        // No part or other parameter is read; each reply carries only kind, id and this snippet,
        // without the API's etag and pageInfo.
        JsonArray items = new JsonArray();
        Map<String, JsonObject> from = "playlists".equals(kind) ? ytPlaylists : ytVideos;
        if (ids != null) {
            for (String id : ids.split(",")) {
                JsonObject v = from.get(id.trim());
                if (v != null) {
                    JsonObject it = new JsonObject();
                    it.addProperty("kind", "youtube#" + ("playlists".equals(kind) ? "playlist" : "video"));
                    it.addProperty("id", id.trim());
                    it.add("snippet", snippet(v));
                    items.add(it);
                }
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("kind", "youtube#" + ("playlists".equals(kind) ? "playlist" : "video") + "ListResponse");
        o.add("items", items);
        return o;
    }

    synchronized JsonObject ytPlaylistItems(String playlistId, int max) {
        JsonObject pl = playlistId == null ? null : ytPlaylists.get(playlistId);
        if (pl == null) {
            // An unknown playlist gives null here, while the YouTube Data API answers 404 with a
            // playlistNotFound error.
            return null;
        }
        JsonArray items = new JsonArray();
        int n = 0;
        for (JsonElement e : arr(pl, "videos")) {
            // max is applied as given, without the API's cap of 50, and no nextPageToken is
            // returned for the videos after it.
            if (n++ >= max) {
                break;
            }
            JsonObject v = ytVideos.get(e.getAsString());
            JsonObject s = snippet(v);
            JsonObject rid = new JsonObject();
            rid.addProperty("kind", "youtube#video");
            rid.addProperty("videoId", e.getAsString());
            s.add("resourceId", rid);
            JsonObject it = new JsonObject();
            it.addProperty("kind", "youtube#playlistItem");
            // The item id is the playlist id plus the 1-based position, where YouTube gives an
            // opaque id.
            it.addProperty("id", playlistId + "-" + n);
            it.add("snippet", s);
            items.add(it);
        }
        JsonObject o = new JsonObject();
        o.addProperty("kind", "youtube#playlistItemListResponse");
        o.add("items", items);
        return o;
    }
}
