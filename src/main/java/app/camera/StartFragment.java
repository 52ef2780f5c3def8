/*
 * Runs a numbered start-up sequence and then hands the container to CameraFragment: update check
 * (1), privacy-policy consent (2), review request (3) and notice (4). showStep increments step,
 * updates the progress text and dispatches on the step. Each case either advances at once or
 * starts asynchronous work whose listener, the shared timeoutTask or a dialog handler later calls
 * showStep(true). The loading flag is shared with those listeners and the timeout so that only the
 * first of them acts. Dialog answers come back through the OkCancel and WebView listener methods,
 * dispatched by the dialog tag.
 */
package app.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.billing.ConsentHelper;

import com.lanvaza.common.ConfOkCancelDialog;
import com.lanvaza.common.ConfWebViewDialog;
import com.lanvaza.loupe.MyApp;
import com.lanvaza.loupe.R;
import com.google.ads.consent.ConsentForm;
import com.google.android.play.core.review.ReviewInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class StartFragment extends Fragment implements ConfOkCancelDialog.OkCancelListener, ConfWebViewDialog.WebViewListener {
    /**
     * h0 resets step to this value, and showStep(true) then increments it to 1, the first real
     * step.
     */
    public static final int FIRST_STEP = 0;

    public Activity activity;
    public MyApp app;
    public Integer step = FIRST_STEP;
    /**
     * Version code of the offered update, set by UpdateCheckListener. Every UpdateCheck answer
     * except neutral saves it as update_code, and a matching code is not offered again.
     */
    public String updateCode;
    /**
     * Modified value from the last notice lookup, saved by the Notice dialog handlers.
     */
    public String noticeModified;
    /**
     * Set before an asynchronous request and cleared by whichever of its listener or timeoutTask
     * runs first.
     */
    public Boolean loading;
    public ConsentForm consentForm;

    public TextView progressView;
    public TextView versionView;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Fallback for steps 1 and 3 and for ConsentFetchCallback: if loading is still set, it clears
     * it and advances. Each showStep(true) removes it, so a pending timeout is dropped whenever
     * the step advances.
     */
    public final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (loading) {
                loading = false;
                showStep(true);
            }
        }
    };

    @Override
    public void S(Bundle savedInstanceState) {
        super.S(savedInstanceState);

        activity = n();
        app = (MyApp)(activity != null ? activity.getApplication() : null);

        // A restored instance skips this block. Otherwise start_date is written only when the
        // stored value is missing or does not parse as yyyyMMddHHmmss, so the first launch time is
        // kept; step 3 passes start_date to isExpired.
        if ((savedInstanceState == null) && (app != null)) {
            ConsentHelper helper = app.consentHelper;
            Calendar startTime = null;
            String strStart = b.s.a_2.a(helper.context).getString("start_date", "");
            try {
                Calendar instance = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN);
                // A parse failure goes to the catch and leaves startTime null, which triggers the
                // save below.
                instance.setTime(sdf.parse(strStart));
                startTime = instance;
            } catch (Exception e) {
                e.printStackTrace ();
            }
            if (startTime == null) {
                helper.saveDate("start_date", Calendar.getInstance());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_start, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        progressView = view.findViewById(R.id.textViewProgress);
        versionView = view.findViewById(R.id.textViewVersion);

        // Shows the installed versionName; the view is left unchanged if the package lookup fails.
        if (activity != null) {
            PackageManager manager = activity.getPackageManager();
            if (manager != null) {
                try {
                    PackageInfo pkgInfo = manager.getPackageInfo(activity.getPackageName(), 0);
                    versionView.setText(pkgInfo.versionName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void h0() {
        D = true;

        // Each call here restarts the sequence at step 1.
        step = FIRST_STEP;
        showStep(true);
    }

    public final void advance() {
        showStep(true);
    }

    @SuppressLint("DefaultLocale")
    public final void showStep(boolean advance) {
        // Does nothing while I() is false, and step is left unchanged.
        if (!I()) return;

        if (advance) {
            // Cancels any pending timeout before moving on, so a timeout posted for the previous
            // step cannot advance the new one.
            try { handler.removeCallbacks(timeoutTask); } catch (Exception e) { e.printStackTrace (); }
            step++;
        }

        // Clamped so steps past the last still read 5; e.g. step 7 prints "5 / 5".
        if (progressView != null) progressView.setText(String.format("%d / 5", Math.min(step, 5)));
        switch (step) {
            // Any step outside 1 to 4, including 5 after the notice, replaces the container with
            // CameraFragment.
            default:
                try {
                    Fragment fragment = new CameraFragment();
                    b.m.b.r fm = y();
                    b.m.b.a_2 ft = new b.m.b.a_2(fm);
                    ft.e(R.id.container, fragment);
                    ft.c();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                //Update Check
                updateCode = "";
                if ((activity != null) && (app != null)) {
                    ConsentHelper helper = app.consentHelper;
                    // Queries for an update only when the update_check date has expired; otherwise
                    // the step advances at once.
                    if (helper.isExpired("update_check", "", 1, false)) {
                        handler.removeCallbacks(timeoutTask);
                        loading = true;

                        //アップデート管理のインスタンスは一度だけ生成する
                        Context context = activity;
                        c.d.b.c.a.a.r appUpdateComponent;
                        // The component in c.d.b.b.a_2.a is built once under that class's lock and
                        // then reused, using the application context when there is one.
                        synchronized (c.d.b.b.a_2.class) {
                            if (c.d.b.b.a_2.a == null) {
                                Context applicationContext = context.getApplicationContext();
                                c.d.b.c.a.a.g module = new c.d.b.c.a.a.g(applicationContext != null ? applicationContext : context);
                                c.d.b.b.a_2.I(module, c.d.b.c.a.a.g.class);
                                c.d.b.b.a_2.a = new c.d.b.c.a.a.r(module);
                            }
                            appUpdateComponent = c.d.b.b.a_2.a;
                        }
                        c.d.b.c.a.i.r<c.d.b.c.a.a.a_2> appUpdateInfoTask = appUpdateComponent.f.a().a();
                        // UpdateCheckListener then either shows the UpdateCheck dialog or advances
                        // the step.
                        appUpdateInfoTask.c(c.d.b.c.a.i.e_2.a, new UpdateCheckListener(this, helper));

                        // Gives the update query 3000 ms before timeoutTask advances the step.
                        handler.postDelayed(timeoutTask, 3000);
                        // Leaves without advancing; the listener, the timeout or a dialog answer
                        // moves on.
                        break;
                    }
                }
                advance();
                break;
            case 2:
                //Privacy Policy
                if ((activity != null) && (app != null)) {
                    ConsentHelper helper = app.consentHelper;
                    // No loading flag or timeout is set here; ConsentFetchCallback starts both
                    // only after a non-empty URL comes back.
                    helper.checkUrlsWithDefaultTimeout(helper.getLocalizedUrls(getString(R.string.privacy_policy_url)), new ConsentFetchCallback(this, helper));
                    break;
                }
                advance();
                break;
            case 3:
                //Review request
                if ((activity != null) && (app != null)) {
                    ConsentHelper helper = app.consentHelper;
                    // Asks for a review only when isExpired reports true for start_date and
                    // review_date with 5. ReviewRequestListener and ReviewCompleteListener then
                    // finish the step.
                    if (helper.isExpired("start_date", "review_date", 5, false)) {
                        try {
                            handler.removeCallbacks(timeoutTask);
                            loading = true;

                            c.d.b.c.a.g.c_2 manager = c.d.b.b.a_2.r(activity.getApplicationContext());
                            c.d.b.c.a.i.r<ReviewInfo> request = manager.b();
                            request.b(new ReviewRequestListener(this, manager, helper));

                            handler.postDelayed(timeoutTask, 5000);
                            break;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                advance();
                break;
            // No timeout is posted for this step. NoticeFetchCallback advances when the notice is
            // skipped, and a shown notice waits for its dialog answer.
            case 4:
                //Notice
                if (I() && (app != null)) {
                    ConsentHelper helper = app.consentHelper;
                    if (helper.isExpired("notice_date", "", 1, false)) {
                        // NoticeFetchCallback receives the URL, the response code and the modified
                        // value from this lookup.
                        helper.checkUrls(helper.getLocalizedUrls(getString(R.string.notice_url)), "article:published_time", new NoticeFetchCallback(this, helper), 1000);
                    } else {
                        advance();
                    }
                }
                break;
        }
    }

    //プライバシーポリシーの確認ダイアログを表示する（同意済みなら次へ進む）
    public static void showPrivacyPolicy(StartFragment fragment) {
        // Records whether the dialog path was taken; only when it was not does this method
        // advance.
        boolean shown = false;
        if (fragment.app != null) {
            ConsentHelper helper = fragment.app.consentHelper;
            int version = b.s.a_2.a(helper.context).getInt("privacypolicy", 0);
            // A stored privacypolicy value of -1 skips the dialog and advances; any other value,
            // including the default 0, shows it.
            if (version != -1) {
                shown = true;
                try {
                    b.m.b.r fm = fragment.y();
                    String tagPrivacyPolicy = "PrivacyPolicy";
                    Fragment fragPrivacyPolicy = fm.H(tagPrivacyPolicy);
                    // The tag lookup stops a repeated call from stacking a second dialog; shown is
                    // still true, so there is no advance here.
                    if (fragPrivacyPolicy == null) {
                        ConfOkCancelDialog dialog = new ConfOkCancelDialog(tagPrivacyPolicy, fragment.getString(R.string.privacy_policy_conf_title), fragment.getString(R.string.privacy_policy_conf_message), fragment.getString(R.string.privacy_policy_conf_positive), true, fragment.getString(R.string.privacy_policy_conf_negative), false, null, false, fragment);
                        dialog.H0(fm, tagPrivacyPolicy);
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

    @Override
    public void onPositive(DialogInterface dialog, String id) {
        ConsentHelper helper = (app != null) ? app.consentHelper : null;

        // The ids are the tags each dialog was created with.
        switch (id) {
            case "UpdateCheck":
                //更新確認用ダイアログの応答
                try {
                    if ((activity != null) && (helper != null)) {
                        helper.saveDate("update_check", Calendar.getInstance());
                        helper.saveString("update_code", updateCode);
                        // The step still advances below after the store is opened.
                        helper.openOwnAppStore(activity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showStep(true);
                break;
            case "PrivacyPolicy":
                try {
                    // Agreeing stores version -1 and then advances.
                    if (helper != null) helper.setPrivacyPolicyVersion(-1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showStep(true);
                break;
            case "Notice":
                //NoticeしたらNoticeしたことを覚えておく
                try {
                    if (helper != null) {
                        helper.saveDate("notice_date", Calendar.getInstance());
                        // noticeModified holds the fetched value; NoticeFetchCallback skips the
                        // notice while it equals this stored one.
                        helper.saveString("notice_modified", noticeModified);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showStep(true);
                break;
        }
    }

    @Override
    public void onNegative(DialogInterface dialog, String id) {
        ConsentHelper helper = (app != null) ? app.consentHelper : null;

        switch (id) {
            case "UpdateCheck":
                //次回以降更新を促さない
                try {
                    if (helper != null) {
                        helper.saveDate("update_check", Calendar.getInstance());
                        helper.saveString("update_code", updateCode);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showStep(true);
                break;
            case "PrivacyPolicy":
                //プライバシーポリシーを開く
                try {
                    // The negative answer only opens the policy page and does not advance, so the
                    // sequence stays at step 2.
                    if ((activity != null) && (helper != null)) {
                        helper.checkUrlsWithDefaultTimeout(helper.getLocalizedUrls(getString(R.string.privacy_policy_url)), new ConsentHelper.UrlCheckListener() {
                            @Override
                            public void onResult(String url, int code, String modified) {
                                try {
                                    if ((url != null) && !url.isEmpty()) {
                                        helper.openUrl(activity, url);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace ();
                }
                break;
        }
    }

    @Override
    public void onNeutral(DialogInterface dialog, String id) {
        final ConsentHelper helper = (app != null) ? app.consentHelper : null;

        switch (id) {
            case "UpdateCheck":
                //リリースノートを開く
                try {
                    if (helper != null) {
                        helper.checkUrlsWithDefaultTimeout(helper.getLocalizedUrls(getString(R.string.release_notes_url)), new ConsentHelper.UrlCheckListener() {
                            @Override
                            public void onResult(String url, int code, String modified) {
                                try {
                                    if ((url != null) && !url.isEmpty()) {
                                        helper.openUrl(activity, url);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace ();
                }
                // Runs the current step again without incrementing it, so step 1's update check
                // repeats; nothing is saved, so the same version can be offered again.
                showStep(false);
                break;
        }
    }

    @Override
    public void onCancelled(DialogInterface dialog, String id) {
        ConsentHelper helper = (app != null) ? app.consentHelper : null;

        switch (id) {
            case "UpdateCheck":
                if (helper != null) {
                    try {
                        helper.saveDate("update_check", Calendar.getInstance());
                        helper.saveString("update_code", updateCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                showStep(true);
                break;
            case "PrivacyPolicy":
                try {
                    // Cancelling the privacy-policy dialog ends the activity instead of advancing.
                    if (activity != null) {
                        activity.finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Cancelling the notice counts as seen, the same as its positive answer.
            case "Notice":
                try {
                    if (helper != null) {
                        helper.saveDate("notice_date", Calendar.getInstance());
                        helper.saveString("notice_modified", noticeModified);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showStep(true);
                break;
        }
    }

}
