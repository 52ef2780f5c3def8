// Stand-in for Play Core's TaskExecutors (obfuscated as c.d.b.c.a.i.e_2): a = the main-thread executor.
package c.d.b.c.a.i;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class e_2 {
	public static final Executor a = command -> new Handler(Looper.getMainLooper()).post(command);

	private e_2() {}
}
