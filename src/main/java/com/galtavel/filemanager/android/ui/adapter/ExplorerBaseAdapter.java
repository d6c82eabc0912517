package com.galtavel.filemanager.android.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.AbsListView;

import com.galtavel.filemanager.android.engine.ExplorerHelper;
import com.galtavel.filemanager.android.engine.filesystem.ExplorerEntry;
import com.galtavel.filemanager.android.engine.sorter.FileSorter;

import java.util.ArrayList;
import java.util.HashMap;

import vn.bribevik.lib.BaseNameValuePair;

/**
 * Abstract adapter to be extended for handling common data in file explorer
 * panel
 */
public abstract class ExplorerBaseAdapter extends MultiChoiceAdapter implements AbsListView.OnScrollListener
{
	/** Context to handling application resource */
	protected Context						mContext;

	/** Contains list of file in the directory */
	private ArrayList<ExplorerEntry>		mFileList;

	/** Contains list of file that match the filter */
	private ArrayList<ExplorerEntry>		mVisibleFileList;

	/** Contains the map of file and respectively thumbnail */
	private HashMap<ExplorerEntry, Bitmap>	mThumbMap;

	/** Thumbnail loading task */
	private LoadThumbTask					mThumbTask;

	/** Text that visible file names must contain */
	private String							mFilter;

	/** Current sort type */
	protected int							mCurrentSortType;

	/** Display hidden file or not */
	protected boolean						showHidden;

	/** Are there any scrolling action being performed */
	private boolean							isFlinging;

	/**
	 * Carries one file and its decoded thumbnail from the background thread to onProgressUpdate.
	 */
	static class FileThumbPair extends BaseNameValuePair<ExplorerEntry, Bitmap>
	{
		public FileThumbPair(ExplorerEntry file, Bitmap thumb)
		{
			super(file, thumb);
		}
	}

	/** Constructor */
	public ExplorerBaseAdapter(Context context)
	{
		mContext = context;
		mFileList = new ArrayList<ExplorerEntry>();
		mVisibleFileList = new ArrayList<ExplorerEntry>();
		mThumbMap = new HashMap<ExplorerEntry, Bitmap>();
		mFilter = "";
		// Filter starts empty, so every file is visible until filter(String) is called.
		isFlinging = false;
	}

	/**
	 * Add file to list Ex: mFileList.add(file); mVisibleFileList.add(file);
	 */
	protected void addFile(ExplorerEntry file)
	{
		mFileList.add(file);
		mVisibleFileList.add(file);
	}

	/**
	 * Remove file out of list Ex: mFileList.remove(file);
	 * mVisibleFileList.remove(file);
	 */
	protected void removeFile(ExplorerEntry file)
	{
		mFileList.remove(file);
		mVisibleFileList.remove(file);
	}

	/** Set file list */
	protected void setFileList(ArrayList<ExplorerEntry> files)
	{
		// A running task would keep publishing thumbnails for the old list. cancel(false) lets the
		// current decode finish, and the loop stops at its next cancelled check.
		if ((mThumbTask != null) && (mThumbTask.getStatus() == AsyncTask.Status.RUNNING))
		{
			mThumbTask.cancel(false);
		}

		// Selection holds positions, which stop being valid once the list is replaced.
		unselectAll();

		mFileList.clear();
		mFileList.addAll(files);

		// Only mFileList is sorted; the visible list is rebuilt from it below, so it keeps the
		// same order.
		FileSorter.sort(mFileList, mCurrentSortType);

		if (TextUtils.isEmpty(getFilter()))
		{
			mVisibleFileList.clear();
			mVisibleFileList.addAll(mFileList);
		}
		else
		{
			filter();
		}

		notifyDataSetChanged();
	}

	/** Clear all file from list */
	protected void clearFiles()
	{
		mFileList.clear();
		mVisibleFileList.clear();
		mThumbMap.clear();

		notifyDataSetChanged();
	}

	/** Sort the file list and the visible file list */
	protected void sortList(int sort)
	{
		// Selection holds positions, which point to other files once the lists are reordered.
		unselectAll();

		FileSorter.sort(mFileList, sort);
		// Both lists are sorted so the visible list keeps the same order as the full one without
		// filtering again.
		FileSorter.sort(mVisibleFileList, sort);

		notifyDataSetChanged();
	}

	/** Get the filter */
	public String getFilter()
	{
		return mFilter;
	}

	/**
	 * Filter file list
	 * 
	 * @param filter
	 *            Text that file names must contain
	 */
	public void filter(String filter)
	{
		mFilter = filter;
		filter();
	}

