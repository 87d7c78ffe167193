/*
 * Wraps a set of REST endpoints under Preferences.VELVALIN_API_DOMAIN, one public method per call,
 * all going through the private executeRequest. Each public method builds the URL and picks the
 * HTTP verb and a REQUEST_TYPE tag. Some also write fixed parameters, such as the provider id or a
 * "type" value, into the caller's RequestData. executeRequest runs the inherited Http verb on a
 * new thread and reports start and finish to the OnHttpRequestListener, tagged with the request
 * type and this instance's provider type. Public methods return at once, and results arrive only
 * through the listener.
 */
package com.alvalix.velvalin.api.sdk.utils.provider;

import android.content.Context;

import com.alvalix.velvalin.api.sdk.https.Http;
import com.alvalix.velvalin.api.sdk.https.MyHttpClient;
import com.alvalix.velvalin.api.sdk.utils.Logger;
import com.alvalix.velvalin.api.sdk.utils.conf.Preferences;
import com.alvalix.velvalin.api.sdk.utils.delegates.OnHttpRequestListener;
import com.alvalix.velvalin.api.sdk.utils.json.RequestData;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * Base for API clients bound to one provider type. Every request method builds a URL under the API
 * domain and hands it to executeRequest.
 */
public abstract class Provider extends Http
{
    /**
     * Log tag used only for the exception message in executeRequest.
     */
    private static final String    TAG          = Provider.class.getCanonicalName();

    private Context                context;
    /**
     * Set once by the constructor. Its id is sent as the "provider" parameter by four requests
     * (customer info, create user, purchase, push registration), and the type itself goes to every
     * listener callback.
     */
    private PROVIDER_TYPE          providerType;

    /* request types enum */
    public enum REQUEST_TYPE
    {
        /**
         * Each constant is a tag handed back to the listener in both callbacks, so one listener
         * can tell apart calls that share a URL, such as the four support/ticket requests.
         */
        TOKEN,
        CUSTOMER_INFO,
        DEVICE_INFO,
        SELECTED_DEVICE,
        ENABLE_DEVICE,
        CREATE_USER,
        ACTIVATION_CODE,
        ADD_VIRTUAL_DEVICE,
        RESET_PASSWORD,
        NPA_AVAILABILITY_BY_STATE,
        NPA_NXX_AVAILABILITY_BY_NPA,
        RESERVE_DID_FROM_NPA_NXX,
        RESERVE_ASIGN_DID_FROM_NPA_NXX,
        ADD_UPDATE_E911,
        VALIDATE_E911,
        AVAILABLE_PURCHASE_ITEMS,
        IAB_PURCHASE_ITEM,
        CHECK_CALL_RATE,
        CONTACT_UPLOAD_ROSTER,
        CONTACT_UPLOAD_SYNC,
        PUSH_MESSAGE,
        PUSH_REGISTRATION,
        PUSH_REGISTRATION_GCM,
        UPDATE_LOCAL_PHONE,
        CRYPTO_KEYS,
        VOICEMAIL_GET_METADATA,
        VOICEMAIL_GET_VOICEMAIL,
        VOICEMAIL_DELETE,
        SUPPORT_CREATE_TICKET,
        SUPPORT_CREATE_THREAD,
        SUPPORT_INITIALIZE_USER,
        SUPPORT_GET_TICKETS,
        SUPPORT_GET_THREADS,
        SUPPORT_GET_DEPARTMENTS
    }

    /* supported providers enum */
    public enum PROVIDER_TYPE
    {
        /**
         * Each constant maps to a fixed numeric id through getId, and that id is what goes on the
         * wire, not the name.
         */
        GOOGLE,
        FACEBOOK,
        VELVALIN;

        /**
         * Gives GOOGLE 11, FACEBOOK 12 and VELVALIN 3. The switch has no default, so the starting
         * 0 would be returned only for a constant added without its own case.
         */
        public int getId()
        {
            int id = 0;
            switch(this)
            {
                case GOOGLE:
                    id = 11;
                    break;
                case VELVALIN:
                    id = 3;
                    break;
                case FACEBOOK:
                    id = 12;
                    break;
            };

            return id;
        }
    }

    /**
     * Passes API_USERNAME and API_PASSWORD from Preferences to the Http superclass, so every
     * instance uses the same credential pair whatever its provider type.
     */
    public Provider(final PROVIDER_TYPE provider, final Context context)
    {
        super(Preferences.API_USERNAME, Preferences.API_PASSWORD);
        this.context = context;
        this.providerType = provider;
    }

