/*
 * Starts a system drag when a view whose tag holds an ExplorerEntry is long-pressed. The clip's
 * label and its one text item are the entry's path, its MIME type is the entry's MIME string, and
 * the shadow is the view itself. A single shared instance is created lazily.
 */
package com.galtavel.filemanager.android.ui.dad;

import android.content.ClipData;
import android.view.View;

import com.galtavel.filemanager.android.engine.filesystem.ExplorerEntry;

public class ExplorerEntryDragListener implements View.OnLongClickListener  {
	private static ExplorerEntryDragListener instance = null;
	private ExplorerEntryDragListener()
	{
	
	}
	public static ExplorerEntryDragListener getInstance() {
		if (instance == null) {
			instance = new ExplorerEntryDragListener();
		}
		return instance;
	}
	
	public boolean onLongClick(View v) {
	    ExplorerEntry entry = (ExplorerEntry) v.getTag();
	    if (entry != null) {
	    	String path = entry.getPath();
	    	ClipData.Item item = new ClipData.Item(path);
	    	ClipData dragData = new ClipData(path, new String[] {entry.getMIMEStr()}, item);
	    	View.DragShadowBuilder iconShadow = new View.DragShadowBuilder(v);
	    	v.startDrag(dragData, iconShadow, null, 0);   	
	    }
	    // Returns true even when the tag holds no entry, so the long click is consumed either way.
	    return true;
	}
	
    
}
