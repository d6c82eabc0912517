/*
 * Models one browsable item (a plain file, a directory, a link, or an entry inside an archive) as
 * a set of fields that each subclass fills in its own parse step. The instance methods derive
 * everything else from those fields: the full path, the extension, octal permission digits,
 * whether the item can be browsed, a MIME type, icons and the intents to open or share it. The
 * static helpers do the shared work: sort an entry into a FileType, list a directory's children,
 * create files and folders, build the properties rows, choose a context menu and choose a default
 * action. Each disk operation that checks permission first runs the matching PermissionModifier
 * get call and then restorePermission before it returns.
 */
package com.galtavel.filemanager.android.engine.filesystem;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.webkit.MimeTypeMap;

import com.galtavel.filemanager.ExplorerApplication;
import com.galtavel.filemanager.R;
import com.galtavel.filemanager.android.engine.ExplorerHelper;
import com.galtavel.filemanager.android.engine.ExplorerPreference;
import com.galtavel.filemanager.android.engine.PermissionModifier;
import com.galtavel.filemanager.android.engine.filesystem.compress.DecompressorFactory;
import com.galtavel.filemanager.android.ui.dialog.DialogUtil;
import com.galtavel.filemanager.root.FileSysModifier;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;

import vn.bribevik.lib.Size;
import vn.bribevik.lib.StringNameValuePair;

public abstract class ExplorerEntry {
	/**
	 * Shared by subclasses to format mModifiedTime when they parse an entry.
	 */
	protected static DateFormat DATE_FORMAT = DateFormat.getDateTimeInstance(
            DateFormat.SHORT, DateFormat.SHORT);
	/**
	 * isLink, isFile and isDirectory compare mBasicType against one of these values. mFileType
	 * holds the finer kind that the static getType(ExplorerEntry) picks.
	 */
	public enum FileType {
		DIRECTORY, LINK, FILE, COMPRESSENTRY,
		APK, IMAGE, TEXT, SOUND, VIDEO, WEB, COMPRESS
	}
	
	/**
	 * mParent is null when the item has no parent, for example "/". mLinkSource is read only by
	 * getSrcLink.
	 */
	protected String mName, mParent, mModifiedTime, mPermission, mLinkSource;
	protected long mSize;
	protected boolean mIsHidden, mIsCompressed;
	protected FileType mFileType, mBasicType;
	
	public String getName() {
		return mName;
	}
	
	public boolean canRead() {
		return new File(getPath()).canRead();
	}
	
	public boolean canWrite() {
		return new File(getPath()).canWrite();
	}

	public String getPath() {
		// A root or null parent becomes "" so the separator is not doubled. A parent of "/" with
		// the name "etc" gives "/etc". A null parent with the name "" gives "/".
		return (mParent == null || mParent.equals("/") ? "" : mParent) 
		+ File.separatorChar + mName;
	}
	
	/**
	 * Cuts at the last dot, so "a.tar.gz" gives "a.tar"; directories keep their full name even
	 * when it has a dot, and so does a name whose only dot is first, like ".bashrc".
	 */
	public String getNameWithoutExtension() { 
		if (isDirectory())
			return getName();
		String name = getName();
		int dotPosition = name.lastIndexOf('.');
 		if  (dotPosition > 0)
 			return name.substring(0, dotPosition); 
 		return name; 
 	}
	
	public String getExtension() {
		if (isDirectory())
			return "";
		// Takes the text after the last dot, so "a.tar.gz" gives "gz". A leading dot (".bashrc")
		// gives "", which matches getNameWithoutExtension keeping that name whole. A trailing dot
		// ("file.") also gives "".
		int dot = getName().lastIndexOf(".");
		if (dot != -1)
			return dot == 0 ? "" : getName().substring(dot + 1);
		return "";
	}
	
	public String getParentPath() {
		return mParent;
	}
	
	public ExplorerEntry getParent() {
		// The parent is always rebuilt as a FileEntry from the stored path. For an archive entry,
		// mParent is the archive file, so the parent is that archive.
		return getParentPath() != null ? 
				new FileEntry(getParentPath()) : null;
	}
	
	/**
	 * Walks up until getParent returns null, then reverses the list so the root comes first. For
	 * "/a/b" the walk collects "/a/b", "/a", "/" and returns "/", "/a", "/a/b".
	 */
	public ArrayList<ExplorerEntry> getParents() {
		ArrayList<ExplorerEntry> ret = new ArrayList<ExplorerEntry>();
		ExplorerEntry next = this;
		while (true) {
			ret.add(next);
			next = next.getParent();
			if (next == null)
				break;
		}
		Collections.reverse(ret);
		return ret;
	}
	
	public long getSize() {
		return mSize;
	}
	
	public String getPermission() {
		return mPermission;
	}
	
