package com.garrilin.streannott.background.retrofit;

import com.garrilin.streannott.domain.ServerTime;
import com.garrilin.streannott.domain.content.InsideAds;
import com.garrilin.streannott.domain.content.SearchedContent;
import com.garrilin.streannott.domain.content.TicketReservation;
import com.garrilin.streannott.domain.content.TicketReservationWrapper;
import com.garrilin.streannott.domain.content.TvListChannelDTO;
import com.garrilin.streannott.domain.post.RegisterUser;
import com.garrilin.streannott.domain.reseller.ApplicationLayoutDTO;
import com.garrilin.streannott.domain.reseller.BasicResellerDTO;
import com.garrilin.streannott.domain.reseller.BrandDTO;
import com.garrilin.streannott.domain.reseller.EventDTO;
import com.garrilin.streannott.domain.reseller.EventQRCode;
import com.garrilin.streannott.domain.reseller.FeaturedContentDTO;
import com.garrilin.streannott.domain.reseller.PollDTO;
import com.garrilin.streannott.domain.reseller.ResellerDTO;
import com.garrilin.streannott.domain.user.CashoutRequest;
import com.garrilin.streannott.domain.user.Device;
import com.garrilin.streannott.domain.user.IPFilterRule;
import com.garrilin.streannott.domain.user.LoginCode;
import com.garrilin.streannott.domain.user.NotificationDTO;
import com.garrilin.streannott.domain.user.PaymentAccount;
import com.garrilin.streannott.domain.user.PaymentCard;
import com.garrilin.streannott.domain.user.ReminderDTO;
import com.garrilin.streannott.domain.user.SelfieAdDTO;
import com.garrilin.streannott.domain.user.ServiceDTO;
import com.garrilin.streannott.domain.user.UserDTO;
import com.garrilin.streannott.domain.user.UserServicesDTO;
import com.garrilin.streannott.domain.user.UserVideoDTO;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiInterface {


    //---------------------------------- PUBLIC API ----------------------------------------//


    /**
     * Get event campaign
     *
     * @param dataType   dataType
     * @param dataId     dataId
     * @param screen     screen
     * @param userId     userId
     * @param resellerId resellerId
     * @param timestamp  timestamp
     * @param os         os
     * @return data
     */
    @POST("services/public/campaign")
    @FormUrlEncoded
    public Call<InsideAds> getActiveCampaign(@Field("dataType") String dataType,
                                             @Field("dataId") String dataId,
                                             @Field("screen") String screen,
                                             @Field("userId") String userId,
                                             @Field("resellerId") String resellerId,
                                             @Field("timestamp") Long timestamp,
                                             @Field("os") String os);


    /**
     * Get polls
     *
     * @param authToken  authToken
     * @param resellerId resellerId
     * @return data
     */
    @GET("services/public/polls/{resellerId}")
    public Call<List<PollDTO>> getPolls(@Header("Authorization") String authToken,
                                        @Path("resellerId") String resellerId);


    /**
     * Get reseller basic
     *
     * @param authToken  authToken
     * @param resellerId resellerId
     * @return data
     */
    @GET("services/public/reseller-basic-info/{resellerId}")
    public Call<BasicResellerDTO> getResellerBasic(@Header("Authorization") String authToken,
                                                   @Path("resellerId") String resellerId);


    //---------------------------------- USER API ----------------------------------------//


    /**
     * Set favorites channels
     *
     * @param authToken     authToken
     * @param customerId    customerId
     * @param favoritesPath channel id
     * @return data
     */
    @POST("services/user/favorite-channels")
    @FormUrlEncoded
    public Call<List<String>> addChannelToFavorites(@Header("Authorization") String authToken,
                                                    @Header("hz-id") String customerId,
                                                    @Field("id") String favoritesPath);


    /**
     * Set favorites radio channels
     *
     * @param authToken          authToken
     * @param customerId         customerId
     * @param favoritesRadioPath radio id
     * @return data
     */
    @POST("services/user/favorite-radios")
    @FormUrlEncoded
    public Call<List<String>> addRadioToFavorites(@Header("Authorization") String authToken,
                                                  @Header("hz-id") String customerId,
                                                  @Field("id") String favoritesRadioPath);


    /**
     * Set favorites videos
     *
     * @param authToken     authToken
     * @param customerId    customerId
     * @param favoritesPath vod id
     * @return data
     */
    @POST("services/user/favorite-vods")
    @FormUrlEncoded
    public Call<List<String>> addVodToFavorites(@Header("Authorization") String authToken,
                                                @Header("hz-id") String customerId,
                                                @Field("id") String favoritesPath);

    /**
     * Change password
     *
     * @param authToken   authToken
     * @param customerId  customerId
     * @param oldPassword oldPassword
     * @param newPassword newPassword
     * @return data
     */
    @POST("services/user/change-user-password")
    @FormUrlEncoded
    public Call<Object> changeUserPassword(@Header("Authorization") String authToken,
                                           @Header("hz-id") String customerId,
                                           @Field("oldPassword") String oldPassword,
                                           @Field("newPassword") String newPassword);

    /**
     * Stop the active player
     *
     * @param authToken  authToken
     * @param customerId customerId
     * @param deviceType deviceType
     * @param deviceId   deviceId
     * @return data
     */
    @POST("services/user/stop-active-player")
    @FormUrlEncoded
    public Call<Object> sendStopActivePlayer(@Header("Authorization") String authToken,
                                             @Header("hz-id") String customerId,
                                             @Field("deviceType") String deviceType,
                                             @Field("deviceId") String deviceId);


    /**
     * Get user notifications
     *
     * @param authToken authToken
     * @param token     token
     * @return data
     */
    @GET("services/user/notifications/user")
    public Call<List<NotificationDTO>> getUserNotifications(@Header("Authorization") String authToken,
                                                            @Header("hz-id") String token);


    /**
     * Read notification all
     *
     * @param authToken authToken
     * @param token     token
     * @param device    device
     * @param id        id
     * @return data
     */
    @POST("services/user/read-notification-all")
    @FormUrlEncoded
    public Call<List<NotificationDTO>> readNotificationAll(@Header("Authorization") String authToken,
                                                           @Header("hz-id") String token,
                                                           @Field("device") String device,
                                                           @Field("id") String id);


    /**
     * Get user
     *
     * @param authToken authToken
     * @param token     token
     * @return data
     */
    @GET("services/user")
    public Call<UserDTO> getUser(@Header("Authorization") String authToken, @Header("hz-id") String token);

    /**
     * Register user With Amazon
     *
     * @param authToken authToken
     * @param user      user
     * @return data
     */
    @POST("services/public/social/amazon")
    public Call<UserDTO> registerUserWithAmazon(@Header("Authorization") String authToken, @Body RegisterUser user);


    /**
     * Register user
     *
     * @param authToken authToken
     * @param user      user
     * @return data
     */
    @POST("services/public/register")
    public Call<UserDTO> registerUser(@Header("Authorization") String authToken, @Body RegisterUser user);

    /**
     * Register user with Facebook
     *
     * @param authToken authToken
     * @param user      user
     * @return data
     */
    @POST("services/public/social/facebook")
    public Call<UserDTO> registerUserWithFacebook(@Header("Authorization") String authToken, @Body RegisterUser user);


    /**
     * Register user with Twitter
     *
     * @param authToken authToken
     * @param user      user
     * @return data
     */
    @POST("services/public/social/twitter")
    public Call<UserDTO> registerUserWithTwitter(@Header("Authorization") String authToken, @Body RegisterUser user);


    /**
     * Register user with Instagram
     *
     * @param authToken authToken
     * @param user      user
     * @return data
     */
    @POST("services/public/social/instagram")
    public Call<UserDTO> registerUserWithInstagram(@Header("Authorization") String authToken, @Body RegisterUser user);

    /**
     * Register user with Google
     *
     * @param authToken authToken
     * @param user      user
     * @return data
     */
    @POST("services/public/social/google")
    public Call<UserDTO> registerUserWithGoogle(@Header("Authorization") String authToken, @Body RegisterUser user);

    /**
     * Revert user info
     *
     * @param authToken authToken
     * @param token     token
     * @return data
     */
    @POST("services/user/revert-user-info")
    public Call<Object> revertUserInfo(@Header("Authorization") String authToken, @Header("hz-id") String token);

    /**
     * Use inside ad
     *
     * @param authToken     authToken
     * @param token         token
     * @param useInsideAdId useInsideAdId
     * @param userId        userId
     * @return data
     */
    @POST("services/public/inside-ad/impression/{insideAdId}")
    @FormUrlEncoded
    public Call<InsideAds> putInsideAdImpression(@Header("Authorization") String authToken,
                                                  @Header("hz-id") String token,
                                                  @Path("insideAdId") String useInsideAdId,
                                                  @Field("userId") String userId);


    /**
     * set device
     *
     * @param authToken            authToken
     * @param customerId           customerId
     * @param sendDeviceId         deviceId
     * @param sendDeviceRegId      regId
     * @param sendDeviceName       name
     * @param sendDeviceType       type
     * @param sendDeviceOs         os
     * @param sendDeviceOsVersion  osVersion
     * @param sendDeviceAppVersion appVersion
     * @param sendDeviceBundle     appIdentifier
     * @return data
     */
    @POST("services/user/devices-full")
    @FormUrlEncoded
    public Call<Device> sendDeviceFull(@Header("Authorization") String authToken,
                                       @Header("hz-id") String customerId,
                                       @Field("deviceId") String sendDeviceId,
                                       @Field("regId") String sendDeviceRegId,
                                       @Field("name") String sendDeviceName,
                                       @Field("type") String sendDeviceType,
                                       @Field("os") String sendDeviceOs,
                                       @Field("osVersion") String sendDeviceOsVersion,
                                       @Field("appVersion") String sendDeviceAppVersion,
                                       @Field("appIdentifier") String sendDeviceBundle);


    /**
     * Update the device FCM registration id
     *
     * @param authToken  authToken
     * @param customerId customerId
     * @param deviceId   deviceId
     * @param oldRegId   oldRegId
     * @param newRegId   newRegId
     * @return data
     */
    @POST("services/devices/{deviceId}")
    @FormUrlEncoded
    public Call<Device> sendUpdateDeviceFCM(@Header("Authorization") String authToken, @Header("hz-id") String customerId,
                                            @Path("deviceId") String deviceId, @Field("oldRegId") String oldRegId,
                                            @Field("newRegId") String newRegId);

    /**
     * Get user connectOn
     *
     * @param authToken        authToken
     * @param userName         userName
     * @param name             name
     * @param email            email
     * @param customerId       resellerId
     * @param externalApiToken externalApiToken
     * @return data
     */
    @POST("services/public/register-external-api")
    @FormUrlEncoded
    public Call<UserDTO> getUserConnectOn(@Header("Authorization") String authToken,
                                                  @Field("username") String userName,
                                                  @Field("name") String name,
                                                  @Field("email") String email,
                                                  @Field("resellerId") String customerId,
                                                  @Field("externalApiToken") String externalApiToken);


    /**
     * Get user for referrer
     *
     * @param authToken  authToken
     * @param customerId customerId
     * @param name       name
     * @param email      email
     * @param password   password
     * @param resellerId resellerId
     * @return data
     */
    @POST("services/public/register/event-share")
    @FormUrlEncoded
    public Call<UserDTO> getUserForReferrer(@Header("Authorization") String authToken, @Header("hz-id") String customerId,
                                            @Field("name") String name,
                                            @Field("email") String email,
                                            @Field("password") String password,
                                            @Field("resellerId") String resellerId);

    //-------------------------------------- POST/User ----------------------------------//


    /**
     * Post create cashout request
     *
     * @param authToken            authToken
     * @param wrestlerId           wrestlerId
     * @param createCashoutRequest createCashoutRequest
     * @return data
     */
    @POST("services/user/cashout-requests")
    public Call<Object> postCreateCashoutRequest(@Header("Authorization") String authToken, @Header("hz-id") String wrestlerId, @Body CashoutRequest createCashoutRequest);


    /**
     * Post update paypal
     *
     * @param authToken   authToken
     * @param customerId  customerId
     * @param paypalEmail paypalEmail
     * @return data
     */
    @POST("services/user/cashout-requests")
    @FormUrlEncoded
    public Call<Object> postUpdatePaypal(@Header("Authorization") String authToken, @Header("hz-id") String customerId, @Field("paypalEmail") String paypalEmail);


    /**
     * Link account
     *
     * @param authToken  authToken
     * @param token      token
     * @param socialType socialType
     * @param socialId   socialId
     * @return data
     */
    @POST("services/user/link-account")
    @FormUrlEncoded
    public Call<UserDTO> linkAccount(@Header("Authorization") String authToken,
                                             @Header("hz-id") String token,
                                             @Field("socialType") String socialType,
                                             @Field("socialId") String socialId);

    /**
     * Unlink account
     *
     * @param authToken  authToken
     * @param token      token
     * @param socialType socialType
     * @return data
     */
    @POST("services/user/unlink-account")
    @FormUrlEncoded
    public Call<UserDTO> unlinkAccount(@Header("Authorization") String authToken,
                                                   @Header("hz-id") String token,
                                                   @Field("socialType") String socialType);

    /**
     * Update user
     *
     * @param authToken  authToken
     * @param token      token
     * @param createUser createUser
     * @return data
     */
    @POST("services/user/update")
    public Call<UserDTO> updateUser(@Header("Authorization") String authToken,
                                    @Header("hz-id") String token,
                                    @Body RegisterUser createUser);


    //-------------------------------------- DELETE/Content ----------------------------------//

    /**
     * Delete favorite channel
     *
     * @param authToken  authToken
     * @param customerId customerId
     * @param id         id
     * @return data
     */
    @DELETE("services/user/favorite-channels/{id}")
    public Call<List<String>> removeChannelFromFavorites(@Header("Authorization") String authToken, @Header("hz-id") String customerId,
                                                         @Path("id") String id);


    /**
     * Delete favorite radio
     *
     * @param authToken  authToken
     * @param customerId customerId
     * @param id         id
     * @return data
     */
    @DELETE("services/user/favorite-radios/{id}")
    public Call<List<String>> removeRadioFromFavorites(@Header("Authorization") String authToken, @Header("hz-id") String customerId,
                                                       @Path("id") String id);


    /**
     * Delete favorite video
     *
     * @param authToken  authToken
     * @param customerId customerId
     * @param vodId      vodId
     * @return data
     */
    @DELETE("services/user/favorite-vods/{id}")
    public Call<List<String>> removeVodFromFavorites(@Header("Authorization") String authToken, @Header("hz-id") String customerId,
                                                     @Path("id") String vodId);


    /**
     * Invalidate ticket
     *
     * @param authToken     authToken
     * @param customerId    customerId
     * @param reservationId reservationId
     * @return data
     */
    @POST("services/warder/reservations/{reservationId}")
    public Call<TicketReservationWrapper> invalidateTicket(@Header("Authorization") String authToken, @Header("hz-id") String customerId, @Path("reservationId") String reservationId);


    /**
     * Revalidate ticket
     *
     * @param authToken     authToken
     * @param customerId    customerId
     * @param reservationId reservationId
     * @return data
     */
    @DELETE("services/warder/reservations/{reservationId}")
    public Call<TicketReservationWrapper> revalidateTicket(@Header("Authorization") String authToken, @Header("hz-id") String customerId, @Path("reservationId") String reservationId);


    //-------------------------------------- GET/Content ----------------------------------//


    /**
     * Get content by categories
     *
     * @param authToken  authToken
     * @param wrestlerId wrestlerId
     * @param categoryId categoryId
     * @return data
     */
    @GET("services/user/featured-content/category/{categoryId}")
    public Call<List<FeaturedContentDTO>> getContentByCategories(@Header("Authorization") String authToken,
                                                                 @Header("hz-id") String wrestlerId,
                                                                 @Path("categoryId") String categoryId);


    //-------------------------------------- POST/Content ----------------------------------//


    /**
     * Buy free plan
     *
     * @param authToken  authToken
     * @param customerId customerId
     * @param planId     planId
     * @return data
     */
    @POST("services/user/buy-plan")
    @FormUrlEncoded
    public Call<Object> buyFreePlan(@Header("Authorization") String authToken,
                                    @Header("hz-id") String customerId,
                                    @Field("planId") String planId);

    /**
     * Cancel subscription
     *
     * @param authToken  authToken
     * @param customerId customerId
     * @param serviceId  serviceId
     * @return data
     */
    @POST("services/user/subscription/cancel")
    @FormUrlEncoded
    public Call<List<ServiceDTO>> cancelSubscription(@Header("Authorization") String authToken,
                                                     @Header("hz-id") String customerId,
                                                     @Field("serviceId") String serviceId);

    /**
     * Enter voucher
     *
     * @param authToken  authToken
     * @param customerId customerId
     * @param voucherId  voucherId
     * @return data
     */
    @POST("services/user/payment-accounts/{id}/default")
    public Call<UserServicesDTO> postEnterVoucher(@Header("Authorization") String authToken,
                                                  @Header("hz-id") String customerId,
                                                  @Path("id") String voucherId);


    /**
     * Get user services
     *
     * @param authToken authToken
     * @param deviceId  deviceId
     * @param hashStr   hashStr
     * @return data
     */
    @GET("services/user/user-services")
    public Call<UserServicesDTO> getUserServices(@Header("Authorization") String authToken,
                                                 @Header("device-id") String deviceId,
                                                 @Header("hz-id") String hashStr);


    /**
     * Get user subscriptions
     *
     * @param authToken authToken
     * @param hashStr   hashStr
     * @return data
     */
    @GET("services/user/services-all")
    public Call<List<ServiceDTO>> getUserSubscriptions(@Header("Authorization") String authToken,
                                                       @Header("hz-id") String hashStr);


    /**
     * Get all payment accounts
     *
     * @param authToken authToken
     * @param hashStr   hashStr
     * @return data
     */
    @GET("services/user/payment-accounts")
    public Call<List<PaymentAccount>> getAllPaymentAccounts(@Header("Authorization") String authToken,
                                                            @Header("hz-id") String hashStr);


    /**
     * Set payment card
     *
     * @param authToken   authToken
     * @param hashStr     hashStr
     * @param paymentCard paymentCard
     * @return data
     */
    @POST("services/user/payment-accounts")
    public Call<List<PaymentAccount>> postSetPaymentCard(@Header("Authorization") String authToken,
                                                         @Header("hz-id") String hashStr,
                                                         @Body PaymentCard paymentCard);


    @POST("services/user/search/content")
    @FormUrlEncoded
    public Call<List<SearchedContent>> searchContent(@Header("Authorization") String authToken,
                                                     @Header("hz-id") String hashStr,
                                                     @Field("query") String query);


    /**
     * Accept selfie terms and conditions
     *
     * @param authToken authToken
     * @param hashStr   hashStr
     * @return data
     */
    @POST("services/user/selfie-ads/terms-and-conditions/accept")
    public Call<Object> selfieTermsAccept(@Header("Authorization") String authToken,
                                          @Header("hz-id") String hashStr);


    /**
     * Get last watched
     *
     * @param authToken authToken
     * @param hashStr   hashStr
     * @return data
     */
    @GET("services/user/last-watched")
    public Call<FeaturedContentDTO> getLastWatched(@Header("Authorization") String authToken,
                                                   @Header("hz-id") String hashStr);


    /**
     * Set last watched
     *
     * @param authToken  authToken
     * @param customerId customerId
     * @param dataType   dataType
     * @param dataId     dataId
     * @return data
     */
    @POST("services/user/last-watched")
    @FormUrlEncoded
    public Call<FeaturedContentDTO> putLastWatched(@Header("Authorization") String authToken,
                                                   @Header("hz-id") String customerId,
                                                   @Field("dataType") String dataType,
                                                   @Field("dataId") String dataId);


    @GET("services/user/events/{eventId}")
    public Call<EventDTO> getEventById(@Header("Authorization") String authToken,
                                       @Header("hz-id") String customerId,
                                       @Path("eventId") String eventId);

    /**
     * Same response type as getEventById, but the id goes after "events/referrer/", so the server
     * resolves it through the referrer route and not the plain event route. The parameter keeps
     * the name eventId because the path placeholder is named that way. Callers pass here whatever
     * id the referrer flow holds, and Retrofit gives no check that it is an event id.
     */
    @GET("services/user/events/referrer/{eventId}")
    public Call<EventDTO> getEventByReferrerId(@Header("Authorization") String authToken,
                                               @Header("hz-id") String customerId,
                                               @Path("eventId") String eventId);

    /**
     * GET and POST on this same sharing-info path are separate calls that differ only by HTTP
     * method. This one reads the event's sharing data as an EventQRCode and sends no body. Keep
     * both annotations pointing at the same path when either one changes.
     */
    @GET("services/user/events/{eventId}/sharing-info")
    public Call<EventQRCode> getEventQRCode(@Header("Authorization") String authToken,
                                            @Header("hz-id") String customerId,
                                            @Path("eventId") String eventId);

    /**
     * Sends all addresses in one form field, "emails", as a single string. Retrofit does no
     * splitting or joining, so the caller must build the exact format the server expects. A null
     * emails leaves the form body empty but still sends the POST to the event's sharing-info path.
     */
    @POST("services/user/events/{eventId}/sharing-info")
    @FormUrlEncoded
    public Call<Object> postShareEventToEmails(@Header("Authorization") String authToken, @Header("hz-id") String customerId,
                                               @Path("eventId") String eventId, @Field("emails") String emails);


    /**
     * Get all events
     *
     * @param authToken  authToken
     * @param customerId customerId
     * @return data
     */
    @GET("services/user/events")
    public Call<List<EventDTO>> getAllEvents(@Header("Authorization") String authToken, @Header("hz-id") String customerId);


    /**
     * Buy tickets
     *
     * @param authToken    authToken
     * @param customerId   customerId
     * @param eventId      eventId
     * @param ticketTypeId ticketTypeId
     * @param quantity     quantity
     * @param referrer     referrer
     * @param token        token
     * @return data
     */
    @POST("services/user/events/{eventId}/ticket-types/{ticketTypeId}/buy")
    @FormUrlEncoded
    public Call<Object> buyTickets(@Header("Authorization") String authToken,
                                                  @Header("hz-id") String customerId,
                                                  @Path("eventId") String eventId,
                                                  @Path("ticketTypeId") String ticketTypeId,
                                                  @Field("quantity") int quantity,
                                                  @Field("referrer") String referrer,
                                                  @Field("token") String token);

    /**
     * Reserve tickets
     *
     * @param authToken    authToken
     * @param customerId   customerId
     * @param eventId      eventId
     * @param ticketTypeId ticketTypeId
     * @param quantity     quantity
     * @return data
     */
    @POST("services/user/events/{eventId}/ticket-types/{ticketTypeId}/reservations")
    @FormUrlEncoded
    public Call<List<TicketReservation>> reserveTickets(@Header("Authorization") String authToken,
                                                        @Header("hz-id") String customerId,
                                                        @Path("eventId") String eventId,
                                                        @Path("ticketTypeId") String ticketTypeId,
                                                        @Field("quantity") int quantity);

    /**
     * Get all the user recorded vods.
     *
     * @param authToken authToken
     * @param wrestlerId wrestlerId
     * @return data
     */

    @GET("services/user/recorded-tvprograms")
    Call<List<TvListChannelDTO>> getRecordedTVPrograms(@Header("Authorization") String authToken, @Header("hz-id") String wrestlerId);


    /**
     * Set program to recordings
     *
     * @param authToken authToken
     * @param wrestlerId wrestlerId
     * @param tvProgramById tvProgramById
     * @return data
     */
    @POST("services/user/user-videos")
    @FormUrlEncoded
    Call<List<UserVideoDTO>> addProgramToRecordings(@Header("Authorization") String authToken,
                                                    @Header("hz-id") String wrestlerId,
                                                    @Field("tvProgramId") String tvProgramById);


    /**
     * Delete program from recordings
     *
     * @param authToken authToken
     * @param wrestlerId wrestlerId
     * @param tvProgramById tvProgramById
     * @return data
     */
    @DELETE("services/user/user-videos/{id}")
    Call<List<UserVideoDTO>> deleteProgramFromRecordings(@Header("Authorization") String authToken,
                                                         @Header("hz-id") String wrestlerId,
                                                         @Path("id") String tvProgramById);
    /**
     * Set program to reminder
     *
     * @param authToken authToken
     * @param hashStr hashStr
     * @param tvProgramById tvProgramById
     * @return data
     */
    @POST("services/user/reminders")
    @FormUrlEncoded
    Call<List<ReminderDTO>> addProgramToReminder(@Header("Authorization") String authToken, @Header("hz-id") String hashStr, @Field("tvProgramId") String tvProgramById);


    /**
     * Removes one reminder by id and returns the customer's remaining reminders, so callers can
     * replace their local list with the response and not edit it by hand. DELETE sends no body
     * here. The id goes only through the path, so a null reminderId throws before any request is
     * made. Leaving out "public" changes nothing, since interface methods are always public.
     */
    @DELETE("services/user/reminders/{id}")
    Call<List<ReminderDTO>> deleteReminder(@Header("Authorization") String authToken, @Header("hz-id") String customerId, @Path("id") String reminderId);

    /**
     * Get all brands
     *
     * @param authToken  authToken
     * @param customerId customerId
     * @return data
     */
    @GET("services/user/brands")
    public Call<List<BrandDTO>> getAllBrands(@Header("Authorization") String authToken, @Header("hz-id") String customerId);


    /**
     * Get application layout
     *
     * @param authToken  authToken
     * @param resellerId resellerId
     * @param country    country
     * @return data
     */
    @GET("services/public/app-layout/{resellerId}")
    public Call<ApplicationLayoutDTO> getApplicationLayout(@Header("Authorization") String authToken, @Path("resellerId") String resellerId, @Query("country") String country);

    /**
     * Get all IP filter rules
     *
     * @param authToken  authToken
     * @param customerId customerId
     * @return data
     */
    @GET("services/user/ip-filter-rules")
    public Call<List<IPFilterRule>> getAllIPFilterRules(@Header("Authorization") String authToken, @Header("hz-id") String customerId);


    /**
     * Get all selfie ads
     *
     * @param authToken  authToken
     * @param customerId customerId
     * @return data
     */
    @GET("services/user/selfie-ads")
    public Call<List<SelfieAdDTO>> getAllSelfieAds(@Header("Authorization") String authToken, @Header("hz-id") String customerId);

    /**
     * Remove selfie ad
     *
     * @param authToken  authToken
     * @param customerId customerId
     * @param id         id
     * @return data
     */
    @DELETE("services/user/selfie-ads/{id}")
    public Call<List<SelfieAdDTO>> removeSelfieAdVideo(@Header("Authorization") String authToken, @Header("hz-id") String customerId,
                                                       @Path("id") String id);

    /**
     * Get server time
     *
     * @param authToken authToken
     * @return data
     */
    @GET("services/public/get-server-time")
    public Call<ServerTime> getServerTime(@Header("Authorization") String authToken);


    /**
     * Get inside ad by id
     *
     * @param authToken  authToken
     * @param customerId customerId
     * @param id         insideAdId
     * @return data
     */
    @GET("services/user/inside-ad-by-id/{insideAdId}")
    public Call<InsideAds> getInsideAdById(@Header("Authorization") String authToken, @Header("hz-id") String customerId,
                                           @Path("insideAdId") String id);

    /**
     * Get login code
     *
     * @param authToken  authToken
     * @param customerId customerId
     * @return data
     */
    @GET("services/user/login-code")
    public Call<LoginCode> getLoginCode(@Header("Authorization") String authToken, @Header("hz-id") String customerId);


    /**
     * Get reseller
     *
     * @param authToken  authToken
     * @param customerId customerId
     * @return data
     */
    @GET("services/user/reseller")
    public Call<ResellerDTO> getResellerFull(@Header("Authorization") String authToken,
                                             @Header("hz-id") String customerId);

    @POST("services/user/payment-accounts/{id}/default")
    public Call<List<PaymentAccount>> postSetDefaultCard(@Header("Authorization") String authToken,
                                                         @Header("hz-id") String customerId,
                                                         @Path("id") String id);

    /**
     * Reads the customer's cashout requests as CashoutRequest items, the same type
     * postCreateCashoutRequest sends as its JSON body. A change to that class affects both what is
     * sent and what is read back.
     */
    @GET("services/user/cashout-requests")
    public Call<List<CashoutRequest>> getCashoutRequests(@Header("Authorization") String authToken,
                                                         @Header("hz-id") String customerId);

    /**
     * Returns tickets already bought as TicketReservation items, the type reserveTickets also
     * returns. One model therefore covers both pending reservations and bought tickets.
     */
    @GET("services/user/bought-tickets")
    public Call<List<TicketReservation>> getAllBoughtTickets(@Header("Authorization") String authToken,
                                                         @Header("hz-id") String customerId);

    /**
     * Reset password
     *
     * @param authToken  authToken
     * @param customerId customerId
     * @param email      email
     * @param resellerId resellerId
     * @return data
     */
    @POST("services/user/forgot-password")
    @FormUrlEncoded
    public Call<Object> resetPassword(@Header("Authorization") String authToken,
                                                              @Header("hz-id") String customerId,
                                                              @Field("email") String email,
                                                              @Field("resellerId") String resellerId);
}
