/*
 * Lists the files a background search finds under a root entry and draws each row as an icon, a
 * name and a path. search() copies its options and the callback into a new SearchTask and executes
 * it on the root. The task's onPreExecute empties the list. The task walks the tree breadth-first
 * with a queue and publishes each match; onProgressUpdate adds the match to this adapter and
 * reports its path. onPostExecute then reports success, or a generic failure message if any
 * exception was caught.
 */
package com.galtavel.filemanager.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtavel.filemanager.R;
import com.galtavel.filemanager.android.engine.ExplorerPreference;
import com.galtavel.filemanager.android.engine.filesystem.ExplorerEntry;
import com.galtavel.filemanager.android.engine.task.BaseTask;
import com.galtavel.filemanager.android.engine.task.TaskCallBack;

import java.io.IOException;
import java.util.LinkedList;
import java.util.Queue;
import java.util.regex.Pattern;

public class SearchAdapter extends ExplorerBaseAdapter {
	private SearchTask mSearcher;
	private TaskCallBack<String, String> mSearchCallback;

	static class ViewHolder {
		ImageView mIcon;
		TextView mFileName;
		TextView mFilePath;
	}

	public SearchAdapter(Context context) {
		super(context);
		// The sort type is read from preferences once, at construction, so a later preference
		// change does not affect an existing adapter.
		mCurrentSortType = ExplorerPreference.getInstance().getSortType();
		// Sets the inherited showHidden flag to true; whether hidden entries are searched is
		// decided per search by searchHidden.
		showHidden = true;
	}

	public void setSearchCallback(TaskCallBack<String, String> callback) {
		mSearchCallback = callback;
	}

	/**
	 * Every call cancels the previous task and starts a new one, so stopSearch only reaches the
	 * latest search. The callback must be set beforehand because the task reads it when it
	 * reports.
	 */
	public void search(ExplorerEntry rootDirectory, String searchKey,
			boolean searchDirectory, boolean searchSubdirectory,
			boolean searchRegex, boolean searchSecure, boolean searchHidden) {
		if (mSearcher != null)
			stopSearch();
		mSearcher = new SearchTask();
		mSearcher.searchKey = searchKey;
		mSearcher.searchDirectory = searchDirectory;
		mSearcher.searchSubdirectory = searchSubdirectory;
		mSearcher.searchRegex = searchRegex;
		mSearcher.searchSecure = searchSecure;
		mSearcher.searchHidden = searchHidden;
		mSearcher.setCallback(mSearchCallback);
		mSearcher.execute(rootDirectory);
	}

	public boolean stopSearch() {
		// cancel(false) does not interrupt the worker; the search loop sees isCancelled() on its
		// next pass and stops, and matches already posted are dropped in onProgressUpdate.
		return mSearcher.cancel(false);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled loading-row view carries no ViewHolder of this kind, so it is inflated fresh,
		// just like a null convertView.
		if (convertView == null
				|| convertView.getId() == R.id.layout_loading_list_item) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_bookmark, null);
			holder = new ViewHolder();
			holder.mIcon = convertView
					.findViewById(R.id.image_icon);
			holder.mFileName = convertView
					.findViewById(R.id.list_item_file_name);
			holder.mFilePath = convertView
					.findViewById(R.id.list_item_file_path);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ExplorerEntry file = (ExplorerEntry) getItem(position);
		holder.mIcon.setImageBitmap(getThumb(file));
		holder.mFileName.setText(file.getName());
		holder.mFilePath.setText(file.getPath());
		return convertView;
	}

	class SearchTask extends BaseTask {
		boolean searchDirectory;
		boolean searchSubdirectory;
		boolean searchRegex;
		boolean searchSecure;
		String searchKey;
		boolean searchHidden;

		@Override
		protected String doInBackground(ExplorerEntry... params) {
			try {
				Queue<ExplorerEntry> searchQueue = new LinkedList<ExplorerEntry>();
				// Only the root's children are queued, so the root itself is never tested. Polling
				// from the head and appending children at the tail gives breadth-first order: for
				// a root with directories A and B, where A holds a1, the order is A, B, a1.
				searchQueue.addAll(params[0].getChilds(searchHidden));
				// The pattern is compiled once, before the loop. An invalid regex throws here,
				// lands in the generic catch and ends the search as a failure.
				Pattern regex = searchRegex ? Pattern.compile(searchKey) : null;
				while (!isCancelled() && searchQueue.size() > 0) {
					ExplorerEntry file = searchQueue.poll();
					// Unreadable entries are skipped unless searchSecure is set, and a skipped
					// directory is not descended into.
					if (!file.canRead() && !searchSecure)
						continue;
					if (file.isDirectory()) {
						// A directory is expanded whether or not its own name matches;
						// searchDirectory only decides whether the directory is tested as a
						// result.
						if (searchSubdirectory) {
							searchQueue.addAll(file.getChilds(searchHidden));
						}
						if (!searchDirectory) {
							continue;
						}
					}
					if (searchRegex) {
						// matches() needs the whole name to match: "a.*" matches "abc.txt" but not
						// "xa". Plain mode is a case-sensitive substring test.
						if (regex.matcher(file.getName()).matches()) {
							publishProgress(file);
						}
					} else {
						if (file.getName().contains(searchKey)) {
							publishProgress(file);
						}
					}
				}
			} catch (IOException e) {
				mError = e;
			} catch (Exception e) {
				mError = e;
			}
			// The result is always null; success or failure is carried to onPostExecute only
			// through mError.
			return null;
		}

		@Override
		protected void onProgressUpdate(ExplorerEntry... values) {
			// Runs on the UI thread, so the adapter list is only changed here, never from
			// doInBackground. A match posted before its search was cancelled is dropped.
			if (isCancelled())
				return;
			addFile(values[0]);
			mCallback.onReport(values[0].getPath());
		}

		@Override
		protected void onPreExecute() {
			clearFiles();
		}

		@Override
		protected void onPostExecute(String result) {
			if (mError == null)
				mCallback.onSuccess(null);
			else
				mCallback.onFail(new Throwable(mContext
						.getString(R.string.msg_there_error)));
		}
	}
}
