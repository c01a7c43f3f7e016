/*
 * Robolectric tests that drive MainActivity through clicks and then check view visibility, the
 * resource ids behind ImageView drawables, the app's shared preferences and log output. The ad
 * classes on this classpath log each call under their own tag, AdView, InterstitialAd or UnityAds,
 * so counting ShadowLog entries per tag shows which ad calls ran. UnityAds.init always reports a
 * failed fetch here, so the Unity Ads listener callbacks are called by hand. Pattern unlocks are
 * stored as booleans P4 and P5, which later launches read back.
 */
package com.valroro.frozenphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The runner executes Android code on the JVM with framework shadows, so clicks, looper time and
 * package lookups are all simulated.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The five pattern buttons, checked as a group; b4 and b5 are the ones that need an unlock.
	 */
	private static final int[] BUTTONS = {R.id.b1, R.id.b2, R.id.b3, R.id.b4, R.id.b5};

	private static SharedPreferences prefs() {
		Context context = RuntimeEnvironment.getApplication();
		// The file name must be the one MainActivity writes its unlocks to, or the P4 and P5
		// assertions below would read an empty file.
		return context.getSharedPreferences("var_" + context.getPackageName(), Context.MODE_PRIVATE);
	}

	/** Launches MainActivity as the host does and taps Start. */
	private static MainActivity launchAndStart() {
		// setupActivity runs create, start and resume, so the activity is fully visible before
		// Start is tapped.
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		activity.findViewById(R.id.start).performClick();
		return activity;
	}

	private static boolean visible(MainActivity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static void assertButtons(MainActivity activity, boolean shown) {
		for (int id : BUTTONS) assertEquals(shown, visible(activity, id));
	}

	private static int imageRes(MainActivity activity, int id) {
		// getCreatedFromResId gives the R.drawable id the drawable was inflated from, so images
		// are compared by resource id and not by pixels.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static void assertPatternOpen(MainActivity activity, int drawable) {
		assertTrue(visible(activity, R.id.pattern));
		assertEquals(drawable, imageRes(activity, R.id.pattern));
		assertButtons(activity, false);
		assertFalse(visible(activity, R.id.Back1));
	}

	private static void assertNothingOpen(MainActivity activity) {
		assertFalse(visible(activity, R.id.pattern));
		// b4 being visible stands for the pattern menu still being shown.
		assertTrue(visible(activity, R.id.b4));
	}

	private static int interstitialsShown() {
		// Each InterstitialAd.show() logs exactly one line under this tag, so the log count equals
		// the number of interstitials shown.
		return ShadowLog.getLogsForTag("InterstitialAd").size();
	}

	private static void idle(long millis) {
		// Advances the paused main looper's clock, running any posted task that falls due within
		// the given time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	// The launch and the activity's life cycle

	@Test
	public void launchShowsTheMenuStartsTheAdsAndShowsStoredUnlocks() {
		// Written before launch so onCreate finds both unlocks; commit writes synchronously,
		// unlike apply.
		prefs().edit().putBoolean("P4", true).putBoolean("P5", true).commit();
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);

		for (int id : new int[] {R.id.Back1, R.id.start, R.id.more, R.id.ico}) assertTrue(visible(activity, id));
		assertButtons(activity, false);
		assertFalse(visible(activity, R.id.pattern));
		assertFalse(visible(activity, R.id.back));
		// UnityAds.init logs "init game " followed by the id, so the first UnityAds line must end
		// with R.string.id.
		assertTrue(ShadowLog.getLogsForTag("UnityAds").get(0).msg.endsWith(" " + activity.getString(R.string.id)));
		// Exactly one banner request is made at launch.
		assertEquals(1, ShadowLog.getLogsForTag("AdView").size());
		assertEquals(R.drawable.ic_4, imageRes(activity, R.id.b4));
		assertEquals(R.drawable.ic_5, imageRes(activity, R.id.b5));
	}

	@Test
	public void pauseDropsThePendingInterstitialAndResumePointsUnityAdsBack() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		activity.findViewById(R.id.start).performClick();
		// Cleared so that only log lines from the pause and resume below are counted.
		ShadowLog.clear();

		controller.pause();
		// 10 seconds is far past the 200 ms the interstitial needs after Start, so a task that
		// survived the pause would have logged by now.
		idle(10000);
		assertEquals(0, interstitialsShown());
		controller.resume();
		// changeActivity logs "activity " plus the activity, and it must be the first UnityAds
		// call after resume.
		assertEquals("activity " + activity, ShadowLog.getLogsForTag("UnityAds").get(0).msg);
	}

	@Test
	public void launchSendsTheStatWithThePackageName() throws Exception {
		URL statUrl = new URL(RuntimeEnvironment.getApplication().getString(R.string.stat_url));
		BlockingQueue<String> hits = new ArrayBlockingQueue<>(4);
		// Bound to the host and port of stat_url so the request SendStat makes lands on this
		// server.
		HttpServer server = HttpServer.create(new InetSocketAddress(statUrl.getHost(), statUrl.getPort()), 0);
		server.createContext("/", exchange -> {
			hits.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
			// Status 204 with length -1 sends headers and no body.
			exchange.sendResponseHeaders(204, -1);
			exchange.close();
		});
		server.start();
		try {
			MainActivity activity = Robolectric.setupActivity(MainActivity.class);
			// The request runs on a background thread, so poll waits up to 10 seconds; on timeout
			// it returns null and the comparison fails.
			assertEquals("GET " + statUrl.getPath() + "?app=" + activity.getPackageName(), hits.poll(10, TimeUnit.SECONDS));
		} finally {
			// Stopped in finally so the port is freed even when the assertion fails.
			server.stop(0);
		}
	}

	// The screen

	@Test
	public void startShowsThePatternButtonsAndTheInterstitialOnce() {
		MainActivity activity = launchAndStart();

		assertFalse(visible(activity, R.id.start));
		assertFalse(visible(activity, R.id.more));
		assertFalse(visible(activity, R.id.ico));
		assertButtons(activity, true);
		// The interstitial is posted with a delay, so nothing is shown at the moment of the click.
		assertEquals(0, interstitialsShown());
		idle(200);
		assertEquals(1, interstitialsShown());
		// A further 10 seconds brings no second interstitial.
		idle(10000);
		assertEquals(1, interstitialsShown());
	}

	@Test
	public void freePatternsOpenFullScreen() {
		int[][] cases = {{R.id.b1, R.drawable.pattern_1}, {R.id.b2, R.drawable.pattern_2}, {R.id.b3, R.drawable.pattern_3}};
		for (int[] c : cases) {
			MainActivity activity = launchAndStart();
			activity.findViewById(c[0]).performClick();
			assertPatternOpen(activity, c[1]);
			// The banner is hidden while a pattern fills the screen.
			assertFalse(visible(activity, R.id.adViewLayout));
		}
	}

	@Test
	public void tapOnThePatternShowsBackAndBackRestoresTheMenu() {
		MainActivity activity = launchAndStart();
		activity.findViewById(R.id.b2).performClick();
		activity.findViewById(R.id.pattern).performClick();
		assertTrue(visible(activity, R.id.back));

		activity.findViewById(R.id.back).performClick();
		assertButtons(activity, true);
		assertTrue(visible(activity, R.id.Back1));
		assertTrue(visible(activity, R.id.adViewLayout));
		assertFalse(visible(activity, R.id.pattern));
		assertFalse(visible(activity, R.id.back));
	}

	@Test
	public void moreOpensTheStoreOrElseTheWebSearch() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		activity.findViewById(R.id.more).performClick();
		// Without activity checking, Robolectric records the market intent even though nothing
		// resolves it.
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals("market", store.getData().getScheme());
		assertEquals("pub:Sample & Studio", store.getData().getQueryParameter("q"));

		// %26 is the encoded ampersand, so the q parameter decodes to the same "pub:Sample &
		// Studio" as the store intent.
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:Sample %26 Studio"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "browser.Main";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
		// With checking on, starting the market intent fails for lack of a resolver, which leads
		// the activity to start the registered web intent.
		shadowOf(activity.getApplication()).checkActivities(true);
		activity.findViewById(R.id.more).performClick();
		assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void optionsMenuHasSettingsAndHandlesIt() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// The PopupMenu only provides a real Menu instance for onCreateOptionsMenu to fill.
		Menu menu = new PopupMenu(activity, activity.findViewById(R.id.start)).getMenu();
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertEquals(activity.getString(R.string.action_settings), menu.findItem(R.id.action_settings).getTitle());
		// clickMenuItem returns true only when the activity reports the item as handled.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.action_settings));
	}

	// Patterns 4 and 5: the test plays the ad SDK's part through the listener callbacks

	@Test
	public void lockedPatternWaitsForAFetchAndThenHidesTheBanner() {
		MainActivity activity = launchAndStart();
		// No fetch has completed yet, because init reported a failure, so tapping a locked pattern
		// opens nothing.
		activity.findViewById(R.id.b4).performClick();
		assertNothingOpen(activity);
		assertTrue(visible(activity, R.id.adViewLayout));
		assertEquals(R.drawable.ic_4_locked, imageRes(activity, R.id.b4));

		// Plays the SDK reporting a finished fetch; the pattern still stays closed while the
		// banner goes away.
		activity.onFetchCompleted();
		assertNothingOpen(activity);
		assertFalse(visible(activity, R.id.adViewLayout));
	}

	@Test
	public void videoWatchedToTheEndUnlocksOnlyTheTappedPattern() {
		MainActivity activity = launchAndStart();
		activity.findViewById(R.id.b4).performClick();
		// Reward key P4, watched to the end without skipping.
		activity.onVideoCompleted("P4", false);
		assertPatternOpen(activity, R.drawable.pattern_4);
		assertEquals(R.drawable.ic_4, imageRes(activity, R.id.b4));
		assertEquals(R.drawable.ic_5_locked, imageRes(activity, R.id.b5));
		assertTrue(prefs().getBoolean("P4", false));
		// contains shows that P5 was never written, not even as false.
		assertFalse(prefs().contains("P5"));

		activity.findViewById(R.id.b5).performClick();
		activity.onVideoCompleted("P5", false);
		assertEquals(R.drawable.pattern_5, imageRes(activity, R.id.pattern));
		assertEquals(R.drawable.ic_5, imageRes(activity, R.id.b5));
		assertTrue(prefs().getBoolean("P5", false));
	}

	@Test
	public void skippedVideoOrNullRewardUnlocksNothing() {
		MainActivity activity = launchAndStart();
		activity.findViewById(R.id.b4).performClick();
		// Skipped is true, so the P4 reward is withheld.
		activity.onVideoCompleted("P4", true);
		activity.findViewById(R.id.b5).performClick();
		// A null reward key unlocks nothing either.
		activity.onVideoCompleted(null, false);

		assertNothingOpen(activity);
		assertEquals(R.drawable.ic_4_locked, imageRes(activity, R.id.b4));
		assertEquals(R.drawable.ic_5_locked, imageRes(activity, R.id.b5));
		// An empty map means no unlock was saved at all.
		assertTrue(prefs().getAll().isEmpty());
	}

	@Test
	public void unlockOutlivesTheLaunchAndOpensWithNoVideo() {
		MainActivity first = Robolectric.setupActivity(MainActivity.class);
		first.findViewById(R.id.b4).performClick();
		// The unlock is saved by a launch where Start was never tapped.
		first.onVideoCompleted("P4", false);

		MainActivity activity = launchAndStart();
		assertEquals(R.drawable.ic_4, imageRes(activity, R.id.b4));
		// Cleared so that any Unity Ads call made by the tap below would show up.
		ShadowLog.clear();
		activity.findViewById(R.id.b4).performClick();
		assertPatternOpen(activity, R.drawable.pattern_4);
		assertFalse(visible(activity, R.id.adViewLayout));
		assertTrue(ShadowLog.getLogsForTag("UnityAds").isEmpty());
		// Nothing is left pending for the next fetch to play a video for.
		assertFalse(activity.p4);
	}
}
