// Stand-in for the JPush Android client (cn.jpush.android.api), which no registry here serves.
// It keeps this install's registration id; pushes arrive as "cn.jpush.android.intent.*" broadcasts.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * init does nothing here, so no push service starts; the id is made locally, not assigned by the
 * JPush server.
 */
public class JPushInterface {

	/** Extra key of a push broadcast: the custom JSON payload. */
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	/** Extra key of a push broadcast: the message text. */
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	/** Extra key of the REGISTRATION broadcast: the registration id. */
	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";

	private static final String PREFS = "jpush_registration";
	private static final String KEY_ID = "registration_id";

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/** This install's id: made on first use, then kept in SharedPreferences. */
	public static synchronized String getRegistrationID(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = sp.getString(KEY_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString(KEY_ID, id).commit();
		}
		return id;
	}
}
