/*
 * Lets a per-item grid span function serve as the lazy grid's index-based span callback. invoke
 * looks up items[index] and passes it along with the span scope.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.galtavel.explorer.model.FileItem

class FolderBrowserItemSpan(
    private val span: (LazyGridItemSpanScope, FileItem) -> GridItemSpan,
    private val items: List<FileItem>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(
        scope: LazyGridItemSpanScope,
        index: Int
    ): GridItemSpan = span(scope, items[index])
}
