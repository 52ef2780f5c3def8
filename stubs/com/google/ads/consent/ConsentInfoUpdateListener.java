// Stand-in for the Consent SDK's ConsentInfoUpdateListener.
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
	// The update failed
	void a(String reason);

	// The update succeeded; status is the one kept on the device
	void b(ConsentStatus status);
}