    /**
     * GET on user/authenticate. The provider id is written into the caller's RequestData first, so
     * a VELVALIN instance sends provider=3 and that object keeps the key after the call.
     */
    public void getCustomerInfo(final OnHttpRequestListener listener, final RequestData requestData)
    {
        String href = Preferences.VELVALIN_API_DOMAIN + "user/authenticate";
        requestData.putInt("provider", this.providerType.getId());
        this.executeRequest(MyHttpClient.HTTP_REQUEST_TYPE.GET, listener, href, requestData, REQUEST_TYPE.CUSTOMER_INFO);
    }
    
    /**
     * Same user/device URL as addDeviceVirtual (POST) and requestPushRegistration (PUT); only the
     * GET verb and the DEVICE_INFO tag tell the calls apart.
     */
    public void getDeviceInfo(final OnHttpRequestListener listener, final RequestData requestData)
    {
        String href = Preferences.VELVALIN_API_DOMAIN + "user/device";
        this.executeRequest(MyHttpClient.HTTP_REQUEST_TYPE.GET, listener, href, requestData, REQUEST_TYPE.DEVICE_INFO);
    }

    /**
     * POST on phone/link, with the request data sent exactly as the caller built it.
     */
    public void excecuteEnableDeviceRequest(final OnHttpRequestListener listener, final RequestData requestData)
    {
        String href = Preferences.VELVALIN_API_DOMAIN + "phone/link";
        this.executeRequest(MyHttpClient.HTTP_REQUEST_TYPE.POST, listener, href, requestData, REQUEST_TYPE.ENABLE_DEVICE);
    }

    /**
     * POST on user/user. Like getCustomerInfo, it writes the provider id into requestData, e.g.
     * provider=11 for a GOOGLE instance.
     */
    public void createUser(final OnHttpRequestListener listener, final RequestData requestData)
    {
        String href = Preferences.VELVALIN_API_DOMAIN + "user/user";
        requestData.putInt("provider", this.providerType.getId());
        this.executeRequest(MyHttpClient.HTTP_REQUEST_TYPE.POST, listener, href, requestData, REQUEST_TYPE.CREATE_USER);
    }

    /**
     * GET on user/recover; the caller supplies every parameter.
     */
    public void requestResetPassword(final OnHttpRequestListener listener, final RequestData requestData)
    {
        String href = Preferences.VELVALIN_API_DOMAIN + "user/recover";
        this.executeRequest(MyHttpClient.HTTP_REQUEST_TYPE.GET, listener, href, requestData, REQUEST_TYPE.RESET_PASSWORD);
    }

    /**
     * POST on user/device, the write counterpart of getDeviceInfo's GET.
     */
    public void addDeviceVirtual(final OnHttpRequestListener listener, final RequestData requestData)
    {
        String href = Preferences.VELVALIN_API_DOMAIN + "user/device";
        this.executeRequest(MyHttpClient.HTTP_REQUEST_TYPE.POST, listener, href, requestData, REQUEST_TYPE.ADD_VIRTUAL_DEVICE);
    }

    /**
     * GET on user/authcode with the caller's data unchanged.
     */
    public void requestActivationCode(final OnHttpRequestListener listener, final RequestData requestData)
    {
        String href = Preferences.VELVALIN_API_DOMAIN + "user/authcode";
        this.executeRequest(MyHttpClient.HTTP_REQUEST_TYPE.GET, listener, href, requestData, REQUEST_TYPE.ACTIVATION_CODE);
    }
    
    /**
     * Shares did/availability2 with requestNpaNxxAvailabilityByNpa. The "type" value npacity,
     * versus npanxx there, is the only difference in what is sent, so it decides which listing the
     * server returns.
     */
    public void requestNpaAvailabilityByState(final OnHttpRequestListener listener, final RequestData requestData)
    {
        String href = Preferences.VELVALIN_API_DOMAIN + "did/availability2";
        requestData.putString("type", "npacity");
        
        this.executeRequest(MyHttpClient.HTTP_REQUEST_TYPE.GET, listener, href, requestData, REQUEST_TYPE.NPA_AVAILABILITY_BY_STATE);
    }
    
    /**
     * Same endpoint as requestNpaAvailabilityByState, but with type set to npanxx and tagged
     * NPA_NXX_AVAILABILITY_BY_NPA.
     */
    public void requestNpaNxxAvailabilityByNpa(final OnHttpRequestListener listener, final RequestData requestData)
    {
        String href = Preferences.VELVALIN_API_DOMAIN + "did/availability2";
        requestData.putString("type", "npanxx");
        
        this.executeRequest(MyHttpClient.HTTP_REQUEST_TYPE.GET, listener, href, requestData, REQUEST_TYPE.NPA_NXX_AVAILABILITY_BY_NPA);
    }
    
