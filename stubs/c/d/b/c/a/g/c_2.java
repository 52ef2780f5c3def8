// Stand-in for Play Core's ReviewManager (obfuscated as c.d.b.c.a.g.c_2): the in-app review request
// and flow, answered on the main thread. They succeed unless a test switch makes them fail.
package c.d.b.c.a.g;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import c.d.b.c.a.i.r;
import com.google.android.play.core.review.ReviewInfo;

public class c_2 {
	private static volatile boolean requestFails;
	private static volatile boolean flowFails;

	private final Context context;

	public c_2(Context context) {
		this.context = context;
	}

	public static void setRequestFails(boolean fails) {
		requestFails = fails;
	}

	public static void setFlowFails(boolean fails) {
		flowFails = fails;
	}

	// requestReviewFlow
	public r<ReviewInfo> b() {
		final r<ReviewInfo> task = new r<>();
		final boolean fail = requestFails;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (fail) task.setException(new IllegalStateException("Review request failed"));
			else task.setResult(new ReviewInfo());
		});
		return task;
	}

	// launchReviewFlow
	public r<Void> a(final Activity activity, final ReviewInfo info) {
		final r<Void> task = new r<>();
		final boolean fail = flowFails;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (fail || info == null || activity == null || activity.isFinishing()) {
				task.setException(new IllegalStateException("Review flow failed"));
				return;
			}
			Log.i("ReviewManager", "In-app review flow shown for " + context.getPackageName());
			task.setResult(null);
		});
		return task;
	}
}
