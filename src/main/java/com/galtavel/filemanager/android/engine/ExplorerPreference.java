/*
 * A process-wide singleton that reads and writes the file manager's settings. initializeInstance
 * must run before getInstance, which returns null until then. Each getter and setter turns a
 * string resource id into the key text and goes through a new MC*Preference wrapper, so this class
 * holds no values of its own. The static helpers turn the numeric sort, view and back-key codes
 * into titles and icons through ExplorerApplication.ResourceManager, and any unknown code gets the
 * default branch.
 */
package com.galtavel.filemanager.android.engine;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.galtavel.filemanager.ExplorerApplication;
import com.galtavel.filemanager.R;

import vn.bribevik.lib.preference.MCBooleanPreference;
import vn.bribevik.lib.preference.MCFloatPreference;
import vn.bribevik.lib.preference.MCStringPreference;

/**
 * The file manager's settings in the default shared preferences, under the pref_key_* strings that
 * the preference screen uses. List values (sort 101-104, view 201-204, back key 301-303) are
 * stored as strings, as a ListPreference stores them.
 */
public class ExplorerPreference {
	/**
	 * Null until initializeInstance runs; calling it again replaces the instance, and getInstance
	 * returns whichever one was made last.
	 */
	private static ExplorerPreference mInstance = null;

	/**
	 * Kept for the singleton's lifetime; it resolves each key resource and backs every preference
	 * wrapper.
	 */
	private Context mContext;

	public static ExplorerPreference getInstance() {
		return mInstance;
	}

	public static void initializeInstance(Context context) {
		mInstance = new ExplorerPreference(context);
	}

	private ExplorerPreference(Context context) {
		mContext = context;
	}

	/**
	 * Resolves the key text from its resource id on each call and passes defaultValue to the
	 * wrapper for when nothing is stored.
	 */
	private boolean getBoolean(int keyId, boolean defaultValue) {
		return new MCBooleanPreference(mContext, mContext.getString(keyId)).getValue(defaultValue);
	}

	private void setBoolean(int keyId, boolean value) {
		new MCBooleanPreference(mContext, mContext.getString(keyId)).setValue(value);
	}

	private String getString(int keyId, String defaultValue) {
		return new MCStringPreference(mContext, mContext.getString(keyId)).getValue(defaultValue);
	}

	private void setString(int keyId, String value) {
		new MCStringPreference(mContext, mContext.getString(keyId)).setValue(value);
	}

	/**
	 * The dark switch on gives Theme_Holo; off or unset gives Theme_Holo_Light.
	 */
	public int getTheme() {
		return getBoolean(R.string.pref_key_switch_theme_dark, false) ?
				android.R.style.Theme_Holo : android.R.style.Theme_Holo_Light;
	}

	public boolean isPortaitDual() {
		return getBoolean(R.string.pref_key_portrait_dual, false);
	}

	public boolean isLandscapeDual() {
		return getBoolean(R.string.pref_key_landscape_dual, false);
	}

	/**
	 * Defaults to true, so the first run lasts until setFirstRun(false) is stored.
	 */
	public boolean isFirstRun() {
		return getBoolean(R.string.pref_key_first_run, true);
	}

	public void setFirstRun(boolean firstRun) {
		setBoolean(R.string.pref_key_first_run, firstRun);
	}

	public void activeNativeMode(boolean active) {
		setBoolean(R.string.pref_key_is_native_mode, active);
	}

	public boolean isNativeMode() {
		return getBoolean(R.string.pref_key_is_native_mode, false);
	}

	public boolean isLockLeft() {
		return getBoolean(R.string.pref_key_lock_left, false);
	}

	public void setLockLeft(boolean lockLeft) {
		setBoolean(R.string.pref_key_lock_left, lockLeft);
	}

	public boolean getRememberHome() {
		return getBoolean(R.string.pref_key_remember_home_dir, false);
	}

	public boolean getRememberConfig() {
		return getBoolean(R.string.pref_key_remember_config, false);
	}

	public boolean getShowHidden() {
		return getBoolean(R.string.pref_key_show_hidden, false);
	}

	/** The start-up folder is the home folder of the preference screen. */
	public String getStartUpDirPath() {
		// When nothing is stored, the external storage root is the start-up folder.
		return getString(R.string.pref_key_home_folder,
				Environment.getExternalStorageDirectory().getPath());
	}

