/*
 * Robolectric tests of app start-up, push handling and the main shell, run against the fake shop
 * server reached through shop. Each test builds SplashActivity, MainActivity or FCMessagingService
 * and drives it with clicks, key events, broadcasts, sendTag events or FCM callbacks. It then
 * reads back what the code under test produced: the intent started next through nextStarted, the
 * "dx" shared preferences, the shadowed NotificationManager, or what the server recorded. Work
 * that finishes later is waited for with idleUntil and a condition. Two tests set values inside
 * the Play libraries by reflection, one so Play services appear installed and one to clear a
 * process-wide update manager.
 */
package com.mitanix.dx

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.RemoteMessage
import com.mitanix.dx.base.App
import com.mitanix.dx.other.FCMessagingService
import com.mitanix.dx.other.sendTag
import com.mitanix.dx.view.MainActivity
import com.mitanix.dx.view.SplashActivity
import com.mitanix.dx.view.cart.CartActivity
import com.mitanix.dx.view.cart.DetailActivity
import com.mitanix.dx.view.category.CategoryFragment
import com.mitanix.dx.view.category.ProductListActivity
import com.mitanix.dx.view.home.HomeFragment
import com.mitanix.dx.view.me.AccountFragment
import com.mitanix.dx.view.me.OtherWebActivity
import kotlinx.coroutines.ExperimentalCoroutinesApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import shopserver.Line

@OptIn(ExperimentalCoroutinesApi::class)
class LaunchTest : AppTest() {

    /**
     * Both are getters, so every access fetches them again from context. The "dx" file holds the
     * guest_id, fcm_token_upload and theme_* keys these tests check.
     */
    private val prefs get() = context.getSharedPreferences("dx", Context.MODE_PRIVATE)
    private val notifications get() = context.getSystemService(NotificationManager::class.java)

    /**
     * The optional push payload goes in as the "data" extra. The result is the intent the splash
     * started once set up, or null if nextStarted finds none.
     */
    private fun splash(data: String? = null): Intent? {
        val intent = Intent(context, SplashActivity::class.java).apply { data?.let { putExtra("data", it) } }
        return nextStarted(Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get())
    }

    /** Makes this device one with Play services (and the Play Store) signed as the library expects. */
    @Suppress("DEPRECATION")
    private fun installPlayServices() {
        // Takes the static array zza of zzm by reflection, then takes the bytes that zzf returns
        // for its first entry. Those bytes become the package signature below.
        val known = Class.forName("com.google.android.gms.common.zzm").getDeclaredField("zza")
            .apply { isAccessible = true }.get(null) as Array<*>
        val cert = Class.forName("com.google.android.gms.common.zzj").getDeclaredMethod("zzf")
            .apply { isAccessible = true }.invoke(known[0]) as ByteArray
        // The Play services package and the Play Store package both get that certificate, the
        // library's own version code and an enabled ApplicationInfo.
        for (name in listOf("com.google.android.gms", "com.android.vending")) {
            shadowOf(context.packageManager).installPackage(PackageInfo().apply {
                packageName = name
                versionCode = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE
                signatures = arrayOf(Signature(cert))
                applicationInfo = ApplicationInfo().apply { packageName = name; enabled = true }
            })
        }
    }

    /**
     * Covers two cases. A first launch stores a non-empty guest_id and a second launch keeps the
     * same value. With notifications off, the splash shows the hint dialog and starts nothing
     * until the negative button is pressed; it then starts MainActivity and finishes.
     */
    @Test
    fun launchKeepsGuestIdAndAsksForNotifications() {
        val next = splash()
        assertEquals(MainActivity::class.java.name, next?.component?.className)
        val guest = prefs.getString("guest_id", "")!!
        assertTrue(guest.isNotEmpty())
        splash()
        assertEquals(guest, prefs.getString("guest_id", ""))

        shadowOf(notifications).setNotificationsEnabled(false)
        val controller = Robolectric.buildActivity(SplashActivity::class.java).setup()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertTrue(texts(dialog.window!!.decorView).contains(context.getString(R.string.open_notification_hint)))
        // While the dialog is up the splash has started nothing, so navigation waits on the user's
        // answer.
        assertNull(nextStarted(controller.get()))
        (dialog as MaterialDialog).getActionButton(WhichButton.NEGATIVE).performClick()
        assertEquals(MainActivity::class.java.name, nextStarted(controller.get())?.component?.className)
        assertTrue(controller.get().isFinishing)
    }

