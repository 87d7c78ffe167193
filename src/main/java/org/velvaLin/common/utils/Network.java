package org.velvaLin.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;

import org.velvaLin.common.utils.delegates.OnNetworkReachabilityCheckFinished;

/**
 * This class will be used to manage the network connection of the application.
 */
public class Network {
    /**
     * Used to attach the log messages tags in order to easily attach them.
     */
    public static final String TAG = Network.class.getCanonicalName();

    /**
     * Host that isOnline pings. The host app sets it from its settings (network_ping_host); while
     * it is unset, isOnline pings nothing and reports false.
     */
    private static String sPingHost;

    public static void setPingHost(String host) {
        sPingHost = host;
    }

    /**
     * Check if the connection of the given type is available and if it is - return its state.
     *
     * @param context    the context
     * @param connection the connection type to check
     * @return boolean
     */
    public static boolean isNetworkAvailableByType(Context context, CONECTION_TYPE connection) {

        Logger.d(TAG, "checkDataConnectionEstablished()");
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        /**
         * Whether the connection that is needed is connected or not.
         * */
        boolean result = false;

        /**
         * Get all the networks and check their states.
         * */
        NetworkInfo[] activeNetworks = conMgr.getAllNetworkInfo();
        for (NetworkInfo network: activeNetworks) {
            switch (connection) {
                case CONECTION_ANY:
                    // ANY compares type names case-insensitively against WIFI and MOBILE. It
                    // becomes true if either is connected and keeps scanning the rest.
                    if (network.getTypeName().equalsIgnoreCase(CONECTION_TYPE.CONECTION_WIFI.getName())
                            || network.getTypeName().equalsIgnoreCase(CONECTION_TYPE.CONECTION_MOBILE.getName())) {
                        result |= network.getTypeName().equalsIgnoreCase(CONECTION_TYPE.CONECTION_WIFI.getName()) && network.isConnected();
                        result |= network.getTypeName().equalsIgnoreCase(CONECTION_TYPE.CONECTION_MOBILE.getName()) && network.isConnected();
                    }
                    break;
                case CONECTION_MOBILE:
                // The first network whose type name matches decides the result, even if a later
                // one of that type is connected.
                case CONECTION_WIFI:
                    if (network.getTypeName().equalsIgnoreCase(connection.getName())) {
                        result = network.isConnected();
                        return result;
                    }
                    break;
            }
        }

        // False when no network matched, including when the array is empty.
        return result;
    }

    /**
     * Check if the host is reachable and notify the listener if defined once finish will everything
     * in a separated thread.
     *
     * @param listener the OnNetworkReachabilityCheckFinished listener
     */
    public static void isOnlineAsync(final OnNetworkReachabilityCheckFinished listener) {
        if (listener != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean result = isOnline();
                    // Both arguments carry the ping outcome, delivered on the worker thread.
                    listener.onNetworkReachabilityCheckFinished(result, result);
                }
            }).start();
        }
    }

    /**
     * Is online.
     *
     * @return boolean
     */
    public static boolean isOnline() {
        Logger.d("", "### will check the network");
        if (Validator.isNullOrEmpty(sPingHost)) {
            Logger.d("", "### no host to ping, call Network.setPingHost() first");
            return false;
        }
        Runtime runtime = Runtime.getRuntime();
        Process ipProcess = null;
        try {
            // Sends one echo request through the system ping binary. waitFor blocks until ping
            // exits, so callers off the main thread should use isOnlineAsync. Exit code 0 means a
            // reply arrived.
            ipProcess = runtime.exec("/system/bin/ping -c 1 " + sPingHost);
            int exitValue = ipProcess.waitFor();
            Logger.d("", "### just finished checking the network: " + (exitValue == 0));
            return (exitValue == 0);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (ipProcess != null) {
                ipProcess.destroy();
            }
        }

        Logger.d("", "### just finished checking the network: false");
        return false;
    }

    /**
     * The enum CONECTION_TYPE.
     *         This enum will define the type of the connection that will be checked
     */
    public enum CONECTION_TYPE {
        /**
         * The conection mobile constant.
         */
        CONECTION_MOBILE,
        /**
         * The conection wifi constant.
         */
        CONECTION_WIFI,
        /**
         * The conection any constant.
         */
        CONECTION_ANY;

        /**
         * Get the name of the enum based on the given type of the enum.
         *
         * @return the name
         */
        public String getName() {
            // ANY maps to "", which never equals a real type name. That is why
            // isNetworkAvailableByType handles ANY by checking WIFI and MOBILE itself.
            String type;
            switch (this) {
                case CONECTION_MOBILE:
                    type = "MOBILE";
                    break;
                case CONECTION_WIFI:
                    type = "WIFI";
                    break;
                case CONECTION_ANY:
                default:
                    type = "";
                    break;
            }
            return type;
        }
    }
}
