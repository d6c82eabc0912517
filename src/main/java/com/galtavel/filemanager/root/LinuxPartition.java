package com.galtavel.filemanager.root;

/**
 * One mounted partition: where it is mounted and whether it is mounted read-only or read-write.
 */
public class LinuxPartition {
	public enum LinuxPermission {
		READ_ONLY, READ_WRITE
	}

	private String mMountPath;
	private LinuxPermission mPermission;

	public LinuxPartition(String mountPath, LinuxPermission permission) {
		mMountPath = mountPath;
		mPermission = permission;
	}

	public String getMountPath() {
		return mMountPath;
	}

	public LinuxPermission getPermission() {
		return mPermission;
	}
}
