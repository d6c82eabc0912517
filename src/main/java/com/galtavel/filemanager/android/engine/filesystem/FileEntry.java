/*
 * Builds an entry from a real filesystem path with java.io.File. It records the hidden flag, the
 * modified time, the length, a directory or file kind, and a three-character permission string
 * such as "drw" or "-r-".
 */
package com.galtavel.filemanager.android.engine.filesystem;

import com.galtavel.filemanager.android.engine.filesystem.compress.DecompressorFactory;

import java.io.File;
import java.util.Date;

public class FileEntry extends ExplorerEntry {
	
	public FileEntry(String path) {
		parse(path);
	}
	
	private void parse(String path) {
		File f = new File(path);
		mIsHidden = f.isHidden();
		mModifiedTime = DATE_FORMAT.format(new Date(f.lastModified()));
		mName = f.getName();
		mParent = f.getParent();
		mSize = f.length();
		mBasicType = f.isDirectory() ? FileType.DIRECTORY : FileType.FILE;
		mPermission = (mBasicType == FileType.DIRECTORY ? "d" : "-")
    			+ (f.canRead() ? "r" : "-") + (f.canWrite() ? "w" : "-");
		// Must be set before getType runs, because the COMPRESS branch reads mIsCompressed.
		mIsCompressed = DecompressorFactory.canDecompressed(this);
		mFileType = ExplorerZipEntry.getType(this);
	}
}
