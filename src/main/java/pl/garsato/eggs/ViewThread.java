/*
 * A game loop thread that locks the surface canvas each pass and, while RUNNING, counts frames to
 * trigger egg moves and new eggs on the Surface. It then draws and sleeps out the rest of a 66 ms
 * frame. Passes that overrun get up to two extra updates without drawing. The loop continues until
 * setRunning(false), and setMode notifies a state listener before switching.
 */
package pl.garsato.eggs;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

public class ViewThread extends Thread {
	public static final int PAUSE = 0;
	public static final int READY = 1;
	public static final int RUNNING = 2;
	public static final int LOSE = 3;
	public static final int DIALOG = 4;
	public static final int SUBDIALOG = 5;
	public static final String TAG = "eggs";
	/**
	 * 66 ms is roughly 1000/15, matching MAX_FPS.
	 */
	private static final int FRAME_PERIOD = 66;
	private static final int MAX_FPS = 15;
	private static final int MAX_FRAME_SKIPS = 2;
	protected SettingsActivity.OnSettingsChangedListener mOnSettingsChangedListener;

	public interface OnStateChangedListener {
		public void onStateChange(int oldState, int newState);
	}
	
	OnStateChangedListener mOnStateChangedListener = null; 
	
	private SurfaceHolder mHolder;
	private Surface mSurface;
	private int mMode = READY;
	private boolean mRun = false;
	
	/**
	 * Intervals in milliseconds, converted to frame counts in run.
	 */
	private int moveTime_ms = 1000; 
	private int newEggTime_ms = 1000; 
	
	public ViewThread(SurfaceHolder sh, Surface s) {
		super();
		mSurface = s;
		mHolder = sh;
		setName("EggViewThread");
	}

	public void setOnStateChangeListener(OnStateChangedListener l) {
		mOnStateChangedListener = l;
	}

	public void run() {
		Canvas canvas;

		long beginTime; 
		long timeDiff; 
		int sleepTime;
		int framesSkipped;
		int moveLoop = 0;
		int newEggLoop = 0;

		while (mRun) {
			canvas = null;
			try {
				canvas = mHolder.lockCanvas();
				// Holding the holder lock keeps other code synchronized on it from changing state
				// mid-frame.
				synchronized (mHolder) {
					beginTime = System.currentTimeMillis();
					framesSkipped = 0; 
					
					if (mMode == RUNNING){
						moveLoop++;
						// With 1000 ms the threshold is 1000*15/1000 = 15 frames, so eggs move
						// about once a second.
						if (moveLoop >= moveTime_ms*MAX_FPS/1000) {
							mSurface.moveEggs();
							moveLoop = 0;
						}

						newEggLoop++;
						if (newEggLoop >= newEggTime_ms*MAX_FPS/1000) {
							mSurface.newEgg();
							newEggLoop = 0;
						}	
						
						this.mSurface.doUpdate();
					}
					
					this.mSurface.doDraw(canvas);

					// A frame that took 20 ms sleeps 46 ms; one that took 100 ms gets sleepTime
					// -34.
					timeDiff = System.currentTimeMillis() - beginTime;
					sleepTime = (int) (FRAME_PERIOD - timeDiff);

					if (sleepTime > 0) {
						try {
							Thread.sleep(sleepTime);
						} catch (InterruptedException e) {
						}
					}

					// Catches up game logic without drawing. -34 gets one extra update, reaching
					// 32, and the catch-up stops after two.
					while (sleepTime < 0 && framesSkipped < MAX_FRAME_SKIPS && mMode == ViewThread.RUNNING) {
						this.mSurface.doUpdate();
						sleepTime += FRAME_PERIOD;
						framesSkipped++;
					}
				}
			} finally {
				// Unlocking in finally posts the canvas even if drawing threw, so the surface is
				// not left locked.
				if (canvas != null)
					mHolder.unlockCanvasAndPost(canvas);
			}
		}
	}

	public void setRunning(boolean run) { 
		mRun = run;
	}

	public void setMoveTime(int _moveTime) {
		this.moveTime_ms = _moveTime;
	}

	public void setNewEggTime(int _newEggTime) {
		this.newEggTime_ms = _newEggTime;
	}

	/**
	 * The listener sees the old and new mode before mMode changes.
	 */
	public void setMode(int mode) {
		if (mOnStateChangedListener != null) {
			mOnStateChangedListener.onStateChange(mMode, mode);
		}
		this.mMode = mode;
	}

	public int getMode() {
		return mMode;
	}
}
