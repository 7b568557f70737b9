/*
 * Launches GameActivity through the app's launcher intent and checks its foreground flag and the
 * game_version reply. The flag is set by onResume during setup and cleared by pause, and the reply
 * must match the package's versionName, which is 1.0.
 */
package com.pellavia.legend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.pellavia.MooHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	@Test
	public void launcherStartsTheGameWhichRepliesItsVersion() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The launch intent resolves through the manifest's launcher entry, which must name
		// GameActivity.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(GameActivity.class.getName(), launch.getComponent().getClassName());
		ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class, launch).setup();
		assertTrue(GameActivity.isForeground);

		String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		assertEquals("1.0", version);
		assertEquals(version, new JSONObject(MooHelper.process("{\"type\":\"game_version\"}")).getString("version"));

		game.pause();
		assertFalse(GameActivity.isForeground);
	}
}
