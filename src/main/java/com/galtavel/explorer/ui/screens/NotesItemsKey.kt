package com.galtavel.explorer.ui.screens

import com.galtavel.explorer.model.NoteItem

// Resolves the stable key of the note at a list position.
class NotesItemsKey(
    val key: (NoteItem) -> Any,
    val items: List<NoteItem>
) : Function1<Int, Any> {
    /**
     * The index must be a valid position in items, or the lookup throws.
     */
    override fun invoke(index: Int): Any =
        key(items[index])
}
