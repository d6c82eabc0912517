package com.galtavel.filemanager.android.engine.task;

import com.galtavel.filemanager.android.engine.filesystem.ExplorerEntry;

import java.io.File;
import java.io.IOException;

/**
 * Moves the given entries into a folder, replacing what is there: renamed where the file system
 * allows, else copied and then deleted.
 */
public class MoveTask extends CopyTask {
	@Override
	protected String doInBackground(ExplorerEntry... files) {
		try {
			for (ExplorerEntry file : files) {
				File dest = new File(mDestination, file.getName());
				if (dest.exists())
					delete(dest);
				if (!file.getFile().renameTo(dest)) {
					copy(file, dest);
					delete(file.getFile());
				} else {
					publishProgress(file);
				}
			}
		} catch (IOException e) {
			mError = e;
		}
		return null;
	}
}
