/*
 * Bundles the notes screen's state into one value whose defaults describe an empty, idle screen
 * with no tag, search text, open editor or message.
 */
package com.galtavel.explorer.viewmodel

import com.galtavel.explorer.model.NoteItem

/**
 * Every field is read-only, so updates make a new instance, usually with copy.
 */
data class NotesUiState(
    val notes: List<NoteItem> = emptyList(),
    val filteredNotes: List<NoteItem> = emptyList(),
    val availableTags: List<String> = emptyList(),
    val selectedTag: String? = null,
    val searchQuery: String = "",
    val editingNote: NoteItem? = null,
    val isEditorOpen: Boolean = false,
    val geminiPromptText: String? = null,
    val statusMessage: String? = null,
    val isLoading: Boolean = false
)
