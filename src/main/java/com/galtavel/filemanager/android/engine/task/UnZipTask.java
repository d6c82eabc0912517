package com.galtavel.filemanager.android.engine.task;

import android.os.AsyncTask;

import com.galtavel.filemanager.R;
import com.galtavel.filemanager.android.engine.filesystem.ExplorerEntry;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Extracts into the current folder (the folder holding it, when the current entry is an archive):
 * a whole archive, or entries of one, a folder entry with all it holds, each under its path in
 * the archive.
 */
public class UnZipTask extends BaseTask {
	private String mDestination;

	public AsyncTask<ExplorerEntry, ExplorerEntry, String> execute(ExplorerEntry current, ExplorerEntry[] files) {
		mDestination = current.isDirectory() ? current.getPath() : current.getParentPath();
		return execute(files);
	}

	@Override
	protected String doInBackground(ExplorerEntry... files) {
		try {
			for (ExplorerEntry file : files) {
				if (file.isCompressed()) {
					for (ExplorerEntry entry : file.getChilds(true))
						extract(entry);
				} else if (file.isDirectory()) {
					for (ExplorerEntry entry : file.getParent().getChilds(true))
						if (entry.getName().startsWith(file.getName()))
							extract(entry);
				} else {
					extract(file);
				}
			}
		} catch (IOException e) {
			mError = e;
		}
		return null;
	}

	private void extract(ExplorerEntry entry) throws IOException {
		publishProgress(entry);
		File out = new File(mDestination, entry.getName());
		if (entry.isDirectory()) {
			out.mkdirs();
			return;
		}
		out.getParentFile().mkdirs();
		InputStream in = entry.getInputStream();
		if (in == null)
			throw new IOException(getString(R.string.msg_there_error_read, entry.getPath()));
		try {
			write(in, out);
		} finally {
			in.close();
		}
	}
}
