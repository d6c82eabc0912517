package com.galtavel.filemanager.android.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.galtavel.filemanager.android.engine.ExplorerPreference
import com.galtavel.filemanager.android.ui.activity.ExplorerFragmentActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Start command of the file manager (README): launches ExplorerFragmentActivity on the folder
 * given by -Dfm.home (the working directory by default), saves its first screen to
 * target/file-manager-screen.png and prints the texts it shows. Not part of the suite (its name
 * is no test name); run it with -Dtest=FileManagerScreen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp-xhdpi")
class FileManagerScreen {
    @Test
    fun start() {
        val home = File(System.getProperty("fm.home") ?: System.getProperty("user.dir")).absoluteFile
        ExplorerPreference.getInstance().setFirstRun(false)
        ExplorerPreference.getInstance().setStartUpDirPath(home.path)
        val activity = Robolectric.buildActivity(ExplorerFragmentActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val screen = activity.window.decorView
        val picture = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(picture))
        val out = File("target/file-manager-screen.png").absoluteFile
        out.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("File manager on $home (${screen.width}x${screen.height}), picture: $out")
        printTexts(screen)
    }

    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println("  ${view.javaClass.simpleName}: ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