    /**
     * The payload's type picks the screen. Type 1 opens DetailActivity with id 7 as spu. Type 2
     * opens ProductListActivity with id 3 as spu and "Phones" as title. Type 3 opens
     * OtherWebActivity with the url.
     */
    @Test
    fun pushPayloadRoutesTheLaunch() {
        val detail = splash("""{"id":"7","url":"","name":"","type":"1"}""")!!
        assertEquals(DetailActivity::class.java.name, detail.component?.className)
        assertEquals(7, detail.getIntExtra("spu", 0))
        val list = splash("""{"id":"3","url":"","name":"Phones","type":"2"}""")!!
        assertEquals(ProductListActivity::class.java.name, list.component?.className)
        assertEquals(3, list.getIntExtra("spu", 0))
        assertEquals("Phones", list.getStringExtra("title"))
        val web = splash("""{"id":"","url":"${shop.baseUrl}","name":"","type":"3"}""")!!
        assertEquals(OtherWebActivity::class.java.name, web.component?.className)
        assertEquals(shop.baseUrl, web.getStringExtra("url"))
        // Back from a push-opened screen lands in the app, not outside it.
        val page = Robolectric.buildActivity(OtherWebActivity::class.java, web).setup().get()
        page.onBackPressed()
        assertEquals(MainActivity::class.java.name, nextStarted(page)?.component?.className)
        // The next plain launch goes home, and a malformed payload is only logged.
        assertEquals(MainActivity::class.java.name, splash()?.component?.className)
        assertEquals(MainActivity::class.java.name, splash("{not json")?.component?.className)
    }

