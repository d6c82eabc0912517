/*
 * Presents the one stream inside a gzip file as a file entry that lives under that archive. parse
 * copies the modified time, size and permission from the archive entry. It names the entry after
 * the archive minus its last extension and makes the archive's path its parent. getInputStream
 * wraps the archive's own stream in a GZIPInputStream and returns null if the stream cannot be
 * opened or the gzip header cannot be read.
 */
package com.galtavel.filemanager.android.engine.filesystem;

import com.galtavel.filemanager.android.engine.ExplorerHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public class ExplorerGZipEntry extends ExplorerCompressedEntry {
	private ExplorerEntry mParentFile;
	
	public ExplorerGZipEntry(String path) {
		parse(new FileEntry(path));
	}
	
	public ExplorerGZipEntry(ExplorerEntry parent) {
		parse(parent);
	}
	
	public void parse(ExplorerEntry parent) {
		mParentFile = parent;
		mIsHidden = false;
		mName = mParentFile.getNameWithoutExtension();
		mModifiedTime = mParentFile.getLastModifiedTime();
		mParent = mParentFile.getPath();
		// This is the compressed archive's length, not the uncompressed size.
		mSize = mParentFile.getSize();
		mBasicType = FileType.FILE;
		mPermission = mParentFile.getPermission();
		
		mFileType = ExplorerZipEntry.getType(this);
	}
	
	@Override
	public boolean canRead() {
		return new File(mParent).canRead();
	}
	
	@Override
	public boolean canWrite() {
		return new File(mParent).canWrite();
	}

	@Override
	public InputStream getInputStream() {
		InputStream ret = null;
		InputStream in = mParentFile.getInputStream();
		try {
			ret = in == null ? null : new GZIPInputStream(in);
		} catch (IOException e) {
			ExplorerHelper.close(in);
		}
		return ret;
	}
	
	@Override
	public String getPath() {
		// Gives the "archive:name" form that ExplorerEntryFactory splits at the first ':', for
		// example "/sdcard/log.txt.gz:log.txt".
		return mParent + ":" + mName;
	}
}
