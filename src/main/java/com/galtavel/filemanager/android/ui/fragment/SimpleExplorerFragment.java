/*
 * Shows one directory listing in a ListView and keeps it in step with the entry it is asked to
 * load. The host activity is kept as an IFileViewer when the fragment attaches. Once the activity
 * exists, the adapter is wired up, drag-and-drop listeners are added if the ROM supports them, and
 * the retained fragment's current entry is loaded. load() shows the entry's parent directory and
 * scrolls to the entry if it is off screen; an entry with no parent is shown as the directory
 * itself. A click resolves links, then either loads the entry here when the left pane is locked or
 * passes it to the host activity.
 */
package com.galtavel.filemanager.android.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galtavel.filemanager.ExplorerApplication;
import com.galtavel.filemanager.R;
import com.galtavel.filemanager.android.engine.ExplorerPreference;
import com.galtavel.filemanager.android.engine.IFileViewer;
import com.galtavel.filemanager.android.engine.filesystem.ExplorerEntry;
import com.galtavel.filemanager.android.ui.adapter.ExplorerSubAdapter;
import com.galtavel.filemanager.android.ui.dad.ExplorerEntryDragListener;
import com.galtavel.filemanager.android.ui.dad.ExplorerEntryEventListener;

/**
 * 简单模式下的FileExplorer，只包含文件列表
 */
public class SimpleExplorerFragment extends ViewerFragment implements AdapterView.OnItemClickListener {
    /**
     * Host activity, cast when the fragment attaches; item clicks are sent here unless the left
     * pane is locked.
     */
    protected IFileViewer         mExplorerActivity;
    protected ExplorerSubAdapter  mExplorerAdapter;
    private ListView              mExplorerList;
    /**
     * Found under the "explorerRetainer" tag and used without a null check, so it must already be
     * added under that tag before this fragment's activity is created.
     */
    private ExplorerRetainFragment mExplorerRetainer;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the activity does not implement IFileViewer.
        mExplorerActivity = (IFileViewer) activity;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_explorer_simple, null);

        mExplorerList = view.findViewById(R.id.list_file_list);
        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onCreateView has already set mExplorerList by now, so the adapter can be attached to it
        // here.
        mExplorerRetainer = (ExplorerRetainFragment) getFragmentManager().findFragmentByTag("explorerRetainer");
        mExplorerAdapter = new ExplorerSubAdapter(getActivity());
        mExplorerList.setAdapter(mExplorerAdapter);
        mExplorerList.setOnItemClickListener(this);
        // The drag listeners are only added on ROMs that report drag-and-drop support; elsewhere
        // the list only handles clicks.
        if (ExplorerApplication.ROM.isSupportDAD()) {
            mExplorerAdapter.setDragListener(ExplorerEntryDragListener.getInstance());
            mExplorerAdapter.setDragEventListener(ExplorerEntryEventListener.getInstance(getActivity(), mExplorerRetainer));
        }

        load(mExplorerRetainer.getCurrentFile(), this);
    }

    @Override
    public void load(final ExplorerEntry file, final Fragment caller) {
        // Loading /sdcard/Music/a.mp3 shows /sdcard/Music with a.mp3 as the target; loading a root
        // entry, which has no parent, shows that entry as the directory.
        final ExplorerEntry parent = file.getParent();

        if (parent == null) {
            mCurrentFile = file;
            mExplorerAdapter.SetCurrentDirectory(mCurrentFile);

        } else {
            // The adapter's directory is only reset when the parent changes, so moving between
            // entries of the same folder does not rebuild the list.
            if (mCurrentFile == null || !parent.equals(mCurrentFile)) {
                mCurrentFile = parent;
                mExplorerAdapter.SetCurrentDirectory(mCurrentFile);
            }

            // 调整ListView的位置
            mExplorerAdapter.toggleSelect(file);
            final int selectPos = mExplorerAdapter.getIndexOfFile(file);

            // A position of -1 means the entry is not in the adapter. With rows 10 to 20 visible,
            // position 25 scrolls the list and position 15 leaves it where it is.
            if (selectPos != -1
                    && (mExplorerList.getFirstVisiblePosition() > selectPos || mExplorerList.getLastVisiblePosition() < selectPos)) {
                mExplorerList.setSelection(selectPos);
            }
        }
    }

    @Override
    public void browse(final ExplorerEntry file, final Fragment caller) {
        // Browsing and viewing both take the same path as load, so any request shows the entry's
        // parent listing.
        load(file, caller);
    }

    @Override
    public void view(final ExplorerEntry file, final Fragment caller) {
        load(file, caller);
    }

    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
        ExplorerEntry file = (ExplorerEntry) adapterView.getItemAtPosition(position);
        // Follows a chain of links until it reaches an entry that is not a link, so a link to a
        // link to a folder opens the folder.
        while (file.isLink()) {
            file = file.getSrcLink();
        }
        if (ExplorerPreference.getInstance().isLockLeft()) {
            load(file, this);
        } else {
            mExplorerActivity.load(file, this);
        }
    }
}
