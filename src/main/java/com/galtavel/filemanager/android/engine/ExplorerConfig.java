package com.galtavel.filemanager.android.engine;

/**
 * The display settings of one explorer view: hidden files, view style (201-204) and sort type
 * (101-104).
 */
public class ExplorerConfig {
	public boolean showHidden;
	public int viewType;
	public int sortType;
}
