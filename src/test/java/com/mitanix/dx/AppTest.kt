package com.mitanix.dx

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.mitanix.dx.base.App
import com.mitanix.dx.model.AppDatabase
import kotlinx.coroutines.GlobalScope
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import shopserver.ShopServer
import kotlin.concurrent.thread

/**
 * Base of the app's tests: the shop server replacement runs in the test JVM and the app's base
 * URL points at it; each test starts from the seed data, empty preferences and empty Room tables.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        val shop: ShopServer by lazy {
            ShopServer.start(0).also { System.setProperty("dx.base_url", it.baseUrl) }
        }
    }

    val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun resetShop() {
        shop.reset()
        thread { AppDatabase.getDatabase(App.context, GlobalScope).clearAllTables() }.join()
    }

    /** Stores the seeded customer as signed in, as login does. */
    fun signIn(id: String = "1001", email: String = "demo@example.com") {
        context.getSharedPreferences("dx", Context.MODE_PRIVATE).edit()
            .putString("customer_id", id).putString("email", email).putString("username", email)
            .putBoolean("login", true).commit()
    }

    /** Runs the main looper until [done] holds: answers come from the server on other threads. */
    fun idleUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting")
            Thread.sleep(20)
        }
    }

    inline fun <reified A : Activity> launch(vararg extras: Pair<String, Any?>): ActivityController<A> {
        val intent = Intent(context, A::class.java)
        extras.forEach { (k, v) ->
            when (v) {
                is Int -> intent.putExtra(k, v)
                is Long -> intent.putExtra(k, v)
                is Boolean -> intent.putExtra(k, v)
                is String -> intent.putExtra(k, v)
                is java.io.Serializable -> intent.putExtra(k, v)
                is android.os.Parcelable -> intent.putExtra(k, v)
            }
        }
        return Robolectric.buildActivity(A::class.java, intent).setup()
    }

    /** The activity the given one started last, or null. */
    fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    /** Every text shown under [view], in layout order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
