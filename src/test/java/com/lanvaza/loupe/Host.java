package com.lanvaza.loupe;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.ServiceInfo;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.IBinder;
import android.os.Looper;
import android.util.Range;
import android.util.Rational;
import android.util.Size;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.PlayStoreBillingService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.util.Locale;
import java.util.function.BooleanSupplier;

/**
 * The host's part of a run, as a device would do it: the stand-in Play Store, a back camera, the
 * preview surfaces, the pages the app fetches (served from this machine) and the main looper.
 */
public final class Host {
	private Host() {}

	/** Puts back the static state that a run leaves in the app and the stand-ins, and forgets the served pages. */
	public static void reset() {
		LocalWeb.clear();
		c.d.b.b.a_2.a = null;
		c.d.b.c.a.a.r.setAvailableVersionCode(0);
		c.d.b.c.a.a.r.setAnswering(true);
		c.d.b.c.a.g.c_2.setRequestFails(false);
		c.d.b.c.a.g.c_2.setFlowFails(false);
		c.d.b.a.a.f.failLoads = false;
		PlayStoreBillingService.reset();
		MainActivity.billingQueryInProgress = false;
		MainActivity.skuDetailsList.clear();
		MainActivity.billingProgressDialog = null;
		MainActivity.freeHideAdsProgressDialog = null;
	}

	/** Registers the stand-in Play Store billing service with the three hide-ads SKUs. */
	public static void playStore(Application app) {
		String bind = "com.android.vending.billing.InAppBillingService.BIND";
		ComponentName component = new ComponentName("com.android.vending", PlayStoreBillingService.class.getName());
		ServiceInfo service = new ServiceInfo();
		service.packageName = component.getPackageName();
		service.name = component.getClassName();
		service.applicationInfo = new ApplicationInfo();
		service.applicationInfo.packageName = component.getPackageName();
		ShadowPackageManager packages = shadowOf(app.getPackageManager());
		packages.addOrUpdateService(service);
		try {
			packages.addIntentFilterForService(component, new IntentFilter(bind));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		IBinder binder = Robolectric.buildService(PlayStoreBillingService.class).create().get().onBind(new Intent(bind));
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(bind).setPackage(component.getPackageName()).setComponent(component), component, binder);
		PlayStoreBillingService.reset();
		PlayStoreBillingService.addSku(app.getString(R.string.sku_hide_ads_subs), "subs", "$0.99", "Hide ads (month)", "Hides the ads for a month", "P1M");
		PlayStoreBillingService.addSku(app.getString(R.string.sku_hide_ads_subs_3m), "subs", "$9.99", "Hide ads (year)", "Hides the ads for a year", "P1Y");
		PlayStoreBillingService.addSku(app.getString(R.string.sku_hide_ads), "inapp", "$19.99", "Hide ads", "Hides the ads for good", null);
	}

	/** A back camera with three output sizes and an exposure range of -12..12 in half steps. */
	public static void backCamera(Application app) {
		CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
		ShadowCameraCharacteristics shadow = shadowOf(characteristics);
		shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
		shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
				.addOutputSize(new Size(1920, 1080)).addOutputSize(new Size(1280, 720)).addOutputSize(new Size(640, 480)).build());
		shadow.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE, new Range<>(-12, 12));
		shadow.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP, new Rational(1, 2));
		shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", characteristics);
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
	}

	/** Makes every laid-out TextureView's surface available, as a device's compositor would. */
	public static void makeSurfacesAvailable(View view) {
		if (view instanceof TextureView) {
			TextureView texture = (TextureView) view;
			if (!texture.isAvailable() && texture.getWidth() > 0 && texture.getSurfaceTextureListener() != null) {
				SurfaceTexture surface = new SurfaceTexture(false);
				texture.setSurfaceTexture(surface);
				texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, texture.getWidth(), texture.getHeight());
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) makeSurfacesAvailable(group.getChildAt(i));
		}
	}

	/** The user buys the hide-ads item and the activity refreshes its purchase state; returns whether ads are then off. */
	public static boolean buyHideAds(MainActivity activity) throws InterruptedException {
		MyApp app = (MyApp) activity.getApplication();
		PlayStoreBillingService.purchase(app.getString(R.string.sku_hide_ads), "inapp", 0, true);
		activity.refreshPurchaseState(true, false);
		return idleUntil(() -> app.refreshPending && app.shouldSkipAds(false));
	}

	/** The localized form of a URL string resource, as ConsentHelper.getLocalizedUrls makes its first one. */
	public static String localized(Application app, int urlRes) {
		return String.format(app.getString(urlRes), "-" + Locale.getDefault().getLanguage());
	}

	/** The consent SDK's endpoint, as ConsentHelper names it. */
	public static final String CONSENT_URL = "https://adservice.google.com/getconfig/pubvendors";

	/** Serves the privacy policy and the consent endpoint (a user outside the EEA). */
	public static void servePages(Application app) {
		LocalWeb.serve(localized(app, R.string.privacy_policy_url), 200, "<html><body>Privacy policy</body></html>");
		LocalWeb.serve(CONSENT_URL, 200, "{\"is_request_in_eea_or_unknown\": false}");
	}

	/** Runs the main looper for about ms milliseconds of real time, letting background threads post. */
	public static void idle(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles until condition holds, for at most 5 s; returns whether it held. */
	public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) idle(10);
		return condition.getAsBoolean();
	}
}
