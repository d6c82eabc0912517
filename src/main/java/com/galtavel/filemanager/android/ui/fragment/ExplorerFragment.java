/*
 * Runs a file-browser screen: the host activity (as IFileViewer) and a fragment found by the tag
 * "explorerRetainer" supply the Explorer with its history and current file, the list adapter and
 * the current mode (NORMAL, MULTI or PASTING). Taps on entries, toolbar buttons and keys reach the
 * private browse method or the retainer's doAction. browse opens folders in the ExplorerView and
 * records history, and passes entries it cannot browse to the activity. ToolbarHolder shows and
 * hides its bars from the current mode and feeds the filter text to the adapter, and onModeChange
 * refreshes it whenever the mode changes.
 */
package com.galtavel.filemanager.android.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galtavel.filemanager.R;
import com.galtavel.filemanager.android.engine.Explorer;
import com.galtavel.filemanager.android.engine.ExplorerConfig;
import com.galtavel.filemanager.android.engine.ExplorerPreference;
import com.galtavel.filemanager.android.engine.IFileViewer;
import com.galtavel.filemanager.android.engine.IOnExplorerConfigChangeListener;
import com.galtavel.filemanager.android.engine.IOnExplorerFileItemClickListener;
import com.galtavel.filemanager.android.engine.IOnExplorerModeChangedListener;
import com.galtavel.filemanager.android.engine.filesystem.ExplorerEntry;
import com.galtavel.filemanager.android.ui.activity.BookmarkActivity;
import com.galtavel.filemanager.android.ui.activity.ExplorerFragmentActivity;
import com.galtavel.filemanager.android.ui.view.ExplorerView;

/**
 * Fragment that shows one browsable folder at a time and sends file clicks, config changes and
 * mode changes to the handlers below.
 */
