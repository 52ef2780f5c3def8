/*
 * Ends the purchase-history chain. It recomputes the hide-ads flag, the recorded SKUs and the
 * billing menu items from cached subs and inapp purchases, the same way refreshPurchaseState does,
 * then notifies the activity's state listeners.
 */
package com.lanvaza.loupe;

import android.text.TextUtils;

import com.android.billingclient.api.PurchaseHistoryRecord;

import java.util.ArrayList;
import java.util.List;

public class PurchaseStateUpdater implements c.a.a.a.j {//クエリ後処理(アプリ内課金)
	public final PurchaseHistoryHandler psh;

	public PurchaseStateUpdater (PurchaseHistoryHandler psh) {
		this.psh = psh;
	}

	@Override
	public void a(c.a.a.a.g billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
		// Setting refreshPending lets later refreshPurchaseState calls skip the history query
		// while a purchase is found or the tick is stable.
		psh.app.refreshPending = true;
		ArrayList<String> skuList = new ArrayList<>();

		skuList.addAll(psh.billingManager.queryPurchases("subs", psh.activity.getString(R.string.sku_hide_ads), false));
		String skuSubs = skuList.isEmpty() ? "" : skuList.get(0);

		skuList.addAll(psh.billingManager.queryPurchases("inapp", psh.activity.getString(R.string.sku_hide_ads), false));

		boolean isHideAds = !skuList.isEmpty();
		psh.app.setHideAdsActive(isHideAds);
		if (isHideAds)
		{
			psh.app.hideAdsSkus = TextUtils.join(",", skuList);
			psh.app.hideAdsSku = skuSubs;
		}
		psh.activity.updateMenuVisibility(!isHideAds, !skuSubs.isEmpty(), !isHideAds);
		psh.activity.notifyStateListeners();
	}
}
