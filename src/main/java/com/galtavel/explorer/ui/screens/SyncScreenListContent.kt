/*
 * Bundles the screen's state, helpers and scope into an object that can serve as a LazyListScope
 * content lambda, because it implements (LazyListScope) -> Unit. Each invoke forwards every stored
 * value in constructor order, with the list scope appended last.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.UriHandler
import com.galtavel.explorer.repository.FileRepository
import com.galtavel.explorer.viewmodel.SyncViewModel
import kotlinx.coroutines.CoroutineScope

// List content of the sync screen; hands the captured state on to syncScreenListItems.
class SyncScreenListContent(
    val state: State<*>,
    val mutableState1: MutableState<*>,
    val mutableState2: MutableState<*>,
    val syncViewModel: SyncViewModel,
    val fileRepository: FileRepository,
    val scope: CoroutineScope,
    val flag: Boolean,
    val mutableState3: MutableState<*>,
    val clipboardManager: ClipboardManager,
    val mutableState4: MutableState<*>,
    val mutableState5: MutableState<*>,
    val mutableState6: MutableState<*>,
    val mutableState7: MutableState<*>,
    val uriHandler: UriHandler,
) : (LazyListScope) -> Unit {

    override fun invoke(listScope: LazyListScope) {
        // Argument order must match syncScreenListItems' parameters exactly. Seven of them share
        // the MutableState<*> type, so a swap would still compile.
        syncScreenListItems(state, mutableState1, mutableState2, syncViewModel, fileRepository, scope, flag, mutableState3, clipboardManager, mutableState4, mutableState5, mutableState6, mutableState7, uriHandler, listScope)
    }
}
