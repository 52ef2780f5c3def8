// Stand-in for the Consent SDK's stored consent data (what ConsentInformation.h() returns).
package com.google.ads.consent;

public class ConsentData {
	private final ConsentStatus status;

	ConsentData(ConsentStatus status) {
		this.status = status;
	}

	// The consent status kept on the device
	public ConsentStatus b() {
		return status;
	}
}
