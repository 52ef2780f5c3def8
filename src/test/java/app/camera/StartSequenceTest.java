/*
 * Drives StartFragment's start-up steps through a real MainActivity: update offer, privacy policy
 * and consent, review request, and notice, until the camera view replaces the start screen. launch
 * seeds the default preferences with stored answers and destroys any earlier activity, and tests
 * then watch the "n / 5" progress text, dialog fragments found by tag, stored keys and started
 * intents. LocalWeb pages and the fakes' switches choose each step's branch, and main-looper time
 * is advanced by hand to reach the 3 s and 5 s waits.
 */
package app.camera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.lanvaza.common.ConfWebViewDialog;
import com.lanvaza.loupe.Host;
import com.lanvaza.loupe.LocalWeb;
import com.lanvaza.loupe.MainActivity;
import com.lanvaza.loupe.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

/** Start-up steps 1 to 4 of StartFragment, run through MainActivity with pages served from this machine. */
@RunWith(RobolectricTestRunner.class)
public class StartSequenceTest {
	/**
	 * A notice page whose published_time meta holds %s; the notice step compares that value with
	 * the stored notice_modified.
	 */
	private static final String META = "<html><head><meta property=\"article:published_time\" content=\"%s\"></head></html>";
	private Application app;
	private SharedPreferences prefs;
	/**
	 * The latest launched activity, so tearDown and the next launch can pause, stop and destroy it
	 * before another one starts.
	 */
	private ActivityController<MainActivity> running;

	@Before
	public void setUp() {
		Host.reset();
		app = RuntimeEnvironment.getApplication();
		// The stored answers checked below, such as update_code, privacypolicy and
		// notice_modified, are read from this object.
		prefs = b.s.a_2.a(app);
		Host.backCamera(app);
	}

	@After
	public void tearDown() {
		// Null before the first launch; otherwise the last activity is ended so two never run side
		// by side.
		if (running != null) running.pause().stop().destroy();
	}

	/** Launches MainActivity with the given stored answers (key, value pairs), closing the last one. */
	private MainActivity launch(Object... stored) {
		// Closes the previous activity first, since several tests launch more than once.
		tearDown();
		// clear() drops every earlier key, so each launch starts only from the pairs given.
		SharedPreferences.Editor e = prefs.edit().clear();
		// Pairs are read two at a time and need an even count: an Integer value goes in with
		// putInt, anything else is cast to String.
		for (int i = 0; i < stored.length; i += 2) {
			if (stored[i + 1] instanceof Integer) e.putInt((String) stored[i], (Integer) stored[i + 1]);
			else e.putString((String) stored[i], (String) stored[i + 1]);
		}
		// commit writes at once, so the values are there before the activity reads them.
		e.commit();
		running = Robolectric.buildActivity(MainActivity.class).setup();
		return running.get();
	}

