/*
 * Receives the review-info request started in step 3 of StartFragment's sequence. If the fragment
 * is still loading, it clears the flag. When the request reports success, it launches the review
 * flow and hands completion to ReviewCompleteListener; in any other case it advances at once.
 */
package app.camera;

import com.google.android.play.core.review.ReviewInfo;

import app.billing.ConsentHelper;

public class ReviewRequestListener implements c.d.b.c.a.i.a_2<ReviewInfo> {
    public final StartFragment fragment;
    public final c.d.b.c.a.g.c_2 manager;
    public final ConsentHelper helper;

    public ReviewRequestListener(StartFragment fragment, c.d.b.c.a.g.c_2 manager, ConsentHelper helper) {
        this.fragment = fragment;
        this.manager = manager;
        this.helper = helper;
    }

    @Override
    public void a(c.d.b.c.a.i.r<ReviewInfo> request) {
        // A late result is ignored once timeoutTask has already cleared loading and advanced.
        if (fragment.loading) {
            fragment.loading = false;
            try {
                if (request.g()) {
                    //Got a ReviewInfo object
                    ReviewInfo reviewInfo = request.f();
                    c.d.b.c.a.i.r<Void> flow = manager.a(fragment.activity, reviewInfo);
                    flow.b(new ReviewCompleteListener(this));
                    // Skips the showStep below; ReviewCompleteListener advances once the flow
                    // completes.
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            fragment.showStep(true);
        }
    }
}
