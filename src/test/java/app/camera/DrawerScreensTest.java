/*
 * Exercises the drawer's menu entries under Robolectric by launching MainActivity with a
 * CameraFragment placed in the container by hand, picking a navigation item, and checking the
 * resulting screen, started intents, stored preferences or queued ads. setUp resets the shared
 * Host fixture before every test, so launch must come after it. launch then waits for the app's
 * refresh flag and, in the paid case, records a purchase. Helpers advance the main looper through
 * Host, and pages come from LocalWeb, so each test decides which URLs answer.
 */
package app.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;
import com.lanvaza.loupe.Host;
import com.lanvaza.loupe.LocalWeb;
import com.lanvaza.loupe.MainActivity;
import com.lanvaza.loupe.MyApp;
import com.lanvaza.loupe.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 7: help, info, privacy policy, notice and release notes from the drawer; back navigation. */
@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {
	private MyApp app;
	private MainActivity activity;
	/**
	 * Kept so assertBackOnCamera can compare this fragment's view with the container's first child
	 * after a drawer screen is left.
	 */
	private CameraFragment camera;

	@Before
	public void setUp() {
		Host.reset();
		c.d.b.c.a.a.r.setAnswering(false); // StartFragment waits at step 1; the camera is put in below
		app = (MyApp) RuntimeEnvironment.getApplication();
		// Set before launch builds the activity, so the activity starts with both already in
		// place.
		Host.playStore(app);
		Host.backCamera(app);
	}

	/** MainActivity on the camera screen, its purchase state known (paid: a test-made acknowledged purchase). */
	private void launch(boolean paid) throws Exception {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		camera = new CameraFragment();
		// The camera screen is put into the container directly, because setUp holds the start
		// sequence at its first step and it would never get there on its own.
		new b.m.b.a_2(activity.v()).e(R.id.container, camera).c();
		// Waits until the app marks a refresh as pending, so the purchase state checked below is
		// settled before the assertion runs.
		assertTrue(Host.idleUntil(() -> app.refreshPending));
		if (paid) {
			assertTrue(Host.buyHideAds(activity));
		}
		// shouldSkipAds(true) must match paid: true only after the test-made purchase, false
		// otherwise.
		assertEquals(paid, app.shouldSkipAds(true));
	}

	private void pick(int itemId) throws Exception {
		// Hands the menu item to the activity, then idles once so any fragment change it causes
		// has run before the caller asserts.
		activity.a(activity.navigationView.getMenu().findItem(itemId));
		Host.idle(0);
	}

	private void assertBackOnCamera() throws Exception {
		Host.idle(0);
		// The camera view being child 0 of the container shows the drawer screen was removed
		// rather than stacked, and isFinishing rules out back having closed the app.
		assertSame(camera.getView(), ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0));
		assertFalse(activity.isFinishing());
	}

	private Intent nextStarted() throws Exception {
		// The result of idleUntil is ignored: if nothing starts, getNextStartedActivity returns
		// null and the caller's assertion on it fails.
		Host.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	private static boolean adShowing() {
		Dialog ad = ShadowDialog.getLatestDialog();
		// AlertDialogs are excluded so the consent form and other alerts are not counted as an ad;
		// any other dialog that is showing counts.
		return ad != null && ad.isShowing() && !(ad instanceof AlertDialog);
	}

	@Test
	public void helpScrollsFadesInBackAndReturnsWithItsAd() throws Exception {
		launch(false);
		pick(R.id.nav_menu_help);
		ScrollView scroll = activity.findViewById(R.id.scrollView);
		// Scrolling far past the end clamps to the bottom, and a positive scrollY proves the help
		// text is taller than the view.
		scroll.scrollTo(0, 100000);
		assertTrue(scroll.getScrollY() > 0);

		View back = activity.findViewById(R.id.buttonBack);
		// A touch down on the scroll view is what starts the back button's fade checked just
		// below.
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
		scroll.dispatchTouchEvent(down);
		Animation fade = back.getAnimation();
		assertTrue(fade instanceof AlphaAnimation);
		Transformation t = new Transformation();
		// With the start pinned at 0, sampling at 2000 ms and 4000 ms gives the alpha at those
		// offsets: about 0.1 after 2 s and fully opaque after 4 s.
		fade.setStartTime(0);
		fade.getTransformation(2000, t);
		assertEquals(0.1f, t.getAlpha(), 0.01f);
		fade.getTransformation(4000, t);
		assertEquals(1f, t.getAlpha(), 0.01f);

		// No ad shows while on help; it appears only on the way back, and the camera screen must
		// still be restored.
		assertFalse(adShowing());
		back.performClick();
		assertTrue(adShowing());
		assertBackOnCamera();

		ShadowDialog.getLatestDialog().dismiss(); // the system back does the same
		pick(R.id.nav_menu_help);
		activity.onBackPressed();
		assertTrue(adShowing());
		assertBackOnCamera();
	}

	@Test
	public void infoShowsVersionLinksShareAndReturnsWithItsAd() throws Exception {
		launch(false);
		pick(R.id.nav_menu_info);
		TextView version = activity.findViewById(R.id.textViewVersion);
		TextView hideAds = activity.findViewById(R.id.textViewHideAds);
		// The plain version name shows by default, and a long click on the icon appends the
		// version code in parentheses, as in "1.0.0 (10000)". The hide-ads line stays empty for an
		// unpaid user.
		assertEquals("1.0.0", version.getText().toString());
		assertEquals("", hideAds.getText().toString());
		activity.findViewById(R.id.imageViewIcon).performLongClick();
		assertEquals("1.0.0 (10000)", version.getText().toString());
		assertEquals("", hideAds.getText().toString());

		String developer = Host.localized(app, R.string.appli_ne_url);
		LocalWeb.serve(developer, 200, "<html>Developer</html>");
		activity.findViewById(R.id.imageViewLogo).performClick();
		assertEquals(developer, nextStarted().getDataString());
		// The logo's page was also fetched from the local server, which records requests without
		// the scheme, hence the prefix is cut.
		assertTrue(LocalWeb.requests().contains(developer.substring("https://".length())));

		activity.findViewById(R.id.buttonOssLicenses).performClick();
		Intent oss = nextStarted();
		assertEquals(OssLicensesMenuActivity.class.getName(), oss.getComponent().getClassName());
		// The licences screen receives its title through the "title" extra.
		assertEquals(app.getString(R.string.info_oss_licenses), oss.getStringExtra("title"));

		activity.findViewById(R.id.buttonGooglePlay).performClick();
		Intent store = nextStarted();
		assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), store.getDataString());
		// Setting the package limits the listing to the store app instead of letting a browser
		// take it.
		assertEquals("com.android.vending", store.getPackage());

		activity.findViewById(R.id.buttonShare).performClick();
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real share intent in EXTRA_INTENT, whose text is the store URL
		// built from the package name.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(app.getString(R.string.google_play_url, app.getPackageName()), share.getStringExtra(Intent.EXTRA_TEXT));

		// System back from info also brings up the ad for an unpaid user.
		activity.onBackPressed();
		assertTrue(adShowing());
		assertBackOnCamera();
	}

	@Test
	public void infoWhenPaidShowsThePaidLabelAndReturnsWithoutAnAd() throws Exception {
		launch(true);
		pick(R.id.nav_menu_info);
		TextView hideAds = activity.findViewById(R.id.textViewHideAds);
		String paid = app.getString(R.string.info_hide_ads_paid);
		// For a paid user the paid string fills the hide-ads format, and the long click appends a
		// colon and the purchased SKU list.
		assertEquals(app.getString(R.string.info_hide_ads, paid), hideAds.getText().toString());
		activity.findViewById(R.id.imageViewIcon).performLongClick();
		assertEquals(app.getString(R.string.info_hide_ads, paid + ":" + app.hideAdsSkus), hideAds.getText().toString());
		assertTrue(app.hideAdsSkus.contains(app.getString(R.string.sku_hide_ads)));

		activity.findViewById(R.id.buttonBack).performClick();
		// Leaving with the back button shows no ad once paid.
		assertFalse(adShowing());
		assertBackOnCamera();
	}

	@Test
	public void privacyPolicyShowsTheConsentFormWhenNeededOtherwiseOpensThePolicy() throws Exception {
		launch(false);
		String policy = Host.localized(app, R.string.privacy_policy_url);
		LocalWeb.serve(policy, 200, "<html>Privacy policy</html>");
		// An answer of in-EEA-or-unknown true makes the consent form appear instead of the policy
		// page.
		LocalWeb.serve(Host.CONSENT_URL, 200, "{\"is_request_in_eea_or_unknown\": true}");
		pick(R.id.nav_menu_privacy_policy);
		assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ShadowDialog.getLatestDialog().isShowing()));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(0);
		assertEquals(1, b.s.a_2.a(app).getInt("privacypolicy", -5)); // PERSONALIZED stores 1
		// Index 7 is where the privacy-policy interstitial goes: it is created with its own ad
		// unit and marked pending, and no browser starts while the form was answered.
		assertEquals(7, (int) activity.pendingInterstitialIndex);
		assertNotNull(activity.interstitialAds[7]);
		assertEquals(app.getString(R.string.interstitial_ad_unit_id_privacy_policy), activity.interstitialAds[7].unitId);
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Outside the EEA no form is needed, so the policy URL opens at once and the same
		// interstitial is still queued.
		LocalWeb.serve(Host.CONSENT_URL, 200, "{\"is_request_in_eea_or_unknown\": false}");
		pick(R.id.nav_menu_privacy_policy);
		assertEquals(policy, nextStarted().getDataString());
		Host.idle(0);
		assertEquals(7, (int) activity.pendingInterstitialIndex);
		assertNotNull(activity.interstitialAds[7]);
	}

	@Test
	public void noticeOpensAPublishedNoticeOrToastsNothing() throws Exception {
		launch(false);
		String notice = Host.localized(app, R.string.notice_url);
		// The page's article:published_time value is what gets stored as notice_modified when the
		// notice opens.
		LocalWeb.serve(notice, 200, "<html><head><meta property=\"article:published_time\" content=\"2024-05-06T07:08:09Z\"></head></html>");
		pick(R.id.nav_menu_notice);
		assertEquals(notice, nextStarted().getDataString());
		assertEquals("2024-05-06T07:08:09Z", b.s.a_2.a(app).getString("notice_modified", null));
		Host.idle(0);
		// Index 6 holds the notice interstitial, with its own ad unit id.
		assertEquals(6, (int) activity.pendingInterstitialIndex);
		assertEquals(app.getString(R.string.interstitial_ad_unit_id_notice), activity.interstitialAds[6].unitId);

		LocalWeb.clear(); // no form of the notice URL answers
		pick(R.id.nav_menu_notice);
		// With no page answering, a toast with the notice_nothing text shows instead and no
		// activity starts.
		assertTrue(Host.idleUntil(() -> app.getString(R.string.notice_nothing).equals(ShadowToast.getTextOfLatestToast())));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void releaseNotesOpenTheFirstFormThatAnswers() throws Exception {
		launch(false);
		String localized = Host.localized(app, R.string.release_notes_url);
		// Filling the URL format with an empty string gives the plain form; only that one is
		// served, so the localized form is tried first, gets no page, and the plain one opens.
		String plain = String.format(app.getString(R.string.release_notes_url), "");
		LocalWeb.serve(plain, 200, "<html>Release notes</html>");
		pick(R.id.nav_menu_release_notes);
		assertEquals(plain, nextStarted().getDataString());
		// Proves the localized form was requested before falling back.
		assertTrue(LocalWeb.requests().contains(localized.substring("https://".length())));

		LocalWeb.refuse(localized); // a form whose host refuses the connection is passed over too
		pick(R.id.nav_menu_release_notes);
		assertEquals(plain, nextStarted().getDataString());
	}
}
