/*
 * Picks a ViewerFragment for a file entry by its type and gives it the entry, or returns null when
 * no built-in viewer fits.
 */
package com.galtavel.filemanager.android.ui.fragment.viewer;

import com.galtavel.filemanager.android.engine.filesystem.ExplorerEntry;
import com.galtavel.filemanager.android.ui.fragment.ViewerFragment;

/**
 * ViewerFragment的工厂类，用以创建合适的ViewerFragment来处理特定类型的文件
 */
public class ViewerFactory {
    // 文本文件小于此大小时才用内置查看器打开
    public static int MAX_FILE_SIZE_TO_VIEW_TEXT = 800000;

    /** 获取可以打开指定类型文件的Viewer */
    public static ViewerFragment getViewer(final ExplorerEntry file) {
        // Stays null for directories, for types not listed below, and for text files that are too
        // large.
        ViewerFragment viewer = null;

        if (file.isFile()) {
            switch (file.getType()) {
            case IMAGE:
                viewer = new ImageViewFragment();
                break;

            case WEB:
                viewer = new WebViewFragment();
                break;

            case TEXT:
                // A 799,999-byte text file gets a TextViewFragment; one of 800,000 bytes gets
                // null.
                if (file.getSize() < MAX_FILE_SIZE_TO_VIEW_TEXT) {
                    viewer = new TextViewFragment();
                }
                break;
            }

            if (viewer != null) {
                // setFile lets the viewer's onActivityCreated show the file once it is attached.
                viewer.setFile(file);
            }
        }

        return viewer;
    }
}
