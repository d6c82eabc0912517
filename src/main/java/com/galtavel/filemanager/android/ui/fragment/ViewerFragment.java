/*
 * Base for panes that show a single ExplorerEntry. It holds the current entry, sends load() to the
 * subclass's view(), and reloads the entry when the activity is created and on refresh().
 * ViewerFactory calls setFile before the fragment is attached, so onActivityCreated then shows
 * that entry. The options menu's info item shows the properties of the current entry.
 */
package com.galtavel.filemanager.android.ui.fragment;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.MenuItem;

import com.galtavel.filemanager.R;
import com.galtavel.filemanager.android.engine.IFileViewer;
import com.galtavel.filemanager.android.engine.filesystem.ExplorerEntry;
import com.galtavel.filemanager.android.ui.dialog.PropertiesDialog;

/**
 * 负责文件浏览、加载的Fragment的基类
 */
public abstract class ViewerFragment extends Fragment implements IFileViewer {
    /**
     * Set by setFile before the views exist, and by subclasses when they show an entry; null until
     * either happens.
     */
    protected ExplorerEntry mCurrentFile;

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loads only if a file was set beforehand; otherwise the fragment waits for an explicit
        // load.
        if (mCurrentFile != null) {
            load(mCurrentFile, this);
        }
    }

    public void setFile(final ExplorerEntry file) {
        mCurrentFile = file;
    }

    @Override
    public void load(final ExplorerEntry file, final Fragment caller) {
        // Subclasses override view(), so load() reaches their display code.
        view(file, caller);
    }

    @Override
    public void browse(final ExplorerEntry file, final Fragment caller) {
        // do nothing
    }

    @Override
    public void refresh() {
        // Reloads through the same load() path; if no file has been set, null is passed on.
        load(mCurrentFile, this);
    }

    /** 获取当前加载的文件 */
    @Override
    public ExplorerEntry getCurrentFile() {
        return mCurrentFile;
    }

    /** 菜单项选择 */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Only option_info is handled and returns true; any other id returns false.
        boolean ok = false;

        switch (item.getItemId()) {
        case R.id.option_info: // 显示属性信息
            final PropertiesDialog info = new PropertiesDialog(getActivity());
            info.show(mCurrentFile);
            ok = true;
            break;
        }

        return ok;
    }
}
