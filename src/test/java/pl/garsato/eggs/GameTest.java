/*
 * Drives the game through Host with the surface's thread stopped, so each egg, tap and draw is a
 * direct call, and most assertions read the state the surface saves into a Bundle. Each test
 * starts from a launched activity whose surface was laid out at 1280x720 and then resumed with a
 * tap in the middle. Settings are written straight to the default preferences after launch, and
 * the tests expect the game to pick them up at its next egg, catch or draw. Leaving and coming
 * back is played by calling Host.layOut again on the same activity.
 */
package pl.garsato.eggs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import com.scoreninja.adapter.ScoreNinjaAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;

/** Play, drawing, and save and restore, as a player taps them and as ViewThread.run ticks them. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
	/**
	 * Kept, not only its activity, so that the save and restore test can recreate the activity.
	 */
	private ActivityController<mainAvtivity> controller;
	private mainAvtivity activity;
	private Surface surface;

	@Before
	public void startPlaying() {
		// Host.layOut ends with the surface destroyed, so no thread ticks while a test runs; the
		// tap at RESUME then gives the RUNNING mode that the first test checks.
		controller = Host.launch();
		activity = controller.get();
		surface = Host.layOut(activity);
		Host.tap(surface, Host.RESUME);
	}

	/**
	 * A new editor on each call; every caller commits at once, so the value is stored before the
	 * next call into the game.
	 */
	private SharedPreferences.Editor settings() {
		return PreferenceManager.getDefaultSharedPreferences(activity).edit();
	}

	@Test
	public void playCatchesMissesEndsAndStartsAgain() {
		assertEquals(ViewThread.RUNNING, surface.getThread().getMode());
		for (int position : new int[] {Surface.RIGHT_UP, Surface.RIGHT_DOWN, Surface.LEFT_DOWN, Surface.LEFT_UP}) {
			// The saved WOLF_POSITION must equal the Surface constant whose button point was
			// tapped, for each of the four chutes.
			Host.tap(surface, Host.BUTTONS[position]);
			assertEquals(position, Host.state(surface).getInt("WOLF_POSITION"));
		}

		// On Easy one catch scores 1; two misses leave the score at 1 and FAIL_COUNT at 2 with the
		// game still RUNNING, and the third miss turns the mode to LOSE.
		Host.rollEgg(surface, true);
		assertEquals(1, Host.state(surface).getInt("SCORE"));
		Host.rollEgg(surface, false);
		Host.rollEgg(surface, false);
		assertEquals(1, Host.state(surface).getInt("SCORE"));
		assertEquals(2, Host.state(surface).getInt("FAIL_COUNT"));
		assertEquals(ViewThread.RUNNING, surface.getThread().getMode());
		Host.rollEgg(surface, false);
		assertEquals(ViewThread.LOSE, surface.getThread().getMode());

		// The player leaves and comes back: the surface is made again, READY.
		Host.layOut(activity);
		Host.tap(surface, Host.RESUME);
		assertEquals(ViewThread.RUNNING, surface.getThread().getMode());
		// Resuming after LOSE starts a new game, so score and fail count are back to 0.
		assertEquals(0, Host.state(surface).getInt("SCORE"));
		assertEquals(0, Host.state(surface).getInt("FAIL_COUNT"));
	}

	@Test
	public void hardScoresTwoAndLevelsUpAfterTenCatchesWithShorterPeriods() {
		settings().putString("settings_difficulty_list", Surface.HARD).commit();
		// Hard is set after launch, yet nine catches must give 9 * 2 = 18 points while the level
		// stays at 1.
		for (int i = 0; i < 9; i++) Host.rollEgg(surface, true);
		assertEquals(18, Host.state(surface).getInt("SCORE"));
		assertEquals(1, Host.state(surface).getInt("LEVEL"));
		// The tenth catch raises LEVEL to 2 and clears LEVEL_SCORE; both periods then read 800 ms.
		Host.rollEgg(surface, true);
		assertEquals(2, Host.state(surface).getInt("LEVEL"));
		assertEquals(0, Host.state(surface).getInt("LEVEL_SCORE"));
		assertEquals(800, (int) Host.field(surface.getThread(), "moveTime_ms"));
		assertEquals(800, (int) Host.field(surface.getThread(), "newEggTime_ms"));
		// The player leaves and comes back: the new surface's thread keeps the level's pace.
		Host.layOut(activity);
		// The periods are private fields, so Host.field reads them by reflection; a renamed field
		// fails the test with an AssertionError.
		assertEquals(800, (int) Host.field(surface.getThread(), "moveTime_ms"));
		assertEquals(800, (int) Host.field(surface.getThread(), "newEggTime_ms"));
	}

	@Test
	public void easyDrawsLeaveSomeTicksWithoutAnEgg() {
		// newEgg is called 64 times with no moveEggs between, so the list size counts the eggs
		// added: at least one, and fewer than 64.
		for (int i = 0; i < 64; i++) surface.newEgg();
		int eggs = Host.<List<?>>field(surface, "mEggsArray").size();
		assertTrue(eggs > 0 && eggs < 64);
	}

	@Test
	public void gameOverSubmitsOnlyAScoreOverZeroToTheLeaderboard() {
		// With the leaderboard app installed, a game lost at score 0 must start no activity.
		Host.installLeaderboard();
		for (int i = 0; i < 3; i++) Host.rollEgg(surface, false);
		assertEquals(ViewThread.LOSE, surface.getThread().getMode());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		Host.layOut(activity);
		Host.tap(surface, Host.RESUME);
		// After the restart one catch and three misses end a game at score 1, which must start an
		// intent to the board's package carrying score 1.
		Host.rollEgg(surface, true);
		for (int i = 0; i < 3; i++) Host.rollEgg(surface, false);
		Intent submitted = shadowOf(activity).getNextStartedActivity();
		assertEquals(ScoreNinjaAdapter.PACKAGE, submitted.getPackage());
		assertEquals(1, submitted.getIntExtra("score", 0));
	}

	@Test
	public void soundAndVibrationOnlyWhenTheirSettingsAreOn() {
		// The SoundPool sits two private fields deep, in the surface's mSound object, so
		// Host.field is chained to reach it for its Robolectric shadow.
		ShadowSoundPool sounds = shadowOf((SoundPool) Host.field(Host.field(surface, "mSound"), "mSoundPool"));
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		// Off runs first: a catch and a miss must play none of the three sounds and leave the
		// vibrator at 0 ms. With both on, the same two eggs must play all three and the shadow
		// must show 350 ms.
		for (boolean on : new boolean[] {false, true}) {
			settings().putBoolean("settings_sound", on).commit();
			settings().putBoolean("settings_vibra", on).commit();
			Host.rollEgg(surface, true);
			Host.rollEgg(surface, false);
			assertEquals(on, sounds.wasResourcePlayed(R.raw.catch_sound));
			assertEquals(on, sounds.wasResourcePlayed(R.raw.egg_break_sound));
			assertEquals(on, sounds.wasResourcePlayed(R.raw.move_sound));
			assertEquals(on ? 350 : 0, shadowOf(vibrator).getMilliseconds());
		}
	}

	@Test
	public void drawsEachModeInBothStylesAndGameOverWithTheScore() {
		Host.rollEgg(surface, true);
		final List<String> texts = new ArrayList<String>();
		// Records every drawText string before drawing it on a real 1280x720 bitmap, so the test
		// can check which texts each mode draws.
		Canvas canvas = new Canvas(Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
				super.drawText(text, x, y, paint);
			}
		};
		for (String style : new String[] {Surface.RETRO, Surface.MODERN}) {
			settings().putString("settings_style_list", style).commit();
			surface.newEgg();
			// Walks every mode number from PAUSE to SUBDIALOG, which relies on those constants
			// being consecutive; only PAUSE draws Pause, and only LOSE draws Game Over and the
			// score line, whose two spaces must match.
			for (int mode = ViewThread.PAUSE; mode <= ViewThread.SUBDIALOG; mode++) {
				surface.getThread().setMode(mode);
				texts.clear();
				surface.doDraw(canvas);
				assertTrue(texts.contains("Score: 1"));
				assertEquals(mode == ViewThread.PAUSE, texts.contains("Pause"));
				assertEquals(mode == ViewThread.LOSE, texts.contains("Game Over"));
				assertEquals(mode == ViewThread.LOSE, texts.contains("Your score:  1"));
			}
		}
	}

	@Test
	public void saveAndRestoreKeepTheGameAndComeBackPaused() {
		// Ten catches reach level 2, the miss adds a fail, the wolf moves and two settings change,
		// so most saved values differ from a new game's.
		for (int i = 0; i < 10; i++) Host.rollEgg(surface, true);
		Host.rollEgg(surface, false);
		Host.tap(surface, Host.BUTTONS[Surface.RIGHT_DOWN]);
		settings().putString("settings_style_list", Surface.RETRO).commit();
		settings().putBoolean("settings_sound", false).commit();
		Bundle saved = Host.state(surface);

		// recreate takes Android's save and restore path into a new activity; each of the nine
		// saved keys must come back equal, with the mode PAUSE and the level's 800 ms move time.
		controller.recreate();
		Surface restored = controller.get().mSurface;
		Bundle state = Host.state(restored);
		for (String key : saved.keySet()) assertEquals(key, saved.get(key), state.get(key));
		// Pins the key count, so a key added to saveState without a restore check fails here.
		assertEquals(9, saved.size());
		assertEquals(ViewThread.PAUSE, restored.getThread().getMode());
		assertEquals(800, (int) Host.field(restored.getThread(), "moveTime_ms"));
	}
}
