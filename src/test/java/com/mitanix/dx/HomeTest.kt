/*
 * Robolectric tests for the home tab of MainActivity and for the NewArrivals and FlashDeals
 * screens, run against the test shop server, whose data they read or replace through `shop.shop`.
 * `home()` launches MainActivity and waits until the flash, coupon, love and recommend lists all
 * have rows. `started` taps a view and returns the intent that was started, failing if there is
 * none. Claimed coupons are checked both on the server (`claimed`) and in Room's couponId table
 * (`storedCouponIds`). The `row` extension scrolls before fetching a holder, since RecyclerView
 * binds only rows near the visible area.
 */
package com.mitanix.dx

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonParser
import com.mitanix.dx.base.App
import com.mitanix.dx.model.AppDatabase
import com.mitanix.dx.model.CouponId
import com.mitanix.dx.other.sendTag
import com.mitanix.dx.view.MainActivity
import com.mitanix.dx.view.cart.DetailActivity
import com.mitanix.dx.view.category.ProductListActivity
import com.mitanix.dx.view.home.FlashDealsActivity
import com.mitanix.dx.view.home.NewArrivalsActivity
import com.mitanix.dx.view.me.LoginActivity
import com.mitanix.dx.view.me.OtherWebActivity
import com.mitanix.dx.view.widget.tabLayout.RTabLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import shopserver.SCoupon
import shopserver.Shop

class HomeTest : AppTest() {

    /**
     * A getter, so each call asks `getDatabase` again for the DAO.
     */
    private val dao get() = AppDatabase.getDatabase(App.context, GlobalScope).couponIdDao()
    /**
     * Runs the query on Dispatchers.IO and blocks until the ids come back.
     */
    private fun storedCouponIds() = runBlocking(Dispatchers.IO) { dao.getAllCouponId().map { it.couponId } }
    private fun claimed(customer: Int, coupon: Int) = shop.shop.claims.any { it.customer == customer && it.coupon.id == coupon }

    private fun <V : View> Activity.view(id: Int): V = findViewById(id)
    private fun Activity.text(id: Int) = view<TextView>(id).text.toString()
    private fun RecyclerView.count() = (adapter?.itemCount ?: 0)
    /**
     * Counts only the BaseQuickAdapter's data, so unlike `count()` it leaves out header and footer
     * rows. The paging test reads page sizes with it.
     */
    private fun RecyclerView.items() = (adapter as BaseQuickAdapter<*, *>).data.size

    /** The row at adapter position [pos], scrolled into view. */
    private fun RecyclerView.row(pos: Int): View {
        scrollToPosition(pos)
        // The wait covers the layout pass after the scroll, which binds the holder.
        idleUntil { findViewHolderForAdapterPosition(pos) != null }
        return findViewHolderForAdapterPosition(pos)!!.itemView
    }

    private fun home(): MainActivity {
        val main = launch<MainActivity>().get()
        idleUntil {
            // Elvis binds tighter than `>`, so a missing rv_flash counts as 0 rows. It needs more
            // than 1 item because position 0 is the header.
            main.findViewById<RecyclerView>(R.id.rv_flash)?.count() ?: 0 > 1 && main.view<RecyclerView>(R.id.rv_coupon).count() > 0 &&
                main.view<RecyclerView>(R.id.rv_love).count() > 0 && main.view<RecyclerView>(R.id.rv_recommend).count() > 0
        }
        return main
    }

    private fun started(activity: Activity, click: () -> Unit): android.content.Intent {
        click()
        // Idles so that posted click work runs before the started intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return nextStarted(activity) ?: throw AssertionError("nothing started")
    }

    private fun toast(text: String) {
        idleUntil { ShadowToast.getTextOfLatestToast() == text }
        // Clears toasts after the match, so a later call cannot be satisfied by the same toast.
        ShadowToast.reset()
    }

