/*
 * Runs the background file tasks end to end on a real temporary tree: copy, move, delete, zip and
 * unzip, plus the ExplorerHelper checks done before a paste. Each task is given a Result callback
 * and started with execute. The test then waits on it through AsyncTask.get and drains the main
 * looper, so that callbacks posted there reach Result before the assertions read it. tree builds
 * src, holding a top-level file and a subfolder, beside an empty dest. entries wraps plain files
 * as the ExplorerEntry array the tasks take.
 */
package com.galtavel.filemanager.android.engine

import android.os.AsyncTask
import android.os.Looper
import com.galtavel.filemanager.android.engine.filesystem.ExplorerEntry
import com.galtavel.filemanager.android.engine.filesystem.ExplorerEntryFactory
import com.galtavel.filemanager.android.engine.filesystem.FileEntry
import com.galtavel.filemanager.android.engine.task.BaseTask
import com.galtavel.filemanager.android.engine.task.CopyTask
import com.galtavel.filemanager.android.engine.task.DeleteTask
import com.galtavel.filemanager.android.engine.task.MoveTask
import com.galtavel.filemanager.android.engine.task.TaskCallBack
import com.galtavel.filemanager.android.engine.task.UnZipTask
import com.galtavel.filemanager.android.engine.task.ZipTask
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class FileTasksTest {
    @get:Rule val tmp = TemporaryFolder()

    /**
     * Records what a task reports: each progress report, the success value, a separate flag
     * because the success value may be null, and the failure.
     */
    private class Result : TaskCallBack<String, String> {
        val reports = mutableListOf<String>()
        var success: String? = null
        var succeeded = false
        var fail: Throwable? = null
        override fun onSuccess(result: String?) { succeeded = true; success = result }
        override fun onReport(report: String) { reports += report }
        override fun onFail(fail: Throwable) { this.fail = fail }
    }

    private fun <T : BaseTask> T.runWith(start: T.() -> AsyncTask<*, *, *>): Result {
        val result = Result()
        setCallback(result)
        // get blocks until the background work ends, for at most 20 seconds, or throws; the
        // completion callbacks run on the main looper, so it is drained next, or Result would
        // still be empty.
        start().get(20, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
        return result
    }

    /** src/a.txt, src/sub/b.txt and an empty dest folder. */
    private fun tree(): Pair<File, File> {
        val src = tmp.newFolder("src")
        File(src, "a.txt").writeText("alpha")
        File(src, "sub").mkdir()
        File(src, "sub/b.txt").writeText("beta")
        return src to tmp.newFolder("dest")
    }

    /**
     * Upcasts each FileEntry so the array has the ExplorerEntry element type that the tasks'
     * vararg parameters take.
     */
    private fun entries(vararg files: File): Array<ExplorerEntry> = files.map { FileEntry(it.path) as ExplorerEntry }.toTypedArray()

    @Test
    fun copyMoveAndDeleteChangeTheTreeAndReportEachEntry() {
        val (src, dest) = tree()
        // Copying a folder into dest recreates it as dest/src, reports the paths of the entries
        // inside it and leaves the source in place.
        val copied = CopyTask().runWith { execute(dest.path, *entries(src)) }
        assertTrue(copied.succeeded)
        assertTrue(copied.reports.contains(File(src, "sub/b.txt").path))
        assertEquals("beta", File(dest, "src/sub/b.txt").readText())
        assertEquals("alpha", File(src, "a.txt").readText())

        val moved = MoveTask().runWith { execute(dest.path, *entries(File(src, "a.txt"))) }
        assertTrue(moved.succeeded)
        assertFalse(File(src, "a.txt").exists())
        assertEquals("alpha", File(dest, "a.txt").readText())

        val deleted = DeleteTask().runWith { execute(*entries(File(dest, "src"))) }
        assertTrue(deleted.succeeded)
        assertFalse(File(dest, "src").exists())
        assertTrue(File(dest, "a.txt").exists())
    }

    @Test
    fun copyOfAnUnreadableEntryFailsWithItsPath() {
        val (src, dest) = tree()
        // A missing source ends in onFail, not onSuccess, with a message naming the unreadable
        // path.
        val result = CopyTask().runWith { execute(dest.path, *entries(File(src, "missing.txt"))) }
        assertFalse(result.succeeded)
        assertEquals("Could not read " + File(src, "missing.txt").path, result.fail!!.message)
    }

    @Test
    fun zippedFolderIsExtractedWholeOrByEntry() {
        val (src, dest) = tree()
        // The archive is named after the folder and written into the first argument's folder, here
        // tmp.root/src.zip.
        val zipped = ZipTask(tmp.root.path, "").runWith { execute(*entries(src)) }
        val zip = File(tmp.root, "src.zip")
        assertEquals("Zipped into " + zip.path, zipped.success)

        // Extracting the whole archive keeps its inner src folder under dest.
        val whole = UnZipTask().runWith { execute(FileEntry(dest.path), entries(zip)) }
        assertTrue(whole.succeeded)
        assertEquals("alpha", File(dest, "src/a.txt").readText())
        assertEquals("beta", File(dest, "src/sub/b.txt").readText())

        // One entry, picked while browsing the archive: it lands beside the archive.
        File(src, "a.txt").delete()
        // tmp.root/src is the src folder itself, so a.txt was deleted above for the check to prove
        // that the extraction wrote it.
        val one = UnZipTask().runWith { execute(FileEntry(zip.path), arrayOf(ExplorerEntryFactory.createFile(zip.path + ":src/a.txt"))) }
        assertTrue(one.succeeded)
        assertEquals("alpha", File(tmp.root, "src/a.txt").readText())
    }

    @Test
    fun pasteChecksRefuseTheSourceItselfItsSubfolderAndItsOwnFolder() {
        val (src, dest) = tree()
        val sources = entries(src)
        // Both the source and a folder inside it count as children, since pasting into either
        // would copy a folder into itself.
        assertTrue(ExplorerHelper.isChild(FileEntry(File(src, "sub").path), sources))
        assertTrue(ExplorerHelper.isChild(FileEntry(src.path), sources))
        assertFalse(ExplorerHelper.isChild(FileEntry(dest.path), sources))
        // src2 starts with src's path as a string but is not inside it, so it must not match.
        assertFalse(ExplorerHelper.isChild(FileEntry(src.path + "2"), sources))
        // tmp.root already holds src, so pasting there would target the same folder.
        assertTrue(ExplorerHelper.isSameDirectory(FileEntry(tmp.root.path), sources))
        assertFalse(ExplorerHelper.isCopyExisted(FileEntry(dest.path), sources))
        // Once dest holds a folder named src, a copy would collide with it.
        File(dest, "src").mkdir()
        assertTrue(ExplorerHelper.isCopyExisted(FileEntry(dest.path), sources))
    }
}
