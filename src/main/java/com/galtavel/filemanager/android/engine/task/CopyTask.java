package com.galtavel.filemanager.android.engine.task;

import android.os.AsyncTask;

import com.galtavel.filemanager.android.engine.filesystem.ExplorerEntry;

import java.io.File;
import java.io.IOException;

/**
 * Copies the given entries into a folder under their own names, replacing what is there.
 */
public class CopyTask extends BaseTask {
	protected String mDestination;

	public AsyncTask<ExplorerEntry, ExplorerEntry, String> execute(String destination, ExplorerEntry... files) {
		mDestination = destination;
		return execute(files);
	}

	@Override
	protected String doInBackground(ExplorerEntry... files) {
		try {
			for (ExplorerEntry file : files)
				copy(file, new File(mDestination, file.getName()));
		} catch (IOException e) {
			mError = e;
		}
		return null;
	}
}
