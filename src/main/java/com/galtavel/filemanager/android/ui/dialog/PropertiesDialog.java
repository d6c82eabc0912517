/*
 * Shows an entry's icon and a list of its name/value properties, with view and send buttons for
 * plain files that are not inside a zip archive. show(file) stores the entry, fills in the icon
 * and list, and then calls the overridden show(), which sets the button visibility. The buttons
 * call the entry's excute or send, and every button hides the dialog instead of dismissing it.
 */
package com.galtavel.filemanager.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galtavel.filemanager.R;
import com.galtavel.filemanager.android.engine.filesystem.ExplorerEntry;
import com.galtavel.filemanager.android.engine.filesystem.ExplorerZipEntry;

import java.util.ArrayList;

import vn.bribevik.lib.StringNameValuePair;

public class PropertiesDialog extends Dialog implements View.OnClickListener {
	private ExplorerEntry mFile;

	private static class ViewHolder {
		TextView name;
		TextView value;
	}

	public PropertiesDialog(Context context) {
		super(context);
		setContentView(R.layout.dialog_file_properties);
		getWindow().setLayout(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		setTitle(R.string.properties);
		findViewById(R.id.btn_view).setOnClickListener(this);
		findViewById(R.id.btn_send).setOnClickListener(this);
		findViewById(R.id.btn_dismiss).setOnClickListener(this);
	}

	public void show(ExplorerEntry file) {
		mFile = file;
		((ImageView) findViewById(R.id.image_properties_icon))
				.setImageBitmap(mFile.getIcon(getContext()));
		((ListView) findViewById(R.id.list_properties))
				.setAdapter(new PropertiesAdapter().setFile(file));
		show();
	}

	@Override
	public void show() {
		super.show();
		// A bare show() before any file has been set makes the dialog visible and hides it at
		// once.
		if (mFile == null) {
			hide();
			return;
		}
		// Zip entries and directories get neither button; only a regular file outside a zip
		// archive can be viewed or sent.
		if (mFile.isFile() && !(mFile instanceof ExplorerZipEntry)) {
			findViewById(R.id.btn_view).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_send).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.btn_view).setVisibility(View.GONE);
			findViewById(R.id.btn_send).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_view:
			mFile.excute(getContext());
			// hide() keeps the dialog so it can be reused; a later show() redisplays the last
			// entry.
			hide();
			break;
		case R.id.btn_send:
			mFile.send(getContext());
			hide();
			break;
		case R.id.btn_dismiss:
			hide();
			break;
		default:
			break;
		}
	}

	private class PropertiesAdapter extends BaseAdapter {
		private ArrayList<StringNameValuePair> mFileProperties;

		public PropertiesAdapter setFile(ExplorerEntry file) {
			// Properties are fetched once, when the adapter is created; show(file) builds a new
			// adapter each time, so reopening the dialog fetches fresh values.
			mFileProperties = file.getProperties(getContext());
			return this;
		}

		@Override
		public int getCount() {
			return mFileProperties.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId are placeholders; the rows read mFileProperties directly by
			// position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_properties,
						null);
				holder = new ViewHolder();
				holder.name = convertView
						.findViewById(R.id.text_properties_name);
				holder.value = convertView
						.findViewById(R.id.text_properties_value);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(mFileProperties.get(position).getName());
			holder.value.setText(mFileProperties.get(position).getValue());
			return convertView;
		}
	}
}
