/*
 * Connects the navigation drawer's menu to billing, rewarded and interstitial ads, review requests
 * and info pages. refreshTask runs on the main-thread handler every 30 seconds from onResume until
 * onPause. It calls refreshPurchaseState, which reads cached purchases, sets the app's hide-ads
 * flag and the billing menu items, and may start a purchase-history query chain that
 * PurchaseHistoryHandler and PurchaseStateUpdater finish. Buying takes two steps:
 * showBillingChoices fills the static skuDetailsList through two queries and offers a choice
 * dialog, and onPositiveClick starts the purchase for the chosen entry. loadInterstitial requests
 * an ad for one slot of interstitialAds and remembers that slot, which showPendingInterstitial
 * later uses once.
 */
package com.lanvaza.loupe;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import b.m.b.c_2;
import b.m.b.r;
import b.m.b.z;

import c.a.a.a.g;
import c.a.a.a.t;
import app.billing.BillingManager;
import app.billing.ConsentDialog;
import app.billing.ConsentHelper;
import app.billing.SkuDetailsQueryTask;
import app.billing.SkuQueryCallback;
import app.camera.ConsentUpdateHandler;
import app.camera.HelpFragment;
import app.camera.InfoFragment;
import app.camera.InterstitialLoadCallback;
import app.camera.NoticeUpdateResultHandler;
import app.camera.OpenUrlResultHandler;
import app.camera.PremiumAdLoadCallback;
import app.camera.PurchaseResponseHandler;
import app.camera.StartFragment;
import app.camera.UpdateTaskCompleteListener;
import c.d.b.a.g.a.ad;
import c.d.b.a.g.a.c3;
import c.d.b.a.g.a.n1;
import c.d.b.a.g.a.o1;
import c.d.b.a.g.a.wc;

import com.android.billingclient.api.SkuDetails;
import com.lanvaza.common.ConfOkCancelDialog;
import com.lanvaza.common.CustProgressDialog;
import com.lanvaza.common.SingleChoiceDialog;
import com.google.ads.consent.ConsentForm;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.review.ReviewInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Acts as the drawer's item listener and as the listener for several dialogs; the dialog callbacks
 * switch on the tag string each dialog was created with, so a tag must match between creation and
 * the case here.
 */
