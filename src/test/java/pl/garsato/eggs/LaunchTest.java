/*
 * Checks the first launch: the content view holds the surface first and the ad banner second,
 * preferences default to Easy, Modern, sound and vibration on, and laying the surface out leaves
 * its thread alive in READY.
 */
package pl.garsato.eggs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the game as Android would, then plays the host's part of the surface life cycle. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launchEndsInReadyWithTheThreadRunning() {
		mainAvtivity activity = Host.launch().get();

		// Children are checked by index, so a view placed ahead of the surface breaks this test.
		ViewGroup content = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(content.getChildAt(0) instanceof Surface);
		assertTrue(content.getChildAt(1) instanceof AdView);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		assertEquals(Surface.EASY, prefs.getString("settings_difficulty_list", null));
		assertEquals(Surface.MODERN, prefs.getString("settings_style_list", null));
		assertTrue(prefs.getBoolean("settings_sound", false));
		assertTrue(prefs.getBoolean("settings_vibra", false));

		Surface surface = activity.mSurface;
		surface.surfaceCreated(surface.getHolder());
		surface.surfaceChanged(surface.getHolder(), 0, 1280, 720);
		ViewThread thread = surface.getThread();
		assertTrue(thread.isAlive());
		assertEquals(ViewThread.READY, thread.getMode());
		// Destroyed here so the thread does not outlive the test.
		surface.surfaceDestroyed(surface.getHolder());
	}
}
