package com.galtavel.filemanager.root;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Runs shell commands as root through su. Without an su binary, or when su refuses, every command
 * fails and the callers keep to plain file access.
 */
public class ShellInterface {
	private static final String[] SU_PATHS = { "/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su" };

	private static Boolean sSuAvailable = null;

	private static String findSu() {
		for (String path : SU_PATHS)
			if (new File(path).exists())
				return path;
		return null;
	}

	/** Whether su is there and grants root; asked once per process. */
	public static synchronized boolean isSuAvailable() {
		if (sSuAvailable == null) {
			String id = getProcessOutput("id");
			sSuAvailable = id != null && id.contains("uid=0");
		}
		return sSuAvailable;
	}

	/** The standard output of a command run as root, or null when it could not run or failed. */
	public static String getProcessOutput(String command) {
		String su = findSu();
		if (su == null)
			return null;
		try {
			Process process = Runtime.getRuntime().exec(su);
			OutputStream stdin = process.getOutputStream();
			stdin.write((command + "\nexit\n").getBytes());
			stdin.close();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream stdout = process.getInputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = stdout.read(buffer)) != -1)
				out.write(buffer, 0, count);
			return process.waitFor() == 0 ? out.toString() : null;
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean runCommand(String command) {
		return getProcessOutput(command) != null;
	}

	/** Puts a path in single quotes for the shell. */
	static String quote(String path) {
		return "'" + path.replace("'", "'\\''") + "'";
	}
}
