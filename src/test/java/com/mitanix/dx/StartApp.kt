package com.mitanix.dx

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.recyclerview.widget.RecyclerView
import com.mitanix.dx.view.MainActivity
import com.mitanix.dx.view.SplashActivity
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start (README): launches the app the way Android does, from the launcher activity, against
 * the shop server replacement, follows it into MainActivity with the Home tab filled, prints what
 * the screen shows and writes target/start/home.png. Run with `mvn -B test -Dtest=StartApp`.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {

    @Test
    fun start() {
        println("Shop server replacement at ${shop.baseUrl}")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val next = nextStarted(splash) ?: error("SplashActivity started nothing")
        println("SplashActivity -> ${next.component?.className}")
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val root = main.window.decorView
        idleUntil(20_000) {
            root.findViewById<RecyclerView>(R.id.rv_flash)?.adapter?.itemCount ?: 0 > 1
        }
        println("MainActivity shows:")
        texts(root).forEach { println("  $it") }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/start/home.png").apply { parentFile.mkdirs() }
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen written to ${png.absolutePath}")
    }
}
