/*
 * Robolectric tests of MainActivity's billing: the purchase state read at launch and on the
 * 30-second tick, which hide-ads menu items that state shows, the hide-ads choice dialog and buy
 * flow, and BillingManager's handlePurchase, queryPurchases, runWhenConnected and BuyFlowTask
 * refusals. PlayStoreBillingService holds the store's purchases by token. launch registers the
 * store, seeds owned SKUs, then waits until refreshPending is set and quiet() holds. A state
 * listener added at launch counts notifications in told, which launch zeroes so each test counts
 * only its own. A buy runs through proxy(), which takes the started ProxyBillingActivity intent,
 * and complete(), which plays the store screen and returns its result to the proxy.
 */
package com.lanvaza.loupe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import app.billing.BillingManager;
import app.billing.BuyFlowTask;
import app.billing.ConsentDialog;
import app.camera.PurchaseResponseHandler;
import app.camera.StartFragment;
import c.a.a.a.d_2;
import c.a.a.a.g;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.vending.billing.PlayStoreBillingService;
import com.android.vending.billing.PlayStoreBuyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	private final MyApp app = (MyApp) RuntimeEnvironment.getApplication();
	/**
	 * The SKU strings come from resources, so the tests follow whatever the app's configured SKU
	 * ids are.
	 */
	private final String subs = app.getString(R.string.sku_hide_ads_subs);
	private final String inapp = app.getString(R.string.sku_hide_ads);
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	/**
	 * told is incremented by the listener added in launchWithoutStore.
	 */
	private int told;

	@Before
	public void setUp() {
		Host.reset();
		c.d.b.c.a.a.r.setAnswering(false); // the start screen waits at step 1
	}

	/** Registers the store owning these acknowledged SKUs, launches MainActivity and lets the start's refresh end. */
	private void launch(String... owned) throws Exception {
		Host.playStore(app);
		// Each owned SKU is stored as acknowledged with state 0. The in-app SKU is typed inapp and
		// every other one subs.
		for (String sku : owned) PlayStoreBillingService.purchase(sku, sku.equals(inapp) ? "inapp" : "subs", 0, true);
		launchWithoutStore();
		assertTrue(Host.idleUntil(() -> app.refreshPending && quiet()));
		// Launch-time notifications are discarded, so assertions on told count only what the test
		// itself causes.
		told = 0;
	}

	/** Launches MainActivity and holds the start screen at step 1 (its 3 s update timeout does nothing then). */
	private void launchWithoutStore() throws Exception {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		Host.idle(0);
		// The fragment manager's private added list is read through reflection to reach the
		// StartFragment already on screen.
		Field added = FragmentManager.class.getDeclaredField("added");
		added.setAccessible(true);
		// Clearing loading on each StartFragment found keeps the start screen from moving on while
		// the test runs.
		for (Object f : (List<?>) added.get(activity.v())) if (f instanceof StartFragment) ((StartFragment) f).loading = false;
		activity.stateListeners.add(() -> told++);
	}

	/** No billing request is running or waiting to report. */
	private boolean quiet() {
		ThreadPoolExecutor requests = (ThreadPoolExecutor) ((d_2) activity.billingManager.billingClient).r;
		// A null executor counts as quiet. getActiveCount counts only running tasks, and the idle
		// main looper covers results already posted back.
		return (requests == null || requests.getActiveCount() == 0) && shadowOf(Looper.getMainLooper()).isIdle();
	}

	private String menus() {
		StringBuilder s = new StringBuilder();
		for (int id : new int[] {R.id.nav_menu_hide_ads, R.id.nav_menu_hide_ads_subs, R.id.nav_menu_free_hide_ads})
			if (activity.navigationView.getMenu().findItem(id).isVisible()) s.append(app.getResources().getResourceEntryName(id)).append(' ');
		// Visible items are joined by their resource entry names, or "" when none shows, so a test
		// can compare the menu state as one string.
		return s.toString().trim();
	}

	private void pick(int id) {
		activity.a(activity.navigationView.getMenu().findItem(id));
	}

	private void tick() {
		// Thirty seconds of looper time is one refresh tick of the activity's purchase check.
		shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
	}

	private boolean drawerOpen() {
		return activity.drawerLayout.m(activity.drawerLayout.e(Gravity.END));
	}

	private ConsentDialog choices() throws Exception {
		// The choice dialog is added as the fragment tagged BillingSku only after the SKU query
		// answers, so the test waits for it.
		assertTrue(Host.idleUntil(() -> activity.v().H("BillingSku") != null));
		return (ConsentDialog) activity.v().H("BillingSku");
	}

	/** Taps hide ads, picks an item of the list and presses OK. */
	private void choose(int position) throws Exception {
		pick(R.id.nav_menu_hide_ads);
		AlertDialog dialog = (AlertDialog) choices().d0;
		ListView list = dialog.findViewById(R.id.listView);
		// Positions follow the list order asserted in
		// hideAdsShowsTheItemsByPeriodAndASecondTapWaits: 0 is the monthly subscription, 1 the
		// yearly one and 2 the in-app item.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** The buy flow's proxy activity, once started. */
	private Intent proxy() throws Exception {
		assertTrue(Host.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
		// getNextStartedActivity removes the intent it returns, so each buy in a test has to call
		// proxy() again.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Runs the proxy and the store's purchase screen and ends the flow with the store's answer. */
	private void complete(Intent proxyIntent, int code, int purchaseState) throws Exception {
		ProxyBillingActivity proxy = Robolectric.buildActivity(ProxyBillingActivity.class, proxyIntent).setup().get();
		// Building the proxy starts the store's purchase activity from the application context, so
		// the store intent is read from the app.
		Intent storeIntent = shadowOf(app).getNextStartedActivity();
		PlayStoreBuyActivity store = Robolectric.buildActivity(PlayStoreBuyActivity.class, storeIntent).setup().get();
		PlayStoreBillingService.completeBuyFlow(code, purchaseState);
		// The store activity's result code and intent are handed to the proxy as its activity
		// result for request code 100, which ends the flow.
		shadowOf(proxy).callOnActivityResult(100, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
	}

	private boolean toast(String text) throws Exception {
		return Host.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private Purchase owned(String token) throws Exception {
		// Builds the Purchase from the store record's JSON with an empty signature.
		return new Purchase(PlayStoreBillingService.find(token).toString(), "");
	}

	/** Records what BillingManager reports to its purchase callback. */
	private static class Recorder extends PurchaseResponseHandler {
		final List<String> calls = new ArrayList<>();

		Recorder(MainActivity activity) {
			super(activity);
		}

		@Override
		public void onPurchaseError(g result, Purchase purchase) {
			// Each callback records its kind and the result's a value, so a test can compare the
			// sequence as strings such as "updated 0".
			calls.add("error " + result.a);
		}

		@Override
		public void onPurchaseUpdated(g result, Purchase purchase) {
			calls.add("updated " + result.a);
		}
	}

	@Test
	public void purchaseStateIsReadAtStartAndOnThe30sRefresh() throws Exception {
		launch();
		assertFalse(app.shouldSkipAds(false));
		// With nothing owned, the subscription item is hidden, while hide ads and free hide ads
		// both show.
		assertEquals("nav_menu_hide_ads nav_menu_free_hide_ads", menus());

		PlayStoreBillingService.purchase(inapp, "inapp", 0, true);
		// One tick reads the purchase made after launch: ads are skipped and every hide-ads item
		// is hidden.
		tick();
		assertEquals(1, activity.tickCount);
		assertTrue(app.shouldSkipAds(false));
		assertEquals("", menus());
		assertEquals(0, told); // a stable tick tells nobody

		// From 119, the next tick wraps tickCount to 0. That tick notifies listeners even though
		// nothing changed, so told goes from 0 to 1.
		activity.tickCount = 119;
		tick();
		assertEquals(0, activity.tickCount);
		assertEquals(1, told);
	}

	@Test
	public void acknowledgedPurchaseAtStartSetsStateAndMenus() throws Exception {
		launch(subs, inapp);
		assertTrue(app.shouldSkipAds(false));
		// Every owned hide-ads SKU is comma-joined, subs first, while hideAdsSku holds only subs,
		// the SKU that selects the subscription menu item.
		assertEquals(subs + "," + inapp, app.hideAdsSkus);
		assertEquals(subs, app.hideAdsSku);
		assertEquals("nav_menu_hide_ads_subs", menus());
	}

	@Test
	public void forcedRefreshRunsTheHistoryChainAndTellsListenersOnce() throws Exception {
		launch();
		PlayStoreBillingService.purchase(subs, "subs", 0, true);
		// A forced refresh clears refreshPending at once and hides the menus synchronously, before
		// any store answer arrives.
		activity.refreshPurchaseState(true, false);
		assertFalse(app.refreshPending);
		assertEquals("", menus()); // hidden until the history answers
		assertEquals(0, told);

		assertTrue(Host.idleUntil(() -> app.refreshPending && quiet()));
		// The whole chain ends with exactly one notification.
		assertEquals(1, told);
		assertEquals(subs, app.hideAdsSkus);
		assertEquals("nav_menu_hide_ads_subs", menus());
	}

	@Test
	public void missingOrFailingStoreLeavesAdsOn() throws Exception {
		launchWithoutStore();
		assertFalse(app.shouldSkipAds(false));
		// With no store, refreshPending never becomes true, and only the free item shows.
		assertFalse(app.refreshPending);
		assertEquals("nav_menu_free_hide_ads", menus());

		Host.playStore(app);
		// A store that fails its queries leaves the same state as no store at all: ads stay on and
		// refreshPending stays false.
		PlayStoreBillingService.fail(6);
		activity.refreshPurchaseState(true, false);
		assertTrue(Host.idleUntil(() -> "nav_menu_free_hide_ads".equals(menus())));
		assertFalse(app.shouldSkipAds(false));
		assertFalse(app.refreshPending);
	}

	@Test
	public void hideAdsShowsTheItemsByPeriodAndASecondTapWaits() throws Exception {
		launch();
		activity.drawerLayout.openDrawer(Gravity.END, false);
		pick(R.id.nav_menu_hide_ads);
		// The first pick closes the drawer and starts the SKU query. A second pick while
		// billingQueryInProgress is set does nothing, so the reopened drawer stays open.
		assertFalse(drawerOpen());
		activity.drawerLayout.openDrawer(Gravity.END, false);
		pick(R.id.nav_menu_hide_ads); // while the query runs
		assertTrue(drawerOpen());

		ConsentDialog dialog = choices();
		assertEquals(app.getString(R.string.choice_billing_title), shadowOf((AlertDialog) dialog.d0).getTitle().toString());
		ListView list = dialog.d0.findViewById(R.id.listView);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.textViewItem)).getText().toString());
		// Item texts are formatted with price and period: "$0.99" with "1", "$9.99" with "1Y", and
		// the in-app item with its price alone.
		assertEquals(Arrays.asList(app.getString(R.string.choice_billing_item_subs_m, "$0.99", "1"),
				app.getString(R.string.choice_billing_item_subs, "$9.99", "1Y"),
				app.getString(R.string.choice_billing_item_inapp, "$19.99")), titles);
		assertFalse(MainActivity.billingQueryInProgress);
	}

	@Test
	public void hideAdsWithNothingFoundToasts() throws Exception {
		launch();
		PlayStoreBillingService.reset(); // the store sells nothing
		pick(R.id.nav_menu_hide_ads);
		// An empty store makes the query find nothing. The user gets a toast, no choice dialog
		// appears, and the in-progress flag is cleared.
		assertTrue(toast(app.getString(R.string.billing_not_found)));
		assertNull(activity.v().H("BillingSku"));
		assertFalse(MainActivity.billingQueryInProgress);
	}

	@Test
	public void pickAndOkLaunchesTheBuyFlow() throws Exception {
		launch();
		// Position 2 is the in-app item, so the buy intent below carries the in-app SKU.
		choose(2);
		Host.idle(0);
		assertNotNull(activity.v().H("Billing"));
		// The choice dialog is gone by now and a progress fragment tagged Billing is showing while
		// the store flow runs.
		assertTrue(MainActivity.billingProgressDialog.d0.isShowing());
		assertNull(activity.v().H("BillingSku"));

		Intent intent = proxy();
		assertEquals(ProxyBillingActivity.class.getName(), intent.getComponent().getClassName());
		// The proxy receives the store's PendingIntent as BUY_INTENT. Its saved intent names the
		// SKU being bought.
		PendingIntent buy = intent.getParcelableExtra("BUY_INTENT");
		assertEquals(inapp, shadowOf(buy).getSavedIntent().getStringExtra("sku"));
	}

	@Test
	public void completedPurchaseIsAcknowledgedAndRefreshes() throws Exception {
		launch();
		choose(2);
		// Store code 0 with purchase state 0 completes the buy.
		complete(proxy(), 0, 0);
		assertTrue(Host.idleUntil(() -> app.shouldSkipAds(false)));
		Host.idle(0);
		assertEquals(inapp, app.hideAdsSkus);
		assertEquals("", menus());
		// After the buy, the static progress dialog is cleared and the Billing fragment removed,
		// so a later buy starts from a clean state.
		assertNull(MainActivity.billingProgressDialog);
		assertNull(activity.v().H("Billing"));
		assertEquals(1, told);
	}

	@Test
	public void cancelledPendingAndRefusedBuysToast() throws Exception {
		launch();
		choose(0);
		// Store code 1 ends the flow with the cancel toast.
		complete(proxy(), 1, 0);
		assertTrue(toast(app.getString(R.string.billing_canceled)));
		assertNull(activity.v().H("Billing"));

		choose(0);
		// Purchase state 4 gives the pending toast, and ads stay on.
		complete(proxy(), 0, 4);
		assertTrue(toast(app.getString(R.string.billing_pending)));
		assertFalse(app.shouldSkipAds(false));

		choose(0); // the pending purchase owns the SKU: the store answers 7
		assertTrue(toast(app.getString(R.string.billing_response_code, 7, "ITEM_ALREADY_OWNED")));
		// A refused buy starts no proxy activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void subscriptionItemShowsChoicesThenThePendingInterstitial() throws Exception {
		launch();
		activity.loadInterstitial(2);
		Host.idle(0);
		activity.drawerLayout.openDrawer(Gravity.END, false);
		pick(R.id.nav_menu_hide_ads_subs);
		// The subscription item shows the pending type-2 ad first, which sets the pending index to
		// -1. The ad dialog is the latest dialog, not an AlertDialog, and the choice dialog
		// follows.
		assertEquals(-1, (int) activity.pendingInterstitialIndex);
		Dialog ad = ShadowDialog.getLatestDialog();
		assertTrue(ad.isShowing() && !(ad instanceof AlertDialog));
		assertFalse(drawerOpen());
		assertNotNull(choices());
	}

	@Test
	public void onDestroyEndsAndClosesTheConnection() throws Exception {
		launch();
		d_2 client = (d_2) activity.billingManager.billingClient;
		// The connection object is captured before destroy, because the client's g field is null
		// afterwards.
		c.a.a.a.t connection = client.g;
		controller.pause().stop().destroy();
		assertEquals(3, client.a);
		assertTrue(connection.b);
		assertNull(client.f);
		assertNull(client.g);
		assertNull(client.r);
		// Destroy also unbinds the captured connection from the application.
		assertTrue(shadowOf(app).getUnboundServiceConnections().contains(connection));
	}

	@Test
	public void handlePurchasePendingAcknowledgedAndConsumePaths() throws Exception {
		launch();
		BillingManager bm = activity.billingManager;
		Recorder callback = new Recorder(activity);
		String pending = PlayStoreBillingService.purchase(inapp, "inapp", 4, false);
		// Both the pending purchase with state 4 and the already acknowledged one report error 6
		// before any idling, and the pending one stays unacknowledged.
		bm.handlePurchase(owned(pending), callback);
		bm.handlePurchase(owned(PlayStoreBillingService.purchase(subs, "subs", 0, true)), callback);
		assertEquals(Arrays.asList("error 6", "error 6"), callback.calls);
		assertFalse(PlayStoreBillingService.find(pending).getBoolean("acknowledged"));

		String toAcknowledge = PlayStoreBillingService.purchase("hide_ads_subs_1y", "subs", 0, false);
		String toConsume = PlayStoreBillingService.purchase("coins", "inapp", 0, false);
		// SKUs in consumableSkus are consumed instead of acknowledged, so the coins record
		// disappears from the store.
		bm.consumableSkus.add("coins");
		bm.handlePurchase(owned(toAcknowledge), callback);
		bm.handlePurchase(owned(toConsume), callback);
		// The two updates arrive asynchronously, so the test waits for four calls before checking
		// the last two.
		assertTrue(Host.idleUntil(() -> callback.calls.size() == 4));
		assertEquals(Arrays.asList("updated 0", "updated 0"), callback.calls.subList(2, 4));
		assertTrue(PlayStoreBillingService.find(toAcknowledge).getBoolean("acknowledged"));
		assertNull(PlayStoreBillingService.find(toConsume));
	}

	@Test
	public void queryPurchasesFiltersAcknowledgedIdsByPrefixOrContains() throws Exception {
		launch();
		BillingManager bm = activity.billingManager;
		PlayStoreBillingService.purchase(subs, "subs", 0, true);
		PlayStoreBillingService.purchase("old_hide_ads", "subs", 0, true);
		PlayStoreBillingService.purchase("hide_ads_subs_1y", "subs", 4, false);
		String late = PlayStoreBillingService.purchase("hide_ads_subs_6m", "subs", 0, false);
		// With false, only the subs SKU comes back: old_hide_ads contains hide_ads but does not
		// start with it, and the pending 1y and the unacknowledged 6m are left out.
		assertEquals(Collections.singletonList(subs), bm.queryPurchases("subs", "hide_ads", false));
		// The first query does not return the unacknowledged 6m purchase, but it gets it
		// acknowledged in the background. The test waits for that before querying again.
		assertTrue(Host.idleUntil(() -> PlayStoreBillingService.find(late).optBoolean("acknowledged")));
		// With true, old_hide_ads matches by containing hide_ads, and 6m now appears because it is
		// acknowledged.
		assertEquals(Arrays.asList(subs, "old_hide_ads", "hide_ads_subs_6m"), bm.queryPurchases("subs", "hide_ads", true));
		assertEquals(Collections.emptyList(), bm.queryPurchases("inapp", "hide_ads", false));
		// An inapp query, a new unconnected manager and a failing store all give an empty list
		// rather than throwing.
		assertEquals(Collections.emptyList(), new BillingManager(activity).queryPurchases("subs", "hide_ads", false));
		PlayStoreBillingService.fail(6);
		assertEquals(Collections.emptyList(), bm.queryPurchases("subs", "hide_ads", false));
	}

	@Test
	public void runWhenConnectedWithAndWithoutAStore() throws Exception {
		launchWithoutStore();
		BillingManager bm = new BillingManager(activity);
		List<String> calls = new ArrayList<>();
		BillingManager.SetupCallback callback = new BillingManager.SetupCallback() {
			@Override
			public void onReady() {
				calls.add("ready");
			}

			@Override
			public void onFailure(g result) {
				calls.add("failure " + result.a);
			}
		};
		// With no store, the call returns false and reports failure 3 synchronously, and the
		// runnable is never run.
		assertFalse(bm.runWhenConnected(() -> calls.add("run"), callback));
		assertEquals(Collections.singletonList("failure 3"), calls);

		Host.playStore(app);
		calls.clear();
		assertFalse(bm.runWhenConnected(() -> calls.add("run"), callback));
		assertFalse(bm.runWhenConnected(() -> calls.add("run"), callback)); // still connecting
		// The two calls made before the connection completes produce one synchronous failure 5.
		// Once connected, a single ready and run follow, making three entries.
		assertEquals(Collections.singletonList("failure 5"), calls);
		assertTrue(Host.idleUntil(() -> calls.size() == 3));
		assertEquals(Arrays.asList("failure 5", "ready", "run"), calls);
		calls.clear();
		// Once connected, the call returns true and reports ready and then run synchronously.
		assertTrue(bm.runWhenConnected(() -> calls.add("run"), callback));
		assertEquals(Arrays.asList("ready", "run"), calls);
	}

	@Test
	public void buyFlowRefusals() throws Exception {
		launch();
		BillingManager bm = activity.billingManager;
		d_2 client = (d_2) bm.billingClient;
		Recorder callback = new Recorder(activity);
		bm.purchaseCallback = callback;
		SkuDetails subsDetails = new SkuDetails("{\"productId\":\"" + subs + "\",\"type\":\"subs\",\"price\":\"$0.99\"}");

		BillingManager unconnected = new BillingManager(activity);
		unconnected.purchaseCallback = callback;
		new BuyFlowTask(unconnected, subsDetails).run();
		// Each client flag is restored right after its task, so only one refusal reason applies
		// per task.
		client.h = false; // no subscriptions
		new BuyFlowTask(bm, subsDetails).run();
		client.h = true;
		client.k = false; // no extra params, which a package name needs
		new BuyFlowTask(bm, new SkuDetails("{\"productId\":\"" + inapp + "\",\"type\":\"inapp\",\"packageName\":\"p\"}")).run();
		client.k = true;
		client.n = false; // no offer tokens
		new BuyFlowTask(bm, new SkuDetails("{\"productId\":\"" + inapp + "\",\"type\":\"inapp\",\"offer_id_token\":\"o\"}")).run();
		client.n = true;
		new BuyFlowTask(bm, new SkuDetails("{\"productId\":\"unknown\",\"type\":\"inapp\"}")).run(); // the store answers 4
		assertTrue(Host.idleUntil(() -> callback.calls.size() == 5));
		// The four synchronous refusals come first in call order: -1 from the unconnected manager,
		// then -2 three times. The store's 4 for the unknown SKU arrives after idling.
		assertEquals(Arrays.asList("error -1", "error -2", "error -2", "error -2", "error 4"), callback.calls);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
