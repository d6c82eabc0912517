package com.galtavel.filemanager.android.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import androidx.fragment.app.Fragment;

import com.galtavel.filemanager.R;
import com.galtavel.filemanager.android.engine.ExplorerConfig;
import com.galtavel.filemanager.android.engine.IOnExplorerConfigChangeListener;
import com.galtavel.filemanager.android.engine.IOnExplorerFileItemClickListener;
import com.galtavel.filemanager.android.engine.filesystem.ExplorerEntry;
import com.galtavel.filemanager.android.ui.adapter.ExplorerAdapter;

/**
 * The explorer's file list over one ExplorerAdapter: one column for view styles 201 and 202, as
 * many as fit for the grids 203 and 204. It also asks for a new view style or sort order.
 */
public class ExplorerView extends GridView implements AdapterView.OnItemClickListener {
	private ExplorerAdapter mAdapter;
	private IOnExplorerFileItemClickListener mListener;

	public ExplorerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemClickListener(this);
	}

	/** Long presses on an entry open the fragment's context menu. */
	public void registerForContextMenu(Fragment fragment) {
		fragment.registerForContextMenu(this);
	}

	public void setOnExplorerFileClickListener(IOnExplorerFileItemClickListener listener) {
		mListener = listener;
	}

	public void setAdapter(ExplorerAdapter adapter) {
		mAdapter = adapter;
		super.setAdapter(adapter);
		setOnScrollListener(adapter);
		showViewStyle();
	}

	/** Lists the directory and scrolls to the given position. */
	public void open(ExplorerEntry directory, int position) {
		mAdapter.SetCurrentDirectory(directory);
		setSelection(position);
	}

	public void setViewConfig(ExplorerConfig config) {
		mAdapter.setConfig(config);
		showViewStyle();
		// Rows differ between 201 and 202, which setConfig alone does not redraw.
		mAdapter.notifyDataSetChanged();
	}

	public int getViewStyle() {
		return mAdapter.getCurrentViewStyle();
	}

	public int getSortType() {
		return mAdapter.getCurrentSort();
	}

	/** Asks for a view style (201-204, in view_style_dialog_items order) and applies it. */
	public void changeView(IOnExplorerConfigChangeListener listener) {
		choose(R.string.view_style, R.array.view_style_dialog_items, 201, true, listener);
	}

	/** Asks for a sort order (101-104, in sort_type_dialog_items order) and applies it. */
	public void changeSort(IOnExplorerConfigChangeListener listener) {
		choose(R.string.sort_mode, R.array.sort_type_dialog_items, 101, false, listener);
	}

	private void choose(int title, int items, final int first, final boolean isView,
			final IOnExplorerConfigChangeListener listener) {
		int checked = (isView ? getViewStyle() : getSortType()) - first;
		new AlertDialog.Builder(getContext()).setTitle(title)
				.setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						ExplorerConfig config = new ExplorerConfig();
						config.showHidden = mAdapter.getShowHidden();
						config.viewType = isView ? first + which : getViewStyle();
						config.sortType = isView ? getSortType() : first + which;
						setViewConfig(config);
						listener.onConfigChange(config);
					}
				}).show();
	}

	private void showViewStyle() {
		setNumColumns(mAdapter.getCurrentViewStyle() >= 203 ? AUTO_FIT : 1);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mListener != null)
			mListener.onFileItemClick(mAdapter.getFile(position), position);
	}
}
