package com.pellavia.legend;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.telephony.TelephonyManager;

import com.pellavia.MooHelper;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/*
 * The start: Android launches GameActivity, and this plays the engine's scripts,
 * handing each line of the file named by -Dmessages to MooHelper.process and printing the reply.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
	@Test
	public void start() throws Exception {
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		// the phone's own ID, which a real device has and Robolectric's lacks
		shadowOf(game.getSystemService(TelephonyManager.class)).setDeviceId("490154203237518");
		for (String line : Files.readAllLines(Paths.get(System.getProperty("messages")))) {
			String reply = MooHelper.process(line);
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println(line + " -> " + reply);
		}
	}
}
