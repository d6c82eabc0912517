/*
 * Stores one boolean under the key and commits each write synchronously. getValue returns the
 * supplied default while the key is absent.
 */
package vn.bribevik.lib.preference;

import android.content.Context;

public class MCBooleanPreference extends MCBasePreference<Boolean> {
	public MCBooleanPreference(Context context, String keyName) {
		super(context, keyName);
	}

	@Override
	public void setValue(Boolean newValue) {
		this.getPrefEditor().putBoolean(this.getKey(), newValue).commit();
	}

	@Override
	public Boolean getValue(Boolean defaultValue) {
		// A non-boolean value under this key throws ClassCastException.
		return this.getPreference().getBoolean(this.getKey(), defaultValue);
	}
}
