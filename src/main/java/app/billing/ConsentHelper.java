/*
 * Groups helpers for ad consent, reward periods and store links, all working through the context
 * passed in. They read and write SharedPreferences for expiry and reward dates, build ad requests
 * and consent forms through the consent and ads libraries, and start intents that open URLs or
 * Play Store pages. Dates are stored as yyyyMMddHHmmss strings: saveDate writes them and isExpired
 * parses them. The reward period is stored encrypted and is decrypted through KeyStoreCipher.
 * checkUrls hands a queue of candidate URLs, such as the preference-ordered list from
 * getLocalizedUrls, to a UrlChecker on a worker thread, which reports the first one answering HTTP
 * 200 back on the main thread.
 */
package app.billing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Display;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// 同意取得及びアプリ内購入のヘルパークラス
public class ConsentHelper {
	// URLチェックリスナ
	public interface UrlCheckListener {
		/**
		 * url is the first address that answered HTTP 200, or null or empty when none did. code is
		 * the last response code seen, or -1 after a connection error. key is the value found for
		 * the requested header or meta name, if one was requested.
		 */
		public void onResult(String url, int code, String key);
	}

	// 各種データのキー
	private static final String KEY_NPA = "npa";
	private static final String KEY_PRIVACY_POLICY_VERSION = "privacypolicy";
	/**
	 * Holds the encrypted "start,end" pair read by getRewardPeriod and isWithinRewardPeriod.
	 */
	private static final String KEY_REWARD_PERIOD = "rwperiod";

	// インスタンス変数
	public final Context context;	// コンテキスト

	// コンストラクタ
	public ConsentHelper(Context context, boolean isForApp) {
		this.context = context;
	}

	// ディスプレイを返す
	@SuppressWarnings("deprecation")
	public static Display getDisplay(Activity activity) {
		// Activity.getDisplay exists from API 30. Older versions fall back to the window manager's
		// default display.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? activity.getDisplay() : activity.getWindowManager().getDefaultDisplay();
	}

