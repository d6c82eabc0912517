/*
 * Keeps one shared pair of lookup tables that turn a file extension into an icon: one gives a
 * drawable resource id, the other gives a PNG file name. getInstance builds the object and fills
 * both tables on its first call. getIcon and getLaunchIcon then only read those tables, and each
 * falls back to a fixed default when an extension has no entry. Keys are bare lowercase extensions
 * without a dot, and lookups match exactly, so "JPG" or ".jpg" gets the default.
 */
package com.galtavel.filemanager.android.engine.filesystem;

import android.text.TextUtils;

import com.galtavel.filemanager.R;

import java.util.HashMap;

public class IconMap {
	/**
	 * Stays null until the first getInstance call, which creates the object and fills its tables.
	 */
	private static IconMap instance = null;

	/**
	 * Maps an extension to a drawable resource id; getIcon reads it.
	 */
	HashMap<String, Integer> ext2Icons = new HashMap<>();

	/**
	 * Uses the same keys as ext2Icons but maps each one to an icon file name instead of a resource
	 * id; getLaunchIcon reads it.
	 */
	HashMap<String, String> ext2LaunchIcons = new HashMap<>();

	/**
	 * The first call constructs the instance and runs init; every later call returns that same
	 * filled instance.
	 */
	public static IconMap getInstance() {
		if (instance == null) {
			synchronized (IconMap.class) {
				instance = new IconMap();
				instance.init();
			}
		}

		return instance;
	}

	private IconMap() {
	}

