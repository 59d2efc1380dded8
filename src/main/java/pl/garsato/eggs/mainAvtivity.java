/*
 * The main activity builds a fullscreen layout of the game Surface with an ad banner over it, and
 * runs an analytics session around its lifecycle. It drives the game thread's mode around the
 * options menu and dialogs. Opening the menu stores the current mode and sets DIALOG, and closing
 * restores it unless a menu item switched to SUBDIALOG. The exit dialog and the settings return
 * restore or reset the mode afterwards. State is saved into and restored from the Bundle through
 * the Surface, and a restored game starts paused.
 */
package pl.garsato.eggs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.RelativeLayout;

import com.Localytics.android.LocalyticsSession;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.HashMap;
import java.util.Map;

public class mainAvtivity extends Activity{
	public static final String TAG = "eggs";
	public static final boolean isDevelopment = false;
	private static final String LOCALYTICS_APP_KEY = "YOUR_LOCALYTICS_APP_KEY"; 
	private static final String LOCALYTICS_TEST_KEY = "YOUR_LOCALYTICS_TEST_KEY"; 
	// AdMob publisher ID
	private static final String ADMOB_PUBLISHER_ID = "YOUR_ADMOB_PUBLISHER_ID";
	private LocalyticsSession localyticsSession;
	Surface mSurface;
	private ViewThread mThread;
	private SharedPreferences mSharedPreferences;
	private AdView adView;
	/**
	 * Mode to go back to when the menu or exit dialog closes without starting something else.
	 */
	private int mPreviousMenuState = ViewThread.DIALOG;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
        
    	RateApp.app_launched(this);
    	
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // With false, defaults from the settings XML are written only if they were never applied
        // before, so the user's choices survive.
        PreferenceManager.setDefaultValues(this, R.xml.settings_activity, false);
        
        mSurface = new Surface(this);
        mThread = mSurface.getThread();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        
        // A non-null bundle means the activity is being recreated; the game resumes in PAUSE
        // rather than running immediately.
        if(savedInstanceState !=null){
        	mSurface.restoreState(savedInstanceState);
        	mSurface.getThread().setMode(ViewThread.PAUSE);
        }
        
        adView = new AdView(this, AdSize.BANNER, ADMOB_PUBLISHER_ID);
		RelativeLayout mRelativeLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams adsParams = new RelativeLayout.LayoutParams(
        		ViewGroup.LayoutParams.FILL_PARENT, 
        		ViewGroup.LayoutParams.WRAP_CONTENT);
        // The surface is added first, so the banner is drawn over its top edge.
        mRelativeLayout.addView(mSurface);
        mRelativeLayout.addView(adView, adsParams);
        adView.loadAd(new AdRequest());
        mRelativeLayout.invalidate();
        setContentView(mRelativeLayout);
        
        /* Localytics session */
        localyticsSession = new LocalyticsSession(this.getApplicationContext(),isDevelopment?LOCALYTICS_TEST_KEY:LOCALYTICS_APP_KEY);
        localyticsSession.open();
        localyticsSession.upload();
    }
    
    @Override 
    protected void onPause() { 
    	// The session is closed on every pause, but only opened in onCreate.
    	localyticsSession.close();
    	super.onPause(); 
    } 
    
    @Override
    protected void onDestroy() {
    	adView.destroy();
    	localyticsSession.upload();
    	super.onDestroy();
    }
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Back never finishes directly; it always asks through the exit dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	exitWithConfirm();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.main_menu, menu);
	    return true;
	}
    
	@Override
	public boolean onMenuOpened(int featureId, Menu menu){
		if(mSurface.getThread()!=null){
			mPreviousMenuState = mSurface.getThread().getMode();
			mSurface.getThread().setMode(ViewThread.DIALOG);
		}
		return super.onMenuOpened(featureId, menu);
	}

	@Override
	public void onOptionsMenuClosed(Menu menu){
		if(mSurface.getThread()!=null){
			// If a menu item set SUBDIALOG, the mode is not DIALOG any more, so it is left for
			// that screen or dialog to settle.
			if(mSurface.getThread().getMode() == ViewThread.DIALOG){
				mSurface.getThread().setMode(mPreviousMenuState);
			}
		}
		super.onOptionsMenuClosed(menu);
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		String gameStyle;
		String gameDifficulty;
		Map<String, String> values = null; 
	    // Handle item selection
	    switch (item.getItemId()) {
	        case R.id.mnu_newgame:
	        	values = new HashMap<String, String>();
	        	gameStyle = mSharedPreferences.getString("settings_style_list","");
	        	// Difficulty falls back to Surface.EASY while style falls back to an empty string.
	        	gameDifficulty = mSharedPreferences.getString("settings_difficulty_list",Surface.EASY);
	        	values.put("Game style", gameStyle);
	        	values.put("Gam dificulties", gameDifficulty);
	        	mSurface.newGameWithConfirm(gameStyle, gameDifficulty);
	        	localyticsSession.tagEvent("Menu New Game", values);
	            return true;
	        case R.id.mnu_rank:
	        	// SUBDIALOG makes onOptionsMenuClosed leave the mode alone while the rank or
	        	// settings screen, or the exit dialog, is up.
	        	mSurface.getThread().setMode(ViewThread.SUBDIALOG);
	        	mSurface.showScore();
	        	localyticsSession.tagEvent("Menu Global Rank");
	        	return true;
	        case R.id.menu_settings:
	        	mSurface.getThread().setMode(ViewThread.SUBDIALOG);
	        	localyticsSession.tagEvent("Menu Settings");
	        	Intent mSettingsIntent = new Intent(this, SettingsActivity.class);
	        	// Request code 555 reaches mSurface.onActivityResult unchanged when settings
	        	// closes.
	        	startActivityForResult(mSettingsIntent, 555);
	        	return true;
	        case R.id.mnu_exit:
	        	exitWithConfirm();	
	        	return true;
	        default:
	            // Unhandled items fall through to onOptionsItemSelected of the base class.
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved after super, so the Surface adds its own keys to the same bundle.
		mSurface.saveState(outState);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returning activity puts the thread in READY, whatever mode it had before settings
		// opened.
		if(mSurface.getThread()!=null) mSurface.getThread().setMode(ViewThread.READY);
		mSurface.onActivityResult(requestCode, resultCode, data);
	}
	
	private void exitWithConfirm(){
		if(mSurface.getThread()!=null){
			// From the menu the mode is already DIALOG and onMenuOpened has stored the one before
			// it. SUBDIALOG keeps onOptionsMenuClosed from restoring that mode under the dialog.
			if(mSurface.getThread().getMode() != ViewThread.DIALOG) mPreviousMenuState = mSurface.getThread().getMode();
			mSurface.getThread().setMode(ViewThread.SUBDIALOG);
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Cancelling with back or an outside touch restores the mode as No does.
		builder.setCancelable(true);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if(mSurface.getThread()!=null) mSurface.getThread().setMode(mPreviousMenuState);
			}
		});
		builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle("Exit");
        builder.setMessage("Are you sure you want to exit?").
        setNegativeButton("No", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(mSurface.getThread()!=null) mSurface.getThread().setMode(mPreviousMenuState); 
				
			}
		}).
		setPositiveButton("Yes", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Yes finishes the activity without restoring the mode.
				finish();
			}
		});
        builder.show();
	}
}
