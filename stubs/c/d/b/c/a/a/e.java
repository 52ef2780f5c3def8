// Stand-in for Play Core's AppUpdateManager (obfuscated as c.d.b.c.a.a.e): asks the stand-in store (see r's
// switches) for the app's update info and answers on the main thread.
package c.d.b.c.a.a;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class e {
	private final Context context;

	e(Context context) {
		this.context = context;
	}

	// getAppUpdateInfo
	public c.d.b.c.a.i.r<a_2> a() {
		final c.d.b.c.a.i.r<a_2> task = new c.d.b.c.a.i.r<>();
		if (!r.answering) return task;
		final int offered = r.availableVersionCode;
		// The answer comes back a looper pass after the request goes out (a device's round trip to
		// the store), so main-thread work already queued (a dialog's dismiss and removal) runs first.
		Handler main = new Handler(Looper.getMainLooper());
		main.post(() -> main.post(() -> task.setResult(info(offered))));
		return task;
	}

	private a_2 info(int offered) {
		String pkg = context.getPackageName();
		long installed = 0;
		try {
			installed = context.getPackageManager().getPackageInfo(pkg, 0).getLongVersionCode();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (offered <= installed) return new a_2(0, 1, null, null);
		Intent listing = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)).setPackage("com.android.vending");
		PendingIntent immediate = PendingIntent.getActivity(context, 1, listing, PendingIntent.FLAG_IMMUTABLE);
		PendingIntent flexible = PendingIntent.getActivity(context, 0, listing, PendingIntent.FLAG_IMMUTABLE);
		return new a_2(offered, 2, immediate, flexible);
	}
}
