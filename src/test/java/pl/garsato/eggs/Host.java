package pl.garsato.eggs;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.util.List;

import com.scoreninja.adapter.ScoreNinjaAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part for the tests: Robolectric starts mainAvtivity as Android would, this calls the
 * surface callbacks, taps the screen and clicks dialog buttons.
 */
final class Host {
	/** Points inside the Modern layout's buttons for a 1280x720 surface, indexed by chute. */
	static final float[][] BUTTONS = {{40, 500}, {40, 700}, {1240, 500}, {1240, 700}};
	static final float[] RESUME = {640, 360};

	static ActivityController<mainAvtivity> launch() {
		return Robolectric.buildActivity(mainAvtivity.class).setup();
	}

	/**
	 * The surface is made and laid out at 1280x720; then it is destroyed so that the thread has
	 * ended and the test's calls are the only ticks.
	 */
	static Surface layOut(mainAvtivity activity) {
		Surface surface = activity.mSurface;
		surface.surfaceCreated(surface.getHolder());
		surface.surfaceChanged(surface.getHolder(), 0, 1280, 720);
		surface.surfaceDestroyed(surface.getHolder());
		return surface;
	}

	static void tap(Surface surface, float[] point) {
		surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
	}

	/** A new egg rolls its five frames with the wolf in its chute or in the next one. */
	static void rollEgg(Surface surface, boolean caught) {
		List<Egg> eggs = field(surface, "mEggsArray");
		while (eggs.isEmpty()) surface.newEgg();
		int slot = eggs.get(0).getSlot();
		tap(surface, BUTTONS[caught ? slot : (slot + 1) % 4]);
		for (int i = 0; i < 5; i++) {
			surface.moveEggs();
			surface.doUpdate();
		}
	}

	static Bundle state(Surface surface) {
		Bundle state = new Bundle();
		surface.saveState(state);
		return state;
	}

	static void installLeaderboard() {
		PackageInfo board = new PackageInfo();
		board.packageName = ScoreNinjaAdapter.PACKAGE;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(board);
	}

	static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) {
		try {
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return (T) field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
