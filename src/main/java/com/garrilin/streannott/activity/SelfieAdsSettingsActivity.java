/*
 * Settings screen for selfie ads. It prefills a PayPal email from the stored user, sends an edited
 * email to the API, and links to the full ad grid and the cash-out history. The options list holds
 * one entry, and clicks are matched by its localized text. updatePayPalAcc checks the email format
 * first, and only a valid address is sent to the server, behind a progress dialog that the
 * Retrofit callback closes.
 */
package com.garrilin.streannott.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.garrilin.streannott.R;
import com.garrilin.streannott.adapter.normal.SelfieAdsSettingsOptionsAdapter;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelfieAdsSettingsActivity extends AppCompatActivity {

    private ListView selfie_settings_options;
    private EditText selfie_settings_email;
    private ProgressDialog progressDialog;
    private Button selfie_settings_library_button;
    private ImageView selfie_settings_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);
        // Called before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_selfie_ads_settings);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

        Logger.log("SelfieAdsSettingsActivity onCreate");

        init();
    }

    private void init() {
        selfie_settings_options = (ListView) findViewById(R.id.selfie_settings_options);
        selfie_settings_email = (EditText) findViewById(R.id.selfie_settings_email);
        selfie_settings_library_button = (Button) findViewById(R.id.selfie_settings_library_button);
        selfie_settings_back = (ImageView) findViewById(R.id.selfie_settings_back);
        // The prefill reads the user stored in preferences at the time the screen opens.
        selfie_settings_email.setText(SharedPreferencesHelper.getUser().getPaypalEmail());
        selfie_settings_library_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the ad grid as a new activity on top of this one.
                startActivity(new Intent(SelfieAdsSettingsActivity.this, SelfieAdsAllActivity.class));
            }
        });
        selfie_settings_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        //set the adapter for the list view
        setOptions();
    }

    private void setOptions() {
        Logger.log("Initialize options adapter");
        SelfieAdsSettingsOptionsAdapter adapter = new SelfieAdsSettingsOptionsAdapter(this);
        adapter.add(getString(R.string.cash_out_history));
        selfie_settings_options.setAdapter(adapter);

        selfie_settings_options.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String item = (String) parent.getItemAtPosition(position);
                // Items are compared by their localized text, so the label added above and this
                // check must use the same string resource.
                if (item.equals(getString(R.string.cash_out_history))) {
                    startActivity(new Intent(SelfieAdsSettingsActivity.this, SelfieAdsCashOutActivity.class));
                }
            }
        });
    }

    public void updatePayPalAcc(View view) {
        Logger.log("updatePayPalAcc");
        // Validation happens before any dialog or request; an invalid address only shows a toast
        // and returns focus to the field.
        if (Helper.isValidEmail(selfie_settings_email.getText().toString())) {

            if (this != null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.loading));
                progressDialog.setTitle(getString(R.string.app_name));

                progressDialog.show();

                // Sends the field's text with the stored access and auth tokens; the reply body is
                // only logged.
                AppController.getInstance().getApiInterface().postUpdatePaypal(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken(), selfie_settings_email.getText().toString()).enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                        Logger.log("postUpdatePaypal url: " + call.request().url());
                        Logger.log("postUpdatePaypal response: " + response.body());
                        // The dialog closes on every reply, before the status decides which toast
                        // to show.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        // Any 2xx status counts as success; other statuses show the server error
                        // toast.
                        if (response.isSuccessful()) {
                            // the stored user prefills the field next time
                            RetrofitTasks.getOnlyUser(SelfieAdsSettingsActivity.this, false);
                            Toast.makeText(SelfieAdsSettingsActivity.this, getString(R.string.string_success), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(SelfieAdsSettingsActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {
                        if (SelfieAdsSettingsActivity.this != null) {
                            Toast.makeText(SelfieAdsSettingsActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        }
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                });

            }
        } else {
            Logger.log("Invalid paypal email");
            if (this != null) {
                // The message echoes the typed text, so typing abc shows abc followed by the
                // not-valid-email string.
                Toast.makeText(this, selfie_settings_email.getText().toString() + " " + getString(R.string.is_not_valid_email), Toast.LENGTH_LONG).show();
                selfie_settings_email.requestFocus();
            }
        }
    }

}
