/*
 * Picks a folder and a free file name, then writes each entry with add. Folders become "name/"
 * entries, followed by their children under that prefix. The result is a message holding the zip's
 * path; on failure it is null, and mError wraps the IOException with the zip's path.
 */
package com.galtavel.filemanager.android.engine.task;

import com.galtavel.filemanager.R;
import com.galtavel.filemanager.android.engine.filesystem.ExplorerEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips the given entries into one new zip file, named after the single entry or else after the
 * current folder, in the zip folder of the preferences or else in the current folder.
 */
public class ZipTask extends BaseTask {
	private String mCurrentDirPath;
	private String mZipDirPath;

	public ZipTask(String currentDirPath, String zipDirPath) {
		mCurrentDirPath = currentDirPath;
		mZipDirPath = zipDirPath;
	}

	@Override
	protected String doInBackground(ExplorerEntry... files) {
		// A null or empty zip folder means the current folder.
		File dir = new File(mZipDirPath == null || mZipDirPath.length() == 0 ? mCurrentDirPath : mZipDirPath);
		String name = files.length == 1 ? files[0].getNameWithoutExtension() : new File(mCurrentDirPath).getName();
		File zip = new File(dir, name + ".zip");
		// With "photos.zip" taken the next try is "photos (1).zip", then "photos (2).zip", until a
		// name is free.
		for (int i = 1; zip.exists(); i++)
			zip = new File(dir, name + " (" + i + ").zip");
		try {
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
			try {
				for (ExplorerEntry file : files)
					add(out, file, "");
			} finally {
				out.close();
			}
		} catch (IOException e) {
			mError = new IOException(getString(R.string.msg_there_error_zip, zip.getPath()), e);
			return null;
		}
		return getString(R.string.msg_zipped_directory, zip.getPath());
	}

	private void add(ZipOutputStream out, ExplorerEntry file, String base) throws IOException {
		publishProgress(file);
		String name = base + file.getName();
		if (file.isDirectory()) {
			// The trailing slash marks a directory entry in the zip format.
			out.putNextEntry(new ZipEntry(name + "/"));
			out.closeEntry();
			// Children get the folder's path as prefix, so "docs" holding "a.txt" yields
			// "docs/a.txt".
			for (ExplorerEntry child : file.getChilds(true))
				add(out, child, name + "/");
			return;
		}
		InputStream in = file.getInputStream();
		if (in == null)
			throw new IOException(getString(R.string.msg_there_error_read, file.getPath()));
		try {
			// The entry is opened only after the input stream exists, so a file that can't be read
			// adds no entry before the exception.
			out.putNextEntry(new ZipEntry(name));
			pipe(in, out);
			out.closeEntry();
		} finally {
			in.close();
		}
	}
}
