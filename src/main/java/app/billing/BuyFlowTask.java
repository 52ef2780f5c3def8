/*
 * Builds the purchase parameters for one SkuDetails, checks them against the flags of the
 * connected billing client, and asks that client for a buy intent that is shown through
 * ProxyBillingActivity. Control runs down a chain of capability checks. The first check that fails
 * stores a failure result and hands it to client.d.b.a.b with a null purchase list, and no intent
 * is requested. When every check passes, a request Callable is chosen from the client flags,
 * submitted through client.g and awaited for up to 5000 ms. The final response code is logged at
 * the end of run on every path.
 */
package app.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import app.util.Helpers;

import c.a.a.a.m;
import c.a.a.a.p0;
import c.a.a.a.q0;
import c.a.a.a.v;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

///<summary>
/// Launches the Google billing flow to purchase an in-app product.
///</summary>
public class BuyFlowTask implements Runnable
{
	/**
	 * The manager supplies both the billing client and the activity that starts the buy flow.
	 */
	public final BillingManager manager;
	public final SkuDetails details;

	public BuyFlowTask(BillingManager manager, SkuDetails details)
	{
		this.manager = manager;
		this.details = details;
	}

	@Override
	public void run()
	{
		// Wraps the single details in a list, which is the shape that the checks and the parameter
		// object below take.
		ArrayList<SkuDetails> skuDetailsList = new ArrayList<>();
		skuDetailsList.add(this.details);
		
		c.a.a.a.f launchBillingFlowParams;
		if(skuDetailsList.isEmpty())
		{
			throw new IllegalArgumentException("SkuDetails must be provided.");
		}
		// Every entry must be non-null, so a null SKU throws before any billing call is made.
		int size = skuDetailsList.size();
		for(int i = 0; i < size; i++)
		{
			SkuDetails skuDetails = skuDetailsList.get(i);
			if(skuDetails == null)
			{
				throw new IllegalArgumentException("SKU cannot be null.");
			}
		}
		// With several SKUs, each must share the first SKU's type from c() and package name from
		// d(). A pair in which either side is "play_pass_subs" is exempt from both checks.
		if(skuDetailsList.size() > 1)
		{
			SkuDetails firstSku = skuDetailsList.get(0);
			String firstSkuType = firstSku.c();
			String firstPackageName = firstSku.d();
			int count = skuDetailsList.size();
			for(int i = 0; i < count; i++)
			{
				SkuDetails skuDetails = skuDetailsList.get(i);
				if(!firstSkuType.equals("play_pass_subs") && !skuDetails.c().equals("play_pass_subs") && !firstSkuType.equals(skuDetails.c()))
				{
					throw new IllegalArgumentException("SKUs should have the same type.");
				}
			}
			for(int i = 0; i < skuDetailsList.size(); i++)
			{
				SkuDetails skuDetails = skuDetailsList.get(i);
				if(!firstSkuType.equals("play_pass_subs") && !skuDetails.c().equals("play_pass_subs") && !firstPackageName.equals(skuDetails.d())) {
					throw new IllegalArgumentException("All SKUs must have the same package name.");
				}
			}
		}
		// Fields b to e stay null, h stays false and f stays 0. That leaves flag a, which is true
		// when the first SKU's d() is non-empty, as the only input below that can turn on the
		// extra-params path.
		c.a.a.a.f launchBillingFlowParams2 = new c.a.a.a.f();
		launchBillingFlowParams2.a = !skuDetailsList.get(0).d().isEmpty();
		launchBillingFlowParams2.b = null;
		launchBillingFlowParams2.e = null;
		launchBillingFlowParams2.c = null;
		launchBillingFlowParams2.d = null;
		launchBillingFlowParams2.f = 0;
		launchBillingFlowParams2.g = skuDetailsList;
		launchBillingFlowParams2.h = false;
		launchBillingFlowParams = launchBillingFlowParams2;

		c.a.a.a.c_2 billingClient = this.manager.billingClient;
		Activity activity = this.manager.activity;
		// The cast requires the manager's billing client to be a c.a.a.a.d_2, and every flag read
		// below comes from it.
		c.a.a.a.d_2 client = (c.a.a.a.d_2)billingClient;
		c.a.a.a.g result;

		// Check what the connected client supports, then request and start the buy intent
		if(!client.b())
		{
			// No intent is requested: v.m goes straight to BillingManager.b with
			// a null purchase list.
			result = v.m;
			client.d.b.a.b(result, null);
		}
		else
		{
			ArrayList<SkuDetails> skuList = new ArrayList<>();
			skuList.addAll(launchBillingFlowParams.g);
			SkuDetails firstSku = skuList.get(0);
			String skuType = firstSku.c();
			// A "subs" SKU needs client.h, while other item types skip this check.
			if(skuType.equals("subs") && !client.h)
			{
				c.d.b.a.g.g.a_2.b("BillingClient", "Current client doesn't support subscriptions.");
				result = v.o;
				client.d.b.a.b(result, null);
			}
			else
			{
				if((launchBillingFlowParams.c != null) && !client.i) {
					c.d.b.a.g.g.a_2.b("BillingClient", "Current client doesn't support subscriptions update.");
					result = v.p;
					client.d.b.a.b(result, null);
				}
				else
				{
					boolean shouldIncludeExtraParams = true;
					// Worked case: with the values set above, if the first SKU's d() returns ""
					// then a is false and every other field is at its default. Extra params are
					// then not needed, so client.k is not required.
					if(!launchBillingFlowParams.h && launchBillingFlowParams.b == null && launchBillingFlowParams.e == null && launchBillingFlowParams.f == 0 && !launchBillingFlowParams.a)
					{
						shouldIncludeExtraParams = false;
					}
					if(shouldIncludeExtraParams && !client.k)
					{
						c.d.b.a.g.g.a_2.b("BillingClient", "Current client doesn't support extra params for buy intent.");
						result = v.g;
						client.d.b.a.b(result, null);
					}
					else if(skuList.size() > 1 && !client.p)
					{
						c.d.b.a.g.g.a_2.b("BillingClient", "Current client doesn't support multi-item purchases.");
						result = v.q;
						client.d.b.a.b(result, null);
					}
					else
					{
						// Joins the string form of every SKU for logging, adding ", " after each
						// entry but the last, so two SKUs give "<first>, <second>".
						String skusText = "";
						for(int i = 0; i < skuList.size(); i++)
						{
							String prefix = String.valueOf(skusText);
							String item = String.valueOf(skuList.get(i));
							skusText = Helpers.appendTwo(new StringBuilder(prefix.length() + item.length()), prefix, item);
							if ( i < skuList.size() - 1 ) {
							 skusText = String.valueOf(skusText).concat(", ");
							}
						}
						// The capacity 41 is the length of the two fixed text pieces, 28 plus 13
						// characters, added to the lengths of the SKU text and the type.
						c.d.b.a.g.g.a_2.a("BillingClient", Helpers.appendFour(new StringBuilder(String.valueOf(skusText).length() + 41 + skuType.length()), "Constructing buy intent for ", skusText, ", item type: ", skuType));
						// Leaving this labeled block with break skips the intent request once a
						// failure result has already been delivered.
						launch:
						{
							Callable callable;
							if(client.k)
							{
								// With client.k set, all purchase options travel in a Bundle.
								// Pending purchases are enabled only when both client.l and
								// client.q are true.
								final boolean pendingSupported = client.l;
								final boolean pendingAllowed = client.q;
								final Bundle extraParams = Helpers.bundleOf("playBillingLibraryVersion", client.b);
								// A value of zero means no proration mode, so the key is left out.
								if(launchBillingFlowParams.f != 0)
								{
									extraParams.putInt("prorationMode", launchBillingFlowParams.f);
								}
								if(!TextUtils.isEmpty(launchBillingFlowParams.b))
								{
									extraParams.putString("accountId", launchBillingFlowParams.b);
								}
								if(!TextUtils.isEmpty(launchBillingFlowParams.e))
								{
									extraParams.putString("obfuscatedProfileId", launchBillingFlowParams.e);
								}
								if(launchBillingFlowParams.h)
								{
									extraParams.putBoolean("vr", true);
								}
								if(!TextUtils.isEmpty(launchBillingFlowParams.c))
								{
									extraParams.putStringArrayList("skusToReplace", new ArrayList<>(Arrays.asList(new String[]{launchBillingFlowParams.c})));
								}
								if(!TextUtils.isEmpty(launchBillingFlowParams.d))
								{
									extraParams.putString("oldSkuPurchaseToken", launchBillingFlowParams.d);
								}
								if(!TextUtils.isEmpty(null))
								{
									extraParams.putString("oldSkuPurchaseId", null);
								}
								if(!TextUtils.isEmpty(null))
								{
									extraParams.putString("paymentsPurchaseParams", null);
								}
								if(pendingSupported && pendingAllowed)
								{
									extraParams.putBoolean("enablePendingPurchases", true);
								}
								// The offer lists get one entry per SKU, empty or 0 when that SKU
								// has none, so their positions line up with skuList.
								// skuDetailsTokens gets only non-empty tokens and can be shorter.
								ArrayList<String> skuDetailsTokens = new ArrayList<>();
								ArrayList<String> offerIdTokens = new ArrayList<>();
								ArrayList<String> offerIds = new ArrayList<>();
								ArrayList<Integer> offerTypes = new ArrayList<>();
								int skuCount = skuList.size();
								boolean hasOfferIdTokens = false;
								boolean hasOfferIds = false;
								boolean hasOfferTypes = false;
								for(int i = 0; i < skuCount; i++)
								{
									SkuDetails sku = skuList.get(i);
									if(!sku.b.optString("skuDetailsToken").isEmpty())
									{
										skuDetailsTokens.add(sku.b.optString("skuDetailsToken"));
									}
									// The offer id token is read by parsing sku.a as JSON, and
									// unparsable JSON leaves it as the empty string.
									String originalJson = sku.a;
									String offerIdToken = "";
									try
									{
										offerIdToken = new JSONObject(originalJson).optString("offer_id_token");
									}
									catch(JSONException e) { }
									String offerId = sku.b.optString("offer_id");
									int offerType = sku.b.optInt("offer_type");
									offerIdTokens.add(offerIdToken);
									// The has-flags record whether any SKU carries a value, so a
									// list is attached only when at least one entry is set. For
									// example, two SKUs with offer ids "" and "x" send the list
									// ["", "x"].
									hasOfferIdTokens |= !TextUtils.isEmpty(offerIdToken);
									offerIds.add(offerId);
									hasOfferIds |= !TextUtils.isEmpty(offerId);
									offerTypes.add(Integer.valueOf(offerType));
									hasOfferTypes |= offerType != 0;
								}
								if(!skuDetailsTokens.isEmpty())
								{
									extraParams.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
								}
								if(hasOfferIdTokens)
								{
									// Offer id tokens require client.n. Without it, the result v.h
									// is delivered and no intent is requested.
									if(!client.n)
									{
										result = v.h;
										client.d.b.a.b(result, null);
										break launch;
									}
									extraParams.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
								}
								if(hasOfferIds)
								{
									extraParams.putStringArrayList("SKU_OFFER_ID_LIST", offerIds);
								}
								if(hasOfferTypes)
								{
									extraParams.putIntegerArrayList("SKU_OFFER_TYPE_LIST", offerTypes);
								}
								boolean hasPackageName = false;
								if(!TextUtils.isEmpty(firstSku.d()))
								{
									extraParams.putString("skuPackageName", firstSku.d());
									hasPackageName = true;
								}
								if(!TextUtils.isEmpty(null))
								{
									extraParams.putString("accountName", null);
								}
								// The first SKU is sent as the main item. Each later SKU adds its
								// b() and c() to parallel lists of additional SKUs and types.
								if(skuList.size() > 1)
								{
									ArrayList<String> additionalSkus = new ArrayList<>(skuList.size() - 1);
									ArrayList<String> additionalSkuTypes = new ArrayList<>(skuList.size() - 1);
									for(int i = 1; i < skuList.size(); i++)
									{
										additionalSkus.add(skuList.get(i).b());
										additionalSkuTypes.add(skuList.get(i).c());
									}
									extraParams.putStringArrayList("additionalSkus", additionalSkus);
									extraParams.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
								}
								// The proxy package comes from the PROXY_PACKAGE extra of the
								// activity's launch intent. Its version name is looked up, with
								// "package not found" as the fallback.
								if(!TextUtils.isEmpty(activity.getIntent().getStringExtra("PROXY_PACKAGE")))
								{
									String proxyPackage = activity.getIntent().getStringExtra("PROXY_PACKAGE");
									extraParams.putString("proxyPackage", proxyPackage);
									try
									{
										extraParams.putString("proxyPackageVersion", client.e.getPackageManager().getPackageInfo(proxyPackage, 0).versionName);
									}
									catch(PackageManager.NameNotFoundException e) { extraParams.putString("proxyPackageVersion", "package not found"); }
								}
								int requestVersion;
								// Version 15 needs client.o and a package name from the first SKU.
								// Otherwise client.l picks 9, then flag h picks 7, else 6. For
								// example, client.o true with an empty d() and client.l false
								// gives 6, since h is false here.
								if(!client.o || !hasPackageName)
								{
									if(client.l) {
										requestVersion = 9;
									} else if(launchBillingFlowParams.h) {
										requestVersion = 7;
									} else {
										requestVersion = 6;
									}
								}
								else
								{
									requestVersion = 15;
								}
								callable = new p0(client, requestVersion, firstSku, skuType, launchBillingFlowParams, extraParams);
							}
							else
							{
								// Without client.k no Bundle is built: q0 is used when a SKU to
								// replace (field c) is set, and m otherwise.
								callable = launchBillingFlowParams.c != null ? new q0(client, launchBillingFlowParams, firstSku) : new m(client, firstSku, skuType);
							}
							Future future = client.g(callable, 5000L, null);
							try
							{
								// Failures from get other than a timeout or cancellation, such as
								// a failed or interrupted task, fall to the general catch and give
								// result v.m.
								Bundle bundle = (Bundle)future.get(5000L, TimeUnit.MILLISECONDS);
								int responseCode = c.d.b.a.g.g.a_2.d(bundle, "BillingClient");
								c.d.b.a.g.g.a_2.e(bundle, "BillingClient");
								if(responseCode != 0)
								{
									// The capacity 52 is the 41-character message plus room for
									// the longest int, which is 11 characters.
									c.d.b.a.g.g.a_2.b("BillingClient", new StringBuilder(52).append("Unable to buy item, Error response code: ").append(responseCode).toString());
									result = new c.a.a.a.g();
									result.a = responseCode;
									// A non-zero code is wrapped in a new g and passed to
									// client.f, not to BillingManager.b directly.
									client.f(result);
								}
								else
								{
									// On success, the PendingIntent under BUY_INTENT goes to
									// ProxyBillingActivity, which the current activity starts. No
									// callback is made here.
									Intent intent = new Intent(activity, ProxyBillingActivity.class);
									intent.putExtra("BUY_INTENT", (PendingIntent)bundle.getParcelable("BUY_INTENT"));
									activity.startActivity(intent);
									result = v.l;
								}
							}
							catch(TimeoutException | CancellationException e)
							{
								// The capacity 68 covers the three fixed pieces of 39, 11 and 18
								// characters around the SKU text. The next handler uses 69 because
								// its prefix is one character longer.
								int length = String.valueOf(skusText).length();
								c.d.b.a.g.g.a_2.b("BillingClient", new StringBuilder(length + 68).append("Time out while launching billing flow: ; for sku: ").append(skusText).append("; try to reconnect").toString());
								result = v.n;
								client.d.b.a.b(result, null);
							}
							catch(Exception e)
							{
								int length = String.valueOf(skusText).length();
								c.d.b.a.g.g.a_2.b("BillingClient", new StringBuilder(length + 69).append("Exception while launching billing flow: ; for sku: ").append(skusText).append("; try to reconnect").toString());
								result = v.m;
								client.d.b.a.b(result, null);
							}
						}
					}
				}
			}    
		}
		
		// Every branch assigns result, including those that leave the labeled block early, so a
		// code is always logged.
		Log.i("BillingClientManager", "launchBillingFlow() ResponseCode : " + result.a);
	}
}
