package com.galtavel.filemanager.root;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Finds the partition a path lies on from the mount table (/proc/mounts), read afresh each time
 * since a remount changes it.
 */
public class PartitionManager {
	private static PartitionManager mInstance = null;

	public static synchronized PartitionManager getInstance() {
		if (mInstance == null)
			mInstance = new PartitionManager();
		return mInstance;
	}

	/** The partition with the longest mount path holding the path; null when none is found. */
	public LinuxPartition getPartition(String path) {
		LinuxPartition ret = null;
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/mounts"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					// device, mount path, type, options, ...
					String[] fields = line.split(" ");
					if (fields.length < 4)
						continue;
					String mount = fields[1];
					boolean holds = path.equals(mount) || mount.equals("/")
							|| path.startsWith(mount + "/");
					if (holds && (ret == null || mount.length() > ret.getMountPath().length())) {
						boolean readOnly = ("," + fields[3] + ",").contains(",ro,");
						ret = new LinuxPartition(mount, readOnly ?
								LinuxPartition.LinuxPermission.READ_ONLY : LinuxPartition.LinuxPermission.READ_WRITE);
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			return null;
		}
		return ret;
	}
}