    /**
     * A message that has a notification part is posted on channel fcm_default_channel, with its
     * title and body copied. Its tap intent uses the same routing as a splash payload.
     */
    @Test
    fun foregroundPushShowsNotification() {
        val service = Robolectric.buildService(FCMessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage(
            mapOf("data" to """{"id":"3","url":"","name":"Phones","type":"2"}"""),
            RemoteMessage.Notification("Deals today", "Phones from $99")
        ))
        val shown = shadowOf(notifications).getNotification(0)
        assertEquals("Deals today", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Phones from $99", shown.extras.getString(Notification.EXTRA_TEXT))
        assertEquals("fcm_default_channel", shown.channelId)
        assertEquals("Offers, orders, etc.", notifications.getNotificationChannel("fcm_default_channel").name)
        val tap = shadowOf(shown.contentIntent).savedIntent
        assertEquals(ProductListActivity::class.java.name, tap.component?.className)
        assertEquals(3, tap.getIntExtra("spu", 0))
        assertEquals("Phones", tap.getStringExtra("title"))
        val page = Robolectric.buildActivity(ProductListActivity::class.java, tap).setup().get()
        page.onBackPressed()
        assertEquals(MainActivity::class.java.name, nextStarted(page)?.component?.className)
        // The next push to the same screen opens its own list.
        service.onMessageReceived(RemoteMessage(
            mapOf("data" to """{"id":"5","url":"","name":"Cases","type":"2"}"""),
            RemoteMessage.Notification("More deals", "Cases from $5")
        ))
        // The second push is read under the same id 0. Its tap intent now carries spu 5 rather
        // than 3, so the first push's extras were not kept.
        assertEquals(5, shadowOf(shadowOf(notifications).getNotification(0).contentIntent).savedIntent.getIntExtra("spu", 0))

        // A data-only message shows nothing.
        notifications.cancelAll()
        service.onMessageReceived(RemoteMessage(mapOf("data" to """{"id":"7","url":"","name":"","type":"1"}""")))
        assertEquals(0, shadowOf(notifications).size())
    }

    /**
     * A new token from the service is stored for user 1001 and sets fcm_token_upload. MainActivity
     * repeats the upload and sets the topic flags only once Play services are installed.
     */
    @Test
    fun pushTokenIsUploadedAndTopicsSubscribed() {
        signIn()
        val service = Robolectric.buildService(FCMessagingService::class.java).create().startCommand(0, 1).get()
        service.onNewToken("token-from-service")
        idleUntil { shop.shop.regIds[1001] == "token-from-service" && prefs.getBoolean("fcm_token_upload", false) }

        // Without Play services MainActivity neither uploads nor subscribes; with them it does both.
        prefs.edit().putBoolean("fcm_token_upload", false).commit()
        launch<MainActivity>()
        assertFalse(prefs.getBoolean("theme_all_user", false))
        installPlayServices()
        launch<MainActivity>()
        // This time the uploaded value is the instance id token from Firebase, not the string the
        // service was handed.
        val token = FirebaseInstanceId.getInstance().instanceId.result!!.token
        idleUntil { shop.shop.regIds[1001] == token && prefs.getBoolean("fcm_token_upload", false) }
        assertTrue(prefs.getBoolean("theme_all_user", false))
        assertTrue(prefs.getBoolean("theme_system", false))
    }

    /**
     * Two cart lines give a badge of "2". The tabs swap fragments by hiding and showing them. The
     * cart button opens an activity instead of a tab. The badge follows cart events, and back must
     * be pressed twice to exit.
     */
    @Test
    fun mainShellTabsCartBadgeAndExit() {
        signIn()
        // Lines for user 1001 using the first and second SKUs in the server's map.
        repeat(2) { shop.shop.cart.add(Line("1001", shop.shop.skus.values.elementAt(it), 1, "")) }
        val main = launch<MainActivity>().get()
        val badge = main.findViewById<TextView>(R.id.tv_msg_count)
        idleUntil { badge.visibility == View.VISIBLE }
        assertEquals("2", badge.text.toString())
        val fm = main.supportFragmentManager
        assertTrue(fm.findFragmentByTag("fragment_tag0") is HomeFragment)

        main.findViewById<View>(R.id.category).performClick()
        idleUntil { true }
        assertTrue(fm.findFragmentByTag("fragment_tag1")!!.let { it is CategoryFragment && it.isVisible })
        assertTrue(fm.findFragmentByTag("fragment_tag0")!!.isHidden)
        main.findViewById<View>(R.id.account).performClick()
        idleUntil { true }
        assertTrue(fm.findFragmentByTag("fragment_tag2")!!.let { it is AccountFragment && it.isVisible })
        main.findViewById<View>(R.id.shopping_cart).performClick()
        // The cart is a separate activity, so the account tab stays the visible fragment.
        assertEquals(CartActivity::class.java.name, nextStarted(main)?.component?.className)
        assertTrue(fm.findFragmentByTag("fragment_tag2")!!.isVisible)
        sendTag("SelectCategory")
        idleUntil { fm.findFragmentByTag("fragment_tag1")!!.isVisible }

        // The badge redraws from App.count on cart events and reloads from the server on login.
        App.count = 120
        sendTag("CartAddEvent")
        idleUntil { badge.text.toString() == "99+" }
        // A count of zero hides the badge instead of showing "0".
        App.count = 0
        sendTag("CartDeleteEvent")
        idleUntil { badge.visibility == View.GONE }
        // A third line added on the server with no cart event. Only the Login tag makes the badge
        // reload from the server, so it reads "3".
        shop.shop.cart.add(Line("1001", shop.shop.skus.values.elementAt(2), 1, ""))
        sendTag("Login")
        idleUntil { badge.visibility == View.VISIBLE && badge.text.toString() == "3" }

        // The first back press only shows the exit tip toast and leaves the activity running. The
        // second one finishes it.
        main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals(context.getString(R.string.exit_tip), ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(main.isFinishing)
    }

    @Test
    fun versionCheckAndRestartBar() {
        // The server reports an update, and the view model exposes it as mVersion 1.
        shop.shop.versionUpdate = 1
        // Play's AppUpdateManager is made once a process: drop the one an earlier test's app made.
        Class.forName("com.google.android.play.core.appupdate.zzb").getDeclaredField("zza")
            .apply { isAccessible = true }.set(null, null)
        val main = launch<MainActivity>().get()
        idleUntil { main.mViewModel.mVersion.value == 1 }

        // A downloaded flexible update, as Play reports it, asks the user to restart.
        context.sendBroadcast(Intent("com.google.android.play.core.install.ACTION_INSTALL_STATUS")
            .putExtra("package.name", context.packageName).putExtra("install.status", 11))
        // The bar must show both the restart hint and the restart action text.
        idleUntil { texts(main.window.decorView).contains(context.getString(R.string.restart_to_update)) }
        assertTrue(texts(main.window.decorView).contains(context.getString(R.string.action_restart)))
    }
}
