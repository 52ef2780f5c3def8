// Stand-in for the Consent SDK's ConsentForm: shows the privacy policy URL with the two ad choices
// (personalized / non-personalized) in a plain AlertDialog and reports the choice.
package com.google.ads.consent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

public class ConsentForm {
	public static class Builder {
		final Context context;
		final URL url;
		ConsentFormListener listener;
		boolean personalized;
		boolean nonPersonalized;

		public Builder(Context context, URL url) {
			this.context = context;
			this.url = url;
		}

		// The listener told about load, error and the user's choice
		public Builder g(ConsentFormListener listener) {
			this.listener = listener;
			return this;
		}

		// Offer personalized ads
		public Builder i() {
			personalized = true;
			return this;
		}

		// Offer non-personalized ads
		public Builder h() {
			nonPersonalized = true;
			return this;
		}
	}

	private final Builder builder;
	private AlertDialog dialog;

	public ConsentForm(Builder builder, Object unused) {
		this.builder = builder;
	}

	// Loads the form; the listener's c() follows on the main thread, or b(reason)
	public void g() {
		new Handler(Looper.getMainLooper()).post(() -> {
			String error = null;
			if (builder.url == null) error = "No privacy policy URL";
			else if (!builder.personalized && !builder.nonPersonalized) error = "No consent option";
			else if (!(builder.context instanceof Activity) || ((Activity) builder.context).isFinishing()) error = "No activity to show the form";
			if (error != null) {
				if (builder.listener != null) builder.listener.b(error);
				return;
			}
			AlertDialog.Builder b = new AlertDialog.Builder(builder.context)
					.setTitle("Ads and your data")
					.setMessage("May we use your data to show ads that suit you? You can change this choice in the app.\n\nPrivacy policy: " + builder.url)
					.setOnCancelListener(d -> close(ConsentStatus.UNKNOWN));
			if (builder.personalized) b.setPositiveButton("Personalized ads", (d, w) -> close(ConsentStatus.PERSONALIZED));
			if (builder.nonPersonalized) b.setNegativeButton("Non-personalized ads", (d, w) -> close(ConsentStatus.NON_PERSONALIZED));
			dialog = b.create();
			if (builder.listener != null) builder.listener.c();
		});
	}

	// Shows the loaded form
	public void h() {
		if (dialog == null || ((Activity) builder.context).isFinishing()) {
			if (builder.listener != null) builder.listener.b("Consent form is not ready to be shown");
			return;
		}
		dialog.show();
	}

	private void close(ConsentStatus status) {
		ConsentInformation.d(builder.context).j(status, "consent_form");
		if (dialog.isShowing()) dialog.dismiss();
		if (builder.listener != null) builder.listener.a(status, false);
	}
}
