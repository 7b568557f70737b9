/*
 * Stand-in for the JPush Android SDK and its push server, which cannot be had here.
 * It does the device's side: it makes and keeps this install's registration ID and
 * tags in the app's preferences, and sends the app the broadcasts the SDK would send.
 * Statistics for the server are only logged.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Set;
import java.util.UUID;

public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";

	private static final String TAG = "JPush";
	private static final String PREFS = "jpush";
	private static final String KEY_REGISTRATION_ID = "registration_id";
	private static final String KEY_TAGS = "tags";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void init(Context context) {
		if (prefs(context).contains(KEY_REGISTRATION_ID)) {
			return;
		}
		// Here the ID is a random local UUID; the real SDK gets it from the JPush server.
		String id = UUID.randomUUID().toString().replace("-", "");
		prefs(context).edit().putString(KEY_REGISTRATION_ID, id).commit();
		Intent intent = new Intent(ACTION_REGISTRATION_ID);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_REGISTRATION_ID, id);
		context.sendBroadcast(intent);
	}

	public static String getRegistrationID(Context context) {
		return prefs(context).getString(KEY_REGISTRATION_ID, "");
	}

	public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
		prefs(context).edit().putStringSet(KEY_TAGS, tags).commit();
		// Called at once with 0 here; the real SDK answers asynchronously with the server's
		// result.
		callback.gotResult(0, null, tags);
	}

	public static void reportNotificationOpened(Context context, String msgId) {
		// Only logged here; the real SDK sends this to the JPush server.
		Log.i(TAG, "notification opened: " + msgId);
	}

	public static void onResume(Context context) {
		Log.i(TAG, "onResume: " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause: " + context.getClass().getSimpleName());
	}
}
