/*
 * Runs a file search under a root folder handed in by the caller and returns the path of the entry
 * the user taps. The search button reads the key and the option check boxes and hands them to
 * SearchAdapter, which reports progress through the TaskCallBack set in onCreate. That callback
 * refreshes the list and the result-count line; on completion or failure it enables the controls
 * again and clears isSearching. isSearching decides what the back key does. canNotifyList, flipped
 * by the scroll listener, holds back list refreshes while the user scrolls.
 */
package com.galtavel.filemanager.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galtavel.filemanager.R;
import com.galtavel.filemanager.android.engine.ExplorerPreference;
import com.galtavel.filemanager.android.engine.filesystem.ExplorerEntry;
import com.galtavel.filemanager.android.engine.filesystem.FileEntry;
import com.galtavel.filemanager.android.engine.task.TaskCallBack;
import com.galtavel.filemanager.android.ui.adapter.SearchAdapter;
import com.galtavel.filemanager.android.ui.dialog.DialogUtil;

import org.dalritro.ad.AdmobHelper;

/**
 * The search activity, provide full feature of searching a string (matching
 * string, regex) under spectify directory, also supply ability to search hidden
 * file and recursive search
 */
public class SearchActivity extends Activity {

    /**
     * Key of the result extra that carries the chosen entry's path back to the caller.
     */
    public static final String BOOKMARK_PATH = "bookmarkPath";
    private SearchAdapter      mSearchAdapter;
    private ListView           mSearchListView;
    private ScrollView         mConfigScroll;
    private CheckBox           mSearchDirectoryCheck;
    private CheckBox           mSearchSubdirectoryCheck;
    private CheckBox           mSearchRegex;
    private CheckBox           mSearchSecure;
    private Button             mSearchBtn;
    private Button             mSettingBtn;
    private EditText           mSearchKeyEdit;
    private TextView           mPathText;
    private String             mRootDirectory = null;
    private AdmobHelper        mAdHelper;
    /**
     * Cleared while the list is touched or flung and set again when it goes idle; onReport
     * refreshes the adapter only while it is true.
     */
    private Boolean            canNotifyList  = true;