	public String getPermissionHex() {
		// Expects a 10-character ls-style string such as "-rwxr-x---". The 3-character strings
		// that FileEntry builds give null. Any character other than '-' counts as a set bit, so
		// "rwx", "r-x" and "---" add up to 4+2+1, 4+1 and 0, giving "750".
		if (getPermission().length() != 10)
			return null;
		String[] group = {getPermission().substring(1, 4), 
				getPermission().substring(4, 7), getPermission().substring(7, 10)};
		int[] hex = new int[3];
		String ret = "";
		for (int i = 0; i < 3; i++) {
			if(group[i].charAt(0) != '-')
				hex[i] += 4;
			if(group[i].charAt(1) != '-')
				hex[i] += 2;
			if(group[i].charAt(2) != '-')
				hex[i] += 1;
			ret += Integer.toString(hex[i]);
		}
		return ret;
	}
	
	public String getLastModifiedTime() {
		return mModifiedTime;
	}
	
	public ArrayList<ExplorerEntry> getChilds(boolean getHiddenFiles) throws IOException {
		// Entries inside an archive come from the decompressor for that archive. Everything else
		// is read from the filesystem.
		if (isCompressed())
			return DecompressorFactory.
				getDecompressor(this).getChild(this);
		else
			return getFileChilds(this, getHiddenFiles);
	}
	
	public File getFile() {
		return new File(getPath());
	}
	
	public boolean canBrowse() {
		// A link is browsable only if its target is browsable, and the target is checked with the
		// same test.
		return isDirectory() || isCompressed() ||
				(isLink() && getSrcLink().canBrowse());
	}
	
	public FileType getType() {
		return mFileType;
	}
	
	public boolean isLink() {
		return mBasicType == FileType.LINK;
	}
	
	public boolean isFile() {
		return mBasicType == FileType.FILE;
	}
	
	public boolean isDirectory() {
		return mBasicType == FileType.DIRECTORY;
	}
	
	public boolean isHidden() {
		return mIsHidden;
	}
	
	public boolean isCompressed() {
		return mIsCompressed;
	}
	
	public Bitmap getIcon(Context context) {
		if (isLink())
			return BitmapFactory.decodeResource(context.getResources(), R.drawable.link_file);
		if (isDirectory())
			return BitmapFactory.decodeResource(context.getResources(), R.drawable.folder);
		// Any other entry gets the IconMap resource for its extension in lower case.
		return getIcon(context, getExtension().toLowerCase());
	}
	
	public Bitmap getLaunchIcon(Context context) {
		int size = (int) ExplorerApplication.ResourceManager.getDimension(R.dimen.shorcut_size);
		Bitmap ret = null;
		// An image is decoded from its own file and scaled to the shortcut size. Any other entry
		// loads a bundled asset under "icons/". If opening the asset fails, the method returns
		// null.
		if (getType() == FileType.IMAGE)
			ret = ExplorerHelper.forceDecodeFile(this, size, size);
		else {
			String path = "icons" + File.separator;
			if (isLink())
				path += "ic_link.png";
			else if (isDirectory())
				path += "ic_folder.png";
			else
				path += IconMap.getInstance().getLaunchIcon(getExtension().toLowerCase());
			try {
				InputStream in = context.getAssets().open(path);
				ret = BitmapFactory.decodeStream(in);
				ret = ExplorerHelper.resizeBitmap(ret, size, size);
				in.close();
			} catch (IOException e) {}
		}
		return ret;
	}
	
	public String getMIMEStr() {
		if (isLink())
			return "vnd.android.cursor.dir/vnd.anttek.link";
		if (isDirectory())
			return "vnd.android.cursor.dir/vnd.anttek.directory";
		String ret = MimeTypeMap.getSingleton().
				getMimeTypeFromExtension(getExtension().toLowerCase());
		return ret == null || ret.length() == 0 ? "*/*" : ret;
	}
	
	public int getDefaultAction() {
		return getDefaultAction(this);
	}
	
	public ExplorerEntry getSrcLink() {
		// Returns null for anything that is not a link.
		return !isLink() ? null : new FileEntry(mLinkSource);
	}
	
	public static boolean createFile(ExplorerEntry parent, String name) {
		boolean ret = true;
		// An existing name makes this return false before any permission change. Otherwise
		// restorePermission runs whether or not write permission was granted.
		if (isExists(parent.getPath(), name)) {
			ret = false;
			return ret;
		}
		PermissionModifier pm = new PermissionModifier();
		if (pm.getWritePermission(parent)) {
			String path = parent.getPath() + File.separatorChar + name;
			ret = com.galtavel.filemanager.root.FileSysModifier.makeFile(path);
		} else
			ret = false;
		pm.restorePermission();
		return ret;
	}
	
