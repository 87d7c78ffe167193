package com.garrilin.streannott.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garrilin.streannott.R;
import com.garrilin.streannott.application.AppController;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Twitter and Instagram authorization: the network's authorize page is shown in a web view dialog,
 * whose client catches the page's redirect to the app's callback address. The token the network
 * hands back is stored in SharedPreferencesHelper before the listener hears of it, so any screen
 * that needs a network's token (the sign-in chooser, the player's panels) can ask for it here.
 */
public class SocialAuthorization {

    /**
     * The addresses the networks send the user back to; the web view never loads them.
     */
    private static final String TWITTER_CALLBACK = "streannott://twitter-callback";
    private static final String INSTAGRAM_REDIRECT = "streannott://instagram-callback";

    public interface AuthorizationListener {
        /**
         * The network's user and access token, already stored.
         */
        void onAuthorized(String userId, String username, String accessToken);

        /**
         * The user closed the page.
         */
        void onCancel();

        /**
         * The network refused or could not be reached; nothing was stored.
         */
        void onError();
    }

    private interface RedirectHandler {
        void onRedirect(Uri uri);
    }

    /**
     * twitter4j's OAuth steps: a request token, the authorize page, then the access token for the
     * verifier the callback carries. Its token and secret go to putTwitterToken/putTwitterSecret.
     */
    public static void authorizeTwitter(final Activity activity, final AuthorizationListener listener) {
        final Twitter twitter = AppController.getInstance().getTwitter();
        // twitter4j asks for no request token on a client signed with a stored access token
        twitter.setOAuthAccessToken(null);
        new AsyncTask<Void, Void, RequestToken>() {
            @Override
            protected RequestToken doInBackground(Void... voids) {
                try {
                    return twitter.getOAuthRequestToken(TWITTER_CALLBACK);
                } catch (TwitterException e) {
                    Logger.logError("authorizeTwitter request token error ", e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(final RequestToken requestToken) {
                if (requestToken == null) {
                    listener.onError();
                    return;
                }
                // RequestToken.getAuthorizationURL reads twitter4j's global configuration, not the
                // client's, so the page's address is built from the same setting as the client's.
                String url = activity.getString(R.string.twitter_oauth_base_url) + "authorize?oauth_token=" + requestToken.getToken();
                showAuthorizePage(activity, url, TWITTER_CALLBACK, listener, new RedirectHandler() {
                    @Override
                    public void onRedirect(Uri uri) {
                        String verifier = uri.getQueryParameter("oauth_verifier");
                        if (verifier == null) {
                            listener.onError();
                        } else {
                            requestTwitterAccessToken(twitter, requestToken, verifier, listener);
                        }
                    }
                });
            }
        }.execute();
    }

    private static void requestTwitterAccessToken(final Twitter twitter, final RequestToken requestToken,
                                                  final String verifier, final AuthorizationListener listener) {
        new AsyncTask<Void, Void, AccessToken>() {
            @Override
            protected AccessToken doInBackground(Void... voids) {
                try {
                    return twitter.getOAuthAccessToken(requestToken, verifier);
                } catch (TwitterException e) {
                    Logger.logError("authorizeTwitter access token error ", e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(AccessToken accessToken) {
                if (accessToken == null) {
                    listener.onError();
                    return;
                }
                SharedPreferencesHelper.putTwitterToken(accessToken.getToken());
                SharedPreferencesHelper.putTwitterSecret(accessToken.getTokenSecret());
                listener.onAuthorized(String.valueOf(accessToken.getUserId()), accessToken.getScreenName(), accessToken.getToken());
            }
        }.execute();
    }

    /**
     * Instagram's implicit flow: the redirect carries the token and the user in its fragment, which
     * go to putInstagramCredentials.
     */
    public static void authorizeInstagram(Activity activity, final AuthorizationListener listener) {
        String url = Uri.parse(activity.getString(R.string.instagram_oauth_url)).buildUpon()
                .appendQueryParameter("client_id", activity.getString(R.string.instagram_client_id))
                .appendQueryParameter("redirect_uri", INSTAGRAM_REDIRECT)
                .appendQueryParameter("response_type", "token")
                .build().toString();
        showAuthorizePage(activity, url, INSTAGRAM_REDIRECT, listener, new RedirectHandler() {
            @Override
            public void onRedirect(Uri uri) {
                Uri values = new Uri.Builder().encodedQuery(uri.getEncodedFragment()).build();
                String token = values.getQueryParameter("access_token");
                String userId = values.getQueryParameter("user_id");
                if (token == null || userId == null) {
                    listener.onError();
                    return;
                }
                String username = values.getQueryParameter("username");
                SharedPreferencesHelper.putInstagramCredentials(token, userId, username, values.getQueryParameter("full_name"));
                listener.onAuthorized(userId, username, token);
            }
        });
    }

    /**
     * The page in a dialog; closing the dialog cancels. The redirect to the callback closes it.
     */
    private static void showAuthorizePage(Activity activity, String url, final String callback,
                                          final AuthorizationListener listener, final RedirectHandler handler) {
        if (activity.isFinishing()) {
            listener.onCancel();
            return;
        }
        final Dialog dialog = new Dialog(activity);
        WebView webView = new WebView(activity);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && url.startsWith(callback)) {
                    dialog.dismiss();
                    handler.onRedirect(Uri.parse(url));
                    return true;
                }
                return false;
            }
        });
        dialog.setContentView(webView);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                listener.onCancel();
            }
        });
        dialog.show();
        webView.loadUrl(url);
    }
}