	/**
	 * Fills both tables; getInstance calls it right after construction. A new extension needs an
	 * entry in both lists, otherwise the two lookups give different results for it.
	 */
	private void init() {
		ext2Icons.put("apk", R.drawable.ic_apk);
		ext2Icons.put("3gp", R.drawable.ic_audio);
		ext2Icons.put("bat", R.drawable.ic_assembly);
		ext2Icons.put("bmp", R.drawable.ic_image);
		ext2Icons.put("dat", R.drawable.ic_assembly);
		ext2Icons.put("db", R.drawable.ic_db);
		ext2Icons.put("doc", R.drawable.ic_docx);
		ext2Icons.put("fla", R.drawable.ic_flash);
		ext2Icons.put("flv", R.drawable.ic_flash);
		ext2Icons.put("gif", R.drawable.ic_image);
		ext2Icons.put("htm", R.drawable.ic_html);
		ext2Icons.put("html", R.drawable.ic_html);
		ext2Icons.put("jar", R.drawable.ic_zip);
		ext2Icons.put("jpeg", R.drawable.ic_image);
		ext2Icons.put("jpg", R.drawable.ic_image);
		ext2Icons.put("log", R.drawable.ic_txt);
		ext2Icons.put("mdb", R.drawable.ic_db);
		ext2Icons.put("mid", R.drawable.ic_audio);
		ext2Icons.put("mov", R.drawable.ic_video);
		ext2Icons.put("mp3", R.drawable.ic_audio);
		ext2Icons.put("mp4", R.drawable.ic_video);
		ext2Icons.put("mpeg", R.drawable.ic_video);
		ext2Icons.put("mpg", R.drawable.ic_video);
		ext2Icons.put("pdf", R.drawable.ic_pdf);
		ext2Icons.put("png", R.drawable.ic_image);
		ext2Icons.put("pps", R.drawable.ic_pptx);
		ext2Icons.put("rar", R.drawable.ic_zip);
		ext2Icons.put("rm", R.drawable.ic_audio);
		ext2Icons.put("rtf", R.drawable.ic_txt);
		ext2Icons.put("swf", R.drawable.ic_flash);
		ext2Icons.put("tif", R.drawable.ic_image);
		ext2Icons.put("mp3", R.drawable.ic_audio);
		ext2Icons.put("txt", R.drawable.ic_txt);
		ext2Icons.put("wav", R.drawable.ic_audio);
		ext2Icons.put("wma", R.drawable.ic_audio);
		ext2Icons.put("wmv", R.drawable.ic_video);
		ext2Icons.put("wmv", R.drawable.ic_video);
		ext2Icons.put("xls", R.drawable.ic_xls);
		ext2Icons.put("zip", R.drawable.ic_zip);
		ext2Icons.put("rc", R.drawable.ic_txt);
		ext2Icons.put("gz", R.drawable.ic_zip);
		ext2Icons.put("xml", R.drawable.ic_xml);
		
		ext2LaunchIcons.put("apk", "ic_apk.png");
		ext2LaunchIcons.put("3gp", "ic_audio.png");
		ext2LaunchIcons.put("bat", "ic_assembly.png");
		ext2LaunchIcons.put("bmp", "ic_image.png");
		ext2LaunchIcons.put("dat", "ic_assembly.png");
		ext2LaunchIcons.put("db", "ic_db.png");
		ext2LaunchIcons.put("doc", "ic_docx.png");
		ext2LaunchIcons.put("fla", "ic_flash.png");
		ext2LaunchIcons.put("flv", "ic_flash.png");
		ext2LaunchIcons.put("gif", "ic_image.png");
		ext2LaunchIcons.put("htm", "ic_html.png");
		ext2LaunchIcons.put("html", "ic_html.png");
		ext2LaunchIcons.put("jar", "ic_zip.png");
		ext2LaunchIcons.put("jpeg", "ic_image.png");
		ext2LaunchIcons.put("jpg", "ic_image.png");
		ext2LaunchIcons.put("log", "ic_txt.png");
		ext2LaunchIcons.put("mdb", "ic_db.png");
		ext2LaunchIcons.put("mid", "ic_audio.png");
		ext2LaunchIcons.put("mov", "ic_video.png");
		ext2LaunchIcons.put("mp3", "ic_audio.png");
		ext2LaunchIcons.put("mp4", "ic_video.png");
		ext2LaunchIcons.put("mpeg", "ic_video.png");
		ext2LaunchIcons.put("mpg", "ic_video.png");
		ext2LaunchIcons.put("pdf", "ic_pdf.png");
		ext2LaunchIcons.put("png", "ic_image.png");
		ext2LaunchIcons.put("pps", "ic_pptx.png");
		ext2LaunchIcons.put("rar", "ic_zip.png");
		ext2LaunchIcons.put("rm", "ic_audio.png");
		ext2LaunchIcons.put("rtf", "ic_txt.png");
		ext2LaunchIcons.put("swf", "ic_flash.png");
		ext2LaunchIcons.put("tif", "ic_image.png");
		ext2LaunchIcons.put("mp3", "ic_audio.png");
		ext2LaunchIcons.put("txt", "ic_txt.png");
		ext2LaunchIcons.put("wav", "ic_audio.png");
		ext2LaunchIcons.put("wma", "ic_audio.png");
		ext2LaunchIcons.put("wmv", "ic_video.png");
		ext2LaunchIcons.put("wmv", "ic_video.png");
		ext2LaunchIcons.put("xls", "ic_xls.png");
		ext2LaunchIcons.put("zip", "ic_zip.png");
		ext2LaunchIcons.put("rc", "ic_txt.png");
		ext2LaunchIcons.put("gz", "ic_zip.png");
		ext2LaunchIcons.put("xml", "ic_xml.png");
	}

	/**
	 * A key that is absent, including null (HashMap accepts null keys), yields the generic default
	 * drawable. For example, "pdf" gives R.drawable.ic_pdf, while "pptx" has no key and gets the
	 * default.
	 */
	public int getIcon(String ext) {
		Integer id = ext2Icons.get(ext);
		return id == null ? R.drawable.default_non_prefined : id.intValue();
	}
	
	/**
	 * An absent key, or a stored value that is empty, yields "ic_chm.png". For example, "xml"
	 * gives "ic_xml.png" and "7z" gives "ic_chm.png".
	 */
	public String getLaunchIcon(String ext) {
		String iconFile = ext2LaunchIcons.get(ext);
		return TextUtils.isEmpty(iconFile) ? "ic_chm.png" : iconFile;
	}
}
