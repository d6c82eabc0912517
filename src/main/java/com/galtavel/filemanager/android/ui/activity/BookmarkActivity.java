/*
 * Shows the saved bookmarks in a list and hands the chosen one back to the screen that started it.
 * A tap puts the entry's path in the result intent under "bookmarkPath" and finishes at once. A
 * long press stores the entry in mSelectingFile, then opens a dialog whose callback either returns
 * that entry the same way or deletes it from the adapter. The path only reaches a caller that
 * started this screen for a result.
 */
package com.galtavel.filemanager.android.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galtavel.filemanager.R;
import com.galtavel.filemanager.android.engine.ExplorerPreference;
import com.galtavel.filemanager.android.engine.filesystem.ExplorerEntry;
import com.galtavel.filemanager.android.ui.adapter.BookmarkAdapter;
import com.galtavel.filemanager.android.ui.dialog.DialogUtil;

import org.dalritro.ad.AdmobHelper;

public class BookmarkActivity extends Activity implements
		DialogInterface.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	/**
	 * Positions in R.array.bookmark_long_click_dialog_items; the dialog passes the chosen item's
	 * index as which, so these must match the array's order.
	 */
	private static final int ACTION_GO_BOOKMARK = 0;
	private static final int ACTION_DELETE_BOOKMARK = 1;

	private BookmarkAdapter mBookmarkAdapter;
	/**
	 * Set by a tap or long press before anything reads it; the dialog callback depends on the long
	 * press having stored it first.
	 */
	private ExplorerEntry mSelectingFile;
	private AdmobHelper mAdHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is applied before the layout is inflated so the views pick it up.
		setTheme(ExplorerPreference.getInstance().getTheme()) ;
		setContentView(R.layout.activity_bookmark);
		
		mAdHelper = new AdmobHelper(this);
		mAdHelper.setup(findViewById(R.id.ad_container), ExplorerFragmentActivity.AD_ID, AdmobHelper.HAS_ADS);
		
		mBookmarkAdapter = new BookmarkAdapter(this);
		((ListView) findViewById(R.id.list_bookmark))
				.setAdapter(mBookmarkAdapter);
		((ListView) findViewById(R.id.list_bookmark))
				.setOnItemClickListener(this);
		((ListView) findViewById(R.id.list_bookmark))
				.setOnItemLongClickListener(this);
	}

	@Override
	protected void onDestroy() {
		mAdHelper.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
		mSelectingFile = (ExplorerEntry) adapter.getItemAtPosition(pos);
		Intent intent = new Intent();
		// The caller reads this key to find the chosen path.
		intent.putExtra("bookmarkPath", mSelectingFile.getPath());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapter, View view, int pos,
			long id) {
		mSelectingFile = (ExplorerEntry) adapter.getItemAtPosition(pos);
		new AlertDialog.Builder(this).setItems(
				getResources().getStringArray(
						R.array.bookmark_long_click_dialog_items), this)
				.create().show();
		// Consumed, so the press does not also count as a click that returns the bookmark.
		return true;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case ACTION_GO_BOOKMARK:
			Intent intent = new Intent();
			intent.putExtra("bookmarkPath",
					mSelectingFile.getPath());
			setResult(RESULT_OK, intent);
			finish();
			break;
		case ACTION_DELETE_BOOKMARK:
			// Only the adapter's list is changed here, and the screen stays open for further
			// picks.
			mBookmarkAdapter.removeBookmark(mSelectingFile);
			DialogUtil.showToast(this, R.string.msg_bookmark_deleted);
			break;
		}
	}
}
