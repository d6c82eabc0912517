/*
 * Builds a file entry from one line of a long directory listing by splitting it into tokens in
 * order: permissions, owner, group, size, modification time and name, plus a link target for
 * symbolic links. The constructor records the parent path and the raw line, then picks one of two
 * token layouts based on the ROM's mod version. Each layout fills the inherited fields in a fixed
 * order, because later steps read fields set by earlier ones. A missing required token makes the
 * parser log the raw line and throw InvalidParameterException, so a bad line never produces an
 * entry.
 */
package com.galtavel.filemanager.android.engine.filesystem;

import android.util.Log;

import com.galtavel.filemanager.ExplorerApplication;
import com.galtavel.filemanager.android.engine.ExplorerHelper;
import com.galtavel.filemanager.android.engine.filesystem.compress.DecompressorFactory;

import java.security.InvalidParameterException;

public class LinuxFileEntry extends ExplorerEntry {
    /**
     * Group name, taken from the token right after the owner.
     */
    protected String mGroup;
    /**
     * The raw listing line, kept so the parser can tokenize it and include it in exception
     * messages.
     */
    private String mLinuxInfo;
    private String mOwner;

    /**
     * Throws InvalidParameterException when the line is missing a required token.
     */
    public LinuxFileEntry(String parentPath, String linuxFileInfo) {
        parse(parentPath, linuxFileInfo);
    }

    /**
     * mLinuxInfo must be set before either parser runs, because both tokenize mLinuxInfo rather
     * than their argument.
     */
    private void parse(String parentPath, String linuxFileInfo) {
        this.mParent = parentPath;
        this.mLinuxInfo = linuxFileInfo;
        switch (ExplorerApplication.ROM.getModVersion()) {
            case CyanogenMod:
                parseCyanogenModRom(linuxFileInfo);
                break;

            default:
                parseRegularRom(linuxFileInfo);
                break;
        }
    }

    /**
     * Layout: permissions, a skipped token, owner, group, then a size token for files or a skipped
     * token otherwise, three date tokens, and the name.
     */
    private void parseCyanogenModRom(String linuxFileInfo) {
        ExplorerHelper.Parser parser = new ExplorerHelper.Parser(this.mLinuxInfo);
        this.mPermission = parser.next();
        // A null token means the line is malformed: the raw line is logged and the constructor
        // fails. Every required token below follows the same rule.
        if (this.mPermission == null) {
            Log.e("LINUX_INFO_PARSE", linuxFileInfo);
            throw new InvalidParameterException(this.mLinuxInfo);
        }
        // Only '-', 'd' and 'l' set a type; any other leading character leaves mBasicType as it
        // was.
        switch (this.mPermission.charAt(0)) {
            case '-':
                this.mBasicType = FileType.FILE;
                break;
            case 'd':
                this.mBasicType = FileType.DIRECTORY;
                break;
            case 'l':
                this.mBasicType = FileType.LINK;
                break;
            default:
                break;
        }
        // Skips the token between the permissions and the owner.
        parser.next();
        this.mOwner = parser.next();
        if (this.mOwner == null) {
            Log.e("LINUX_INFO_PARSE", linuxFileInfo);
            throw new InvalidParameterException(this.mLinuxInfo);
        }
        this.mGroup = parser.next();
        if (this.mGroup == null) {
            Log.e("LINUX_INFO_PARSE", linuxFileInfo);
            throw new InvalidParameterException(this.mLinuxInfo);
        }
        // This check must come after the type switch; for a file the next token is its size.
        if (isFile()) {
            String size = parser.next();
            if (size == null) {
                Log.e("LINUX_INFO_PARSE", linuxFileInfo);
                throw new InvalidParameterException(this.mLinuxInfo);
            }
            // A size that is not numeric is only logged, so mSize keeps its previous value and
            // parsing continues.
            try {
                this.mSize = Long.parseLong(size);
            } catch (NumberFormatException e) {
                Log.e("LINUX_INFO_PARSE", linuxFileInfo);
            }
        } else {
            // In this layout a non-file entry still has a token in the size position, so it is
            // consumed to keep the date tokens aligned.
            parser.next();
        }
        String month = parser.next();
        if (month == null) {
            Log.e("LINUX_INFO_PARSE", linuxFileInfo);
            throw new InvalidParameterException(this.mLinuxInfo);
        }
        String day = parser.next();
        if (day == null) {
            Log.e("LINUX_INFO_PARSE", linuxFileInfo);
            throw new InvalidParameterException(this.mLinuxInfo);
        }
        String year = parser.next();
        if (year == null) {
            Log.e("LINUX_INFO_PARSE", linuxFileInfo);
            throw new InvalidParameterException(this.mLinuxInfo);
        }
        // The three date tokens are joined with single spaces into the displayed modification
        // time.
        this.mModifiedTime = String.format("%s %s %s", new Object[]{month, day, year});
        if (this.mBasicType == FileType.LINK) {
            // For a link, the name is read with "->" passed as the delimiter; one token is then
            // skipped and the rest of the line becomes the link source.
            this.mName = parser.next("->");
            if (this.mName == null) {
                Log.e("LINUX_INFO_PARSE", linuxFileInfo);
                throw new InvalidParameterException(this.mLinuxInfo);
            }
            parser.next();
            this.mLinkSource = parser.nextToEnd();
        } else {
            this.mName = parser.nextToEnd();
        }
        // A leading dot marks the entry hidden. The two calls after it receive the whole entry, so
        // they must stay after the name and type are set.
        this.mIsHidden = this.mName.startsWith(".");
        this.mIsCompressed = DecompressorFactory.canDecompressed(this);
        this.mFileType = ExplorerZipEntry.getType(this);
    }

