/*
 * Shows a fixed list of three social networks and, once the user picks one and answers a
 * link-or-unlink question, sends the matching request to the server. The list position picks the
 * server type from socialTypes, which is filled in step with the adapter. Linking first looks up
 * the account id left by the app's sign-in with that network and stops with a message when there
 * is none. Both requests store their arguments in fields and share one response handler. On 401 it
 * starts a token refresh, and the inner receiver answers by sending the same request again.
 */
package com.garrilin.streannott.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.garrilin.streannott.R;
import com.garrilin.streannott.adapter.normal.LinkAccountAdapter;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.domain.user.LinkAccount;
import com.garrilin.streannott.domain.user.UserDTO;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import twitter4j.auth.AccessToken;

/**
 * Lists the social accounts the app signs in with and links one to the user's profile, or unlinks
 * it. Linking sends the account's id as stored by the app's own social sign-in, so an account
 * must have been signed in with in this app first.
 */
public class LinkAccountActivity extends ActionBarActivity {

    /**
     * Social types as the server names them, in list order; the same names as its
     * services/public/social/{type} sign-in routes.
     */
    private static final String TYPE_TWITTER = "twitter";
    private static final String TYPE_INSTAGRAM = "instagram";
    private static final String TYPE_AMAZON = "amazon";

    private ListView link_account_listview;
    /**
     * Parallel to the adapter: entry i holds the server type for list row i, so both must be
     * filled in the same order.
     */
    private final List<String> socialTypes = new ArrayList<>();

    private TokenRefreshBroadcastReceiver tokenRefreshBroadcastReceiver;

