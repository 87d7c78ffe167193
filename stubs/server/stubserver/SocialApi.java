// Stand-in for Twitter's REST API 1.1 and Instagram's API v1 (test/start-up only): the profiles of the catalogue's "social".
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers what twitter4j asks for a user's timeline and a search, and the Instagram calls of
 * ApiInterfaceInstagram (a user's media, a tag's media, user search, like), computed from the
 * catalogue's Twitter and Instagram profiles. Hashtags are read from the texts and captions. Likes
 * are kept in memory. Every call needs a token that the stub's OAuth pages issued (Twitter: the
 * oauth_token of the OAuth header; Instagram: access_token).
 */
final class SocialApi {

    /**
     * Java's \w matches only ASCII letters, digits and underscore here, so a tag such as #café
     * ends before the é, while Twitter and Instagram take accented and non-Latin letters into a
     * hashtag.
     */
    private static final Pattern HASHTAG = Pattern.compile("#(\\w+)");
    private static final Pattern OAUTH_TOKEN = Pattern.compile("oauth_token=\"([^\"]+)\"");

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    /** Twitter profiles by screen name (lower case). */
    private final Map<String, JsonObject> twitter = new LinkedHashMap<>();
    /** Instagram profiles by user id. */
    private final Map<String, JsonObject> instagram = new LinkedHashMap<>();
    /** Instagram media id -> the tokens that liked it. */
    private final Map<String, Set<String>> likes = new LinkedHashMap<>();

    private final Store store;

