package com.galtavel.filemanager.android.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtavel.filemanager.ExplorerApplication;
import com.galtavel.filemanager.R;
import com.galtavel.filemanager.android.engine.ExplorerConfig;
import com.galtavel.filemanager.android.engine.filesystem.ExplorerEntry;
import com.galtavel.filemanager.android.ui.dad.ExplorerEntryDragListener;
import com.galtavel.filemanager.android.ui.dad.ExplorerEntryEventListener;

import java.io.IOException;

/**
 * Customized adapter to be used with file explorer
 */

public class ExplorerAdapter extends ExplorerBaseAdapter
{
	/** Current file */
	protected ExplorerEntry			mCurrentFile;
	/** Current view style */
	private int						mCurrentViewStyle;

	/** Drag and Drop listener */
	private ExplorerEntryDragListener	mDragListener					= null;
	/**
	 * Both listeners are attached only when a row is first inflated, so they must be set before
	 * the list builds its rows.
	 */
	private ExplorerEntryEventListener	mDragEventListener				= null;

	/** Constructor */
	public ExplorerAdapter(Context context)
	{
		super(context);
	}

	/**
	 * Set current browsing directory to specified directory
	 * 
	 */
	public void SetCurrentDirectory(ExplorerEntry file)
	{
		// Update the variable
		mCurrentFile = file;
		// Then refresh
		refresh(true, true);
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

	/**
	 * Refresh the adapter to update its data
	 * 
	 * @param flFileList
	 *            Do we need to update the content of this adapter
	 * @param flThumb
	 *            Do we need to update the thumbnails as well
	 */
	private void refresh(boolean flFileList, boolean flThumb)
	{
		// No current directory yet
		// Do not do anything
		if (mCurrentFile == null)
		{
			// Nothing to list or thumb before SetCurrentDirectory has been called.
			return;
		}
		try
		{
			if (flFileList)
			{
				// setFileList cancels any running thumbnail task and clears the selection, so
				// indexes from the old list are not kept.
				setFileList(mCurrentFile.getChilds(showHidden));
			}

			if (flThumb == true)
			{
				// 204 is the thumbnail view style
				if (mCurrentViewStyle == 204)
				{
					// Style 204 needs the larger thumbnail size; every other style uses the normal
					// size.
					startGenerateImageThumb((int) ExplorerApplication.ResourceManager.getDimension(R.dimen.thumb_size_big));
				}
				else
				{
					startGenerateImageThumb((int) ExplorerApplication.ResourceManager.getDimension(R.dimen.thumb_size));
				}
			}
		}
		catch (IOException exception)
		{
		}
	}

	/**
	 * Update currently browsing directory's config
	 * 
	 * @param config
	 *            The config
	 */
	public void setConfig(ExplorerConfig config)
	{
		// Each change below only sets flags; one refresh at the end does all the work, so a config
		// that changes several fields reloads once.
		boolean flFileList = false;
		boolean flThumb = false;

		// View style is different
		if (mCurrentViewStyle != config.viewType)
		{
			// If current view style is Thumbnail OR target view style is
			// Thumbnail, we need to update thumb map as well
			if (mCurrentViewStyle == 204
			        || config.viewType == 204)
			{
				// Thumbnails are rebuilt only when moving to or from style 204, because only that
				// style uses the big size.
				flThumb = true;
			}

			mCurrentViewStyle = config.viewType;
		}

		// Sort type is different, we need to resort file list
		if (mCurrentSortType != config.sortType)
		{
			// A new sort order reloads the whole list, which setFileList sorts with the updated
			// mCurrentSortType.
			flFileList = true;

			mCurrentSortType = config.sortType;
		}

		if (showHidden != config.showHidden)
		{
			flFileList = true;
			// Showing or hiding files changes the entries, so both the list and the thumbnails are
			// rebuilt.
			flThumb = true;

			showHidden = config.showHidden;
		}

		// Then refresh
		refresh(flFileList, flThumb);
	}

	/**
	 * Sort file list
	 * 
	 * @param sort
	 *            The sort type
	 */
	public void setSort(int sort)
	{
		// Sorts the lists in place without reloading the directory; an unchanged type does
		// nothing.
		if (mCurrentSortType != sort)
		{
			sortList(sort);
			mCurrentSortType = sort;
		}
	}

	/**
	 * @return Current file sort type
	 */
	public int getCurrentSort()
	{
		return mCurrentSortType;
	}

	/**
	 * Set view style for the adapter
	 * 
	 * @param view
	 *            The view style
	 */
	public void setViewStyle(int view)
	{
		// Switching between two non-thumbnail styles keeps the existing thumbnails; only a change
		// that involves 204 regenerates them at the other size.
		if ((mCurrentViewStyle != 204)
		        && (view != 204))
		{
			mCurrentViewStyle = view;
		}
		else
		{
			mCurrentViewStyle = view;
			refresh(false, true);
		}

		// Always notifies, because getView and getItemViewType switch on mCurrentViewStyle.
		notifyDataSetChanged();
	}

	/**
	 * @return Current view style
	 */
	public int getCurrentViewStyle()
	{
		return mCurrentViewStyle;
	}

	/**
	 * Always reloads the directory, even when the flag is unchanged.
	 */
	public void setShowHidden(boolean flShow)
	{
		// Update the flag
		showHidden = flShow;
		// Refresh file list
		refresh(true, true);
	}

	public boolean getShowHidden()
	{
		return showHidden;
	}

	@Override
	public int getViewTypeCount()
	{
		// We have 4 view types
		return 4;
	}

	@Override
	public int getItemViewType(int position)
	{
		int type;
		switch (mCurrentViewStyle)
		{
			case 201:
			{
				type = 0;
				break;
			}
			case 202:
			{
				// In selecting mode style 202 draws simple rows, so it reports type 0 to share
				// recycled views with style 201.
				type = (isSelecting() ? 0 : 1);
				break;
			}
			case 203:
			{
				type = 2;
				break;
			}
			case 204:
			{
				type = 3;
				break;
			}
			default:
			{
				type = 0;
				break;
			}
		}

		return type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view;
		switch (mCurrentViewStyle)
		{
			case 201:
			{
				view = getSimpleListView(position, convertView, parent);
				break;
			}
			case 202:
			{
				view = (isSelecting() ? getSimpleListView(position, convertView, parent) : getAdvanceListView(position, convertView, parent));
				break;
			}
			case 203:
			{
				view = getGridListView(position, convertView, parent);
				break;
			}
			case 204:
			{
				view = getThumbnailGridListView(position, convertView, parent);
				break;
			}
			default:
			{
				// An unknown style yields a null view, which the list cannot draw; getItemViewType
				// maps the same style to type 0.
				view = null;
				break;
			}
		}

		return view;
	}

	/**
	 * Shared by all four layouts; fields a layout lacks stay null and are never read for that
	 * layout.
	 */
	static class ViewHolder
	{
		ImageView	mIcon;
		TextView	mFileName;
		TextView	mFileSize;
		TextView	mFilePermission;
		TextView	mLastModified;
		ImageView	mChecked;
	}

	/**
	 * Used by getView() to implement thumbnail grid view explorer
	 */
	private View getThumbnailGridListView(int position, View convertView, ViewGroup parent)
	{
		// Declare the holder
		ViewHolder holder;

		// The convert view is null
		// Create a new grid list item
		if (convertView == null)
		{
			// Inflate the list item
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.grid_item_thumbnail, null);

			// Initialize the view holder
			holder = new ViewHolder();
			holder.mIcon = convertView.findViewById(R.id.image_icon);
			holder.mFileName = convertView.findViewById(R.id.text_file_name);

			if (ExplorerApplication.ROM.isSupportDAD())
			{
			// Set listener
				holder.mIcon.setOnLongClickListener(mDragListener);
				holder.mIcon.setOnDragListener(mDragEventListener);
				holder.mFileName.setOnDragListener(mDragEventListener);
			}

			// Cache the view holder
			convertView.setTag(holder);
		}
		// Retrieve the cached view holder
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// Get the file we are going to update
		ExplorerEntry file = (ExplorerEntry) getItem(position);

		// Then update the contents
		holder.mIcon.setImageBitmap(getThumb(file));
		// The entry is stored on the icon so the drag listeners can find which file a row holds.
		holder.mIcon.setTag(file);
		holder.mFileName.setText(file.getName());

		if(isSelected(position)){
			// A background colour marks selection, because the grid layouts have no check image.
			convertView.setBackgroundColor(0xFF66CCCC);
		}
		else{
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}
		return convertView;
	}

