/*
 * Contract for a component that browses, views or loads entries for a requesting fragment, and
 * that exposes the current entry and a refresh.
 */
package com.galtavel.filemanager.android.engine;

import androidx.fragment.app.Fragment;

import com.galtavel.filemanager.android.engine.filesystem.ExplorerEntry;

public interface IFileViewer {
    void browse(ExplorerEntry entry, Fragment sender);
    void view(ExplorerEntry entry, Fragment sender);
    void load(ExplorerEntry entry, Fragment sender);

    ExplorerEntry getCurrentFile();
    void refresh();
}
