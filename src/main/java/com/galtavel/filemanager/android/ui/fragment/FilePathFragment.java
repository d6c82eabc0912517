/*
 * Shows the current location as a bar of tappable path segments. In onActivityCreated it finds the
 * retained ExplorerRetainFragment by tag and draws the path of that fragment's current entry.
 * Tapping a segment asks the host to load that path. A long press opens a NavigationDialog with
 * the whole hierarchy, and picking an item there also goes to the host. load, browse and view all
 * just rebuild the bar, so the host calls them to keep it in sync.
 */
package com.galtavel.filemanager.android.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtavel.filemanager.R;
import com.galtavel.filemanager.android.engine.IFileViewer;
import com.galtavel.filemanager.android.engine.filesystem.ExplorerEntry;
import com.galtavel.filemanager.android.engine.filesystem.FileEntry;
import com.galtavel.filemanager.android.ui.dialog.NavigationDialog;

import java.util.ArrayList;

/**
 * Fragment load đường dẫn và cho phép xổ ra sơ đồ mạng phân cấp, và sự sự kiêm
 * khi refresh hoặc các trạng thái khác có thể xảy ra
 */
public class FilePathFragment extends ViewerFragment implements View.OnClickListener, android.view.View.OnLongClickListener {

	private LinearLayout mPathLayout;
	private ExplorerRetainFragment mExplorerRetainer;
	// Giữ tham chiếu đến người đã attach nó
	private IFileViewer mParentExplorer;
	private NavigationDialog mNavigationDialog;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast fails unless the activity implements IFileViewer.
		mParentExplorer = (IFileViewer) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mPathLayout = (LinearLayout) inflater.inflate(R.layout.fragment_file_path, null);
		return mPathLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The retained fragment must already be added under FRAGMENT_TAG, because its current
		// entry is loaded below.
		mExplorerRetainer = (ExplorerRetainFragment) getFragmentManager().findFragmentByTag(ExplorerRetainFragment.FRAGMENT_TAG);

		mNavigationDialog = new NavigationDialog(getActivity());

		mNavigationDialog.setItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ExplorerEntry clickedFile = (ExplorerEntry) parent.getItemAtPosition(position);
				mParentExplorer.load(clickedFile, FilePathFragment.this);
				mNavigationDialog.hide();
			}
		});

		load(mExplorerRetainer.getCurrentFile(), this);

	}

	/**
	 * Clears the bar, then adds one TextView for each entry from getParents, with a separator
	 * before every one except the first; three parents give three labels and two separators. An
	 * entry with an empty name is labelled "Root". Each label's tag holds the path string that
	 * onClick reads.
	 */
	private void buildPath(ExplorerEntry path) {
		mPathLayout.removeAllViews();
		boolean isFirst = true;
		ArrayList<ExplorerEntry> paths = path.getParents();
		for (ExplorerEntry part : paths) {
			if (isFirst) {
				isFirst = false;
			} else {
				mPathLayout.addView(getActivity().getLayoutInflater().inflate(R.layout.image_path_separator, null));
			}
			TextView text = (TextView) getActivity().getLayoutInflater().inflate(R.layout.text_path_item, null);
			text.setText(part.getName().length() == 0 ? "Root" : part.getName());
			text.setTag(part.getPath());
			text.setOnClickListener(this);
			text.setOnLongClickListener(this);
			mPathLayout.addView(text);
		}
	}

	@Override
	public void load(ExplorerEntry path, Fragment caller) {
		mCurrentFile = path;
		buildPath(mCurrentFile);

	}

	@Override
	public void onClick(View v) {
		// A new FileEntry is built from the tagged path string.
		ExplorerEntry file = new FileEntry((String) v.getTag());
		mParentExplorer.load(file, this);
	}

	@Override
	public boolean onLongClick(View v) {
		// A long press on any segment shows the full hierarchy of the current entry, not just that
		// segment.
		mNavigationDialog.show(mCurrentFile.getParents(), getString(R.string.hierarchy));
		// Returning true consumes the long press, so onClick does not also fire.
		return true;
	}

	@Override
	public void browse(ExplorerEntry file, Fragment caller) {
		this.load(file, caller);
	}

	@Override
	public void view(ExplorerEntry file, Fragment caller) {
		load(file, caller);
	}
}
