/*
 * A dialog listing entries by name and path in reverse order of the list passed to show. The
 * caller supplies the item click handler.
 */
package com.galtavel.filemanager.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galtavel.filemanager.R;
import com.galtavel.filemanager.android.engine.filesystem.ExplorerEntry;

import java.util.ArrayList;

public class NavigationDialog extends Dialog {
	private ListView mNavigationList;
	private LayoutInflater mInflater;
	private NavigationAdapter mAdapter;

	public NavigationDialog(Context context) {
		super(context);
		setContentView(R.layout.dialog_list);
		getWindow().setLayout(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		mNavigationList = findViewById(R.id.list_dialog_list);
		mAdapter = new NavigationAdapter();
		mInflater = LayoutInflater.from(context);
	}

	public void show(ArrayList<ExplorerEntry> files, String title) {
		// An empty list leaves the dialog unshown and keeps the adapter's earlier list.
		if (files.size() > 0) {
			show();
			setTitle(title);
			// The caller's list is stored by reference, not copied, so later changes to it appear
			// when the adapter next refreshes.
			mAdapter.mFiles = files;
			mNavigationList.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
		}
	}

	public void setItemClickListener(AdapterView.OnItemClickListener listener) {
		mNavigationList.setOnItemClickListener(listener);
	}	

	private class NavigationAdapter extends BaseAdapter {
		ArrayList<ExplorerEntry> mFiles;

		@Override
		public int getCount() {
			// mFiles is only set in show, and the adapter is attached to the list only there, so
			// getCount is never reached while it is null.
			return mFiles.size();
		}

		@Override
		public Object getItem(int pos) {
			// Display order is reversed. With [a, b, c], position 0 shows c and position 2 shows
			// a. getItemId returns the display position, so a click listener must map the position
			// the same way, or use getItemAtPosition.
			return mFiles.get(getCount() - 1 - pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item_navigation,
						null);
				holder = new ViewHolder();
				holder.mFileName = convertView
						.findViewById(R.id.list_item_file_name);
				holder.mFilePath = convertView
						.findViewById(R.id.list_item_file_path);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ExplorerEntry file = (ExplorerEntry) getItem(position);
			holder.mFileName.setText(file.getName());
			holder.mFilePath.setText(file.getPath());
			return convertView;
		}

		class ViewHolder {
			TextView mFileName;
			TextView mFilePath;
		}
	}
}
