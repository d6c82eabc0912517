/*
 * Shows the settings screen from the preferences XML resource, finds each preference by its key
 * string and attaches one of two shared change listeners. Check boxes go to onBooleanPrefChange,
 * which keeps dependent entries enabled or disabled. List and folder preferences go to
 * onPrefChange, which checks the new value and refreshes the summary text. onCreate sets the first
 * summaries and enabled states itself, because the listeners only run when a value changes. A
 * listener that returns false makes Android drop the new value, so unmatched preferences and
 * rejected folder paths are not saved.
 */
package com.galtavel.filemanager.android.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.galtavel.filemanager.R;
import com.galtavel.filemanager.android.engine.ExplorerPreference;
import com.galtavel.filemanager.android.ui.dialog.DialogUtil;

import java.io.File;

public class PrefActivity extends PreferenceActivity {
    /**
     * Each field is filled in onCreate by key lookup; the listeners compare the incoming
     * preference against these fields by reference to tell which one changed.
     */
    private CheckBoxPreference mRememberConfig;
    private ListPreference     mSortType;
    private ListPreference     mViewStyle;
    private EditTextPreference mHomeDir;
    private EditTextPreference mZipDir;
    private ListPreference     mBackKeyAction;
    private CheckBoxPreference mRememberHome;
    private CheckBoxPreference mShowHidden;
    private CheckBoxPreference mDualLandscape;
    private CheckBoxPreference mDualPortrait;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any findPreference call, since the lookups below only find preferences
        // this resource has added.
        addPreferencesFromResource(R.xml.preferences);

        mRememberConfig = (CheckBoxPreference) getPreferenceManager().findPreference(getString(R.string.pref_key_remember_config));
        mRememberConfig.setOnPreferenceChangeListener(onBooleanPrefChange);

        mSortType = (ListPreference) getPreferenceManager().findPreference(getString(R.string.pref_key_set_sort));
        // The entry values are replaced in code with these numeric ids; a chosen value comes back
        // as a string such as "102" and onPrefChange parses it back to an int for getSortTitle.
        mSortType.setEntryValues(new String[] { Integer.toString(101), Integer.toString(102),
                Integer.toString(103), Integer.toString(104), });
        // The summary shows the title for the stored sort type read through ExplorerPreference,
        // not the list's own entry text.
        mSortType.setSummary(ExplorerPreference.getSortTitle(ExplorerPreference.getInstance().getSortType()));
        mSortType.setOnPreferenceChangeListener(onPrefChange);

        mViewStyle = (ListPreference) getPreferenceManager().findPreference(getString(R.string.pref_key_view_style));
        mViewStyle.setEntryValues(new String[] { Integer.toString(201), Integer.toString(202),
                Integer.toString(203), Integer.toString(204) });
        mViewStyle.setSummary(ExplorerPreference.getViewTitle(ExplorerPreference.getInstance().getViewStyle()));
        mViewStyle.setOnPreferenceChangeListener(onPrefChange);

        mShowHidden = (CheckBoxPreference) getPreferenceManager().findPreference(getString(R.string.pref_key_show_hidden));
        mShowHidden.setOnPreferenceChangeListener(onBooleanPrefChange);

        mDualLandscape = (CheckBoxPreference) getPreferenceManager().findPreference(getString(R.string.pref_key_landscape_dual));
        mDualLandscape.setOnPreferenceChangeListener(onBooleanPrefChange);

        mDualPortrait = (CheckBoxPreference) getPreferenceManager().findPreference(getString(R.string.pref_key_portrait_dual));
        mDualPortrait.setOnPreferenceChangeListener(onBooleanPrefChange);

        mRememberHome = (CheckBoxPreference) getPreferenceManager().findPreference(getString(R.string.pref_key_remember_home_dir));
        mRememberHome.setOnPreferenceChangeListener(onBooleanPrefChange);

        mHomeDir = (EditTextPreference) getPreferenceManager().findPreference(getString(R.string.pref_key_home_folder));
        // The summary starts as the stored folder text; onPrefChange replaces it only once a new
        // path passes its checks.
        mHomeDir.setSummary(mHomeDir.getText());
        mHomeDir.setOnPreferenceChangeListener(onPrefChange);

