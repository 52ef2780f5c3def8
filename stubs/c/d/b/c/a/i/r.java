// Stand-in for Play Core's Task (obfuscated as c.d.b.c.a.i.r): completes once with a result or an
// error; listeners run through their executor (the main thread unless given).
package c.d.b.c.a.i;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class r<T> {
	private boolean done;
	private T result;
	private Exception error;
	private final List<Runnable> waiting = new ArrayList<>();

	// isSuccessful
	public synchronized boolean g() {
		return done && error == null;
	}

	// getResult
	public synchronized T f() {
		if (!done) throw new IllegalStateException("Task is not yet complete");
		if (error != null) throw new RuntimeException(error);
		return result;
	}

	// addOnCompleteListener (main thread)
	public r<T> b(a_2<T> listener) {
		return then(e_2.a, () -> listener.a(this));
	}

	// addOnSuccessListener
	public r<T> c(Executor executor, c_2<? super T> listener) {
		return then(executor, () -> {
			if (g()) listener.a(result);
		});
	}

	public void setResult(T value) {
		finish(value, null);
	}

	public void setException(Exception e) {
		finish(null, e);
	}

	private r<T> then(Executor executor, Runnable run) {
		synchronized (this) {
			if (!done) {
				waiting.add(() -> executor.execute(run));
				return this;
			}
		}
		executor.execute(run);
		return this;
	}

	private void finish(T value, Exception e) {
		List<Runnable> run;
		synchronized (this) {
			if (done) throw new IllegalStateException("Task is already complete");
			done = true;
			result = value;
			error = e;
			run = new ArrayList<>(waiting);
			waiting.clear();
		}
		for (Runnable x : run) x.run();
	}
}