    SocialApi(Store store) {
        this.store = store;
        JsonObject social = store.social();
        for (JsonElement e : Store.arr(social, "twitter")) {
            twitter.put(Store.str(e.getAsJsonObject(), "screenName").toLowerCase(Locale.ROOT), e.getAsJsonObject());
        }
        for (JsonElement e : Store.arr(social, "instagram")) {
            instagram.put(Store.str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
    }

    // ------------------------------------------------------------------ Twitter

    /** GET statuses/user_timeline.json?screen_name=: the profile's tweets, newest first. */
    synchronized Object userTimeline(StubServer.Req r) {
        if (store.socialAccount("twitter", twitterToken(r)) == null) {
            return twitterError(401, 89, "Invalid or expired token.");
        }
        // Only screen_name is read; user_id, count, since_id and max_id are ignored, so every
        // tweet of the profile comes back in catalogue order, where Twitter pages a timeline
        // newest first, 20 per page by default.
        JsonObject profile = r.q("screen_name") == null ? null : twitter.get(r.q("screen_name").toLowerCase(Locale.ROOT));
        if (profile == null) {
            return twitterError(404, 34, "Sorry, that page does not exist.");
        }
        JsonArray statuses = new JsonArray();
        for (JsonElement t : Store.arr(profile, "tweets")) {
            statuses.add(status(profile, t.getAsJsonObject()));
        }
        return statuses;
    }

    /**
     * GET search/tweets.json?q=: the tweets of all profiles that carry every #hashtag of the query
     * and contain its other words (case-insensitive).
     */
    synchronized Object searchTweets(StubServer.Req r) {
        if (store.socialAccount("twitter", twitterToken(r)) == null) {
            return twitterError(401, 89, "Invalid or expired token.");
        }
        String q = r.q("q") == null ? "" : r.q("q").trim();
        if (q.isEmpty()) {
            return twitterError(400, 25, "Query parameters are missing.");
        }
        JsonArray statuses = new JsonArray();
        long maxId = 0;
        // Every catalogue tweet is scanned whatever its age, and all matches come back in one
        // page, whereas Twitter's standard search covers only recent tweets and pages its results.
        for (JsonObject profile : twitter.values()) {
            for (JsonElement e : Store.arr(profile, "tweets")) {
                JsonObject t = e.getAsJsonObject();
                if (matches(Store.str(t, "text"), q)) {
                    statuses.add(status(profile, t));
                    maxId = Math.max(maxId, t.get("id").getAsLong());
                }
            }
        }
        JsonObject metadata = new JsonObject();
        // completed_in is a fixed value rather than a measured time, and since_id stays 0 because
        // the since_id and max_id parameters are not read.
        metadata.addProperty("completed_in", 0.01);
        metadata.addProperty("max_id", maxId);
        metadata.addProperty("max_id_str", String.valueOf(maxId));
        metadata.addProperty("query", q);
        metadata.addProperty("refresh_url", "?since_id=" + maxId + "&q=" + q);
        metadata.addProperty("count", statuses.size());
        metadata.addProperty("since_id", 0);
        metadata.addProperty("since_id_str", "0");
        JsonObject o = new JsonObject();
        o.add("statuses", statuses);
        o.add("search_metadata", metadata);
        return o;
    }

    /**
     * Each plain word is a substring test, so it also matches inside longer words, and Twitter's
     * search operators (OR, quoted phrases, a leading minus) are taken literally.
     */
    private static boolean matches(String text, String query) {
        String lower = text.toLowerCase(Locale.ROOT);
        List<String> tags = hashtags(lower);
        for (String word : query.toLowerCase(Locale.ROOT).split("\\s+")) {
            if (word.startsWith("#") ? !tags.contains(word.substring(1)) : !lower.contains(word)) {
                return false;
            }
        }
        return true;
    }

    /** A tweet as Twitter's API gives it: id, text, created_at, entities.hashtags and the user. */
    private JsonObject status(JsonObject profile, JsonObject tweet) {
        String text = Store.str(tweet, "text");
        JsonArray hashtags = new JsonArray();
        Matcher m = HASHTAG.matcher(text);
        while (m.find()) {
            JsonObject h = new JsonObject();
            h.addProperty("text", m.group(1));
            JsonArray indices = new JsonArray();
            // Matcher gives UTF-16 char offsets, which differ from Twitter's code-point indices
            // whenever an emoji or other supplementary character comes before the tag.
            indices.add(m.start());
            indices.add(m.end());
            h.add("indices", indices);
            hashtags.add(h);
        }
        JsonObject entities = new JsonObject();
        entities.add("hashtags", hashtags);
        entities.add("symbols", new JsonArray());
        entities.add("user_mentions", new JsonArray());
        entities.add("urls", new JsonArray());

        JsonObject user = new JsonObject();
        user.addProperty("id", profile.get("id").getAsLong());
        user.addProperty("id_str", Store.str(profile, "id"));
        user.addProperty("name", Store.str(profile, "name"));
        user.addProperty("screen_name", Store.str(profile, "screenName"));
        user.addProperty("profile_image_url", Store.str(profile, "picture"));
        user.addProperty("profile_image_url_https", Store.str(profile, "picture"));
        user.addProperty("protected", false);
        // followers_count and the counts below are fixed at 0, and lang is always "en", whatever
        // the text.
        user.addProperty("followers_count", 0);

        JsonObject o = new JsonObject();
        o.addProperty("created_at", twitterDate(tweet.get("createdAt").getAsLong()));
        o.addProperty("id", tweet.get("id").getAsLong());
        o.addProperty("id_str", Store.str(tweet, "id"));
        o.addProperty("text", text);
        o.addProperty("source", "web");
        o.addProperty("truncated", false);
        o.add("entities", entities);
        o.add("user", user);
        o.addProperty("retweet_count", 0);
        o.addProperty("favorite_count", 0);
        o.addProperty("favorited", false);
        o.addProperty("retweeted", false);
        o.addProperty("lang", "en");
        return o;
    }

    private static String twitterDate(long time) {
        SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    /**
     * Only the oauth_token value is taken from the header; the signature, consumer key, nonce and
     * timestamp that Twitter verifies are not checked.
     */
    private static String twitterToken(StubServer.Req r) {
        String auth = r.header("Authorization");
        Matcher m = auth == null ? null : OAUTH_TOKEN.matcher(auth);
        return m != null && m.find() ? m.group(1) : null;
    }

    /** Twitter's error body: {"errors":[{"code":..,"message":..}]}. */
    static StubServer.Reply twitterError(int status, int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(error);
        JsonObject o = new JsonObject();
        o.add("errors", errors);
        return StubServer.Reply.of(status, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ Instagram

    /** GET users/{userId}/media/recent: the user's media, newest first. */
    synchronized Object userMedia(StubServer.Req r) {
        if (store.socialAccount("instagram", r.q("access_token")) == null) {
            return missingToken();
        }
        JsonObject profile = instagram.get(r.p("userId"));
        if (profile == null) {
            return instagramError(400, "APINotFoundError", "this user does not exist");
        }
        // No pagination object is given and no count is read, so all media come back in one page.
        JsonArray data = new JsonArray();
        for (JsonElement m : Store.arr(profile, "media")) {
            data.add(media(profile, m.getAsJsonObject(), r.q("access_token")));
        }
        return envelope(data);
    }

    /** GET tags/{tag}/media/recent: the media of all users whose caption carries the tag. */
    synchronized Object tagMedia(StubServer.Req r) {
        if (store.socialAccount("instagram", r.q("access_token")) == null) {
            return missingToken();
        }
        String tag = r.p("tag").replaceFirst("^#", "").toLowerCase(Locale.ROOT);
        JsonArray data = new JsonArray();
        for (JsonObject profile : instagram.values()) {
            for (JsonElement e : Store.arr(profile, "media")) {
                if (hashtags(Store.str(e.getAsJsonObject(), "caption").toLowerCase(Locale.ROOT)).contains(tag)) {
                    data.add(media(profile, e.getAsJsonObject(), r.q("access_token")));
                }
            }
        }
        return envelope(data);
    }

    /** GET users/search?q=: users whose user name or full name contains q. */
    synchronized Object searchUsers(StubServer.Req r) {
        if (store.socialAccount("instagram", r.q("access_token")) == null) {
            return missingToken();
        }
        String q = r.q("q") == null ? "" : r.q("q").trim().toLowerCase(Locale.ROOT);
        JsonArray data = new JsonArray();
        for (JsonObject profile : instagram.values()) {
            if (!q.isEmpty() && (Store.str(profile, "username").toLowerCase(Locale.ROOT).contains(q)
                    || Store.str(profile, "fullName").toLowerCase(Locale.ROOT).contains(q))) {
                data.add(instagramUser(profile));
            }
        }
        return envelope(data);
    }

    /** POST media/{mediaId}/likes with the token in an access_token header. */
    synchronized Object like(StubServer.Req r) {
        String token = r.header("access_token");
        if (store.socialAccount("instagram", token) == null) {
            return missingToken();
        }
        if (findMedia(r.p("mediaId")) == null) {
            return instagramError(400, "APINotFoundError", "invalid media id");
        }
        likes.computeIfAbsent(r.p("mediaId"), k -> new LinkedHashSet<>()).add(token);
        return envelope(null);
    }

    /** For tests: how many tokens liked the media. */
    synchronized Object likes(StubServer.Req r) {
        JsonObject o = new JsonObject();
        o.addProperty("mediaId", r.p("mediaId"));
        o.addProperty("count", likes.containsKey(r.p("mediaId")) ? likes.get(r.p("mediaId")).size() : 0);
        return o;
    }

    private JsonObject findMedia(String id) {
        for (JsonObject profile : instagram.values()) {
            for (JsonElement e : Store.arr(profile, "media")) {
                if (id != null && id.equals(Store.str(e.getAsJsonObject(), "id"))) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** A media item as Instagram's API gives it: id, images in three sizes, caption, tags, user, likes. */
    private JsonObject media(JsonObject profile, JsonObject item, String token) {
        String id = Store.str(item, "id");
        JsonObject images = new JsonObject();
        // All three sizes share one URL and differ only in the declared width and height.
        images.add("thumbnail", image(Store.str(item, "image"), 150));
        images.add("low_resolution", image(Store.str(item, "image"), 320));
        images.add("standard_resolution", image(Store.str(item, "image"), 640));
        JsonObject caption = new JsonObject();
        caption.addProperty("id", id + "-caption");
        caption.addProperty("text", Store.str(item, "caption"));
        JsonArray tags = new JsonArray();
        for (String tag : hashtags(Store.str(item, "caption"))) {
            tags.add(tag);
        }
        Set<String> liked = likes.containsKey(id) ? likes.get(id) : new LinkedHashSet<>();
        JsonObject likeCount = new JsonObject();
        likeCount.addProperty("count", liked.size());

        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("type", "image");
        o.addProperty("created_time", String.valueOf(item.get("createdAt").getAsLong() / 1000));
        o.add("images", images);
        o.add("caption", caption);
        o.add("tags", tags);
        o.add("user", instagramUser(profile));
        o.add("likes", likeCount);
        o.addProperty("user_has_liked", liked.contains(token));
        return o;
    }

    private static JsonObject image(String url, int size) {
        JsonObject o = new JsonObject();
        o.addProperty("url", url);
        o.addProperty("width", size);
        o.addProperty("height", size);
        return o;
    }

    private static JsonObject instagramUser(JsonObject profile) {
        JsonObject o = new JsonObject();
        o.addProperty("id", Store.str(profile, "id"));
        o.addProperty("username", Store.str(profile, "username"));
        o.addProperty("full_name", Store.str(profile, "fullName"));
        o.addProperty("profile_picture", Store.str(profile, "picture"));
        return o;
    }

    private static JsonObject envelope(JsonArray data) {
        JsonObject meta = new JsonObject();
        meta.addProperty("code", 200);
        JsonObject o = new JsonObject();
        o.add("meta", meta);
        o.add("data", data);
        return o;
    }

    private StubServer.Reply missingToken() {
        return instagramError(400, "OAuthAccessTokenException", "The access_token provided is invalid.");
    }

    private StubServer.Reply instagramError(int status, String type, String message) {
        JsonObject meta = new JsonObject();
        meta.addProperty("code", status);
        meta.addProperty("error_type", type);
        meta.addProperty("error_message", message);
        JsonObject o = new JsonObject();
        o.add("meta", meta);
        return reply(status, o);
    }

    // ------------------------------------------------------------------ shared

    private static List<String> hashtags(String text) {
        List<String> tags = new ArrayList<>();
        Matcher m = HASHTAG.matcher(text);
        while (m.find()) {
            tags.add(m.group(1));
        }
        return tags;
    }

    private StubServer.Reply reply(int status, JsonElement body) {
        return StubServer.Reply.of(status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }
}
