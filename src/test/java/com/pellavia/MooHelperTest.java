/*
 * Sends the engine's JSON messages to MooHelper.process against a GameActivity built by
 * Robolectric, then checks each reply and its effects: started intents, the device ID, stored push
 * settings, alert dialogs and web views in the activity's layout. Replies come back at once while
 * UI work is posted to the main looper, so each message goes through a helper that idles the
 * looper before assertions.
 */
package com.pellavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.pellavia.jpush.NotificationUtility;
import com.pellavia.legend.GameActivity;

import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MooHelperTest {
	private GameActivity game;

	@Before
	public void launch() {
		// setup takes the activity through create, start and resume, so onCreate has given its
		// layout to MooHelper before any message arrives.
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
	}

	// as the engine calls it, then the UI thread runs what it posted
	private static String process(String json) throws JSONException {
		String reply = MooHelper.process(json);
		shadowOf(Looper.getMainLooper()).idle();
		return reply;
	}

	@Test
	public void openUrlStartsAViewActivity() throws Exception {
		assertEquals("", process("{\"type\":\"open_url\",\"url\":\"http://localhost/news\"}"));
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("http://localhost/news", started.getDataString());
	}

	@Test
	public void deviceIdIsThePhones() throws Exception {
		// The device ID is set on the shadowed TelephonyManager; the get_deviceid reply and
		// MooHelper.getDeviceId must both echo it.
		shadowOf(game.getSystemService(TelephonyManager.class)).setDeviceId("490154203237518");
		assertEquals("490154203237518", new JSONObject(process("{\"type\":\"get_deviceid\"}")).getString("id"));
		assertEquals("490154203237518", MooHelper.getDeviceId());
	}

	@Test
	public void pushSettingsAreStoredThenCleared() throws Exception {
		JSONObject defaults = NotificationUtility.getNotification();
		assertEquals("", defaults.getString("keyInfo"));
		assertEquals(0, defaults.getJSONObject("message").length());

		assertEquals("", process("{\"type\":\"push\",\"keyInfo\":\"android1\",\"message\":"
				+ "{\"noontl\":true,\"nighttl\":false,\"noonStore\":true,\"nightStore\":false}}"));
		// Adding under "message" takes that object from 0 to 1 entries, while the push message
		// stored its switches under the keyInfo it named.
		NotificationUtility.addNotification("message", "{\"noontl\":true}");
		JSONObject stored = NotificationUtility.getNotification();
		assertTrue(stored.getJSONObject("android1").getBoolean("noontl"));
		assertEquals(1, stored.getJSONObject("message").length());

		assertEquals("", process("{\"type\":\"clear_push\"}"));
		// The test reads message with getJSONArray, so clearing is expected to leave an empty
		// array there, not the object the defaults hold.
		assertEquals(0, NotificationUtility.getNotification().getJSONArray("message").length());

		// Writing text that is not JSON to notify_config.json in external storage must make
		// getNotification fall back to its defaults.
		FileOutputStream out = new FileOutputStream(Environment.getExternalStorageDirectory() + "/notify_config.json");
		out.write("not json".getBytes());
		out.close();
		assertEquals(0, NotificationUtility.getNotification().getJSONObject("message").length());
	}

	@Test
	public void alertBoxShowsAndItsNegativeButtonDismissesIt() throws Exception {
		assertEquals("", process("{\"type\":\"show_alertbox\",\"title\":\"Quit\",\"message\":\"Leave the game?\","
				+ "\"positive\":\"Yes\",\"negative\":\"No\"}"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Quit", shadowOf(dialog).getTitle().toString());
		assertEquals("Leave the game?", shadowOf(dialog).getMessage().toString());
		assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void webViewsJoinTheLayoutScaledAndPlacedAndLeaveById() throws Exception {
		String sizes = ",\"x\":10,\"y\":20,\"width\":300,\"height\":200,"
				+ "\"winSize\":{\"width\":960,\"height\":640},\"originalSize\":{\"width\":1920,\"height\":1280}}";
		// Each show_webview adds one WebView to the layout and replies with a new id, counting
		// from 1 here.
		assertEquals("{\"id\":1}", process("{\"type\":\"show_webview\",\"url\":\"http://localhost/a\"" + sizes));
		assertEquals("{\"id\":2}", process("{\"type\":\"show_webview\",\"url\":\"http://localhost/b\"" + sizes));
		FrameLayout layout = MooHelper.sFrameLayout;
		assertEquals(2, layout.getChildCount());
		WebView first = (WebView) layout.getChildAt(0);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) first.getLayoutParams();
		// Size is scaled by originalSize over winSize: 300 × 1920/960 = 600 wide and 200 ×
		// 1280/640 = 400 high.
		assertEquals(600, params.width);
		assertEquals(400, params.height);
		// Margins stay unscaled: left is x = 10, and top is expected at 480 − 200 − 20 = 260.
		assertEquals(480 - 200 - 20, params.topMargin);
		assertEquals(10, params.leftMargin);
		assertEquals("http://localhost/a", shadowOf(first).getLastLoadedUrl());

		// Removing id 1 takes out the first view; the view for id 2 stays.
		assertEquals("", process("{\"type\":\"remove_webview\",\"id\":1}"));
		assertEquals(1, layout.getChildCount());
		assertEquals("http://localhost/b", shadowOf((WebView) layout.getChildAt(0)).getLastLoadedUrl());
	}

	@Test
	public void unknownTypesGetNoReplyAndMissingFieldsThrow() throws Exception {
		assertEquals("", process("{\"type\":\"dance\"}"));
		try {
			// The exception comes out of process itself, before the looper idles, so the url is
			// read as the message arrives, not in posted work.
			process("{\"type\":\"open_url\"}");
			throw new AssertionError("no JSONException for a missing url");
		} catch (JSONException expected) {
		}
	}
}
