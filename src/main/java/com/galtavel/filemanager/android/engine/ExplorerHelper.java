package com.galtavel.filemanager.android.engine;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.galtavel.filemanager.android.engine.filesystem.ExplorerEntry;
import com.galtavel.filemanager.android.engine.task.TaskCallBack;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import vn.bribevik.lib.Size;

/**
 * Bitmap decoding, paste checks, rename and wallpaper for entries, and the tokenizer of ls -l
 * lines.
 */
public class ExplorerHelper {

	/** Decodes the image scaled down to about the given size; null when it can't be read. */
	public static Bitmap decodeFile(ExplorerEntry file, int width, int height) {
		Size size = getBitmapSize(file);
		if (size == null)
			return null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		while (size.getWidth() / (options.inSampleSize * 2) >= width
				&& size.getHeight() / (options.inSampleSize * 2) >= height)
			options.inSampleSize *= 2;
		InputStream in = file.getInputStream();
		if (in == null)
			return null;
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			close(in);
		}
	}

	/** Decodes the image and scales it to exactly the given size. */
	public static Bitmap forceDecodeFile(ExplorerEntry file, int width, int height) {
		return resizeBitmap(decodeFile(file, width, height), width, height);
	}

	public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
		return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/** Reads only the image's bounds; null when it is no image that can be read. */
	public static Size getBitmapSize(ExplorerEntry file) {
		InputStream in = file.getInputStream();
		if (in == null)
			return null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, null, options);
		close(in);
		return options.outWidth <= 0 ? null : new Size(options.outWidth, options.outHeight);
	}

	/** True when the destination is one of the sources or lies inside one of them. */
	public static boolean isChild(ExplorerEntry destination, ExplorerEntry[] sources) {
		String dest = destination.getPath();
		for (ExplorerEntry src : sources)
			if (dest.equals(src.getPath()) || dest.startsWith(src.getPath() + File.separator))
				return true;
		return false;
	}

	/** True when a source already lies directly in the destination. */
	public static boolean isSameDirectory(ExplorerEntry destination, ExplorerEntry[] sources) {
		for (ExplorerEntry src : sources)
			if (destination.getPath().equals(src.getParentPath()))
				return true;
		return false;
	}

	/** True when the destination already holds a file named like one of the sources. */
	public static boolean isCopyExisted(ExplorerEntry destination, ExplorerEntry[] sources) {
		for (ExplorerEntry src : sources)
			if (ExplorerEntry.isExists(destination.getPath(), src.getName()))
				return true;
		return false;
	}

	public static boolean rename(ExplorerEntry file, String newName) {
		return file.getFile().renameTo(new File(file.getParentPath(), newName));
	}

	/** Sets the image as wallpaper off the UI thread and reports to the callback. */
	public static void setWallpaper(final Context context, final ExplorerEntry file,
			final TaskCallBack<String, String> callback) {
		new AsyncTask<Void, Void, Throwable>() {
			@Override
			protected Throwable doInBackground(Void... params) {
				InputStream in = file.getInputStream();
				try {
					if (in == null)
						throw new IOException(file.getPath());
					WallpaperManager.getInstance(context).setStream(in);
					return null;
				} catch (Throwable t) {
					return t;
				} finally {
					close(in);
				}
			}

			@Override
			protected void onPostExecute(Throwable error) {
				if (error == null)
					callback.onSuccess(null);
				else
					callback.onFail(error);
			}
		}.execute();
	}

	/** Closes the stream, when there is one, and ignores a failure to close it. */
	public static void close(InputStream in) {
		try {
			if (in != null)
				in.close();
		} catch (IOException e) {}
	}

	/**
	 * Reads a line token by token: next() gives the next word, next(delimiter) the text up to the
	 * delimiter (which the following next() reads), nextToEnd() the rest of the line. Each gives
	 * null when nothing is left.
	 */
	public static class Parser {
		private String mText;
		private int mPos;

		public Parser(String text) {
			mText = text;
			mPos = 0;
		}

		private boolean skipSpaces() {
			while (mPos < mText.length() && Character.isWhitespace(mText.charAt(mPos)))
				mPos++;
			return mPos < mText.length();
		}

		public String next() {
			if (!skipSpaces())
				return null;
			int start = mPos;
			while (mPos < mText.length() && !Character.isWhitespace(mText.charAt(mPos)))
				mPos++;
			return mText.substring(start, mPos);
		}

		public String next(String delimiter) {
			if (!skipSpaces())
				return null;
			int end = mText.indexOf(delimiter, mPos);
			if (end == -1)
				return null;
			String ret = mText.substring(mPos, end).trim();
			mPos = end;
			return ret;
		}

		public String nextToEnd() {
			if (!skipSpaces())
				return null;
			String ret = mText.substring(mPos).trim();
			mPos = mText.length();
			return ret;
		}
	}
}
