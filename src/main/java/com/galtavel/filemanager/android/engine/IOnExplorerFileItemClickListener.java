/*
 * Callback receiving the clicked entry and its position in the list.
 */
package com.galtavel.filemanager.android.engine;

import com.galtavel.filemanager.android.engine.filesystem.ExplorerEntry;

public interface IOnExplorerFileItemClickListener {
    void onFileItemClick(ExplorerEntry entry, int position);
}
