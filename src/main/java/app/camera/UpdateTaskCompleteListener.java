/*
 * When the task completes, opens the app's store page from the owner's activity if g() returns
 * false and a consent helper exists. Exceptions are only printed.
 */
package app.camera;

import c.d.b.c.a.i.a_2;
import c.d.b.c.a.i.r;
import com.lanvaza.loupe.MainActivity;

public class UpdateTaskCompleteListener implements a_2<Void> {
    final public MainActivity.UpdateInfoListener owner;

    // コンストラクタ
    public UpdateTaskCompleteListener(MainActivity.UpdateInfoListener sender) {
        super();
        owner = sender;
    }

    @Override
    public void a(r<Void> task){
        try{
            // 更新に失敗した場合はストアのページを開く
            if((owner.consentHelper != null) && !task.g()){
                owner.consentHelper.openOwnAppStore(owner.activity);
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }
}
