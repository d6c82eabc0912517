package com.galtavel.filemanager.android.engine.filesystem;

import java.io.IOException;

public class ExplorerEntryFactory {
	public static ExplorerEntry createFile(String path) {
		ExplorerEntry ret = null;
		String tmp = path.replace("file://", "");
		int pos = tmp.indexOf(':');
		if (pos != -1) {
			String part1 = tmp.substring(0, pos);
			String part2 = tmp.substring(pos + 1);
			try {
				// Gzip holds a single stream, so the part after the colon is ignored; other
				// archives are opened as zip and a failure to open yields null.
				if (part1.toLowerCase().endsWith(".gzip") ||
						part1.toLowerCase().endsWith(".gz"))
					ret = new ExplorerGZipEntry(part1);
				else
					ret = new ExplorerZipEntry(part1, part2);
			} catch (IOException e) {}
		} else
			ret = new FileEntry(tmp);
		return ret;
	}
}
