/*
 * Completion listener for the review flow: it saves the current time as review_date without
 * inspecting the result, then advances StartFragment's step even if saving throws.
 */
package app.camera;

import java.util.Calendar;

public class ReviewCompleteListener implements c.d.b.c.a.i.a_2<Void> {
    public final ReviewRequestListener owner;

    public ReviewCompleteListener(ReviewRequestListener owner) {
        this.owner = owner;
    }

    @Override
    public void a(c.d.b.c.a.i.r<Void> reviewFlow) {
        try {
            //見た（評価入力していない可能性はある）
            owner.helper.saveDate("review_date", Calendar.getInstance());
        }catch(Exception e){
            e.printStackTrace ();
        }
        owner.fragment.showStep(true);
    }
}
