/*
 * Runs an egg-catching game on a SurfaceView. It creates a ViewThread, hands it this view, and
 * exposes doUpdate, moveEggs, newEgg and doDraw as public steps for it, while touches move the
 * wolf between four positions that match four egg slots. Layout is computed per surface size by
 * fitting a fixed 1024x600 game area into the view and deriving every rectangle from fractions of
 * it; bitmaps come from one of two style sets. Score, level, fails and wolf position live in
 * fields shared by UI callbacks and the thread, and newGame and setGameStyle hold the holder lock
 * while rebuilding them. State round-trips through saveState and restoreState, and settings
 * changes arrive through the shared preference listener.
 */
package pl.garsato.eggs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.scoreninja.adapter.ScoreNinjaAdapter;

import java.util.ArrayList;
import java.util.Random;

/**
 * Listens to three sources: surface lifecycle, preference changes and thread mode changes, each
 * updating the shared fields below.
 */
public class Surface extends SurfaceView implements SurfaceHolder.Callback,
		SharedPreferences.OnSharedPreferenceChangeListener, ViewThread.OnStateChangedListener {

	public static final String TAG = "eggs";
	public static final String RETRO = "Retro";
	public static final String MODERN = "Modern";
	public static final String EASY = "Easy";
	public static final String HARD = "Hard";

	/**
	 * Design resolution; surfaceChanged scales this box uniformly to fit the view, so all layout
	 * fractions in initPaintRect refer to it.
	 */
	private static final int mGameWidth = 1024;
	private static final int mGameHeight = 600;

	/**
	 * Wolf positions; the values double as indexes into mSlotArray, whose entries initPaintRect
	 * adds in this same order, so doUpdate can compare an egg's slot with mWolfPosition directly.
	 */
	public static final int LEFT_UP = 0;
	public static final int LEFT_DOWN = 1;
	public static final int RIGHT_UP = 2;
	public static final int RIGHT_DOWN = 3;

	private Egg mEgg;

	private int mWolfPosition = LEFT_UP;
	private String mGameStyle = RETRO;
	private String mDifficulty = EASY;
	/**
	 * Mirrors the thread's mode through onStateChange. READY waits for the resume tap, and
	 * SUBDIALOG is set while the confirm dialog is open. Every mode except RUNNING draws an
	 * overlay.
	 */
	private int mGameState = ViewThread.READY;

	private boolean soundEnabled = true;
	private boolean vibraEnabled = true;

	/**
	 * mScore is the displayed total (two per catch on Hard); mLevelScore counts catches within the
	 * current level and resets on each level-up; failCount drives the fail icons and the loss at
	 * three.
	 */
	private int mScore = 0;
	private int mLevelScore = 0;
	private int failCount = 0;
	private int mLevel = 1;

	Context mContext;
	/**
	 * Adapter for the online score board, used to post a final score after a loss and to show the
	 * board from showScore.
	 */
	private ScoreNinjaAdapter scoreNinjaAdapter_easy;

	Typeface mDigitalFonts;
	Typeface mRussianFonts;
	Typeface mModernFonts;

	private SurfaceHolder mHolder;
	private ViewThread mThread;
	private SoundManager mSound;
	private Vibrator mVibrator;

	/**
	 * All rectangles are in view pixels and are rebuilt by initPaintRect whenever the surface size
	 * or the style changes.
	 */
	private RectF mBtnLURect, mBtnLDRect, mBtnRURect, mBtnRDRect;
	private RectF mFailRect1, mFailRect2, mFailRect3;
	private RectF mResumeCenterRect;
	private RectF mFullScreen;
	/**
	 * Four egg entry slots, ordered left-upper, left-lower, right-upper, right-lower to match the
	 * position constants.
	 */
	private ArrayList<RectF> mSlotArray;
	
	private Bitmap mResumeBtnBmp;

	/**
	 * Egg size placed at the origin; drawEggs offsets it by each egg's current coordinates.
	 */
	private RectF mRectEgg;
	private RectF mWolfLeft;
	private RectF mWolfRight;

	private Bitmap mBtnUBmp, mBtnDBmp;
	private Bitmap mWolfLUBmp, mWolfLDBmp, mWolfRUBmp, mWolfRDBmp;
	private Bitmap mEggBmp;
	private Bitmap mBackgroundBmp;
	private Bitmap mFailBmp;

	private ArrayList<Egg> mEggsArray;

	private Paint mTextBgPaint;
	private Paint mGameOverPaint;
	private Paint mScoreFont;
	private Paint mGOScoreFont;

	/**
	 * Reads sound, vibration, style and difficulty before anything is drawn and registers for
	 * later changes. The thread is only created here; surfaceCreated starts it once a surface
	 * exists, and bitmaps and layout also wait for the surface callbacks.
	 */
	public Surface(Context context) {
		super(context);

		mContext = context;

		setFocusable(true);

		SharedPreferences mSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		mSharedPreferences.registerOnSharedPreferenceChangeListener(this);

		soundEnabled = mSharedPreferences.getBoolean(
				"settings_sound", true);
		vibraEnabled = mSharedPreferences.getBoolean(
				"settings_vibra", true);

		// When no style is stored, Modern is used, overriding the field's Retro default.
		mGameStyle = mSharedPreferences.getString(
				"settings_style_list", MODERN);
		mDifficulty = mSharedPreferences.getString(
				"settings_difficulty_list", EASY);

		scoreNinjaAdapter_easy = new ScoreNinjaAdapter(mContext, "YOUR_APP_ID",
				"YOUR_PRIVATE_KEY");

		mDigitalFonts = Typeface.createFromAsset(context.getAssets(),
				"fonts/segment.ttf");
		mRussianFonts = Typeface.createFromAsset(context.getAssets(),
				"fonts/russ.ttf");
		mModernFonts = Typeface.createFromAsset(context.getAssets(),
				"fonts/modern.ttf");

		getHolder().addCallback(this);
		mHolder = getHolder();
		// In a new instance mThread is still null here, so this builds the first thread.
		if (mThread == null) {
			mThread = new ViewThread(mHolder, this);
			mThread.setOnStateChangeListener(this);
		}

		mSound = new SoundManager(context);
		mVibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);

		mEggsArray = new ArrayList<Egg>();
		mSlotArray = new ArrayList<RectF>();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

		// Uniform scale that fits 1024x600 inside the view: the larger ratio wins so neither side
		// overflows. For a 1280x800 view, ratio = max(0.8, 0.75) = 0.8, giving 1280x750, centered
		// with a 25-pixel band above and below.
		float mRatio = Math.max((float) mGameWidth / (float) width,
				(float) mGameHeight / (float) height);

		int mNewWidth = (int) ((float) mGameWidth / mRatio);
		int mNewHeight = (int) ((float) mGameHeight / mRatio);

		// mFullScreen is the letterboxed game area; every later rectangle is built from its left,
		// top, width and height.
		mFullScreen = new RectF((width - mNewWidth) / 2,
				(height - mNewHeight) / 2,
				(width - mNewWidth) / 2 + mNewWidth, (height - mNewHeight) / 2
						+ mNewHeight);

		// Layout depends on mFullScreen, so it is rebuilt on every size change.
		initPaintRect();

	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {

		// Bitmaps are decoded each time a surface is created, for whatever style is current then.
		loadResources(mContext);

		// A thread that has ended cannot be started again, so a fresh one is made, with the
		// timings of the current level.
		if (mThread.getState() == Thread.State.TERMINATED) {
			mThread = new ViewThread(mHolder, this);
			mThread.setMoveTime(levelTime());
			mThread.setNewEggTime(levelTime());
			mThread.setRunning(true);
			mThread.start();
		} else {
			// The first surface starts the thread built in the constructor.
			mThread.setRunning(true);
			mThread.start();
		}
		// Each new surface starts READY, so play resumes only after the resume button is tapped.
		mGameState = ViewThread.READY;
		mThread.setMode(ViewThread.READY);
		mThread.setOnStateChangeListener(this);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {

		// Stops the loop and waits for the thread to end before the surface goes away; an
		// interrupted join is ignored and retried, so this returns only after the thread has
		// finished.
		boolean retry = true;
		mThread.setRunning(false);
		while (retry) {
			try {
				mThread.join();
				retry = false;
			} catch (InterruptedException e) {

			}
		}
	}

	/**
	 * Builds paints and all draw and hit rectangles from mFullScreen for the current style, so it
	 * must run after surfaceChanged has set mFullScreen, and again after a style change. Any style
	 * other than Retro gets the modern layout. Positions are fractions of the game area plus its
	 * offset, cast to int to land on whole pixels.
	 */
	private void initPaintRect() {
		mTextBgPaint = new Paint();
		mTextBgPaint.setColor(Color.BLACK);
		// Alpha 170 of 255 makes the overlay dim the game rather than hide it.
		mTextBgPaint.setAlpha(170);

		mGameOverPaint = new Paint();
		mGameOverPaint.setColor(Color.WHITE);
		// Text sizes scale with the game area's height: a tenth for headlines, a twentieth for
		// score lines.
		mGameOverPaint.setTextSize((int) (mFullScreen.height() / 10));
		mGameOverPaint.setTextAlign(Paint.Align.CENTER);
		mGameOverPaint.setAntiAlias(true);

		mScoreFont = new Paint();
		mScoreFont.setColor(Color.BLACK);
		mScoreFont.setTextSize(mFullScreen.height() / 20);

		mGOScoreFont = new Paint();
		mGOScoreFont.setColor(0xFF459C5E);
		mGOScoreFont.setTypeface(mModernFonts);
		mGOScoreFont.setTextSize(mFullScreen.height() / 20);
		
		if (mGameStyle.equals(RETRO)) {
			mGameOverPaint.setTypeface(mModernFonts);
			mScoreFont.setTypeface(mDigitalFonts);
			
			mRectEgg = new RectF(0, 0, (int) (0.0215 * mFullScreen.width()),
					(int) (0.0367 * mFullScreen.height()));

			mSlotArray.clear();
			
			// Slot order here must match LEFT_UP, LEFT_DOWN, RIGHT_UP, RIGHT_DOWN, since newEgg
			// uses the list index as the egg's slot.
			mSlotArray.add(new RectF(
					(int) (0.1855f * mFullScreen.width() + mFullScreen.left),
					(int) (0.3617f * mFullScreen.height() + mFullScreen.top),
					(int) (0.29f * mFullScreen.width() + mFullScreen.left),
					(int) (0.43f * mFullScreen.height() + mFullScreen.top)));
			
			mSlotArray.add(new RectF(
					(int) (0.1855f * mFullScreen.width() + mFullScreen.left),
					(int) (0.52f * mFullScreen.height() + mFullScreen.top),
					(int) (0.29f * mFullScreen.width() + mFullScreen.left),
					(int) (0.58f * mFullScreen.height() + mFullScreen.top)));
			
			mSlotArray.add(new RectF(
					(int) (0.8f * mFullScreen.width() + mFullScreen.left),
					(int) (0.3617f * mFullScreen.height() + mFullScreen.top),
					(int) (0.69f * mFullScreen.width() + mFullScreen.left),
					(int) (0.43f * mFullScreen.height() + mFullScreen.top)));
			
			mSlotArray.add(new RectF(
					(int) (0.8f * mFullScreen.width() + mFullScreen.left),
					(int) (0.52f * mFullScreen.height() + mFullScreen.top),
					(int) (0.69f * mFullScreen.width() + mFullScreen.left),
					(int) (0.58f * mFullScreen.height() + mFullScreen.top)));
			
			mWolfLeft = new RectF(
					(int) (0.2734f * mFullScreen.width() + mFullScreen.left),
					(int) (0.3500f * mFullScreen.height() + mFullScreen.top),
					(int) (0.5010f * mFullScreen.width() + mFullScreen.left),
					(int) (0.8283f * mFullScreen.height() + mFullScreen.top));
			
			mWolfRight = new RectF(
					(int) (0.5107f * mFullScreen.width() + mFullScreen.left),
					(int) (0.3600f * mFullScreen.height() + mFullScreen.top),
					(int) (0.7412f * mFullScreen.width() + mFullScreen.left),
					(int) (0.8317f * mFullScreen.height() + mFullScreen.top));
			
			// Fail icons are squares one twentieth of the height, in a row starting at the
			// horizontal center, 1.3 text sizes below the score baseline, just under the level
			// line drawScore puts one text size lower. With a game area from top 25 to bottom 775,
			// that baseline is (775 + 75) / 4 = 212.5.
			int mFailBmpSize = (int) (mFullScreen.height() / 20);
			mFailRect1 = new RectF(
					(int) ((mFullScreen.right + mFullScreen.left) / 2f),
					(int) ((mFullScreen.bottom + mFullScreen.top * 3f) / 4f
							+ mScoreFont.getTextSize() * 1.3),
					(int) ((mFullScreen.right + mFullScreen.left) / 2f)
							+ mFailBmpSize, (int) ((mFullScreen.bottom
							+ mFullScreen.top * 3f) / 4f
							+ mScoreFont.getTextSize() * 1.3) + mFailBmpSize);
			// Each next icon starts at the previous one's right edge, so the three sit side by
			// side.
			mFailRect2 = new RectF(mFailRect1.right, mFailRect1.top,
					mFailRect1.right + mFailBmpSize, mFailRect1.top
							+ mFailBmpSize);
			mFailRect3 = new RectF(mFailRect2.right, mFailRect2.top,
					mFailRect2.right + mFailBmpSize, mFailRect2.top
							+ mFailBmpSize);

			// Retro buttons sit one margin in from the sides, with five margins under the lower
			// pair and between the pairs. For a 1280-wide area, margin = (int) 18.688 = 18 and
			// size = (int) 119.808 = 119, so the lower-left button spans from bottom - 209 to
			// bottom - 90.
			float ButtonMargin = (int) (0.0146 * mFullScreen.width());
			float ButtonsSize = (int) (0.0936 * mFullScreen.width());
			
			mBtnLDRect = new RectF(mFullScreen.left + ButtonMargin,
					(int) mFullScreen.bottom - 5 * ButtonMargin - ButtonsSize,
					ButtonMargin + ButtonsSize + mFullScreen.left,
					(int) mFullScreen.bottom - 5 * ButtonMargin);
			
			mBtnLURect = new RectF(mBtnLDRect.left, mBtnLDRect.top
					- ButtonsSize - 5 * ButtonMargin, mBtnLDRect.right,
					mBtnLDRect.top - 5 * ButtonMargin);

			mBtnRDRect = new RectF(
					(int) mFullScreen.right - ButtonMargin - ButtonsSize,
					(int) mFullScreen.bottom - 5 * ButtonMargin - ButtonsSize,
					(int) mFullScreen.right - ButtonMargin,
					(int) mFullScreen.bottom - 5 * ButtonMargin);
			
			mBtnRURect = new RectF(
					(int) mFullScreen.right - ButtonMargin - ButtonsSize,
					mBtnRDRect.top - ButtonsSize - 5
					* ButtonMargin, (int) mFullScreen.right - ButtonMargin,
					mBtnRDRect.top - 5 * ButtonMargin);
			
			// The resume button is a square of twice this half-size centered in the game area;
			// onTouchEvent tests taps against the same rectangle.
			float ResumeSize = (int) (0.0736 * mFullScreen.width());
			mResumeCenterRect = new RectF(mFullScreen.centerX() - ResumeSize,
					mFullScreen.centerY() - ResumeSize, mFullScreen.centerX()
							+ ResumeSize, mFullScreen.centerY() + ResumeSize);
		} else {
			// Modern style recolours the score text and uses the modern font instead of the
			// digital one.
			mGameOverPaint.setTypeface(mModernFonts);
			mScoreFont.setColor(0xFF459C5E);
			mScoreFont.setTypeface(mModernFonts);

			mRectEgg = new RectF(0, 0, (int) (0.0215 * mFullScreen.width()),
					(int) (0.0367 * mFullScreen.height()));

			mSlotArray.clear();

			mSlotArray.add(new RectF(
					(int) (0.045 * mFullScreen.width() + mFullScreen.left),
					(int) (0.3950f * mFullScreen.height() + mFullScreen.top),
					(int) (0.1400f * mFullScreen.width() + mFullScreen.left),
					(int) (0.4833f * mFullScreen.height() + mFullScreen.top)));

			mSlotArray.add(new RectF(
					(int) (0.045f * mFullScreen.width() + mFullScreen.left),
					(int) (0.5900f * mFullScreen.height() + mFullScreen.top),
					(int) (0.1400f * mFullScreen.width() + mFullScreen.left),
					(int) (0.6760f * mFullScreen.height() + mFullScreen.top)));

			mSlotArray.add(new RectF(
					(int) (0.9350f * mFullScreen.width() + mFullScreen.left),
					(int) (0.3950f * mFullScreen.height() + mFullScreen.top),
					(int) (0.8450f * mFullScreen.width() + mFullScreen.left),
					(int) (0.4833f * mFullScreen.height() + mFullScreen.top)));

			mSlotArray.add(new RectF(
					(int) (0.9350f * mFullScreen.width() + mFullScreen.left),
					(int) (0.5900f * mFullScreen.height() + mFullScreen.top),
					(int) (0.8450f * mFullScreen.width() + mFullScreen.left),
					(int) (0.6760f * mFullScreen.height() + mFullScreen.top)));

			mWolfLeft = new RectF(
					(int) (0.1543f * mFullScreen.width() + mFullScreen.left),
					(int) (0.2167f * mFullScreen.height() + mFullScreen.top),
					(int) (0.5126f * mFullScreen.width() + mFullScreen.left),
					(int) (0.9267f * mFullScreen.height() + mFullScreen.top));
			mWolfRight = new RectF(
					(int) (0.5127f * mFullScreen.width() + mFullScreen.left),
					(int) (0.2167 * mFullScreen.height() + mFullScreen.top),
					(int) (0.8545f * mFullScreen.width() + mFullScreen.left),
					(int) (0.9267f * mFullScreen.height() + mFullScreen.top));

			int mFailBmpSize = (int) (mFullScreen.height() / 20);
			mFailRect1 = new RectF(
					(int) ((mFullScreen.right + mFullScreen.left) / 2f),
					(int) ((mFullScreen.bottom + mFullScreen.top * 3f) / 4f
							+ mScoreFont.getTextSize() * 1.3),
					(int) ((mFullScreen.right + mFullScreen.left) / 2f)
							+ mFailBmpSize, (int) ((mFullScreen.bottom
							+ mFullScreen.top * 3f) / 4f
							+ mScoreFont.getTextSize() * 1.3) + mFailBmpSize);
			mFailRect2 = new RectF(mFailRect1.right, mFailRect1.top,
					mFailRect1.right + mFailBmpSize, mFailRect1.top
							+ mFailBmpSize);
			mFailRect3 = new RectF(mFailRect2.right, mFailRect2.top,
					mFailRect2.right + mFailBmpSize, mFailRect2.top
							+ mFailBmpSize);

			float ButtonMargin = (int) (0.014 * mFullScreen.width());
			float ButtonsSize = (int) (0.0938 * mFullScreen.width());
			
			// Modern buttons touch the side and bottom edges, with only one margin between the
			// upper and lower button.
			mBtnLDRect = new RectF(mFullScreen.left, (int) mFullScreen.bottom
					- ButtonsSize, mFullScreen.left + ButtonsSize,
					(int) mFullScreen.bottom);
			mBtnLURect = new RectF(mBtnLDRect.left, mBtnLDRect.top
					- ButtonsSize - ButtonMargin, mBtnLDRect.right, mBtnLDRect.top
					- ButtonMargin);

			mBtnRDRect = new RectF((int) mFullScreen.right - ButtonsSize,
					(int) mFullScreen.bottom - ButtonsSize,
					(int) mFullScreen.right, (int) mFullScreen.bottom);
			mBtnRURect = new RectF(mBtnRDRect.left, mBtnRDRect.top
					- ButtonsSize - ButtonMargin, mBtnRDRect.right, mBtnRDRect.top
					- ButtonMargin);

			float ResumeSize = (int) (0.0736 * mFullScreen.width());
			mResumeCenterRect = new RectF(mFullScreen.centerX() - ResumeSize,
					mFullScreen.centerY() - ResumeSize, mFullScreen.centerX()
							+ ResumeSize, mFullScreen.centerY() + ResumeSize);
		}
	}

	/**
	 * Decodes the ten bitmaps for mGameStyle; any value other than Retro loads the modern set, so
	 * each style string still gets graphics.
	 */
	private void loadResources(Context c) {

		if (mGameStyle.equals(RETRO)) {

			mBackgroundBmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.background_retro);

			mResumeBtnBmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.play);
			
			mBtnUBmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.button_u_retro);
			mBtnDBmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.button_d_retro);

			mWolfLUBmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.wolf_lu_retro_s);
			mWolfLDBmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.wolf_ld_retro_s);
			mWolfRUBmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.wolf_ru_retro_s);
			mWolfRDBmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.wolf_rd_retro_s);

			mEggBmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.egg_retro);
			mFailBmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.fail_retro);
 
		} else {

			mBackgroundBmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.background_modern);
			
			mResumeBtnBmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.play);

			mBtnUBmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.button_u_modern);
			mBtnDBmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.button_d_modern);

			mWolfLUBmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.wolf_lu_modern);
			mWolfLDBmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.wolf_ld_modern);
			mWolfRUBmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.wolf_ru_modern);
			mWolfRDBmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.wolf_rd_modern);

			mEggBmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.egg_modern);
			mFailBmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.fail_modern);
		}
	}

	/**
	 * Paints one frame back to front: background, score, fail icons, buttons, eggs, wolf, and last
	 * the overlay so it dims everything beneath it. A null canvas draws nothing.
	 */
	public void doDraw(Canvas c) {
		if (c != null) {
			c.drawBitmap(mBackgroundBmp, null, mFullScreen, null);

			drawScore(c);
			drawFailChicken(c);
			drawButtons(c);
			drawEggs(c);
			drawWolf(c);
			
			if (mGameState != ViewThread.RUNNING)
				drawMessage(c);
		}
	}

	/**
	 * Judges every egg that has reached frame 5: a catch when its slot equals the wolf position,
	 * otherwise a fail. A catch adds one to mScore, two on Hard, but one to mLevelScore on both,
	 * so levels advance at the same pace on either difficulty.
	 */
	public void doUpdate() {
		for (int i = 0; i < mEggsArray.size(); i++) {
			Egg e = mEggsArray.get(i);

			if (e.getCurrentEggFrameNumber() == 5) {

				if (e.getSlot() == mWolfPosition) {
					mScore++;
					if (mDifficulty.equals(HARD))mScore++;
					mLevelScore++;
					mEggsArray.remove(e);
					if (soundEnabled)mSound.playSound(SoundManager.EGG_CATCH);

				} else {
					failCount++;
					mEggsArray.remove(e);
					if (soundEnabled)mSound.playSound(SoundManager.EGG_FALL);
					// Vibrates for 350 milliseconds on a missed egg.
					if (vibraEnabled)mVibrator.vibrate(350);
				}

			}
		}

		// A level needs exactly mLevel * 10 catches: 10 at level 1, 20 at level 2. Reaching it at
		// level 1 moves to level 2 with timings 1000 - 200 = 800, the same value levelTime gives
		// for level 2.
		if (mLevelScore == mLevel * 10) {

			mLevelScore = 0;
			mLevel++;
			mThread.setMoveTime(1000 - mLevel * 100);
			mThread.setNewEggTime(1000 - mLevel * 100);
		}

		// The third fail ends the game; the score is posted only when the score app is installed
		// and something was scored.
		if (failCount > 2) {
			mThread.setMode(ViewThread.LOSE);
			if (ScoreNinjaAdapter.isInstalled(mContext) && mScore > 0) {
				scoreNinjaAdapter_easy.show(mScore);
			}
		}

	}

	/**
	 * The score baseline is a quarter of the way down the game area at its horizontal center; the
	 * level line sits one text size below.
	 */
	private void drawScore(Canvas c) {
		c.drawText("Score: " + mScore,
				(mFullScreen.right + mFullScreen.left) / 2f,
				(mFullScreen.bottom + mFullScreen.top * 3f) / 4f, mScoreFont);
		c.drawText("Level: " + mLevel + "   " + mDifficulty,
				(mFullScreen.right + mFullScreen.left) / 2f,
				(mFullScreen.bottom + mFullScreen.top * 3f) / 4f
						+ mScoreFont.getTextSize(), mScoreFont);
	}

	/**
	 * Shows one icon per fail, up to three.
	 */
	private void drawFailChicken(Canvas c) {
		if (failCount > 0)
			c.drawBitmap(mFailBmp, null, mFailRect1, null);
		if (failCount > 1)
			c.drawBitmap(mFailBmp, null, mFailRect2, null);
		if (failCount > 2)
			c.drawBitmap(mFailBmp, null, mFailRect3, null);
	}

	/**
	 * Picks the overlay for the current mode from mGameState; doDraw never calls this in RUNNING,
	 * and unknown modes draw nothing.
	 */
	private void drawMessage(Canvas c) {
		switch (mGameState) {
		
		case ViewThread.PAUSE:
			c.drawPaint(mTextBgPaint);
			c.drawBitmap(mResumeBtnBmp, null, mResumeCenterRect, null);
			c.drawText("Pause", (mFullScreen.right + mFullScreen.left) / 2f,
					(mFullScreen.bottom + mFullScreen.top) / 3f, mGameOverPaint);
			break;
			
		case ViewThread.LOSE:
			c.drawPaint(mTextBgPaint);		
			c.drawText("Game Over", (mFullScreen.right + mFullScreen.left) / 2f,
					(mFullScreen.bottom + mFullScreen.top) / 3f, mGameOverPaint);
			// The text starts half the width of a three-digit sample left of center, so it keeps a
			// fixed x as the score grows instead of re-centering.
			c.drawText("Your score:  " + mScore,
					(mFullScreen.right + mFullScreen.left) / 2f
							- mGOScoreFont.measureText("Your score:  123") / 2f,
					(mFullScreen.bottom + mFullScreen.top) / 3f + mGameOverPaint.getTextSize(),
					mGOScoreFont);
			break;
			
		case ViewThread.DIALOG:
			c.drawPaint(mTextBgPaint);
			break;

		case ViewThread.SUBDIALOG:
			c.drawPaint(mTextBgPaint);
			break;
		
		case ViewThread.READY:
			c.drawPaint(mTextBgPaint);
			c.drawBitmap(mResumeBtnBmp, null, mResumeCenterRect, null);
			break;
		
		default:
			break;
		}
	}

	private void drawButtons(Canvas c) {
		c.drawBitmap(mBtnUBmp, null, mBtnRURect, null);
		c.drawBitmap(mBtnUBmp, null, mBtnLURect, null);
		c.drawBitmap(mBtnDBmp, null, mBtnRDRect, null);
		c.drawBitmap(mBtnDBmp, null, mBtnLDRect, null);
	}

	/**
	 * A new rectangle is built per egg per frame by shifting the origin-based egg size by the
	 * egg's coordinates.
	 */
	private void drawEggs(Canvas c) {
		for (Egg e : mEggsArray) {
			c.drawBitmap(
					mEggBmp,
					null,
					new RectF(mRectEgg.left + e.getCurrentEggCoords().x,
							mRectEgg.top + e.getCurrentEggCoords().y,
							mRectEgg.right + e.getCurrentEggCoords().x,
							mRectEgg.bottom + e.getCurrentEggCoords().y), null);
		}
	}

	/**
	 * Both left positions share one rectangle and both right positions another; the bitmap shows
	 * up or down.
	 */
	private void drawWolf(Canvas c) {
		// draw Wolf
		if (mWolfPosition == LEFT_DOWN)
			c.drawBitmap(mWolfLDBmp, null, mWolfLeft, null);
		if (mWolfPosition == LEFT_UP)
			c.drawBitmap(mWolfLUBmp, null, mWolfLeft, null);
		if (mWolfPosition == RIGHT_UP)
			c.drawBitmap(mWolfRUBmp, null, mWolfRight, null);
		if (mWolfPosition == RIGHT_DOWN)
			c.drawBitmap(mWolfRDBmp, null, mWolfRight, null);
	}

	/**
	 * Advances every egg one step and plays the move sound once per step, even when there are no
	 * eggs.
	 */
	public void moveEggs() {
		if (soundEnabled) mSound.playSound(SoundManager.EGG_MOVE);
		for (Egg e : mEggsArray) {
			e.moveEgg();
		}
	}

	/**
	 * Picks a slot at random and adds an egg there; with any difficulty other than Easy every call
	 * adds one.
	 */
	public void newEgg() {
		Random myRandom = new Random();
		
		// on easy only about half of the draws hit one of the four slots
		int mIndex;
		if (mDifficulty.equals(EASY))
			mIndex = myRandom.nextInt(8);
		else
			mIndex = myRandom.nextInt(4);

		if (mIndex <= 3) {
			mEgg = new Egg(mSlotArray.get(mIndex), mIndex);
			mEggsArray.add(mEgg);
		}

	}

	/**
	 * Resets to level 1 under the holder lock. Style resources and layout are reloaded only when
	 * the style changed. Difficulty and counters are always reset, eggs cleared and the thread set
	 * RUNNING, so calling this also leaves a pause or a loss.
	 */
	public void newGame(final String mStyle, final String mDiff) {
		synchronized (mHolder) {
			if (!mStyle.equals(mGameStyle)) {
				mGameStyle = mStyle;
				loadResources(mContext);
				initPaintRect();
				reloadEggs();
			}

			mDifficulty = mDiff;
			mEggsArray.clear();
			mLevelScore = 0;
			mLevel = 1;
			mScore = 0;
			failCount = 0;
			// Timings reset to the level-1 values; a level-up then sets 1000 - level*100.
			mThread.setMoveTime(1000);
			mThread.setNewEggTime(1000);
			mThread.setMode(ViewThread.RUNNING);
		}
	}

	public void newGameWithConfirm(final String mStyle, final String mDiff) {
		
		// No confirmation is asked when nothing has been scored or the game is already lost, as
		// there is nothing to give up.
		if (mScore == 0 || failCount >= 3) {
			

			newGame(mStyle, mDiff);
			
		} else {
			
			if (mThread != null) {
				// SUBDIALOG holds the game behind the dialog. Cancel, the back key or an outside tap
				// returns to READY, so play resumes only with the resume button.
				mThread.setMode(ViewThread.SUBDIALOG);
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

				builder.setMessage("Are you sure you want finish this game?");
				builder.setCancelable(true);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle("Finish game");
				builder.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								mThread.setMode(ViewThread.READY);
							}
						});
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						mThread.setMode(ViewThread.READY);
					}
				});

				// Ok starts the new game, and newGame sets RUNNING directly without passing
				// through READY.
				builder.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								newGame(mStyle, mDiff);
							}
						});

				builder.show();
			}
		}
		
		
	}

	/**
	 * Drops all eggs, since they were created from the old style's slot rectangles.
	 */
	private void reloadEggs() {
		mEggsArray.clear();
	}

	/**
	 * Reads back the keys saveState writes; a missing int key reads as 0 from a Bundle. Timings
	 * are recomputed from the restored level rather than stored. The style is only assigned here;
	 * loadResources and initPaintRect read it the next time they run.
	 */
	public void restoreState(Bundle savedState) {
		mWolfPosition = savedState.getInt("WOLF_POSITION");
		mDifficulty = savedState.getString("DIFFICULTY");
		mGameStyle = savedState.getString("GAME_STYLE");
		mLevel = savedState.getInt("LEVEL");
		mLevelScore = savedState.getInt("LEVEL_SCORE");
		mScore = savedState.getInt("SCORE");
		failCount = savedState.getInt("FAIL_COUNT");
		
		mThread.setMoveTime(levelTime());
		mThread.setNewEggTime(levelTime());
		
		soundEnabled = savedState.getBoolean("SOUND_ON", true);
		vibraEnabled = savedState.getBoolean("VIBRA_ON", true);
	}

	/** The thread's timings for mLevel: 1000 at level 1, as newGame gives, then 1000 - level*100. */
	private int levelTime() {
		return mLevel == 1 ? 1000 : 1000 - mLevel * 100;
	}

	/**
	 * Writes the game state under fixed keys that restoreState reads; a null bundle is ignored.
	 * Eggs and timings are not stored.
	 */
	public void saveState(Bundle map) {
		if (map != null) {
			map.putInt("WOLF_POSITION", mWolfPosition);
			map.putString("GAME_STYLE", mGameStyle);
			map.putString("DIFFICULTY", mDifficulty);
			map.putInt("LEVEL", mLevel);
			map.putInt("LEVEL_SCORE", mLevelScore);
			map.putInt("SCORE", mScore);
			map.putInt("FAIL_COUNT", failCount);
			
			map.putBoolean("SOUND_ON", soundEnabled);
			map.putBoolean("VIBRA_ON", vibraEnabled);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Only the initial press counts, so a held or dragged finger moves the wolf once.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			float x = event.getX();
			float y = event.getY();

			// The resume tap is taken only in READY and is checked first, so it wins over a button
			// that overlaps it. After a loss, resuming goes straight into a new game, because
			// newGameWithConfirm skips the dialog when failCount is 3 or more.
			if (mThread.getMode() == ViewThread.READY
					&& mResumeCenterRect.contains(x, y)) {
				mThread.setMode(ViewThread.RUNNING);
				if (failCount >= 3) newGameWithConfirm(mGameStyle, mDifficulty);
				return true;
			}
			// Buttons respond in every mode, so the wolf can move while paused; a touch outside
			// all of them returns false.
			if (mBtnRURect.contains(x, y)) {
				mWolfPosition = RIGHT_UP;
				return true;
			}
			if (mBtnRDRect.contains(x, y)) {
				mWolfPosition = RIGHT_DOWN;
				return true;
			}
			if (mBtnLURect.contains(x, y)) {
				mWolfPosition = LEFT_UP;
				return true;
			}
			if (mBtnLDRect.contains(x, y)) {
				mWolfPosition = LEFT_DOWN;
				return true;
			}
		}
		return false;
	}

	public ViewThread getThread() {
		return mThread;
	}

	/**
	 * Switches graphics and layout under the holder lock and drops current eggs, but keeps score
	 * and level.
	 */
	public void setGameStyle(String gameStyle) {
		synchronized (mHolder) {
			this.mGameStyle = gameStyle;
			loadResources(mContext);
			initPaintRect();
			reloadEggs();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes activity results through to the score adapter.
		scoreNinjaAdapter_easy.onActivityResult(requestCode, resultCode, data);
	}

	public void showScore() {
		scoreNinjaAdapter_easy.show(-1);
	}

	/**
	 * Settings changes apply at once: sound and vibration flags update, a style change reloads
	 * graphics, and a difficulty change starts a new game, dropping the current score without
	 * confirmation.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences mSharedPreferences,
			String key) {
		if (key.equals("settings_sound"))
			soundEnabled = mSharedPreferences.getBoolean(key, true);

		if (key.equals("settings_vibra"))
			vibraEnabled = mSharedPreferences.getBoolean(key, true);

		if (key.equals("settings_style_list")) {
			mGameStyle = mSharedPreferences.getString(key, MODERN);
			setGameStyle(mGameStyle);
		}

		if (key.equals("settings_difficulty_list")) {
			mDifficulty = mSharedPreferences.getString(key, EASY);
			newGame(mGameStyle, mDifficulty);
		}
	}

	/**
	 * Called by the thread on each mode change; keeps the copy that doDraw and drawMessage read.
	 */
	@Override
	public void onStateChange(int currentState, int newState) {

		mGameState = newState;
	}

}
