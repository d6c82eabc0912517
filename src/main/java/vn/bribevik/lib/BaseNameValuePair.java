/*
 * Holds a key and value of any two types, set only through the constructor.
 */
package vn.bribevik.lib;

public class BaseNameValuePair<Key, Value> {
	private Key key;
	private Value value;

	public BaseNameValuePair(Key key, Value value) {
		this.key = key;
		this.value = value;
	}

	public Key getName() {
		return this.key;
	}

	public Value getValue() {
		return this.value;
	}
}
