// Stand-in for Twitter's and Instagram's OAuth steps (test/start-up only): request and access tokens, and the authorize pages.
package stubserver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Twitter's OAuth 1.0a steps (request_token, the authorize page, access_token) and Instagram's
 * implicit OAuth page. On both authorize pages the user types the name to sign in as; the access
 * tokens are issued and kept by the Store (Store.socialAccount tells whose a token is). Signatures
 * are not checked.
 */
final class OAuthPages {

    private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    private final Store store;
    /** Twitter request tokens: token -> {callback, screen name, verifier}; the last two once authorized. */
    private final Map<String, String[]> requestTokens = new HashMap<>();

    OAuthPages(Store store) {
        this.store = store;
    }

    // ------------------------------------------------------------------ Twitter

    /** POST request_token: the app's callback address comes in the OAuth Authorization header. */
    synchronized Object twitterRequestToken(StubServer.Req r) {
        Map<String, String> oauth = oauthParams(r);
        if (oauth.get("oauth_consumer_key") == null) {
            return SocialApi.twitterError(401, 89, "The consumer key is missing");
        }
        String token = store.hex(16);
        requestTokens.put(token, new String[]{oauth.getOrDefault("oauth_callback", "oob"), null, null});
        return text("oauth_token=" + token + "&oauth_token_secret=" + store.hex(16) + "&oauth_callback_confirmed=true");
    }

    /** GET authorize: the page where the user types the screen name to sign in as. */
    synchronized Object twitterAuthorizePage(StubServer.Req r) {
        if (!requestTokens.containsKey(r.q("oauth_token"))) {
            return page(400, "Twitter", "<p>This sign-in request is invalid or has expired.</p>");
        }
        return page(200, "Authorize StreanOTT to use your Twitter account", "<form method=\"post\" action=\"/twitter/oauth/authorize\">"
                + hidden("oauth_token", r.q("oauth_token"))
                + "<p><label>Screen name <input type=\"text\" name=\"screen_name\"></label></p>"
                + "<p><button type=\"submit\">Authorize app</button></p></form>");
    }

    /** POST authorize: sends the user back to the app's callback with the verifier. */
    synchronized Object twitterAuthorize(StubServer.Req r) {
        String token = r.f("oauth_token");
        String[] request = token == null ? null : requestTokens.get(token);
        if (request == null) {
            return page(400, "Twitter", "<p>This sign-in request is invalid or has expired.</p>");
        }
        String screenName = r.f("screen_name") == null ? "" : r.f("screen_name").trim();
        if (!screenName.matches("\\w{1,15}")) {
            return page(400, "Twitter", "<p>Type your screen name (letters, digits and _).</p>");
        }
        request[1] = screenName;
        request[2] = store.hex(8);
        return redirect(request[0] + (request[0].contains("?") ? "&" : "?") + "oauth_token=" + token
                + "&oauth_verifier=" + request[2]);
    }

    /** POST access_token: the authorized request token and its verifier give the user's access token. */
    synchronized Object twitterAccessToken(StubServer.Req r) {
        Map<String, String> oauth = oauthParams(r);
        String token = oauth.get("oauth_token");
        String verifier = oauth.get("oauth_verifier");
        String[] request = token == null ? null : requestTokens.get(token);
        if (request == null || request[2] == null || !request[2].equals(verifier)) {
            return SocialApi.twitterError(401, 89, "Invalid request token or verifier");
        }
        requestTokens.remove(token);
        String accessToken = store.issueSocialToken("twitter", request[1]);
        String[] account = store.socialAccount("twitter", accessToken);
        return text("oauth_token=" + accessToken + "&oauth_token_secret=" + store.hex(16)
                + "&user_id=" + account[0] + "&screen_name=" + encode(account[1]));
    }

    // ------------------------------------------------------------------ Instagram

    /** GET authorize (implicit flow): the page where the user types the username to sign in as. */
    Object instagramAuthorizePage(StubServer.Req r) {
        if (r.q("client_id") == null || r.q("redirect_uri") == null || !"token".equals(r.q("response_type"))) {
            return page(400, "Instagram", "<p>client_id, redirect_uri and response_type=token are required.</p>");
        }
        return page(200, "Authorize StreanOTT to use your Instagram account", "<form method=\"post\" action=\"/instagram/oauth/authorize\">"
                + hidden("client_id", r.q("client_id")) + hidden("redirect_uri", r.q("redirect_uri"))
                + "<p><label>Username <input type=\"text\" name=\"username\"></label></p>"
                + "<p><button type=\"submit\">Authorize</button></p></form>");
    }

    /** POST authorize: sends the user back to the redirect address with the token and the user in its fragment. */
    Object instagramAuthorize(StubServer.Req r) {
        String redirectUri = r.f("redirect_uri");
        String username = r.f("username") == null ? "" : r.f("username").trim();
        if (r.f("client_id") == null || redirectUri == null) {
            return page(400, "Instagram", "<p>client_id and redirect_uri are required.</p>");
        }
        if (!username.matches("[\\w.]{1,30}")) {
            return page(400, "Instagram", "<p>Type your username (letters, digits, _ and .).</p>");
        }
        String accessToken = store.issueSocialToken("instagram", username);
        String[] account = store.socialAccount("instagram", accessToken);
        return redirect(redirectUri + "#access_token=" + accessToken + "&user_id=" + account[0]
                + "&username=" + encode(account[1]) + "&full_name=" + encode(account[1]));
    }

    // ------------------------------------------------------------------ plumbing

    /** The OAuth parameters: of the form body and of the "OAuth k="v", ..." Authorization header. */
    private static Map<String, String> oauthParams(StubServer.Req r) {
        Map<String, String> params = new HashMap<>(r.form);
        String auth = r.header("Authorization");
        if (auth != null && auth.regionMatches(true, 0, "OAuth ", 0, 6)) {
            Matcher m = OAUTH_PARAM.matcher(auth);
            while (m.find()) {
                try {
                    params.put(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    params.put(m.group(1), m.group(2));
                }
            }
        }
        return params;
    }

    private static StubServer.Reply text(String body) {
        return StubServer.Reply.of(200, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static StubServer.Reply page(int status, String title, String bodyHtml) {
        StubServer.Reply reply = StubServer.Reply.html(Media.page(title, bodyHtml));
        reply.status = status;
        return reply;
    }

    private static StubServer.Reply redirect(String location) {
        StubServer.Reply reply = StubServer.Reply.of(302, "text/html; charset=utf-8", new byte[0]);
        reply.headers.put("Location", location);
        return reply;
    }

    private static String hidden(String name, String value) {
        return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + Media.escape(value) + "\">";
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
