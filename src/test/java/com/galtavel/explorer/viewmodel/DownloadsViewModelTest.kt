/*
 * Tests the downloads view model's filtering and selection actions against real files in the
 * public Downloads folder. setUp creates a WeiXin folder holding a PDF, an image, another PDF and
 * an empty data folder, then builds the view model on an unconfined dispatcher whose parent is
 * job, so launched work starts in the calling thread. settle then joins whatever is still running,
 * which lets each test read uiState right after an action.
 */
package com.galtavel.explorer.viewmodel

import android.os.Environment
import androidx.test.core.app.ApplicationProvider
import com.galtavel.explorer.model.FileCategory
import com.galtavel.explorer.platform.AndroidContextProvider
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
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DownloadsViewModelTest {
    /**
     * Parent of every coroutine the view model launches; as a SupervisorJob, one failing child
     * does not cancel the others.
     */
    private val job = SupervisorJob()
    private lateinit var downloads: File
    private lateinit var viewModel: DownloadsViewModel

    /** Waits for every coroutine the view model launched, including those launched by them. */
    private fun settle() = runBlocking {
        while (true) {
            // Snapshot of active children; any launched while these are joined are picked up on
            // the next pass.
            val running = job.children.filter { it.isActive }.toList()
            if (running.isEmpty()) break
            running.joinAll()
        }
    }

    /**
     * Names currently listed, as a set since order is not checked.
     */
    private fun names() = viewModel.uiState.value.filteredItems.map { it.name }.toSet()

    @Before
    fun setUp() {
        AndroidContextProvider.context = ApplicationProvider.getApplicationContext()
        downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        File(downloads, "WeiXin").mkdirs()
        File(downloads, "WeiXin/chat.pdf").writeText("chat")
        File(downloads, "holiday.jpg").writeText("jpg")
        File(downloads, "report.pdf").writeText("pdf")
        File(downloads, "data").mkdirs()
        viewModel = DownloadsViewModel(createPlatformFileRepository(), CoroutineScope(Dispatchers.Unconfined + job))
        settle()
    }

    @Test
    fun searchCategoryAndSourceFiltersNarrowTheRecentDownloads() {
        // Unfiltered, both folders are listed with the files, including chat.pdf from inside
        // WeiXin.
        assertEquals(setOf("WeiXin", "chat.pdf", "holiday.jpg", "report.pdf", "data"), names())

        // "PORT" matches report.pdf only if the search ignores case.
        viewModel.onSearchQueryChanged("PORT")
        assertEquals(setOf("report.pdf"), names())

        viewModel.onSearchQueryChanged("")
        // The documents category keeps the two PDFs and drops the image and both folders.
        viewModel.onCategorySelected(FileCategory.DOCUMENTS)
        assertEquals(setOf("chat.pdf", "report.pdf"), names())

        // The "wechat" source keeps only the file under WeiXin.
        viewModel.onSourceSelected("wechat")
        assertEquals(setOf("chat.pdf"), names())
        // Choosing the selected source again clears it.
        viewModel.onSourceSelected("wechat")
        assertEquals(setOf("chat.pdf", "report.pdf"), names())
    }

    @Test
    fun selectAllClearDeleteAndMoveActOnTheSelection() {
        // Query "a" matches chat.pdf, holiday.jpg and data but not report.pdf or WeiXin, and
        // selectAll takes only what is shown.
        viewModel.onSearchQueryChanged("a")
        viewModel.selectAll()
        // Selected ids are file paths, so their names are compared.
        assertEquals(setOf("chat.pdf", "holiday.jpg", "data"), viewModel.uiState.value.selectedFileIds.map { File(it).name }.toSet())
        viewModel.deselectAll()
        assertTrue(viewModel.uiState.value.selectedFileIds.isEmpty())

        viewModel.selectAll()
        var result: Pair<Int, Int>? = null
        // The callback reports deleted and skipped counts.
        viewModel.deleteSelectedFiles { deleted, skipped -> result = deleted to skipped }
        settle()
        // The folder "data" is protected and stays.
        assertEquals(2 to 1, result)
        assertFalse(File(downloads, "holiday.jpg").exists())
        assertTrue(File(downloads, "data").exists())
        // Deleting ends selection mode.
        assertFalse(viewModel.uiState.value.isSelectionMode)

        viewModel.onSearchQueryChanged("")
        val report = viewModel.uiState.value.filteredItems.first { it.name == "report.pdf" }
        viewModel.toggleFileSelection(report.id)
        // The target folder does not exist yet; the move creates it.
        val target = File(downloads, "Archive")
        var moved = -1
        viewModel.moveSelectedFiles(target.absolutePath) { moved = it }
        settle()
        // One file moved, and it is gone from its old place.
        assertEquals(1, moved)
        assertTrue(File(target, "report.pdf").exists())
        assertFalse(File(downloads, "report.pdf").exists())
    }
}
