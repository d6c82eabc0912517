package com.galtavel.explorer

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import java.io.File
import java.nio.file.Paths
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowEnvironment

/**
 * The explorer's start command under Robolectric (README, "Start commands"); not part of the test
 * suite. Shared storage is the folder named by -Dexplorer.storage, so the Files tab lists that
 * folder's Download entries. Launches MainActivity, saves target/explorer-start.png and prints the
 * texts on screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class ExplorerStart {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        System.getProperty("explorer.storage")?.let {
            val storage = Paths.get(it).toAbsolutePath()
            ShadowEnvironment.setExternalStorageDirectory(storage)
            ShadowEnvironment.setExternalStoragePublicDirectory(storage)
        }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            // The recent-downloads list loads off the main thread; give it a moment to fill in.
            compose.waitUntil(10_000) { compose.onAllNodes(isRoot()).fetchSemanticsNodes().isNotEmpty() }
            Thread.sleep(2_000)
            compose.mainClock.advanceTimeBy(1_000)
            compose.waitForIdle()
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                val png = File("target/explorer-start.png")
                png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("Picture: ${png.absolutePath}")
            }
            println("Texts on screen:")
            compose.onAllNodes(isRoot()).fetchSemanticsNodes().forEach { printTexts(it) }
        }
    }

    private fun printTexts(node: SemanticsNode) {
        val texts = node.config.getOrNull(SemanticsProperties.Text)?.map { it.text }.orEmpty() +
            node.config.getOrNull(SemanticsProperties.EditableText)?.text.let { listOfNotNull(it?.takeIf(String::isNotEmpty)) } +
            node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().map { "[$it]" }
        if (texts.isNotEmpty()) println("  " + texts.joinToString(" | "))
        node.children.forEach { printTexts(it) }
    }
}
