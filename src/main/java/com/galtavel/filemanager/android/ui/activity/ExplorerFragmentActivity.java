/*
 * Hosts the main explorer screen: a path bar, an explorer pane, and, in the dual layout, a left
 * pane plus a switcher between the explorer and a file viewer. load() resolves links and routes
 * each entry by its default action to browse(), view() or the retained fragment. browse() and
 * view() keep the path bar, the left pane and mShowingFragment in step. mShowingFragment then
 * decides the menu, the back key and getCurrentFile(). The bookmark and search screens return a
 * "bookmarkPath" extra, which is loaded on return. Configuration changes rebuild the UI, and the
 * rebuild waits for onResume if state was already saved.
 */
package com.galtavel.filemanager.android.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ViewSwitcher;

import com.galtavel.filemanager.ExplorerApplication;
import com.galtavel.filemanager.R;
import com.galtavel.filemanager.android.engine.ExplorerConfig;
import com.galtavel.filemanager.android.engine.ExplorerPreference;
import com.galtavel.filemanager.android.engine.IFileViewer;
import com.galtavel.filemanager.android.engine.filesystem.ExplorerEntry;
import com.galtavel.filemanager.android.engine.filesystem.ExplorerEntryFactory;
import com.galtavel.filemanager.android.ui.dialog.DialogUtil;
import com.galtavel.filemanager.android.ui.dialog.InputDialog;
import com.galtavel.filemanager.android.ui.fragment.ExplorerFragment;
import com.galtavel.filemanager.android.ui.fragment.ExplorerRetainFragment;
import com.galtavel.filemanager.android.ui.fragment.FilePathFragment;
import com.galtavel.filemanager.android.ui.fragment.SimpleExplorerFragment;
import com.galtavel.filemanager.android.ui.fragment.ViewerFragment;
import com.galtavel.filemanager.android.ui.fragment.viewer.ViewerFactory;
import com.galtavel.filemanager.root.ShellInterface;

import org.dalritro.ad.AdmobHelper;

