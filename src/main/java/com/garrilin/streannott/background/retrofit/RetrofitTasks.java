/*
 * Wraps calls of the Retrofit ApiInterface for the screens. Each public method enqueues a request
 * asynchronously and, in its callback, stores the answer, shows an alert or toast, or starts a
 * token refresh on 401. loadUser, loadUserServices, loadReseller and loadApplicationLayout report
 * through the Done callback, so they can run alone (getOnly*) or be chained by loadAll.
 * refreshTokenIfExist and its main-thread callback share pendingRefreshTags and refreshingToken,
 * which they read and change only while holding pendingRefreshTags. This lets 401s that arrive
 * during one refresh join it instead of starting another.
 */
package com.garrilin.streannott.background.retrofit;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.LoginActivity;
import com.garrilin.streannott.activity.MainLayoutActivity;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.domain.content.InsideAds;
import com.garrilin.streannott.domain.content.TvProgramDTO;
import com.garrilin.streannott.domain.reseller.ApplicationLayoutDTO;
import com.garrilin.streannott.domain.reseller.FeaturedContentDTO;
import com.garrilin.streannott.domain.reseller.ResellerDTO;
import com.garrilin.streannott.domain.user.Device;
import com.garrilin.streannott.domain.user.NotificationDTO;
import com.garrilin.streannott.domain.user.ReminderDTO;
import com.garrilin.streannott.domain.user.UserDTO;
import com.garrilin.streannott.domain.user.UserServicesDTO;
import com.garrilin.streannott.domain.user.UserVideoDTO;
import com.garrilin.streannott.interfaces.GetNotificationInterface;
import com.garrilin.streannott.interfaces.OnAdReceivedInterface;
import com.garrilin.streannott.oauth.Login;
import com.garrilin.streannott.oauth.Token;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The API calls several screens share. Each one stores what the server returns through
 * SharedPreferencesHelper and reports to its caller; a refused call stores nothing.
 *
 * A call the server answers with 401 refreshes the token (refreshTokenIfExist) under a tag. Once
 * a new token is stored, the broadcast "tokenBroadcastReceiverIntent" carries the tag in the extra
 * "tokenBroadcastInfo", and the screens that registered for it send their request again.
 */
public class RetrofitTasks {

    /**
     * sendTokenBroadcast uses this action; screens that want their request resent must register a
     * receiver for it and compare the extra with the tag they used.
     */
    public static final String TOKEN_BROADCAST_ACTION = "tokenBroadcastReceiverIntent";
    public static final String TOKEN_BROADCAST_INFO = "tokenBroadcastInfo";

    /**
     * Compared with response.code(); onFailure paths report 0 instead, so a network failure never
     * matches and never starts a refresh.
     */
    private static final int HTTP_UNAUTHORIZED = 401;

    /**
     * Tags waiting for the token refresh that is running; one refresh serves them all, since the
     * server accepts each refresh token only once.
     */
    private static final Set<String> pendingRefreshTags = new LinkedHashSet<>();
    /**
     * True from the moment a refresh thread is started until its main-thread callback clears it.
     * While it is true, refreshTokenIfExist only adds tags. It is read and written only inside
     * synchronized (pendingRefreshTags).
     */
    private static boolean refreshingToken = false;

    /**
     * Reports the end of one request of a chain: success, or the HTTP code of the refusal (0 when
     * the server could not be reached).
     */
    private interface Done {
        /**
         * success is true only for a 2xx answer with a non-null body; httpCode is then the
         * answered code such as 200.
         */
        void onDone(boolean success, int httpCode);
    }

    /**
     * The interface is fetched from AppController on every call, not cached here.
     */
    private static ApiInterface api() {
        return AppController.getInstance().getApiInterface();
    }

    private static Context appContext(Context context) {
        // A null context falls back to the application object. Otherwise the application context
        // is used, so nothing kept for later holds an activity.
        return context != null ? context.getApplicationContext() : AppController.getInstance();
    }

    private static boolean canShowDialog(Context context) {
        // Dialogs need a live Activity: an application context, a Service or a finishing activity
        // shows no alert.
        return context instanceof Activity && !((Activity) context).isFinishing();
    }