	/**
	 * Used by getView() to implement grid view explorer
	 */
	private View getGridListView(int position, View convertView, ViewGroup parent)
	{
		// Declare the holder
		ViewHolder holder;

		// The convert view is null
		// Create a new grid list item
		if (convertView == null)
		{
			// Inflate the list item
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.grid_item, null);

			// Initialize the view holder
			holder = new ViewHolder();
			holder.mIcon = convertView.findViewById(R.id.image_icon);
			holder.mFileName = convertView.findViewById(R.id.text_file_name);

			if (ExplorerApplication.ROM.isSupportDAD())
			{
				// Set listener
				holder.mIcon.setOnLongClickListener(mDragListener);
				holder.mIcon.setOnDragListener(mDragEventListener);
				holder.mFileName.setOnDragListener(mDragEventListener);
			}

			// Cache the view holder
			convertView.setTag(holder);
		}
		// Retrieve the cached view holder
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// Get the file we are going to update
		ExplorerEntry file = (ExplorerEntry) getItem(position);

		// Then update the contents
		holder.mIcon.setImageBitmap(getThumb(file));
		holder.mIcon.setTag(file);
		holder.mFileName.setText(file.getName());

		if(isSelected(position)){
			convertView.setBackgroundColor(0xFF66CCCC);
		}
		else{
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}

