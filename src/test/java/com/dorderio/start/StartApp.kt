package com.dorderio.start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.dorderio.app.network.useServer
import com.dorderio.server.AppServer
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app as a phone would: the Application, then the manifest's launcher activity, or the activity
 * named by -Dstart.activity with `am start` style arguments in -Dstart.args (--es/--ei/--ez key value, -d uri).
 * Runs the main looper for a few seconds, then writes target/start/screen.png and the texts on screen to
 * target/start/texts.txt. Run through bin/start; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // The app's REST calls go to the server stand-in on this machine.
        val server = AppServer()
        useServer(server)
        val intent = System.getProperty("start.activity").orEmpty().let { name ->
            if (name.isNotEmpty()) Intent().setClassName(app, name)
            else app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        }
        val args = System.getProperty("start.args").orEmpty().split(' ').filter { it.isNotEmpty() }.iterator()
        while (args.hasNext()) {
            when (val flag = args.next()) {
                "-d" -> intent.data = Uri.parse(args.next())
                "--es" -> intent.putExtra(args.next(), args.next())
                "--ei" -> intent.putExtra(args.next(), args.next().toInt())
                "--ez" -> intent.putExtra(args.next(), args.next().toBoolean())
                else -> error("unknown argument $flag")
            }
        }
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File("target/start").apply { mkdirs() }
        File(out, "screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val texts = mutableListOf("activity: ${cls.name}")
        fun collect(view: View) {
            if (view.visibility != View.VISIBLE) return
            if (view is TextView && view.text.isNotBlank()) texts += view.text.toString()
            if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
        }
        collect(root)
        File(out, "texts.txt").writeText(texts.joinToString("\n", postfix = "\n"))
        println(texts.joinToString("\n"))
        server.close()
    }
}
