/*
 * Holds the composable that draws one row of the folder browser's lazy list from the row's index
 * into a list of FileItem. Each secondary constructor captures the screen's shared state objects
 * and builds that composable. It looks up items[index], shows a FolderCard for a directory and a
 * FileCard otherwise, and gives each card callbacks bound to that item. The first reads selection
 * from the downloads UI state and passes freshly built action objects. The second reads selection
 * from the folder-local states and passes callbacks made by factory functions under remember.
 */
package com.galtavel.explorer.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.galtavel.explorer.model.FileItem
import com.galtavel.explorer.repository.FileRepository
import com.galtavel.explorer.ui.components.FileCard
import com.galtavel.explorer.ui.components.FolderCard
import com.galtavel.explorer.viewmodel.DownloadsUiState
import com.galtavel.explorer.viewmodel.DownloadsViewModel
import kotlinx.coroutines.CoroutineScope

// Item content of the folder browser list: directories render as FolderCard, everything else as FileCard.
// Content of one row in the folder browser list: a FolderCard for directories, a FileCard otherwise.
class FolderBrowserItemContent(private val content: @Composable LazyItemScope.(Int) -> Unit) {
    /**
     * Renders the row at index in items. Every callback is an action object; the item scope is
     * unused here.
     */
    constructor(
        items: List<FileItem>,
        isHomeMode: MutableState<Boolean>,
        isStorageRootsMode: MutableState<Boolean>,
        downloadsViewModel: DownloadsViewModel,
        scope: CoroutineScope,
        currentPath: MutableState<String?>,
        folderSearchQuery: MutableState<String>,
        fileRepository: FileRepository,
        isThumbnailView: MutableState<Boolean>,
        onShareViaQr: (FileItem) -> Unit,
        isFolderLoading: MutableState<Boolean>,
        selectedFolderItemIds: MutableState<Set<String>>,
        isFolderSelectionMode: MutableState<Boolean>,
        folderItems: MutableState<List<FileItem>>,
        folderAccessIssue: MutableState<String?>,
        showSendToPeerDialogForFile: MutableState<FileItem?>,
        newFolderNameInput: MutableState<String>,
        showNewFolderDialog: MutableState<Boolean>,
        downloadsUiState: State<DownloadsUiState>
    ) : this({ index ->
                            val item = items[index]
                            // items[index] throws IndexOutOfBoundsException unless index is in 0
                            // until items.size, so the list given here must be the one whose size
                            // the lazy list was given. The lambda keeps this list reference, so
                            // replacing the list means building a new instance.
                            if (item.isDirectory) {
                                // Nothing here is wrapped in remember, so every action object is
                                // constructed anew each time the row recomposes. Selection flags
                                // are read from downloadsUiState.value during composition, so a
                                // change to that state recomposes the row. For example, a
                                // selectedFileIds of {"a"} marks only the item whose id is "a" as
                                // selected.
                                FolderCard(
                                    folder = item,
                                    onOpen = FolderOpenAction(
                                        item = item,
                                        downloadsViewModel = downloadsViewModel,
                                        scope = scope,
                                        isHomeMode = isHomeMode,
                                        isStorageRootsMode = isStorageRootsMode,
                                        isFolderLoading = isFolderLoading,
                                        fileRepository = fileRepository,
                                        currentPath = currentPath,
                                        folderSearchQuery = folderSearchQuery,
                                        selectedFolderItemIds = selectedFolderItemIds,
                                        isFolderSelectionMode = isFolderSelectionMode,
                                        folderItems = folderItems,
                                        folderAccessIssue = folderAccessIssue
                                    ),
                                    onMediaFilesOpen = FolderOpenAlternateAction(
                                        item = item,
                                        downloadsViewModel = downloadsViewModel,
                                        scope = scope,
                                        isHomeMode = isHomeMode,
                                        isStorageRootsMode = isStorageRootsMode,
                                        isFolderLoading = isFolderLoading,
                                        fileRepository = fileRepository,
                                        currentPath = currentPath,
                                        folderSearchQuery = folderSearchQuery,
                                        selectedFolderItemIds = selectedFolderItemIds,
                                        isFolderSelectionMode = isFolderSelectionMode,
                                        folderItems = folderItems,
                                        folderAccessIssue = folderAccessIssue
                                    ),
                                    onShare = FolderShareAction(
                                        downloadsViewModel = downloadsViewModel,
                                        item = item
                                    ),
                                    onRename = FolderRenameAction(
                                        downloadsViewModel = downloadsViewModel,
                                        item = item
                                    ),
                                    onSendToPeer = FolderSendToPeerAction(
                                        showSendToPeerDialogForFile = showSendToPeerDialogForFile,
                                        item = item
                                    ),
                                    onNewFolder = NewFolderDialogAction(
                                        newFolderNameInput = newFolderNameInput,
                                        showNewFolderDialog = showNewFolderDialog
                                    ),
                                    isSelectionMode = downloadsUiState.value.isSelectionMode,
                                    isSelected = downloadsUiState.value.selectedFileIds.contains(item.id),
                                    onToggleSelection = FolderToggleSelectionAction(
                                        downloadsViewModel = downloadsViewModel,
                                        item = item
                                    ),
                                    isThumbnailView = false,
                                    onToggleThumbnailView = ToggleThumbnailViewAction(isThumbnailView = isThumbnailView)
                                )
                            } else {
                                // The file card takes its selection flags from the same downloads
                                // UI state as the folder card. Its open, share, details and rename
                                // actions are built from the view model and this item. The
                                // send-to-peer action gets the dialog state and the item, and the
                                // QR action is built from the caller's onShareViaQr and the item.
                                FileCard(
                                    file = item,
                                    onPreview = FileOpenAction(
                                        downloadsViewModel = downloadsViewModel,
                                        item = item
                                    ),
                                    onSendToPeer = FileSendToPeerAction(
                                        showSendToPeerDialogForFile = showSendToPeerDialogForFile,
                                        item = item
                                    ),
                                    onShare = FileShareAction(
                                        downloadsViewModel = downloadsViewModel,
                                        item = item
                                    ),
                                    onShareViaQr = FileShareViaQrAction(
                                        onShareViaQr = onShareViaQr,
                                        item = item
                                    ),
                                    onOpenDetails = FileInfoAction(
                                        downloadsViewModel = downloadsViewModel,
                                        item = item
                                    ),
                                    isSelectionMode = downloadsUiState.value.isSelectionMode,
                                    isSelected = downloadsUiState.value.selectedFileIds.contains(item.id),
                                    onToggleSelection = FileToggleSelectionAction(
                                        downloadsViewModel = downloadsViewModel,
                                        item = item
                                    ),
                                    onRename = FileRenameAction(
                                        downloadsViewModel = downloadsViewModel,
                                        item = item
                                    ),
                                    onNewFolder = NewFolderFromFileListAction(
                                        newFolderNameInput = newFolderNameInput,
                                        showNewFolderDialog = showNewFolderDialog
                                    ),
                                    isThumbnailView = false,
                                    onToggleThumbnailView = ToggleThumbnailViewFromFileAction(isThumbnailView = isThumbnailView)
                                )
                            }
    })

