/*
 * Runs one note through save, pin and delete on NotesViewModel with a real NotesRepository,
 * checking the UI state and the note file after each step. Coroutines run on an unconfined
 * dispatcher under job, and settle joins all of them before each assertion.
 */
package com.galtavel.explorer.viewmodel

import android.os.Environment
import androidx.test.core.app.ApplicationProvider
import com.galtavel.explorer.platform.AndroidContextProvider
import com.galtavel.explorer.repository.NotesRepository
import com.galtavel.explorer.repository.createPlatformFileRepository
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NotesViewModelTest {
    private val job = SupervisorJob()

    /**
     * Joins job's active children repeatedly until none remain, so coroutines started by other
     * coroutines are waited for too.
     */
    private fun settle() = runBlocking {
        while (true) {
            val running = job.children.filter { it.isActive }.toList()
            if (running.isEmpty()) break
            running.joinAll()
        }
    }

    @Test
    fun noteIsSavedLoadedPinnedInPlaceAndDeleted() {
        AndroidContextProvider.context = ApplicationProvider.getApplicationContext()
        // Note files are kept in this folder, so it must exist before the repository reads it.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs()
        val viewModel = NotesViewModel(
            NotesRepository(createPlatformFileRepository()),
            CoroutineScope(Dispatchers.Unconfined + job)
        )
        settle()
        assertTrue(viewModel.uiState.value.notes.isEmpty())

        // The editor is opened first, as the screen does before a save.
        viewModel.openNewNote()
        // Tags are passed apart from the "#family" in the text; the saved note then adds family to
        // the available tags.
        viewModel.saveNote("Grandpa", "Born by the sea #family", listOf("family"), "#1E3A2B", false)
        settle()
        val saved = viewModel.uiState.value.notes.single()
        assertTrue(saved.content.contains("Born by the sea"))
        assertTrue("family" in viewModel.uiState.value.availableTags)
        // Saving closes the editor.
        assertFalse(viewModel.uiState.value.isEditorOpen)

        viewModel.togglePin(saved)
        settle()
        // Pinning rewrites the same file rather than adding a note.
        val pinned = viewModel.uiState.value.notes.single()
        assertEquals(saved.filePath, pinned.filePath)
        assertTrue(File(pinned.filePath).readText().contains("pinned: true"))

        viewModel.deleteNote(pinned)
        settle()
        assertTrue(viewModel.uiState.value.notes.isEmpty())
        // Deleting removes the file as well as the list entry.
        assertFalse(File(pinned.filePath).exists())
    }
}
