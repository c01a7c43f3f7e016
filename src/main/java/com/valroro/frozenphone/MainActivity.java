/*
 * Runs a full-screen picker for five pattern images: patterns 1 to 3 are always open, and 4 and 5
 * open after a rewarded Unity Ads video is watched to the end. At start, initApp reads the stored
 * P4/P5 flags from private preferences, shows the open icons, and starts Unity Ads and the AdMob
 * loader. onClick moves between screens: start shows the five buttons, a button hides them and
 * shows its pattern, tapping the pattern shows back, and back returns to the list. For a locked
 * button, p4 or p5 records the pending pattern. onFetchCompleted plays a pending video once ads
 * are ready, and onVideoCompleted stores the unlock.
 */
package com.valroro.frozenphone;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

public class MainActivity extends Activity implements View.OnClickListener, IUnityAdsListener         {
	ImageView image, pattern;
	SharedPreferences sharedPref;
	/**
	 * p4Opened and p5Opened copy the stored unlocks. p4 and p5 mark which locked pattern the next
	 * finished video opens, and at most one of them is true.
	 */
	boolean p4Opened=false, p5Opened=false, p4 = false, p5 = false;
	private Bitmap result = null;
	/**
	 * Set by onFetchCompleted and cleared by onFetchFailed. While it is false, tapping a locked
	 * button plays no video.
	 */
	private boolean ShowVideoAds = false;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// The window flags and the no-title feature are set before setContentView, because
		// requestWindowFeature must be called before content is added.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.activity_main);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		image = (ImageView)findViewById(R.id.Back1);
		pattern = (ImageView)findViewById(R.id.pattern);