public class ExplorerFragmentActivity extends FragmentActivity implements
		IFileViewer {
	/**
	 * The request codes tell results apart in onActivityResult; bookmark and search results are
	 * handled the same way.
	 */
	public static final int REQUEST_BOOKMARK = 201;
	/**
	 * The same key carries a start path into the retained fragment's arguments and into
	 * ViewerActivity extras.
	 */
	public static final String PATH = "path";
	private static final int REQUEST_PREFERENCE = 200;
	private static final int REQUEST_SEARCH = 202;
	public static final String AD_ID = "YOUR_AD_UNIT_ID" ;

	/**
	 * Read once in onCreate; isDualPane is later derived from the inflated layout instead.
	 */
	private boolean dualPortrait;
	private boolean dualLandscape;
	private boolean isDualPane;
	private ViewSwitcher mViewerSwitcher;
	/**
	 * Either mExplorerFragment or the viewer in the right pane; comparing identity with
	 * mExplorerFragment tells whether a viewer is showing.
	 */
	private ViewerFragment mShowingFragment;
	private ExplorerFragment mExplorerFragment;
	private SimpleExplorerFragment mSubExplorerFragment;
	private ExplorerRetainFragment mExplorerRetainer;
	private FilePathFragment mFilePathFragment;
	private ViewerFragment mViewer;
	/**
	 * True from onSaveInstanceState until the next onStart or onResume; meanwhile a UI rebuild is
	 * parked in pendingFragmentCommit, and a later one replaces an earlier one.
	 */
	private boolean stateSaved;
	private Runnable pendingFragmentCommit;
	private AdmobHelper mAdHelper;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setTheme(ExplorerPreference.getInstance().getTheme());
		dualPortrait = ExplorerPreference.getInstance().isPortaitDual();
		dualLandscape = ExplorerPreference.getInstance().isLandscapeDual();

		// setting retainer fragment
		mExplorerRetainer = new ExplorerRetainFragment();
		Intent intent = getIntent();
		if (intent != null) {
			Uri uri = intent.getData();
			// Only a VIEW intent with data gives a start path, taken from the Uri's path part.
			if (uri != null
					&& intent.getAction().equals(Intent.ACTION_VIEW)) {
				Bundle data = new Bundle();
				data.putString(ExplorerFragmentActivity.PATH, uri.getPath());
				mExplorerRetainer.setArguments(data);
			}
		}
		this.getSupportFragmentManager().beginTransaction()
				.add(mExplorerRetainer, "explorerRetainer").commit();

		// check first run
		if (ExplorerPreference.getInstance().isFirstRun()) {
			// The flag is cleared before the question is shown, so it is asked at most once.
			ExplorerPreference.getInstance().setFirstRun(false);
			runFirstTime();
		} else {
			setupUI();
		}
	}

	private void runFirstTime() {
		// The native-mode question is offered only when su is available; otherwise the UI is built
		// at once.
		if (ShellInterface.isSuAvailable()) {
			DialogUtil.showConfirm(this, getString(R.string.use_native_mode),
					getString(R.string.active_native_mode_msg),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							// The positive case falls through, so both answers dismiss and build
							// the UI; only the positive one turns native mode on.
							case DialogInterface.BUTTON_POSITIVE:
								ExplorerPreference.getInstance()
										.activeNativeMode(true);
							case DialogInterface.BUTTON_NEGATIVE:
								dialog.dismiss();
								setupUI();
								break;
							}
						}
					});
		} else {
			setupUI();
		}
	}

	/**
	 * Each call makes new fragments and replaces those in the containers, and it resets
	 * mShowingFragment to the explorer.
	 */
	public void setupUI() {
		int layout;
		// Landscape with dualLandscape true inflates the dual layout; portrait with dualPortrait
		// false inflates the single one.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (dualLandscape)
				layout = R.layout.activity_explorer_fragment_dual;
			else
				layout = R.layout.activity_explorer_fragment;
		} else {
			if (dualPortrait)
				layout = R.layout.activity_explorer_fragment_dual;
			else
				layout = R.layout.activity_explorer_fragment;
		}
		
		setContentView(layout);
		
		mAdHelper = new AdmobHelper(this);
		
		mAdHelper.setup(findViewById(R.id.ad_container), AD_ID, AdmobHelper.HAS_ADS);

		// A layout counts as dual when it has a layout_left container, whatever the preference
		// flags say.
		isDualPane = findViewById(R.id.layout_left) != null;
		mViewerSwitcher = findViewById(R.id.switcher_viewer);

		FragmentTransaction fTransaction = this.getSupportFragmentManager()
				.beginTransaction();
		// add file path bar
		mFilePathFragment = new FilePathFragment();
		fTransaction.replace(R.id.layout_file_path, mFilePathFragment);

		if (isDualPane) {
			mSubExplorerFragment = new SimpleExplorerFragment();
			fTransaction.replace(R.id.layout_left, mSubExplorerFragment);
		}
		mExplorerFragment = new ExplorerFragment();
		mShowingFragment = mExplorerFragment;
		fTransaction.replace(R.id.layout_brower_host, mExplorerFragment);
		// The commit is scheduled, not run immediately, so the fragments attach afterwards.
		fTransaction.commit();
	}

	@Override
	public ExplorerEntry getCurrentFile() {
		// While a viewer shows, this returns the viewed file rather than the explorer's folder.
		return mShowingFragment.getCurrentFile();
	}

	protected ViewerFragment getShowingFragment() {
		return mShowingFragment;
	}

	@Override
	public void refresh() {
		// Reloads through load(), so a shown viewer goes through view() again.
		load(getCurrentFile(), null);
	}

	@Override
	public void load(final ExplorerEntry file, final Fragment caller) {
		if (file.isLink()) {
			// a sym link to other file or folder
			load(file.getSrcLink(), caller);
		} else {
			// The entry's default action picks the route; install and any other action go to the
			// retained fragment's doAction.
			switch (file.getDefaultAction()) {
			case R.id.action_install:
				mExplorerRetainer.doAction(R.id.action_install, file);
				break;
			case R.id.action_browse:
				browse(file, caller);
				break;
			case R.id.action_view:
				view(file, caller);
				break;
			default:
				mExplorerRetainer.doAction(file.getDefaultAction(), file);
				break;
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true makes the menu exist; its items are filled in each time by
		// onPrepareOptionsMenu.
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The explorer's menu, or the viewed file's while a dual-pane viewer shows.
		menu.clear();
		getMenuInflater().inflate(mShowingFragment == mExplorerFragment ? R.menu.option_menu_explorer_directory
				: R.menu.option_menu_explorer_file, menu);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// No helper yet while the first-run question is still open.
		if (mAdHelper != null)
			mAdHelper.onDestroy();
		super.onDestroy();
	}

	@Override
	public void browse(ExplorerEntry file, Fragment caller) {
		// Entries that cannot be browsed are ignored.
		if (file.canBrowse()) {
			mExplorerFragment.load(file, caller);
			mFilePathFragment.load(file, caller);
			// When the left pane is locked it keeps its own folder.
			if (isDualPane && !ExplorerPreference.getInstance().isLockLeft()) {// in
																				// case
																				// there
																				// are
																				// 2
																				// panes
																				// on
																				// the
																				// screen
				mSubExplorerFragment.load(file, caller);
			}
			// Child 0 is the explorer and child 1 the viewer.
			mViewerSwitcher.setDisplayedChild(0);
			mShowingFragment = mExplorerFragment;
		}
	}

	@Override
	public void view(ExplorerEntry file, Fragment caller) {
		// Directories are ignored here; a file with no viewer is handed to excute.
		if (!file.isDirectory()) {
			if ((mViewer = ViewerFactory.getViewer(file)) != null) {
				// Dual pane shows the viewer in the switcher; single pane opens ViewerActivity
				// with the path.
				if (isDualPane) {
					// update file path bar
					mFilePathFragment.load(file, caller);

					// update left
					mSubExplorerFragment.load(file, caller);

					// change viewer
					this.getSupportFragmentManager().beginTransaction()
							.replace(R.id.layout_viewer_host, mViewer).commit();
					mViewerSwitcher.setDisplayedChild(1);
					mShowingFragment = mViewer;
				} else { // single pane
					startActivity(new Intent(this, ViewerActivity.class)
							.putExtra(ExplorerFragmentActivity.PATH,
									file.getPath()));
				}
			} else {
				// unknown file type
				file.excute(this);
			}
		}
	}

	 @Override
	 public void onConfigurationChanged(Configuration newConfig) {
	 super.onConfigurationChanged(newConfig);
	 // A rebuild commits fragment transactions, which the FragmentManager rejects after state is
	 // saved, so it is queued for onResume.
	 if(stateSaved)
	 pendingFragmentCommit =
	 new Runnable() {
	
	 @Override
	 public void run() {
	 setupUI() ;
	 }
	 };
	 else setupUI() ;
	 }
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		stateSaved = true;
	}
	
	@Override
	protected void onStart() { 
		super.onStart();
		stateSaved = false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		stateSaved = false;
		//execute work if existed
		if (pendingFragmentCommit != null) {
			pendingFragmentCommit.run();
			pendingFragmentCommit = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while a viewer shows returns to the explorer and resyncs the path bar and left pane
		// to its folder, without leaving the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& mShowingFragment != mExplorerFragment) {
			mViewerSwitcher.setDisplayedChild(0);
			mShowingFragment = mExplorerFragment;
			mFilePathFragment.load(mShowingFragment.getCurrentFile(), null);
			if (isDualPane)
				mSubExplorerFragment.load(mShowingFragment.getCurrentFile(),
						null);
			return true;
		} else if (mExplorerFragment != null
				&& mExplorerFragment.onKeyDown(keyCode, event))
			return true;
		// handle root case
		else {
			switch (keyCode) {
			case KeyEvent.KEYCODE_SEARCH:
				SearchActivity.ShowSearchActivity(this, mExplorerFragment
						.getCurrentFile().getPath(), REQUEST_SEARCH);
				return true;
			case KeyEvent.KEYCODE_BACK:
				onExit();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void onExit() {
		// check for exit
		DialogUtil.showConfirm(this, getString(R.string.app_name),
				getString(R.string.msg_exit_confirm),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							// With remember-home on, the current folder becomes the startup path
							// before the process ends.
							if (ExplorerPreference.getInstance()
									.getRememberHome()) {
								// save last location
								ExplorerPreference.getInstance()
										.setStartUpDirPath(
												mExplorerFragment
														.getCurrentFile()
														.getPath());
							}
							// The whole process is ended, not just this activity.
							System.exit(0);
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							dialog.dismiss();
							break;
						}
					}
				});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The showing fragment gets the first chance at each menu item.
		if (mShowingFragment.onOptionsItemSelected(item))
			return true;
		switch (item.getItemId()) {
		case R.id.option_create_file:
			final InputDialog dialog = new InputDialog(this);
			dialog.setOkTask(new Runnable() {
				@Override
				public void run() {
					// The input is trimmed; an empty name or one already in the current folder
					// shows a message and leaves the dialog open, since dismiss runs only in the
					// last branch.
					String input = dialog.GetInputText().trim();
					if (input.length() == 0) {
						DialogUtil.showMessage(
								ExplorerFragmentActivity.this,
								null,
								ExplorerFragmentActivity.this
										.getString(R.string.msg_empty_file_name));
					} else if (ExplorerEntry.isExists(mExplorerFragment
							.getCurrentFile().getPath(), input)) {
						DialogUtil.showMessage(
								ExplorerFragmentActivity.this,
								null,
								ExplorerFragmentActivity.this
										.getString(R.string.msg_name_existed));
					} else {
						if (ExplorerEntry.createFile(
								mExplorerFragment.getCurrentFile(), input)) {
							DialogUtil.showToast(
									ExplorerFragmentActivity.this,
									R.string.done);
							refresh();
						} else {
							String message = ExplorerApplication.ResourceManager
									.getString(R.string.msg_cant_create_file);
							// The failure message has the untrimmed input put into the resource's
							// placeholder.
							message = String
									.format(message, dialog.GetInputText());
							DialogUtil.showToast(
									ExplorerFragmentActivity.this, message);
						}
						// Reached on success and on failure alike.
						dialog.dismiss();
					}
				}
			});
			dialog.showDialog(getString(R.string.file), "");
			break;
		case R.id.option_create_directory:
			// The same checks as for a file, but createDirectory is used.
			final InputDialog createFolderDialog = new InputDialog(this);
			createFolderDialog.setOkTask(new Runnable() {
				@Override
				public void run() {
					String input = createFolderDialog.GetInputText().trim();
					if (input.length() == 0) {
						DialogUtil.showMessage(
								ExplorerFragmentActivity.this,
								null,
								ExplorerFragmentActivity.this
										.getString(R.string.msg_empty_file_name));
					} else if (ExplorerEntry.isExists(mExplorerFragment
							.getCurrentFile().getPath(), input)) {
						DialogUtil.showMessage(
								ExplorerFragmentActivity.this,
								null,
								ExplorerFragmentActivity.this
										.getString(R.string.msg_name_existed));
					} else {
						if (ExplorerEntry
								.createDirectory(
										mExplorerFragment.getCurrentFile(),
										input)) {
							DialogUtil.showToast(
									ExplorerFragmentActivity.this,
									R.string.done);
							refresh();
						} else {
							String message = ExplorerApplication.ResourceManager
									.getString(R.string.msg_cant_create_directory);
							message = String.format(message,
									createFolderDialog.GetInputText());
							DialogUtil.showToast(
									ExplorerFragmentActivity.this, message);
						}
						createFolderDialog.dismiss();
					}
				}
			});
			createFolderDialog.showDialog(getString(R.string.directory), "");
			break;
		case R.id.option_search:
			SearchActivity.ShowSearchActivity(this, mExplorerFragment
					.getCurrentFile().getPath(), REQUEST_SEARCH);
			break;
		case R.id.option_bookmark:
			// The chosen path comes back through onActivityResult under REQUEST_BOOKMARK.
			startActivityForResult(
					new Intent(this, BookmarkActivity.class),
					REQUEST_BOOKMARK);
			break;
		case R.id.option_pref:
			startActivityForResult(
					new Intent(this, PrefActivity.class),
					REQUEST_PREFERENCE);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_PREFERENCE:
			// Config is rebuilt from the stored preferences on return, whatever resultCode says.
			ExplorerPreference pref = ExplorerPreference.getInstance();
			ExplorerConfig newConfig = new ExplorerConfig();
			newConfig.showHidden = pref.getShowHidden();
			newConfig.viewType = pref.getViewStyle();
			newConfig.sortType = pref.getSortType();
			mExplorerFragment.onConfigChange(newConfig);
			break;
		// bookmark or search result
		case REQUEST_BOOKMARK:
		case REQUEST_SEARCH:
			// Leaving the bookmark screen without a choice sets no result, so data is null and
			// nothing loads.
			if (data != null) {
				String bookmarkPath = data.getStringExtra("bookmarkPath");
				if (bookmarkPath != null) {
					// A path that no longer exists is shown with the not-existed message and the
					// path appended after a space.
					if (ExplorerEntry.isExists(bookmarkPath)) {
						ExplorerEntry file = ExplorerEntryFactory
								.createFile(bookmarkPath);
						// Folders load into the explorer; any other file opens ViewerActivity,
						// even in dual pane.
						if (file.canBrowse()) {
							load(file, mExplorerFragment);
						} else {
							// open in the viewer
							startActivity(new Intent(this,
									ViewerActivity.class).putExtra(
									ExplorerFragmentActivity.PATH,
									file.getPath()));
						}
					} else {
						DialogUtil.showMessage(
								this,
								null,
								String.format(
										getString(R.string.msg_file_not_existed)
												+ " %s", bookmarkPath));
					}
				}
			}
			break;
		}
	}
}