	private static String daysAgo(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -days);
		// Gives the stored date strings as yyyyMMddHHmmss in the default time zone: daysAgo(0) is
		// now, daysAgo(6) six days earlier.
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN).format(c.getTime());
	}

	private static String progress(MainActivity a) {
		return ((TextView) a.findViewById(R.id.textViewProgress)).getText().toString();
	}

	/** The dialog of the dialog fragment tagged tag, once it shows. */
	private static AlertDialog shown(MainActivity a, String tag) throws InterruptedException {
		// All three must hold: the tag found, its dialog created and that dialog showing, since
		// the fragment exists before its dialog does. The tag becomes the failure message on
		// timeout.
		assertTrue(tag + " shows", Host.idleUntil(() -> a.v().H(tag) != null && ((b.m.b.c_2) a.v().H(tag)).d0 != null
				&& ((b.m.b.c_2) a.v().H(tag)).d0.isShowing()));
		return (AlertDialog) ((b.m.b.c_2) a.v().H(tag)).d0;
	}

	private static void click(AlertDialog d, int which) throws InterruptedException {
		d.getButton(which).performClick();
		// Idles after the click so the button's work has run before the caller checks it.
		Host.idle(0);
	}

	/** The camera screen has replaced the start screen in the container. */
	private static void reachesCamera(MainActivity a) throws InterruptedException {
		// The progress text being gone shows the start screen was replaced, not left beside the
		// camera.
		assertTrue("camera reached", Host.idleUntil(() -> a.findViewById(R.id.camera2SourceView) != null));
		assertNull(a.findViewById(R.id.textViewProgress));
	}

	/** The consent SDK's form, once it loads and shows. */
	private static AlertDialog consentForm() throws InterruptedException {
		// The title tells the consent form apart from the app's own AlertDialogs, such as
		// PrivacyPolicy.
		assertTrue("form shows", Host.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
				&& "Ads and your data".equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle()))));
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static String web(String url) {
		return url.substring("https://".length());
	}

	private Intent opened(MainActivity a) throws InterruptedException {
		Host.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void progressAndVersionFollowTheStepsUntilTheCameraReplacesTheStartScreen() throws Exception {
		// A nonzero available version code makes step 1 offer an update.
		c.d.b.c.a.a.r.setAvailableVersionCode(1020304);
		Host.servePages(app);
		LocalWeb.serve(Host.localized(app, R.string.notice_url), 200, String.format(META, "2024-05-01"));
		MainActivity a = launch();
		AlertDialog update = shown(a, "UpdateCheck");
		assertEquals("1 / 5", progress(a));
		assertEquals("1.0.0", ((TextView) a.findViewById(R.id.textViewVersion)).getText().toString());
		click(update, AlertDialog.BUTTON_NEGATIVE); // stores the answer and goes on
		assertEquals("1020304", prefs.getString("update_code", ""));
		assertFalse(prefs.getString("update_check", "").isEmpty());
		// servePages lets steps 2 and 4 show their dialogs, and each is agreed to in turn.
		click(shown(a, "PrivacyPolicy"), AlertDialog.BUTTON_POSITIVE);
		click(shown(a, "Notice"), AlertDialog.BUTTON_POSITIVE);
		reachesCamera(a);
	}

	@Test
	public void updateOfferShowsTheVersionAndItsButtonsAnswer() throws Exception {
		c.d.b.c.a.a.r.setAvailableVersionCode(1020304);
		String notes = Host.localized(app, R.string.release_notes_url);
		LocalWeb.serve(notes, 200, "<html>notes</html>");
		MainActivity a = launch();
		AlertDialog d = shown(a, "UpdateCheck");
		// The offered version in the message comes from the code set above.
		assertEquals("Version 1.2.3 is available. Update now?", shadowOf(d).getMessage().toString());

		click(d, AlertDialog.BUTTON_NEUTRAL); // release notes, and the step stays
		assertEquals(notes, opened(a).getDataString());
		d = shown(a, "UpdateCheck");
		assertEquals("1 / 5", progress(a));
		// The neutral button stores nothing: update_code is still empty and the dialog is showing
		// again.
		assertEquals("", prefs.getString("update_code", ""));

		click(d, AlertDialog.BUTTON_POSITIVE); // stores, opens the store listing and goes on
		assertEquals("1020304", prefs.getString("update_code", ""));
		assertFalse(prefs.getString("update_check", "").isEmpty());
		Intent store = opened(a);
		// The store listing opens in the store app, and the sequence carries on to the camera.
		assertEquals("com.android.vending", store.getPackage());
		assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), store.getDataString());
		reachesCamera(a);
	}

	@Test
	public void updateStepMovesOnOnCancelStoredCodeNoUpdateAndTimeout() throws Exception {
		c.d.b.c.a.a.r.setAvailableVersionCode(1020304);
		MainActivity a = launch();
		shown(a, "UpdateCheck").cancel(); // cancel stores the answer and goes on
		Host.idle(0);
		assertEquals("1020304", prefs.getString("update_code", ""));
		reachesCamera(a);

		a = launch("update_check", daysAgo(2), "update_code", "1020304"); // the same code is not offered again
		reachesCamera(a);
		// No UpdateCheck fragment was ever added.
		assertNull(a.v().H("UpdateCheck"));

		c.d.b.c.a.a.r.setAvailableVersionCode(0); // no update
		a = launch();
		reachesCamera(a);

		c.d.b.c.a.a.r.setAnswering(false); // no answer: the step waits 3 s
		a = launch();
		// Just short of 3 s the step is still 1; the last 100 ms crosses the wait and the sequence
		// goes on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertEquals("1 / 5", progress(a));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		reachesCamera(a);
	}

	@Test
	public void privacyPolicyDialogAgreeStoresAndGoesOnPolicyButtonOpensItAndStays() throws Exception {
		Host.servePages(app);
		String policy = Host.localized(app, R.string.privacy_policy_url);
		// An update_check from today skips the update step, so the run begins at the privacy
		// policy.
		MainActivity a = launch("update_check", daysAgo(0));
		AlertDialog d = shown(a, "PrivacyPolicy");
		// The policy page and the consent endpoint, with the publisher id as pubs, were both
		// requested before the dialog showed.
		assertTrue(LocalWeb.requests().contains(web(policy)));
		assertTrue(LocalWeb.requests().contains(web(Host.CONSENT_URL) + "?pubs=" + app.getString(R.string.pub_id)));
		assertEquals("Privacy policy", shadowOf(d).getTitle().toString());

		click(d, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(policy, opened(a).getDataString());
		assertTrue(d.isShowing());
		// The negative button opens the policy but keeps both the dialog and step 2.
		assertEquals("2 / 5", progress(a));

		click(d, AlertDialog.BUTTON_POSITIVE);
		// Agreeing in this dialog stores -1, unlike the consent form, which stores 1 or 2.
		assertEquals(-1, prefs.getInt("privacypolicy", 0));
		reachesCamera(a);
	}

	@Test
	public void privacyPolicyOnFailedFetchStoredAgreementMissingPolicyAndCancel() throws Exception {
		LocalWeb.serve(Host.localized(app, R.string.privacy_policy_url), 200, "<html>policy</html>");
		// A 500 from the consent endpoint still leads to the app's own dialog.
		LocalWeb.serve(Host.CONSENT_URL, 500, "");
		MainActivity a = launch("update_check", daysAgo(0)); // the consent fetch fails: the dialog shows
		shown(a, "PrivacyPolicy").cancel(); // cancelling finishes the activity
		Host.idle(0);
		assertTrue(a.isFinishing());

		a = launch("update_check", daysAgo(0), "privacypolicy", -1); // agreed before: no dialog
		reachesCamera(a);
		assertNull(a.v().H("PrivacyPolicy"));

		LocalWeb.clear(); // no policy page answers: the step is skipped without a consent fetch
		a = launch("update_check", daysAgo(0));
		reachesCamera(a);
		// No request to the consent endpoint was made at all.
		assertFalse(LocalWeb.requests().stream().anyMatch(r -> r.startsWith(web(Host.CONSENT_URL))));
	}

	@Test
	public void consentFetchWithNoAnswerWithin5sMovesOn() throws Exception {
		LocalWeb.serve(Host.localized(app, R.string.privacy_policy_url), 200, "<html>policy</html>");
		// hold leaves the consent request without an answer.
		LocalWeb.hold(Host.CONSENT_URL);
		MainActivity a = launch("update_check", daysAgo(0));
		assertTrue(Host.idleUntil(() -> LocalWeb.requests().stream().anyMatch(r -> r.startsWith(web(Host.CONSENT_URL)))));
		// At 4.9 s step 2 is still waiting; the next 100 ms reaches 5 s and the sequence gives up
		// on consent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
		assertEquals("2 / 5", progress(a));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		reachesCamera(a);
		LocalWeb.clear(); // the held answer comes now, late: it changes nothing
		Host.idle(200);
		// The late answer does not bring up the dialog afterwards.
		assertNull(a.v().H("PrivacyPolicy"));
	}

	@Test
	public void consentFormLoadsAndShowsAndTheChoiceStoresTheVersion() throws Exception {
		LocalWeb.serve(Host.localized(app, R.string.privacy_policy_url), 200, "<html>policy</html>");
		LocalWeb.serve(Host.CONSENT_URL, 200, "{\"is_request_in_eea_or_unknown\": true}");
		// Each pair is a form button and the value it stores: positive 1, negative 2.
		int[][] choices = {{AlertDialog.BUTTON_POSITIVE, 1}, {AlertDialog.BUTTON_NEGATIVE, 2}};
		for (int[] choice : choices) {
			app.getSharedPreferences("mobileads_consent", 0).edit().clear().commit(); // status unknown
			MainActivity a = launch("update_check", daysAgo(0));
			click(consentForm(), choice[0]);
			assertEquals(choice[1], prefs.getInt("privacypolicy", 0));
			reachesCamera(a);
		}
	}

	@Test
	public void consentFormCancelFinishesAndAStoredStatusNeedsNoForm() throws Exception {
		LocalWeb.serve(Host.localized(app, R.string.privacy_policy_url), 200, "<html>policy</html>");
		LocalWeb.serve(Host.CONSENT_URL, 200, "{\"is_request_in_eea_or_unknown\": true}");
		MainActivity a = launch("update_check", daysAgo(0));
		consentForm().cancel(); // neither choice
		Host.idle(0);
		assertTrue(a.isFinishing());
		// The -5 default would show if nothing were stored, so reading 0 proves the cancel wrote
		// 0.
		assertEquals(0, prefs.getInt("privacypolicy", -5));

		// With a non-personalized status already stored, no form is needed and the step stores 2
		// by itself.
		ConsentInformation.d(app).j(ConsentStatus.NON_PERSONALIZED, "test");
		a = launch("update_check", daysAgo(0));
		reachesCamera(a);
		assertEquals(2, prefs.getInt("privacypolicy", 0));
	}

	@Test
	public void reviewRunsOnceStartDateIsOverFiveDaysOldAndSavesReviewDate() throws Exception {
		// A start_date six days back is past the five-day limit, so the review runs and writes
		// review_date; privacypolicy -1 keeps the privacy dialog away.
		MainActivity a = launch("update_check", daysAgo(0), "privacypolicy", -1, "start_date", daysAgo(6));
		assertTrue(Host.idleUntil(() -> !prefs.getString("review_date", "").isEmpty()));
		reachesCamera(a);
	}

	@Test
	public void reviewIsSkippedTooSoonAfterAReviewOrWhenTheRequestFails() throws Exception {
		// Four days is too soon: review_date stays empty.
		MainActivity a = launch("update_check", daysAgo(0), "start_date", daysAgo(4));
		reachesCamera(a);
		assertEquals("", prefs.getString("review_date", ""));

		// With review_date already stored, it is left unchanged even though start_date is nine
		// days back.
		a = launch("update_check", daysAgo(0), "start_date", daysAgo(9), "review_date", "20200101000000");
		reachesCamera(a);
		assertEquals("20200101000000", prefs.getString("review_date", ""));

		// Once the review request is made to fail, review_date stays empty.
		c.d.b.c.a.g.c_2.setRequestFails(true);
		a = launch("update_check", daysAgo(0), "start_date", daysAgo(6));
		reachesCamera(a);
		assertEquals("", prefs.getString("review_date", ""));
	}

	@Test
	public void newNoticeShowsInAWebViewDialogAndOkStoresIt() throws Exception {
		String notice = Host.localized(app, R.string.notice_url);
		LocalWeb.serve(notice, 200, String.format(META, "2024-05-01"));
		// A stored notice_modified that differs from the page's value makes the notice new.
		MainActivity a = launch("update_check", daysAgo(0), "privacypolicy", -1, "notice_modified", "2024-01-01");
		AlertDialog d = shown(a, "Notice");
		assertTrue(a.v().H("Notice") instanceof ConfWebViewDialog);
		// The notice URL the dialog loads is held under "url".
		assertEquals(notice, ((ConfWebViewDialog) a.v().H("Notice")).g_2.getString("url"));
		assertEquals("4 / 5", progress(a));
		click(d, AlertDialog.BUTTON_POSITIVE);
		// OK stores the page's value and the date it was seen.
		assertEquals("2024-05-01", prefs.getString("notice_modified", ""));
		assertFalse(prefs.getString("notice_date", "").isEmpty());
		reachesCamera(a);
	}

	@Test
	public void noticeCancelUnchangedValueFailedFetchAndUnexpiredDate() throws Exception {
		String notice = Host.localized(app, R.string.notice_url);
		LocalWeb.serve(notice, 200, String.format(META, "2024-05-01"));
		MainActivity a = launch("update_check", daysAgo(0), "privacypolicy", -1);
		shown(a, "Notice").cancel(); // cancel stores it too
		Host.idle(0);
		assertEquals("2024-05-01", prefs.getString("notice_modified", ""));
		assertFalse(prefs.getString("notice_date", "").isEmpty());
		reachesCamera(a);

		a = launch("update_check", daysAgo(0), "privacypolicy", -1, "notice_date", daysAgo(2), "notice_modified", "2024-05-01");
		reachesCamera(a); // unchanged: no dialog, the date is stored
		assertNull(a.v().H("Notice"));
		// notice_date is rewritten to now even though nothing is shown.
		assertNotEquals(daysAgo(2), prefs.getString("notice_date", ""));

		LocalWeb.clear(); // failed fetch (404)
		a = launch("update_check", daysAgo(0), "privacypolicy", -1);
		reachesCamera(a);
		assertNull(a.v().H("Notice"));
		assertTrue(LocalWeb.requests().contains(web(notice)));
		assertFalse(prefs.getString("notice_date", "").isEmpty());
		// A failed fetch still stores notice_date but leaves notice_modified empty.
		assertEquals("", prefs.getString("notice_modified", ""));

		LocalWeb.clear(); // not expired: no fetch
		a = launch("update_check", daysAgo(0), "privacypolicy", -1, "notice_date", daysAgo(0));
		reachesCamera(a);
		// No request containing "notice" was made.
		assertFalse(LocalWeb.requests().stream().anyMatch(r -> r.contains("notice")));
	}
}
