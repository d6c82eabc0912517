/*
 * Drives ViewerActivity through the file manager. Each test builds the sample tree in a fresh
 * temporary folder, launches the explorer on it, taps an entry and builds the viewer from the
 * intent that tap started. Loading and saving finish off the main thread, so results are polled
 * with waitFor rather than checked right after idle.
 */
package com.galtavel.filemanager.android.ui

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.galtavel.filemanager.R
import com.galtavel.filemanager.android.ui.activity.ExplorerFragmentActivity
import com.galtavel.filemanager.android.ui.activity.ViewerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Files opened from the main screen in ViewerActivity. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ViewerScreensTest {
    @get:Rule val tmp = TemporaryFolder()

    /**
     * Robolectric only records the started intent and does not launch it, so the viewer is built
     * by hand from that intent once its target class is checked.
     */
    private fun open(activity: ExplorerFragmentActivity, name: String): ViewerActivity {
        activity.click(name)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(ViewerActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(ViewerActivity::class.java, intent).setup().get()
    }

    @Test
    fun aTextFileIsShownEditedAndSaved() {
        val home = makeTree(tmp.root)
        val viewer = open(launch(home), "b.txt")
        val text = viewer.requireViewById<EditText>(R.id.edit_view_file)
        // The file holds "bravo" with no line break, so the trailing one in the expected text
        // comes from how the viewer fills the field.
        waitFor { text.text.toString() == "bravo\n" }
        text.setText("changed")
        viewer.requireViewById<Button>(R.id.btn_save).performClick()
        waitFor { File(home, "b.txt").readText() == "changed" }
    }

    @Test
    fun aViewerStartedWithoutAFileCloses() {
        // An empty Intent carries no file. setup runs create through resume, and isFinishing shows
        // the viewer called finish by itself.
        val viewer = Robolectric.buildActivity(ViewerActivity::class.java, Intent()).setup().get()
        assertTrue(viewer.isFinishing)
    }

    @Test
    fun anImageIsShownInTheImageViewer() {
        val viewer = open(launch(makeTree(tmp.root)), "photo.png")
        val image = viewer.requireViewById<ImageView>(R.id.image_viewer)
        // With NATIVE graphics mode the image is really decoded, so the width check reads actual
        // pixels.
        waitFor { image.drawable != null }
        assertEquals(1, (image.drawable as BitmapDrawable).bitmap.width)
    }
}