	public static boolean createDirectory(ExplorerEntry parent, String name) {
		boolean ret = true;
		if (isExists(parent.getPath(), name)) {
			ret = false;
			return ret;
		}
		PermissionModifier pm = new PermissionModifier();
		if (pm.getWritePermission(parent)) {
			String path = parent.getPath() + File.separatorChar + name;
			ret = com.galtavel.filemanager.root.FileSysModifier.makeDir(path);
		} else
			ret = false;
		pm.restorePermission();
		return ret;
	}
	
	public static boolean isExists(String path) {
		return new File(path).exists();
	}
	
	public static boolean isExists(String parent, String name) {
		return new File(parent, name).exists();
	}
	
	/**
	 * Returns null if read permission is refused or the file cannot be opened. The caller owns the
	 * stream and must close it. Permission is restored as soon as the stream is open.
	 */
	public InputStream getInputStream() {
		InputStream ret = null;
		PermissionModifier pm = new PermissionModifier();
		if (pm.getReadPermission(this))
			try {
				ret = new FileInputStream(getPath());
			} catch (FileNotFoundException e) {
				ret = null;
			}
		pm.restorePermission();
		return ret;
	}
	
	public ArrayList<StringNameValuePair> getProperties(Context context) {
		return getProperties(context, this);
	}
	  
