package org.velvaLin.common.app;

/**
 * This class is used as a container for the intents used in the application.
 */
public class ApplicationIntents {
    /**
     * The canonical class name prefixes every action and extra below. Renaming or moving this
     * class changes all of their values.
     */
    public static final String TAG = ApplicationIntents.class.getCanonicalName();

    /**
     * The constant intent that is broadcasted when the network change occurres.
     */
    public static final String ACTION_NETWORK_CHANGE_RECEIVER = TAG + "_ACTION_NETWORK_CHANGE_RECEIVER";

    /**
     * Extra parameter that notifies the status of the network depending on that either TRUE or FALSE.
     */
    public static final String EXTRA_NETWORK_REACHABLE = TAG + "_EXTRA_NETWORK_REACHABLE";

    public static final String ACTION_CONTACTS_LOADED_BROADCAST = TAG + "_ACTION_CONTACTS_LOADED_BROADCAST";
}
