/*
 * Stores one int under the key and commits each write synchronously. getValue returns the supplied
 * default while the key is absent.
 */
package vn.bribevik.lib.preference;

import android.content.Context;

public class MCIntegerPreference extends MCBasePreference<Integer> {
	public MCIntegerPreference(Context context, String keyName) {
		super(context, keyName);
	}

	@Override
	public void setValue(Integer newValue) {
		this.getPrefEditor().putInt(this.getKey(), newValue).commit();
	}

	@Override
	public Integer getValue(Integer defaultValue) {
		// A non-int value under this key throws ClassCastException.
		return this.getPreference().getInt(this.getKey(), defaultValue);
	}
}
