/*
 * Keeps the notes screen state in one StateFlow and changes it only through copy-based updates.
 * Writes go to the repository in coroutines on the given scope, then call loadNotes, which
 * refetches everything, rebuilds the tag list and reapplies the current query and tag through
 * applyFilter, so filteredNotes tracks notes. Editor actions set editingNote and isEditorOpen
 * together, and saveNote reads its draft from that state, so openNewNote or openEditNote must run
 * first. Filtering and prompt building run synchronously on the caller.
 */
package com.galtavel.explorer.viewmodel

import com.galtavel.explorer.model.NoteItem
import com.galtavel.explorer.repository.NotesRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class NotesViewModel(
    private val repository: NotesRepository,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)
) {
    private val _uiState = MutableStateFlow(NotesUiState())
    val uiState: StateFlow<NotesUiState> = _uiState.asStateFlow()

    init {
        loadNotes()
    }

    fun loadNotes() {
        scope.launch {
            _uiState.update { it.copy(isLoading = true) }
            val allNotes = repository.getNotes()
            // Tags from all notes are deduplicated and sorted, e.g. notes tagged [work, ideas] and
            // [work] give [ideas, work].
            val allTags = allNotes.flatMap { it.tags }.distinct().sorted()
            
            _uiState.update { 
                // Query and tag are read from the state inside the update, so a search or tag
                // change made while getNotes was suspended is still applied to the fresh list.
                val filtered = applyFilter(allNotes, it.searchQuery, it.selectedTag)
                it.copy(
                    notes = allNotes,
                    filteredNotes = filtered,
                    availableTags = allTags,
                    isLoading = false
                ) 
            }
        }
    }

    fun setSearchQuery(query: String) {
        _uiState.update { state ->
            val filtered = applyFilter(state.notes, query, state.selectedTag)
            state.copy(searchQuery = query, filteredNotes = filtered)
        }
    }

    fun selectTag(tag: String?) {
        _uiState.update { state ->
            val newTag = if (state.selectedTag == tag) null else tag
            val filtered = applyFilter(state.notes, state.searchQuery, newTag)
            state.copy(selectedTag = newTag, filteredNotes = filtered)
        }
    }

    fun openNewNote() {
        _uiState.update {
            val draft = NoteItem(
                "",
                "",
                "",
                it.selectedTag?.let { tag -> listOf(tag) } ?: emptyList(),
                "#25282A"
            )
            it.copy(editingNote = draft, isEditorOpen = true)
        }
    }

    fun openEditNote(note: NoteItem) {
        _uiState.update { it.copy(editingNote = note, isEditorOpen = true) }
    }

    fun closeEditor() {
        _uiState.update { it.copy(editingNote = null, isEditorOpen = false) }
    }

    fun saveNote(title: String, content: String, tags: List<String>, colorHex: String, isPinned: Boolean) {
        // With no open draft the save is ignored; a draft blank in both title and content closes
        // the editor without writing.
        val draft = _uiState.value.editingNote ?: return
        if (title.isBlank() && content.isBlank()) {
            closeEditor()
            return
        }

        scope.launch {
            // Fields not passed here keep the draft's values, while title and content are trimmed
            // and duplicate tags dropped.
            val saved = draft.copy(
                title = title.trim(),
                content = content.trim(),
                tags = tags.distinct(),
                colorHex = colorHex,
                isPinned = isPinned
            )
            repository.saveNote(saved)
            // The editor closes only after the write returns; loadNotes then launches its own
            // coroutine to refresh the lists.
            closeEditor()
            loadNotes()
        }
    }

    fun deleteNote(note: NoteItem) {
        scope.launch {
            repository.deleteNote(note)
            loadNotes()
        }
    }

    fun togglePin(note: NoteItem) {
        scope.launch {
            val toggled = note.copy(isPinned = !note.isPinned)
            repository.saveNote(toggled)
            loadNotes()
        }
    }

    /**
     * Builds a Gemini prompt from the given notes (or the filtered ones) and the topic
     * (or the selected tag) and publishes it in the UI state.
     */
    fun generateGeminiPrompt(notesToInclude: List<NoteItem>? = null, topic: String? = null) {
        // Explicit notes take priority over filteredNotes and an explicit topic over selectedTag;
        // an empty list sets statusMessage and leaves geminiPromptText unchanged.
        val targetNotes = notesToInclude ?: _uiState.value.filteredNotes
        if (targetNotes.isEmpty()) {
            _uiState.update { it.copy(statusMessage = "No notes available to compile for Gemini.") }
            return
        }

        val prompt = repository.formatGeminiPrompt(targetNotes, topic ?: _uiState.value.selectedTag)
        _uiState.update { it.copy(geminiPromptText = prompt) }
    }

    fun dismissGeminiPrompt() {
        _uiState.update { it.copy(geminiPromptText = null) }
    }

    fun clearStatusMessage() {
        _uiState.update { it.copy(statusMessage = null) }
    }

    /**
     * A note passes when the query is blank or is a case-insensitive substring of its title,
     * content or a tag, and when no tag is selected or its tags hold that exact tag; query "Meet"
     * matches tag "meeting", but tag filter "meet" does not.
     */
    private fun applyFilter(all: List<NoteItem>, query: String, tag: String?): List<NoteItem> {
        return all.filter { note ->
            val matchesQuery = query.isBlank() ||
                    note.title.contains(query, ignoreCase = true) ||
                    note.content.contains(query, ignoreCase = true) ||
                    note.tags.any { it.contains(query, ignoreCase = true) }

            val matchesTag = tag == null || note.tags.contains(tag)
            matchesQuery && matchesTag
        }
    }
}