		return convertView;
	}

	/**
	 * Used by getView() to implement advance list explorer
	 */
	private View getAdvanceListView(int position, View convertView, ViewGroup parent)
	{
		// Declare the holder
		ViewHolder holder;

		// The convert view is null
		// Create a new advance list item
		if (convertView == null)
		{
			// Inflate the list item
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.list_item_detail, null);

			// Initialize the view holder
			holder = new ViewHolder();
			holder.mIcon = convertView.findViewById(R.id.image_icon);
			holder.mFileName = convertView.findViewById(R.id.list_item_file_name);

			holder.mFileSize = convertView.findViewById(R.id.list_item_size);
			holder.mFilePermission = convertView.findViewById(R.id.list_item_permission);
			holder.mLastModified = convertView.findViewById(R.id.list_item_last_modified);

			if (ExplorerApplication.ROM.isSupportDAD())
			{
				// Set listener
				holder.mIcon.setOnLongClickListener(mDragListener);
				holder.mIcon.setOnDragListener(mDragEventListener);
				holder.mFileName.setOnDragListener(mDragEventListener);
			}

			// Cache the view holder
			convertView.setTag(holder);
		}
		// Retrieve the cached view holder
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// Get the file we are going to update
		ExplorerEntry file = (ExplorerEntry) getItem(position);

		// Then update the contents
		holder.mIcon.setImageBitmap(getThumb(file));
		holder.mIcon.setTag(file);
		holder.mFileName.setText(file.getName());

		// We need to check if the file is a directory or file
		// Because directory, do not have size and we will show something a
		// directory here
		if (file.isFile())
		{
			// Only regular files have a size; directories and other entries show a label instead.
			holder.mFileSize.setText(Formatter.formatFileSize(mContext, file.getSize()));
		}
		else if (file.isDirectory())
		{
			holder.mFileSize.setText(mContext.getString(R.string.directory));
		}
		else
		{
			// Anything that is neither a file nor a directory is labelled as a link.
			holder.mFileSize.setText(mContext.getString(R.string.link));
		}

		holder.mFilePermission.setText(file.getPermission());
		holder.mLastModified.setText(mContext.getString(R.string.last_modified_time) + ": " + file.getLastModifiedTime());

		return convertView;
	}

	/**
	 * Used by getView() to implement simple list explorer
	 */
	private View getSimpleListView(int position, View convertView, ViewGroup parent)
	{
		// Declare the holder
		ViewHolder holder;

		// The convert view is null
		// Create a new simple list item
		if (convertView == null)
		{
			// Inflate the list item
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.list_item_simple, null);

			// Initialize the view holder
			holder = new ViewHolder();
			holder.mIcon = convertView.findViewById(R.id.image_icon);
			holder.mFileName = convertView.findViewById(R.id.list_item_file_name);
			holder.mChecked = convertView.findViewById(R.id.image_checked);

			if (ExplorerApplication.ROM.isSupportDAD())
			{
				// Set listener
				holder.mIcon.setOnLongClickListener(mDragListener);
				holder.mIcon.setOnDragListener(mDragEventListener);
				holder.mFileName.setOnDragListener(mDragEventListener);
			}

			// Cache the view holder
			convertView.setTag(holder);
		}
		// Retrieve the cached view holder
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// Get the file we are going to update
		ExplorerEntry file = (ExplorerEntry) getItem(position);

		// Then update the contents
		holder.mIcon.setImageBitmap(getThumb(file));
		holder.mIcon.setTag(file);
		holder.mFileName.setText(file.getName());

		if (isSelected(position))
		{
			// Simple rows show a check image for selection instead of changing the background
			// colour.
			holder.mChecked.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.mChecked.setVisibility(View.GONE);
		}

		return convertView;
	}
}
