/*
 * Receives the end of the subscription purchase-history query that refreshPurchaseState starts,
 * and chains the in-app history query after it.
 */
package com.lanvaza.loupe;

import android.util.Log;

import app.billing.BillingManager;
import app.billing.SkuDetailsQueryTask;

import com.android.billingclient.api.PurchaseHistoryRecord;

import java.util.List;

public class PurchaseHistoryHandler implements c.a.a.a.j {//クエリ後処理(月額課金)
	public final MainActivity activity;
	public final BillingManager billingManager;
	public final MyApp app;

	public PurchaseHistoryHandler (MainActivity activity, BillingManager billingManager, MyApp app) {
		this.activity = activity;
		this.billingManager = billingManager;
		this.app = app;
	}

	/**
	 * billingResult and the records are not read: whatever the outcome, an inapp
	 * SkuDetailsQueryTask runs with PurchaseStateUpdater as its handler and no setup callback.
	 */
	@Override
	public void a(c.a.a.a.g billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
		// 続けてアプリ内課金の購入履歴を照会
		Log.i("BillingClientManager", "queryPurchaseHistoryAsync()");
		billingManager.runWhenConnected(new SkuDetailsQueryTask(billingManager, "inapp", new PurchaseStateUpdater(this)), null);
	}
}
