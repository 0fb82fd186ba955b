/*
 * A list type that makes FocoJSON flatten each element's inner maps before binding.
 */
package jp.co.prinera.fooop.connect.base.json;

import java.util.ArrayList;

public class PeeledList<V> extends ArrayList<V> {
	private static final long serialVersionUID = -2177275343228945391L;
}