    /**
     * This variant takes a non-null current path and no downloadsUiState parameter, which is how a
     * call site tells the two constructors apart. Callbacks are produced by calling factory
     * functions inside remember. Selection is read from isFolderSelectionMode and
     * selectedFolderItemIds rather than from the view model.
     */
    constructor(
        items: List<FileItem>,
        isHomeMode: MutableState<Boolean>,
        isStorageRootsMode: MutableState<Boolean>,
        downloadsViewModel: DownloadsViewModel,
        scope: CoroutineScope,
        currentPath: MutableState<String>,
        folderSearchQuery: MutableState<String>,
        fileRepository: FileRepository,
        isThumbnailView: MutableState<Boolean>,
        onShareViaQr: (FileItem) -> Unit,
        isFolderLoading: MutableState<Boolean>,
        selectedFolderItemIds: MutableState<Set<String>>,
        isFolderSelectionMode: MutableState<Boolean>,
        folderItems: MutableState<List<FileItem>>,
        folderAccessIssue: MutableState<String?>,
        showSendToPeerDialogForFile: MutableState<FileItem?>,
        newFolderNameInput: MutableState<String>,
        showNewFolderDialog: MutableState<Boolean>,
    ) : this({ index ->
        val item = items[index]
        // The branches run inside the composable lambda, so each remember below is stored in this
        // row's own slot. The lazy list keeps a separate slot per item, so remembered callbacks
        // are not shared between rows.
        if (item.isDirectory) {
            // Reading both state values during composition subscribes the row to them. Toggling
            // selection mode or changing the selected id set therefore recomposes visible rows
            // with new isSelectionMode and isSelected flags.
            val folderCardSelectionMode = isFolderSelectionMode.value
            val selectedFolderCard = selectedFolderItemIds.value.contains(item.id)
            // Each remember key list decides when a callback is rebuilt: the factory runs again
            // only when a listed value differs from the previous composition; otherwise the stored
            // callback is reused. States passed to a factory but absent from its keys, such as
            // isFolderLoading, selectedFolderItemIds and folderItems here, stay as captured at the
            // last rebuild. Swapping one of them for a new state object takes effect only after a
            // listed key also changes.
            FolderCard(
                item = item,
                onClick = remember(
                    isHomeMode,
                    isStorageRootsMode,
                    downloadsViewModel,
                    scope,
                    currentPath,
                    folderSearchQuery,
                    fileRepository,
                    item,
                ) {
                    // The factory runs when the remembered value is computed, not on each tap;
                    // whatever folderOpenAction returns becomes onClick. Its arguments start with
                    // item, downloadsViewModel and scope, unlike the navigate and file factories
                    // below, which start with scope and fileRepository. The arguments are
                    // positional, so swapping two same-typed states such as isHomeMode and
                    // isStorageRootsMode would still compile but bind the wrong state.
                    folderOpenAction(
                        item,
                        downloadsViewModel,
                        scope,
                        isHomeMode,
                        isStorageRootsMode,
                        isFolderLoading,
                        fileRepository,
                        currentPath,
                        folderSearchQuery,
                        selectedFolderItemIds,
                        isFolderSelectionMode,
                        folderItems,
                        folderAccessIssue,
                    )
                },
                onFallbackClick = remember(
                    isHomeMode,
                    isStorageRootsMode,
                    downloadsViewModel,
                    scope,
                    currentPath,
                    folderSearchQuery,
                    fileRepository,
                    item,
                ) {
                    // This uses the same keys and argument order as onClick but is built by
                    // folderOpenFallbackAction, so the card gets a second, separately remembered
                    // handler.
                    folderOpenFallbackAction(
                        item,
                        downloadsViewModel,
                        scope,
                        isHomeMode,
                        isStorageRootsMode,
                        isFolderLoading,
                        fileRepository,
                        currentPath,
                        folderSearchQuery,
                        selectedFolderItemIds,
                        isFolderSelectionMode,
                        folderItems,
                        folderAccessIssue,
                    )
                },
                onNavigate = remember(
                    scope,
                    fileRepository,
                    item,
                    isHomeMode,
                    isStorageRootsMode,
                    downloadsViewModel,
                    currentPath,
                    folderSearchQuery,
                ) {
                    // The order here is scope, fileRepository, item, currentPath,
                    // downloadsViewModel, then the mode flags, loading state, search query,
                    // selection states, folder items and access issue. The file branch's open and
                    // rename factories take this same order.
                    folderNavigateAction(
                        scope,
                        fileRepository,
                        item,
                        currentPath,
                        downloadsViewModel,
                        isHomeMode,
                        isStorageRootsMode,
                        isFolderLoading,
                        folderSearchQuery,
                        selectedFolderItemIds,
                        isFolderSelectionMode,
                        folderItems,
                        folderAccessIssue,
                    )
                },
                onNavigateFromMenu = remember(
                    scope,
                    fileRepository,
                    item,
                    isHomeMode,
                    isStorageRootsMode,
                    downloadsViewModel,
                    currentPath,
                    folderSearchQuery,
                ) {
                    // This is built like onNavigate, with the same keys and argument order, but
                    // from folderNavigateFromMenuAction, so menu navigation has its own remembered
                    // callback.
                    folderNavigateFromMenuAction(
                        scope,
                        fileRepository,
                        item,
                        currentPath,
                        downloadsViewModel,
                        isHomeMode,
                        isStorageRootsMode,
                        isFolderLoading,
                        folderSearchQuery,
                        selectedFolderItemIds,
                        isFolderSelectionMode,
                        folderItems,
                        folderAccessIssue,
                    )
                },
                onSendToPeer = remember(item) { folderSendToPeerAction(item, showSendToPeerDialogForFile) },
                onNewFolder = remember { folderNewFolderAction(newFolderNameInput, showNewFolderDialog) },
                isSelectionMode = folderCardSelectionMode,
                isSelected = selectedFolderCard,
                onToggleSelect = remember(item) {
                    // Like onSendToPeer above, this is keyed only on item. onNewFolder has no
                    // keys, so it is built once for the row's lifetime and keeps the first
                    // newFolderNameInput and showNewFolderDialog it received. The toggle factory
                    // gets the same two selection states that were read into
                    // folderCardSelectionMode and selectedFolderCard.
                    folderToggleSelectionAction(
                        item,
                        selectedFolderItemIds,
                        isFolderSelectionMode,
                    )
                },
                isSyncedFolderEnabled = false,
                onThumbnailToggle = remember(isThumbnailView) { folderThumbnailToggleAction(isThumbnailView) },
            )
        } else {
            // The file branch reads the same folder-local states as the folder branch, so folders
            // and files share one selected id set and one selection mode flag.
            val selectionMode = isFolderSelectionMode.value
            val selected = selectedFolderItemIds.value.contains(item.id)
            // Download and delete callbacks are keyed on fileRepository and item, and send-to-peer
            // on item alone. The QR callback is keyed on onShareViaQr and item, so passing a new
            // lambda for onShareViaQr on recomposition rebuilds it. The new-folder and thumbnail
            // callbacks reuse the folder branch's factories and keys.
            FileCard(
                file = item,
                onDownload = remember(fileRepository, item) { folderDownloadAction(fileRepository, item) },
                onSendToPeer = remember(item) { folderShowSendToPeerAction(item, showSendToPeerDialogForFile) },
                onOpen = remember(
                    scope,
                    fileRepository,
                    item,
                    isHomeMode,
                    isStorageRootsMode,
                    downloadsViewModel,
                    currentPath,
                    folderSearchQuery,
                ) {
                    // This follows the same positional order as folderNavigateAction; the value
                    // returned here becomes onOpen.
                    folderFileOpenAction(
                        scope,
                        fileRepository,
                        item,
                        currentPath,
                        downloadsViewModel,
                        isHomeMode,
                        isStorageRootsMode,
                        isFolderLoading,
                        folderSearchQuery,
                        selectedFolderItemIds,
                        isFolderSelectionMode,
                        folderItems,
                        folderAccessIssue,
                    )
                },
                onShareViaQr = remember(onShareViaQr, item) { folderShareQrAction(onShareViaQr, item) },
                onDelete = remember(fileRepository, item) { folderDeleteAction(fileRepository, item) },
                isSelectionMode = selectionMode,
                isSelected = selected,
                onToggleSelect = remember(item) {
                    // This receives the item and both folder-local selection states, and is
                    // rebuilt only when item changes.
                    folderFileSelectAction(
                        item,
                        selectedFolderItemIds,
                        isFolderSelectionMode,
                    )
                },
                onRename = remember(
                    scope,
                    fileRepository,
                    item,
                    isHomeMode,
                    isStorageRootsMode,
                    downloadsViewModel,
                    currentPath,
                    folderSearchQuery,
                ) {
                    // Rename reuses onOpen's keys and argument order, so it is rebuilt under
                    // exactly the same conditions.
                    folderFileRenameAction(
                        scope,
                        fileRepository,
                        item,
                        currentPath,
                        downloadsViewModel,
                        isHomeMode,
                        isStorageRootsMode,
                        isFolderLoading,
                        folderSearchQuery,
                        selectedFolderItemIds,
                        isFolderSelectionMode,
                        folderItems,
                        folderAccessIssue,
                    )
                },
                onNewFolder = remember { folderNewFolderAction(newFolderNameInput, showNewFolderDialog) },
                isSyncedFolderEnabled = false,
                onThumbnailToggle = remember(isThumbnailView) { folderThumbnailToggleAction(isThumbnailView) },
            )
        }
    })

    /**
     * Callers invoke the instance with the LazyItemScope and index of a lazy list item block. It
     * must be called from composition because the stored lambda is composable.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // This runs the stored lambda with scope as its receiver; index must be valid for the
        // items list captured by the constructor that built it.
        scope.content(index)
    }
}
