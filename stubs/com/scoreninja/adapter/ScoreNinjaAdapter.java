/*
 * Stand-in for the global leaderboard's adapter. The leaderboard is a separate app with its own
 * server; this adapter only asks whether that app is installed and starts its board.
 */
package com.scoreninja.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

public class ScoreNinjaAdapter {
	public static final String PACKAGE = "com.scoreninja";
	private static final int REQUEST_CODE = 7777;
	private final Context mContext;
	private final String mAppId;

	public ScoreNinjaAdapter(Context context, String appId, String privateKey) {
		mContext = context;
		mAppId = appId;
	}

	public static boolean isInstalled(Context context) {
		try {
			context.getPackageManager().getPackageInfo(PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Starts the board for a result with the score; -1 shows the board alone. */
	public void show(int score) {
		if (!isInstalled(mContext)) return;
		Intent intent = new Intent(Intent.ACTION_VIEW).setPackage(PACKAGE)
				.putExtra("appId", mAppId).putExtra("score", score);
		((Activity) mContext).startActivityForResult(intent, REQUEST_CODE);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE) Log.i("ScoreNinja", "board closed with result " + resultCode);
	}
}
