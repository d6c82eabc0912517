package com.galtavel.explorer.ui.screens

import com.galtavel.explorer.model.NoteItem

// Default content type: every note shares the same (null) type.
object NotesItemsNullContentType : Function1<NoteItem?, Void?> {
    /**
     * The argument is ignored, so a null note is accepted too.
     */
    override fun invoke(it: NoteItem?): Void? = null
}
