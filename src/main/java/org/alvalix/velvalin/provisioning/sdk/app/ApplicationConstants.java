/*
 * Holds the content URI that VelvalinProvisioning parses to query the provider for a shared user
 * session.
 */
package org.alvalix.velvalin.provisioning.sdk.app;

public class ApplicationConstants {

    public final static String AUTH_CONTENT_PROVIDER = "content://com.velvalin.auth.provider/auth83_&12=9mowetgIQ@hlwmpehu*49^";

}