    /**
     * Writes type=random and primary=true, the same pair requestReserveDidFromNpaNxx writes, but
     * sends them as a POST to did/assign instead of a GET to did/reserve.
     */
    public void requestReserveAsignDidFromNpaNxx(final OnHttpRequestListener listener, final RequestData requestData) {
        String href = Preferences.VELVALIN_API_DOMAIN + "did/assign";
        requestData.putString("type", "random");
        requestData.putBoolean("primary", true);
        
        this.executeRequest(MyHttpClient.HTTP_REQUEST_TYPE.POST, listener, href, requestData, REQUEST_TYPE.RESERVE_ASIGN_DID_FROM_NPA_NXX);

    }
    
    /**
     * GET on did/reserve with type=random and primary=true added to whatever number criteria the
     * caller put in requestData.
     */
    public void requestReserveDidFromNpaNxx(final OnHttpRequestListener listener, final RequestData requestData) {
        String href = Preferences.VELVALIN_API_DOMAIN + "did/reserve";
        requestData.putString("type", "random");
        requestData.putBoolean("primary", true);
        this.executeRequest(MyHttpClient.HTTP_REQUEST_TYPE.GET, listener, href, requestData, REQUEST_TYPE.RESERVE_DID_FROM_NPA_NXX);
        
    }
    
    /**
     * POST on e911/e9112; requestValidateE911 uses the same URL with GET, so the verb alone
     * selects add/update versus validate.
     */
    public void requestAddUpdateE911(final OnHttpRequestListener listener, final RequestData requestData) {
        String href = Preferences.VELVALIN_API_DOMAIN + "e911/e9112";
        this.executeRequest(MyHttpClient.HTTP_REQUEST_TYPE.POST, listener, href, requestData, REQUEST_TYPE.ADD_UPDATE_E911);
    }
    
    /**
     * GET on e911/e9112, tagged VALIDATE_E911 for the listener.
     */
    public void requestValidateE911(final OnHttpRequestListener listener, final RequestData requestData) {
        String href = Preferences.VELVALIN_API_DOMAIN + "e911/e9112";
        this.executeRequest(MyHttpClient.HTTP_REQUEST_TYPE.GET, listener, href, requestData, REQUEST_TYPE.VALIDATE_E911);
    }
    
    /**
     * GET on emarket/item with the caller's data unchanged.
     */
    public void requestAvailablePurchaseItems(final OnHttpRequestListener listener, final RequestData requestData) {
        String href = Preferences.VELVALIN_API_DOMAIN + "emarket/item";
        this.executeRequest(MyHttpClient.HTTP_REQUEST_TYPE.GET, listener, href, requestData, REQUEST_TYPE.AVAILABLE_PURCHASE_ITEMS);
    }
    
    /**
     * POST on emarket/purchase. The provider id is added to the caller's purchase data before
     * sending.
     */
    public void requestIabPurchaseItem(final OnHttpRequestListener listener, final RequestData requestData) {
        String href = Preferences.VELVALIN_API_DOMAIN + "emarket/purchase";
        requestData.putInt("provider", this.providerType.getId());
        this.executeRequest(MyHttpClient.HTTP_REQUEST_TYPE.POST, listener, href, requestData, REQUEST_TYPE.IAB_PURCHASE_ITEM);
        
    }
    
    /**
     * GET on phone/rates, tagged CHECK_CALL_RATE.
     */
    public void requestCallRates(final OnHttpRequestListener listener, final RequestData requestData) {
        String href = Preferences.VELVALIN_API_DOMAIN + "phone/rates";
        this.executeRequest(MyHttpClient.HTTP_REQUEST_TYPE.GET, listener, href, requestData, REQUEST_TYPE.CHECK_CALL_RATE);
        
    }

    /**
     * PUT on user/contact; requestSyncContacts posts to the same URL, so the verb distinguishes a
     * roster upload from a sync.
     */
    public void requestUploadRoster(final OnHttpRequestListener listener, final RequestData requestData)
    {
        String href = Preferences.VELVALIN_API_DOMAIN + "user/contact";
        this.executeRequest(MyHttpClient.HTTP_REQUEST_TYPE.PUT, listener, href, requestData, REQUEST_TYPE.CONTACT_UPLOAD_ROSTER);
    }