    /**
     * A Done that starts a token refresh under the tag when the request was refused with 401.
     */
    private static Done refreshOnUnauthorized(final Context context, final String tag) {
        return new Done() {
            @Override
            public void onDone(boolean success, int httpCode) {
                // Only a 401 triggers the refresh. Other failures, including 0 for no connection,
                // end here silently apart from the loader's own log.
                if (!success && httpCode == HTTP_UNAUTHORIZED) {
                    refreshTokenIfExist(context, tag);
                }
            }
        };
    }

    //---------------------------------- ADS ----------------------------------------//

    /**
     * POST services/public/campaign. The ad of the active campaign for the screen goes to the
     * context when it is an OnAdReceivedInterface; nothing is reported when there is none.
     */
    public static void getActiveCampaign(final Context context, String dataType, String dataId, String screen, String userId) {
        Context app = appContext(context);
        // The current time in milliseconds and the platform string "android" go with the reseller
        // id read from resources.
        api().getActiveCampaign(dataType, dataId, screen, userId, app.getString(R.string.reseller_id), new Date().getTime(), "android")
                .enqueue(new Callback<InsideAds>() {
                    @Override
                    public void onResponse(Call<InsideAds> call, Response<InsideAds> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            Logger.log("getActiveCampaign response " + response.body());
                            // The answer can arrive after the screen began finishing; such an
                            // activity gets nothing, while a listening non-Activity context is
                            // always called.
                            if (context instanceof OnAdReceivedInterface
                                    && !(context instanceof Activity && ((Activity) context).isFinishing())) {
                                ((OnAdReceivedInterface) context).onAdReceivedInterface(response.body());
                            }
                        } else {
                            // A 2xx answer with no body (for example 204) also lands here. A 401
                            // is only logged and starts no refresh.
                            Logger.log("getActiveCampaign no campaign " + response.code());
                        }
                    }

                    @Override
                    public void onFailure(Call<InsideAds> call, Throwable t) {
                        Logger.logError("getActiveCampaign error ", t);
                    }
                });
    }

    /**
     * POST services/public/inside-ad/impression/{insideAdId}: counts one showing of the ad.
     */
    public static void putInsideAdImpression(String insideAdId) {
        // Without an id no request is sent.
        if (insideAdId == null) {
            return;
        }
        api().putInsideAdImpression(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken(),
                insideAdId, SharedPreferencesHelper.getUserId())
                .enqueue(new Callback<InsideAds>() {
                    @Override
                    public void onResponse(Call<InsideAds> call, Response<InsideAds> response) {
                        // Only the code is logged; a 401 here starts no token refresh.
                        Logger.log("putInsideAdImpression response " + response.code());
                    }

                    @Override
                    public void onFailure(Call<InsideAds> call, Throwable t) {
                        Logger.logError("putInsideAdImpression error ", t);
                    }
                });
    }

    //---------------------------------- CONTINUE WATCHING ----------------------------------------//

    /**
     * POST services/user/last-watched: what the player plays ("channel", "radio" or "vod"
     * with its id), which the home screen's continue-watching card then shows.
     */
    public static void putLastWatched(final Context context, String dataType, String dataId) {
        api().putLastWatched(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken(), dataType, dataId)
                .enqueue(new Callback<FeaturedContentDTO>() {
                    @Override
                    public void onResponse(Call<FeaturedContentDTO> call, Response<FeaturedContentDTO> response) {
                        // Only 401 has a branch. Any other answer, success or refusal, is only
                        // logged.
                        if (response.code() == HTTP_UNAUTHORIZED) {
                            refreshTokenIfExist(context, "putLastWatched");
                        } else {
                            Logger.log("putLastWatched response " + response.code());
                        }
                    }

                    @Override
                    public void onFailure(Call<FeaturedContentDTO> call, Throwable t) {
                        Logger.logError("putLastWatched error ", t);
                    }
                });
    }

    //---------------------------------- NOTIFICATIONS ----------------------------------------//

    /**
     * GET services/user/notifications/user. Stores the unread count and hands the list to the
     * listener, if there is one.
     */
    public static void getUserNotifications(final Context context, final GetNotificationInterface getNotificationInterface) {
        api().getUserNotifications(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken())
                .enqueue(new Callback<List<NotificationDTO>>() {
                    @Override
                    public void onResponse(Call<List<NotificationDTO>> call, Response<List<NotificationDTO>> response) {
                        // A 2xx answer with an empty body falls through to the code checks. It is
                        // not 401, so it is only logged.
                        if (response.isSuccessful() && response.body() != null) {
                            SharedPreferencesHelper.setUnreadNotifications(response.body());
                            // The unread count is stored even when no listener was passed.
                            if (getNotificationInterface != null) {
                                getNotificationInterface.getNotificationsResponse(response.body());
                            }
                        } else if (response.code() == HTTP_UNAUTHORIZED) {
                            refreshTokenIfExist(context, "getUserNotifications");
                        } else {
                            Logger.log("getUserNotifications response " + response.code());
                        }
                    }

                    @Override
                    public void onFailure(Call<List<NotificationDTO>> call, Throwable t) {
                        Logger.logError("getUserNotifications error ", t);
                    }
                });
    }

    //---------------------------------- USER, SERVICES, RESELLER, LAYOUT ----------------------------------------//

    /**
     * GET services/user. Stores the user and, with storeXAuthToken, the hz-id header of the reply,
     * which the user calls send back.
     */
    private static void loadUser(final boolean storeXAuthToken, final Done done) {
        api().getUser(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken())
                .enqueue(new Callback<UserDTO>() {
                    @Override
                    public void onResponse(Call<UserDTO> call, Response<UserDTO> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            // The header is read from every successful answer but stored only with
                            // storeXAuthToken and a non-empty value; otherwise the earlier hz-id
                            // stays.
                            String xAuthToken = response.headers().get("hz-id");
                            if (storeXAuthToken && xAuthToken != null && xAuthToken.length() > 0) {
                                SharedPreferencesHelper.putXAuthToken(xAuthToken);
                            }
                            SharedPreferencesHelper.putUser(response.body());
                            done.onDone(true, response.code());
                        } else {
                            Logger.log("getUser response " + response.code());
                            done.onDone(false, response.code());
                        }
                    }

                    @Override
                    public void onFailure(Call<UserDTO> call, Throwable t) {
                        Logger.logError("getUser error ", t);
                        done.onDone(false, 0);
                    }
                });
    }

    /**
     * GET services/user/user-services, with the device id of the stored device.
     */
    private static void loadUserServices(final Done done) {
        Device device = SharedPreferencesHelper.getDevice();
        // Without a stored device the device id is sent as null.
        api().getUserServices(SharedPreferencesHelper.getFullAccessToken(), device != null ? device.getMacAddress() : null,
                SharedPreferencesHelper.getXAuthToken())
                .enqueue(new Callback<UserServicesDTO>() {
                    @Override
                    public void onResponse(Call<UserServicesDTO> call, Response<UserServicesDTO> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            SharedPreferencesHelper.putUserServices(response.body());
                            done.onDone(true, response.code());
                        } else {
                            Logger.log("getUserServices response " + response.code());
                            done.onDone(false, response.code());
                        }
                    }

                    @Override
                    public void onFailure(Call<UserServicesDTO> call, Throwable t) {
                        Logger.logError("getUserServices error ", t);
                        done.onDone(false, 0);
                    }
                });
    }

    /**
     * GET services/user/reseller: the full reseller.
     */
    private static void loadReseller(final Done done) {
        api().getResellerFull(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken())
                .enqueue(new Callback<ResellerDTO>() {
                    @Override
                    public void onResponse(Call<ResellerDTO> call, Response<ResellerDTO> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            SharedPreferencesHelper.putResellerFull(response.body());
                            done.onDone(true, response.code());
                        } else {
                            Logger.log("getResellerFull response " + response.code());
                            done.onDone(false, response.code());
                        }
                    }

                    @Override
                    public void onFailure(Call<ResellerDTO> call, Throwable t) {
                        Logger.logError("getResellerFull error ", t);
                        done.onDone(false, 0);
                    }
                });
    }

    /**
     * GET services/public/app-layout/{resellerId}?country=..., for this app's reseller and the
     * last known country.
     */
    private static void loadApplicationLayout(Context context, final Done done) {
        String country = SharedPreferencesHelper.getLastKnownCountryCode();
        // An empty stored country code is passed as null, the same as having none.
        api().getApplicationLayout(SharedPreferencesHelper.getFullAccessToken(), appContext(context).getString(R.string.reseller_id),
                country != null && country.length() > 0 ? country : null)
                .enqueue(new Callback<ApplicationLayoutDTO>() {
                    @Override
                    public void onResponse(Call<ApplicationLayoutDTO> call, Response<ApplicationLayoutDTO> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            SharedPreferencesHelper.putApplicationLayout(response.body());
                            done.onDone(true, response.code());
                        } else {
                            Logger.log("getApplicationLayout response " + response.code());
                            done.onDone(false, response.code());
                        }
                    }

                    @Override
                    public void onFailure(Call<ApplicationLayoutDTO> call, Throwable t) {
                        Logger.logError("getApplicationLayout error ", t);
                        done.onDone(false, 0);
                    }
                });
    }

    public static void getOnlyUser(Context context, boolean storeXAuthToken) {
        // Runs the single load with no success callback; a 401 refreshes under the tag "getUser",
        // which receivers must match.
        loadUser(storeXAuthToken, refreshOnUnauthorized(context, "getUser"));
    }

    /**
     * Same pattern as getOnlyUser, with the tag "getUserServices".
     */
    public static void getOnlyUserServices(Context context) {
        loadUserServices(refreshOnUnauthorized(context, "getUserServices"));
    }

    /**
     * Same pattern, with the tag "getResellerFull".
     */
    public static void getOnlyReseller(Context context) {
        loadReseller(refreshOnUnauthorized(context, "getResellerFull"));
    }

    /**
     * Same pattern, with the tag "getApplicationLayout".
     */
    public static void getOnlyApplicationLayout(Context context) {
        loadApplicationLayout(context, refreshOnUnauthorized(context, "getApplicationLayout"));
    }

    /**
     * Loads the user (with its hz-id), the services, the reseller and the layout one after the
     * other; the sync time is stored when all four arrived. A 401 refreshes the token under the tag
     * "refreshAllOnMain".
     */
    public static void getUserAndUserServicesAndResellerAndAppLayout(final Context context) {
        // loadAll calls this once, with either the first failure's code or the layout's result.
        loadAll(context, new Done() {
            @Override
            public void onDone(boolean success, int httpCode) {
                if (success) {
                    // The sync time is stored only when all four loads succeeded; a partial run
                    // leaves the old time while keeping what it did store.
                    SharedPreferencesHelper.putLastSyncTime(new Date().getTime());
                } else if (httpCode == HTTP_UNAUTHORIZED) {
                    refreshTokenIfExist(context, "refreshAllOnMain");
                }
            }
        });
    }

    /**
     * After the token request of a sign-in: loads what the home screen needs like
     * getUserAndUserServicesAndResellerAndAppLayout, then closes the progress dialog and opens
     * nextScreen, or when it is null the home screen as a new task, and closes the sign-in screen.
     * When a request fails the sign-in screen stays, with an alert.
     */
    public static void getUserAndUserServicesAndResellerOnLogin(final Activity activity, final ProgressDialog pd, final Intent nextScreen) {
        loadAll(activity, new Done() {
            @Override
            public void onDone(boolean success, int httpCode) {
                // The dialog is closed whatever the outcome. dismiss is wrapped because it can
                // throw when its window is already gone.
                if (pd != null && pd.isShowing()) {
                    try {
                        pd.dismiss();
                    } catch (Exception e) {
                        Logger.logError("getUserAndUserServicesAndResellerOnLogin dismiss ", e);
                    }
                }

                if (success) {
                    SharedPreferencesHelper.putLastSyncTime(new Date().getTime());
                    // The sign-in screen may have finished while the four requests ran; then
                    // nothing is started.
                    if (activity != null && !activity.isFinishing()) {
                        Intent intent = nextScreen;
                        if (intent == null) {
                            intent = new Intent(activity, MainLayoutActivity.class);
                            // NEW_TASK with CLEAR_TASK removes the back stack, so Back does not
                            // return to sign-in. A caller's nextScreen is used as given, with its
                            // own flags.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        }
                        activity.startActivity(intent);
                        activity.finish();
                    }
                } else {
                    Logger.log("getUserAndUserServicesAndResellerOnLogin failed " + httpCode);
                    // Unlike the other chains, a 401 here starts no token refresh; the button is
                    // re-enabled and the server error alert is shown.
                    if (activity instanceof LoginActivity && LoginActivity.login_login_btn != null) {
                        LoginActivity.login_login_btn.setEnabled(true);
                    }
                    showServerError(activity);
                }
            }
        });
    }

    /**
     * Runs user, then services, then reseller, then layout, each started only from the previous
     * one's success. The first failure goes straight to done with its code; for example, services
     * answered 401 gives done(false, 401), and reseller and layout are never requested. The user
     * is loaded with storeXAuthToken true, so the hz-id is stored before the later requests read
     * getXAuthToken.
     */
    private static void loadAll(final Context context, final Done done) {
        loadUser(true, new Done() {
            @Override
            public void onDone(boolean success, int httpCode) {
                if (!success) {
                    done.onDone(false, httpCode);
                    return;
                }
                loadUserServices(new Done() {
                    @Override
                    public void onDone(boolean success, int httpCode) {
                        if (!success) {
                            done.onDone(false, httpCode);
                            return;
                        }
                        loadReseller(new Done() {
                            @Override
                            public void onDone(boolean success, int httpCode) {
                                if (!success) {
                                    done.onDone(false, httpCode);
                                    return;
                                }
                                // The layout load is handed the caller's done directly, so its
                                // result is the chain's result.
                                loadApplicationLayout(context, done);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * POST services/user/revert-user-info. Clears the revert flag once the server has done it.
     */
    public static void revertUser() {
        api().revertUserInfo(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken())
                .enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                        if (response.isSuccessful()) {
                            SharedPreferencesHelper.putToRevertUser(false);
                        } else if (response.code() == HTTP_UNAUTHORIZED) {
                            // revertUser takes no context, so the refresh uses the application
                            // object.
                            refreshTokenIfExist(AppController.getInstance(), "revertUser");
                        } else {
                            Logger.log("revertUser response " + response.code());
                        }
                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {
                        Logger.logError("revertUser error ", t);
                    }
                });
    }

    /**
     * POST services/user/devices-full with the stored device. Stores that and when it was sent.
     */
    public static void sendUserDevice(final Context context) {
        Device device = SharedPreferencesHelper.getDevice();
        // Without a device nothing is sent and the send-device flag stays as it was.
        if (device == null) {
            Logger.log("sendUserDevice: no device data stored");
            return;
        }
        // Version and package name are read from the application context, so a finishing activity
        // does not matter here.
        Context app = appContext(context);
        api().sendDeviceFull(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken(),
                device.getMacAddress(), SharedPreferencesHelper.getFCMToken(), device.getModel(), device.getKind(),
                "android", device.getOsVersion(), Helper.getApplicationVersion(app), app.getPackageName())
                .enqueue(new Callback<Device>() {
                    @Override
                    public void onResponse(Call<Device> call, Response<Device> response) {
                        if (response.isSuccessful()) {
                            // The flag and the send time are set together, and only on a 2xx
                            // answer.
                            SharedPreferencesHelper.setSendDevice(true);
                            SharedPreferencesHelper.putSendDeviceTime(new Date().getTime());
                        } else if (response.code() == HTTP_UNAUTHORIZED) {
                            refreshTokenIfExist(context, "sendUserDevice");
                        } else {
                            Logger.log("sendUserDevice response " + response.code());
                        }
                    }

                    @Override
                    public void onFailure(Call<Device> call, Throwable t) {
                        Logger.logError("sendUserDevice error ", t);
                    }
                });
    }

    //---------------------------------- PLANS AND VOUCHERS ----------------------------------------//

    /**
     * POST services/user/buy-plan for a free plan. On success the user's services and the user are
     * loaded again and an alert confirms the plan.
     */
    public static void buyFreePlan(final Context context, String planId, final String dataType) {
        api().buyFreePlan(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken(), planId)
                .enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                        if (response.isSuccessful()) {
                            Logger.log("buyFreePlan " + dataType + " response " + response.body());
                            // Two independent requests with no order between them. Each refreshes
                            // on 401 under its own tag ("getUserServices", "getUser"), and the
                            // second stores the hz-id.
                            getOnlyUserServices(context);
                            getOnlyUser(context, true);
                            // With a non-Activity or finishing context the plan is still
                            // activated, but no alert confirms it.
                            if (canShowDialog(context)) {
                                Helper.showAlert(context, context.getString(R.string.free_plan_activated_title),
                                        context.getString(R.string.free_plan_activated_text), context.getString(R.string.ok));
                            }
                        } else if (response.code() == HTTP_UNAUTHORIZED) {
                            refreshTokenIfExist(context, "buyFreePlan");
                        } else {
                            Logger.log("buyFreePlan response " + response.code());
                            // Any refusal other than 401 shows the generic server error alert.
                            showServerError(context);
                        }
                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {
                        Logger.logError("buyFreePlan error ", t);
                        showServerError(context);
                    }
                });
    }

    /**
     * POST services/user/payment-accounts/{code}/default: redeems an access code. The services the
     * server returns, with the code's content, are stored.
     */
    public static void useCouponCodeVoucher(final Context context, String code) {
        api().postEnterVoucher(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken(), code)
                .enqueue(new Callback<UserServicesDTO>() {
                    @Override
                    public void onResponse(Call<UserServicesDTO> call, Response<UserServicesDTO> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            // The services from the answer replace the stored ones directly;
                            // neither the user nor the services are requested again.
                            SharedPreferencesHelper.putUserServices(response.body());
                            if (canShowDialog(context)) {
                                Helper.showAlert(context, context.getString(R.string.voucher_accepted_title),
                                        context.getString(R.string.voucher_accepted_text), context.getString(R.string.ok));
                            }
                        } else if (response.code() == HTTP_UNAUTHORIZED) {
                            refreshTokenIfExist(context, "useCouponCodeVoucher");
                        } else {
                            // Every refusal other than 401, server errors included, is shown as an
                            // invalid code. A network failure shows the server error alert
                            // instead.
                            Logger.log("useCouponCodeVoucher response " + response.code());
                            if (canShowDialog(context)) {
                                Helper.showAlert(context, context.getString(R.string.voucher_invalid_title),
                                        context.getString(R.string.voucher_invalid_text), context.getString(R.string.ok));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<UserServicesDTO> call, Throwable t) {
                        Logger.logError("useCouponCodeVoucher error ", t);
                        showServerError(context);
                    }
                });
    }

    //---------------------------------- GUIDE ----------------------------------------//

    /**
     * POST services/user/reminders. The reminders the server returns replace those of the stored
     * user.
     */
    public static void addProgramToReminder(final Context context, TvProgramDTO program) {
        // A null programme sends nothing and shows nothing.
        if (program == null) {
            return;
        }
        api().addProgramToReminder(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken(), program.getId())
                .enqueue(new Callback<List<ReminderDTO>>() {
                    @Override
                    public void onResponse(Call<List<ReminderDTO>> call, Response<List<ReminderDTO>> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            // When no user is stored, the returned list is not kept, but the toast
                            // is still shown.
                            UserDTO user = SharedPreferencesHelper.getUser();
                            if (user != null) {
                                user.setReminders(response.body());
                                SharedPreferencesHelper.putUser(user);
                            }
                            // The toast uses the application context, so it also appears when the
                            // screen has closed.
                            showToast(context, R.string.reminder_added);
                        } else if (response.code() == HTTP_UNAUTHORIZED) {
                            // The tag "addReminder" differs from the method name; a receiver that
                            // resends must compare with this string.
                            refreshTokenIfExist(context, "addReminder");
                        } else {
                            Logger.log("addProgramToReminder response " + response.code());
                            showServerError(context);
                        }
                    }

                    @Override
                    public void onFailure(Call<List<ReminderDTO>> call, Throwable t) {
                        Logger.logError("addProgramToReminder error ", t);
                        showServerError(context);
                    }
                });
    }

    /**
     * POST services/user/user-videos. The recordings the server returns replace those of the
     * stored user. A refusal other than 401 means the programme cannot be recorded.
     */
    public static void scheduleProgramForRecording(final Context context, TvProgramDTO program) {
        if (program == null) {
            return;
        }
        api().addProgramToRecordings(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken(), program.getId())
                .enqueue(new Callback<List<UserVideoDTO>>() {
                    @Override
                    public void onResponse(Call<List<UserVideoDTO>> call, Response<List<UserVideoDTO>> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            UserDTO user = SharedPreferencesHelper.getUser();
                            if (user != null) {
                                user.setUserVideos(response.body());
                                SharedPreferencesHelper.putUser(user);
                            }
                            showToast(context, R.string.recording_scheduled);
                        } else if (response.code() == HTTP_UNAUTHORIZED) {
                            // The tag here is "recordProgram".
                            refreshTokenIfExist(context, "recordProgram");
                        } else {
                            Logger.log("scheduleProgramForRecording response " + response.code());
                            if (canShowDialog(context)) {
                                Helper.showAlert(context, context.getString(R.string.cannot_record_title),
                                        context.getString(R.string.cannot_record_text), context.getString(R.string.ok));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<List<UserVideoDTO>> call, Throwable t) {
                        Logger.logError("scheduleProgramForRecording error ", t);
                        showServerError(context);
                    }
                });
    }

    //---------------------------------- TOKEN ----------------------------------------//

    /**
     * When a token is stored, gets a new one: with its refresh token, else with the stored
     * username and password. The new token is stored and the broadcast "tokenBroadcastReceiverIntent"
     * is sent with "tokenBroadcastInfo" = action (once per action asked for while the refresh ran).
     * Nothing is stored or sent when no new token can be had.
     */
    public static void refreshTokenIfExist(Context context, String action) {
        // Without a stored token the tag is not queued and no broadcast follows, so the waiting
        // screen never resends.
        final Token token = SharedPreferencesHelper.getToken();
        if (token == null) {
            Logger.log("refreshTokenIfExist: no token for " + action);
            return;
        }
        // The application context is captured because the broadcasts are sent later, from the
        // main-thread callback.
        final Context app = appContext(context);

        // Adding the tag and testing the flag happen under one lock, so only the first caller
        // starts a thread. For example, when putLastWatched and getUserNotifications both get 401,
        // the first sets refreshingToken and starts the thread, the second only adds its tag, and
        // both tags are broadcast after one refresh. The LinkedHashSet drops duplicate tags and
        // keeps their order.
        synchronized (pendingRefreshTags) {
            pendingRefreshTags.add(action);
            if (refreshingToken) {
                return;
            }
            refreshingToken = true;
        }

        // Credentials are read once, on the calling thread, before the worker starts.
        final String username = SharedPreferencesHelper.getUsername();
        final String password = SharedPreferencesHelper.getPassword();

        // The grants are called synchronously and throw IOException, so they run on this worker
        // thread rather than the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Token newToken = null;
                // The refresh grant is tried first. A missing refresh token, an IOException or a
                // null result leaves newToken null for the password grant.
                if (token.getRefreshToken() != null) {
                    try {
                        newToken = Login.refreshGrant(token.getRefreshToken());
                    } catch (IOException e) {
                        Logger.logError("refreshTokenIfExist refresh grant error ", e);
                    }
                }
                // The password grant is tried only when both stored values are non-null and
                // non-empty; otherwise result stays null.
                if (newToken == null && username != null && username.length() > 0 && password != null && password.length() > 0) {
                    try {
                        newToken = Login.passwordGrant(username, password);
                    } catch (IOException e) {
                        Logger.logError("refreshTokenIfExist password grant error ", e);
                    }
                }

                final Token result = newToken;
                // The outcome is posted to the main looper, so resetting the shared state, storing
                // the token and broadcasting all happen on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        List<String> tags;
                        synchronized (pendingRefreshTags) {
                            // The tags are copied and cleared under the lock; a 401 arriving after
                            // this point starts a fresh refresh.
                            tags = new ArrayList<>(pendingRefreshTags);
                            pendingRefreshTags.clear();
                            // Cleared even when no token was obtained, so a later 401 can try
                            // again.
                            refreshingToken = false;
                        }
                        // On failure the collected tags are dropped without a broadcast, and the
                        // stored token stays as it was.
                        if (result == null) {
                            Logger.log("refreshTokenIfExist: no new token for " + tags);
                            return;
                        }
                        // The token is stored before any broadcast, so a receiver resending its
                        // request reads the new one.
                        SharedPreferencesHelper.putToken(result);
                        for (String tag : tags) {
                            sendTokenBroadcast(app, tag);
                        }
                    }
                });
            }
        }).start();
    }

    private static void sendTokenBroadcast(Context context, String tag) {
        Logger.log("sendTokenBroadcast " + tag);
        Intent intent = new Intent(TOKEN_BROADCAST_ACTION);
        intent.putExtra(TOKEN_BROADCAST_INFO, tag);
        // With the package set, only receivers in this app get the broadcast.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    //---------------------------------- MESSAGES ----------------------------------------//

    private static void showServerError(Context context) {
        if (canShowDialog(context)) {
            Helper.showAlert(context, context.getString(R.string.server_error),
                    context.getString(R.string.server_error_try_again), context.getString(R.string.ok));
        }
    }

    private static void showToast(Context context, int messageId) {
        // A null context shows nothing; otherwise the toast uses the application context.
        if (context != null) {
            Toast.makeText(appContext(context), appContext(context).getString(messageId), Toast.LENGTH_SHORT).show();
        }
    }
}