public class MainActivity extends b.b.c.h
		implements NavigationView.a_2, ConfOkCancelDialog.OkCancelListener, SingleChoiceDialog.SingleChoiceListener, ConsentDialog.DialogActionListener, CustProgressDialog.ProgressListener {

	/**
	 * Entries in stateListeners are called by notifyStateListeners after a refresh that starts no
	 * history query and is not a stable tick, or by PurchaseStateUpdater when the query chain
	 * ends.
	 */
	public interface StateListener {void onStateChanged();}

	/**
	 * The review-request listener: UpdateTaskCompleteListener opens the store listing through
	 * consentHelper when the review flow's task fails.
	 */
	public abstract static class UpdateInfoListener implements c.d.b.c.a.i.a_2<ReviewInfo> {
		public final ConsentHelper consentHelper;
		public final MainActivity activity;

		public UpdateInfoListener(ConsentHelper consentHelper, MainActivity activity) {
			this.consentHelper = consentHelper;
			this.activity = activity;
		}
	}

	/**
	 * Bound to the main looper, so refreshTask and the menu updates it makes run on the UI thread.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Counts 30-second refresh ticks while the app's refreshPending is set, wrapping from 120 to
	 * 0; a value of 0 makes the next refresh run with isStable false.
	 */
	public int tickCount;
	public final List<StateListener> stateListeners = new ArrayList<>();
	/**
	 * Eight slots, indexed 0 to 7 by the INTERSTITIAL_ constants; a null slot holds no ad, and
	 * loadInterstitial nulls a slot before each new load into it.
	 */
	public final c.d.b.a.a.y.a_2[] interstitialAds = new c.d.b.a.a.y.a_2[8];
	/**
	 * Slot whose load was last requested, or -1 for none; showPendingInterstitial reads it once
	 * and resets it.
	 */
	public Integer pendingInterstitialIndex = -1;

	/**
	 * Periodic purchase-state refresh, posted by onResume and removed in onPause.
	 */
	public final Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			try {
				MyApp a = (getApplication() instanceof MyApp) ? (MyApp) getApplication() : null;
				// With refreshPending set, tickCount goes 1, 2 … 119, then 120 wraps to 0, so
				// isStable is false on one tick in 120, about once an hour at the 30-second
				// period; with it unset the count stays put, so from its starting 0 every tick
				// runs with isStable false.
				if (a != null && (a.refreshPending)) {if (++tickCount >= 120) tickCount = 0;}
				refreshPurchaseState(false, tickCount != 0);
			} catch (Exception e) {e.printStackTrace();}
			// Rescheduled outside the try, so a refresh that throws does not stop the 30-second
			// cycle.
			handler.postDelayed(this, 30 * 1000);
		}
	};

	/**
	 * Shared by SkuListAdapter and onPositiveClick, where a list position or dialog index selects
	 * the entry; showBillingChoices clears and refills it, subscriptions first, only when neither
	 * a Billing nor a BillingSku fragment is found.
	 */
	public final static List<SkuDetails> skuDetailsList = new ArrayList<>();
	/**
	 * Set when showBillingChoices issues its first query and cleared on the ending paths it
	 * handles, so a second drawer tap during the query returns false instead of clearing the list
	 * while it fills.
	 */
	public static boolean billingQueryInProgress = false;
	public DrawerLayout drawerLayout;
	public NavigationView navigationView;
	public BillingManager billingManager;
	/**
	 * Static, so onCreated, onPositiveClick, loadRewardedAdWithProgress and onPause all reach the
	 * same instance; onCreated stores the fragment again whenever a progress dialog reports in by
	 * its tag.
	 */
	public static CustProgressDialog billingProgressDialog;
	public static CustProgressDialog freeHideAdsProgressDialog;
	public c.d.b.a.a.d0.b_2 rewardedAd;
	public ConsentForm consentForm;

	/**
	 * Feeds the BillingSku choice dialog with one row per skuDetailsList entry, its title built
	 * from skuDetails.a() and the item's subscription period.
	 */
	public class SkuListAdapter extends BaseAdapter {
		// リストに表示する項目
		public class ItemViewHolder {
			public TextView titleView;
			public TextView descriptionView;
		}

		// 表示件数
		@Override
		public int getCount() {
			return skuDetailsList.size();
		}

		// 指定位置をそのまま返す
		@Override
		public Object getItem(int position) {
			return position;
		}

		// アイテムID 変えない
		@Override
		public long getItemId(int position) {
			return position;
		}

		// 各アイテムのレイアウト設定、関連付け、表示設定
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemViewHolder holder;
			String title;
			// convertViewは使い回しされている可能性があるのでnullの時だけnewする
			if (convertView == null) {
				// レイアウト設定
				LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
				convertView = layoutInflater.inflate(R.layout.dialog_choice_billing_list, null);
				holder = new ItemViewHolder();
				// タイトルテキストオブジェクト
				holder.titleView = convertView.findViewById(R.id.textViewItem);
				holder.descriptionView = convertView.findViewById(R.id.textViewDescription);
				// オブジェクトを保存
				convertView.setTag(holder);
			} else {
				// 保存したオブジェクトを元に戻す
				holder = (ItemViewHolder) convertView.getTag();
			}

			// A row whose text fails is logged, and a reused view keeps whatever text it held
			// before.
			try {
				// 表示位置から選択肢と無料情報を求める
				SkuDetails skuDetails = skuDetailsList.get(position);
				// An empty period selects the one-time wording; P3M ends with M, so substring(1,
				// length - 1) passes 3 to the months format, while P1Y passes 1Y to the general
				// format.
				String sp = skuDetails.b.optString("subscriptionPeriod");//P1M, P3M, P1Y, P0D, P30D
				if (sp.isEmpty()) {title = String.format(getString(R.string.choice_billing_item_inapp), skuDetails.a());}
				else if (sp.endsWith("M")) {title = String.format(getString(R.string.choice_billing_item_subs_m), skuDetails.a(), sp.substring(1, sp.length() - 1));}//P1M
				else {title = String.format(getString(R.string.choice_billing_item_subs), skuDetails.a(), sp.substring(1));}

				// データ設定
				holder.titleView.setText(title);
				holder.descriptionView.setText(skuDetails.b.optString("description"));
				Log.d("BillingHideAdsAdapter", String.format("pos:%d, %s", position, title));
			}catch (Exception e){e.printStackTrace();}

			return convertView;
		}
	}

	/**
	 * Returns true when the drawer should close. With no reward period active, the rewarded-ad
	 * load starts at once. Otherwise a FreeHideAds confirmation dialog is created and passed to
	 * H0, and its positive button starts the load through onPositive. Returns false when the
	 * consent helper is missing or a step throws.
	 */
	public final boolean confirmFreeHideAds() {//リワード広告視聴確認
		try {
			boolean result;
			MyApp a = (getApplication() instanceof MyApp) ? (MyApp) getApplication() : null;
			ConsentHelper ch = (a != null) ? a.consentHelper : null;
			if (ch == null) return false;

			// Inside a reward period the message names the time 8 hours after
			// getRewardPeriod(true), so a period calendar at 10:00 appears as 18:00, in numeric
			// date form with year and time.
			Calendar c = ch.isWithinRewardPeriod()?ch.getRewardPeriod(true):null;
			if (c!=null) c.add(Calendar.HOUR, 8);
			if (c==null) {
				loadRewardedAdWithProgress();
				result = true;
			}
			else {
				String dt = DateUtils.formatDateTime(this, c.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE);
				String msg = String.format(getString(R.string.free_hide_ads_msg_extension), dt);
				// The extension text is formatted into the confirmation text, so the date sits
				// inside both.
				msg = String.format(getString(R.string.free_hide_ads_msg_conf), msg);

				r fm = v();
				ConfOkCancelDialog dialog = new ConfOkCancelDialog("FreeHideAds",
					getString(R.string.menu_item_free_hide_ads), msg,
					getString(android.R.string.ok), true, getString(android.R.string.cancel), true, null, false, this);
				dialog.H0(fm, "FreeHideAds");
				result = true;
			}
			return result;
		}catch (Exception e) {e.printStackTrace();}
		return false;
	}

	/**
	 * Slot indices into interstitialAds; whether slot 4 holds an ad decides which path
	 * showReviewPrompt takes.
	 */
	private final static int INTERSTITIAL_WRITE_REVIEW = 4;
	private final static int INTERSTITIAL_RELEASE_NOTES = 5;

	/**
	 * With an ad held in the write-review slot and a consent helper present, it opens the store
	 * listing. Otherwise, or when that throws, it requests the in-app review flow and returns true
	 * before the request completes. Both paths call loadInterstitial(5), and the result is false
	 * only when the review request itself throws.
	 */
	public final boolean showReviewPrompt() //　アプリレビュー依頼 or アプリ内レビュー表示
	{
		MyApp a = (getApplication() instanceof MyApp) ? (MyApp) getApplication() : null;
		ConsentHelper ch = (a != null) ? a.consentHelper : null;
		final boolean isAdLoaded = (interstitialAds[INTERSTITIAL_WRITE_REVIEW] != null);
		try {//アプリレビュー
			if (isAdLoaded && (ch != null)) {
				ch.openOwnAppStore(this);
				loadInterstitial(5);
				return true;
			}
		}catch (Exception e) {e.printStackTrace();}//そのままアプリ内レビュー表示へ

		try {//アプリ内レビュー表示
			// The review manager comes from the application context, while the flow launch below
			// passes the activity.
			final c.d.b.c.a.g.c_2 reviewManager = c.d.b.b.a_2.r(getApplicationContext());

			c.d.b.c.a.i.r<ReviewInfo> requestReviewFlow = reviewManager.b();
			// ch may be null here; it is handed on so UpdateTaskCompleteListener can reach it.
			requestReviewFlow.b(new UpdateInfoListener(ch, this) {
				@Override
				public void a(c.d.b.c.a.i.r<ReviewInfo> task) {
					// Only when task.g() holds is the flow launched and an interstitial load
					// begun; otherwise the callback does nothing.
					try {if (task.g()) {
						ReviewInfo reviewInfo = task.f(); // We can get the ReviewInfo
						reviewManager.a(MainActivity.this, reviewInfo).b(new UpdateTaskCompleteListener(this));
						loadInterstitial(5);
						return;
					}}catch (Exception e){e.printStackTrace();}
				}
			});
			return true;
		}catch (Exception e){e.printStackTrace();}
		return false;
	}

	/**
	 * The tag picks which static field takes the reporting fragment; other tags are ignored.
	 */
	@Override
	public void onCreated(Dialog dialog, String tag, c_2 fragment) {
		switch (tag) {
		case "Billing":
			billingProgressDialog = (CustProgressDialog)fragment;
			break;
		case "FreeHideAdsProgress":
			freeHideAdsProgressDialog = (CustProgressDialog)fragment;
			break;
		default:
			break;
		}
	}

	/**
	 * Only the FreeHideAds confirmation acts here: its positive button starts the rewarded-ad
	 * load.
	 */
	@Override
	public void onPositive(DialogInterface dialog, String tag) {
		switch (tag) {
		case "FreeHideAds":
			loadRewardedAdWithProgress();
			break;
		default:
			break;
	}
	}
	@Override public void onNeutral(DialogInterface dialog, String tag) {}
	@Override
	public void onNegative(DialogInterface dialog, String tag) {}
	@Override
	public void onCancelled(DialogInterface dialog, String tag) {}

	@Override
	public void onNeutralClick(DialogInterface dialogInterface, String tag, int which) {}
	@Override
	public void onNegativeClick(DialogInterface dialogInterface, String tag, int which) {}
	@Override
	public void onItemSelected(DialogInterface dialogInterface, String tag, int which) {}
	/**
	 * For BillingSku, which is range-checked against skuDetailsList, so an index outside it does
	 * nothing. A Billing progress dialog still showing is passed to E0 and dropped, and a new one
	 * is created and passed to H0. The chosen SKU is then queried again with its own type, and
	 * SkuQueryCallback with PurchaseResponseHandler handles the result.
	 */
	@Override
	public void onPositiveClick(DialogInterface dialogInterface, String tag, int which) {
		switch(tag) {
		case "BillingSku":
			if ((which >= 0) && (which < skuDetailsList.size())) {
				SkuDetails skuDetails = skuDetailsList.get(which);
				String skuType = skuDetails.c();
				String sku = skuDetails.b();
				try {
				BillingManager bm = billingManager;
				r fm = v();
				if (bm != null) {
					// Kept in its own try, so a failure while clearing the old dialog still lets
					// the new one and the query go ahead.
					try {
						if ((billingProgressDialog != null) && (billingProgressDialog.d0 != null) && (billingProgressDialog.d0.isShowing())) billingProgressDialog.E0(false, false);
						billingProgressDialog = null;
					}catch (Exception e){e.printStackTrace();}
					billingProgressDialog = new CustProgressDialog("Billing", R.layout.dialog_progress, R.id.textViewMessage, getString(R.string.billing_waiting), this);
					billingProgressDialog.H0(fm, "Billing");
					bm.querySkuDetailsAsync(Collections.singletonList(sku), skuType, //サーバへの照会

						new SkuQueryCallback(bm, sku,
						new PurchaseResponseHandler(this), null),//購入処理
					null);

				}
				}catch (Exception e) {e.printStackTrace();}
			}
			break;
		}
	}
	/**
	 * Handles drawer item taps and reports every id as handled. For the hide-ads, review and
	 * free-hide-ads items, b(Gravity.END) follows only when the handler returns true; the other
	 * items always reach it.
	 */
	@Override
	public boolean a(MenuItem menuItem) {
		int id = menuItem.getItemId();

		switch(id){
		case R.id.nav_menu_hide_ads://アプリ内課金:広告非表示
			if (showBillingChoices()) drawerLayout.b(Gravity.END);
			break;
		case R.id.nav_menu_review_app://レビュー＆評価
			if (showReviewPrompt()) drawerLayout.b(Gravity.END);
			break;
		case R.id.nav_menu_free_hide_ads:
			if (confirmFreeHideAds()) drawerLayout.b(Gravity.END);
			break;
		case R.id.nav_menu_help:
		case R.id.nav_menu_info:
			// Help and info replace the container's fragment and join the back stack, so back
			// returns to the screen before.
			new b.m.b.a_2(v()).e(R.id.container, id == R.id.nav_menu_help ? new HelpFragment() : new InfoFragment()).addToBackStack(null).c();
			drawerLayout.b(Gravity.END);
			break;
		case R.id.nav_menu_privacy_policy:
		case R.id.nav_menu_notice:
		case R.id.nav_menu_release_notes: {
			// The three page items share one block: each checks localized URLs through the consent
			// helper and hands the outcome to its own handler, and the notice check also passes
			// the meta name article:published_time and 1000.
			MyApp a = (MyApp) getApplication();
			ConsentHelper ch = a.consentHelper;
			if (id == R.id.nav_menu_privacy_policy) ch.checkUrlsWithDefaultTimeout(ch.getLocalizedUrls(getString(R.string.privacy_policy_url)), new ConsentUpdateHandler(this, ch));
			else if (id == R.id.nav_menu_notice) ch.checkUrls(ch.getLocalizedUrls(getString(R.string.notice_url)), "article:published_time", new NoticeUpdateResultHandler(this, ch), 1000);
			else ch.checkUrlsWithDefaultTimeout(ch.getLocalizedUrls(getString(R.string.release_notes_url)), new OpenUrlResultHandler(this, ch));
			drawerLayout.b(Gravity.END);
			break;
		}
		case R.id.nav_menu_hide_ads_subs:
			// The pending interstitial is shown only when the choices query started;
			// b(Gravity.END) follows either way.
			if (showBillingChoices()) {showPendingInterstitial();}
			drawerLayout.b(Gravity.END);
			break;
		default:
			break;
		}

		return true;
	}

	public final void notifyStateListeners() {
		// Each listener runs in its own try, so one that throws does not stop the rest.
		for (StateListener l : stateListeners) {
			try {
				l.onStateChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads cached purchases, updates the hide-ads flag and menu, then decides whether to start
	 * the history query chain. forceUpdate clears refreshPending and so always goes on to the
	 * chain; onCreate calls this with (true, false). Later calls skip the chain while
	 * refreshPending is set and either a purchase was found or isStable is true.
	 */
	public void refreshPurchaseState(boolean forceUpdate, boolean isStable) {
		MyApp a = (getApplication() instanceof MyApp) ? (MyApp) getApplication() : null;
		if (a == null) return;
		if (forceUpdate) a.refreshPending = false;
		BillingManager billingManager = this.billingManager;
		ArrayList<String> skuList = new ArrayList<>();

		boolean purchaseQueryStarted = false;
		skuList.addAll(billingManager.queryPurchases("subs", getString(R.string.sku_hide_ads), false));
		// Read before the in-app results are appended, so only a subscription can fill skuSubs:
		// subs [x] and inapp [y] give skuSubs x and hideAdsSkus x,y.
		String skuSubs = skuList.isEmpty() ? "" : skuList.get(0);

		skuList.addAll(billingManager.queryPurchases("inapp", getString(R.string.sku_hide_ads), false));
		boolean isHideAds = !skuList.isEmpty();
		a.setHideAdsActive(isHideAds);
		// With nothing found, hideAdsSkus and hideAdsSku keep their earlier values.
		if (isHideAds)//ペイロードにSKU登録
		{
			a.hideAdsSkus = TextUtils.join(",",skuList);
			a.hideAdsSku = skuSubs;
		}
		// The hide-ads and free-hide-ads items show only when no purchase was found, and the
		// subscription item only when a subscription was found.
		updateMenuVisibility(!isHideAds, !skuSubs.isEmpty(), !isHideAds);
		if ((isHideAds||isStable)&&(!forceUpdate)&&a.refreshPending) {}
		else {
			// Until a history chain has finished, the flag is set true and all three billing items
			// are hidden, until PurchaseStateUpdater recomputes them or setup fails.
			if (!a.refreshPending) {
				a.setHideAdsActive(true);
				updateMenuVisibility(false, false, false);
			}
			//アイテム
			MyApp app = a;
			PurchaseHistoryHandler irHandler = new PurchaseHistoryHandler(this, billingManager, a);

			BillingManager.SetupCallback bscb = new BillingManager.SetupCallback() {
				@Override
				public void onReady() {}

				@Override
				public void onFailure(g result) {
					// A setup failure clears the flag and shows only the free-hide-ads item.
					app.setHideAdsActive(false);//初期状態に戻す
					updateMenuVisibility(false, false, true);
				}
			};

			SkuDetailsQueryTask task = new SkuDetailsQueryTask(billingManager, "subs", irHandler);
			Log.i("BillingClientManager", "queryPurchaseHistoryAsync()");
			// Keeps runWhenConnected's boolean result; when it is true, PurchaseStateUpdater
			// notifies the listeners at the end of the chain.
			purchaseQueryStarted = billingManager.runWhenConnected(task, bscb);
		}
		// Listeners are notified here only when no chain was started and the call was not a stable
		// tick.
		if (!purchaseQueryStarted && !isStable) notifyStateListeners();
	}

	/**
	 * Starts a rewarded-ad load only when the app and its consent helper are present and
	 * shouldSkipAds(false) is false. rewardedAd is nulled first so an ad from an earlier load is
	 * not kept, and the load passes PremiumAdLoadCallback(this).
	 */
	public final void loadRewardedAdWithProgress()
	{
		final MyApp a = (getApplication() instanceof MyApp) ? (MyApp) getApplication() : null;
		final ConsentHelper ch = (a != null) ? a.consentHelper : null;

		// An earlier progress dialog still showing is passed to E0 and the field cleared, both
		// before and after the load request.
		try {if ((freeHideAdsProgressDialog!=null)&&(freeHideAdsProgressDialog.d0!=null)&&(freeHideAdsProgressDialog.d0.isShowing())) freeHideAdsProgressDialog.E0(false, false);
		freeHideAdsProgressDialog = null;}catch (Exception e){e.printStackTrace();}

		// The progress shows only while a load is on its way, since only its callback closes it.
		boolean loading = false;
		if ((a != null) && (ch != null) && !a.shouldSkipAds(false)) {

			try {
				rewardedAd = null;
				c.d.b.a.a.d0.b_2.a(this, getString(R.string.rewarded_ad_unit_id),
					ch.createAdRequest(), new PremiumAdLoadCallback(this));
				loading = true;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}


		r fm = v();

		try {if ((freeHideAdsProgressDialog!=null)&&(freeHideAdsProgressDialog.d0!=null)&&(freeHideAdsProgressDialog.d0.isShowing())) freeHideAdsProgressDialog.E0(false, false);
			freeHideAdsProgressDialog = null;}catch (Exception e){e.printStackTrace();}
		if (loading) try {
			freeHideAdsProgressDialog = new CustProgressDialog("FreeHideAdsProgress", R.layout.dialog_progress, R.id.textViewMessage, getString(R.string.free_hide_ads_loading), this);
			freeHideAdsProgressDialog.H0(fm, "FreeHideAdsProgress");
		}catch (Exception e){e.printStackTrace();}
	}

	/**
	 * Returns true once the subscription query is issued. Returns false when there is no billing
	 * manager, a Billing or BillingSku fragment is already found, or a query is in progress.
	 * Subscriptions are collected first and the in-app item second, so when both subscription SKUs
	 * come back, dialog indices 0 and 1 are those and 2 is the in-app one. The dialog is offered
	 * only when at least one entry arrived; otherwise a toast says none was found.
	 */
	public boolean showBillingChoices() {//アプリ内課金選択肢表示
		try {
			BillingManager bm = billingManager;
			if (bm == null) return false;
			r fm = v();
			if (fm.H("Billing")!=null) return false;//すでにアプリ内課金
			if (fm.H("BillingSku")!=null) return false;//すでにアプリ内課金

			if (billingQueryInProgress) return false;
			billingQueryInProgress = true;
			// サーバに確認、選択肢表示
			skuDetailsList.clear();
			List<String> skuList = new ArrayList<>();
			skuList.add(getString(R.string.sku_hide_ads_subs));
			skuList.add(getString(R.string.sku_hide_ads_subs_3m));
			bm.querySkuDetailsAsync(skuList, "subs", (g billingResult, List<SkuDetails> subsDetails)->{
				// When the subs result's a is not 0 or no list arrives, the chain ends here with
				// no dialog and no toast.
				if ((billingResult.a == 0) && (subsDetails != null)) {
					skuDetailsList.addAll(subsDetails);
					BillingManager manager = billingManager;
					if (manager == null) {
						billingQueryInProgress = false;
						return;
					}

					List<String> inappSkuList = new ArrayList<>();
					inappSkuList.add(getString(R.string.sku_hide_ads));
					manager.querySkuDetailsAsync(inappSkuList, "inapp", (g inappResult, List<SkuDetails> inappDetails)->{
						// An in-app result whose a is not 0 still leaves whatever subscription
						// entries arrived to be offered.
						if (inappResult.a == 0) {
							if (inappDetails != null) skuDetailsList.addAll(inappDetails);
						}
						// サーバ対話終了

						try {
							if (skuDetailsList.size() > 0) {
								ConsentDialog dialog = new ConsentDialog(
										"BillingSku", getString(R.string.choice_billing_title), getString(R.string.choice_billing_message), R.layout.dialog_choice_billing,
										getString(android.R.string.ok), true, getString(android.R.string.cancel), true, null, false,
										R.id.listView, 0, new SkuListAdapter(), null
								);
								dialog.H0(v(), "BillingSku");
							}
							else{
								Toast.makeText(MainActivity.this, getString(R.string.billing_not_found), Toast.LENGTH_LONG).show();
							}
						}catch (Exception e1) {e1.printStackTrace();}
						// Cleared after the dialog or toast step, whether or not that step threw.
						billingQueryInProgress = false;
					}, null);
				}
				else {billingQueryInProgress = false;}
			}, new BillingManager.SetupCallback() {
				@Override
				public void onReady() {
				}

				@Override
				public void onFailure(g result) {
					// A setup failure for the first query also releases the guard.
					billingQueryInProgress = false;
				}
			});
			return true;
		}catch (Exception e) {e.printStackTrace();
			return false;
		}
	}

	private final static int INTERSTITIAL_GALLERY = 0;
	private final static int INTERSTITIAL_PAUSE = 1;
	private final static int INTERSTITIAL_SHARE_IMAGE = 2;
	private final static int INTERSTITIAL_SEND_FEEDBACK = 3;
	private final static int INTERSTITIAL_NOTICE = 6;
	private final static int INTERSTITIAL_PRIVACY_POLICY = 7;

	/**
	 * Clears the pending slot first, so an early return for a missing app, skipped ads or an
	 * unknown type leaves nothing pending. adType goes through InterstitialSlots.slotOf. The slot
	 * is emptied and a load started with InterstitialLoadCallback for it, and the slot is marked
	 * pending only after the request call returns.
	 */
	public void loadInterstitial(int adType) {
		try {
			pendingInterstitialIndex = -1;
			MyApp a = (getApplication() instanceof MyApp) ? (MyApp) getApplication() : null;
			if (a == null) return;
			if (a.shouldSkipAds(true))return;
			String adUnitId;
			switch (InterstitialSlots.slotOf(adType))
			{
			case INTERSTITIAL_GALLERY:
				adUnitId = getString(R.string.interstitial_ad_unit_id_gallery);
				break;
			case INTERSTITIAL_PAUSE:
				adUnitId = getString(R.string.interstitial_ad_unit_id_pause);
				break;
			case INTERSTITIAL_SHARE_IMAGE:
				adUnitId = getString(R.string.interstitial_ad_unit_id_share_image);
				break;
			case INTERSTITIAL_SEND_FEEDBACK:
				adUnitId = getString(R.string.interstitial_ad_unit_id_feedback);
				break;
			case INTERSTITIAL_WRITE_REVIEW:
				adUnitId = getString(R.string.interstitial_ad_unit_id_write_review);
				break;
			case INTERSTITIAL_RELEASE_NOTES:
				adUnitId = getString(R.string.interstitial_ad_unit_id_release_notes);
				break;
			case INTERSTITIAL_NOTICE:
				adUnitId = getString(R.string.interstitial_ad_unit_id_notice); //お知らせ
				break;
			case INTERSTITIAL_PRIVACY_POLICY:
				adUnitId = getString(R.string.interstitial_ad_unit_id_privacy_policy);
				break;
			default:
				return;
			}
			final int slotIndex = InterstitialSlots.slotOf(adType);
			interstitialAds[slotIndex] = null;
			c.d.b.a.a.y.a_2.a(this, adUnitId, a.consentHelper.createAdRequest(), new InterstitialLoadCallback(this, slotIndex));

			pendingInterstitialIndex = slotIndex;

		}
		catch (Exception e) {
			e.printStackTrace();}

	}

	/**
	 * Consumes the pending slot even when nothing is shown. The slot's ad is passed to d only if
	 * one is held and the app does not ask to skip ads, and a missing app counts as not skipping.
	 */
	public void showPendingInterstitial() {
		try {if (pendingInterstitialIndex >= 0) {
			final int slot = pendingInterstitialIndex;
			pendingInterstitialIndex = -1;
			MyApp ma = (getApplication() instanceof MyApp) ? (MyApp) getApplication() : null;
			if ((ma == null) || !ma.shouldSkipAds(true)) {
				if (interstitialAds[slot] != null) {
					interstitialAds[slot].d(MainActivity.this);
				}
			}
		}
		}catch (Exception e) {e.printStackTrace();}
	}

	/**
	 * Sets the visibility of the three billing-related drawer items; an item not found in the menu
	 * is skipped.
	 */
	public final void updateMenuVisibility(boolean showHideAds, boolean showHideAdsSubs, boolean showFreeHideAds) {//アプリ内課金メニュー表示
		try {
		MenuItem hideAdsItem = navigationView.getMenu().findItem(R.id.nav_menu_hide_ads);
		if (hideAdsItem != null) hideAdsItem.setVisible(showHideAds);
		MenuItem freeHideAdsItem = navigationView.getMenu().findItem(R.id.nav_menu_free_hide_ads);
		if (freeHideAdsItem != null) freeHideAdsItem.setVisible(showFreeHideAds);

		MenuItem hideAdsSubsItem = navigationView.getMenu().findItem(R.id.nav_menu_hide_ads_subs);
		if (hideAdsSubsItem != null) hideAdsSubsItem.setVisible(showHideAdsSubs);

		}catch (Exception e) {e.printStackTrace();}
	}


	/**
	 * Uses any slot whose load was requested before the pause, then posts refreshTask to run on
	 * the next turn of the main loop and every 30 seconds after.
	 */
	public void onResume() { //スリープ復帰時処理
		showPendingInterstitial();
		handler.post(refreshTask);

		super.onResume();
	}
	public void onPause() { //スリープ移行時処理
		super.onPause();
		// Removing the callback here keeps each resume from adding a second refresh chain.
		handler.removeCallbacks(refreshTask);
		// A Billing progress dialog still showing is passed to E0 and the static field cleared.
		try {if ((billingProgressDialog!=null)&&(billingProgressDialog.d0!=null)&&(billingProgressDialog.d0.isShowing())) billingProgressDialog.E0(false, false);
		billingProgressDialog = null;}catch (Exception e){e.printStackTrace();}
	}
	/**
	 * Ends the billing client's connection by working on its fields directly. Under connection.a
	 * it sets c_4 to null and b to true, then calls unbindService when both g and f are set. It
	 * drops f and stops the executor r with shutdownNow. Any exception is logged, and the finally
	 * sets a to 3 in every case. billingManager is created in onCreate, so it is present here.
	 */
	public void onDestroy() { // アプリ終了時処理
		super.onDestroy();
		// 課金クライアントの接続終了
		c.a.a.a.d_2 client = (c.a.a.a.d_2) billingManager.billingClient;
		try {
			client.d.a();
			t connection = client.g;
			if (connection != null) {
				synchronized (connection.a) {
					connection.c_4 = null;
					connection.b = true;
				}
			}
			if (client.g != null && client.f != null) {
				c.d.b.a.g.g.a_2.a("BillingClient", "Unbinding from service.");
				client.e.unbindService(client.g);
				client.g = null;
			}
			client.f = null;
			ExecutorService executor = client.r;
			if (executor != null) {
				executor.shutdownNow();
				client.r = null;
			}
		} catch (Exception e) {
			c.d.b.a.g.g.a_2.b("BillingClient", "There was an exception while ending connection: " + e);
		} finally {
			client.a = 3;
		}
	}

	public void onBackPressed() {
		// When the END drawer view is found and m reports true for it, the press ends with
		// b(Gravity.END); otherwise it goes on below.
		if (drawerLayout != null) {
			View drawer = drawerLayout.e(Gravity.END);
			if ((drawer != null) && drawerLayout.m(drawer)) {
				drawerLayout.b(Gravity.END);
				return;
			}
		}
		// Hands the press on to the back dispatcher, so the fragments' back callbacks run; with
		// none taking it, the activity finishes.
		f.onBackPressed();
	}

	/**
	 * The navigation view gets its listener and hidden billing items before purchases are known.
	 * billingManager must exist before the closing refreshPurchaseState(true, false), which uses
	 * it without a null check and forces the history query.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		drawerLayout = findViewById(R.id.drawerLayout);

		navigationView = findViewById(R.id.navigationView);

		navigationView.setNavigationItemSelectedListener(this);

		updateMenuVisibility(false, false, false);

		// Only on a fresh start; a restored activity gets its fragments back from the saved state.
		if (savedInstanceState==null)
		{
			final StartFragment sf = new StartFragment();
			z transaction = new b.m.b.a_2(v());
			transaction.e(R.id.container, sf);
			transaction.c();

		}

		billingManager = new BillingManager(MainActivity.this);

		// モバイル広告SDK初期化
		o1 settings = o1.a();
		// Runs under the lock on settings.c_4 and only while e and f are both false; e is set true
		// first, so a repeated onCreate skips the block, and a RemoteException is logged with e
		// left set.
		synchronized (settings.c_4) {
			if (!settings.e && !settings.f) {
				settings.e = true;
				try {
					if (wc.a == null) {
						wc.a = new wc();
					}
					wc.a.a(this, null);
					settings.c(this);
					settings.d.f1(new ad());
					settings.d.b();
					settings.d.w2(null, new c.d.b.a.e.b_2<>(null));
					c3.a(this);
					if (!c.d.b.a.g.a.b_2.a.d.a(c3.c3).booleanValue() && !settings.b().endsWith("0")) {
						c.d.b.a.c.a_2.p3("Google Mobile Ads SDK initialization functionality unavailable for this session. Ad requests can be made at any time.");
						settings.h = new n1(settings);
					}
				} catch (RemoteException e) {
					c.d.b.a.c.a_2.F3("MobileAdsSettingManager initialization failed", e);
				}
			}
		}

		refreshPurchaseState(true, false);
	}

	public void onPointerCaptureChanged(boolean hasCapture) {
	}
}
