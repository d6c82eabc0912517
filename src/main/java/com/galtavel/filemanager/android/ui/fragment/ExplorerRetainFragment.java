/*
 * Holds the browsing state and runs file operations for the host activity, and the fragment is
 * kept alive across configuration changes. onAttach stores the host as an IFileViewer. onCreate
 * builds the Explorer, starting at the "path" argument or at the startup directory, and sets up
 * the list adapter from preferences. Every file action goes through the inner Modifier. Copy and
 * cut only record the action and the sources and switch to PASTING; a later paste or drag-and-drop
 * drop starts a Move or Copy task. Background tasks report back through ModifierCallBack, which
 * shares Modifier's progress dialog, returns the mode to NORMAL and asks the host to refresh.
 */
package com.galtavel.filemanager.android.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.galtavel.filemanager.ExplorerApplication;
import com.galtavel.filemanager.R;
import com.galtavel.filemanager.android.engine.Explorer;
import com.galtavel.filemanager.android.engine.ExplorerHelper;
import com.galtavel.filemanager.android.engine.ExplorerPreference;
import com.galtavel.filemanager.android.engine.IFileActionExecutor;
import com.galtavel.filemanager.android.engine.IFileViewer;
import com.galtavel.filemanager.android.engine.IOnExplorerModeChangedListener;
import com.galtavel.filemanager.android.engine.database.ExplorerDatabase;
import com.galtavel.filemanager.android.engine.filesystem.ExplorerEntry;
import com.galtavel.filemanager.android.engine.filesystem.ExplorerEntryFactory;
import com.galtavel.filemanager.android.engine.task.CopyTask;
import com.galtavel.filemanager.android.engine.task.DeleteTask;
import com.galtavel.filemanager.android.engine.task.MoveTask;
import com.galtavel.filemanager.android.engine.task.TaskCallBack;
import com.galtavel.filemanager.android.engine.task.UnZipTask;
import com.galtavel.filemanager.android.engine.task.ZipTask;
import com.galtavel.filemanager.android.ui.activity.ViewerActivity;
import com.galtavel.filemanager.android.ui.adapter.ExplorerAdapter;
import com.galtavel.filemanager.android.ui.dad.ExplorerEntryDragListener;
import com.galtavel.filemanager.android.ui.dad.ExplorerEntryEventListener;
import com.galtavel.filemanager.android.ui.dialog.DialogUtil;
import com.galtavel.filemanager.android.ui.dialog.InputDialog;
import com.galtavel.filemanager.android.ui.dialog.PropertiesDialog;
import com.galtavel.filemanager.android.ui.fragment.viewer.ViewerFactory;

/**
 * Chứa thông tin cấu hình cũng như cho phép thực thi nhiều tác vụ như copy, cut,
 * paste,.v..v. Chú ý thao tác con của nó ở trường hợp multi mode
 */

public class ExplorerRetainFragment extends Fragment {
	/**
	 * NORMAL is plain browsing, MULTI turns on adapter selection, and PASTING means copied or cut
	 * sources are waiting for a destination.
	 */
	public enum ExplorerMode {
		NORMAL, MULTI, PASTING
	}

	private Explorer mExplorer;
	private ExplorerAdapter mExplorerAdapter;
	private ExplorerMode mCurrentMode;
	/**
	 * Modifier calls browse, refresh and getCurrentFile on this host, so the activity must
	 * implement IFileViewer.
	 */
	private IFileViewer mExplorerActivity;
	/**
	 * FilePathFragment looks this fragment up by this tag with findFragmentByTag.
	 */
	public static final String FRAGMENT_TAG = "explorerRetainer";
	private IOnExplorerModeChangedListener mModeChangeListener;
	/**
	 * Created in onCreate, so doAction works only after onCreate has run.
	 */
	private Modifier mModifier;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the activity does not implement IFileViewer.
		mExplorerActivity = (IFileViewer) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Because the instance is retained, the Explorer, the adapter, the mode and any pending
		// copy or cut sources survive rotation. onCreate runs once, but onAttach runs again with
		// each new activity and replaces mExplorerActivity.
		setRetainInstance(true);

		mExplorer = new Explorer(getActivity());
		Bundle data = getArguments();

		// A missing arguments bundle and a bundle without a "path" key both fall back to the
		// startup directory; a non-null path opens that entry.
		if (data != null) {
			String filePath = data.getString("path");
			if (filePath != null) {
				mExplorer.goTo(ExplorerEntryFactory.createFile(filePath));
			} else {
				mExplorer.goToStartUp();
			}

		} else {
			mExplorer.goToStartUp();
		}