    /** Taps the option [text] in the select popup now shown. */
    private fun pick(text: String) {
        // Uses the latest dialog, so it must be called while the select popup is the newest one
        // shown.
        val rv = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rv)
        idleUntil { rv.count() > 0 }
        // Finds the option by text, scrolling each row in, so the order of options does not
        // matter.
        val pos = (0 until rv.count()).first { texts(rv.row(it)).contains(text) }
        rv.row(pos).performClick()
    }

    @Test
    fun homeFeedFillsFromTheServer() {
        // Inserted before launch, so coupon 2 shows as Received from Room alone.
        runBlocking(Dispatchers.IO) { dao.insert(CouponId().apply { couponId = 2 }) }
        val main = home()
        idleUntil { main.text(R.id.tv_search).contains(",") && main.text(R.id.tv_coupon1).isNotEmpty() && main.text(R.id.tv_h).isNotEmpty() }
        // Each hot word is followed by a comma, including the last.
        assertEquals("phone case,earbuds,charger,LED,mouse,dash camera,", main.text(R.id.tv_search))
        // the signed-out big coupon
        assertEquals("Register to claim \$3 off orders over \$20", main.text(R.id.tv_coupon1))
        val coupons = main.view<RecyclerView>(R.id.rv_coupon)
        assertEquals(listOf("\$5 OFF", "\$2 OFF", "\$1.50 OFF"), (0..2).map { coupons.row(it).findViewById<TextView>(R.id.tv_amount).text.toString() })
        // coupon 2 is kept in Room as received
        assertEquals(listOf("Get now", "Received", "Get now"), (0..2).map { coupons.row(it).findViewById<TextView>(R.id.tv_get).text.toString() })
        val recommend = main.view<RecyclerView>(R.id.rv_recommend)
        assertEquals(5, recommend.count())
        assertEquals("Automobiles", recommend.row(0).findViewById<TextView>(R.id.tv_title).text.toString())
        // The love list holds every listed product flagged `top`.
        assertEquals(shop.shop.listed().count { "top" in it.flags }, main.view<RecyclerView>(R.id.rv_love).count())
        // flash: the selling session's products after the header, and its countdown (8h session, 2h gone)
        val flash = main.view<RecyclerView>(R.id.rv_flash)
        // One header row plus the six products of the selling session.
        assertEquals(1 + 6, flash.count())
        assertTrue(texts(flash.row(1)).contains("USB flash drive"))
        // Converts h:m:s to seconds. With 6 h left, the allowed window is 21540..21600, which
        // tolerates up to a minute passing.
        val left = main.text(R.id.tv_h).toInt() * 3600 + main.text(R.id.tv_m).toInt() * 60 + main.text(R.id.tv_s).toInt()
        assertTrue("$left s left", left in 6 * 3600 - 60..6 * 3600)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h800dp")
    fun homeTilesBannerAndListsRoute() {
        val main = home()
        assertEquals(listOf(1, 1), listOf(R.id.tv_consumer, R.id.tv_computer).map { main.view<TextView>(it).lineCount })
        assertEquals(NewArrivalsActivity::class.java.name, started(main) { main.view<View>(R.id.tv_new).performClick() }.component?.className)
        assertEquals(FlashDealsActivity::class.java.name, started(main) { main.view<View>(R.id.tv_flash).performClick() }.component?.className)
        // Each tile must start ProductListActivity with its `spu` and `type`, and with its own
        // label as the title.
        fun list(id: Int, spu: Int, type: Int) {
            val i = started(main) { main.view<View>(id).performClick() }
            assertEquals(ProductListActivity::class.java.name, i.component?.className)
            assertEquals(listOf(spu, type), listOf(i.getIntExtra("spu", -1), i.getIntExtra("type", -1)))
            assertEquals(main.text(id), i.getStringExtra("title"))
        }
        // tv_mvp and tv_top pass spu 0 with types 3 and 4, while the category tiles pass a
        // category id with type 0.
        list(R.id.tv_mvp, 0, 3)
        list(R.id.tv_top, 0, 4)
        list(R.id.tv_phone, 18, 0)
        list(R.id.tv_computer, 5, 0)
        val banner = main.view<ViewGroup>(R.id.banner)
        // Waits for the banner's inner group to have pages before tapping the first one.
        idleUntil { (banner.getChildAt(0) as ViewGroup).childCount > 0 }
        val web = started(main) { (banner.getChildAt(0) as ViewGroup).getChildAt(0).performClick() }
        assertEquals(OtherWebActivity::class.java.name, web.component?.className)
        assertEquals("https://m.shop.example/flash-deals", web.getStringExtra("url"))
        val cat = started(main) { main.view<RecyclerView>(R.id.rv_recommend).row(4).performClick() }
        assertEquals(listOf(18, 0, "Phones"), listOf(cat.getIntExtra("spu", -1), cat.getIntExtra("type", -1), cat.getStringExtra("title")))
        val love = started(main) { main.view<RecyclerView>(R.id.rv_love).row(0).performClick() }
        assertEquals(DetailActivity::class.java.name, love.component?.className)
        // The first love row is the top-flagged product with the most sales.
        assertEquals(shop.shop.listed().filter { "top" in it.flags }.maxByOrNull { it.sales }!!.id, love.getIntExtra("spu", -1))
        val deal = started(main) { main.view<RecyclerView>(R.id.rv_flash).row(1).performClick() }
        // Row 1 because row 0 is the header; 115 is the first product of the selling session.
        assertEquals(115, deal.getIntExtra("spu", -1))
        // The category tile switches the bottom navigation rather than starting an activity.
        main.view<View>(R.id.tv_category).performClick()
        idleUntil { main.view<BottomNavigationView>(R.id.bottom_navigation).selectedItemId == R.id.category }
    }

    @Test
    fun homeCouponClaimMarksTheRowAndKeepsTheId() {
        // Customer 1002 holds no coupons yet, so the claim succeeds.
        signIn("1002", "alex@example.com")
        val main = home()
        // signed in: the login coupon is the big one
        idleUntil { main.text(R.id.tv_coupon1) == "For new customers, on orders over \$20" }
        val coupons = main.view<RecyclerView>(R.id.rv_coupon)
        // Row 2 is coupon id 5, the id that later appears in Room.
        coupons.row(2).findViewById<View>(R.id.tv_get).performClick()
        toast("Received successfully")
        idleUntil { storedCouponIds() == listOf(5) }
        assertEquals("Received", coupons.row(2).findViewById<TextView>(R.id.tv_get).text.toString())
        assertTrue(claimed(1002, 5))
    }

    @Test
    fun homeCouponClaimRefusedOrSignedOut() {
        // signed out: a coupon row and the big coupon open login; after login the login coupon shows
        var main = home()
        assertEquals(LoginActivity::class.java.name, started(main) {
            main.view<RecyclerView>(R.id.rv_coupon).row(0).findViewById<View>(R.id.tv_get).performClick()
        }.component?.className)
        assertEquals(LoginActivity::class.java.name, started(main) { main.view<View>(R.id.iv_coupon).performClick() }.component?.className)
        // No form is filled: the Login tag alone makes the open page switch its big coupon to the
        // login one.
        sendTag("Login")
        idleUntil { main.text(R.id.tv_coupon1) == "For new customers, on orders over \$20" }
        // already held by the demo customer: the server's refusal shows and the row stays claimable
        signIn()
        main = home()
        val row = main.view<RecyclerView>(R.id.rv_coupon).row(0)
        row.findViewById<View>(R.id.tv_get).performClick()
        toast("You have already received this coupon")
        assertEquals("Get now", row.findViewById<TextView>(R.id.tv_get).text.toString())
        assertEquals(listOf<Int>(), storedCouponIds())
    }

    @Test
    fun newArrivalsShowCouponsBannersAndFilteredProducts() {
        // The category filter is opened before the categories arrive (the server waits): it fills when they do.
        val a = synchronized(shop) { launch<NewArrivalsActivity>().get().apply { view<View>(R.id.tv_s1).performClick() } }
        val rv = a.view<RecyclerView>(R.id.mRecyclerView)
        idleUntil { rv.count() > 1 }
        val head = rv.row(0)
        // The banner's first child is its ViewPager, and an adapter count of 3 means three
        // banners.
        val pager = head.findViewById<ViewGroup>(R.id.banner).getChildAt(0) as ViewPager
        // coupons and banners come in answers of their own
        idleUntil { head.findViewById<TextView>(R.id.tv1).text.isNotEmpty() && pager.adapter?.count == 3 && pager.childCount > 0 }
        // tv1, tv3, tv5 and tv7 hold the descriptions of the four campaign coupons, in order.
        assertEquals(listOf("Applied automatically over \$10", "On orders over \$50", "Applied automatically at Gadget Hub over \$30", "On orders over \$15"),
            listOf(R.id.tv1, R.id.tv3, R.id.tv5, R.id.tv7).map { head.findViewById<TextView>(it).text.toString() })
        val product = started(a) { pager.getChildAt(0).performClick() }
        assertEquals(listOf(DetailActivity::class.java.name, 101), listOf(product.component?.className, product.getIntExtra("spu", -1)))
        // One header row plus twelve products flagged `new`.
        assertEquals(1 + 12, rv.count())
        assertTrue(texts(rv.row(1)).contains(shop.shop.listed().filter { "new" in it.flags }.maxByOrNull { it.sales }!!.title))
        // filter by category, then sort by price
        pick("Phones")
        idleUntil { rv.count() == 1 + 3 }
        assertEquals("Phones", a.text(R.id.tv_s1))
        a.view<View>(R.id.tv_s2).performClick()
        pick(a.getString(R.string.price_asc))
        // After sorting by ascending price, the cheapest Phones product comes first.
        idleUntil { texts(rv.row(1)).contains("Braided USB-C cable") }
        assertEquals(1 + 3, rv.count())
    }

    @Test
    fun flashDealsShowSessionsCouponsAndLists() {
        val a = launch<FlashDealsActivity>().get()
        val tabs = a.view<RTabLayout>(R.id.r_tab_Layout)
        // Waits for the third tab's two texts because its countdown is set after the tabs exist.
        idleUntil { tabs.childCount == 4 && a.findViewById<RecyclerView>(R.id.rv)?.count() ?: 0 > 0 && texts(tabs.getChildAt(2)).size == 2 }
        assertEquals(listOf("Ended", "On sale"), texts(tabs.getChildAt(0)))
        assertEquals("Selling", texts(tabs.getChildAt(2))[1])
        // The selling session has six hours left, so the countdown reads 06:00:00, or 05:mm:ss
        // once a second has ticked.
        assertTrue(texts(tabs.getChildAt(2))[0].matches(Regex("05:\\d\\d:\\d\\d|06:00:00")))
        assertEquals("Coming soon", texts(tabs.getChildAt(3))[1])
        // manual coupons are the claimable ones
        assertEquals(listOf("Applied automatically over \$10", "On orders over \$50", "On orders over \$15"),
            listOf(R.id.tv1, R.id.tv3, R.id.tv7).map { a.text(it) })
        val rv = a.view<RecyclerView>(R.id.rv)
        // Six products are in the selling session.
        assertEquals(6, rv.count())
        assertTrue(texts(rv.row(0)).containsAll(listOf("USB flash drive", "2300 sold")))
        // the coming session's products
        tabs.getChildAt(3).performClick()
        idleUntil { rv.count() == 3 }
        assertTrue(texts(rv.row(0)).contains("LED desk lamp"))
        val d = started(a) { rv.row(0).performClick() }
        assertEquals(listOf(DetailActivity::class.java.name, 120), listOf(d.component?.className, d.getIntExtra("spu", -1)))
    }

    @Test
    fun campaignCouponsClaimOnNewArrivalsAndFlashDeals() {
        var flash = launch<FlashDealsActivity>().get()
        idleUntil { flash.text(R.id.tv3).isNotEmpty() }
        // Signed out, the coupon image starts login.
        assertEquals(LoginActivity::class.java.name, started(flash) { flash.view<View>(R.id.iv_coupon2).performClick() }.component?.className)
        signIn("1002", "alex@example.com")
        val a = launch<NewArrivalsActivity>().get()
        val rv = a.view<RecyclerView>(R.id.mRecyclerView)
        idleUntil { rv.count() > 1 && rv.row(0).findViewById<TextView>(R.id.tv3).text.isNotEmpty() }
        // iv_coupon2 on the new-arrivals header claims coupon 1, and iv_coupon4 on flash claims
        // coupon 2, as the `claimed` checks show.
        rv.row(0).findViewById<View>(R.id.iv_coupon2).performClick()
        toast("Received successfully")
        assertTrue(claimed(1002, 1))
        flash = launch<FlashDealsActivity>().get()
        idleUntil { flash.text(R.id.tv7).isNotEmpty() }
        flash.view<View>(R.id.iv_coupon4).performClick()
        toast("Received successfully")
        assertTrue(claimed(1002, 2))
        // Coupon 1 was already claimed on the other screen, so the server refuses it.
        flash.view<View>(R.id.iv_coupon2).performClick()
        toast("You have already received this coupon")
        assertEquals(2, shop.shop.claims.count { it.customer == 1002 })
        // With one claimable coupon left, the second place stays empty and the screens stay whole.
        (shop.shop.seed.coupons as MutableList<SCoupon>).removeIf { it.id == 2 }
        val head = launch<NewArrivalsActivity>().get().view<RecyclerView>(R.id.mRecyclerView).apply { idleUntil { count() > 1 } }.row(0)
        idleUntil { head.findViewById<TextView>(R.id.tv3).text.isNotEmpty() }
        assertEquals("", head.findViewById<TextView>(R.id.tv7).text.toString())
        head.findViewById<View>(R.id.iv_coupon2).performClick()
        toast("You have already received this coupon")
        flash = launch<FlashDealsActivity>().get()
        idleUntil { flash.view<RTabLayout>(R.id.r_tab_Layout).childCount == 4 }
        assertEquals("", flash.text(R.id.tv7))
    }

    @Test
    fun listsLoadTheNextPageOfForty() {
        // Builds a new seed from the JSON plus 45 products flagged `new` and `flash`.
        val seed = JsonParser.parseString(javaClass.getResource("/seed.json")!!.readText()).asJsonObject
        repeat(45) {
            seed.getAsJsonArray("products").add(JsonParser.parseString(
                """{"id": ${900 + it}, "store": 1, "cat": 181, "title": "Case $it", "price": 1, "flags": ["new"], "flash": 1}"""))
        }
        // Swaps the private `shop` field by reflection, so the server answers from the enlarged
        // seed.
        shopserver.ShopServer::class.java.getDeclaredField("shop").apply { isAccessible = true }.set(shop, Shop(seed.toString(), shop.baseUrl))
        val flash = home().view<RecyclerView>(R.id.rv_flash)
        // The first page holds 40 items; scrolling to position 41, past the header, asks for the
        // next page.
        assertEquals(40, flash.items())
        flash.row(41)
        // 51 = 40 + 11, all 51 flash products (6 seeded + 45 added).
        idleUntil { flash.items() == 51 }
        val a = launch<NewArrivalsActivity>().get()
        val rv = a.view<RecyclerView>(R.id.mRecyclerView)
        idleUntil { rv.count() > 1 }
        assertEquals(40, rv.items())
        rv.row(41)
        // 57 = 12 seeded new products + 45 added, loaded over two pages.
        idleUntil { rv.items() == 57 }
        // Another sort starts again from its first page.
        a.view<View>(R.id.tv_s2).performClick()
        pick(a.getString(R.string.price_asc))
        // A new sort starts again from page one, so the list is back to 40 items.
        idleUntil { rv.items() == 40 }
    }
}
