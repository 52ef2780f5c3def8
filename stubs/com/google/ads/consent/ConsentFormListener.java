// Stand-in for the Consent SDK's ConsentFormListener.
package com.google.ads.consent;

public abstract class ConsentFormListener {
	// The form closed with the user's choice
	public void a(ConsentStatus status, Boolean userPrefersAdFree) {}

	// The form could not load or show
	public void b(String reason) {}

	// The form has loaded and can be shown
	public void c() {}
}
