/*
 * Handles the notice URL looked up for step 4 of StartFragment's sequence. It records the fetched
 * modified value on the fragment. It then either marks the notice as seen for now and advances, or
 * opens a web-view dialog tagged Notice whose answers StartFragment handles by saving that value.
 */
package app.camera;

import androidx.fragment.app.Fragment;

import com.lanvaza.common.ConfWebViewDialog;

import app.billing.ConsentHelper;

import java.net.HttpURLConnection;
import java.util.Calendar;

public class NoticeFetchCallback implements ConsentHelper.UrlCheckListener {
    public final ConsentHelper helper;
    public final StartFragment fragment;

    public NoticeFetchCallback(StartFragment fragment, ConsentHelper helper) {
        this.fragment = fragment;
        this.helper = helper;
    }

    @Override
    public void onResult(final String url, final int code, final String modified) {
        try {
            // Stored before any check so StartFragment's Notice handlers can save it as
            // notice_modified.
            fragment.noticeModified = modified;
            String lastModified = b.s.a_2.a(helper.context).getString("notice_modified", "");
            // Skips when there is no URL, when the code is not 200, or when a non-empty modified
            // value equals the stored one; e.g. stored "A" with fetched "A" skips, while a null or
            // empty value never matches. Saving notice_date here still counts as a check.
            if ((url == null) || url.isEmpty() || (code != HttpURLConnection.HTTP_OK) || ((modified != null) && !modified.isEmpty() && modified.equals(lastModified))) {
                helper.saveDate("notice_date", Calendar.getInstance());
                fragment.showStep(true);
                return;
            }

            String tagNotice = "Notice";
            b.m.b.r fm = fragment.y();
            Fragment fragNotice = fm.H(tagNotice);
            // The tag lookup keeps a repeated callback from stacking a second Notice dialog.
            if (fragNotice == null) {
                ConfWebViewDialog dialog = new ConfWebViewDialog(tagNotice, url, fragment.getString(android.R.string.ok), true, "", false, "", false, fragment);
                dialog.H0(fm, tagNotice);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
