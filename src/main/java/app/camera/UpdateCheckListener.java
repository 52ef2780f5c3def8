/*
 * Receives the app-update query started in step 1 of StartFragment's sequence. If the fragment is
 * still loading, it clears the flag. It offers an UpdateCheck dialog only when info.n() is 2, an
 * intent exists for the built options, and the version code differs from the saved update_code. In
 * any other case, including an exception while building the dialog, it advances the step.
 */
package app.camera;

import android.app.PendingIntent;

import androidx.fragment.app.Fragment;

import app.billing.ConsentHelper;

import com.lanvaza.common.ConfOkCancelDialog;
import com.lanvaza.loupe.R;

public class UpdateCheckListener implements c.d.b.c.a.i.c_2 {
    public final ConsentHelper helper;
    public final StartFragment fragment;

    public UpdateCheckListener(StartFragment fragment, ConsentHelper helper) {
        this.fragment = fragment;
        this.helper = helper;
    }

    @Override
    public void a(Object result) {
        c.d.b.c.a.a.a_2 info = (c.d.b.c.a.a.a_2)result;
        // A result that arrives after timeoutTask has cleared loading is ignored, because the step
        // has already moved on.
        if (!fragment.loading) return;
        fragment.loading = false;
        boolean shown = false;
        if (info.n() == 2) {
            //更新オプションの必須項目を確認してから生成する
            Integer appUpdateType = 0;
            Boolean allowAssetPackDeletion = Boolean.FALSE;
            String missing = "";
            if (appUpdateType == null) {
                missing = missing.concat(" appUpdateType");
            }
            if (allowAssetPackDeletion == null) {
                missing = missing.concat(" allowAssetPackDeletion");
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:".concat(missing));
            }
            c.d.b.c.a.a.q options = new c.d.b.c.a.a.q(appUpdateType, false);
            PendingIntent intent = null;
            // The intent comes from g() or f() when present; otherwise it comes from i() or h()
            // when j(options) allows it.
            if (options.b() == 0) {
                if (info.g() != null) {
                    intent = info.g();
                } else if (info.j(options)) {
                    intent = info.i();
                }
            } else if (options.b() == 1) {
                if (info.f() != null) {
                    intent = info.f();
                } else if (info.j(options)) {
                    intent = info.h();
                }
            }
            // Without an intent, shown stays false and the step advances.
            if (intent != null) {
                try {
                    int code = info.a();
                    fragment.updateCode = Integer.toString(code);
                    // A code equal to the saved update_code was already answered, so the step
                    // advances without asking again.
                    if (!b.s.a_2.a(helper.context).getString("update_code", "").equals(fragment.updateCode)) {
                        // Example: code 1020304 gives 1020304/1000000 % 100 = 1, 1020304/10000 %
                        // 100 = 2 and 1020304/100 % 100 = 3, so "1.2.3"; the last two digits are
                        // dropped.
                        String strAppVer = String.format("%d.%d.%d",
                                                         ((code / 1000000) % 100), ((code / 10000) % 100), ((code / 100) % 100));

                        String tagUpdateCheck = "UpdateCheck";
                        b.m.b.r fm = fragment.y();
                        Fragment fragUpdateCheck = fm.H(tagUpdateCheck);
                        // Reusing a dialog already tagged UpdateCheck keeps a repeated result from
                        // stacking a second one.
                        if (fragUpdateCheck == null) {
                            ConfOkCancelDialog dialog = new ConfOkCancelDialog(tagUpdateCheck, fragment.getString(R.string.update_check_title), String.format(fragment.getString(R.string.update_check_message), strAppVer), fragment.getString(R.string.update_check_positive), true, fragment.getString(android.R.string.cancel), true, fragment.getString(R.string.update_check_neutral), true, fragment);
                            dialog.H0(fm, tagUpdateCheck);
                        }
                        // Set even when the tagged dialog already exists, so the step waits for
                        // that dialog's answer instead of advancing.
                        shown = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (!shown) {
            fragment.showStep(true);
        }
    }
}