	/** Filter file list based on mFilter string */
	protected void filter()
	{
		// Selection holds positions in the visible list, which is rebuilt here.
		unselectAll();
		mVisibleFileList.clear();

		for (ExplorerEntry file : mFileList)
		{
			// Matching is case-sensitive and finds the text anywhere in the name; an empty filter
			// matches every file.
			if (file.getName().contains(mFilter))
			{
				mVisibleFileList.add(file);
			}
		}

		notifyDataSetChanged();
	}

	/** Create thumbnail asynchronously for supported image file */
	protected void startGenerateImageThumb(int width)
	{
		if ((mThumbTask != null) && (mThumbTask.getStatus() == AsyncTask.Status.RUNNING))
		{
			mThumbTask.cancel(false);
		}

		mThumbTask = new LoadThumbTask(width);
		// Thumbnails are built for the full list, so filtered-out images still get one. The task
		// walks a copy, since the UI thread replaces or sorts the list while it runs.
		mThumbTask.execute(new ArrayList<ExplorerEntry>(mFileList));
	}

	/**
	 * Return the thumbnail of specified file
	 * 
	 * @param file
	 *            Thumbnail of the file we want to get
	 */
	protected synchronized Bitmap getThumb(ExplorerEntry file)
	{
		Bitmap bm = mThumbMap.get(file);

		// Falls back to the entry's own icon until a thumbnail arrives or when the file is not an
		// image.
		return bm == null ? file.getIcon(mContext) : bm;
	}

	/**
	 * Toggle selecting status of the file
	 * 
	 * @param file
	 *            The file to toggle
	 */
	public void toggleSelect(ExplorerEntry file)
	{
		// Get the index of this file in visible file list
		int index = mVisibleFileList.indexOf(file);

		// A file not in the visible list gives index -1, which is passed on as is.
		toggleSelect(index);
	}

	/** Get all selected files */
	public ExplorerEntry[] getSelected()
	{
		ExplorerEntry[] entries = new ExplorerEntry[getSelectedCount()];
		ArrayList<Integer> selectedPos = getSelectedPos();

		for (int index = 0; index < selectedPos.size(); index++)
		{
			// Selected positions index mVisibleFileList, so filtering, sorting and a new list
			// clear the selection before they change it.
			entries[index] = mVisibleFileList.get(selectedPos.get(index));
		}

		return entries;
	}

	/** Get index of a specified file */
	public int getIndexOfFile(ExplorerEntry file)
	{
		return mVisibleFileList.indexOf(file);
	}

	/** Get file at specified index */
	public ExplorerEntry getFile(int position)
	{
		return mVisibleFileList.get(position);
	}

	@Override
	public int getCount()
	{
		return mVisibleFileList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mVisibleFileList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are positions, so they are not stable across sorting or filtering.
		return position;
	}

	/** Asynchronously task for loading thumbnail */
	class LoadThumbTask extends AsyncTask<ArrayList<ExplorerEntry>, FileThumbPair, Void>
	{
		/** The max size of the thumbnail */
		int								maxSize;

		/** Adapter to load thumbnail for */
		ExplorerBaseAdapter	mParent	= ExplorerBaseAdapter.this;

		public LoadThumbTask(int maxSize)
		{
			// Save the max size of the thumbnail
			this.maxSize = maxSize;
		}

		@Override
		protected void onPreExecute()
		{
			// Runs on the UI thread before the loop, so stale thumbnails from an earlier size or
			// list are gone before new ones arrive.
			mParent.mThumbMap.clear();
		}

		@Override
		protected Void doInBackground(ArrayList<ExplorerEntry>... params)
		{
			Bitmap bmp;

			// Loop through all the file we have to build thumbnail
			// Only build if it is file and is image file
			for (ExplorerEntry file : params[0])
			{
				// Check whether the task is cancelled
				if (this.isCancelled() == true)
				{
					break;
				}
				// File and file is image file
				else if (file.isFile() && file.getMIMEStr().startsWith("image"))
				{
					// Generate a thumbnail
					bmp = ExplorerHelper.decodeFile(file, this.maxSize, this.maxSize);

					// Send the progress, this may cause calling to
					// onProgressUpdate()
					publishProgress(new FileThumbPair(file, bmp));
				}
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(FileThumbPair... values)
		{
			// Put this pair into the map
			mParent.mThumbMap.put(values[0].getName(), values[0].getValue());

			// Tell the adapter to update the view
			if(!isFlinging) mParent.notifyDataSetChanged();
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// Notify all the views that data has changed
			mParent.notifyDataSetChanged();
		}

		@Override
		protected void onCancelled()
		{
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// Only a fling holds back refreshes; touch scrolling and idle both allow them.
		if (scrollState == SCROLL_STATE_FLING)
		{
			isFlinging = true;
		}
		else
		{
			isFlinging = false;
		}
	}
}
