/*
 * Stores one string under the key and commits each write synchronously. getValue returns the
 * supplied default, which may be null, while the key is absent.
 */
package vn.bribevik.lib.preference;

import android.content.Context;

public class MCStringPreference extends MCBasePreference<String> {
	public MCStringPreference(Context context, String keyName) {
		super(context, keyName);
	}

	@Override
	public void setValue(String newValue) {
		// A null newValue removes the key, as clearValue does.
		this.getPrefEditor().putString(this.getKey(), newValue).commit();
	}

	@Override
	public String getValue(String defaultValue) {
		return this.getPreference().getString(this.getKey(), defaultValue);
	}
}
