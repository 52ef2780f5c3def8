package app.camera;

import java.util.Calendar;

/**
 * Saves "review_date" whatever the flow's outcome, then advances past step 3.
 */
public class ReviewCompleteListener implements c.d.b.c.a.i.a_2<Void> {
    public final ReviewRequestListener request;

    public ReviewCompleteListener(ReviewRequestListener request) {
        this.request = request;
    }

    @Override
    public void a(c.d.b.c.a.i.r<Void> reviewFlow) {
        try {
            //見た（評価入力していない可能性はある）
            request.cache.saveDate("review_date", Calendar.getInstance());
        }catch(Exception e){
            e.printStackTrace ();
        }
        request.fragment.showStep(true);
    }
}
