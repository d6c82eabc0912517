package com.galtavel.filemanager.android.ui.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.galtavel.filemanager.R;

/**
 * Short messages to the user.
 */
public class DialogUtil {
	public static void showToast(Context context, int messageId) {
		Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * A yes/no question. Both buttons go to the listener (BUTTON_POSITIVE or BUTTON_NEGATIVE); a
	 * null title shows none.
	 */
	public static void showConfirm(Context context, String title, String message,
			DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.yes, listener)
				.setNegativeButton(R.string.no, listener).show();
	}

	/** A message with an OK button that only closes it. */
	public static void showMessage(Context context, String title, String message) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.ok, null).show();
	}

	/** A "please wait" dialog; the caller dismisses it. */
	public static ProgressDialog showProgress(Context context) {
		return ProgressDialog.show(context, null, context.getString(R.string.wait));
	}
}
