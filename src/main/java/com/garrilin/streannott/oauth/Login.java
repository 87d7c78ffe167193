/*
 * Fetches OAuth tokens from the oauth/token endpoint under the api_base_url setting. The AsyncTask
 * runs the password grant in the background and passes the result to the listener in
 * onPostExecute. The static passwordGrant and refreshGrant only build form bodies and share
 * requestToken, which posts the form and parses the reply. A refused reply gives null; network
 * failures and unreadable replies throw IOException.
 */
package com.garrilin.streannott.oauth;

import android.os.AsyncTask;

import com.garrilin.streannott.R;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Requests an OAuth token with the password grant. Execute it with (username, password); the
 * listener gets tokenResponse with the new token, or tokenError when the credentials are refused
 * or the server cannot be reached.
 */
public class Login extends AsyncTask<String, Void, Token> {

    public interface TokenListener {
        void tokenResponse(Token token);

        void tokenError();
    }

    /**
     * Shared by every request; a connection that takes over 20 seconds, or a read that takes over
     * 30, fails with IOException and so ends in tokenError.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    private final TokenListener tokenListener;

    public Login(TokenListener tokenListener) {
        this.tokenListener = tokenListener;
    }

    @Override
    protected Token doInBackground(String... params) {
        // Fewer than two arguments count as a failed login, so the listener gets tokenError, not a
        // crash.
        if (params == null || params.length < 2) {
            return null;
        }
        try {
            return passwordGrant(params[0], params[1]);
        } catch (IOException e) {
            Logger.logError("Login token request error ", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Token token) {
        // Without a listener the result is dropped.
        if (tokenListener == null) {
            return;
        }
        if (token != null) {
            tokenListener.tokenResponse(token);
        } else {
            tokenListener.tokenError();
        }
    }

    /**
     * Returns null when the server refuses the credentials. Runs the request on the calling
     * thread.
     */
    public static Token passwordGrant(String username, String password) throws IOException {
        FormBody form = new FormBody.Builder()
                .add("grant_type", "password")
                .add("username", username != null ? username : "")
                .add("password", password != null ? password : "")
                .build();
        return requestToken(form);
    }

    /**
     * Returns null when the server refuses the refresh token. Runs the request on the calling
     * thread.
     */
    public static Token refreshGrant(String refreshToken) throws IOException {
        FormBody form = new FormBody.Builder()
                .add("grant_type", "refresh_token")
                .add("refresh_token", refreshToken)
                .build();
        return requestToken(form);
    }

    private static Token requestToken(FormBody form) throws IOException {
        // The setting must end with "/", since "oauth/token" is appended directly.
        String url = AppController.getInstance().getString(R.string.api_base_url) + "oauth/token";
        Request request = new Request.Builder().url(url).post(form).build();

        // execute blocks the calling thread until the reply arrives.
        Response response = client.newCall(request).execute();
        try {
            ResponseBody body = response.body();
            // Any status outside 2xx, or a missing body, counts as a refusal.
            if (!response.isSuccessful() || body == null) {
                Logger.log("Login token request refused " + response.code());
                return null;
            }

            JSONObject reply = new JSONObject(body.string());
            // A missing expires_in gives 0, so expires_at is the current time. With expires_in
            // 3600 received at time T, expires_at is T + 3,600,000.
            long expiresIn = reply.optLong("expires_in", 0);
            // A reply without access_token throws JSONException, which is rethrown below as
            // IOException.
            return new Token(reply.getString("access_token"),
                    reply.optString("token_type", null),
                    reply.optString("refresh_token", null),
                    expiresIn,
                    System.currentTimeMillis() + expiresIn * 1000);
        } catch (JSONException e) {
            throw new IOException("Unreadable token reply", e);
        } finally {
            // Runs on every path, including the early null return and exceptions, so the response
            // is always closed.
            response.close();
        }
    }
}
