/*
 * Contract for running an action, chosen by ID, on given entries.
 */
package com.galtavel.filemanager.android.engine;

import com.galtavel.filemanager.android.engine.filesystem.ExplorerEntry;

public interface IFileActionExecutor {
    void doAction(int actionID, ExplorerEntry... entries);
}
