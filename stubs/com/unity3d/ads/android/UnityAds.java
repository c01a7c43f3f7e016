// Stand-in for Unity Ads 1.x: no ad network is reached here, so every fetch fails and no video
// is ever shown or rewarded.
package com.unity3d.ads.android;

import android.app.Activity;
import android.util.Log;

public class UnityAds {

	private static final String TAG = "UnityAds";

	public static void init(Activity activity, String gameId, IUnityAdsListener listener) {
		Log.i(TAG, "init game " + gameId);
		listener.onFetchFailed();
	}

	public static void changeActivity(Activity activity) {
		Log.i(TAG, "activity " + activity);
	}

	public static void setZone(String zoneId, String rewardItemKey) {
		Log.i(TAG, "zone " + zoneId + ", reward " + rewardItemKey);
	}

	public static boolean canShow() {
		return false;
	}

	public static boolean show() {
		return false;
	}
}
