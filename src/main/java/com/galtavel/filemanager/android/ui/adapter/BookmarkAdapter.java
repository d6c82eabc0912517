package com.galtavel.filemanager.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtavel.filemanager.R;
import com.galtavel.filemanager.android.engine.ExplorerPreference;
import com.galtavel.filemanager.android.engine.database.ExplorerDatabase;
import com.galtavel.filemanager.android.engine.filesystem.ExplorerEntry;

/**
 * Customized adapter to be used with bookmark list view
 */
public class BookmarkAdapter extends ExplorerBaseAdapter
{
	/** Database contains list of bookmark */
	private ExplorerDatabase mDatabase;

	/** Constructor */
	public BookmarkAdapter(Context context)
	{
		super(context);

		mDatabase = ExplorerDatabase.getInstance();

		// The sort type must be set before setFileList, which sorts with mCurrentSortType.
		mCurrentSortType = ExplorerPreference.getInstance().getSortType();
		// Bookmarks are listed even when hidden, since setFileList does not filter on this flag
		// here.
		showHidden = true;
		setFileList(mDatabase.getBookmarks());
	}

	/**
	 * Remove bookmark from database
	 * 
	 * @param file
	 *            The file to remove
	 */
	public void removeBookmark(ExplorerEntry file)
	{
		// The entry is dropped from the database first, then from both in-memory lists, so the
		// list matches storage.
		mDatabase.RemoveBookmark(file);

		removeFile(file);
		notifyDataSetChanged();
	}

	/**
	 * Caches the row's child views so recycled rows skip findViewById.
	 */
	static class ViewHolder
	{
		ImageView	mIcon;
		TextView	mFileName;
		TextView	mFilePath;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Declare view holder
		ViewHolder	holder;

		// Check if view is created
		if (convertView == null)
		{
			// Inflate bookmark list item
			LayoutInflater inflater = LayoutInflater.from(mContext);
			// Inflated without a parent, so layout params from the item root are not applied.
			convertView = inflater.inflate(R.layout.list_item_bookmark, null);

			// Create view holder
			holder = new ViewHolder();
			holder.mIcon = convertView.findViewById(R.id.image_icon);
			holder.mFileName = convertView.findViewById(R.id.list_item_file_name);
			holder.mFilePath = convertView.findViewById(R.id.list_item_file_path);

			// Cache view to view holder
			convertView.setTag(holder);
		}
		// Retrieve cached view holder
		else
		{
			// Rows recycled by this adapter always carry a ViewHolder tag set on inflation.
			holder = (ViewHolder) convertView.getTag();
		}

		// Get the file we are about update
		ExplorerEntry file = (ExplorerEntry) getItem(position);

		// Then update corresponding views
		holder.mIcon.setImageBitmap(getThumb(file));
		// Name and path are set on every call because a recycled row still shows the previous
		// entry.
		holder.mFileName.setText(file.getName());
		holder.mFilePath.setText(file.getPath());

		return convertView;
	}
}
