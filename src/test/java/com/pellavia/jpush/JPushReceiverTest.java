/*
 * Feeds JPush broadcasts and engine messages through the app. Each test first sets up
 * GameActivity, whose onCreate initialises JPush and so broadcasts a registration ID; later
 * broadcasts imitate the push service, and the looper is idled so receivers have run before
 * assertions, which read started activities, posted notifications, the "JPush" log and shared
 * preferences.
 */
package com.pellavia.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import com.pellavia.MooHelper;
import com.pellavia.legend.GameActivity;

import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class JPushReceiverTest {
	private Application app;

	@Before
	public void launch() {
		app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(GameActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
	}

	// the push service's broadcast to the app
	private void push(String action, String message, String extra) {
		// Limiting the intent to this package sends it to the app's own receivers; every push
		// carries message id m42 and notification id 7.
		Intent intent = new Intent(action).setPackage(app.getPackageName());
		intent.putExtra(JPushInterface.EXTRA_MESSAGE, message).putExtra(JPushInterface.EXTRA_EXTRA, extra);
		intent.putExtra(JPushInterface.EXTRA_MSG_ID, "m42").putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7);
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean logged(String text) {
		// Matches by substring against each message logged under the "JPush" tag.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JPush")) {
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void registrationIdReachesTheReceiverAndTheEngine() throws Exception {
		String id = new JSONObject(MooHelper.process("{\"type\":\"get_JPushID\"}")).getString("id");
		assertFalse(id.isEmpty());
		// The registration broadcast from init is expected to be the first one sent, and its ID
		// must equal what get_JPushID replies.
		Intent registration = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(JPushInterface.ACTION_REGISTRATION_ID, registration.getAction());
		assertEquals(id, registration.getStringExtra(JPushInterface.EXTRA_REGISTRATION_ID));
		assertTrue(logged("Registration Id : " + id));
	}

	@Test
	public void tagsReachThePushService() throws Exception {
		assertEquals("{}", MooHelper.process("{\"type\":\"setTag\",\"tag\":[\"server1\",\"vip\"]}"));
		// setTag replies with an empty object; the tags are checked in the "jpush" preferences
		// where JPushInterface keeps them, and its callback code 0 must be logged.
		assertEquals(new HashSet<String>(Arrays.asList("server1", "vip")),
				app.getSharedPreferences("jpush", 0).getStringSet("tags", null));
		assertTrue(logged("Jpush status: 0"));
	}

	@Test
	public void customMessageIsNotifiedWhereItsSwitchIsOn() throws Exception {
		MooHelper.process("{\"type\":\"push\",\"keyInfo\":\"android1\",\"message\":"
				+ "{\"noontl\":true,\"nighttl\":false,\"noonStore\":false,\"nightStore\":false}}");

		// With only noontl on, neither a type2 message from server 1 nor a type1 message from
		// server 2 starts anything; the expected error log follows these two.
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "Night boss", "{\"platform\":\"android\",\"server\":\"1\",\"type\":\"type2\"}");
		assertNull(shadowOf(app).getNextStartedActivity());
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "Noon boss", "{\"platform\":\"android\",\"server\":\"2\",\"type\":\"type1\"}");
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(logged("json报错啦"));

		// Only type1 from platform android and server 1 gets through: it starts NotifyActivity,
		// which finishes on setup, and posts a notification showing the message whose tap opens
		// GameActivity.
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "Noon boss", "{\"platform\":\"android\",\"server\":\"1\",\"type\":\"type1\"}");
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(NotifyActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(Robolectric.buildActivity(NotifyActivity.class, started).setup().get().isFinishing());
		Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		assertEquals("Noon boss", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(GameActivity.class.getName(), tap.getComponent().getClassName());
	}

	@Test
	public void openedNotificationStartsTheGameWithItsExtras() {
		// A received notification with no message or extras is expected to log its notification
		// id, 7 here.
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, null, null);
		assertTrue(logged("通知的ID: 7"));
		// Opening a notification starts GameActivity with the broadcast's message id and message
		// copied into the intent.
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "Noon boss", "{}");
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("m42", started.getStringExtra(JPushInterface.EXTRA_MSG_ID));
		assertEquals("Noon boss", started.getStringExtra(JPushInterface.EXTRA_MESSAGE));
	}
}