	// 指定されたURLのいずれかが存在するかを確認
	public final void checkUrls(final String[] urls, final String redirectMetaKey, final UrlCheckListener listener, final int timeout) {
		// Only errors while queueing the work are caught here; results and network errors arrive
		// later through the listener on the main thread.
		try {
			// The array is copied into a queue that the worker drains with poll().
			LinkedList<String> queue = new LinkedList<>(Arrays.asList(urls));
			// The handler is bound to the main looper so that UrlChecker can post its result back
			// to the UI thread.
			Handler handler = new Handler(Looper.getMainLooper());
			// Each call creates its own single-thread executor, which ends once its check has run.
			ExecutorService service = Executors.newSingleThreadExecutor();
			service.execute(new UrlChecker(this, queue, timeout, redirectMetaKey, listener, handler));
			// shutdown only refuses new submissions; the check already queued still runs to
			// completion.
			service.shutdown();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 指定されたURLのいずれかが存在するかを確認
	public void checkUrlsWithDefaultTimeout(String[] urls, final UrlCheckListener listener) {
		// 1 * 1000 gives a connect timeout of 1000 ms for each URL, with no header or meta key to
		// extract.
		checkUrls(urls, null, listener, 1 * 1000);
	}

	// 広告リクエストオブジェクトを作成
	public c.d.b.a.a.f createAdRequest() {
		c.d.b.a.a.f.a_2 builder = new c.d.b.a.a.f.a_2();
		ConsentStatus consentStatus;
		ConsentInformation consentInformation = ConsentInformation.d(context);
		// The status is read while holding the monitor of consentInformation, so the read cannot
		// interleave with other code synchronized on that object.
		synchronized (consentInformation) {
			consentStatus = consentInformation.h().b();
		}
		// Only a NON_PERSONALIZED status adds the extras with npa set to "1" for AdMobAdapter. Any
		// other status builds the request without them.
		if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
			Bundle extras = new Bundle();
			extras.putString(KEY_NPA, "1");
			builder.a(AdMobAdapter.class, extras);
		}
		c.d.b.a.a.f request = new c.d.b.a.a.f(builder);
		if (request.a.a(context)) Log.d("AdRequest", "isTestDevice");
		return request;
	}

	// 有効期限が切れているかをチェック
	public boolean isExpired(String checkDateKey, String noExpiredKey, int periodDays, boolean saveDate) {
		// Worked cases: with noExpiredKey empty and no stored date, the result is true. With a
		// stored time and periodDays 30, the result turns true once now is past that time plus 30
		// days.
		boolean isExpired = false;
		try {
			SharedPreferences preferences = b.s.a_2.a(context);
			String flag = preferences.getString(noExpiredKey, "");
			// Any non-empty value under noExpiredKey means "not expired". This is the key that
			// saveDate writes below, so one expiry with saveDate set makes later calls return
			// false.
			if (flag != null && !flag.isEmpty()) {	// 有効期限無し
				return false;
			}
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN);
			String dateString = preferences.getString(checkDateKey, "");
			// When noExpiredKey is non-empty and no date is stored, parsing the empty string
			// throws. The catch keeps isExpired false, so the method reports not expired.
			if ((dateString == null || dateString.isEmpty()) && noExpiredKey.isEmpty()) {	// noExpiredKeyが空のときは期限切れ有りを指定
				isExpired = true;
			}
			else {
				Calendar dateExpired = Calendar.getInstance();
				dateExpired.setTime(sdf.parse(dateString));
				dateExpired.add(Calendar.DATE, periodDays);	// 指定期間加算
				Calendar dateNow = Calendar.getInstance();
				if (dateNow.after(dateExpired)) {
					isExpired = true;
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// The current time is saved under noExpiredKey, not checkDateKey, and only when that key
		// is non-empty.
		if (isExpired && saveDate && !noExpiredKey.isEmpty()) {	// saveDate指定時、期限切れ有の場合
			saveDate(noExpiredKey, Calendar.getInstance());
		}
		return isExpired;
	}

	// 報酬期間を返す（失敗時はnull）
	public Calendar getRewardPeriod(boolean end) {
		// Returns null when nothing is stored, when the decrypted text does not split into exactly
		// two parts, or on any error. That includes decrypt returning null, which makes the split
		// throw.
		try {
			SharedPreferences preferences = b.s.a_2.a(context);
			String encString = preferences.getString(KEY_REWARD_PERIOD, "");
			if (encString == null || encString.isEmpty()) {
				return null;
			}
			KeyStoreCipher keyStoreCipher = new KeyStoreCipher();
			String dateString = keyStoreCipher.decrypt(context, encString);
			String[] dateStringArray = dateString.split(",");
			if (dateStringArray.length != 2) {
				return null;
			}
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN);
			Calendar dateCalendar = Calendar.getInstance();
			String targetString;
			// end selects the second field of the stored "start,end" pair; otherwise the first
			// field is used.
			if (end) {
				targetString = dateStringArray[1];
			}
			else {
				targetString = dateStringArray[0];
			}
			dateCalendar.setTime(sdf.parse(targetString));
			return dateCalendar;
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// 報酬期間内かを返す
	public boolean isWithinRewardPeriod() {
		// Both bounds are inclusive because before and after are strict comparisons: a now exactly
		// equal to start or end still counts as within. Missing data, a malformed pair, or any
		// decrypt or parse error counts as outside the period.
		try {
			SharedPreferences preferences = b.s.a_2.a(context);
			String encString = preferences.getString(KEY_REWARD_PERIOD, "");
			if (encString == null || encString.isEmpty()) {
				return false;
			}
			KeyStoreCipher keyStoreCipher = new KeyStoreCipher();
			String dateString = keyStoreCipher.decrypt(context, encString);
			String[] dateStringArray = dateString.split(",");
			if (dateStringArray.length != 2) {
				return false;
			}
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN);
			Calendar dateNow = Calendar.getInstance();
			Calendar dateCalendar = Calendar.getInstance();
			dateCalendar.setTime(sdf.parse(dateStringArray[0]));
			if (dateNow.before(dateCalendar)) {
				return false;
			}
			dateCalendar.setTime(sdf.parse(dateStringArray[1]));
			if (dateNow.after(dateCalendar)) {
				return false;
			}
			return true;
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	// コンセントフォームを作成（使用しない場合は破棄）
	public ConsentForm createConsentForm(Context context, String url, ConsentFormListener listener) {
		// A malformed url is only logged, and the builder then receives a null privacy URL.
		URL privacyUrl = null;
		try {
			privacyUrl = new URL(url);
		}
		catch (MalformedURLException e) {
			e.printStackTrace();
		}
		ConsentForm.Builder builder = new ConsentForm.Builder(context, privacyUrl);
		builder.g(listener);
		builder.i();
		builder.h();
		return new ConsentForm(builder, null);
	}

	// コンセントアップデートを実行
	public ConsentInformation requestConsentUpdate(Context context, String[] publisherIds, final ConsentInfoUpdateListener listener) {
		final ConsentInformation consentInformation = ConsentInformation.d(context);
		String debugMessage = consentInformation.g() ? "This request is sent from a test device." :
				"Use ConsentInformation.getInstance(context).addTestDevice(\"" + consentInformation.c() +
						"\") to get test ads on this device.";
		Log.i("ConsentInformation", debugMessage);
		// The ConsentInformation is returned as soon as execute has been called on the task; the
		// listener is handed to that task.
		new ConsentInformation.ConsentInfoUpdateTask("https://adservice.google.com/getconfig/pubvendors", consentInformation,
				Arrays.asList(publisherIds), listener).execute();
		return consentInformation;
	}

	// ブラウザ設定に合った言語のURLリストを取得
	public String[] getLocalizedUrls(String urlBase) {
		// Example with urlBase "policy%s.html": a Japanese default locale yields policy-ja.html,
		// policy-en.html and policy.html, while English yields policy-en.html and policy.html.
		// Chinese in the Hant script first adds policy-zh-TW.html. This is the preference order
		// that checkUrls walks, stopping at the first page that answers 200.
		Locale locale = Locale.getDefault();
		ArrayList<String> urlList = new ArrayList<>();
		try {
			String language = locale.getLanguage();
			if (Locale.CHINESE.getLanguage().equals(language)) {
				if (locale.getScript().equals("Hant")) {
					Locale traditionalChinese = Locale.TRADITIONAL_CHINESE;
					String urlAppend = String.format("-%s-%s", language, traditionalChinese.getCountry());	// 中国語繁体字
					urlList.add(String.format(urlBase, urlAppend));
				}
			}
			String urlAppend = String.format("-%s", language);
			urlList.add(String.format(urlBase, urlAppend));
			if (!Locale.ENGLISH.getLanguage().equals(language)) {
				Locale target = Locale.ENGLISH;
				urlAppend = String.format("-%s", target.getLanguage());
				urlList.add(String.format(urlBase, urlAppend));
			}
			// The unsuffixed base comes last as the final fallback. If an exception stops the list
			// early, the entries built so far are returned.
			urlList.add(String.format(urlBase, ""));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return urlList.toArray(new String[urlList.size()]);
	}

	// カスタムタブでURLを開く
	public void openUrl(Context context, String url) {
		// Tries four launches in order: a custom-tab intent aimed at one browser package, the
		// stock browser activity, a plain intent to the first package, and then any ACTION_VIEW
		// handler. The inner fallbacks catch only ActivityNotFoundException. The last launch is
		// not caught, so its exception can reach the caller.
		Uri uri = Uri.parse(url);
		try {	// カスタムタブ
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Bundle extras = new Bundle();
			// A SESSION extra holding a null binder marks the intent as a custom-tab request even
			// without a bound session.
			extras.putBinder("android.support.customtabs.extra.SESSION", null);
			intent.putExtras(extras);
			intent.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 1);
			intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);
			intent.setClassName("com.android.chrome", "com.google.android.apps.chrome.Main");	// Chrome使用
			intent.setData(uri);
			context.startActivity(intent, null);
		}
		catch (Exception e) {
			try {
				// ブラウザを指定して開く
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
				context.startActivity(intent);
			}
			catch (ActivityNotFoundException ane) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.setClassName("com.android.chrome", "com.google.android.apps.chrome.Main");
					context.startActivity(intent);
				}
				catch (ActivityNotFoundException anfe) {
					context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
				}
			}
		}
	}

	// アプリのストアページを開く（Playストア）
	public void openOwnAppStore(Context context) {
		if (context != null) {
			String packageName = context.getPackageName();
			openStoreListing(context, packageName);
		}
	}

	// パッケージ名でストアページを開く（Playストア）
	public void openStoreListing(Context context, String packageName) {
		if (context != null) {
			try {
				// %1$s inserts the package name into the store details URL, which is then opened
				// through openPlayStoreUrl.
				openPlayStoreUrl(context, String.format("https://play.google.com/store/apps/details?id=%1$s", packageName));
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// サブスクリプション画面を開く（Playストア）
	public void openSubscriptions(Context context, String sku) {
		// Example: sku "gold" gives sku=gold&package=<app package>, while a null or empty sku
		// gives just package=<app package>.
		try {
			String url = "https://play.google.com/store/account/subscriptions?";
			String params = "";
			if (sku != null && !sku.isEmpty()) {
				params += String.format("sku=%s", sku);
			}
			if (!params.isEmpty()) {
				params += "&";
			}
			params += String.format("package=%s", context.getPackageName());
			url += params;
			openPlayStoreUrl(context, url);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	// プライバシーポリシーのバージョンを設定（同意後）
	@SuppressLint("ApplySharedPref")
	public void setPrivacyPolicyVersion(int version) {
		SharedPreferences preferences = b.s.a_2.a(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(KEY_PRIVACY_POLICY_VERSION, version);
		// commit writes synchronously, so the version is stored before the method returns.
		editor.commit();
	}

	// 日時を保存（null指定時は削除）
	@SuppressLint("ApplySharedPref")
	public void saveDate(String key, Calendar calendar) {
		try {
			SharedPreferences preferences = b.s.a_2.a(context);
			SharedPreferences.Editor editor = preferences.edit();
			// A null calendar removes the key. Otherwise the time is formatted as yyyyMMddHHmmss,
			// the pattern that isExpired parses.
			if (calendar == null) {
				editor.remove(key);
			}
			else {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN);
				editor.putString(key, sdf.format(calendar.getTime()));
			}
			editor.commit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 文字列を保存（null指定時は削除）
	@SuppressLint("ApplySharedPref")
	public boolean saveString(String key, String value) {
		try {
			SharedPreferences preferences = b.s.a_2.a(context);
			SharedPreferences.Editor editor = preferences.edit();
			// A null value removes the key. The method returns true after commit is called and
			// false only if an exception is thrown.
			if (value == null) {
				editor.remove(key);
			}
			else {
				editor.putString(key, value);
			}
			editor.commit();
			return true;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// Playストアを開く
	public void openPlayStoreUrl(Context context, String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			// Restricting the intent to the Play Store package means the store app must be
			// present. If it is not, startActivity throws and the error is only logged.
			intent.setPackage("com.android.vending");
			context.startActivity(intent);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
