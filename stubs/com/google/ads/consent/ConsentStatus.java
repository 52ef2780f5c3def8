// Stand-in for the Consent SDK's ConsentStatus. The callers switch on the ordinal: 0 (unknown) asks
// for the form, 1 (non-personalized) becomes policy version 2, 2 (personalized) version 1.
package com.google.ads.consent;

public enum ConsentStatus {
	UNKNOWN,
	NON_PERSONALIZED,
	PERSONALIZED
}
