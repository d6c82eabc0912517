/*
 * Reports each top-level entry, then deletes it recursively. The first IOException stops the loop
 * and is left in mError, so onPostExecute reports the failure instead of success.
 */
package com.galtavel.filemanager.android.engine.task;

import com.galtavel.filemanager.android.engine.filesystem.ExplorerEntry;

import java.io.IOException;

/**
 * Deletes the given entries, folders with all they hold.
 */
public class DeleteTask extends BaseTask {
	@Override
	protected String doInBackground(ExplorerEntry... files) {
		try {
			for (ExplorerEntry file : files) {
				publishProgress(file);
				delete(file.getFile());
			}
		} catch (IOException e) {
			mError = e;
		}
		return null;
	}
}
