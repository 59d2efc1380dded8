/*
 * A preference screen that shows the current difficulty and style as list summaries and offers
 * store, developer-page and email links. While the screen is resumed it listens for preference
 * changes and forwards each one to an optional OnSettingsChangedListener. It then refreshes the
 * summary of the list that changed.
 */
package pl.garsato.eggs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.view.WindowManager;

public class SettingsActivity extends PreferenceActivity implements OnSharedPreferenceChangeListener{
	private Context mContext;
	/**
	 * Stays null until setOnSettingsChangedListener is called; changes are then simply not
	 * forwarded.
	 */
	protected OnSettingsChangedListener mOnSettingsChangedListener;
    public void setOnSettingsChangedListener(OnSettingsChangedListener l){
    	mOnSettingsChangedListener = l;
    }
	public interface OnSettingsChangedListener{
		public void onSettingsChanged(SharedPreferences sharedPreferences, String key);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Fullscreen and the music volume stream match the game screen, so the volume keys keep
        // adjusting game sound here.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
         
        mContext = this;
        
        addPreferencesFromResource(R.xml.settings_activity);
        // The summaries read the stored values directly; an unset key shows an empty summary until
        // its first change.
        SharedPreferences mSharedPreferences =  getPreferenceScreen().getSharedPreferences();
        
        ListPreference difficultyList = (ListPreference) findPreference("settings_difficulty_list");
        difficultyList.setSummary(mSharedPreferences.getString("settings_difficulty_list",""));
        
        ListPreference modeList = (ListPreference) findPreference("settings_style_list");
        modeList.setSummary(mSharedPreferences.getString("settings_style_list",""));
        
        
        Preference rateApp = findPreference("rate");
        rateApp.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
            	// Opens the store page of this game's package through the first matching store
            	// app. If no app can handle the market scheme, startActivity throws.
            	mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=pl.garsato.eggs")));
            	// Returning false tells the framework the click was not consumed here.
            	return false;
			}
        });
        
        Preference otherApp = (Preference) findPreference("other");
        otherApp.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
            	mContext.startActivity(new Intent(Intent.ACTION_VIEW, 
            			Uri.parse("http://market.android.com/developer?pub=SampleStudio")));
            	return false;
			}
        });
        
        
        Preference emailMe = (Preference) findPreference("email");
        emailMe.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
        		// ACTION_SEND with text/plain and a preset recipient and subject. The chooser lets
        		// the user pick any app that accepts that type.
        		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        		String[] recipients = new String[]{"support@samplestudio.example"};
        		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
        		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Eggs game");
        		emailIntent.setType("text/plain");
        		startActivity(Intent.createChooser(emailIntent, "Send mail..."));
            	return false;
			}
        });
	}

    @Override
    protected void onResume() {
            super.onResume();

            // Start listening for preference changes
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
            super.onPause();

            // Stop listening for preference changes
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);    
    }

	/**
	 * Only runs between onResume and onPause, because the listener is registered only in that
	 * span.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences mSharedPreferences,
			String key) {
		if(mOnSettingsChangedListener != null){
        	mOnSettingsChangedListener.onSettingsChanged(mSharedPreferences, key);
        }
		Preference pref = findPreference(key);
		// Only list preferences show their value as summary; other keys, such as the link entries,
		// are left as they are.
		if(pref instanceof ListPreference){
			pref.setSummary(mSharedPreferences.getString(key,""));
		}
	}
}
