package com.garrilin.streannott.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.background.EpgDownloadTask;
import com.garrilin.streannott.domain.ServerTime;
import com.garrilin.streannott.domain.reseller.BasicResellerDTO;
import com.garrilin.streannott.domain.reseller.PollDTO;
import com.garrilin.streannott.domain.user.Device;
import com.garrilin.streannott.util.ConnectionHelper;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Launcher screen. Prepares the device data, loads the public reseller info of this app's reseller,
 * its registration polls, the server time and, when the stored reseller offers a newer EPG database, downloads and imports
 * it. Then it opens the start screen: the main layout for a stored user, otherwise the login or the
 * sign-in chooser, by the reseller's registration flags and the device kind.
 */
public class SplashscreenActivity extends ActionBarActivity implements EpgDownloadTask.OnEpgDownloadedListener {

    private ImageView splash_image;

    private Device device;

    /**
     * Set once routing has started, so a late callback cannot open a second start screen.
     */
    private boolean routed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is applied before the layout is inflated so the screen uses the selected
        // language.
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        splash_image = (ImageView) findViewById(R.id.splash_image);

        device = Helper.saveDeviceData(this);
        Logger.log("SplashscreenActivity device " + device);

        showSplashImage(SharedPreferencesHelper.getResellerBasic());
        start();
    }

    private void start() {
        if (ConnectionHelper.isConnectedToInternet(this)) {
            getResellerBasic();
        } else if (SharedPreferencesHelper.getResellerBasic() != null) {
            // Offline with a reseller from an earlier start: the app opens on the stored data.
            goToStartScreen();
        } else {
            ConnectionHelper.showNetworkProblemDialog(this);
        }
    }

    /**
     * Shows the reseller's splash picture for the current orientation, if it has one.
     */
    private void showSplashImage(BasicResellerDTO basicReseller) {
        if (basicReseller == null || splash_image == null) {
            return;
        }
        String image = basicReseller.getSplashScreenImage();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                && basicReseller.getSplashScreenPortraitImage() != null
                && !basicReseller.getSplashScreenPortraitImage().equals("")) {
            image = basicReseller.getSplashScreenPortraitImage();
        }
        if (image != null && !image.equals("")) {
            Picasso.with(this).load(image).into(splash_image);
        }
    }

    /**
     * GET services/public/reseller-basic-info/{resellerId}. The answer is stored; without an answer
     * the app goes on with the reseller stored at an earlier start, or offers a retry.
     */
    private void getResellerBasic() {
        Call<BasicResellerDTO> call = AppController.getInstance().getApiInterface()
                .getResellerBasic(getString(R.string.api_key), getString(R.string.reseller_id));
        call.enqueue(new Callback<BasicResellerDTO>() {
            @Override
            public void onResponse(Call<BasicResellerDTO> call, Response<BasicResellerDTO> response) {
                Logger.log("getResellerBasic response " + response.code());
                if (response.isSuccessful() && response.body() != null) {
                    SharedPreferencesHelper.putResellerBasic(response.body());
                    showSplashImage(response.body());
                    getPolls();
                } else {
                    onResellerBasicMissing();
                }
            }

            @Override
            public void onFailure(Call<BasicResellerDTO> call, Throwable t) {
                Logger.logError("getResellerBasic error ", t);
                onResellerBasicMissing();
            }
        });
    }

    private void onResellerBasicMissing() {
        if (isFinishing()) {
            return;
        }
        if (SharedPreferencesHelper.getResellerBasic() != null) {
            getServerTime();
        } else {
            final AlertDialog dialog = Helper.showAlert(this, getString(R.string.server_error),
                    getString(R.string.server_error_try_again), getString(R.string.ok));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    start();
                }
            });
        }
    }

    /**
     * GET services/public/polls/{resellerId}: the registration screen asks the reseller's
     * registration questions from the stored polls. The start goes on whatever the answer.
     */
    private void getPolls() {
        Call<List<PollDTO>> call = AppController.getInstance().getApiInterface()
                .getPolls(getString(R.string.api_key), getString(R.string.reseller_id));
        call.enqueue(new Callback<List<PollDTO>>() {
            @Override
            public void onResponse(Call<List<PollDTO>> call, Response<List<PollDTO>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    SharedPreferencesHelper.putPolls(response.body());
                }
                getServerTime();
            }

            @Override
            public void onFailure(Call<List<PollDTO>> call, Throwable t) {
                Logger.logError("getPolls error ", t);
                getServerTime();
            }
        });
    }

    /**
     * GET services/public/get-server-time; stores the difference between the device clock and the
     * server clock. The start goes on whatever the answer.
     */
    private void getServerTime() {
        Call<ServerTime> call = AppController.getInstance().getApiInterface().getServerTime(getString(R.string.api_key));
        call.enqueue(new Callback<ServerTime>() {
            @Override
            public void onResponse(Call<ServerTime> call, Response<ServerTime> response) {
                if (response.isSuccessful() && response.body() != null) {
                    SharedPreferencesHelper.putServerTimeDifference(response.body());
                }
                checkEpgDatabase();
            }

            @Override
            public void onFailure(Call<ServerTime> call, Throwable t) {
                Logger.logError("getServerTime error ", t);
                checkEpgDatabase();
            }
        });
    }

    /**
     * The EPG database comes with the full reseller (stored after sign-in). It is downloaded only
     * when its version is newer than the imported one; the start screen opens afterwards even when
     * the download fails, since the guide is then only older.
     */
    private void checkEpgDatabase() {
        if (!EpgDownloadTask.startIfNewer(this, SharedPreferencesHelper.getFullReseller(), this)) {
            goToStartScreen();
        }
    }

    @Override
    public void onEpgDownloaded(boolean imported) {
        goToStartScreen();
    }

    /**
     * Routes like LanguageActivity: stored user services open the main layout; otherwise the login
     * screen when the reseller restricts registration for this kind of device, else the sign-in
     * chooser.
     */
    private void goToStartScreen() {
        if (routed || isFinishing()) {
            return;
        }
        routed = true;

        Intent intent;
        if (SharedPreferencesHelper.getUserServicesDTO() != null) {
            intent = new Intent(this, MainLayoutActivity.class);
        } else {
            BasicResellerDTO basicReseller = SharedPreferencesHelper.getResellerBasic();
            String kind = device != null ? device.getKind() : null;
            if (basicReseller != null
                    && ((basicReseller.isRestrictUserRegistrationFromApp() && !"stb".equals(kind))
                    || (basicReseller.isRestrictUserRegistrationFromAppSTB() && "stb".equals(kind)))) {
                intent = new Intent(this, LoginActivity.class);
            } else {
                intent = new Intent(this, LoginConnectActivity.class);
            }
        }
        startActivity(intent);
        finish();
    }
}
