/*
 * Compile-time constants: a debug switch, a notification-ringtone preference key with its default
 * content URI, and an email marker string.
 */
package org.velvaLin.common.utils.conf;

public class Preferences {

	/**
	 * Being static final, this value is inlined into callers at compile time, so changing it needs
	 * them recompiled.
	 */
	public static final boolean APP_DEBUG_ENABLED = false;
	public static final String PREF_KEY_RINGTONE_NOTIFICATION = "pref_key_ringtone_notification";
	public static final String DEFAULT_PREF_KEY_RINGTONE_NOTIFICATION = "content://settings/system/ringtone";
	public static final String UTILS_EMAIL_TO_URI_CONVENTION = "!at!";
	
}
