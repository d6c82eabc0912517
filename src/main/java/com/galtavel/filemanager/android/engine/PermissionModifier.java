/*
 * Gives the app access to an entry it cannot read or write by using root tools, and can later undo
 * that change. The read and write getters return true at once when access already exists.
 * Otherwise, when su is available, getPermission remounts a read-only partition as read-write,
 * sets the file mode to 777, and records the file and partition it touched. restorePermission
 * reapplies the recorded mode and mount state, so it acts only after an escalation on the same
 * instance.
 */
package com.galtavel.filemanager.android.engine;

import com.galtavel.filemanager.android.engine.filesystem.ExplorerEntry;
import com.galtavel.filemanager.root.FileSysModifier;
import com.galtavel.filemanager.root.LinuxPartition;
import com.galtavel.filemanager.root.PartitionManager;
import com.galtavel.filemanager.root.ShellInterface;

public class PermissionModifier {
    private ExplorerEntry mModifiedFile = null;
    private String mSavedFilePermission;

    /**
     * Set only when getPermission remounted a read-only partition. It stays null otherwise, so
     * restorePermission skips the remount.
     */
    private LinuxPartition mModifiedPartion = null;
    private LinuxPartition.LinuxPermission mSavedPartionPermission;

    public boolean getWritePermission(ExplorerEntry entry) {
        if (entry.canWrite())
            return true;

        return getPermission(entry);
    }

    public boolean getReadPermission(ExplorerEntry entry) {
        if (entry.canRead())
            return true;

        return getPermission(entry);
    }

    /**
     * Only checks current access; unlike the other two getters it never attempts escalation.
     */
    public boolean getReadWritePermission(ExplorerEntry entry) {
        return entry.canRead() && entry.canWrite();
    }

    private boolean getPermission(ExplorerEntry entry) {
        boolean result = false;

        if (ShellInterface.isSuAvailable()) {
            LinuxPartition partition = PartitionManager.getInstance().getPartition(entry.getPath());

            if (partition != null) {
                if (partition.getPermission() == LinuxPartition.LinuxPermission.READ_ONLY) {
                    if (!FileSysModifier.remount(partition.getMountPath(), LinuxPartition.LinuxPermission.READ_WRITE)) {
                        return false;
                    }
                    mSavedPartionPermission = LinuxPartition.LinuxPermission.READ_ONLY;
                    mModifiedPartion = partition;
                }
            }

            if (FileSysModifier.changeMode(entry.getPath(), "777")) {
                mSavedFilePermission = entry.getPermissionHex();
                mModifiedFile = entry;
                result = true;
            }
        }

        return result;
    }

    public void restorePermission() {
        if (mModifiedFile != null && ExplorerEntry.isExists(mModifiedFile.getPath())) {
            FileSysModifier.changeMode(mModifiedFile.getPath(), mSavedFilePermission);
        }

        if (mModifiedPartion != null) {
            FileSysModifier.remount(mModifiedPartion.getMountPath(), mSavedPartionPermission);
        }
    }

}
