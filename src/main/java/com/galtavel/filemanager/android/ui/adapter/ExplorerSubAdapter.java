/*
 * Feeds a side pane list with one directory's children as icon and name rows, allowing at most one
 * selected row. SetCurrentDirectory hands the children to the base class, which sorts them,
 * filters them and clears the selection. getView binds each row and highlights the selected one
 * only when the lock-left preference is off. Drag listeners should be set before rows are
 * inflated, because they are attached only then.
 */
package com.galtavel.filemanager.android.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtavel.filemanager.ExplorerApplication;
import com.galtavel.filemanager.R;
import com.galtavel.filemanager.android.engine.ExplorerPreference;
import com.galtavel.filemanager.android.engine.filesystem.ExplorerEntry;
import com.galtavel.filemanager.android.ui.dad.ExplorerEntryDragListener;
import com.galtavel.filemanager.android.ui.dad.ExplorerEntryEventListener;

import java.io.IOException;

public class ExplorerSubAdapter extends ExplorerBaseAdapter
{
	private ExplorerEntryDragListener	mDragListener			= null;
	private ExplorerEntryEventListener	mDragEventListener		= null;
	private boolean						mIsNotLockLeft;

	public ExplorerSubAdapter(Context context)
	{
		super(context);

		// Set before any setFileList call, because the base class sorts with this value.
		mCurrentSortType = 101;

		// Read once here, so a later preference change takes effect only in a new adapter.
		mIsNotLockLeft = !ExplorerPreference.getInstance().isLockLeft();
	}

	/** Set current directory */
	public void SetCurrentDirectory(ExplorerEntry file)
	{
		// On IOException setFileList is skipped, so the previous list stays shown.
		try
		{
			// Read child file
			setFileList(file.getChilds(showHidden));
		}
		catch (IOException exception)
		{
		}
	}

	/**
	 * Set drag start listener
	 * 
	 * @param dragListener
	 */
	public final void setDragListener(ExplorerEntryDragListener dragListener)
	{
		mDragListener = dragListener;
	}

	/**
	 * Set drag drop listener
	 * 
	 * @param dragEventListener
	 */
	public final void setDragEventListener(ExplorerEntryEventListener dragEventListener)
	{
		mDragEventListener = dragEventListener;
	}

	@Override
	public void toggleSelect(int position)
	{
		// -1 comes from the base toggleSelect(entry) when the entry is not visible, and is
		// ignored. Clearing first keeps one selection: with {2} selected, toggling 5 gives {5},
		// and toggling 2 gives {2} again.
		if (position != -1)
		{
			unselectAll();
			super.toggleSelect(position);
		}
	}

	static class ViewHolder
	{
		ImageView	mIcon;
		TextView	mFileName;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Declare view holder
		ViewHolder holder;

		// Check if view is null or using old view
		if ((convertView == null) || (convertView.getId() != R.id.layout_left_pane_list_item))
		{
			// Inflate file explorer list item
			LayoutInflater inflater = LayoutInflater.from(mContext);
			// Also reached for recycled rows of another layout, whose tag would not be this
			// ViewHolder.
			convertView = inflater.inflate(R.layout.list_item_left_pane, null);

			// Create view holder
			holder = new ViewHolder();
			holder.mIcon = convertView.findViewById(R.id.image_icon);
			holder.mFileName = convertView.findViewById(R.id.list_item_file_name);

			if (ExplorerApplication.ROM.isSupportDAD())
			{
				// Set listener
				holder.mIcon.setOnLongClickListener(mDragListener);
				holder.mIcon.setOnDragListener(mDragEventListener);
				holder.mFileName.setOnDragListener(mDragEventListener);
			}

			// Cache view to view holder
			convertView.setTag(holder);
		}
		// Retrieve cached view holder
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// Get the file we are about update
		ExplorerEntry file = (ExplorerEntry) getItem(position);

		// Then update corresponding views
		holder.mIcon.setImageBitmap(getThumb(file));
		// Set on every bind, since a recycled row still carries its previous entry.
		holder.mIcon.setTag(file);
		holder.mFileName.setText(file.getName());

		if (isSelected(position) && mIsNotLockLeft)
		{
			convertView.setBackgroundColor(0xFFFF9911);
		}
		else
		{
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}

		return convertView;
	}
}
