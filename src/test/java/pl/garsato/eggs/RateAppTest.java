/*
 * Checks RateApp across real activity launches, which share the application's preferences within
 * the test: the fifth launch asks, Later resets the count so five more ask again, and Rate opens
 * the market page and stops the asking.
 */
package pl.garsato.eggs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RateAppTest {

	/** Launches the game, asking nothing before the last launch, and gives what that one asked. */
	private static AlertDialog launches(int times) {
		// Clears the latest dialog so that the null checks see only what these launches show; a
		// prompt before the last launch fails the test.
		ShadowAlertDialog.reset();
		for (int i = 0; i < times; i++) {
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
			Host.launch();
		}
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void asksFromTheFifthLaunchLaterWaitsFiveMoreAndRateEndsIt() {
		Host.click(launches(5), AlertDialog.BUTTON_NEUTRAL);
		AlertDialog again = launches(5);
		assertNotNull(again);
		Host.click(again, AlertDialog.BUTTON_POSITIVE);
		assertEquals(Uri.parse("market://details?id=pl.garsato.eggs"),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());
		assertNull(launches(1));
	}
}
