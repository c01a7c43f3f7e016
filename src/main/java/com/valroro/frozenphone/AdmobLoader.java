/*
 * Loads a Google Mobile Ads interstitial and a banner ad, and marks every id in the testersId
 * string array as a test device in both requests. The interstitial requests a new ad each time it
 * is closed, so the same object can be shown again later. It can be shown at once, after a delay
 * the caller gives, or when showOnStart is set, from 5 seconds after construction with retries.
 * onPause cancels both pending show runnables, so a show never fires after the host has paused.
 */
package com.valroro.frozenphone;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdmobLoader {

	private static final boolean enabled=true;
	private Handler adShow = new Handler();
	private Runnable runAd = new Runnable() {
        public void run() {
        	if(interstitial!=null && interstitial.isLoaded()){
				interstitial.show();
			}else{
				// Not loaded yet: try again in 2000 ms, with no retry limit, until the ad shows or
				// onPause removes this runnable.
				adShow.postDelayed(this, 2000);
			}
        }
    };
    private Handler adShow2 = new Handler();
	private Runnable runAd2 = new Runnable() {
        public void run() {
        	// Checks only once: if the ad is not loaded when the delay ends, nothing is shown and
        	// nothing is retried.
        	if(interstitial!=null && interstitial.isLoaded()){
				interstitial.show();
			}
        }
    };
	
	public InterstitialAd interstitial;
	
	public AdmobLoader(Context context, int ad_view_id, boolean showOnStart){
		interstitial = new InterstitialAd(context);
		interstitial.setAdUnitId(context.getString(R.string.banner_inter));
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		String[] testers = context.getResources().getStringArray(R.array.testersId);
		for (int i = 0; i < testers.length; i++) {
			adRequestBuilder.addTestDevice(testers[i]);
		}
		final AdRequest adRequest = adRequestBuilder.build();
		interstitial.setAdListener(new AdListener() {
		    @Override
		    public void onAdClosed() {
		    	// Reuses the request built above to load the next interstitial as soon as the
		    	// current one closes.
		    	interstitial.loadAd(adRequest);
		    }
		    @Override
		    public void onAdLoaded(){
		    	
		    }
		});
		interstitial.loadAd(adRequest);
		if(showOnStart){
			adShow.postDelayed(runAd, 5000);
		}
		
		// The context must be an Activity whose layout contains ad_view_id, or this cast fails.
		AdView adView = (AdView)((Activity)context).findViewById(ad_view_id);

        // Create an ad request. 
	    AdRequest.Builder adRequestBannerBuilder = new AdRequest.Builder();
		for (int i = 0; i < testers.length; i++) {
			adRequestBannerBuilder.addTestDevice(testers[i]);
		}
	    AdRequest adRequestBanner = adRequestBannerBuilder.build();
	    // Any exception from the banner load is dropped, so a missing banner does not stop
	    // construction.
	    try{
	    	adView.loadAd(adRequestBanner);
	    }catch(Exception e){
    		
    	}
	}

	public void showInterstitial(){
		if(interstitial!=null && interstitial.isLoaded()){
			interstitial.show();
		}
	}
	
	public void showInterstitial(int delay){
		adShow2.postDelayed(runAd2, delay);
	}
	
	
	public void onPause(){
		adShow.removeCallbacks(runAd);
		adShow2.removeCallbacks(runAd2);
	}
}
