/*
 * A full-width dialog with one text field. Callers attach the OK action with setOkTask, open the
 * dialog with a ShowDialog or showDialog variant that preloads the field, and read the entry with
 * GetInputText. Cancel only dismisses; OK runs the task without dismissing, so the task must close
 * the dialog if that is wanted.
 */
package com.galtavel.filemanager.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;

import com.galtavel.filemanager.R;

public class InputDialog extends Dialog{
	
	public InputDialog(Context context) {
		super(context);
		setContentView(R.layout.dialog_input);		
		getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		
		Button cancel = findViewById(R.id.btn_input_cancel);
		cancel.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputDialog.this.dismiss();
			}
		});
	}
	
	public void ShowDialog()
	{
		// Opening without text clears whatever the field held from an earlier use.
		ShowDialog("");
	}
	public void showDialog(String title, String text)
	{
		setTitle(title);
		ShowDialog(text);
	}
	public void ShowDialog(String text)
	{
		EditText edit = findViewById(R.id.edit_input);
		edit.setText(text);
		show();
	}
	public String GetInputText()
	{
		EditText edit = findViewById(R.id.edit_input);
		return edit.getText().toString();
	}
	
	public void setOkTask(final Runnable task)
	{
		// Each call replaces the previous OK listener; until one is set, OK does nothing.
		Button ok = findViewById(R.id.btn_input_OK);
		ok.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				task.run();
			}
		});
	}
}
