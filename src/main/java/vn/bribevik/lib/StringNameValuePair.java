/*
 * Pairs a String name with a String value, with no behaviour of its own.
 */
package vn.bribevik.lib;

public final class StringNameValuePair extends BaseNameValuePair<String, String> {
	public StringNameValuePair(String key, String value) {
		super(key, value);
	}
}
