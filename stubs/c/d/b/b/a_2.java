// Stand-in for a shared obfuscated helper class: Play Core's factories (the cached app-update
// component, the review manager, the module check) and jsoup's parse entry, handed on to org.jsoup.
package c.d.b.b;

import android.content.Context;

import org.jsoup.Jsoup;

import java.io.IOException;
import java.io.InputStream;

public class a_2 {
	// The app-update component, created once by its first user
	public static c.d.b.c.a.a.r a;

	// Checks that a module was given
	public static void I(Object module, Class<?> type) {
		if (module == null) throw new IllegalStateException(type.getCanonicalName() + " must be set");
	}

	// A review manager for the application
	public static c.d.b.c.a.g.c_2 r(Context context) {
		Context app = context.getApplicationContext();
		return new c.d.b.c.a.g.c_2(app != null ? app : context);
	}

	// Parses an HTML stream (charset null: detected) into a document
	public static e.a.e.h Z(InputStream in, String charsetName, String baseUri) throws IOException {
		return new e.a.e.h(Jsoup.parse(in, charsetName, baseUri));
	}
}
