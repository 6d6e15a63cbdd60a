/*
 * Exercises the settings screens under Robolectric, using the app's "dx" preferences, the Room
 * database and the test shop server. Each test launches SettingActivity or one of its pages, taps
 * a control and checks the stored preference, the result sent back or the server's state. Screens
 * started for a result are followed by hand. The request is read from the shadow and its screen
 * built with open, then the result is fed back with receiveResult so SettingActivity reacts. List
 * rows are read through row, which forces a fixed-size layout so a holder exists for any position.
 */
package com.mitanix.dx

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.URLSpan
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.getRecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.mitanix.dx.base.App
import com.mitanix.dx.model.AppDatabase
import com.mitanix.dx.model.ViewedHistory
import com.mitanix.dx.utils.CacheDataUtil
import com.mitanix.dx.view.MainActivity
import com.mitanix.dx.view.cart.DetailActivity
import com.mitanix.dx.view.me.LoginActivity
import com.mitanix.dx.view.me.OtherWebActivity
import com.mitanix.dx.view.me.ViewedSettingActivity
import com.mitanix.dx.view.me.setting.AppSuggestionActivity
import com.mitanix.dx.view.me.setting.CountryActivity
import com.mitanix.dx.view.me.setting.CurrencyActivity
import com.mitanix.dx.view.me.setting.EmailSettingActivity
import com.mitanix.dx.view.me.setting.NotificationSettingActivity
import com.mitanix.dx.view.me.setting.SettingActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.util.Locale

class SettingsTest : AppTest() {

    /**
     * Fetched on each access from the same "dx" file the screens write, so the tests read what the
     * app stored.
     */
    private val prefs get() = context.getSharedPreferences("dx", Context.MODE_PRIVATE)