    /**
     * POST on user/contact, tagged CONTACT_UPLOAD_SYNC.
     */
    public void requestSyncContacts(final OnHttpRequestListener listener, final RequestData requestData)
    {
        String href = Preferences.VELVALIN_API_DOMAIN + "user/contact";
        this.executeRequest(MyHttpClient.HTTP_REQUEST_TYPE.POST, listener, href, requestData, REQUEST_TYPE.CONTACT_UPLOAD_SYNC);
    }

    /**
     * POST on notification/message with the caller's data.
     */
    public void requestPushMessageSend(final OnHttpRequestListener listener, final RequestData requestData)
    {
        String href = Preferences.VELVALIN_API_DOMAIN + "notification/message";
        this.executeRequest(MyHttpClient.HTTP_REQUEST_TYPE.POST, listener, href, requestData, REQUEST_TYPE.PUSH_MESSAGE);
    }

    /**
     * PUT on user/device with the provider id added, the third verb used on this URL after GET and
     * POST.
     */
    public void requestPushRegistration(final OnHttpRequestListener listener, final RequestData requestData)
    {
        String href = Preferences.VELVALIN_API_DOMAIN + "user/device";
        requestData.putInt("provider", this.providerType.getId());
        this.executeRequest(MyHttpClient.HTTP_REQUEST_TYPE.PUT, listener, href, requestData, REQUEST_TYPE.PUSH_REGISTRATION);
    }

    /**
     * PUT on phone/provision, tagged UPDATE_LOCAL_PHONE.
     */
    public void requestUpdateLocalPhoneNumber(final OnHttpRequestListener listener, final RequestData requestData)
    {
        String href = Preferences.VELVALIN_API_DOMAIN + "phone/provision";
        this.executeRequest(MyHttpClient.HTTP_REQUEST_TYPE.PUT, listener, href, requestData, REQUEST_TYPE.UPDATE_LOCAL_PHONE);
    }

    /**
     * GET on phone/cryptography, tagged CRYPTO_KEYS.
     */
    public void requestCryptoKeys(final OnHttpRequestListener listener, final RequestData requestData)
    {
        String href = Preferences.VELVALIN_API_DOMAIN + "phone/cryptography";
        this.executeRequest(MyHttpClient.HTTP_REQUEST_TYPE.GET, listener, href, requestData, REQUEST_TYPE.CRYPTO_KEYS);
    }
    
    /**
     * GET on voicemail/metadata.
     */
    public void requestVoicemailMetadata(final OnHttpRequestListener listener, final RequestData requestData)
    {
        String href = Preferences.VELVALIN_API_DOMAIN + "voicemail/metadata";
        this.executeRequest(MyHttpClient.HTTP_REQUEST_TYPE.GET, listener, href, requestData, REQUEST_TYPE.VOICEMAIL_GET_METADATA);
    }
    
    /**
     * GET on voicemail/voicemail; requestVoicemailDelete targets the same URL with DELETE.
     */
    public void requestVoicemailVoicemail(final OnHttpRequestListener listener, final RequestData requestData)
    {
        String href = Preferences.VELVALIN_API_DOMAIN + "voicemail/voicemail";
        this.executeRequest(MyHttpClient.HTTP_REQUEST_TYPE.GET, listener, href, requestData, REQUEST_TYPE.VOICEMAIL_GET_VOICEMAIL);
    }
    
    /**
     * The only method here that uses the DELETE verb.
     */
    public void requestVoicemailDelete(final OnHttpRequestListener listener, final RequestData requestData)
    {
        String href = Preferences.VELVALIN_API_DOMAIN + "voicemail/voicemail";
        this.executeRequest(MyHttpClient.HTTP_REQUEST_TYPE.DELETE, listener, href, requestData, REQUEST_TYPE.VOICEMAIL_DELETE);
    }

    /**
     * POST on support/ticket. requestSupportCreateThread sends the identical verb and URL, so only
     * the caller's data and the tag passed to the listener differ.
     */
    public void requestSupportCreateTicket(final OnHttpRequestListener listener, final RequestData requestData)
    {
        String href = Preferences.VELVALIN_API_DOMAIN + "support/ticket";
        this.executeRequest(MyHttpClient.HTTP_REQUEST_TYPE.POST, listener, href, requestData, REQUEST_TYPE.SUPPORT_CREATE_TICKET);
    }

    /**
     * Identical request to requestSupportCreateTicket apart from the SUPPORT_CREATE_THREAD tag.
     */
    public void requestSupportCreateThread(final OnHttpRequestListener listener, final RequestData requestData)
    {
        String href = Preferences.VELVALIN_API_DOMAIN + "support/ticket";
        this.executeRequest(MyHttpClient.HTTP_REQUEST_TYPE.POST, listener, href, requestData, REQUEST_TYPE.SUPPORT_CREATE_THREAD);
    }

