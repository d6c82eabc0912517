package com.galtavel.filemanager.android.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import androidx.fragment.app.Fragment;

import com.galtavel.filemanager.R;
import com.galtavel.filemanager.android.engine.ExplorerConfig;
import com.galtavel.filemanager.android.engine.IOnExplorerConfigChangeListener;
import com.galtavel.filemanager.android.engine.IOnExplorerFileItemClickListener;
import com.galtavel.filemanager.android.engine.filesystem.ExplorerEntry;
import com.galtavel.filemanager.android.ui.adapter.ExplorerAdapter;

/**
 * The explorer's file list over one ExplorerAdapter: a list for view styles 201 and 202, a grid
 * for 203 and 204. Only the shown one holds the adapter. It also asks for a new view style or
 * sort order.
 */
public class ExplorerView extends FrameLayout implements AdapterView.OnItemClickListener {
	private final AbsListView mList;
	private final AbsListView mGrid;
	private AbsListView mShowing;
	private ExplorerAdapter mAdapter;
	private IOnExplorerFileItemClickListener mListener;

	public ExplorerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		mList = (AbsListView) inflater.inflate(R.layout.view_list_explorer, this, false);
		mGrid = (AbsListView) inflater.inflate(R.layout.view_grid_explorer, this, false);
		addView(mList);
		addView(mGrid);
		mList.setOnItemClickListener(this);
		mGrid.setOnItemClickListener(this);
	}

	/** Long presses on the list and the grid open the fragment's context menu. */
	public void registerForContextMenu(Fragment fragment) {
		fragment.registerForContextMenu(mList);
		fragment.registerForContextMenu(mGrid);
	}

	public void setOnExplorerFileClickListener(IOnExplorerFileItemClickListener listener) {
		mListener = listener;
	}

	public void setAdapter(ExplorerAdapter adapter) {
		mAdapter = adapter;
		mShowing = null;
		showViewStyle();
	}

	/** Lists the directory and scrolls to the given position. */
	public void open(ExplorerEntry directory, int position) {
		mAdapter.SetCurrentDirectory(directory);
		mShowing.setSelection(position);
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
		AbsListView view = mAdapter.getCurrentViewStyle() >= 203 ? mGrid : mList;
		if (view != mShowing) {
			if (mShowing != null)
				mShowing.setAdapter(null);
			view.setAdapter(mAdapter);
			view.setOnScrollListener(mAdapter);
			mShowing = view;
		}
		mList.setVisibility(view == mList ? VISIBLE : GONE);
		mGrid.setVisibility(view == mGrid ? VISIBLE : GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mListener != null)
			mListener.onFileItemClick(mAdapter.getFile(position), position);
	}
}