		initApp();

	}
	
	
	@Override
	protected void onResume() {
	    super.onResume();
		// Gives the current activity to Unity Ads again on every resume, in the same way initApp
		// does at start.
		UnityAds.changeActivity(this);
        
	}
	
	private void initApp() {
		UnityAds.init(this, getString(R.string.id), this);
		UnityAds.changeActivity(this);
		// The preference file name includes the package. P4 and P5 default to false, so on a fresh
		// install both patterns start locked.
		sharedPref = getSharedPreferences("var_"+getPackageName(),MODE_PRIVATE);
		p4Opened = sharedPref.getBoolean("P4", false);
		p5Opened = sharedPref.getBoolean("P5", false);
		// Show the unlocked icons for patterns already opened
		if(p4Opened)((HImageView)findViewById(R.id.b4))
		.setImageDrawable(getResources().getDrawable(R.drawable.ic_4));
		if(p5Opened)((HImageView)findViewById(R.id.b5))
		.setImageDrawable(getResources().getDrawable(R.drawable.ic_5));
		// showOnStart is false, so the interstitial only appears when start is tapped, 200 ms
		// after the tap.
		admobLoader = new AdmobLoader(this, R.id.adViewLayout, false);
		new SendStat(this).requestData();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	private AdmobLoader admobLoader;
	

	@Override
	public void onClick(View view) {
		View decorView = getWindow().getDecorView();
	
		// Cleared on every click, so a pending unlock only lasts until the next tap. For example,
		// tapping b4 and then b1 clears p4, and a later fetch plays no video.
		p5 = p4 = false;
		switch (view.getId()){
		case R.id.start:{
			// Shown only if the interstitial has loaded by the end of the 200 ms delay.
			admobLoader.showInterstitial(200);
			findViewById(R.id.start).setVisibility(View.INVISIBLE);
			findViewById(R.id.more).setVisibility(View.INVISIBLE);
			findViewById(R.id.ico).setVisibility(View.INVISIBLE);
			
			findViewById(R.id.b1).setVisibility(View.VISIBLE);
			findViewById(R.id.b2).setVisibility(View.VISIBLE);
			findViewById(R.id.b3).setVisibility(View.VISIBLE);
			findViewById(R.id.b4).setVisibility(View.VISIBLE);
			findViewById(R.id.b5).setVisibility(View.VISIBLE);
		}
		break;
		case R.id.b1:{
			// Adds hide-navigation and fullscreen flags only on the API levels that have them.
			// Below Honeycomb no system UI flags are applied. The b2 to b5 branches repeat this
			// block.
			int uiOptions = 0;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			    // Use Hide Navigation
			    uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; 
			  }
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			    // Use Fullscreen
			    uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN; 
			  }
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			    // Set the fullscreen flag
			    decorView.setSystemUiVisibility(uiOptions);
			}
			findViewById(R.id.adViewLayout).setVisibility(View.INVISIBLE);
			findViewById(R.id.b1).setVisibility(View.INVISIBLE);
			findViewById(R.id.b2).setVisibility(View.INVISIBLE);
			findViewById(R.id.b3).setVisibility(View.INVISIBLE);
			findViewById(R.id.b4).setVisibility(View.INVISIBLE);
			findViewById(R.id.b5).setVisibility(View.INVISIBLE);
			image.setVisibility(View.INVISIBLE);
			pattern.setImageDrawable(getResources().getDrawable(R.drawable.pattern_1));
			pattern.setVisibility(View.VISIBLE);					
		}break;
		case R.id.b2:{
			int uiOptions = 0;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			    // Use Hide Navigation
			    uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; 
			  }
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			    // Use Fullscreen
			    uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN; 
			  }
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			    // Set the fullscreen flag
			    decorView.setSystemUiVisibility(uiOptions);
			}
			findViewById(R.id.adViewLayout).setVisibility(View.INVISIBLE);
			findViewById(R.id.b1).setVisibility(View.INVISIBLE);
			findViewById(R.id.b2).setVisibility(View.INVISIBLE);
			findViewById(R.id.b3).setVisibility(View.INVISIBLE);
			findViewById(R.id.b4).setVisibility(View.INVISIBLE);
			findViewById(R.id.b5).setVisibility(View.INVISIBLE);
			image.setVisibility(View.INVISIBLE);
			pattern.setImageDrawable(getResources().getDrawable(R.drawable.pattern_2));
			pattern.setVisibility(View.VISIBLE);					
		}break;
		case R.id.b3:{
			int uiOptions = 0;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			    // Use Hide Navigation
			    uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; 
			  }
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			    // Use Fullscreen
			    uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN; 
			  }
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			    // Set the fullscreen flag
			    decorView.setSystemUiVisibility(uiOptions);
			}
			findViewById(R.id.adViewLayout).setVisibility(View.INVISIBLE);
			findViewById(R.id.b1).setVisibility(View.INVISIBLE);
			findViewById(R.id.b2).setVisibility(View.INVISIBLE);
			findViewById(R.id.b3).setVisibility(View.INVISIBLE);
			findViewById(R.id.b4).setVisibility(View.INVISIBLE);
			findViewById(R.id.b5).setVisibility(View.INVISIBLE);
			image.setVisibility(View.INVISIBLE);
			pattern.setImageDrawable(getResources().getDrawable(R.drawable.pattern_3));
			pattern.setVisibility(View.VISIBLE);					
		}break;
		case R.id.b4:{
			p4 = !p4Opened;
			// Set only while locked. If no fetch has completed, p4 stays set, and onFetchCompleted
			// plays the video later.
			if(!p4Opened){
				if(ShowVideoAds){
					// Selects the rewarded zone with the pattern key. If canShow is false, nothing
					// plays now, and the banner stays visible.
					UnityAds.setZone("rewardedVideoZone", "P4");
					if (UnityAds.canShow()) {
						findViewById(R.id.adViewLayout).setVisibility(View.INVISIBLE);
						UnityAds.show();
					}	
				}			
			}
			else{
				findViewById(R.id.adViewLayout).setVisibility(View.INVISIBLE);
				int uiOptions = 0;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				    // Use Hide Navigation
				    uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; 
				  }
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				    // Use Fullscreen
				    uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN; 
				  }
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				    // Set the fullscreen flag
				    decorView.setSystemUiVisibility(uiOptions);
				}
				findViewById(R.id.b1).setVisibility(View.INVISIBLE);
				findViewById(R.id.b2).setVisibility(View.INVISIBLE);
				findViewById(R.id.b3).setVisibility(View.INVISIBLE);
				findViewById(R.id.b4).setVisibility(View.INVISIBLE);
				findViewById(R.id.b5).setVisibility(View.INVISIBLE);
				image.setVisibility(View.INVISIBLE);
				pattern.setVisibility(View.VISIBLE);
				pattern.setImageDrawable(getResources().getDrawable(R.drawable.pattern_4));				
			}
		}break;
		case R.id.b5:{
			p5 = !p5Opened;
			if(!p5Opened){
				if(ShowVideoAds){
					// Unlike b4, the banner is hidden even when no video can be shown.
					UnityAds.setZone("rewardedVideoZone", "P5");
					findViewById(R.id.adViewLayout).setVisibility(View.INVISIBLE);
					if (UnityAds.canShow()){
						UnityAds.show();
					}
				}
			}
			else{
				findViewById(R.id.adViewLayout).setVisibility(View.INVISIBLE);
				int uiOptions = 0;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				    // Use Hide Navigation
				    uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; 
				  }
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				    // Use Fullscreen
				    uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN; 
				  }
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				    // Set the fullscreen flag
				    decorView.setSystemUiVisibility(uiOptions);
				}
				findViewById(R.id.b1).setVisibility(View.INVISIBLE);
				findViewById(R.id.b2).setVisibility(View.INVISIBLE);
				findViewById(R.id.b3).setVisibility(View.INVISIBLE);
				findViewById(R.id.b4).setVisibility(View.INVISIBLE);
				findViewById(R.id.b5).setVisibility(View.INVISIBLE);
				image.setVisibility(View.INVISIBLE);
				pattern.setVisibility(View.VISIBLE);
				pattern.setImageDrawable(getResources().getDrawable(R.drawable.pattern_5));				
			}
		}break;
		case R.id.back:{	
			
			// Restores the list screen. The back button is only visible after the pattern was
			// tapped.
			findViewById(R.id.adViewLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.b1).setVisibility(View.VISIBLE);
			findViewById(R.id.b2).setVisibility(View.VISIBLE);
			findViewById(R.id.b3).setVisibility(View.VISIBLE);
			findViewById(R.id.b4).setVisibility(View.VISIBLE);
			findViewById(R.id.b5).setVisibility(View.VISIBLE);
			findViewById(R.id.back).setVisibility(View.INVISIBLE);
			image.setVisibility(View.VISIBLE);
			pattern.setVisibility(View.INVISIBLE);
			
		}break;
		case R.id.pattern:{	
			findViewById(R.id.back).setVisibility(View.VISIBLE);
			
		}break;
		case R.id.more:{	
			try{
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Sample %26 Studio")));
			}catch(ActivityNotFoundException e){
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:Sample %26 Studio")));
			}
		}break;
		}
	}
	
	public void onPause(){
		super.onPause();
		admobLoader.onPause();
	}


	@Override
	public void onVideoStarted() {
		
	}


	@Override
	public void onVideoCompleted( String rewardItemKey, boolean skipped) { // unlocks the pattern whose video was watched to the end
        // A null reward key unlocks nothing. A skipped video also unlocks nothing and leaves p4 or
        // p5 set until the next click.
        if (rewardItemKey == null) return;
        if (!skipped) {
           	// p4 is checked before p5, but onClick makes at most one of them true, so the order
           	// never changes which pattern is unlocked.
           	if(p4){
        	// Changes the flag in memory, shows the pattern at once, swaps in the open icon, and
        	// then stores the flag so initApp restores it on the next start.
        	p4Opened = true;
        	findViewById(R.id.b1).setVisibility(View.INVISIBLE);
			findViewById(R.id.b2).setVisibility(View.INVISIBLE);
			findViewById(R.id.b3).setVisibility(View.INVISIBLE);
			findViewById(R.id.b4).setVisibility(View.INVISIBLE);
			findViewById(R.id.b5).setVisibility(View.INVISIBLE);
			image.setVisibility(View.INVISIBLE);
			pattern.setVisibility(View.VISIBLE);
			pattern.setImageDrawable(getResources().getDrawable(R.drawable.pattern_4));
        	((HImageView)findViewById(R.id.b4)).setImageDrawable(getResources().getDrawable(R.drawable.ic_4));
        	SharedPreferences.Editor ed = sharedPref.edit();
        	// apply writes in the background. Clearing p4 afterwards stops a repeated callback
        	// from unlocking it again.
        	ed.putBoolean("P4", p4Opened).apply();
   			p4 = false;
        }
        else if(p5){
        	p5Opened = true;
        	findViewById(R.id.b1).setVisibility(View.INVISIBLE);
			findViewById(R.id.b2).setVisibility(View.INVISIBLE);
			findViewById(R.id.b3).setVisibility(View.INVISIBLE);
			findViewById(R.id.b4).setVisibility(View.INVISIBLE);
			findViewById(R.id.b5).setVisibility(View.INVISIBLE);
			image.setVisibility(View.INVISIBLE);
			pattern.setVisibility(View.VISIBLE);
			pattern.setImageDrawable(getResources().getDrawable(R.drawable.pattern_5));
        	((HImageView)findViewById(R.id.b5)).setImageDrawable(getResources().getDrawable(R.drawable.ic_5));
        	SharedPreferences.Editor ed = sharedPref.edit();
			ed.putBoolean("P5", p5Opened).apply();
			p5 = false;
 			}
        }
    }
	   
	    
	
	@Override
    public void onHide() { }  
 
    @Override
    public void onShow() { }

	@Override
	public void onFetchCompleted() {
    	// Marks videos as available. If a locked button was tapped before the fetch ended, its
    	// flag is still set and the video plays now.
    	ShowVideoAds = true;
		if(p4||p5){
		findViewById(R.id.adViewLayout).setVisibility(View.INVISIBLE);
			if(UnityAds.canShow())UnityAds.show();
		}		
	}


	@Override
	public void onFetchFailed() {
		// Turns off video playback for locked buttons until a later fetch succeeds.
		ShowVideoAds = false;
		
	}

	
}
