/*
 * Robolectric tests of MainActivity's ads: the interstitial slots filled by loadInterstitial and
 * shown by showPendingInterstitial, the rewarded ad behind the free-hide-ads menu item, the review
 * menu item, and CameraFragment's banner. Each test resets Host, launches through launch(), which
 * returns only once the purchase refresh has left ads on, and then drives the activity by menu
 * picks, button clicks and main-looper idling. Load type t fills slot t - 1 and becomes the
 * pending index: type 1 gives the gallery unit in slot 0 and type 2 the pause unit in slot 1.
 * closeShownAd checks the latest ad dialog's label and then closes it with its button.
 */
package com.lanvaza.loupe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.camera.CameraFragment;

/** Issue 6: interstitial slots, rewarded "free hide ads", the review prompt and the camera's banner. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	private MyApp app;
	private ActivityController<MainActivity> controller;

	@Before
	public void setUp() {
		Host.reset();
		c.d.b.c.a.a.r.setAnswering(false); // StartFragment waits at the update check
		app = (MyApp) RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		// Several tests set failLoads to true, so it is restored here to keep it from carrying
		// into the next test.
		c.d.b.a.a.f.failLoads = false;
	}

	/**
	 * idleUntil returns false if the condition never holds, so a launch whose purchase refresh
	 * does not settle with ads on fails here rather than in a later assertion.
	 */
	private MainActivity launch() throws Exception {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		assertTrue(Host.idleUntil(() -> !app.shouldSkipAds(true))); // the purchase refresh settles: unpaid
		return activity;
	}

	private void pick(MainActivity activity, int itemId) {
		// Passes the menu item straight to the activity's handler, the same item a drawer tap
		// would deliver.
		activity.a(activity.navigationView.getMenu().findItem(itemId));
	}

	private static void closeShownAd(String text) {
		// The latest dialog is assumed to be the ad. Its content view's first child is a group
		// holding the label at index 0 and the close button at index 1.
		Dialog ad = ShadowDialog.getLatestDialog();
		assertTrue(ad.isShowing());
		ViewGroup box = (ViewGroup) ad.findViewById(android.R.id.content);
		box = (ViewGroup) box.getChildAt(0);
		assertEquals(text, ((TextView) box.getChildAt(0)).getText().toString());
		((Button) box.getChildAt(1)).performClick();
		// The looper has to be idled so the dismissal posted by the click runs before isShowing is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ad.isShowing());
	}

	private String unit(MainActivity activity, int slot) {
		// An empty slot yields null, so an assertion can compare a slot directly with an expected
		// unit id or with null.
		return activity.interstitialAds[slot] == null ? null : activity.interstitialAds[slot].unitId;
	}

	@Test
	public void interstitialLoadsIntoItsSlotShowsOnceAndItsDismissalClearsOnlyThatSlot() throws Exception {
		c.d.b.a.g.a.o1.a().e = false; // SDK init runs once per process: let this launch run it
		c.d.b.a.g.a.o1.a().f = false;
		MainActivity activity = launch();
		assertTrue(c.d.b.a.g.a.o1.a().f);

		activity.loadInterstitial(1);
		activity.loadInterstitial(2);
		// Two loads in a row leave the pending index at the last one's slot: type 2 gives 1.
		assertEquals(Integer.valueOf(1), activity.pendingInterstitialIndex);
		Host.idle(0);
		assertEquals(activity.getString(R.string.interstitial_ad_unit_id_gallery), unit(activity, 0));
		assertEquals(activity.getString(R.string.interstitial_ad_unit_id_pause), unit(activity, 1));

		controller.pause().resume(); // resuming shows the pending ad
		closeShownAd("Test ad");
		// Only the shown slot is cleared. Slot 0, loaded but never shown, keeps its ad.
		assertNull(activity.interstitialAds[1]);
		assertNotNull(activity.interstitialAds[0]);

		// Type 3 fills slot 2 and becomes the new pending ad for the subscription item to show.
		activity.loadInterstitial(3);
		Host.idle(0);
		pick(activity, R.id.nav_menu_hide_ads_subs); // the subscription item shows it too
		closeShownAd("Test ad");
	}

	@Test
	public void slotRules() throws Exception {
		MainActivity activity = launch();
		activity.loadInterstitial(3);
		for (int type : new int[] {0, 9}) { // out of range: nothing loads, and nothing stays pending
			activity.loadInterstitial(type);
			assertEquals(Integer.valueOf(-1), activity.pendingInterstitialIndex);
		}
		Host.idle(0);
		// Only the type-3 load reached a slot. Types 0 and 9 filled nothing.
		assertEquals(1, java.util.Arrays.stream(activity.interstitialAds).filter(java.util.Objects::nonNull).count());

		// one show per pending ad
		activity.loadInterstitial(3);
		Host.idle(0);
		// Showing consumes the pending index and sets it to -1. The second call below therefore
		// opens no new dialog, and the latest dialog stays the same object.
		activity.showPendingInterstitial();
		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(shown.isShowing());
		assertEquals(Integer.valueOf(-1), activity.pendingInterstitialIndex);
		shown.dismiss();
		activity.showPendingInterstitial();
		assertSame(shown, ShadowDialog.getLatestDialog());

		// ads off: no load, and a pending ad is not shown
		activity.loadInterstitial(5);
		Host.idle(0);
		// The type-5 ad is already loaded in slot 4 when ads are switched off, so this also checks
		// that a loaded ad is not shown.
		app.setHideAdsActive(true);
		activity.showPendingInterstitial();
		assertSame(shown, ShadowDialog.getLatestDialog());
		activity.loadInterstitial(6);
		assertEquals(Integer.valueOf(-1), activity.pendingInterstitialIndex);
		Host.idle(0);
		// Type 6 would fill slot 5, which stays empty because ads are off.
		assertNull(activity.interstitialAds[5]);
	}

	@Test
	public void cameraPauseGalleryAndShareLoadTheirInterstitials() throws Exception {
		Host.backCamera(app);
		MainActivity activity = launch();
		CameraFragment camera = new CameraFragment();
		new b.m.b.a_2(activity.v()).e(R.id.container, camera).c();
		Host.idle(0);
		// The camera can only open once its TextureView surfaces exist, so the test waits for a
		// capture session before it presses any camera button.
		Host.makeSurfacesAvailable(activity.getWindow().getDecorView());
		assertTrue(Host.idleUntil(() -> camera.cameraHelper != null && camera.cameraHelper.captureSession != null));

		camera.pauseButton.performClick();
		Host.idle(50);
		assertEquals(activity.getString(R.string.interstitial_ad_unit_id_pause), unit(activity, 1));
		camera.playButton.performClick(); // play shows the pending pause ad
		closeShownAd("Test ad");

		// Gallery loads into slot 0 and share into slot 2. Each is checked after idling, once its
		// load has completed.
		camera.galleryButton.performClick();
		Host.idle(0);
		assertEquals(activity.getString(R.string.interstitial_ad_unit_id_gallery), unit(activity, 0));
		camera.shareButton.performClick();
		Host.idle(0);
		assertEquals(activity.getString(R.string.interstitial_ad_unit_id_share_image), unit(activity, 2));
	}

	@Test
	public void freeHideAdsLoadsTheRewardedAdBehindProgressOrToastsAFailedLoad() throws Exception {
		Host.playStore(app);
		MainActivity activity = launch();
		String loading = activity.getString(R.string.free_hide_ads_loading);
		pick(activity, R.id.nav_menu_free_hide_ads); // outside the reward period: no confirmation
		Host.idle(0);
		// Each attempt shows its own progress dialog. The last shown one with the loading text is
		// the dialog of this attempt.
		Dialog progress = lastShownWithMessage(loading);
		assertFalse(progress.isShowing()); // shown, then closed by the load
		// The progress dialog is not the last dialog shown: the rewarded ad was shown after it
		// once the load finished.
		assertTrue(ShadowDialog.getShownDialogs().indexOf(progress) < ShadowDialog.getShownDialogs().size() - 1);
		assertNotNull(activity.rewardedAd);
		closeShownAd("Test ad (rewarded)");
		// Closing the rewarded ad clears rewardedAd, so the next pick has to load it again.
		assertNull(activity.rewardedAd);

		c.d.b.a.a.f.failLoads = true;
		pick(activity, R.id.nav_menu_free_hide_ads);
		Host.idle(0);
		// The left argument is read before the assignment, so this compares the first attempt's
		// dialog with the failed second attempt's dialog and keeps the new one in progress.
		assertNotSame(progress, progress = lastShownWithMessage(loading));
		assertFalse(progress.isShowing());
		assertEquals(activity.getString(R.string.free_hide_ads_error), ShadowToast.getTextOfLatestToast());

		assertTrue(Host.buyHideAds(activity));
		int shown = ShadowDialog.getShownDialogs().size();
		// onPositive is called directly with the tag the confirmation would carry, so the test
		// does not need a confirmation dialog on screen.
		activity.onPositive(null, "FreeHideAds"); // a confirmation answered once ads are off: nothing loads, nothing waits
		Host.idle(0);
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	private static Dialog lastShownWithMessage(String message) {
		Dialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			TextView text = d.findViewById(R.id.textViewMessage);
			// The dialog is not returned at the first match. The loop runs to the end, so the
			// latest match among shown dialogs wins.
			if (text != null && message.equals(text.getText().toString())) found = d;
		}
		return found;
	}

	@Test
	public void reviewOpensTheStoreWithAnAdWaitingElseRunsTheInAppFlow() throws Exception {
		MainActivity activity = launch();
		String listing = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
		// The in-app flow also loads an ad into slot 4, which decides what the next pick does.
		pick(activity, R.id.nav_menu_review_app); // slot 4 empty: the flow runs and succeeds
		Host.idle(0);
		assertNull(shadowOf(activity).getNextStartedActivity());
		Object ad = activity.interstitialAds[4];
		assertNotNull(ad);

		pick(activity, R.id.nav_menu_review_app); // slot 4 holds an ad: the store listing
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(listing, store.getDataString());
		assertEquals("com.android.vending", store.getPackage());
		// Sending the user to the store also reloads slot 4: a new ad object replaces the old one.
		Host.idle(0);
		assertNotNull(activity.interstitialAds[4]);
		assertNotSame(ad, activity.interstitialAds[4]);

		activity.showPendingInterstitial();
		closeShownAd("Test ad"); // empties slot 4
		// Once the in-app flow is made to fail, an empty slot 4 also leads to the store listing.
		c.d.b.c.a.g.c_2.setFlowFails(true);
		pick(activity, R.id.nav_menu_review_app);
		Host.idle(0);
		assertEquals(listing, shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void bannerIsSizedLoadsWhileAdsAreOnRetriesAFailedLoadAndHidesWhileOff() throws Exception {
		Host.playStore(app);
		Host.backCamera(app);
		c.d.b.a.a.f.failLoads = true;
		MainActivity activity = launch();
		CameraFragment camera = new CameraFragment();
		new b.m.b.a_2(activity.v()).e(R.id.container, camera).c();
		Host.idle(0);
		c.d.b.a.a.g size = camera.computeAdSize();
		float density = activity.getResources().getDisplayMetrics().density;
		// The banner's pixel size is the ad size in dp times the density, rounded: for example,
		// 320 dp at density 2.0 gives 640 px.
		assertEquals(Math.round(size.width * density), camera.adView.getWidth());
		assertEquals(Math.round(size.height * density), camera.adView.getHeight());
		assertEquals(View.VISIBLE, camera.adView.getVisibility());
		// With loads failing, the banner stays visible but has no child view.
		assertEquals(0, camera.adView.getChildCount()); // failed

		c.d.b.a.a.f.failLoads = false;
		// Moving the main-looper clock forward 30 seconds runs the retry, which now succeeds and
		// adds one child.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(1, camera.adView.getChildCount());

		assertTrue(Host.buyHideAds(activity));
		// Buying hide ads hides the banner only after the refresh, which is why the test waits for
		// GONE instead of asserting it at once.
		assertTrue(Host.idleUntil(() -> camera.adView.getVisibility() == View.GONE));
	}
}