    /**
     * POST on support/initializesupportuser.
     */
    public void requestSupportInitializeUser(final OnHttpRequestListener listener, final RequestData requestData)
    {
        String href = Preferences.VELVALIN_API_DOMAIN + "support/initializesupportuser";
        this.executeRequest(MyHttpClient.HTTP_REQUEST_TYPE.POST, listener, href, requestData, REQUEST_TYPE.SUPPORT_INITIALIZE_USER);
    }

    /**
     * GET on support/ticket. requestSupportGetTicketThreads sends the same GET, so the listener
     * needs the tag to route the response.
     */
    public void requestSupportGetTickets(final OnHttpRequestListener listener, final RequestData requestData)
    {
        String href = Preferences.VELVALIN_API_DOMAIN + "support/ticket";
        this.executeRequest(MyHttpClient.HTTP_REQUEST_TYPE.GET, listener, href, requestData, REQUEST_TYPE.SUPPORT_GET_TICKETS);
    }

    /**
     * Same verb and URL as requestSupportGetTickets, tagged SUPPORT_GET_THREADS.
     */
    public void requestSupportGetTicketThreads(final OnHttpRequestListener listener, final RequestData requestData)
    {
        String href = Preferences.VELVALIN_API_DOMAIN + "support/ticket";
        this.executeRequest(MyHttpClient.HTTP_REQUEST_TYPE.GET, listener, href, requestData, REQUEST_TYPE.SUPPORT_GET_THREADS);
    }

    /**
     * GET on support/department.
     */
    public void requestSupportGetDepartments(final OnHttpRequestListener listener, final RequestData requestData)
    {
        String href = Preferences.VELVALIN_API_DOMAIN + "support/department";
        this.executeRequest(MyHttpClient.HTTP_REQUEST_TYPE.GET, listener, href, requestData, REQUEST_TYPE.SUPPORT_GET_DEPARTMENTS);
    }

    /**
     * When any argument is null, nothing is sent, no thread starts and the listener is never
     * called. Otherwise each call starts its own thread, with no ordering between calls, and both
     * callbacks run on that thread, not the caller's.
     */
    private void executeRequest(final MyHttpClient.HTTP_REQUEST_TYPE requestType, final OnHttpRequestListener listener, final String href, final RequestData requestData, final REQUEST_TYPE type)
    {
        if(requestType != null && listener != null && href != null && requestData != null && type != null) {
            Logger.d("", "########################### here is the request url: " + href);
            Logger.d("", "################################## here is the request type: " + type);

            new Thread(new Runnable()
            {
                // thread that will perform the request in background
                @Override
                public void run() {
                    // Defaults reported on failure: code 0, empty reason and empty body, so a
                    // listener can read code 0 as no response received.
                    HttpResponse response = null;
                    String responseBody = "";
                    int requestResponseCode = 0;
                    String requestResponseMessage = "";
                    // Called on the worker thread before any network I/O, outside the try block.
                    listener.onRequestStarted(type, providerType);
                    try {
                        // Provider.super calls Http's own verb methods directly, bypassing any
                        // override a subclass declares.
                        switch (requestType) {
                            case POST:
                                response = Provider.super.post(href, requestData);
                                break;
                            case PUT:
                                response = Provider.super.put(href, requestData);
                                break;
                            case GET:
                                response = Provider.super.get(href, requestData);
                                break;
                            case DELETE:
                                response = Provider.super.delete(href, requestData);
                                break;
                        }
                        // If an exception interrupts these three reads, values already read are
                        // kept. For example, if reading the body fails after a 200 status line,
                        // the listener gets 200 with the reason phrase and an empty body.
                        requestResponseCode = response.getStatusLine().getStatusCode();
                        requestResponseMessage = response.getStatusLine().getReasonPhrase();
                        responseBody = EntityUtils.toString(response.getEntity());
                    } catch (Exception e) {
                        Logger.d(TAG, "Unable to execute request: " + e.getMessage());
                    }
                    Logger.d("", "####################### response code: " + requestResponseCode);
                    Logger.d("", "############# response header message: " + requestResponseMessage);
                    Logger.d("", "####################### response body length: " + responseBody.length());
                    // Reached after both a normal response and a caught failure, carrying the same
                    // type and provider as onRequestStarted.
                    listener.onRequestFinished(type, providerType, requestResponseCode, requestResponseMessage, responseBody);
                }
            }).start();
        }
    }

    /**
     * Returns the type fixed at construction.
     */
    public PROVIDER_TYPE getProviderType() {
        return this.providerType;
    }
}
