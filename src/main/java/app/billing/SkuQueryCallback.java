/*
 * Handles a SKU details response. On response code 0 with a non-null list, the first SKU whose b()
 * occurs in skus gets a BuyFlowTask queued on the manager through runWhenConnected. Any other
 * outcome, including no match, reports the original result with a null list to the purchase
 * listener.
 */
package app.billing;

import android.util.Log;

import app.camera.PurchaseResponseHandler;

import c.a.a.a.l;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

///<summary>
/// Receives SKU details and launches the purchase flow for the matching SKU.
///</summary>
public class SkuQueryCallback implements l
{
	public final BillingManager manager;
	public final String skus;
	public final BillingManager.PurchaseCallback listener;
	public final BillingManager.SetupCallback setupCallback;

	public SkuQueryCallback(BillingManager manager, String skus, BillingManager.PurchaseCallback listener, BillingManager.SetupCallback setupCallback)
	{
		this.manager = manager;
		this.skus = skus;
		this.listener = listener;
		this.setupCallback = setupCallback;
	}

	@Override
	public void a(c.a.a.a.g billingResult, List<SkuDetails> skuDetailsList)
	{
		List<SkuDetails> details = skuDetailsList;
		if(billingResult.a == 0)
		{
			if(details != null)
			{
				for(SkuDetails sku : skuDetailsList)
				{
					// skus is a plain string, so this is a substring test: skus "gold,silver"
					// matches an SKU whose b() is "silver".
					if(skus.contains(sku.b()))
					{
						BillingManager.PurchaseCallback skuListener = this.listener;
						BillingManager.SetupCallback setupCallback = this.setupCallback;
						Log.i("BillingClientManager", "launchBillingFlow()");

						// The purchase listener is stored on the manager before the task is
						// queued, so it is set before the buy flow can run.
						this.manager.purchaseCallback = skuListener;
						this.manager.runWhenConnected(new BuyFlowTask(this.manager, sku), setupCallback);
						return;
					}
				}
			}
		}
		BillingManager.PurchaseCallback skuListener = this.listener;
		// A null listener drops the report. Otherwise the listener must be a
		// PurchaseResponseHandler, because it is cast before onPurchaseUpdated is called.
		if(skuListener != null)
		{
			((PurchaseResponseHandler)skuListener).onPurchaseUpdated(billingResult, null);
		}
	}
}