    /**
     * The last request, kept so the token refresh receiver can send it again.
     */
    private String paramsSocialType;
    /**
     * Null after an unlink, which tells the receiver that the last request was not a link.
     */
    private String paramsSocialId;
    private String paramsName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_account);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.settings_link_account));

        tokenRefreshBroadcastReceiver = new TokenRefreshBroadcastReceiver();
        // Pairs with the unregister in onDestroy, so refresh broadcasts reach this screen only
        // while it exists.
        registerReceiver(tokenRefreshBroadcastReceiver, new IntentFilter("tokenBroadcastReceiverIntent"));

        link_account_listview = (ListView) findViewById(R.id.link_account_listview);
        populateAccounts();
    }

    private void populateAccounts() {
        LinkAccountAdapter adapter = new LinkAccountAdapter(this);

        // Clearing first keeps socialTypes the same length as the new adapter if this method runs
        // again.
        socialTypes.clear();
        socialTypes.add(TYPE_TWITTER);
        adapter.add(new LinkAccount(getString(R.string.twitter), R.drawable.ic_link_twitter));
        socialTypes.add(TYPE_INSTAGRAM);
        adapter.add(new LinkAccount(getString(R.string.instagram), R.drawable.ic_link_instagram));
        socialTypes.add(TYPE_AMAZON);
        adapter.add(new LinkAccount(getString(R.string.amazon), R.drawable.ic_link_amazon));

        link_account_listview.setAdapter(adapter);
        link_account_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row supplies the display name, and the same position supplies the type.
                // Example: position 1 gives "instagram" with the Instagram label.
                LinkAccount account = (LinkAccount) parent.getItemAtPosition(position);
                showLinkDialog(socialTypes.get(position), account.getName());
            }
        });
    }

    /**
     * Asks whether to link or unlink the account. Linking needs the id from the app's sign-in
     * with that account; without one the user is told to sign in with it first.
     */
    private void showLinkDialog(final String socialType, final String name) {
        // The negative button is labelled unlink and the positive one link. Both listeners are
        // replaced below, so each one dismisses the dialog itself.
        final AlertDialog dialog = Helper.showAreYouSureDialog(this, name,
                getString(R.string.link_account_question, name),
                getString(R.string.link_account_unlink), getString(R.string.link_account_link));

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The id is looked up at click time, so a sign-in made after this screen opened is
                // still found.
                String socialId = getStoredSocialId(socialType);
                if (socialId == null) {
                    Helper.showAlert(LinkAccountActivity.this, name,
                            getString(R.string.link_account_not_signed_in, name), getString(R.string.ok));
                } else {
                    linkAccount(socialType, socialId, name);
                }
            }
        });

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                unlinkAccount(socialType, name);
            }
        });
    }

    /**
     * The account id kept by the app's sign-in with that network, or null when there is none.
     * A Twitter access token starts with the user's numeric id followed by a dash.
     */
    private String getStoredSocialId(String socialType) {
        if (TYPE_TWITTER.equals(socialType)) {
            String token = SharedPreferencesHelper.getTwitterToken();
            String secret = SharedPreferencesHelper.getTwitterSecret();
            // Both the token and the secret must be stored; either one alone counts as not signed
            // in.
            if (token != null && secret != null) {
                long userId = new AccessToken(token, secret).getUserId();
                // A token with no readable id gives -1 and is treated as not signed in.
                if (userId != -1) {
                    return String.valueOf(userId);
                }
            }
        } else if (TYPE_INSTAGRAM.equals(socialType)) {
            String userId = SharedPreferencesHelper.getInstagramUserId();
            // An empty stored id counts the same as a missing one, here and for Amazon.
            if (userId != null && !userId.isEmpty()) {
                return userId;
            }
        } else if (TYPE_AMAZON.equals(socialType)) {
            String userId = SharedPreferencesHelper.getAmazonUserId();
            if (userId != null && !userId.isEmpty()) {
                return userId;
            }
        }
        // Any type not handled above also returns null, and the user sees the not-signed-in
        // message.
        return null;
    }

    private void linkAccount(String socialType, String socialId, final String name) {
        // The arguments are saved before the request, so the receiver can repeat this exact link
        // after a token refresh.
        paramsSocialType = socialType;
        paramsSocialId = socialId;
        paramsName = name;
        Logger.log("linkAccount " + socialType);
        AppController.getInstance().getApiInterface()
                .linkAccount(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken(),
                        socialType, socialId)
                .enqueue(new Callback<UserDTO>() {
                    @Override
                    public void onResponse(Call<UserDTO> call, Response<UserDTO> response) {
                        // The success text is built here, with the account's display name, and
                        // passed to the shared handler.
                        onAccountResponse(response, "linkAccount", getString(R.string.link_account_linked, name));
                    }

                    @Override
                    public void onFailure(Call<UserDTO> call, Throwable t) {
                        Logger.logError("linkAccount error ", t);
                        showServerError();
                    }
                });
    }

    private void unlinkAccount(String socialType, final String name) {
        paramsSocialType = socialType;
        // Clearing the id marks the last request as an unlink, so a later "linkAccount" broadcast
        // is ignored.
        paramsSocialId = null;
        paramsName = name;
        Logger.log("unlinkAccount " + socialType);
        AppController.getInstance().getApiInterface()
                .unlinkAccount(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken(),
                        socialType)
                .enqueue(new Callback<UserDTO>() {
                    @Override
                    public void onResponse(Call<UserDTO> call, Response<UserDTO> response) {
                        // Same handler as linking, with its own refresh tag and success text.
                        onAccountResponse(response, "unlinkAccount", getString(R.string.link_account_unlinked, name));
                    }

                    @Override
                    public void onFailure(Call<UserDTO> call, Throwable t) {
                        Logger.logError("unlinkAccount error ", t);
                        showServerError();
                    }
                });
    }

    /**
     * Stores the user the server sends back and confirms; a 401 refreshes the token and the
     * receiver repeats the request tagged with refreshTag.
     */
    private void onAccountResponse(Response<UserDTO> response, String refreshTag, String successText) {
        Logger.log(refreshTag + " response " + response.code());
        // A success without a body still confirms, but leaves the stored user unchanged.
        if (response.isSuccessful()) {
            if (response.body() != null) {
                SharedPreferencesHelper.putUser(response.body());
            }
            Toast.makeText(this, successText, Toast.LENGTH_LONG).show();
        } else if (response.code() == HttpsURLConnection.HTTP_UNAUTHORIZED) {
            RetrofitTasks.refreshTokenIfExist(this, refreshTag);
        } else {
            showServerError();
        }
    }

    private void showServerError() {
        Helper.showAlert(this, getString(R.string.server_error), getString(R.string.server_error_try_again),
                getString(R.string.ok));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        try {
            // A failed unregister is logged instead of stopping the activity's teardown.
            unregisterReceiver(tokenRefreshBroadcastReceiver);
        } catch (Exception e) {
            Logger.logError("LinkAccountActivity unregisterReceiver", e);
        }
        super.onDestroy();
    }

    /**
     * Repeats the link or unlink request once a new token is stored.
     */
    public class TokenRefreshBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without the info extra are ignored, since they cannot say which request
            // to repeat.
            if (intent != null && intent.hasExtra("tokenBroadcastInfo")) {
                String info = intent.getStringExtra("tokenBroadcastInfo");
                Logger.log("TokenRefreshBroadcastReceiver onReceive " + info);
                // Requires a stored id, so only a link whose id is still known is sent again.
                if ("linkAccount".equals(info) && paramsSocialId != null) {
                    linkAccount(paramsSocialType, paramsSocialId, paramsName);
                } else if ("unlinkAccount".equals(info) && paramsSocialType != null) {
                    unlinkAccount(paramsSocialType, paramsName);
                }
            }
        }
    }
}