	public void setStartUpDirPath(String path) {
		setString(R.string.pref_key_home_folder, path);
	}

	/** Where new zip files go; empty means the folder being browsed. */
	public String getZipDirPath() {
		return getString(R.string.pref_key_zip_folder, "");
	}

	/**
	 * The list value is stored as a string, so Integer.parseInt turns "203" into 203; a value that
	 * is not a number throws NumberFormatException, and the default resource must parse as well.
	 */
	public int getViewStyle() {
		return Integer.parseInt(getString(R.string.pref_key_view_style,
				mContext.getString(R.string.default_view_style)));
	}

	public void setViewStyle(int viewStyle) {
		setString(R.string.pref_key_view_style, Integer.toString(viewStyle));
	}

	public int getSortType() {
		return Integer.parseInt(getString(R.string.pref_key_set_sort,
				mContext.getString(R.string.default_sort_type)));
	}

	public void setSortType(int sortType) {
		setString(R.string.pref_key_set_sort, Integer.toString(sortType));
	}

	/**
	 * The default "302" is the history-back action, the same action getBackKeyActionTitle gives in
	 * its default branch.
	 */
	public int getBackKeyAction() {
		return Integer.parseInt(getString(R.string.pref_key_back_key_action, "302"));
	}

	/**
	 * The key is a literal rather than a resource, unlike the keys of the preference screen; 14f
	 * is used until a size is set.
	 */
	public float getTextViewerTextSize() {
		return new MCFloatPreference(mContext, "text_viewer_text_size").getValue(14f);
	}

	public void setTextViewerTextSize(float size) {
		new MCFloatPreference(mContext, "text_viewer_text_size").setValue(size);
	}

	public static CharSequence getSortTitle(int sortType) {
		return ExplorerApplication.ResourceManager.getText(getSortTitleId(sortType));
	}

	public static CharSequence getViewTitle(int viewStyle) {
		return ExplorerApplication.ResourceManager.getText(getViewTitleId(viewStyle));
	}

	/**
	 * Both 302 and any unknown code give the history-back title.
	 */
	public static CharSequence getBackKeyActionTitle(int action) {
		switch (action) {
		case 301:
			return ExplorerApplication.ResourceManager.getText(R.string.exit_app);
		case 303:
			return ExplorerApplication.ResourceManager.getText(R.string.move_to_parent);
		default:
			return ExplorerApplication.ResourceManager.getText(R.string.move_history_back);
		}
	}

	/**
	 * 201 and any unknown style get the plain list icon.
	 */
	public static Drawable getViewIcon(int viewStyle) {
		int id;
		switch (viewStyle) {
		case 202:
			id = R.drawable.detail_list;
			break;
		case 203:
			id = R.drawable.view_grid;
			break;
		case 204:
			id = R.drawable.ic_image;
			break;
		default:
			id = R.drawable.list;
			break;
		}
		return ExplorerApplication.ResourceManager.getDrawable(id);
	}

	/**
	 * 101 and any unknown sort type get the name-sort icon.
	 */
	public static Drawable getSortIcon(int sortType) {
		int id;
		switch (sortType) {
		case 102:
			id = R.drawable.size_large;
			break;
		case 103:
			id = R.drawable.default_non_prefined;
			break;
		case 104:
			id = R.drawable.last_modified_time;
			break;
		default:
			id = R.drawable.sort_name;
			break;
		}
		return ExplorerApplication.ResourceManager.getDrawable(id);
	}

	/**
	 * Uses the same codes as FileSorter: 101 name, 102 size, 103 type, 104 modified time.
	 */
	private static int getSortTitleId(int sortType) {
		switch (sortType) {
		case 102:
			return R.string.by_size;
		case 103:
			return R.string.by_type;
		case 104:
			return R.string.by_modified_time;
		default:
			return R.string.by_name;
		}
	}

	private static int getViewTitleId(int viewStyle) {
		switch (viewStyle) {
		case 202:
			return R.string.by_detail_list;
		case 203:
			return R.string.by_icon_grid;
		case 204:
			return R.string.by_thumbnail;
		default:
			return R.string.by_list;
		}
	}
}
