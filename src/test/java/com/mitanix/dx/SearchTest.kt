/*
 * Drives the search screens under Robolectric against the test shop server. Typed searches and hot
 * words must start ProductListActivity with the word as its title, and must store that word in the
 * Room word table. The history list must mirror and edit that table, and the image and scan flows
 * are followed intent by intent from MainActivity. Each step starts a screen, waits with idleUntil
 * for the asynchronous loads, then takes the next started intent and builds its activity by hand,
 * because Robolectric does not launch it. The tall h2000dp qualifier lets lists lay out more rows
 * as children at once.
 */
package com.mitanix.dx

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.tabs.TabLayout
import com.google.zxing.client.android.Intents
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.mitanix.dx.base.App
import com.mitanix.dx.model.AppDatabase
import com.mitanix.dx.view.MainActivity
import com.mitanix.dx.view.category.ProductListActivity
import com.mitanix.dx.view.home.ImgLoadActivity
import com.mitanix.dx.view.home.ImgSearchListActivity
import com.mitanix.dx.view.home.ScanActivity
import com.mitanix.dx.view.home.SearchActivity
import com.mitanix.dx.view.me.OtherWebActivity
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import shopserver.ShopServer
import java.io.File

/** Jobs 13–18: text search, hot words, search history, image search and its results, scan. */
@Config(qualifiers = "h2000dp")
class SearchTest : AppTest() {

    /**
     * Reads every stored search word synchronously through runBlocking. The order is whatever
     * getAllWords returns, and the tests compare whole lists, so that order matters.
     */
    private fun words() = runBlocking { AppDatabase.getDatabase(App.context, GlobalScope).wordDao().getAllWords().map { it.value } }

