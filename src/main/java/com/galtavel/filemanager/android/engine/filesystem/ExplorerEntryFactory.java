package com.galtavel.filemanager.android.engine.filesystem;

import java.io.IOException;

public class ExplorerEntryFactory {
	public static ExplorerEntry createFile(String path) {
		ExplorerEntry ret = null;
		String filePath = path.replace("file://", "");
		int pos = filePath.indexOf(':');
		if (pos != -1) {
			String archivePath = filePath.substring(0, pos);
			String entryName = filePath.substring(pos + 1);
			try {
				// Gzip holds a single stream, so the part after the colon is ignored; other
				// archives are opened as zip and a failure to open yields null.
				if (archivePath.toLowerCase().endsWith(".gzip") ||
						archivePath.toLowerCase().endsWith(".gz"))
					ret = new ExplorerGZipEntry(archivePath);
				else
					ret = new ExplorerZipEntry(archivePath, entryName);
			} catch (IOException e) {}
		} else
			ret = new FileEntry(filePath);
		return ret;
	}
}
