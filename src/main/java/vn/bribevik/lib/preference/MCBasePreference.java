/*
 * Binds one key to the app's default SharedPreferences, so each subclass reads and writes a single
 * typed value. Subclasses implement setValue and getValue through getPreference and getPrefEditor,
 * and clearValue removes the key.
 */
package vn.bribevik.lib.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public abstract class MCBasePreference<T> {
	private Context prefContext;
	private String mKeyName;

	protected MCBasePreference(Context context, String keyName) {
		this.prefContext = context;
		this.mKeyName = keyName;
	}

	protected SharedPreferences getPreference() {
		return PreferenceManager.getDefaultSharedPreferences(this.prefContext);
	}

	protected SharedPreferences.Editor getPrefEditor() {
		return this.getPreference().edit();
	}

	public String getKey() {
		return this.mKeyName;
	}

	public abstract void setValue(T newValue);

	public abstract T getValue(T defaultValue);

	/**
	 * commit writes synchronously; clearing an absent key leaves the store unchanged.
	 */
	public void clearValue() {
		this.getPrefEditor().remove(this.getKey()).commit();
	}
}
