/*
 * Stores one long under the key and commits each write synchronously. The protected constructor
 * allows only subclasses or package classes to create it.
 */
package vn.bribevik.lib.preference;

import android.content.Context;

public class MCLongPreference extends MCBasePreference<Long> {
	protected MCLongPreference(Context context, String keyName) {
		super(context, keyName);
	}

	@Override
	public void setValue(Long newValue) {
		this.getPrefEditor().putLong(this.getKey(), newValue).commit();
	}

	@Override
	public Long getValue(Long defaultValue) {
		// A non-long stored value throws ClassCastException.
		return this.getPreference().getLong(this.getKey(), defaultValue);
	}
}
