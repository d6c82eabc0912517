package com.galtavel.filemanager.android.engine.task;

import android.os.AsyncTask;

import com.galtavel.filemanager.ExplorerApplication;
import com.galtavel.filemanager.R;
import com.galtavel.filemanager.android.engine.filesystem.ExplorerEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file task run in the background. Each entry it starts on is published, and reported to the
 * callback by its path; at the end the callback hears the task's result, or its error when
 * doInBackground left one in mError.
 */
public abstract class BaseTask extends AsyncTask<ExplorerEntry, ExplorerEntry, String> {
	protected TaskCallBack<String, String> mCallback;
	protected Throwable mError;

	public void setCallback(TaskCallBack<String, String> callback) {
		mCallback = callback;
	}

	@Override
	protected void onProgressUpdate(ExplorerEntry... values) {
		mCallback.onReport(values[0].getPath());
	}

	@Override
	protected void onPostExecute(String result) {
		if (mError == null)
			mCallback.onSuccess(result);
		else
			mCallback.onFail(mError);
	}

	protected static String getString(int id, Object... args) {
		return ExplorerApplication.ResourceManager.getString(id, args);
	}

	/** Copies an entry, a folder with all it holds, to the given file. */
	protected void copy(ExplorerEntry src, File dest) throws IOException {
		publishProgress(src);
		if (src.isDirectory()) {
			if (!dest.isDirectory() && !dest.mkdirs())
				throw new IOException(getString(R.string.msg_there_error_write, dest.getPath()));
			for (ExplorerEntry child : src.getChilds(true))
				copy(child, new File(dest, child.getName()));
		} else {
			InputStream in = src.getInputStream();
			if (in == null)
				throw new IOException(getString(R.string.msg_there_error_read, src.getPath()));
			try {
				write(in, dest);
			} finally {
				in.close();
			}
		}
	}

	protected static void write(InputStream in, File dest) throws IOException {
		OutputStream out;
		try {
			out = new FileOutputStream(dest);
		} catch (IOException e) {
			throw new IOException(getString(R.string.msg_there_error_write, dest.getPath()), e);
		}
		try {
			pipe(in, out);
		} finally {
			out.close();
		}
	}

	protected static void pipe(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) != -1)
			out.write(buffer, 0, count);
	}

	/** Deletes a file, or a folder with all it holds. */
	protected void delete(File file) throws IOException {
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				delete(child);
		if (!file.delete() && file.exists())
			throw new IOException(getString(R.string.msg_there_error_delete, file.getPath()));
	}
}
