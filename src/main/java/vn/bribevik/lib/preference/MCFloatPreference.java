/*
 * Stores one float under the key and commits each write synchronously. getValue returns the
 * supplied default while the key is absent.
 */
package vn.bribevik.lib.preference;

import android.content.Context;

public class MCFloatPreference extends MCBasePreference<Float> {
	public MCFloatPreference(Context context, String keyName) {
		super(context, keyName);
	}

	@Override
	public void setValue(Float newValue) {
		this.getPrefEditor().putFloat(this.getKey(), newValue).commit();
	}

	@Override
	public Float getValue(Float defaultValue) {
		// A non-float value under this key throws ClassCastException.
		return this.getPreference().getFloat(this.getKey(), defaultValue);
	}
}
