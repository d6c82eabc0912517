/*
 * Sorts the list in place with one comparator. The comparator compares by the chosen key and falls
 * back to a case-insensitive name comparison.
 */
package com.galtavel.filemanager.android.engine.sorter;

import com.galtavel.filemanager.android.engine.filesystem.ExplorerEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Sorts entries folders first, then by name (101), size (102), type (103) or last modified time
 * (104), each ascending, ties by name.
 */
public class FileSorter {
	public static void sort(ArrayList<ExplorerEntry> files, final int sortType) {
		Collections.sort(files, new Comparator<ExplorerEntry>() {
			@Override
			public int compare(ExplorerEntry a, ExplorerEntry b) {
				// Folders always come before files, whatever the sort type.
				if (a.isDirectory() != b.isDirectory())
					return a.isDirectory() ? -1 : 1;
				int ret;
				switch (sortType) {
				case 102:
					ret = Long.compare(a.getSize(), b.getSize());
					break;
				case 103:
					ret = a.getExtension().compareToIgnoreCase(b.getExtension());
					break;
				case 104:
					ret = Long.compare(a.getFile().lastModified(), b.getFile().lastModified());
					break;
				default:
					// 101 and unknown codes leave ret at 0, so the names decide the order; for
					// 102, sizes of 10 and 20 bytes give -1.
					ret = 0;
					break;
				}
				return ret != 0 ? ret : a.getName().compareToIgnoreCase(b.getName());
			}
		});
	}
}