    /**
     * The search item lives in the toolbar menu, which is filled after setup, so this waits for
     * the item before casting its action view. The cast throws if the action view is not a
     * SearchView.
     */
    private fun searchView(a: Activity): SearchView {
        idleUntil { a.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_search) != null }
        return a.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_search).actionView as SearchView
    }

    /** Opens the results screen the search started and waits for its list. */
    private fun results(next: Intent?, min: Int = 1): List<String> {
        // next!! throws if no screen was started, and the assertion fails if the search opened
        // anything but ProductListActivity.
        assertEquals(ProductListActivity::class.java.name, next!!.component!!.className)
        // The started intent is only recorded, so the results screen is built from it and taken
        // through setup here.
        val list = Robolectric.buildActivity(ProductListActivity::class.java, next).setup().get()
        val rv = list.findViewById<RecyclerView>(R.id.rv)
        // The products arrive asynchronously, so this waits for at least min rows to be laid out;
        // the default of 1 suits single-result searches.
        idleUntil { rv.childCount >= min }
        return titles(rv)
    }

    /**
     * Only laid-out children are read. They are sorted by adapter position because child order
     * need not follow list order, and rows without a tv_title are dropped.
     */
    private fun titles(rv: RecyclerView) = (0 until rv.childCount).map { rv.getChildAt(it) }
        .sortedBy { rv.getChildAdapterPosition(it) }.mapNotNull { it.findViewById<TextView>(R.id.tv_title)?.text?.toString() }

    /**
     * Overwrites photo.png in the cache with a PNG that ShopServer.png makes from the given RGB
     * value, and returns that file.
     */
    private fun picture(rgb: Int) =
        File(context.cacheDir, "photo.png").apply { writeBytes(ShopServer.png(rgb)) }

    private fun home(): MainActivity {
        // The permissions are granted before launch, so the camera and scan flows started from
        // home are not held at a runtime permission request.
        shadowOf(context as Application).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val main = launch<MainActivity>().get()
        // Waits until the camera icon is in the hierarchy, so callers can click it at once.
        idleUntil { main.findViewById<View>(R.id.iv_camera) != null }
        return main
    }

    @Test
    fun textSearchListsTheProductsOfTheWords() {
        val search = launch<SearchActivity>().get()
        // Passing true submits the query, like the keyboard's search key, rather than only filling
        // the field.
        searchView(search).setQuery("charger", true)
        val next = nextStarted(search)
        assertEquals(5, next!!.getIntExtra("type", -1))
        assertEquals("charger", next.getStringExtra("title"))
        // Best selling first; the server's highlight markup is not shown.
        assertEquals(listOf("USB-C fast charger 20W", "Braided USB-C cable", "Wireless charging pad"), results(next, 3))
        // The word is stored asynchronously, so the test waits until the table holds exactly this
        // one entry.
        idleUntil { words() == listOf("charger") }
    }

    @Test
    fun hotWordsAreShownAndSearched() {
        val search = launch<SearchActivity>().get()
        val flow = search.findViewById<FlexboxLayout>(R.id.hot_search_flow_layout)
        // Hot words come from the server, so the layout is empty until they arrive.
        idleUntil { flow.childCount > 0 }
        // The chips must follow the seed order exactly, which lets indexOf on the seed list pick
        // the chip for a given word.
        assertEquals(shop.shop.seed.hotWords, texts(flow))
        flow.getChildAt(shop.shop.seed.hotWords.indexOf("mouse")).performClick()
        val next = nextStarted(search)
        assertEquals("mouse", next!!.getStringExtra("title"))
        assertEquals(listOf("Silent wireless mouse"), results(next))
    }

    @Test
    fun historyIsRecordedListedDeletedAndCleared() {
        val ctl = launch<SearchActivity>()
        val search = ctl.get()
        val flow = search.findViewById<FlexboxLayout>(R.id.hot_search_flow_layout)
        val rv = search.findViewById<RecyclerView>(R.id.rv_history_search)
        // Reads the key text of each laid-out history row, skipping any child without
        // tv_search_key.
        fun rows() = (0 until rv.childCount).mapNotNull { rv.getChildAt(it).findViewById<TextView>(R.id.tv_search_key)?.text?.toString() }
        // Coming back reloads the history; waits for that answer, so a late one can't undo a delete.
        fun back() = search.mViewModel.allHistory.value.let { before -> ctl.pause().resume(); idleUntil { search.mViewModel.allHistory.value !== before } }
        idleUntil { flow.childCount > 0 }
        // The chip at index 1 is the second hot word; the list checked below shows it must be
        // "earbuds".
        flow.getChildAt(1).performClick()
        searchView(search).setQuery("LED", true)
        // Both the chip search and the typed "LED" are stored, so the table reaches two words.
        idleUntil { words().size == 2 }
        back()
        // The newest search is listed first: "LED" was typed after "earbuds" was tapped.
        idleUntil { rows() == listOf("LED", "earbuds") }
        // A word already listed is not stored twice.
        flow.getChildAt(1).performClick()
        back()
        idleUntil { rows() == listOf("LED", "earbuds") }
        assertEquals(listOf("LED", "earbuds"), words())
        // A row searches its word again.
        while (nextStarted(search) != null) Unit
        rv.getChildAt(1).performClick()
        assertEquals("earbuds", nextStarted(search)!!.getStringExtra("title"))
        // The clear icon on row 0 deletes "LED", and the deletion must reach both the list and the
        // table.
        rv.getChildAt(0).findViewById<View>(R.id.iv_clear).performClick()
        idleUntil { rows() == listOf("earbuds") }
        assertEquals(listOf("earbuds"), words())
        // Clear-all empties both the list and the table; the check waits for both.
        search.findViewById<View>(R.id.search_history_clear_all_tv).performClick()
        idleUntil { rows().isEmpty() && words().isEmpty() }
        assertTrue(texts(rv).isNotEmpty()) // the empty view
    }

    /**
     * Native graphics mode makes Robolectric decode real pixels, which the colour recognition of
     * the picked PNG needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun imageSearchRecognisesAPickedPhoto() {
        val main = home()
        // The camera icon opens a content picker instead of the camera.
        main.findViewById<View>(R.id.iv_camera).performClick()
        idleUntil { shadowOf(main).peekNextStartedActivity() != null }
        val picker = nextStarted(main)!!
        assertEquals(Intent.ACTION_GET_CONTENT, picker.action)
        // The picker's answer is a file Uri of a picture that must later be read as red.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture(0xD32F2F))))
        idleUntil { shadowOf(main).peekNextStartedActivity() != null }
        val open = nextStarted(main)!!
        assertEquals(ImgLoadActivity::class.java.name, open.component!!.className)
        // The loading screen is built from the recorded intent, then it starts the result list on
        // its own and finishes itself.
        val load = Robolectric.buildActivity(ImgLoadActivity::class.java, open).setup().get()
        idleUntil { shadowOf(load).peekNextStartedActivity() != null }
        val list = nextStarted(load)!!
        assertEquals(ImgSearchListActivity::class.java.name, list.component!!.className)
        // The picture path is passed through unchanged from the loader to the list.
        assertEquals(open.getStringExtra("path"), list.getStringExtra("path"))
        // The picture's colour, then the category of the best seller in that colour.
        assertTrue(list.getStringExtra("title")!!, list.getStringExtra("title")!!.startsWith("red,"))
        assertTrue(load.isFinishing)
    }

    @Test
    fun anUnreadableImageIsReported() {
        // A text file with a .jpg name cannot be decoded, so the loader must show
        // img_parsing_error and start no screen.
        val bad = File(context.cacheDir, "note.jpg").apply { writeText("not a picture") }
        val load = launch<ImgLoadActivity>("path" to bad.path).get()
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(context.getString(R.string.img_parsing_error), ShadowToast.getTextOfLatestToast())
        assertEquals(null, nextStarted(load))
    }

    @Test
    fun imageSearchResultsTabPerKeywordAndRecrop() {
        val photo = picture(0x1976D2)
        // The title extra is a comma-separated keyword list, and each keyword becomes one tab in
        // order.
        val ctl = launch<ImgSearchListActivity>("path" to photo.path, "title" to "earbuds,charger")
        val a = ctl.get()
        val tabs = a.findViewById<TabLayout>(R.id.tab_layout)
        assertEquals(listOf("earbuds", "charger"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        val pager = a.findViewById<ViewPager>(R.id.view_pager)
        // ViewPager.findViewById searches its pages, so this waits until a laid-out page's list
        // has rows.
        idleUntil { pager.findViewById<RecyclerView>(R.id.rv)?.childCount ?: 0 > 0 }
        assertEquals(listOf("Bluetooth wireless earbuds"), titles(pager.getChildAt(0).findViewById(R.id.rv)))
        // Re-crop: the crop result is written where the app asked, then recognised again.
        a.findViewById<View>(R.id.rl_img).performClick()
        val crop = nextStarted(a)!!
        assertEquals("com.android.camera.action.CROP", crop.action)
        val out = crop.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // Acts as the cropper: the parent folders are created first, then a red PNG is written at
        // the requested path.
        File(out.path!!).apply { parentFile!!.mkdirs() }.writeBytes(ShopServer.png(0xD32F2F))
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, Intent())
        // After the crop, recognition runs again and replaces the tabs, so the first tab becomes
        // the new colour "red".
        idleUntil { tabs.tabCount > 0 && tabs.getTabAt(0)!!.text == "red" }
        assertEquals(View.GONE, a.findViewById<View>(R.id.bubbleView).visibility)
        // A single keyword is one tab.
        val one = launch<ImgSearchListActivity>("path" to photo.path, "title" to "earbuds").get().findViewById<TabLayout>(R.id.tab_layout)
        assertEquals(listOf("earbuds"), (0 until one.tabCount).map { one.getTabAt(it)!!.text.toString() })
    }

    @Test
    fun scanResultOpensALinkOrShowsTheText() {
        val main = home()
        // Each scan goes through the home scan button and checks that ScanActivity is the target.
        // It then sends back a result carrying the text under Intents.Scan.RESULT and idles the
        // main looper so MainActivity handles it.
        fun scan(text: String) {
            main.findViewById<View>(R.id.iv_scan).performClick()
            idleUntil { shadowOf(main).peekNextStartedActivity() != null }
            val scan = nextStarted(main)!!
            assertEquals(ScanActivity::class.java.name, scan.component!!.className)
            // The scanner screen comes up with the prompt (its camera starts on resume, not here).
            val screen = Robolectric.buildActivity(ScanActivity::class.java, scan).create().get()
            assertEquals(main.getString(R.string.aim_qr), screen.findViewById<DecoratedBarcodeView>(R.id.dbv_custom).statusView.text)
            shadowOf(main).receiveResult(scan, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, text))
            shadowOf(Looper.getMainLooper()).idle()
        }
        // A plain number is not a link, so its text is shown as a toast.
        scan("6901234567892")
        assertEquals("6901234567892", ShadowToast.getTextOfLatestToast())
        // A link opens OtherWebActivity and passes the full text as the url extra.
        scan("https://shop.example/p/101")
        val web = nextStarted(main)!!
        assertEquals(OtherWebActivity::class.java.name, web.component!!.className)
        assertEquals("https://shop.example/p/101", web.getStringExtra("url"))
    }
}
