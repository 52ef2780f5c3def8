// Stand-in for the Consent SDK's ConsentStatus. The callers switch on the constant: UNKNOWN asks
// for the form, NON_PERSONALIZED becomes policy version 2, PERSONALIZED version 1.
package com.google.ads.consent;

public enum ConsentStatus {
	UNKNOWN,
	NON_PERSONALIZED,
	PERSONALIZED
}
