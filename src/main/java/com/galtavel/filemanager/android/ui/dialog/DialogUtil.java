package com.galtavel.filemanager.android.ui.dialog;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages to the user.
 */
public class DialogUtil {
	public static void showToast(Context context, int messageId) {
		Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
	}
}