	/**
	 * Directories are ignored. Any Throwable from starting the viewer, such as no app for the MIME
	 * type, becomes a toast instead of being thrown.
	 */
	public void excute(Context context) {
		if (isDirectory())
			return;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(getFile()), getMIMEStr());
		try {
			context.startActivity(intent);
		} catch (Throwable t) {
			DialogUtil.showToast(context, R.string.msg_action_open_file_failed);
		}
	}	
	
	public void send(Context context) {
		if (isDirectory())
			return;
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The new-task flag lets the intent be started from a Context that is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType(getMIMEStr());
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(getFile()));
		context.startActivity(intent);
	}
	
	public void inflateContextMenu(ContextMenu menu, Context context) {
		inflateContextMenu(menu, context, this);
	}
	
	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;
		// Entries are equal when their paths are equal, and hashCode uses the same path. So a
		// FileEntry and a LinuxFileEntry for one file count as equal.
		if (o instanceof ExplorerEntry)
			return getPath().equals(((ExplorerEntry) o).getPath());
		return super.equals(o);
	}
	
	@Override
	public int hashCode() {
		return getPath().hashCode();
	}

	//static function
	  
	public static void inflateContextMenu(ContextMenu menu, Context context, ExplorerEntry file) {
		menu.setHeaderTitle(file.getName());
		menu.setHeaderIcon(new BitmapDrawable(file.getIcon(context)));
		MenuInflater mi = new MenuInflater(context);
		// Every archive entry gets the archive-entry menu whatever its type. TEXT, SOUND-free
		// types such as VIDEO and WEB, and any other type not listed fall to the plain file menu.
		if (file instanceof ExplorerCompressedEntry)
			mi.inflate(R.menu.context_menu_compress_entry, menu);
		else
			switch (file.getType()) {
			case FILE:
	            mi.inflate(R.menu.context_menu_file, menu);
	            break;
			case APK:
	            mi.inflate(R.menu.context_menu_apk, menu);
	            break;
			case DIRECTORY:
	            mi.inflate(R.menu.context_menu_directory, menu);
	            break;
			case SOUND:
	            mi.inflate(R.menu.context_menu_sound, menu);
	            break;
			case IMAGE:
	            mi.inflate(R.menu.context_menu_image, menu);
	            break;
			case LINK:
	            mi.inflate(R.menu.context_menu_link, menu);
	            break;
			case COMPRESS:
	            mi.inflate(R.menu.context_menu_compress, menu);
	            break;
			default:
	            mi.inflate(R.menu.context_menu_file, menu);
			break;
			}
	}
	
	public static ArrayList<ExplorerEntry> getFileChilds(ExplorerEntry file, boolean getHiddenFiles) throws IOException {
		ArrayList<ExplorerEntry> ret = new ArrayList<ExplorerEntry>();
		
		PermissionModifier pm = new PermissionModifier();
		if (pm.getReadPermission(file)) {
			// Native mode parses each line of FileSysModifier.listFile output into a
			// LinuxFileEntry. Otherwise names come from File.list. A refused permission or a null
			// listing leaves the list empty rather than throwing.
			if (ExplorerPreference.getInstance().isNativeMode()) {
				String listing = FileSysModifier.listFile(file.getPath());
				if (!TextUtils.isEmpty(listing))
					for (String line : listing.split("\n")) {
						LinuxFileEntry f = new LinuxFileEntry(file.getPath(), line);
						// Hidden children are dropped unless getHiddenFiles is true.
						if (getHiddenFiles || !f.isHidden())
							ret.add(f);
					}
			} else {
				String path = file.getPath();
				String[] names = file.getFile().list();
				if (names != null)
					for (String name : names) {
						FileEntry f = new FileEntry(path + File.separatorChar + name);
						if (getHiddenFiles || !f.isHidden())
							ret.add(f);
					}
			}
		}
		pm.restorePermission();
		return ret;
	}
	
	/**
	 * Links and directories are decided first and never by extension. After that the extension is
	 * compared in lower case, so "Photo.JPG" gives IMAGE. COMPRESS is tested only after the known
	 * extensions, so a compressed "x.apk" stays APK. This reads mBasicType and mIsCompressed, so
	 * callers must set those before calling it.
	 */
	public static FileType getType(ExplorerEntry file) {
		FileType ret = null;
		if (file.isLink())
			ret = FileType.LINK;
		else
			if (file.isDirectory())
				ret = FileType.DIRECTORY;
			else {
				String ext = file.getExtension().toLowerCase();
				if (ext.equals("apk"))
					ret = FileType.APK;
				else if (ext.equals("png") || ext.equals("jpg") ||
						ext.equals("bmp") || ext.equals("gif"))
					ret = FileType.IMAGE;
				else if (ext.equals("mp3") || ext.equals("ogg") ||
						ext.equals("wav") || ext.equals("mid"))
					ret = FileType.SOUND;
				else if (ext.equals("txt") || ext.equals("log") ||
						ext.equals("xml") || ext.equals("css") ||
						ext.equals("srt"))
					ret = FileType.TEXT;
				else if (ext.equals("htm") || ext.equals("html"))
					ret = FileType.WEB;
				else if (file.isCompressed())
					ret = FileType.COMPRESS;
				else
					ret = FileType.FILE;
			}
		return ret;
	}
	
	public static Bitmap getIcon(Context context, String ext) {
		return BitmapFactory.decodeResource(context.getResources(),
				IconMap.getInstance().getIcon(ext));
	}
	
	/**
	 * Rows come in a fixed order: name, location, link target, the file-only rows, permission,
	 * Linux group and owner, then modified time.
	 */
	public static ArrayList<StringNameValuePair> getProperties(Context context, ExplorerEntry file) {
		ArrayList<StringNameValuePair> properties = new ArrayList<StringNameValuePair>();
		
		properties.add(new StringNameValuePair(ExplorerApplication.ResourceManager.
				getString(R.string.file_name), file.getName()));
		
		properties.add(new StringNameValuePair(ExplorerApplication.ResourceManager.
				getString(R.string.location), file.getParentPath()));
		
		if (file.isLink()) {
			// getSrcLink is non-null here because isLink was just checked.
			properties.add(new StringNameValuePair(ExplorerApplication.ResourceManager.
					getString(R.string.target), file.getSrcLink().getPath()));
		}
		
		if (file.isFile()) {
			
			properties.add(new StringNameValuePair(ExplorerApplication.ResourceManager.
					getString(R.string.extension), file.getExtension()));
			
			properties.add(new StringNameValuePair(ExplorerApplication.ResourceManager.
					getString(R.string.size), Formatter.formatFileSize(context, file.getSize())));
			
			if (file.getType() == FileType.IMAGE) {
				Size s = ExplorerHelper.getBitmapSize(file);
				// If getBitmapSize cannot read the image and returns null, the image size row is
				// left out.
				if (s != null)
					properties.add(new StringNameValuePair(ExplorerApplication.ResourceManager.
							getString(R.string.image_size), s.toString()));
			}
		}
		
		properties.add(new StringNameValuePair(ExplorerApplication.ResourceManager.
				getString(R.string.permission), file.getPermission()));
		
		if (file instanceof LinuxFileEntry) {
			LinuxFileEntry lfile = (LinuxFileEntry) file;
			properties.add(new StringNameValuePair(ExplorerApplication.ResourceManager.
					getString(R.string.group), lfile.getGroup()));
			properties.add(new StringNameValuePair(ExplorerApplication.ResourceManager.
					getString(R.string.owner), lfile.getOwner()));
		}
		
		properties.add(new StringNameValuePair(ExplorerApplication.ResourceManager.
				getString(R.string.last_modified_time), file.getLastModifiedTime()));

		return properties;
	}
	
	public static int getDefaultAction(ExplorerEntry file) {
		int ret = 0;
		// Only APK, COMPRESS and DIRECTORY have their own actions. Every other type, a LINK
		// included even when it points to a directory, gets action_view.
		switch (file.getType()) {
		case APK:
			ret = R.id.action_install;
			break;
		case COMPRESS:
		case DIRECTORY:
			ret = R.id.action_browse;
			break;
		default:
			ret = R.id.action_view;
			break;
		}
		return ret;
    }
}
