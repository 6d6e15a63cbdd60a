package com.mitanix.dx

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.test.platform.app.InstrumentationRegistry
import com.mitanix.dx.base.App
import com.mitanix.dx.model.AppDatabase
import com.mitanix.dx.model.DetailCoupon
import kotlinx.coroutines.GlobalScope
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import shopserver.ShopServer
import java.time.Duration
import kotlin.concurrent.thread

/**
 * Base of the app's tests: the shop server replacement runs in the test JVM and the app's base
 * URL points at it; each test starts from the seed data, empty preferences and empty Room tables,
 * as a fresh start of the app would, and the screens a test leaves open are closed after it (the
 * app's event bus outlives a test).
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        val shop: ShopServer by lazy {
            ShopServer.start(0).also { System.setProperty("dx.base_url", it.baseUrl) }
        }
    }

    val context: Context get() = RuntimeEnvironment.getApplication()

    private val screens = ArrayList<Activity>()

    @Before
    fun resetShop() {
        // Each Robolectric sandbox has its own server; point the app at this one.
        System.setProperty("dx.base_url", shop.baseUrl)
        shop.reset()
        thread { AppDatabase.getDatabase(App.context, GlobalScope).clearAllTables() }.join()
        App.count = 0
        App.notLoginCoupon = DetailCoupon()
        (context as Application).registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(a: Activity, b: android.os.Bundle?) { screens += a }
            override fun onActivityDestroyed(a: Activity) { screens -= a }
            override fun onActivityStarted(a: Activity) {}
            override fun onActivityResumed(a: Activity) {}
            override fun onActivityPaused(a: Activity) {}
            override fun onActivityStopped(a: Activity) {}
            override fun onActivitySaveInstanceState(a: Activity, b: android.os.Bundle) {}
        })
    }

    @After
    fun closeScreens() {
        screens.reversed().forEach { a ->
            val state = (a as LifecycleOwner).lifecycle.currentState
            val host = InstrumentationRegistry.getInstrumentation()
            try {
                if (state.isAtLeast(Lifecycle.State.RESUMED)) host.callActivityOnPause(a)
                if (state.isAtLeast(Lifecycle.State.STARTED)) host.callActivityOnStop(a)
                host.callActivityOnDestroy(a)
            } catch (e: Throwable) {
            }
        }
    }

    /** Stores the seeded customer as signed in, as login does. */
    fun signIn(id: String = "1001", email: String = "demo@example.com") {
        context.getSharedPreferences("dx", Context.MODE_PRIVATE).edit()
            .putString("customer_id", id).putString("email", email).putString("username", email)
            .putBoolean("login", true).commit()
    }

    /** Taps [v] once the app's click debounce lets it take another click. */
    fun later(v: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        v.performClick()
    }

    fun toast() = ShadowToast.getTextOfLatestToast()?.toString()

    /** The toast that [action] shows. */
    fun toastAfter(action: () -> Unit): String {
        ShadowToast.reset()
        action()
        idleUntil { toast() != null }
        return toast()!!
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

    /** The first row a short list shows after [action] and the scrolls it posts. */
    fun firstShownAfter(rv: RecyclerView, action: () -> Unit): Int {
        fun layout() {
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
            rv.layout(0, 0, 1080, 300)
        }
        layout()
        action()
        shadowOf(Looper.getMainLooper()).idle()
        layout()
        return (rv.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
    }

    fun touchIndexA(bar: View) =
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, bar.paddingTop + 1f, 0))

    /** Pulls [srl] down to refresh, as a finger does. */
    fun pull(srl: SwipeRefreshLayout) {
        srl.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(srl) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }
}