    /**
     * Same as the other layout except that there is no token before the owner, only files have a
     * size token, and the time is two tokens instead of three.
     */
    private void parseRegularRom(String linuxFileInfo) {
        ExplorerHelper.Parser parser = new ExplorerHelper.Parser(this.mLinuxInfo);
        this.mPermission = parser.next();
        if (this.mPermission == null) {
            Log.e("LINUX_INFO_PARSE", linuxFileInfo);
            throw new InvalidParameterException(this.mLinuxInfo);
        }
        switch (this.mPermission.charAt(0)) {
            case '-':
                this.mBasicType = FileType.FILE;
                break;
            case 'd':
                this.mBasicType = FileType.DIRECTORY;
                break;
            case 'l':
                this.mBasicType = FileType.LINK;
                break;
            default:
                break;
        }
        this.mOwner = parser.next();
        if (this.mOwner == null) {
            Log.e("LINUX_INFO_PARSE", linuxFileInfo);
            throw new InvalidParameterException(this.mLinuxInfo);
        }
        this.mGroup = parser.next();
        if (this.mGroup == null) {
            Log.e("LINUX_INFO_PARSE", linuxFileInfo);
            throw new InvalidParameterException(this.mLinuxInfo);
        }
        // Here non-files have no size token, so nothing is skipped and the next token is already
        // the date.
        if (isFile()) {
            String size = parser.next();
            if (size == null) {
                Log.e("LINUX_INFO_PARSE", linuxFileInfo);
                throw new InvalidParameterException(this.mLinuxInfo);
            }
            try {
                this.mSize = Long.parseLong(size);
            } catch (NumberFormatException e) {
                Log.e("LINUX_INFO_PARSE", linuxFileInfo);
            }
        }
        String date = parser.next();
        if (date == null) {
            Log.e("LINUX_INFO_PARSE", linuxFileInfo);
            throw new InvalidParameterException(this.mLinuxInfo);
        }
        String time = parser.next();
        if (time == null) {
            Log.e("LINUX_INFO_PARSE", linuxFileInfo);
            throw new InvalidParameterException(this.mLinuxInfo);
        }
        // Date and time are joined with one space, giving a two-part modification time.
        this.mModifiedTime = String.format("%s %s", new Object[]{date, time});
        if (this.mBasicType == FileType.LINK) {
            this.mName = parser.next("->");
            if (this.mName == null) {
                Log.e("LINUX_INFO_PARSE", linuxFileInfo);
                throw new InvalidParameterException(this.mLinuxInfo);
            }
            parser.next();
            this.mLinkSource = parser.nextToEnd();
        } else {
            this.mName = parser.nextToEnd();
        }
        this.mIsHidden = this.mName.startsWith(".");
        this.mIsCompressed = DecompressorFactory.canDecompressed(this);
        this.mFileType = ExplorerZipEntry.getType(this);
    }

    public String getOwner() {
        return this.mOwner;
    }

    public String getGroup() {
        return this.mGroup;
    }
}
