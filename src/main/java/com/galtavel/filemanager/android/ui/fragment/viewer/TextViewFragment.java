/*
 * Reads a text entry into an editable field on a background task, lets the user save edits back to
 * the file, and changes the text size stored in preferences. view() hides Save for zip entries,
 * then starts ReadFileTask; Save starts WriteFileTask with the editor's text. Each task gets read
 * or write permission through PermissionModifier before its IO and restores it afterwards. Each
 * task records an error message instead of throwing and reports the result on the UI thread. Both
 * tasks share one progress dialog field.
 */
package com.galtavel.filemanager.android.ui.fragment.viewer;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.galtavel.filemanager.ExplorerApplication;
import com.galtavel.filemanager.R;
import com.galtavel.filemanager.android.engine.ExplorerPreference;
import com.galtavel.filemanager.android.engine.PermissionModifier;
import com.galtavel.filemanager.android.engine.filesystem.ExplorerEntry;
import com.galtavel.filemanager.android.engine.filesystem.ExplorerZipEntry;
import com.galtavel.filemanager.android.ui.dialog.DialogUtil;
import com.galtavel.filemanager.android.ui.fragment.ViewerFragment;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * 浏览、编辑文本文件的Fragment
 */
public class TextViewFragment extends ViewerFragment {
	private EditText        mEditText;
	private Button          mSaveBtn;
	/**
	 * Loaded from preferences in onCreateView and changed in steps of 1, with a floor of 5.
	 */
	private float           mTextSize;
	/**
	 * Shared by both tasks: each onPreExecute replaces it, and each onPostExecute dismisses
	 * whatever the field holds at that point.
	 */
	private ProgressDialog  mProgressDialog;
	private ExplorerPreference mPreferences;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_viewer_text, null);

		mPreferences = ExplorerPreference.getInstance();
		mEditText = view.findViewById(R.id.edit_view_file);
		mTextSize = mPreferences.getTextViewerTextSize();
		mEditText.setTextSize(mTextSize);

		mSaveBtn = view.findViewById(R.id.btn_save);
		mSaveBtn.setOnClickListener(mButtonOnClickListener);

		final Button smallTextBtn = view.findViewById(R.id.btn_text_size_small);
		smallTextBtn.setOnClickListener(mButtonOnClickListener);

		final Button largeTextBtn = view.findViewById(R.id.btn_text_size_large);
		largeTextBtn.setOnClickListener(mButtonOnClickListener);

		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void view(final ExplorerEntry file, final Fragment caller) {
		// 不给zip文件添加保存按钮
		mSaveBtn.setVisibility(file instanceof ExplorerZipEntry ? View.GONE : View.VISIBLE);

		mCurrentFile = file;
		// The Save button's visibility is set before reading starts, so a zip entry never shows
		// it.
		read();
	}

	/** 读取文件内容 */
	private void read() {
		new ReadFileTask().execute(mCurrentFile);
	}

	/** 向文件写入内容 */
	private void write() {
		// The text is taken on the UI thread before the task starts, and the task keeps its own
		// reference to the file.
		new WriteFileTask(mCurrentFile).execute(mEditText.getText().toString());
	}

	/** 按钮事件 */
	private View.OnClickListener mButtonOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			switch (v.getId()) {
			case R.id.btn_save: // 写入文件
				write();
				break;

			case R.id.btn_text_size_small: // 调整字体大小
				// From 6 a click gives 5; from 5 it gives 4, which is raised back to 5.
				mTextSize -= 1;
				if (mTextSize < 5) {
					mTextSize = 5;
				}
				// Stored on every click, so the next onCreateView starts at this size.
				mPreferences.setTextViewerTextSize(mTextSize);
				mEditText.setTextSize(mTextSize);
				break;

			case R.id.btn_text_size_large: // 调整字体大小
				mTextSize += 1;
				mPreferences.setTextViewerTextSize(mTextSize);
				mEditText.setTextSize(mTextSize);
				break;
			}
		}
	};

	private class ReadFileTask extends AsyncTask<ExplorerEntry, Void, Editable> {
		/**
		 * Non-null only after a failure; it makes onPostExecute show a message dialog instead of
		 * the text.
		 */
		private Throwable   mError;

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.wait));
		}

		@Override
		protected Editable doInBackground(final ExplorerEntry... params) {
			final ExplorerEntry file = params[0];

			Editable result = null;
			final PermissionModifier permission = new PermissionModifier();

			// The file is read only if read permission is granted; otherwise the permission
			// message is recorded.
			if (permission.getReadPermission(file)) {
				try {
					final InputStream instream = file.getInputStream();
					if (instream == null) {
						// A missing stream is treated as an IO failure, so it gets the same
						// read-error message.
						throw new IOException();
					}

					final InputStreamReader inputreader = new InputStreamReader(instream);
					final BufferedReader buffreader = new BufferedReader(inputreader);

					try {
						result = Editable.Factory.getInstance().newEditable("");
						while (true) {
							final String line = buffreader.readLine();
							if (line == null) {
								break;
							}
							// readLine removes line terminators and each line gets '\n' added
							// back, so "a\r\nb" becomes "a\nb\n".
							result.append(line).append('\n');
						}
					} finally {
						buffreader.close();
						inputreader.close();
						instream.close();
					}

				} catch (IOException | OutOfMemoryError e) {
					// Both an IOException and an OutOfMemoryError while reading end up here, so a
					// file too large for memory shows the same read-error message with its path.
					mError = new Throwable(String.format(ExplorerApplication.ResourceManager.getString(R.string.msg_there_error_read), file.getPath()));
				}

			} else {
				mError = new Throwable(ExplorerApplication.ResourceManager.getString(R.string.msg_not_enough_permission));
			}

			// Runs after both the granted and the refused branch.
			permission.restorePermission();

			return result;
		}

		@Override
		protected void onPostExecute(final Editable result) {
			// On error the editor keeps whatever text it held before.
			if (mError != null) {
				DialogUtil.showMessage(getActivity(), null, mError.getMessage());

			} else {
				mEditText.setText(result);
			}

			mProgressDialog.dismiss();
		}
	}

	private class WriteFileTask extends AsyncTask<String, Void, Void> {
		private Throwable   mError;
		/**
		 * Fixed when the task is created, so a later view() that changes mCurrentFile does not
		 * change the file being written.
		 */
		private ExplorerEntry mFile;

		public WriteFileTask(final ExplorerEntry file) {
			mFile = file;
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.wait));
		}

		@Override
		protected Void doInBackground(final String... params) {
			final String content = params[0];

			final PermissionModifier permission = new PermissionModifier();
			if (permission.getWritePermission(mFile)) {
				try {
					// FileOutputStream truncates the file, so the editor text replaces the whole
					// content.
					final FileOutputStream outstream = new FileOutputStream(mFile.getFile());
					final OutputStreamWriter out = new OutputStreamWriter(outstream);
					try {
						out.write(content);
					} finally {
						// The writer is closed first so its buffered characters are flushed before
						// the underlying stream closes.
						out.close();
						outstream.close();
					}

				} catch (final Exception e) {
					// Any exception, including a failure to open the file, is turned into the
					// write-error message with the path.
					mError = new Throwable(String.format(ExplorerApplication.ResourceManager.getString(R.string.msg_there_error_write), mFile.getPath()));
				}

			} else {
				mError = new Throwable(ExplorerApplication.ResourceManager.getString(R.string.msg_not_enough_permission));
			}

			permission.restorePermission();

			return null;
		}

		@Override
		protected void onPostExecute(final Void result) {
			if (mError != null) {
				DialogUtil.showMessage(getActivity(), null, mError.getMessage());

			} else {
				DialogUtil.showToast(getActivity(), getString(R.string.data_saved));
			}

			mProgressDialog.dismiss();
		}
	}
}