    /**
     * Checks the target class first, so a null or wrong intent fails as a class-name mismatch
     * instead of building an unexpected screen.
     */
    private fun <A : Activity> open(cls: Class<A>, intent: Intent?): A {
        assertEquals(cls.name, intent?.component?.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** Taps [id] on [a] (after the click debounce) and opens the screen it starts. */
    private fun <A : Activity> tapOpens(a: Activity, id: Int, cls: Class<A>): A {
        later(a.findViewById(id))
        return open(cls, nextStarted(a))
    }

    /**
     * There is no real window, so the list is scrolled, then measured and laid out at 1080×1920 px
     * to bind a holder for pos. The !! throws if pos is still unbound, for example -1 or out of
     * range.
     */
    private fun row(rv: RecyclerView, pos: Int): View {
        rv.scrollToPosition(pos)
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /**
     * Lays out each adapter position in turn and collects that row's texts, so rows off screen are
     * read too.
     */
    private fun rows(rv: RecyclerView) = (0 until rv.adapter!!.itemCount).map { texts(row(rv, it)) }

    /**
     * Clicks the first row whose texts contain label as a whole element; with no match the index
     * is -1 and row throws.
     */
    private fun tap(rv: RecyclerView, label: String) = row(rv, rows(rv).indexOfFirst { label in it }).performClick()

    @Test
    fun shipToCountry() {
        val setting = launch<SettingActivity>().get()
        later(setting.findViewById(R.id.ll_ship_to))
        // SettingActivity opens the country list for a result with request code 1.
        val req = shadowOf(setting).nextStartedActivityForResult
        assertEquals(1, req.requestCode)
        val countries = open(CountryActivity::class.java, req.intent)
        val rv = countries.findViewById<RecyclerView>(R.id.recyclerView)
        // Waits for all ten countries from the server before reading the rows.
        idleUntil { rv.adapter!!.itemCount == 10 }
        // single() requires each country row to show exactly one text, its name.
        val names = rows(rv).map { it.single() }
        // The names must already be in case-insensitive alphabetical order.
        assertEquals(names.sortedBy { it.lowercase() }, names)
        val us = row(rv, names.indexOf("United States"))
        // United States is the preselected destination before any choice is made.
        assertTrue(us.findViewById<RadioButton>(R.id.radio_btn).isChecked)
        // on a phone's width the loaded flag leaves room for the name and the radio button
        idleUntil { us.findViewById<ImageView>(R.id.iv).drawable != null }
        // Measured at a 360 px width with an unrestricted height, then laid out at exactly that
        // size.
        us.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        us.layout(0, 0, 360, us.measuredHeight)
        assertTrue(us.findViewById<View>(R.id.tv_country_name).width > 0 && us.findViewById<View>(R.id.radio_btn).right <= 360)
        // the index letter A goes to the first of the two A countries, from the list's end
        rv.scrollToPosition(9)
        assertEquals(0, firstShownAfter(rv) { touchIndexA(countries.findViewById(R.id.side_index_bar)) })

        tap(rv, "Brazil")
        // The country screen answers with result code 1 and has already stored the Brazil flag's
        // image path.
        assertEquals(1, shadowOf(countries).resultCode)
        assertTrue(prefs.getString("ship_to_img", "")!!.endsWith("/img/flag-br.png"))
        // The country code is checked only after the result reaches SettingActivity.
        shadowOf(setting).receiveResult(req.intent, 1, shadowOf(countries).resultIntent)
        assertEquals("BR", prefs.getString("ship_to", ""))
    }

    @Test
    fun currencyChangeReloadsHomePrices() {
        val home = launch<MainActivity>().get().window.decorView
        // Home prices load from the server, hence the longer 20-second wait; they start in
        // dollars.
        idleUntil(20_000) { texts(home).any { it.startsWith("$") } }
        val setting = launch<SettingActivity>().get()
        later(setting.findViewById(R.id.ll_currency))
        val req = shadowOf(setting).nextStartedActivityForResult
        // The currency list is requested with code 2, distinct from the country request.
        assertEquals(2, req.requestCode)
        val currencies = open(CurrencyActivity::class.java, req.intent)
        val rv = currencies.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil { rv.adapter!!.itemCount > 0 }
        val shown = rows(rv)
        // The list mixes headers and currencies: support_pay at 0 with USD at 1, and support_show
        // at 5 with CAD at 6, so rows 1 to 4 are payment currencies.
        assertEquals(listOf(context.getString(R.string.support_pay)), shown[0])
        assertEquals(listOf("$", "USD"), shown[1])
        assertEquals(listOf(context.getString(R.string.support_show)), shown[5])
        assertEquals(listOf("C$", "CAD"), shown[6])
        assertTrue(row(rv, 1).findViewById<RadioButton>(R.id.radio_btn).isChecked)

        // Choosing EUR returns result code 2 and stores its symbol before SettingActivity sees the
        // result.
        tap(rv, "EUR")
        assertEquals(2, shadowOf(currencies).resultCode)
        assertEquals("€", prefs.getString("currency_symbol", ""))
        // The result carries no data, yet SettingActivity must then show EUR.
        shadowOf(setting).receiveResult(req.intent, 2, null)
        assertEquals("EUR", setting.findViewById<TextView>(R.id.tv_currency).text.toString())
        // The home screen launched earlier must reload its prices in euros without being
        // relaunched.
        idleUntil { texts(home).any { it.startsWith("€") } }
    }

    @Test
    fun language() {
        val ctl = launch<SettingActivity>()
        assertEquals("English", ctl.get().findViewById<TextView>(R.id.tv_language).text.toString())
        val english = texts(ctl.get().window.decorView)
        later(ctl.get().findViewById(R.id.ll_language))
        // The language row opens a MaterialDialog list, and the dialog appears only after the main
        // looper runs.
        idleUntil { ShadowDialog.getLatestDialog() is MaterialDialog }
        val list = (ShadowDialog.getLatestDialog() as MaterialDialog).getRecyclerView()
        // Each language is listed under its own name, in this fixed order.
        assertEquals(listOf("English", "Español", "Português", "Français", "Deutsch"), rows(list).map { it.single() })
        tap(list, "Deutsch")
        // Runs the queued main-thread work so the language change is applied before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("de", prefs.getString("lang", ""))
        // The chosen language is stored as "de" and also becomes the process default locale.
        assertEquals(Locale.GERMAN, Locale.getDefault())
        val de = ctl.get()
        assertEquals("de", de.resources.configuration.locales[0].language)
        assertEquals("Deutsch", de.findViewById<TextView>(R.id.tv_language).text.toString())
        val german = texts(de.window.decorView)
        assertEquals(listOf("Einstellungen", "Sprache"), german.filter { it == "Einstellungen" || it == "Sprache" })
        // the rows' own texts are German too; only "Version", the same word in German, reads as before
        val version = de.findViewById<TextView>(R.id.tv_version).text.toString()
        assertEquals(listOf("Version"), german.filter { it in english && it != "USD" && it != version })
        val main = launch<MainActivity>().get().findViewById<BottomNavigationView>(R.id.bottom_navigation)
        // The bottom navigation of a newly launched home screen also reads in German.
        assertEquals(listOf("Start", "Kategorien", "Warenkorb", "Konto"), (0 until main.menu.size()).map { main.menu.getItem(it).title.toString() })
        // the next start, on a phone set to English, opens its screens in the chosen language
        RuntimeEnvironment.setQualifiers("en")
        // Resources now follow the English qualifier, so only the app's stored language can make
        // the new screen's title German.
        assertEquals("Settings", context.getString(R.string.settings))
        assertEquals("Einstellungen", launch<SettingActivity>().get().supportActionBar!!.title)
    }

    @Test
    fun notificationTopicsKeepTheUsersChoice() {
        // MainActivity has subscribed the topics once and keeps that under its own flag.
        prefs.edit().putBoolean("theme_system", true).commit()
        val ids = listOf(R.id.cb1, R.id.cb2, R.id.cb3, R.id.cb4)
        val a = launch<NotificationSettingActivity>().get()
        // All four topic boxes start checked.
        assertTrue(ids.all { a.findViewById<CheckBox>(it).isChecked })
        a.findViewById<CheckBox>(R.id.cb4).performClick()
        a.findViewById<CheckBox>(R.id.cb2).performClick()
        // Unchecking cb4 and then cb2 must leave the theme_system flag as it was.
        assertTrue(prefs.getBoolean("theme_system", false))
        val again = launch<NotificationSettingActivity>().get()
        // A new screen reads the choices back as true, false, true, false, so they were stored.
        assertEquals(listOf(true, false, true, false), ids.map { again.findViewById<CheckBox>(it).isChecked })
    }

    @Test
    fun emailSubscription() {
        signIn()
        val setting = launch<SettingActivity>().get()
        val a = tapOpens(setting, R.id.tv_email, EmailSettingActivity::class.java)
        val cb = a.findViewById<CheckBox>(R.id.cb)
        // Reads customer 1001's subscription flag straight from the test server.
        val demo = { shop.shop.customers[1001]!!.subscribed }
        // The box mirrors the server, which starts subscribed, so the test waits for it to become
        // checked.
        idleUntil { cb.isChecked }
        cb.performClick()
        idleUntil { !demo() }
        // A second tap at once would fall inside the click debounce, so it goes through later.
        later(cb)
        idleUntil { demo() }
        assertTrue(cb.isChecked)
    }

    @Test
    fun signedOutAccountSettingsGoToLogin() {
        val setting = launch<SettingActivity>().get()
        // With no one signed in, the logout row is hidden.
        assertEquals(View.GONE, setting.findViewById<View>(R.id.tv_logout).visibility)
        for (id in listOf(R.id.tv_email, R.id.tv_shipping_address, R.id.tv_app_suggestion, R.id.tv_profile)) {
            // Each account row must send a signed-out user to LoginActivity, and each click's
            // intent is taken before the next click.
            setting.findViewById<View>(id).performClick()
            assertEquals(LoginActivity::class.java.name, nextStarted(setting)?.component?.className)
        }
        // Notification settings need no sign-in and open directly.
        setting.findViewById<View>(R.id.tv_notify).performClick()
        assertEquals(NotificationSettingActivity::class.java.name, nextStarted(setting)?.component?.className)
    }

    @Test
    fun viewedHistorySetting() {
        val dao = AppDatabase.getDatabase(App.context, GlobalScope).viewedHistoryDao()
        // Inserts and reads block on the IO dispatcher, so each call's effect is in the table when
        // it returns.
        val add = { spu: String -> runBlocking(Dispatchers.IO) { dao.insert(ViewedHistory().also { it.spu = spu }) } }
        val spus = { runBlocking(Dispatchers.IO) { dao.getAllSpu().map { it.spu } } }
        add("11")
        val setting = launch<SettingActivity>().get()
        val sw = tapOpens(setting, R.id.tv_viewed, ViewedSettingActivity::class.java).findViewById<SwitchCompat>(R.id.switchCompat)
        assertTrue(sw.isChecked)
        // Switching history off stores viewed=false and empties the stored history.
        sw.performClick()
        assertFalse(prefs.getBoolean("viewed", true))
        idleUntil { spus().isEmpty() }
        // This entry is added directly to the table while history is off.
        add("12")
        later(sw)
        assertTrue(prefs.getBoolean("viewed", false))
        // After switching back on, the main looper advances by one second before checking the
        // table.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Turning history on again must keep the entry added while it was off.
        assertEquals(listOf("12"), spus())
    }

    @Test
    fun clearCache() {
        val dir = File(context.cacheDir, "pictures").apply { mkdirs() }
        // A 4096-byte file puts the cache total in kilobytes, which the size check relies on.
        dir.resolve("a.jpg").writeBytes(ByteArray(4096))
        val setting = launch<SettingActivity>().get()
        val size = CacheDataUtil.getTotalCacheSize(context)
        assertTrue(size.endsWith("KB"))
        val tv = setting.findViewById<TextView>(R.id.tv_clear_cache)
        tv.performClick()
        // The first toast shows the size that was cleared, and cleared is the last toast shown.
        assertTrue(ShadowToast.showedToast(size + " " + context.getString(R.string.left_clear)))
        assertEquals(context.getString(R.string.cleared), ShadowToast.getTextOfLatestToast())
        assertFalse(dir.exists())
        // After clearing, the cache row's text turns Grey500.
        assertEquals(ContextCompat.getColor(context, R.color.Grey500), tv.currentTextColor)
    }

    @Test
    fun appSuggestion() {
        signIn()
        val setting = launch<SettingActivity>().get()
        val a = tapOpens(setting, R.id.tv_app_suggestion, AppSuggestionActivity::class.java)
        val report = a.findViewById<EditText>(R.id.et_report)
        // Submitting an empty report only sets the must_input error on the field.
        a.findViewById<View>(R.id.tv_submit).performClick()
        assertEquals(context.getString(R.string.must_input), report.error.toString())
        report.setText("Please add a dark theme")
        later(a.findViewById(R.id.tv_submit))
        idleUntil { a.isFinishing }
        assertEquals(context.getString(R.string.submit_success), ShadowToast.getTextOfLatestToast())
        // Exactly one report reaches the server. It carries the signed-in customer 1001, report
        // type 101, the account email and the typed text.
        val sent = shop.shop.reports.single()
        assertEquals(listOf("1001", "101", "demo@example.com", "Please add a dark theme"),
            listOf(sent["customer_id"], sent["report_type"], sent["email"], sent["reason"]))

        val hint = a.findViewById<TextView>(R.id.tv_hint)
        (hint.text as Spanned).getSpans(0, hint.text.length, URLSpan::class.java).single().onClick(hint)
        assertEquals("https://help.store.example/Customer/index", nextStarted(a)?.getStringExtra("url"))
    }

    /**
     * Depth-first search that returns v itself when it is a WebView, otherwise the first WebView
     * among its descendants, or null.
     */
    private fun webViewIn(v: View): WebView? = v as? WebView
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webViewIn(g.getChildAt(it)) } }

    @Test
    fun inAppWebPage() {
        val setting = launch<SettingActivity>().get()
        val web = tapOpens(setting, R.id.tv_privacy_policy, OtherWebActivity::class.java)
        val title = web.findViewById<TextView>(R.id.tv_title)
        // The title shows the loading text until the page reports its own title.
        assertEquals(context.getString(R.string.loading), title.text.toString())
        val wv = webViewIn(web.findViewById(R.id.cl_main))!!
        // The WebView loads exactly the url passed in the intent.
        assertEquals(web.intent.getStringExtra("url"), shadowOf(wv).lastLoadedUrl)
        wv.webChromeClient!!.onReceivedTitle(wv, "Privacy Policy")
        assertEquals("Privacy Policy", title.text.toString())

        // A shop item link is intercepted (true) and opens DetailActivity, with the trailing
        // number of the path, 123, as spu.
        assertTrue(wv.webViewClient.shouldOverrideUrlLoading(wv, "https://m.shop.example/item/blue-mug-123?ref=web"))
        val detail = nextStarted(web)!!
        assertEquals(DetailActivity::class.java.name, detail.component?.className)
        assertEquals(123, detail.getIntExtra("spu", 0))
        // Other shop pages are not intercepted and load in the WebView.
        assertFalse(wv.webViewClient.shouldOverrideUrlLoading(wv, "https://m.shop.example/help/faq"))
        web.onBackPressed()
        assertTrue(web.isFinishing)
    }
}