public class ExplorerFragment extends ViewerFragment implements IOnExplorerFileItemClickListener,
        IOnExplorerConfigChangeListener,
        IOnExplorerModeChangedListener {
    /**
     * Host activity; it gets entries this fragment cannot browse and is told when browsing comes
     * from history or parent navigation.
     */
    private IFileViewer mExplorerActivity;
    /**
     * Supplies the Explorer, the adapter and the mode. It is looked up in onActivityCreated, so
     * nothing that reads it may run before that.
     */
    private ExplorerRetainFragment mExplorerRetainer;
    private Explorer mExplorer;
    private ExplorerView mExplorerView;
    private ToolbarHolder mToolbar;

    /**
     * The cast fails with ClassCastException if the host activity does not implement IFileViewer.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mExplorerActivity = (IFileViewer) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_explorer, null);
        // The toolbar is wired here, but refresh() reads the retainer, so the first refresh only
        // happens once browse runs in onActivityCreated.
        mToolbar = new ToolbarHolder();
        mToolbar.setup(view);
        mExplorerView = view.findViewById(R.id.explorerview);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The retainer must already be added under this tag; every later call on it assumes the
        // lookup found it.
        mExplorerRetainer = (ExplorerRetainFragment) getFragmentManager().findFragmentByTag("explorerRetainer");
        mExplorerRetainer.setOnModeChangeListener(this);
        mExplorer = mExplorerRetainer.getExplorer();
        // The listeners and the shared adapter are set before the first browse so that the view
        // opens on a list with handlers attached.
        mExplorerView.registerForContextMenu(this);
        mExplorerView.setOnExplorerFileClickListener(this);
        mExplorerView.setOnCreateContextMenuListener(this);
        mExplorerView.setAdapter(mExplorerRetainer.getAdapter());
        // Reopens the Explorer's current file without adding a history entry or notifying the
        // activity, as the location is being restored rather than changed.
        browse(mExplorer.getCurrentFile(), false, false);
    }

    /**
     * A context menu is built only in NORMAL mode; in MULTI or PASTING a long press gets no
     * entries from here.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (mExplorerRetainer.getCurrentMode() == ExplorerRetainFragment.ExplorerMode.NORMAL) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            ExplorerEntry selectedFile = mExplorerRetainer.getAdapter().getFile(info.position);
            selectedFile.inflateContextMenu(menu, getActivity());
        }
    }

    /**
     * Looks up the pressed entry by its adapter position and hands the menu item id to the
     * retainer's doAction, which carries out the chosen action. It always reports the item as
     * handled.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        ExplorerEntry selectedFile = mExplorerRetainer.getAdapter().getFile(info.position);
        mExplorerRetainer.doAction(item.getItemId(), selectedFile);
        return true;
    }

    /**
     * Entry point used by the host; it only acts on browsable entries and records them in history
     * without calling back into the activity.
     */
    public void load(ExplorerEntry file, Fragment caller) {
        if (file.canBrowse()) {
            browse(file, true, false);
        }
    }

    public void browse(ExplorerEntry file, Fragment caller) {
        if (file.canBrowse()) {
            browse(file, true, false);
        }
    }

    public void view(ExplorerEntry file, Fragment caller) {

    }

    /**
     * Central navigation step. It first leaves MULTI mode, then tells the activity if callParent
     * is set. A browsable entry becomes mCurrentFile and opens at the Explorer's saved list
     * position, the toolbar is refreshed, and goTo adds it to history when saveHistory is set. Any
     * other entry goes to the activity's load instead.
     */
    private void browse(ExplorerEntry file, boolean saveHistory, boolean callParent) {
        if (mExplorerRetainer.getCurrentMode() == ExplorerRetainFragment.ExplorerMode.MULTI) {
            mExplorerRetainer.changeMode(ExplorerRetainFragment.ExplorerMode.NORMAL);
        }
        if (callParent) {
            mExplorerActivity.load(file, this);
        }
        if (file.canBrowse()) {
            mCurrentFile = file;
            mExplorerView.open(mCurrentFile, mExplorer.getCurrentPosition());
            mToolbar.refresh();
            if (saveHistory)
                mExplorer.goTo(mCurrentFile);
        } else {
            mExplorerActivity.load(file, this);
        }
    }

    /**
     * Steps back in history; browse is given saveHistory false so that replaying history does not
     * push a new entry. The return value tells the caller whether anything was opened.
     */
    private boolean openPrevious() {
        boolean opened = false;
        if (mExplorer.moveHistoryBack()) {
            browse(mExplorer.getCurrentFile(), false, true);
            opened = true;
        }
        return opened;
    }

    /**
     * Forward counterpart of openPrevious; it returns false when moveHistoryNext finds nothing
     * further ahead.
     */
    private boolean openNext() {
        boolean opened = false;
        if (mExplorer.moveHistoryNext()) {
            browse(mExplorer.getCurrentFile(), false, true);
            opened = true;
        }
        return opened;
    }

    /**
     * Unlike the history moves, going to the parent is saved as a new history step, and the
     * activity is notified through callParent.
     */
    private boolean openParent() {
        boolean opened = false;
        if (mExplorer.backToParent()) {
            browse(mExplorer.getCurrentFile(), true, true);
            opened = true;
        }
        return opened;
    }

    /**
     * Opens the start-up location as a new history step; it returns false when goToStartUp does
     * not move.
     */
    private boolean openStartUp() {
        boolean opened = false;
        if (mExplorer.goToStartUp()) {
            browse(mExplorer.getCurrentFile(), true, true);
            opened = true;
        }
        return opened;
    }

    /**
     * Only the toolbar depends on the mode here, so a mode change just refreshes it.
     */
    public void onModeChange(ExplorerRetainFragment.ExplorerMode newMode) {
        mToolbar.refresh();
    }


    /**
     * Returns true when the key was handled, so the caller can skip its default handling. The
     * delete key always tries to go to the parent folder.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DEL:
                consumed = openParent();
                break;
            case KeyEvent.KEYCODE_BACK:
                // In MULTI mode the back key only leaves selection and never navigates.
                if (mExplorerRetainer.getCurrentMode() == ExplorerRetainFragment.ExplorerMode.MULTI) {
                    mExplorerRetainer.changeMode(ExplorerRetainFragment.ExplorerMode.NORMAL);
                    consumed = true;
                } else {
                    // back key action preference: 302 = history back, 303 = parent folder
                    switch (ExplorerPreference.getInstance().getBackKeyAction()) {
                        case 302:
                            consumed = openPrevious();
                            break;
                        case 303:
                            consumed = openParent();
                            break;
                    }
                }
                break;
            case KeyEvent.KEYCODE_MENU:
                // The menu key is swallowed in MULTI and PASTING modes and passed on only in
                // NORMAL.
                consumed = mExplorerRetainer.getCurrentMode() != ExplorerRetainFragment.ExplorerMode.NORMAL;
                break;

        }
        return consumed;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.option_multi_choice:
                // Multi-selection cannot be entered while the current file is compressed; the item
                // is then reported as not handled.
                if (!mCurrentFile.isCompressed()) {
                    mExplorerRetainer.changeMode(ExplorerRetainFragment.ExplorerMode.MULTI);
                    handled = true;
                }
                break;
            case R.id.option_lock_left:
                ExplorerPreference pref = ExplorerPreference.getInstance();
                // Flips the stored lock-left preference; nothing on this screen is refreshed for
                // it.
                pref.setLockLeft(!pref.isLockLeft());
                handled = true;
                break;
        }
        return handled;
    }

    public void onConfigChange(ExplorerConfig newConfig) {
        mExplorerView.setViewConfig(newConfig);
    }

    /**
     * In MULTI mode a tap only toggles selection. Otherwise the list position is saved on the
     * Explorer first, so that a later browse can reopen the list at the same place, and then the
     * activity decides what to do with the file.
     */
    public void onFileItemClick(ExplorerEntry file, int position) {
        if (mExplorerRetainer.getCurrentMode() == ExplorerRetainFragment.ExplorerMode.MULTI) {
            mExplorerRetainer.getAdapter().toggleSelect(file);
        } else {
            mExplorer.setCurrentPosition(position);
            mExplorerActivity.load(file, this);
        }
    }

    /**
     * Holds the three toolbar rows (normal, advanced with the filter, multi-select) and handles
     * every button click and every filter text change.
     */
    private class ToolbarHolder implements View.OnClickListener, TextWatcher {
        ExplorerFragment mParent;

        LinearLayout mNormalBar;
        LinearLayout mAdvanceBar;
        LinearLayout mMultiBar;

        Button mBrowseBackButton;
        Button mBrowseNextButton;
        Button mBrowseHomeButton;
        Button mBrowseBookmarkButton;
        Button mShowAdvanceButton;
        Button mPasteButton;
        Button mCancelPasteButton;
        Button mChangeStyleBtn;
        Button mChangeSortBtn;
        EditText mEditFilter;

        Button mSelectAllButton;
        Button mUnSelectAllButton;
        Button mCopyMultiButton;
        Button mCutMultiButton;
        Button mDeleteMultiButton;
        Button mZipMultiButton;
        Button mCancelMultiButton;
        private Button mClearFilterButton;


        /**
         * Whether the advanced row is wanted; it is only shown while the mode is NORMAL.
         */
        boolean isAdvance;

        ToolbarHolder() {
            mParent = ExplorerFragment.this;
            isAdvance = false;
        }

        void setup(View view) {
            mNormalBar = view.findViewById(R.id.layout_normal);
            mBrowseBackButton = view.findViewById(R.id.btn_previous);
            mBrowseNextButton = view.findViewById(R.id.btn_next);
            mBrowseHomeButton = view.findViewById(R.id.btn_home);
            mBrowseBookmarkButton = view.findViewById(R.id.btn_bookmark);
            mShowAdvanceButton = view.findViewById(R.id.btn_toggle_advance_toolbar);
            mPasteButton = view.findViewById(R.id.btn_paste);
            mCancelPasteButton = view.findViewById(R.id.btn_cancel_paste);

            mAdvanceBar = view.findViewById(R.id.layout_adv_toolbar);
            mChangeStyleBtn = view.findViewById(R.id.btn_set_style);
            mChangeSortBtn = view.findViewById(R.id.btn_set_sort);
            mEditFilter = view.findViewById(R.id.edit_filter);

            mMultiBar = view.findViewById(R.id.layout_multi);
            mSelectAllButton = view.findViewById(R.id.btn_multi_select_all);
            mUnSelectAllButton = view.findViewById(R.id.btn_multi_unselect_all);
            mCopyMultiButton = view.findViewById(R.id.btn_multi_copy);
            mCutMultiButton = view.findViewById(R.id.btn_multi_cut);
            mDeleteMultiButton = view.findViewById(R.id.btn_multi_delete);
            mZipMultiButton = view.findViewById(R.id.btn_multi_zip);
            mCancelMultiButton = view.findViewById(R.id.btn_cancel_multi);

            mClearFilterButton = view.findViewById(R.id.btn_clear_filter);

            mBrowseBackButton.setOnClickListener(this);
            mBrowseNextButton.setOnClickListener(this);
            mBrowseHomeButton.setOnClickListener(this);
            mBrowseBookmarkButton.setOnClickListener(this);
            mShowAdvanceButton.setOnClickListener(this);
            mPasteButton.setOnClickListener(this);
            mCancelPasteButton.setOnClickListener(this);
            mChangeStyleBtn.setOnClickListener(this);
            mChangeSortBtn.setOnClickListener(this);
            mEditFilter.addTextChangedListener(this);

            mSelectAllButton.setOnClickListener(this);
            mUnSelectAllButton.setOnClickListener(this);
            mCopyMultiButton.setOnClickListener(this);
            mCutMultiButton.setOnClickListener(this);
            mDeleteMultiButton.setOnClickListener(this);
            mZipMultiButton.setOnClickListener(this);
            mCancelMultiButton.setOnClickListener(this);

            mClearFilterButton.setOnClickListener(this);
        }

        /**
         * Derives visibility from the mode. For example, in PASTING the normal row and both paste
         * buttons show, the multi row hides, and the advanced row stays hidden even when isAdvance
         * is true.
         */
        void refresh() {
            ExplorerRetainFragment.ExplorerMode currentMode = mParent.mExplorerRetainer.getCurrentMode();
            boolean isMulti = (currentMode == ExplorerRetainFragment.ExplorerMode.MULTI);
            boolean isPasting = (currentMode == ExplorerRetainFragment.ExplorerMode.PASTING);
            boolean isNormal = (currentMode == ExplorerRetainFragment.ExplorerMode.NORMAL);
            mNormalBar.setVisibility(!isMulti ? View.VISIBLE : View.GONE);
            mPasteButton.setVisibility(isPasting ? View.VISIBLE : View.GONE);
            mCancelPasteButton.setVisibility(isPasting ? View.VISIBLE : View.GONE);
            mMultiBar.setVisibility(isMulti ? View.VISIBLE : View.GONE);

            // A filter still held by the adapter forces the advanced row open and restores its
            // text. setText fires onTextChanged, which applies the same filter to the adapter
            // again.
            if(!TextUtils.isEmpty(mParent.mExplorerRetainer.getAdapter().getFilter())){
                isAdvance = true;
                mEditFilter.setText(mParent.mExplorerRetainer.getAdapter().getFilter());
            }
            mAdvanceBar.setVisibility(isAdvance && isNormal ? View.VISIBLE : View.GONE);
            // The style and sort buttons take their icons from the view's current style and sort,
            // so they stay in step after changeView or changeSort.
            mChangeStyleBtn.setBackgroundDrawable(ExplorerPreference.getViewIcon(mParent.mExplorerView.getViewStyle()));
            mChangeSortBtn.setBackgroundDrawable(ExplorerPreference.getSortIcon(mParent.mExplorerView.getSortType()));
        }

        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_previous:
                    mParent.openPrevious();
                    break;
                case R.id.btn_next:
                    mParent.openNext();
                    break;
                case R.id.btn_home:
                    mParent.openStartUp();
                    break;
                case R.id.btn_bookmark:

                    // Started from the activity rather than the fragment, so the bookmark result
                    // arrives in the activity's onActivityResult under REQUEST_BOOKMARK.
                    getActivity().startActivityForResult(new Intent(getActivity(), BookmarkActivity.class), ExplorerFragmentActivity.REQUEST_BOOKMARK);
                    break;
                case R.id.btn_set_style:
                    // The callback refreshes the style icon and saves the new style only when the
                    // remember-config preference is on.
                    mParent.mExplorerView.changeView(new IOnExplorerConfigChangeListener() {
                        public void onConfigChange(ExplorerConfig newConfig) {
                            refresh();

                            if (ExplorerPreference.getInstance().getRememberConfig()) {
                                ExplorerPreference.getInstance().setViewStyle(newConfig.viewType);
                            }
                        }
                    });
                    break;
                case R.id.btn_set_sort:
                    // Same pattern as the style button, but for the sort type.
                    mParent.mExplorerView.changeSort(new IOnExplorerConfigChangeListener() {
                        public void onConfigChange(ExplorerConfig newConfig) {
                            refresh();

                            if (ExplorerPreference.getInstance().getRememberConfig()) {
                                ExplorerPreference.getInstance().setSortType(newConfig.sortType);
                            }
                        }
                    });
                    break;
                case R.id.btn_toggle_advance_toolbar:
                    // Sets visibility directly without checking the mode, unlike refresh().
                    isAdvance = !isAdvance;
                    mAdvanceBar.setVisibility(isAdvance ? View.VISIBLE : View.GONE);
                    break;
                case R.id.btn_paste:
                    // Pastes into the folder being shown.
                    mParent.mExplorerRetainer.doAction(R.id.action_paste, mParent.getCurrentFile());
                    break;
                case R.id.btn_cancel_paste:
                // Both cancel buttons return to NORMAL, and the retainer's mode listener then
                // refreshes this toolbar.
                case R.id.btn_cancel_multi:
                    mParent.mExplorerRetainer.changeMode(ExplorerRetainFragment.ExplorerMode.NORMAL);
                    break;
                case R.id.btn_multi_select_all:
                    mParent.mExplorerRetainer.getAdapter().selectAll();
                    break;
                case R.id.btn_multi_unselect_all:
                    mParent.mExplorerRetainer.getAdapter().unselectAll();
                    break;
                case R.id.btn_multi_copy:
                    // The multi actions pass the adapter's current selection to doAction with the
                    // matching action id.
                    mParent.mExplorerRetainer.doAction(R.id.action_copy_multi, mParent.mExplorerRetainer.getAdapter().getSelected());
                    break;
                case R.id.btn_multi_cut:
                    mParent.mExplorerRetainer.doAction(R.id.action_cut_multi, mParent.mExplorerRetainer.getAdapter().getSelected());
                    break;
                case R.id.btn_multi_delete:
                    mParent.mExplorerRetainer.doAction(R.id.action_delete_multi, mParent.mExplorerRetainer.getAdapter().getSelected());
                    break;
                case R.id.btn_multi_zip:
                    mParent.mExplorerRetainer.doAction(R.id.action_zip_multi, mParent.mExplorerRetainer.getAdapter().getSelected());
                    break;
                case R.id.btn_clear_filter:
                    // Hides the advanced row before clearing the text. Clearing fires
                    // onTextChanged, which sends an empty filter to the adapter.
                    if(isAdvance){
                        isAdvance = !isAdvance;
                        mAdvanceBar.setVisibility(isAdvance ? View.VISIBLE : View.GONE);
                    }
                    mEditFilter.setText("");
                    break;
            }
        }

        public void afterTextChanged(Editable s) {

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * Each keystroke filters the adapter at once with the whole current text.
         */
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mParent.mExplorerRetainer.getAdapter().filter(s.toString());
        }
    }

}
