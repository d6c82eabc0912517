package com.galtavel.filemanager.android.engine;

import android.content.Context;

import com.galtavel.filemanager.android.engine.filesystem.ExplorerEntry;
import com.galtavel.filemanager.android.engine.filesystem.FileEntry;

import java.io.File;
import java.util.ArrayList;

/**
 * Where one explorer view stands: a history of browsed entries with the current slot, and the
 * list position remembered for each slot.
 */
public class Explorer {
	private ArrayList<ExplorerEntry> mHistory = new ArrayList<ExplorerEntry>();
	private ArrayList<Integer> mPositions = new ArrayList<Integer>();
	private int mCurrent = -1;

	public Explorer(Context context) {
	}

	/**
	 * Opens an entry as a new history slot after the current one, dropping the forward history;
	 * the entry already current adds nothing.
	 */
	public void goTo(ExplorerEntry entry) {
		if (entry.equals(getCurrentFile()))
			return;
		while (mHistory.size() > mCurrent + 1) {
			mHistory.remove(mHistory.size() - 1);
			mPositions.remove(mPositions.size() - 1);
		}
		mHistory.add(entry);
		mPositions.add(0);
		mCurrent++;
	}

	/**
	 * Goes to the start-up folder of the preferences; when it is no folder, stays put, or opens the
	 * root when nothing is open yet.
	 */
	public boolean goToStartUp() {
		ExplorerEntry home = new FileEntry(ExplorerPreference.getInstance().getStartUpDirPath());
		if (!home.isDirectory()) {
			if (getCurrentFile() != null)
				return false;
			home = new FileEntry(File.separator);
		}
		goTo(home);
		return true;
	}

	public ExplorerEntry getCurrentFile() {
		return mCurrent < 0 ? null : mHistory.get(mCurrent);
	}

	public boolean moveHistoryBack() {
		if (mCurrent <= 0)
			return false;
		mCurrent--;
		return true;
	}

	public boolean moveHistoryNext() {
		if (mCurrent >= mHistory.size() - 1)
			return false;
		mCurrent++;
		return true;
	}

	/** Opens the parent of the current entry as a new history slot; false at the root. */
	public boolean backToParent() {
		ExplorerEntry current = getCurrentFile();
		ExplorerEntry parent = current == null ? null : current.getParent();
		if (parent == null)
			return false;
		goTo(parent);
		return true;
	}

	public int getCurrentPosition() {
		return mCurrent < 0 ? 0 : mPositions.get(mCurrent);
	}

	public void setCurrentPosition(int position) {
		if (mCurrent >= 0)
			mPositions.set(mCurrent, position);
	}
}
