// Stand-in for Google Play services' IObjectWrapper binder interface (obfuscated as c.d.b.a.e.a_2), with its
// Stub (a_2.a_3) whose d0 turns a binder back into the interface.
package c.d.b.a.e;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface a_2 extends IInterface {
    abstract class a_3 extends Binder implements a_2 {
        static final String DESCRIPTOR = "c.d.b.a.e.a_2";

        protected a_3() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** The local object when the binder lives in this process, else a proxy over the remote binder. */
        public static a_2 d0(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof a_2) return (a_2) local;
            return () -> binder;
        }
    }
}
