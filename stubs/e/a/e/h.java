// Stand-in for jsoup's Element (obfuscated as e.a.e.h): hands on to org.jsoup.nodes.Element.
package e.a.e;

import java.util.ArrayList;

public class h extends l {
	public h(org.jsoup.nodes.Element element) {
		super(element);
	}

	// Elements matching a CSS selector
	public ArrayList<h> M(String cssQuery) {
		ArrayList<h> found = new ArrayList<>();
		for (org.jsoup.nodes.Element e : ((org.jsoup.nodes.Element) node).select(cssQuery)) found.add(new h(e));
		return found;
	}
}
