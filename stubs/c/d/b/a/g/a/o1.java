// Stand-in for Google Mobile Ads' MobileAdsSettingManager singleton (obfuscated as c.d.b.a.g.a.o1). Init runs in
// process, no network: c(Context) creates the manager d; d.b() completes init on the main looper (sets f and runs
// the listeners given to d.f1).
package c.d.b.a.g.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public final class o1 {
    private static o1 instance;

    public final Object c_4 = new Object();
    /** Initialization started. */
    public boolean e;
    /** Initialization finished. */
    public boolean f;
    public Manager d;
    public n1 h;

    public static synchronized o1 a() {
        if (instance == null) instance = new o1();
        return instance;
    }

    public void c(Context context) {
        synchronized (c_4) {
            if (d == null) d = new Manager();
        }
    }

    /** SDK version string. */
    public String b() {
        return "20.6.1";
    }

    public final class Manager {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final List<Runnable> listeners = new ArrayList<>();

        public void f1(ad listener) throws RemoteException {
            synchronized (c_4) {
                listeners.add(listener);
            }
        }

        public void b() throws RemoteException {
            handler.post(() -> {
                List<Runnable> done;
                synchronized (c_4) {
                    f = true;
                    done = new ArrayList<>(listeners);
                    listeners.clear();
                }
                for (Runnable r : done) r.run();
            });
        }

        /** Runs the wrapped object on the main looper when it is a Runnable. */
        public void w2(String appId, c.d.b.a.e.b_2<?> wrapper) throws RemoteException {
            if (wrapper != null && wrapper.a instanceof Runnable) handler.post((Runnable) wrapper.a);
        }
    }
}
