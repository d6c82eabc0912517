/*
 * Callback receiving an ExplorerConfig when the explorer configuration changes.
 */
package com.galtavel.filemanager.android.engine;

public interface IOnExplorerConfigChangeListener {
    void onConfigChange(ExplorerConfig config);
}
