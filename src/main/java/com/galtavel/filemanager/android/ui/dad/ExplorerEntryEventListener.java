/*
 * Handles drag events over views tagged with an ExplorerEntry, using directory views as drop
 * targets. Directory views turn blue when a drag starts, green while hovered, back to blue on
 * exit, and clear when it ends. Dropping onto a directory whose path differs from the dragged path
 * opens a confirmation dialog, and its copy and move buttons pass the source and target entries to
 * the retain fragment's doAction. The dragged path is read from the first clip item's text, which
 * is what ExplorerEntryDragListener puts there. One shared instance is used, and each getInstance
 * call replaces its activity and fragment.
 */
package com.galtavel.filemanager.android.ui.dad;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.graphics.Color;
import android.util.Log;
import android.view.DragEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galtavel.filemanager.R;
import com.galtavel.filemanager.android.engine.filesystem.ExplorerEntry;
import com.galtavel.filemanager.android.engine.filesystem.FileEntry;
import com.galtavel.filemanager.android.ui.fragment.ExplorerRetainFragment;

public class ExplorerEntryEventListener implements View.OnDragListener {

	private static ExplorerEntryEventListener instance = null;

	/**
	 * Each call brings the activity and retain fragment of the screen being built, which replace
	 * those of an earlier screen that may be gone.
	 */
	public static ExplorerEntryEventListener getInstance(Activity activity, ExplorerRetainFragment retainFragment) {
		if (instance == null) {
			instance = new ExplorerEntryEventListener(activity);
		}
		instance.mContext = activity;
		instance.mRetainFragment = retainFragment;
		return instance;
	}
	private Activity mContext;
	public ExplorerEntryEventListener(Activity activity) {
		mContext= activity;
	}
	
	private ExplorerRetainFragment mRetainFragment;
	
	@Override
	public boolean onDrag(View v, DragEvent event) {
		final ExplorerEntry entry = (ExplorerEntry) v.getTag();
		// Returning false for an untagged view, including at ACTION_DRAG_STARTED, means Android
		// sends that view no more events for this drag.
		if (entry == null) return false;
		
		switch (event.getAction())
	    {
	      case DragEvent.ACTION_DRAG_STARTED:
	    	  Log.e("testtt", "event: ACTION_DRAG_STARTED or ACTION_DRAG_EXITED");
	    	  // Tagged file views also return true here, so they keep receiving events, but only
	    	  // directories change colour.
	    	  if (entry.isDirectory()) {
	    		  v.setBackgroundColor(Color.BLUE);
	    		  v.invalidate();
	    	  }
	        break;
	      case DragEvent.ACTION_DRAG_LOCATION:
	        break;
	      case DragEvent.ACTION_DRAG_ENTERED:
	    	  Log.e("testtt", "event: ACTION_DRAG_ENTERED");
	    	  if (entry.isDirectory()) {
	    		  v.setBackgroundColor(Color.GREEN);
	    	      v.invalidate();
	    	  }
	        break;
	      case DragEvent.ACTION_DRAG_EXITED:
	    	  Log.e("testtt", "event: ACTION_DRAG_STARTED or ACTION_DRAG_EXITED");
	    	  // Leaving a directory goes back to blue rather than clearing it, because the drag is
	    	  // still in progress.
	    	  if (entry.isDirectory()) {
	    		  v.setBackgroundColor(Color.BLUE);
	    	      v.invalidate();
	    	  }
	        break;
	      case DragEvent.ACTION_DROP:
	    	  Log.e("testtt", "event: ACTION_DROP");
	    	  if (entry.isDirectory()) {
	    		  ClipData.Item item = event.getClipData().getItemAt(0);
	              CharSequence srcPath = item.getText();
	              final CharSequence destPath = entry.getPath();
	              // "" + srcPath turns a null text into the string "null"; the entry is built
	              // before the null check but is only used once that check passes.
	              final ExplorerEntry srcEntry = new FileEntry("" + srcPath);
	              // Dropping an entry onto its own view opens no dialog, and the colour stays
	              // until ACTION_DRAG_ENDED clears it.
	              if (srcPath != null && !srcPath.equals(destPath)) {
	            	  v.setBackgroundColor(Color.TRANSPARENT);
	            	  v.invalidate();
	            	  final Dialog dialog;
	            	  dialog = new Dialog(mContext);
		              dialog.setContentView(R.layout.dialog_dad_confirm);
		              dialog.setTitle(R.string.app_name);
		              
		              TextView src = dialog.findViewById(R.id.text_src_path);
		              src.setText(srcPath);
		              
		              TextView dest = dialog.findViewById(R.id.text_dest_path);
		              dest.setText(destPath);
		              Button btnCopy = dialog.findViewById(R.id.action_dad_copy);
		              Button btnMove = dialog.findViewById(R.id.action_dad_move);
		              Button btnCancel = dialog.findViewById(R.id.btn_cancel);
		              
		              btnCopy.setOnClickListener(new View.OnClickListener() {
		            	  
		            	  @Override
		            	  public void onClick(View button) {
		            		  // The button's action id tells doAction whether to copy or move
		            		  // srcEntry into the target directory; the dialog is dismissed after
		            		  // the request is handed over.
		            		  mRetainFragment.doAction(R.id.action_dad_copy, srcEntry, entry);     
		            		  dialog.dismiss();
		            	  }
		            
		              });
		              btnMove.setOnClickListener(new View.OnClickListener() {
		            	  
		            	  @Override
		            	  public void onClick(View button) {
		            		  mRetainFragment.doAction(R.id.action_dad_move, srcEntry, entry);   
		            		  dialog.dismiss();
		            	  }
		            	  
		              });
		              btnCancel.setOnClickListener(new View.OnClickListener() {
		            	  
		            	  @Override
		            	  public void onClick(View button) {
		            		  dialog.dismiss();
		            	  }
		            	  
		              });
		              dialog.show();
	            	  
	              }
	    	  }      
	        break;
	      case DragEvent.ACTION_DRAG_ENDED:
	    	  Log.e("testtt", "event: ACTION_DRAG_ENDED");
	    	  // ACTION_DRAG_ENDED reaches every view that accepted ACTION_DRAG_STARTED, so every
	    	  // directory tinted at the start is cleared here, not just the drop target.
	    	  if (entry.isDirectory()) {
	    		  v.setBackgroundColor(Color.TRANSPARENT);
	    		  v.invalidate();
	    	  }
	        break;
	    default:
          Log.e("DragDrop Example","Unknown action type received by OnDragListener.");
          // Unrecognized actions return false instead of reaching the shared return true.
          return false;
	    }
		return true;
	}
}