    /**
     * Starts the {@link SearchActivity} for a result.
     *
     * @param srcActivity  activity that called this activity
     * @param searchRootPath  the root path in which searching will act on
     * @param requestKey  request code that identifies the activity result
     * */
    public static void ShowSearchActivity(Activity srcActivity, String searchRootPath, int requestKey) {
        // The extra key "rootDirectory" must match the one onCreate reads back.
        Intent searchIntent = new Intent(srcActivity, SearchActivity.class);
        searchIntent.putExtra("rootDirectory", searchRootPath);
        srcActivity.startActivityForResult(searchIntent, requestKey);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated layout uses it.
        setTheme(ExplorerPreference.getInstance().getTheme());
        setContentView(R.layout.activity_search);

        /* Admob */
        mAdHelper = new AdmobHelper(this);
        mAdHelper.setup(findViewById(R.id.ad_container), ExplorerFragmentActivity.AD_ID, AdmobHelper.HAS_ADS);

        // Without a root directory there is nothing to search, so the activity closes.
        mRootDirectory = getIntent().getStringExtra("rootDirectory");
        if (mRootDirectory == null) {
            finish();
        }
        mPathText = findViewById(R.id.text_path);
        mPathText.setText(mRootDirectory);
        mSearchKeyEdit = findViewById(R.id.edit_search_input);
        mSearchBtn = findViewById(R.id.btn_search);
        mSettingBtn = findViewById(R.id.btn_setting);
        mConfigScroll = findViewById(R.id.scroll_search_config);
        mSearchDirectoryCheck = findViewById(R.id.check_search_directory);
        mSearchSubdirectoryCheck = findViewById(R.id.check_search_subdirectory);
        mSearchRegex = findViewById(R.id.check_search_regex);
        mSearchSecure = findViewById(R.id.check_search_secure);
        mSearchBtn.setOnClickListener(mSearchClickListener);
        mSettingBtn.setOnClickListener(mSearchClickListener);

        mSearchListView = findViewById(R.id.list_search_result);
        mSearchAdapter = new SearchAdapter(this);
        mSearchListView.setAdapter(mSearchAdapter);
        mSearchListView.setOnItemClickListener(mSearchItemClickListener);
        mSearchListView.setOnScrollListener(mOnScrollListener);

        // create callback to notify mSearchAdapter while searching proceed and
        // handle the search result when done
        mSearchAdapter.setSearchCallback(new TaskCallBack<String, String>() {

            @Override
            public void onReport(String report) {
                // update new result
                synchronized (canNotifyList) {
                    // Skipped while scrolling, so rows do not shift under the user's finger; the
                    // next report after the list goes idle refreshes it.
                    if (canNotifyList) {
                        mSearchAdapter.notifyDataSetChanged();
                    }
                }
                // The count fills the placeholder in the resource string and the root fills %s;
                // with 12 hits under /sdcard the text ends in " - /sdcard". The text is updated
                // even when the list refresh is held back.
                String pathInfo = String.format(getString(R.string.msg_search_result_count) + " - %s", mSearchAdapter.getCount(), mRootDirectory);
                mPathText.setText(pathInfo);
            }

            @Override
            public void onSuccess(String result) {
                // Refreshes without checking canNotifyList, so the final results show even if
                // scrolling held back earlier reports.
                mSearchAdapter.notifyDataSetChanged();
                mSearchKeyEdit.setEnabled(true);
                mSettingBtn.setEnabled(true);
                mSearchBtn.setEnabled(true);

                String pathInfo = String.format(getString(R.string.msg_search_result_count) + " - %s", mSearchAdapter.getCount(), mRootDirectory);
                mPathText.setText(pathInfo);
                // The toast shows the count alone, without the root path.
                pathInfo = String.format(getString(R.string.msg_search_result_count), mSearchAdapter.getCount());
                DialogUtil.showToast(SearchActivity.this, pathInfo);
                // Clearing the flag returns the back key to its normal behaviour.
                isSearching = false;
            }

            @Override
            public void onFail(Throwable exception) {
                // Reuses the completion path to refresh the list, enable the controls and clear
                // isSearching, then shows the error text.
                onSuccess(null);
                DialogUtil.showMessage(SearchActivity.this, null, exception.getMessage());
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The ad helper is released before the activity's own teardown.
        mAdHelper.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Set when a search starts and cleared in onSuccess, which onFail also calls.
     */
    boolean isSearching = false;

    @Override
    public void onBackPressed() {
        // While a search runs, a back press first asks the adapter to stop it. If stopSearch
        // reports that it stopped one, the activity stays open and a toast tells the user;
        // otherwise the press leaves as usual.
        if (isSearching) {
            if (!mSearchAdapter.stopSearch()) {
                super.onBackPressed();
            } else {
                DialogUtil.showToast(this, R.string.msg_search_stop_press_to_back);
            }
        } else {
            super.onBackPressed();
        }
    }

    /** OnClickListener() associated with buttons SearchBtn & SettingBtn */
    private View.OnClickListener mSearchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // hide the keyboard while a button hit or search proceed
            InputMethodManager imm = (InputMethodManager) SearchActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Runs before the switch, so the keyboard is hidden for both buttons.
            imm.hideSoftInputFromWindow(mSearchKeyEdit.getWindowToken(), 0);

            switch (v.getId()) {
            case R.id.btn_search:
                String searchKey = mSearchKeyEdit.getText().toString();
                // reject an empty search key
                if (searchKey.trim().length() == 0) {
                    DialogUtil.showMessage(SearchActivity.this, null, getString(R.string.msg_empty_search_error));
                    return;
                }

                // initialize the search parameters and start searching
                boolean searchDirectory = mSearchDirectoryCheck.isChecked();
                boolean searchSubdirectory = mSearchSubdirectoryCheck.isChecked();
                boolean searchRegex = mSearchRegex.isChecked();
                boolean searchSecure = mSearchSecure.isChecked();
                // The options panel closes when a search starts. The settings button that could
                // reopen it stays disabled until the search ends.
                mConfigScroll.setVisibility(View.GONE);
                // The count here is whatever the adapter holds before the new search begins.
                String pathInfo = String
                        .format(getString(R.string.msg_search_result_count) + " - %s", mSearchAdapter.getCount(), mRootDirectory);
                // Whether hidden files are searched comes from the global show-hidden preference,
                // not from a check box on this screen.
                mPathText.setText(pathInfo);
                // tell the adapter where and what to search
                mSearchAdapter.search(new FileEntry(mRootDirectory), searchKey, searchDirectory, searchSubdirectory, searchRegex, searchSecure,
                        ExplorerPreference.getInstance().getShowHidden());
                // disable button & edit-text to prevent starting duplicate
                // search
                mSearchKeyEdit.setEnabled(false);
                mSettingBtn.setEnabled(false);
                mSearchBtn.setEnabled(false);
                isSearching = true;
                break;
            case R.id.btn_setting:
                // toggle the visibility of advanced search setting while it
                // hit
                mConfigScroll.setVisibility(mConfigScroll.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                break;
            }
        }
    };

    /**
     * OnItemClickListener associated with listView , when user hit an item it
     * passes the path of the selected {@link ExplorerEntry} back to the caller
     * as the BOOKMARK_PATH extra of the result.
     * */
    private AdapterView.OnItemClickListener mSearchItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            Intent resultIntent = new Intent();
            // The row object is cast to ExplorerEntry, so the adapter's items must be
            // ExplorerEntry instances; its path goes back with RESULT_OK and the activity closes.
            ExplorerEntry entry = (ExplorerEntry) parent.getItemAtPosition(pos);
            resultIntent.putExtra(BOOKMARK_PATH, entry.getPath());
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }
    };

    /** OnScrollListener to handle auto refresh of the searching progress */
    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
            // Idle allows list refreshes again; touch scrolling and flinging both hold them back.
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                synchronized (canNotifyList) {
                    canNotifyList = true;
                }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                synchronized (canNotifyList) {
                    canNotifyList = false;
                }
                break;
            }
        }

        // Only scroll-state changes matter here; scroll positions are ignored.
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

}
