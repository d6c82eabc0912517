package com.galtavel.filemanager.root;

import java.io.File;
import java.io.IOException;

/**
 * File system changes run as root through su: remount, chmod, listing. Files and folders are made
 * with plain file access first, through su only where that fails.
 */
public class FileSysModifier {
	public static boolean remount(String mountPath, LinuxPartition.LinuxPermission permission) {
		String mode = permission == LinuxPartition.LinuxPermission.READ_ONLY ? "ro" : "rw";
		return ShellInterface.runCommand("mount -o remount," + mode + " " + ShellInterface.quote(mountPath));
	}

	public static boolean changeMode(String path, String mode) {
		return ShellInterface.runCommand("chmod " + mode + " " + ShellInterface.quote(path));
	}

	public static boolean makeFile(String path) {
		try {
			if (new File(path).createNewFile())
				return true;
		} catch (IOException e) {}
		return ShellInterface.runCommand("touch " + ShellInterface.quote(path));
	}

	public static boolean makeDir(String path) {
		return new File(path).mkdir() || ShellInterface.runCommand("mkdir " + ShellInterface.quote(path));
	}

	/** The `ls -l` lines of a folder, or null when su is missing or the listing failed. */
	public static String listFile(String path) {
		return ShellInterface.getProcessOutput("ls -l " + ShellInterface.quote(path));
	}
}
