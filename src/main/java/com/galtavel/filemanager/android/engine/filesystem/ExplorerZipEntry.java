package com.galtavel.filemanager.android.engine.filesystem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ExplorerZipEntry extends ExplorerCompressedEntry {

	private ZipFile mZipParent;
	private ZipEntry mZipEntry;
	
	public ExplorerZipEntry(String zipPath, String entry) throws IOException {
		parse(zipPath, entry);
	}
	
	private void parse(String zipPath, String entry) throws IOException {
		// Throws IOException if the archive cannot be opened; an entry name absent from the
		// archive makes getEntry return null and the next lines fail.
		mZipParent = new ZipFile(zipPath);
		mZipEntry = mZipParent.getEntry(entry);
		mIsHidden = false;
		mName = mZipEntry.getName();
		mModifiedTime = DATE_FORMAT.format(new
    			Date(mZipEntry.getTime()));
		mParent = mZipParent.getName();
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
			ret = mZipParent.getInputStream(mZipEntry);
		} catch (FileNotFoundException e) {} catch (IOException e) {}
		return ret;
	}
	
	@Override
	public String getPath() {
		return mParent + ":" + mName;
	}
}
