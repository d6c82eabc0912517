package com.galtavel.filemanager.android.engine.filesystem;

import java.io.File;
import java.io.FilterInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ExplorerZipEntry extends ExplorerCompressedEntry {

	private ZipEntry mZipEntry;
	
	public ExplorerZipEntry(String zipPath, String entry) throws IOException {
		parse(zipPath, entry);
	}
	
	private void parse(String zipPath, String entry) throws IOException {
		// Throws IOException if the archive cannot be opened; an entry name absent from the
		// archive makes getEntry return null and the next lines fail. The archive is open only
		// while the entry is read; getInputStream opens it again for each stream.
		ZipFile zip = new ZipFile(zipPath);
		try {
			mZipEntry = zip.getEntry(entry);
			mIsHidden = false;
			mName = mZipEntry.getName();
			mModifiedTime = DATE_FORMAT.format(new
	    			Date(mZipEntry.getTime()));
			mParent = zip.getName();
			// ZipEntry.getSize returns -1 when the size is unknown.
			mSize = mZipEntry.getSize();
			mBasicType = mZipEntry.isDirectory() ?
					FileType.DIRECTORY : FileType.FILE;
	    	// Only a three-character permission string is built, so getPermissionHex returns null for
	    	// these entries.
	    	mPermission = (mBasicType == FileType.DIRECTORY ? "d" : "-")
	    			+ (new File(zipPath).canRead() ? "r" : "-") + 
	    			(new File(zipPath).canWrite() ? "w" : "-");
	    	mFileType = getType(this);
		} finally {
			zip.close();
		}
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
		try {
			// Closing the stream closes the archive it was read from.
			final ZipFile zip = new ZipFile(mParent);
			final InputStream in = zip.getInputStream(mZipEntry);
			if (in == null)
				zip.close();
			else
				ret = new FilterInputStream(in) {
					@Override
					public void close() throws IOException {
						zip.close();
					}
				};
		} catch (FileNotFoundException e) {} catch (IOException e) {}
		return ret;
	}
	
	@Override
	public String getPath() {
		return mParent + ":" + mName;
	}
}
