package com.galtavel.filemanager;

import android.app.Application;
import android.content.res.Resources;
import android.os.Build;
import android.os.StrictMode;

import com.galtavel.filemanager.android.engine.ExplorerPreference;
import com.galtavel.filemanager.android.engine.database.ExplorerDatabase;

/**
 * Opens the bookmark database and the preferences once per process and keeps the resources where
 * the engine classes, which hold no context, can read them.
 */
public class ExplorerApplication extends Application {
	public static Resources ResourceManager;

	@Override
	public void onCreate() {
		super.onCreate();
		// The file manager hands file:// URIs to other apps (open with, send), which a device forbids
		// by default for apps that target 24 and above.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		ResourceManager = getResources();
		ExplorerDatabase.initializeInstance(this);
		ExplorerPreference.initializeInstance(this);
	}

	/**
	 * What the running system supports: its listing format (CyanogenMod's ls differs) and drag and
	 * drop.
	 */
	public static class ROM {
		public enum ModVersion {
			Regular, CyanogenMod
		}

		public static ModVersion getModVersion() {
			String build = (Build.DISPLAY + " " + Build.FINGERPRINT).toLowerCase();
			return build.contains("cyanogen") || build.startsWith("cm_") ?
					ModVersion.CyanogenMod : ModVersion.Regular;
		}

		/** Drag and drop of views came with API 11. */
		public static boolean isSupportDAD() {
			return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
		}
	}
}
