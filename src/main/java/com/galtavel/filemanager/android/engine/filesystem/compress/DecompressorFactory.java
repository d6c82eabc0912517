/*
 * Picks an archive reader from the file's extension. canDecompressed accepts zip, gz and gzip.
 * getDecompressor returns GZIP for gz and gzip and ZIP for any other extension, so a caller should
 * check canDecompressed first.
 */
package com.galtavel.filemanager.android.engine.filesystem.compress;

import com.galtavel.filemanager.android.engine.filesystem.ExplorerEntry;
import com.galtavel.filemanager.android.engine.filesystem.ExplorerGZipEntry;
import com.galtavel.filemanager.android.engine.filesystem.ExplorerZipEntry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Lists what an archive holds: every entry of a zip file, or the one file inside a gzip file.
 */
public class DecompressorFactory {
	public interface Decompressor {
		ArrayList<ExplorerEntry> getChild(ExplorerEntry archive) throws IOException;
	}

	private static final Decompressor ZIP = new Decompressor() {
		@Override
		public ArrayList<ExplorerEntry> getChild(ExplorerEntry archive) throws IOException {
			ArrayList<ExplorerEntry> ret = new ArrayList<ExplorerEntry>();
			// Opens the archive by its path; the finally block closes it even when the listing
			// throws.
			ZipFile zip = new ZipFile(archive.getPath());
			try {
				Enumeration<? extends ZipEntry> entries = zip.entries();
				while (entries.hasMoreElements())
					ret.add(new ExplorerZipEntry(archive.getPath(), entries.nextElement().getName()));
			} finally {
				zip.close();
			}
			return ret;
		}
	};

	private static final Decompressor GZIP = new Decompressor() {
		@Override
		public ArrayList<ExplorerEntry> getChild(ExplorerEntry archive) {
			ArrayList<ExplorerEntry> ret = new ArrayList<ExplorerEntry>();
			ret.add(new ExplorerGZipEntry(archive));
			return ret;
		}
	};

	/**
	 * Lower-casing first makes "GZ" and "GZip" match as well.
	 */
	private static boolean isGZip(ExplorerEntry file) {
		String ext = file.getExtension().toLowerCase();
		return ext.equals("gz") || ext.equals("gzip");
	}

	public static boolean canDecompressed(ExplorerEntry file) {
		return isGZip(file) || file.getExtension().equalsIgnoreCase("zip");
	}

	public static Decompressor getDecompressor(ExplorerEntry file) {
		return isGZip(file) ? GZIP : ZIP;
	}
}
