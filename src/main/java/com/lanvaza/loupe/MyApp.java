package com.lanvaza.loupe;

import android.app.Application;

import app.billing.ConsentHelper;

/**
 * The application: holds the consent helper and the hide-ads purchase state that MainActivity's
 * purchase refresh sets.
 */
public class MyApp extends Application {
	public ConsentHelper consentHelper;
	/**
	 * Set once a full purchase history query has completed.
	 */
	public boolean refreshPending;
	public String hideAdsSkus = "";
	public String hideAdsSku = "";
	private boolean hideAdsActive;

	@Override
	public void onCreate() {
		super.onCreate();
		consentHelper = new ConsentHelper(this, true);
	}

	public void setHideAdsActive(boolean active) {
		hideAdsActive = active;
	}

	/**
	 * True when hide-ads is paid or, with includeReward, also inside the reward period.
	 */
	public boolean shouldSkipAds(boolean includeReward) {
		return hideAdsActive || (includeReward && (consentHelper != null) && consentHelper.isWithinRewardPeriod());
	}
}
