/*
 * Callback receiving the new ExplorerMode, defined in ExplorerRetainFragment, when the mode
 * changes.
 */
package com.galtavel.filemanager.android.engine;

import com.galtavel.filemanager.android.ui.fragment.ExplorerRetainFragment;

public interface IOnExplorerModeChangedListener {
    void onModeChange(ExplorerRetainFragment.ExplorerMode newMode);
}
