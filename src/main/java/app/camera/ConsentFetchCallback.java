/*
 * Handles the privacy-policy URL looked up for step 2 of StartFragment's start-up sequence. An
 * empty result advances at once. Otherwise it cancels the fragment's pending timeout, sets the
 * shared loading flag, requests a consent update for the pub_id string and posts timeoutTask for
 * 5000 ms. Whichever runs first, the update listener or the timeout, clears loading, so the other
 * then does nothing. The listener stores a policy version and advances, shows StartFragment's
 * privacy-policy dialog, or builds a consent form over the URL whose own listener decides the
 * outcome.
 */
package app.camera;

import android.app.Activity;

import app.billing.ConsentHelper;

import com.lanvaza.loupe.R;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

public class ConsentFetchCallback implements ConsentHelper.UrlCheckListener {
    public final ConsentHelper helper;
    public final StartFragment fragment;

    public ConsentFetchCallback(StartFragment fragment, ConsentHelper helper) {
        this.fragment = fragment;
        this.helper = helper;
    }

    @Override
    public void onResult(final String url, int code, String modified) {
        try {
            // With no URL there is no form to build, so the consent work is skipped and the
            // sequence moves on.
            if ((url == null) || url.isEmpty()) {
                fragment.showStep(true);
                return;
            }

            //広告IDを要求してからConsentFormを作る
            fragment.handler.removeCallbacks(fragment.timeoutTask);
            fragment.loading = true;
            helper.requestConsentUpdate(fragment.activity, new String[]{fragment.getString(R.string.pub_id)}, new ConsentInfoUpdateListener() {
                @Override
                public void a(String reason) {
                    // This guard makes the callback do nothing once timeoutTask has fired and
                    // advanced the step; the listener's other method uses the same guard.
                    if (!fragment.loading) return;

                    fragment.loading = false;
                    StartFragment.showPrivacyPolicy(fragment);
                }

                @Override
                public void b(ConsentStatus status) {
                    if (!fragment.loading) return;

                    fragment.loading = false;
                    try {
                        ConsentInformation info = ConsentInformation.d(fragment.activity);
                        // When info.f() is false no form is built, and
                        // StartFragment.showPrivacyPolicy either shows its dialog or advances.
                        if (!info.f()) {
                            StartFragment.showPrivacyPolicy(fragment);
                            return;
                        }

                        // NON_PERSONALIZED stores 2 and PERSONALIZED stores 1, then the step
                        // advances. Any other status shows the form.
                        switch (status) {
                            case NON_PERSONALIZED:
                                try {
                                    helper.setPrivacyPolicyVersion(2);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case PERSONALIZED:
                                try {
                                    helper.setPrivacyPolicyVersion(1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            default:
                                // The form is kept on the fragment so the listener's c() callback
                                // can reach it through fragment.consentForm.
                                fragment.consentForm = helper.createConsentForm(fragment.activity, url, new ConsentFormListener() {
                                    @Override
                                    public void a(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                                        try {
                                            // Example: a NON_PERSONALIZED result is written back
                                            // with "programmatic", stored as version 2 below, and
                                            // then the step advances.
                                            ConsentInformation.d(fragment.activity).j(consentStatus, "programmatic");

                                            int version = 0;
                                            switch (consentStatus) {
                                                case NON_PERSONALIZED:
                                                    version = 2;
                                                    break;
                                                case PERSONALIZED:
                                                    version = 1;
                                                    break;
                                            }
                                            helper.setPrivacyPolicyVersion(version);
                                            // Any status other than NON_PERSONALIZED and
                                            // PERSONALIZED stores version 0 and finishes the
                                            // activity; showStep(true) still follows.
                                            if (version == 0) {
                                                try {
                                                    Activity activity = fragment.activity;
                                                    if (activity != null) {
                                                        activity.finish();
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // Runs even when recording the status throws, so the
                                        // sequence still moves on after the form answers.
                                        fragment.showStep(true);
                                    }

                                    // b(reason) ends the activity without advancing the step.
                                    @Override
                                    public void b(String reason) {
                                        try {
                                            Activity activity = fragment.activity;
                                            if (activity != null) {
                                                activity.finish();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void c() {
                                        try {
                                            // Reaches the form through the fragment field assigned
                                            // when it was created; any exception is only printed.
                                            fragment.consentForm.h();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                // Returning skips the showStep below, so while the form is open
                                // the step advances only from the form listener; loading is
                                // already false, so the timeout that is still posted does nothing.
                                fragment.consentForm.g();
                                return;
                        }
                        fragment.showStep(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Posted after the request is issued; if neither listener method clears loading within
            // 5000 ms, timeoutTask clears it and advances the step.
            fragment.handler.postDelayed(fragment.timeoutTask, 5000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
