/*
 * Builds a file entry for a path through java.io.File, copying its hidden flag, formatted
 * modification time, name, parent and length. Type and permissions are derived from the File's
 * directory, read and write checks.
 */
package com.galtavel.filemanager.android.engine.filesystem;

import com.galtavel.filemanager.android.engine.filesystem.compress.DecompressorFactory;

import java.io.File;
import java.util.Date;

public class SambaFileEntry extends ExplorerEntry {

    public SambaFileEntry(String path) {
        parse(path);
    }

    private void parse(String path) {
        File sambaFile = new File(path);
        this.mIsHidden = sambaFile.isHidden();
        this.mModifiedTime = DATE_FORMAT.format(new Date(sambaFile.lastModified()));
        this.mName = sambaFile.getName();
        this.mParent = sambaFile.getParent();
        this.mSize = sambaFile.length();
        // Anything that is not a directory is recorded as a plain file; no link type is produced
        // here.
        this.mBasicType = sambaFile.isDirectory() ? FileType.DIRECTORY : FileType.FILE;
        // Builds a three-character permission string, so a readable but not writable directory
        // gives "dr-" and a readable, writable file gives "-rw".
        this.mPermission = (this.mBasicType == FileType.DIRECTORY ? "d" : "-") + (sambaFile.canRead() ? "r" : "-") + (sambaFile.canWrite() ? "w" : "-");
        this.mIsCompressed = DecompressorFactory.canDecompressed(this);
        this.mFileType = ExplorerZipEntry.getType(this);
    }
}
