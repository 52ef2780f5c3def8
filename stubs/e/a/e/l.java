// Stand-in for jsoup's Node (obfuscated as e.a.e.l): hands on to org.jsoup.nodes.Node.
package e.a.e;

public class l {
	final org.jsoup.nodes.Node node;

	l(org.jsoup.nodes.Node node) {
		this.node = node;
	}

	// Attribute value, "" when absent
	public String c(String key) {
		return node.attr(key);
	}
}
