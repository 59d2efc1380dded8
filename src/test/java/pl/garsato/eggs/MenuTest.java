/*
 * Plays the menu as the framework calls it: choose opens the options panel, selects one item and
 * closes the panel, so each item runs between onMenuOpened, which the tests expect to set DIALOG,
 * and onOptionsMenuClosed, which must bring back the mode held before. Items that open a dialog or
 * another activity leave the game in SUBDIALOG; a dialog button or the returned result then
 * decides the mode. Dialogs are clicked or cancelled through Robolectric shadows, with the main
 * looper idled so their listeners run before the assertions.
 */
package pl.garsato.eggs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;

import com.scoreninja.adapter.ScoreNinjaAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** The options menu, its items and the Back key, as a player uses them. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	private mainAvtivity activity;
	private Surface surface;
	private Menu menu;

	/**
	 * The surface is laid out with its thread ended, and no tap follows, so the game starts READY;
	 * the RoboMenu is filled by the activity itself, so items are found by their ids.
	 */
	private void start() {
		activity = Host.launch().get();
		surface = Host.layOut(activity);
		menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
	}

	private void choose(int item) {
		activity.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(item));
		activity.onOptionsMenuClosed(menu);
	}

	private int mode() {
		return surface.getThread().getMode();
	}

	/**
	 * Cancelling is distinct from any button; idling the main looper runs the cancel listener
	 * before the assertion.
	 */
	private static void cancel(AlertDialog dialog) {
		dialog.cancel();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void pressBack() {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void theOpenMenuHoldsTheGameInDialogAndClosingRestoresItsMode() {
		start();
		Host.tap(surface, Host.RESUME);
		activity.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, menu);
		assertEquals(ViewThread.DIALOG, mode());
		activity.onOptionsMenuClosed(menu);
		assertEquals(ViewThread.RUNNING, mode());
	}

	@Test
	public void newGameWithNoScoreStartsAtOnceWithTheStoredStyleAndDifficulty() {
		// Written before launch, so the new game must take Retro and Hard from storage; with score
		// 0 no dialog asks first and the game is RUNNING at once.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("settings_style_list", Surface.RETRO)
				.putString("settings_difficulty_list", Surface.HARD).commit();
		start();
		choose(R.id.mnu_newgame);
		assertEquals(ViewThread.RUNNING, mode());
		assertEquals(Surface.RETRO, Host.state(surface).getString("GAME_STYLE"));
		assertEquals(Surface.HARD, Host.state(surface).getString("DIFFICULTY"));
	}

	@Test
	public void newGameWithAScoreAsksFirstAndCancelKeepsIt() {
		start();
		Host.tap(surface, Host.RESUME);
		Host.rollEgg(surface, true);
		choose(R.id.mnu_newgame);
		// With score 1 New game asks first: the negative button keeps the score and leaves the
		// game READY, and cancelling the dialog does the same.
		Host.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(ViewThread.READY, mode());
		assertEquals(1, Host.state(surface).getInt("SCORE"));
		choose(R.id.mnu_newgame);
		cancel(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(ViewThread.READY, mode());

		choose(R.id.mnu_newgame);
		// Only the positive button starts the new game, RUNNING with score 0.
		Host.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(ViewThread.RUNNING, mode());
		assertEquals(0, Host.state(surface).getInt("SCORE"));
	}

	@Test
	public void globalRankShowsTheBoardAndKeepsSubdialog() {
		Host.installLeaderboard();
		start();
		// Global rank must leave SUBDIALOG after the menu closes and start the board for a result
		// with -1 as its score.
		choose(R.id.mnu_rank);
		assertEquals(ViewThread.SUBDIALOG, mode());
		Intent shown = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(ScoreNinjaAdapter.PACKAGE, shown.getPackage());
		assertEquals(-1, shown.getIntExtra("score", 0));
	}

	@Test
	public void settingsChangesReachTheGameAndTheResultSetsReady() {
		start();
		choose(R.id.menu_settings);
		assertEquals(ViewThread.SUBDIALOG, mode());
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// The settings screen is started for a result with request code 555; receiveResult later
		// hands the same intent back.
		assertEquals(555, started.requestCode);
		// Built from the started intent; each change made on it must reach the game before the
		// screen closes.
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started.intent).setup().get();

		ListPreference style = (ListPreference) settings.findPreference("settings_style_list");
		// Each list's summary shows its current value and follows setValue.
		assertEquals(Surface.MODERN, style.getSummary());
		style.setValue(Surface.RETRO);
		assertEquals(Surface.RETRO, style.getSummary());
		// Choosing Retro must reload the background from the Retro resource at once.
		assertEquals(R.drawable.background_retro,
				shadowOf((Bitmap) Host.field(surface, "mBackgroundBmp")).getCreatedFromResId());
		// (60, 540) is in the Retro layout's left down button, and in the Modern one's left up.
		Host.tap(surface, new float[] {60, 540});
		assertEquals(Surface.LEFT_DOWN, Host.state(surface).getInt("WOLF_POSITION"));

		ListPreference difficulty = (ListPreference) settings.findPreference("settings_difficulty_list");
		assertEquals(Surface.EASY, difficulty.getSummary());
		difficulty.setValue(Surface.HARD);
		assertEquals(Surface.HARD, difficulty.getSummary());
		// Hard must reach the saved DIFFICULTY, and after it the mode must read RUNNING.
		assertEquals(Surface.HARD, Host.state(surface).getString("DIFFICULTY"));
		assertEquals(ViewThread.RUNNING, mode());

		((CheckBoxPreference) settings.findPreference("settings_sound")).setChecked(false);
		((CheckBoxPreference) settings.findPreference("settings_vibra")).setChecked(false);
		assertFalse(Host.state(surface).getBoolean("SOUND_ON"));
		assertFalse(Host.state(surface).getBoolean("VIBRA_ON"));

		settings.finish();
		// Even a cancelled result must leave the game READY.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		assertEquals(ViewThread.READY, mode());
	}

	/**
	 * performClick starts the preference's intent; the application's shadow records it, so the
	 * next started activity is the one this click made.
	 */
	private static Intent click(SettingsActivity settings, String key) {
		settings.findPreference(key).performClick(settings.getPreferenceScreen());
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void rateOtherAppsAndEmailStartTheirIntents() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Rate and Other open market pages; Email is wrapped in a chooser whose EXTRA_INTENT holds
		// the plain-text send with its address and subject.
		assertEquals(Uri.parse("market://details?id=pl.garsato.eggs"), click(settings, "rate").getData());
		assertEquals(Uri.parse("http://market.android.com/developer?pub=SampleStudio"), click(settings, "other").getData());
		Intent chooser = click(settings, "email");
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("text/plain", email.getType());
		assertEquals("support@samplestudio.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Eggs game", email.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void backAndExitAskFirstNoRestoresTheModeYesFinishes() {
		start();
		Host.tap(surface, Host.RESUME);
		// Back from RUNNING asks to exit and holds SUBDIALOG; No brings back RUNNING, and
		// cancelling the dialog also leaves RUNNING.
		pressBack();
		assertEquals(ViewThread.SUBDIALOG, mode());
		Host.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(ViewThread.RUNNING, mode());
		pressBack();
		cancel(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(ViewThread.RUNNING, mode());

		choose(R.id.mnu_exit);
		assertEquals(ViewThread.SUBDIALOG, mode());
		Host.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(ViewThread.RUNNING, mode());
		assertFalse(activity.isFinishing());

		// Exit from the menu asks the same way; only Yes finishes the activity.
		choose(R.id.mnu_exit);
		Host.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void noRestoresTheModeOfTheThreadMadeWithANewSurface() {
		// After an OK settings result and a second layOut, the tap sets RUNNING on the new
		// surface's thread, and No on the Back dialog must bring back that RUNNING.
		start();
		choose(R.id.menu_settings);
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, null);
		Host.layOut(activity);
		Host.tap(surface, Host.RESUME);
		pressBack();
		Host.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(ViewThread.RUNNING, mode());
	}
}