		mExplorerAdapter = new ExplorerAdapter(getActivity());
		mExplorerAdapter.setViewStyle(ExplorerPreference.getInstance().getViewStyle());
		mExplorerAdapter.setSort(ExplorerPreference.getInstance().getSortType());
		mExplorerAdapter.setShowHidden(ExplorerPreference.getInstance().getShowHidden());

		// The drag listeners are attached only when the ROM supports drag and drop, and the event
		// listener receives this fragment.
		if (ExplorerApplication.ROM.isSupportDAD()) {
			mExplorerAdapter.setDragListener(ExplorerEntryDragListener.getInstance());
			mExplorerAdapter.setDragEventListener(ExplorerEntryEventListener.getInstance(getActivity(), this));

		}

		// The field is set directly rather than through changeMode, so the adapter and any
		// listener are not notified of this initial mode.
		mCurrentMode = ExplorerMode.NORMAL;
		mModifier = new Modifier();

	}

	public void doAction(int actionID, ExplorerEntry... files) {
		mModifier.doAction(actionID, files);
	}

	public Explorer getExplorer() {
		return mExplorer;
	}

	public ExplorerAdapter getAdapter() {
		return mExplorerAdapter;
	}

	public ExplorerEntry getCurrentFile() {
		return mExplorer.getCurrentFile();
	}

	public ExplorerMode getCurrentMode() {
		return mCurrentMode;
	}

	/**
	 * Đổi mode cho Activity và share cho các Fragment con
	 * 
	 * @param newMode
	 */
	public void changeMode(ExplorerMode newMode) {
		// Selection starts only for MULTI; NORMAL and PASTING both call stopSelecting. The
		// listener is notified after the adapter is updated, and a null listener is skipped.
		mCurrentMode = newMode;
		if (mCurrentMode == ExplorerMode.MULTI) {
			mExplorerAdapter.startSelecting();
		} else {
			mExplorerAdapter.stopSelecting();
		}

		if (mModeChangeListener != null) {
			mModeChangeListener.onModeChange(newMode);
		}

	}

	/**
	 * Only one listener is kept, so each call replaces the previous one.
	 */
	public void setOnModeChangeListener(IOnExplorerModeChangedListener callback) {
		this.mModeChangeListener = callback;
	}

	/**
	 * Keeps state between a copy or cut and the later paste: mCurrentAction and mSrcFiles.
	 * mProgressDialog is shared with ModifierCallBack, and each new operation overwrites it.
	 */
	class Modifier implements IFileActionExecutor {
		ExplorerRetainFragment mParent = ExplorerRetainFragment.this;
		int mCurrentAction;
		ProgressDialog mProgressDialog;
		ExplorerEntry[] mSrcFiles;

		@Override
		public void doAction(int actionID, final ExplorerEntry... files) {
			// Every case reads files[0], so an empty call does nothing.
			if (files.length == 0)
				return;

			final ExplorerEntry file = files[0];
			switch (actionID) {
			case R.id.action_delete:
			case R.id.action_delete_multi:
				// Positive shows the progress dialog and runs DeleteTask on all the given files,
				// and ModifierCallBack closes the dialog when the task ends; negative only
				// dismisses the confirmation.
				DialogUtil.showConfirm(mParent.getActivity(), getString(R.string.app_name), getString(R.string.msg_delete_confirm),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case DialogInterface.BUTTON_POSITIVE: {
									mProgressDialog = ProgressDialog.show(mParent.getActivity(), null, getString(R.string.wait));
									DeleteTask deleteTask = new DeleteTask();
									deleteTask.setCallback(new ModifierCallBack());
									deleteTask.execute(files);
									break;
								}
								case DialogInterface.BUTTON_NEGATIVE: {
									dialog.dismiss();
									break;
								}

								}
							}
						});

				break;

			case R.id.action_install:
			case R.id.action_view: {
				// A link is followed by recursing on its source, so action_install on a link ends
				// up as action_view on the target. Plain files are executed, and directories are
				// handed to the host's browse.
				if (file.isLink()) {
					doAction(R.id.action_view, file.getSrcLink());
				} else if (file.isFile()) {
					file.excute(getActivity());
				} else if (file.isDirectory()) {
					mParent.mExplorerActivity.browse(file, mParent);
				}
				break;

			}
			case R.id.action_browse: {
				// Entries that cannot be browsed are ignored silently.
				if (file.canBrowse())
					mParent.mExplorerActivity.browse(file, mParent);
				break;
			}

			case R.id.action_bookmark:
				ExplorerDatabase.getInstance().SetBookmark(file);
				DialogUtil.showToast(mParent.getActivity(), R.string.msg_bookmarked);
				break;
			case R.id.action_copy:
			case R.id.action_copy_multi:
			case R.id.action_cut:
			case R.id.action_cut_multi:
				// Nothing on disk changes here. For example, action_cut_multi with three entries
				// only stores the id and the three entries and switches to PASTING; action_paste
				// later reads the id to choose between MoveTask and CopyTask.
				mCurrentAction = actionID;
				mSrcFiles = files;
				mParent.changeMode(ExplorerMode.PASTING);
				break;
			case R.id.action_create_shortcut: {
				// Builds a view intent for the file's URI and MIME type, wraps it with a name and
				// icon, and broadcasts it to the launcher's install-shortcut action.
				Intent shortcutIntent = new Intent(Intent.ACTION_VIEW);
				shortcutIntent.setDataAndType(Uri.fromFile(file.getFile()), file.getMIMEStr());
				shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				Intent putShortcutIntent = new Intent();
				putShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
				putShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, file.getName());
				putShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, file.getLaunchIcon(getActivity()));
				putShortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
				getActivity().sendBroadcast(putShortcutIntent);
				break;
			}

			case R.id.action_send: {
				file.send(mParent.getActivity());
				break;
			}
			case R.id.action_paste: {
				// For paste, files[0] is the destination directory; the sources come from the
				// earlier copy or cut.
				final ExplorerEntry desDirectory = file;
				final ModifierCallBack callback = new ModifierCallBack();
				final Runnable paste = new Runnable() {
					@Override
					public void run() {
						// Only the four copy and cut ids start a task; cut moves the files and
						// copy duplicates them.
						switch (mCurrentAction) {
						case R.id.action_cut:
						case R.id.action_cut_multi: {
							MoveTask moveTask = new MoveTask();
							moveTask.setCallback(callback);
							moveTask.execute(desDirectory.getPath(), mSrcFiles);
							break;
						}
						case R.id.action_copy:
						case R.id.action_copy_multi: {
							CopyTask copyTask = new CopyTask();
							copyTask.setCallback(callback);
							copyTask.execute(desDirectory.getPath(), mSrcFiles);
							break;
						}

						}
					}
				};
				// The progress dialog is shown before the checks, so a failed check can go through
				// callback.onFail. onFail dismisses the dialog and drops PASTING mode.
				mProgressDialog = ProgressDialog.show(mParent.getActivity(), null, getString(R.string.wait));
				// Kiểm tra xem có copy vào chính main của nó ko
				if (ExplorerHelper.isChild(desDirectory, mSrcFiles)) {
					callback.onFail(new Throwable(ExplorerApplication.ResourceManager.getString(R.string.msg_is_src_subdirectory)));
					return;
				}
				// Kiểm tra xem có copy vào chính thư mục cha của nó ko
				if (ExplorerHelper.isSameDirectory(desDirectory, mSrcFiles)) {
					callback.onFail(new Throwable(ExplorerApplication.ResourceManager.getString(R.string.msg_is_src_directory)));
					return;
				}

				// When a target name already exists the user must confirm overwrite; declining
				// closes the confirmation and the progress dialog, and keeps PASTING mode so the
				// sources can still go elsewhere.
				if (ExplorerHelper.isCopyExisted(desDirectory, mSrcFiles)) {
					DialogUtil.showConfirm(getActivity(), null, getString(R.string.msg_copy_overwrite),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (which == DialogInterface.BUTTON_POSITIVE) {
										paste.run();
									} else {
										dialog.dismiss();
										mProgressDialog.dismiss();
									}
								}

							});
				} else {
					paste.run();
				}

				break;
			}
			case R.id.action_set_startup:
				// Only the path is saved to preferences, and a toast confirms the change.
				ExplorerPreference.getInstance().setStartUpDirPath(file.getPath());
				DialogUtil.showToast(mParent.getActivity(), R.string.msg_startup_changed);
				break;
			case R.id.action_set_wallpaper:
				// Only IMAGE entries are handled; any other type does nothing.
				if (file.getType() == ExplorerEntry.FileType.IMAGE) {
					final ProgressDialog progress = DialogUtil.showProgress(mParent.getActivity());
					// This callback uses its own progress dialog instead of mProgressDialog, and
					// it ignores progress reports.
					TaskCallBack<String, String> setWallPaperCallback = new TaskCallBack<String, String>() {
						@Override
						public void onSuccess(String result) {
							progress.dismiss();
							DialogUtil.showToast(mParent.getActivity(), R.string.done);

						}

						@Override
						public void onReport(String status) {
						}

						@Override
						public void onFail(Throwable fail) {
							progress.dismiss();
							DialogUtil.showMessage(mParent.getActivity(), null, ExplorerApplication.ResourceManager.getString(R.string.msg_there_error));

						}
					};
					ExplorerHelper.setWallpaper(mParent.getActivity(), file, setWallPaperCallback);
				}

				break;
			case R.id.action_properties:
				PropertiesDialog propertiesDialog = new PropertiesDialog(mParent.getActivity());
				propertiesDialog.show(file);
				break;
			case R.id.action_rename:
				// When OK is pressed, the dialog is hidden, and the rename is refused if the new
				// name already exists in the file's parent. Otherwise the file is renamed and the
				// host refreshes.
				final InputDialog dialog = new InputDialog(mParent.getActivity());
				dialog.setOkTask(new Runnable() {
					@Override
					public void run() {
						String newName = dialog.GetInputText();
						dialog.hide();
						if (ExplorerEntry.isExists(file.getParentPath(), newName)) {
							DialogUtil.showMessage(mParent.getActivity(), null, getString(R.string.msg_name_existed));
							return;
						}

						if (ExplorerHelper.rename(file, newName)) {
							DialogUtil.showToast(mParent.getActivity(), R.string.done);
							mParent.mExplorerActivity.refresh();
						} else {
							DialogUtil.showMessage(mParent.getActivity(), null, getString(R.string.msg_there_error));
							return;
						}
					}
				});
				dialog.showDialog(getString(R.string.rename), file.getName());
				break;
			case R.id.action_view_text:
				// Only files below ViewerFactory's size limit open in ViewerActivity, which
				// receives the path as a "path" extra.
				if (file.getSize() < ViewerFactory.MAX_FILE_SIZE_TO_VIEW_TEXT) {
					startActivity(new Intent(mParent.getActivity(), ViewerActivity.class).putExtra("path", file.getPath()));
				} else {
					DialogUtil.showMessage(mParent.getActivity(), null, getString(R.string.msg_file_too_large));
				}
				break;
			case R.id.action_extract_all: {
				// Unlike action_extract, the task receives a one-element array holding the parent
				// of files[0] instead of the files themselves, along with the host's current
				// entry.
				mProgressDialog = ProgressDialog.show(mParent.getActivity(), null, getString(R.string.wait));
				UnZipTask unzipTask = new UnZipTask();
				unzipTask.setCallback(new ModifierCallBack());
				ExplorerEntry[] parents = new ExplorerEntry[1];
				parents[0] = files[0].getParent();
				unzipTask.execute(mExplorerActivity.getCurrentFile(), parents);
				break;
			}
			case R.id.action_extract: {
				mProgressDialog = ProgressDialog.show(mParent.getActivity(), null, getString(R.string.wait));
				UnZipTask unzipTask = new UnZipTask();
				unzipTask.setCallback(new ModifierCallBack());
				// extract vào chính thư mục đang đứng
				unzipTask.execute(mExplorerActivity.getCurrentFile(), files);
				break;

			}

			case R.id.action_zip_multi:
			case R.id.action_zip: {
				mProgressDialog = ProgressDialog.show(mParent.getActivity(), null, getString(R.string.wait));
				// The zip task is built from the host's current directory path and the zip
				// directory from preferences, and it receives all the given files.
				ZipTask zipTask = new ZipTask(mExplorerActivity.getCurrentFile().getPath(), ExplorerPreference.getInstance().getZipDirPath());
				zipTask.setCallback(new ModifierCallBack());
				zipTask.execute(files);
				break;
			}

			case R.id.action_dad_move: {
				// For drag and drop, files[0] is the dragged source and files[1] is the drop
				// target, so the call needs at least two entries. Only the source goes into
				// mSrcFiles, which replaces any pending copy or cut sources.
				ExplorerEntry srcFile = files[0];
				final ExplorerEntry dstFile = files[1];
				mSrcFiles = new ExplorerEntry[] { srcFile };
				final ModifierCallBack callback = new ModifierCallBack();
				final Runnable paste = new Runnable() {
					@Override
					public void run() {
						MoveTask moveTask = new MoveTask();
						moveTask.setCallback(callback);
						moveTask.execute(dstFile.getPath(), mSrcFiles);
					}
				};
				// Uses the same checks and overwrite confirmation as paste, but always runs
				// MoveTask whatever mCurrentAction holds.
				mProgressDialog = ProgressDialog.show(mParent.getActivity(), null, getString(R.string.wait));
				// Kiểm tra xem có copy vào chính main của nó ko
				if (ExplorerHelper.isChild(dstFile, mSrcFiles)) {
					callback.onFail(new Throwable(ExplorerApplication.ResourceManager.getString(R.string.msg_is_src_subdirectory)));
					return;
				}

				// Kiểm tra xem có copy vào chính thư mục cha của nó ko
				if (ExplorerHelper.isSameDirectory(dstFile, mSrcFiles)) {
					callback.onFail(new Throwable(ExplorerApplication.ResourceManager.getString(R.string.msg_is_src_directory)));
					return;
				}

				if (ExplorerHelper.isCopyExisted(dstFile, mSrcFiles)) {
					DialogUtil.showConfirm(getActivity(), null, getString(R.string.msg_copy_overwrite),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (which == DialogInterface.BUTTON_POSITIVE) {
										paste.run();
									} else {
										dialog.dismiss();
										mProgressDialog.dismiss();
									}
								}

							});
				} else {
					paste.run();
				}
				break;
			}

			case R.id.action_dad_copy: {
				// Same as action_dad_move, except it runs CopyTask.
				ExplorerEntry srcFile = files[0];
				final ExplorerEntry dstFile = files[1];
				mSrcFiles = new ExplorerEntry[] { srcFile };
				final ModifierCallBack callback = new ModifierCallBack();
				final Runnable paste = new Runnable() {
					@Override
					public void run() {
						CopyTask copyTask = new CopyTask();
						copyTask.setCallback(callback);
						copyTask.execute(dstFile.getPath(), mSrcFiles);
					}
				};
				mProgressDialog = ProgressDialog.show(mParent.getActivity(), null, getString(R.string.wait));
				// Kiểm tra xem có copy vào chính main của nó hoặc dir cha ko
				if (ExplorerHelper.isChild(dstFile, mSrcFiles)) {
					callback.onFail(new Throwable(ExplorerApplication.ResourceManager.getString(R.string.msg_is_src_subdirectory)));
					return;
				}
				// Kiểm tra xem có copy vào chính thư mục cha của nó ko
				if (ExplorerHelper.isSameDirectory(dstFile, mSrcFiles)) {
					callback.onFail(new Throwable(ExplorerApplication.ResourceManager.getString(R.string.msg_is_src_directory)));
					return;
				}

				if (ExplorerHelper.isCopyExisted(dstFile, mSrcFiles)) {
					DialogUtil.showConfirm(getActivity(), null, getString(R.string.msg_copy_overwrite),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (which == DialogInterface.BUTTON_POSITIVE) {
										paste.run();
									} else {
										dialog.dismiss();
										mProgressDialog.dismiss();
									}
								}

							});
				} else {
					paste.run();
				}
				break;
			}

			}
		}

		// Trả kết quả sau khi xong 1 operator nào đó
		class ModifierCallBack implements TaskCallBack<String, String> {

			/**
			 * Validation failures come here too. Each one closes the shared progress dialog,
			 * returns to NORMAL mode and shows the throwable's message.
			 */
			@Override
			public void onFail(Throwable fail) {
				mProgressDialog.dismiss();
				mParent.changeMode(ExplorerMode.NORMAL);
				DialogUtil.showMessage(mParent.getActivity(), null, fail.getMessage());
			}

			@Override
			public void onReport(String status) {
				// Task status strings replace the progress dialog's text while the task runs.
				mProgressDialog.setMessage(status);
			}

			@Override
			public void onSuccess(String status) {
				mProgressDialog.dismiss();
				mParent.changeMode(ExplorerMode.NORMAL);
				mParent.mExplorerActivity.refresh();
				// A null status shows the generic done toast; any other string from the task is
				// shown as it is.
				if (status == null) {
					DialogUtil.showToast(mParent.getActivity(), getString(R.string.done));
				} else {
					DialogUtil.showToast(mParent.getActivity(), status);
				}
			}
		}
	}

}