        mZipDir = (EditTextPreference) getPreferenceManager().findPreference(getString(R.string.pref_key_zip_folder));
        mZipDir.setSummary(mZipDir.getText());
        mZipDir.setOnPreferenceChangeListener(onPrefChange);

        mBackKeyAction = (ListPreference) getPreferenceManager().findPreference(getString(R.string.pref_key_back_key_action));
        mBackKeyAction.setEntryValues(new String[] { Integer.toString(301), Integer.toString(302),
                Integer.toString(303) });
        mBackKeyAction.setSummary(ExplorerPreference.getBackKeyActionTitle(ExplorerPreference.getInstance().getBackKeyAction()));
        mBackKeyAction.setOnPreferenceChangeListener(onPrefChange);

        // Listeners fire only on change, so the enabled states they keep are set here from the
        // saved check-box values: remembering the config locks the sort, view and hidden-file
        // settings, and remembering home locks the home folder.
        if (mRememberConfig.isChecked()) {
            mSortType.setEnabled(false);
            mViewStyle.setEnabled(false);
            mShowHidden.setEnabled(false);
        }
        if (mRememberHome.isChecked()) {
            mHomeDir.setEnabled(false);
        }

        // The theme switch is enabled only on API levels above GINGERBREAD_MR1.
        getPreferenceManager().findPreference(getString(R.string.pref_key_switch_theme_dark)).setEnabled(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1);
    }

    /**
     * Field initialisers run when the activity object is built, so this listener exists before
     * onCreate registers it.
     */
    Preference.OnPreferenceChangeListener onBooleanPrefChange = new Preference.OnPreferenceChangeListener() {

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            boolean responded = false;
            // Only check boxes are registered with this listener, and they deliver a Boolean, so
            // the cast holds.
            boolean value = (Boolean) newValue;
            // Turning remember-config on (value true) disables the three settings; turning it off
            // enables them again.
            if (preference == mRememberConfig) {
                mSortType.setEnabled(!value);
                mViewStyle.setEnabled(!value);
                mShowHidden.setEnabled(!value);
                responded = true;
            } else if (preference == mShowHidden) {
                // These branches only accept the change; returning true lets Android store the new
                // value.
                responded = true;
            } else if (preference == mDualLandscape) {
                responded = true;
            } else if (preference == mDualPortrait) {
                responded = true;
            } else if (preference == mRememberHome) {
                mHomeDir.setEnabled(!value);
                responded = true;
            } else {
                // A preference not matched above has its change refused.
                responded = false;
            }
            return responded;
        }
    };

    Preference.OnPreferenceChangeListener onPrefChange = new Preference.OnPreferenceChangeListener() {

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // The list and folder preferences registered here deliver their values as strings.
            String newValueStr = (String) newValue;
            // A folder path is saved only when it names an existing directory. A missing path or a
            // plain file shows a message and returns false, so the old value and summary stay.
            if (preference == mHomeDir || preference == mZipDir) {
                File newFile = new File(newValueStr);
                if (!newFile.exists()) {
                    DialogUtil.showMessage(PrefActivity.this, null, getString(R.string.msg_is_not_existed));
                } else if (newFile.isDirectory()) {
                    preference.setSummary(newValueStr);
                    return true;
                } else {
                    DialogUtil.showMessage(PrefActivity.this, null, getString(R.string.msg_is_not_directory));
                }
                return false;
            } else if (preference == mSortType) {
                // parseInt turns the stored entry value back into its numeric id, e.g. "101"
                // becomes 101 for getSortTitle.
                preference.setSummary(ExplorerPreference.getSortTitle(Integer.parseInt(newValueStr)));
                return true;
            } else if (preference == mViewStyle) {
                preference.setSummary(ExplorerPreference.getViewTitle(Integer.parseInt(newValueStr)));
                return true;
            } else if (preference == mBackKeyAction) {
                preference.setSummary(ExplorerPreference.getBackKeyActionTitle(Integer.parseInt(newValueStr)));
                return true;
            }
            // Any other preference sent here is refused.
            return false;
        }
    };
}
