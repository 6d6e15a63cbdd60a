/*
 * Robolectric tests that drive the product detail screen against a test shop server, whose state
 * they read and change through `shop.shop`, and check both what the screen shows and what the
 * server records: cart lines, wishes, claims and checkout sets. Pages are opened with `detail` or
 * `open`, which keep their controllers in `opened`. Each test then waits with `idleUntil` for the
 * asynchronous loads before it reads any view. Popups are found by scanning the dialogs on screen,
 * so `pop`, `rows` and `chip` only work while a page's dialog is showing. Room tables and the `dx`
 * shared preferences are read and written directly to set up or check viewed history, received
 * coupons, the shipping country and the guest id.
 */
package com.mitanix.dx

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.flexbox.FlexboxLayout
import com.mitanix.dx.base.App
import com.mitanix.dx.model.AppDatabase
import com.mitanix.dx.model.DetailCoupon
import com.mitanix.dx.model.Product
import com.mitanix.dx.view.adapter.HomeAdapter
import com.mitanix.dx.view.cart.CheckoutActivity
import com.mitanix.dx.view.cart.DetailActivity
import com.mitanix.dx.view.cart.DetailHtmlActivity
import com.mitanix.dx.view.cart.ReviewActivity
import com.mitanix.dx.view.me.LoginActivity
import kotlinx.android.synthetic.main.activity_detail.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import shopserver.Claim

class DetailTest : AppTest() {

    /**
     * Holds the controller of every page the helpers start, and the one launched for the unknown
     * product, so a test can later reach an earlier page again; wishListFromDetail pauses and
     * stops the last one.
     */
    private val opened = mutableListOf<ActivityController<*>>()
    /**
     * A getter, so each use calls `AppDatabase.getDatabase` again instead of keeping one instance
     * in the test.
     */
    private val db get() = AppDatabase.getDatabase(App.context, GlobalScope)
    /**
     * Tests set `viewed`, `guest_id` and `ship_to` in this file with `commit`, which writes
     * synchronously, before they open the page that should see the value.
     */
    private val prefs get() = context.getSharedPreferences("dx", Context.MODE_PRIVATE)

    /** Opens the detail page as its callers do (Int extra "spu") and waits for the first load. */
    private fun detail(spu: Int, ready: (DetailActivity) -> Boolean = { text(it, R.id.ship).isNotEmpty() }): DetailActivity {
        val a = launch<DetailActivity>("spu" to spu).also { opened.add(it) }.get()
        // Waits until the spinner stops, the title is set and `ready` holds. The default `ready`
        // needs a shipping text, so pages that show none (an off-sale product, a country without
        // shipping) must pass `{ true }` or their own check, or the wait never ends.
        idleUntil { !a.refresh.isRefreshing && text(a, R.id.tv_title).isNotEmpty() && ready(a) }
        return a
    }

    /**
     * `setup()` takes the activity through create, start, resume and visible, using the given
     * intent, often one captured with `nextStarted`.
     */
    private fun <A : android.app.Activity> open(cls: Class<A>, intent: Intent?): A =
        Robolectric.buildActivity(cls, intent).setup().also { opened.add(it) }.get()

    private fun text(a: DetailActivity, id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun shown(a: DetailActivity, id: Int) = a.findViewById<View>(id).visibility == View.VISIBLE
    /**
     * Reads the private `isWish` flag by reflection; `getDeclaredField` throws
     * NoSuchFieldException if that field is renamed.
     */
    private fun wished(a: DetailActivity) = DetailActivity::class.java.getDeclaredField("isWish").apply { isAccessible = true }.getBoolean(a)

    /** A view of the popup on screen (popups show in a Dialog). */
    private fun <V : View> popOrNull(id: Int): V? =
        ShadowDialog.getShownDialogs().filter { it.isShowing }.mapNotNull { it.findViewById<V>(id) }.lastOrNull()
    /**
     * Waits until some showing dialog contains the view. The last match in the shown-dialog list
     * is taken, so when popups stack, the later one wins. The second lookup repeats the search
     * once the wait has seen a match.
     */
    private fun <V : View> pop(id: Int): V {
        idleUntil { popOrNull<V>(id) != null }
        return popOrNull(id)!!
    }

    /** Row views of a popup list, in adapter order. */
    private fun rows(rv: RecyclerView): List<View> {
        // Maps each adapter position to its bound holder's view. Positions that are not bound give
        // null and are dropped, so the result can be shorter than itemCount.
        idleUntil { rv.childCount > 0 }
        return (0 until rv.adapter!!.itemCount).mapNotNull { rv.findViewHolderForAdapterPosition(it)?.itemView }
    }

    /**
     * Throws NoSuchElementException when no bound row shows the text.
     */
    private fun row(rv: RecyclerView, shows: String) = rows(rv).first { shows in texts(it) }

    /** Taps the option [option] of attribute row [attr] in the SKU popup. */
    private fun chip(attr: Int, option: Int) {
        (rows(pop(R.id.rv))[attr].findViewById<FlexboxLayout>(R.id.flew_box)).getChildAt(option).performClick()
        // `attr` indexes rows of the popup list and `option` indexes chips in that row's
        // FlexboxLayout, e.g. chip(0, 1) then chip(1, 1) gives Blue and X2. Idling applies the new
        // price, stock and selected text before the next assertion.
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    /**
     * Finds product `spu`'s server SKU whose option values equal `values` in order. Tests compare
     * it by identity (`===`) with the sku of a cart or checkout line.
     */
    private fun skuOf(spu: Int, vararg values: String) =
        shop.shop.skus.values.first { it.prod.id == spu && it.opts.map { o -> o.value } == values.toList() }

    /**
     * Fills and submits a separate LoginActivity and counts its finishing as a completed sign-in.
     */
    private fun loginAsDemo(intent: Intent?) {
        val login = open(LoginActivity::class.java, intent)
        login.findViewById<EditText>(R.id.et_email).setText("demo@example.com")
        login.findViewById<EditText>(R.id.et_password).setText("123456")
        login.findViewById<View>(R.id.btn_login).performClick()
        idleUntil { login.isFinishing }
    }

    @Test
    fun viewProductDetail() {
        // For product 101, the -50% label matches a sale price of 3.99 against an original of 7.99
        // (3.99 / 7.99 ≈ 0.50).
        val a = detail(101)
        assertEquals("Soft silicone phone case", text(a, R.id.tv_title))
        assertEquals("$ 3.99", text(a, R.id.tv_price))
        assertEquals("$ 7.99", text(a, R.id.tv_old_price))
        assertEquals("-50%", text(a, R.id.tv_coupon))
        assertEquals("12", text(a, R.id.tv_count))
        assertEquals("Color,Model", text(a, R.id.attr_desc_tv1))
        // The reviews section appears after the header loads, so the test waits for it before
        // reading it.
        idleUntil { shown(a, R.id.reviews) }
        assertEquals("Feedback(3)", text(a, R.id.reviews_count))
        assertEquals("By A****a", text(a, R.id.review_customer))
        assertEquals("Fits perfectly and the colour is lovely.", text(a, R.id.review_description))
        val web = shadowOf(a.findViewById<android.webkit.WebView>(R.id.agentWeb))
        // The WebView shadow records the last loadDataWithBaseURL call; waiting avoids reading
        // null before the description arrives.
        idleUntil { web.lastLoadDataWithBaseURL != null }
        assertTrue(web.lastLoadDataWithBaseURL.data.contains("Slim case with raised edges"))
        // recorded as viewed in Room
        idleUntil { runBlocking { db.viewedHistoryDao().getAllSpu() }.map { it.spu } == listOf("101") }
        // related products below the header; a tap opens that product
        val related = (a.recyclerView.adapter as HomeAdapter).data.map { (it as Product).id }
        assertEquals(10, related.size)
        assertFalse(101 in related)
        // Row 0 of the list is the header, so the first related product is at position 1, and
        // tapping it must start DetailActivity for related[0].
        a.recyclerView.scrollToPosition(1)
        idleUntil { a.recyclerView.findViewHolderForAdapterPosition(1) != null }
        a.recyclerView.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // `!!` fails the test with NullPointerException if the tap started nothing.
        val next = nextStarted(a)!!
        assertEquals(DetailActivity::class.java.name, next.component?.className)
        assertEquals(related[0], next.getIntExtra("spu", -1))
    }

    @Test
    fun detailRules() {
        // a price range without an original price or reviews
        val range = detail(104)
        // A product with no single price shows the range as low - high, and with no original price
        // the old-price view is hidden.
        assertEquals("$ 3.49 - 4.99", text(range, R.id.tv_price))
        assertFalse(shown(range, R.id.tv_old_price))
        assertFalse(shown(range, R.id.reviews))
        // an off-sale product: no shipping is fetched and the buttons stay inert
        val off = detail(122) { true }
        assertEquals("", text(off, R.id.ship))
        off.add_to_cart.performClick()
        // Idles so that any cart request the tap sent would finish before the server cart is
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(shop.shop.cart.isEmpty())
        // an unknown product
        launch<DetailActivity>("spu" to 999).also { opened.add(it) }
        idleUntil { toast() == "Product not found" }
        // with viewed history switched off nothing is recorded and the history button is hidden
        prefs.edit().putBoolean("viewed", false).commit()
        val quiet = detail(108)
        assertFalse(shown(quiet, R.id.img_his))
        // Room is read once, without waiting, so this proves only that nothing was recorded by the
        // time the first load finished.
        assertTrue(runBlocking { db.viewedHistoryDao().getAllSpu() }.none { it.spu == "108" })
    }

    @Test
    fun specificationsPage() {
        val a = detail(101)
        assertTrue(shown(a, R.id.tv_specifications))
        a.findViewById<View>(R.id.tv_specifications).performClick()
        val next = nextStarted(a)!!
        assertEquals(DetailHtmlActivity::class.java.name, next.component?.className)
        // The captured intent opens a fresh DetailHtmlActivity, so the page is built from exactly
        // the extras the detail screen sent.
        val html = open(DetailHtmlActivity::class.java, next)
        assertEquals("Specifications", html.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).title)
        // Read without waiting, so the HTML must already be loaded when setup returns.
        val page = shadowOf(html.findViewById<android.webkit.WebView>(R.id.agentWeb)).lastLoadDataWithBaseURL.data
        assertTrue(page.contains("<li>Store: Gadget Hub</li>"))
    }

    @Test
    fun reviewsList() {
        val a = detail(101)
        idleUntil { shown(a, R.id.reviews) }
        a.findViewById<View>(R.id.tv_more).performClick()
        val next = nextStarted(a)!!
        assertEquals(ReviewActivity::class.java.name, next.component?.className)
        // The review list takes the product id as a String extra named `sku`, unlike the Int `spu`
        // the detail page takes.
        assertEquals("101", next.getStringExtra("sku"))
        val r = open(ReviewActivity::class.java, next)
        val rv = r.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil { (rv.adapter?.itemCount ?: 0) >= 3 }
        val shown = rows(rv).flatMap { texts(it) }
        assertTrue(shown.containsAll(listOf("By A****a", "By M****o", "Fits perfectly and the colour is lovely.")))
        // pull to refresh reloads and stops the spinner
        val srl = r.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        pull(srl)
        idleUntil { !srl.isRefreshing }
        // The count is exactly 3 again after the refresh, so a reload replaces the rows rather
        // than appending to them.
        assertEquals(3, rv.adapter!!.itemCount)
        // a second page that fails to load offers a retry on its footer
        repeat(20) { shop.shop.reviews.add(shopserver.Review(101, 4.0, "B****r", "Review $it", 0L, listOf())) }
        pull(srl)
        idleUntil { rv.adapter!!.itemCount == 21 }
        // The cast lets the test take product 101 out, so the next-page request fails with
        // "Product not found". It is put back before the footer retry.
        @Suppress("UNCHECKED_CAST") val products = shop.shop.products as MutableMap<Int, shopserver.SProd>
        val product = products.remove(101)!!
        // Scrolling to the footer at position 20 starts the next-page load.
        rv.scrollToPosition(20)
        idleUntil { toast() == "Product not found" }
        products[101] = product
        rv.findViewHolderForAdapterPosition(20)!!.itemView.performClick()
        idleUntil { rv.adapter!!.itemCount == 24 }
    }

    @Test
    fun selectSkuAndQuantity() {
        signIn()
        val a = detail(101)
        a.findViewById<View>(R.id.rl_attr).performClick()
        // changing the quantity before choosing the options
        pop<View>(R.id.add_btn).performClick()
        assertEquals("Please select the product options", toast())
        // Row 0 holds Color and row 1 holds Model; option 1 in each is Blue and X2, as the
        // selected text below confirms.
        chip(0, 1)
        chip(1, 1)
        assertEquals("Select: \"Blue\"  \"X2\"  ", pop<TextView>(R.id.product_color).text.toString())
        assertEquals("$3.99", pop<TextView>(R.id.product_price).text.toString())
        assertEquals("99 Available", pop<TextView>(R.id.tv_inventory).text.toString())
        assertEquals("10% off for 10 or more", pop<TextView>(R.id.tv_num_price_hint).text.toString())
        val qty = pop<EditText>(R.id.sku_quantity_et)
        qty.setText("9")
        // From 9, the plus button gives 10, which reaches the quantity discount.
        pop<View>(R.id.add_btn).performClick()
        assertEquals("10", qty.text.toString())
        // 3.99 with 10% off is 3.591, shown as $3.59.
        assertEquals("$3.59", pop<TextView>(R.id.product_price).text.toString())
        // Typing more than the stock is clamped to the 99 available.
        qty.setText("150")
        assertEquals("99", qty.text.toString())
        // an emptied field counts as 1
        qty.setText("")
        chip(1, 1)
        // From the empty field, counted as 1, minus stays at 1 and plus gives 2. A minus that went
        // to 0 would leave 1 instead.
        later(pop(R.id.less_btn))
        later(pop(R.id.add_btn))
        assertEquals("2", qty.text.toString())
        // Sets 2 explicitly before continuing, so the cart line's quantity is known.
        qty.setText("2")
        pop<View>(R.id.tv_continue).performClick()
        // Continue closes the popup and writes the chosen values into the second description line.
        idleUntil { shown(a, R.id.attr_desc_tv2) && popOrNull<View>(R.id.tv_continue) == null }
        assertEquals("\"Blue\"  \"X2\"", text(a, R.id.attr_desc_tv2).trim())
        // Waits for the page's loading `dialog` to close before adding to the cart.
        idleUntil { !(a.dialog.isShown) }
        a.add_to_cart.performClick()
        idleUntil { shop.shop.cart.isNotEmpty() }
        val line = shop.shop.cart.single()
        assertTrue(line.sku === skuOf(101, "Blue", "X2"))
        assertEquals(2, line.qty)
    }

    @Test
    fun shippingMethodOnDetail() {
        val a = detail(108)
        assertEquals("Shipping: $2.99", text(a, R.id.ship))
        assertEquals("To US via Standard Shipping", text(a, R.id.ship_hint))
        a.findViewById<View>(R.id.ship_way).performClick()
        val rv = pop<RecyclerView>(R.id.recyclerView)
        // Four methods are offered, and the one in use carries the check mark.
        idleUntil { rv.adapter!!.itemCount == 4 }
        assertEquals(View.VISIBLE, row(rv, "Standard Shipping").findViewById<View>(R.id.img_selected).visibility)
        row(rv, "Expedited Shipping").performClick()
        idleUntil { text(a, R.id.ship_hint) == "To US via Expedited Shipping" }
        assertEquals("Shipping: $9.99", text(a, R.id.ship))
        assertEquals("Estimated delivery: 5-8 business days", text(a, R.id.ship_day))
        // the chosen method goes with the cart request
        prefs.edit().putString("guest_id", "g-7").commit()
        a.add_to_cart.performClick()
        idleUntil { shop.shop.cart.isNotEmpty() }
        assertEquals("Expedited Shipping", shop.shop.cart.single().ship)
        // a country the shop doesn't ship to: nothing to show, nothing to buy
        prefs.edit().putString("ship_to", "AQ").commit()
        // With `ship_to` set to AQ, no shipping text appears, so `{ true }` replaces the default
        // wait.
        val none = detail(110) { true }
        assertEquals("", text(none, R.id.ship))
        none.add_to_cart.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // Still 1, the Expedited line from above; the unshippable page added nothing.
        assertEquals(1, shop.shop.cart.size)
        // the shipping row there closes its loading dialog once the empty answer is in
        none.findViewById<View>(R.id.ship_way).performClick()
        // Waits for the loading dialog opened by the tap to be dismissed, even though no methods
        // arrive.
        idleUntil { !none.dialog.isShown }
    }

    @Test
    fun addToCart() {
        prefs.edit().putString("guest_id", "g-1").commit()
        // `App.count` starts at 0, so after one add tv_num must read 1.
        App.count = 0
        val a = detail(108)
        // No option row is shown for 108, and the tap adds SKU 10801 without any popup.
        assertFalse(shown(a, R.id.rl_attr))
        a.add_to_cart.performClick()
        idleUntil { toast() == "Added" }
        assertEquals("1", a.tv_num.text.toString())
        assertTrue(a.tv_num.visibility == View.VISIBLE)
        val line = shop.shop.cart.single()
        assertEquals("g-1", line.owner)
        assertEquals(10801, line.sku.id)
        assertEquals("Standard Shipping", line.ship)
        // out of stock: the server's message shows and the cart stays as it was
        val empty = detail(123)
        empty.add_to_cart.performClick()
        idleUntil { toast() == "This item is out of stock" }
        // The refused add leaves the cart at one line, the one from product 108.
        assertEquals(1, shop.shop.cart.size)
    }

    @Test
    fun buyNow() {
        val a = detail(101)
        a.buy_now.performClick()
        // Signed out, Buy now starts login instead of opening the option popup.
        assertEquals(LoginActivity::class.java.name, nextStarted(a)?.component?.className)
        signIn()
        a.buy_now.performClick()
        // Color option 2 and Model option 0 are Red and X1, as checked against the checkout set
        // below.
        chip(0, 2)
        chip(1, 0)
        pop<View>(R.id.tv_continue).performClick()
        var next: Intent? = null
        // The checkout start waits for the server, so the test polls until a started intent
        // appears and keeps it.
        idleUntil { nextStarted(a)?.also { next = it } != null }
        assertEquals(CheckoutActivity::class.java.name, next!!.component?.className)
        // `isBuyNow` is sent as the String "1", not a Boolean.
        assertEquals("1", next!!.getStringExtra("isBuyNow"))
        // The checkout set is keyed with customer 1001, the customer `signIn()` uses elsewhere in
        // these tests.
        val set = shop.shop.checkout["1001:1"]!!
        assertTrue(set.lines.single().sku === skuOf(101, "Red", "X1"))
    }

    @Test
    fun wishListFromDetail() {
        // signed out: the heart asks for a sign-in
        val guest = detail(101)
        guest.findViewById<View>(R.id.wish).performClick()
        assertEquals(LoginActivity::class.java.name, nextStarted(guest)?.component?.className)
        signIn()
        // a page left below another one ignores the popups of the page on top
        val below = opened.last()
        below.pause().stop()
        val a = detail(102)
        a.findViewById<View>(R.id.wish).performClick()
        // Picking Gifts puts 102 into group 2, which already holds 117, and the count beside the
        // heart becomes 1.
        val rv = pop<RecyclerView>(R.id.rv)
        row(rv, "Gifts").performClick()
        idleUntil { text(a, R.id.tv_count) == "1" }
        assertEquals(setOf(117, 102), shop.shop.wishes.filter { it.group == 2 }.map { it.spu }.toSet())
        // tapping the filled heart removes the wish
        later(a.findViewById(R.id.wish))
        idleUntil { text(a, R.id.tv_count) == "0" }
        assertTrue(shop.shop.wishes.none { it.spu == 102 })
        // a new list: the save button waits for a name
        later(a.findViewById(R.id.wish))
        pop<View>(R.id.tv_new).performClick()
        val save = pop<View>(R.id.tv_save)
        // Save stays disabled until the name field has text.
        assertFalse(save.isEnabled)
        pop<EditText>(R.id.et_name).setText("Birthday")
        assertTrue(save.isEnabled)
        save.performClick()
        idleUntil { text(a, R.id.tv_count) == "1" }
        val made = shop.shop.groups.filter { it.name == "Birthday" }
        assertEquals(1, made.size)
        assertEquals(listOf(102), shop.shop.wishes.filter { it.group == made[0].id }.map { it.spu })
        // a product already wished shows the filled heart: a tap removes it
        val wished = detail(106) { wished(it) }
        wished.findViewById<View>(R.id.wish).performClick()
        idleUntil { shop.shop.wishes.none { it.spu == 106 } }
        assertTrue(shop.shop.wishes.none { it.spu == 101 })
    }

    @Test
    fun couponsOnDetail() {
        // Set before the page opens; its `brief` fills tv1 of the signed-out teaser.
        App.notLoginCoupon = DetailCoupon(brief = "$3 OFF", description = "Register to claim $3 off orders over $20")
        // Waits for the coupon row, which loads separately from the header.
        val a = detail(101) { shown(it, R.id.rl_coupon) }
        assertTrue(shown(a, R.id.tv_new_user) && shown(a, R.id.cv))
        assertEquals("$3 OFF", text(a, R.id.tv1))
        assertEquals("For selected cases and chargers", text(a, R.id.tv_5))
        assertEquals("Applied automatically at Gadget Hub over $30", text(a, R.id.tv_6))
        // While signed out, tv4 on the teaser starts login.
        a.findViewById<View>(R.id.tv4).performClick()
        assertEquals(LoginActivity::class.java.name, nextStarted(a)?.component?.className)
        // the popup: claiming asks a signed-out user to sign in
        a.findViewById<View>(R.id.rl_coupon).performClick()
        val rv = pop<RecyclerView>(R.id.rv)
        val manual = row(rv, "For selected cases and chargers")
        assertEquals("Get now", manual.findViewById<TextView>(R.id.tv_get).text.toString())
        manual.findViewById<View>(R.id.tv_get).performClick()
        idleUntil { nextStarted(a)?.component?.className == LoginActivity::class.java.name }
        // signing in hides the new-user teaser
        loginAsDemo(Intent(context, LoginActivity::class.java))
        idleUntil { !shown(a, R.id.cv) && !shown(a, R.id.tv_new_user) }
        // The same popup list is used after sign-in; its row now claims the coupon instead of
        // opening login.
        row(rv, "For selected cases and chargers").findViewById<View>(R.id.tv_get).performClick()
        idleUntil { toast() == "Received successfully" }
        idleUntil { row(rv, "For selected cases and chargers").findViewById<TextView>(R.id.tv_get).text.toString() == "Received" }
        assertTrue(shop.shop.claims.any { it.customer == 1001 && it.coupon.id == 5 })
        // The received id is also stored in Room, which is what couponClaimRules relies on.
        assertEquals(listOf(5), runBlocking { db.couponIdDao().getAllCouponId() }.map { it.couponId })
    }

    @Test
    fun couponClaimRules() {
        signIn()
        // claimed elsewhere: the server's answer shows and the coupon stays offered
        shop.shop.claims.add(Claim(1001, shop.shop.seed.coupons.first { it.id == 5 }, false))
        val a = detail(101) { shown(it, R.id.rl_coupon) }
        // Signed in, the new-user teaser stays hidden.
        assertFalse(shown(a, R.id.cv))
        a.findViewById<View>(R.id.rl_coupon).performClick()
        var rv = pop<RecyclerView>(R.id.rv)
        row(rv, "For selected cases and chargers").findViewById<View>(R.id.tv_get).performClick()
        idleUntil { toast() == "You have already received this coupon" }
        assertEquals("Get now", row(rv, "For selected cases and chargers").findViewById<TextView>(R.id.tv_get).text.toString())
        pop<View>(R.id.iv_close).performClick()
        // received earlier on this device: shown as received, a tap sends nothing
        runBlocking { db.couponIdDao().insert(com.mitanix.dx.model.CouponId().also { it.couponId = 5 }) }
        // Clears earlier toasts, so the final assertNull proves the tap produced no new toast.
        ShadowToast.reset()
        val b = detail(101) { shown(it, R.id.rl_coupon) }
        b.findViewById<View>(R.id.rl_coupon).performClick()
        rv = pop(R.id.rv)
        val tvGet = row(rv, "For selected cases and chargers").findViewById<TextView>(R.id.tv_get)
        assertEquals("Received", tvGet.text.toString())
        tvGet.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNull(toast())
    }

    @Test
    fun viewedHistoryPopup() {
        // Opening 102 and then 101 leaves two entries in viewed history.
        detail(102)
        val a = detail(101)
        idleUntil { runBlocking { db.viewedHistoryDao().getAllSpu() }.size == 2 }
        assertTrue(shown(a, R.id.img_his))
        a.img_his.performClick()
        val vp = pop<ViewPager>(R.id.vp)
        // Waits until both pages are counted and attached, since pages are read with getChildAt.
        idleUntil { vp.adapter?.count == 2 && vp.childCount == 2 }
        val pages = (0 until vp.childCount).map { vp.getChildAt(it) }
        // Pages are matched by title, not by index, so the order of the history does not matter.
        val page = pages.first { "Tempered glass screen protector 2-pack" in texts(it) }
        assertTrue("$2.49" in texts(page))
        page.performClick()
        val next = nextStarted(a)!!
        assertEquals(DetailActivity::class.java.name, next.component?.className)
        assertEquals(102, next.getIntExtra("spu", -1))
    }

    @Test
    fun shareProduct() {
        val a = detail(101)
        // no share app installed: nothing opens
        a.img_share.performClick()
        assertNull(nextStarted(a))
        val send = Intent(Intent.ACTION_SEND).setType("text/plain")
        // Registers two packages for text sharing. The chooser's target is pinned to the second
        // package, and no extra initial intents are added.
        listOf("com.example.notes", "com.google.android.gm").forEach { pkg ->
            shadowOf(context.packageManager).addResolveInfoForIntent(send, ResolveInfo().apply {
                activityInfo = ActivityInfo().apply { packageName = pkg; name = "$pkg.Share" }
            })
        }
        a.img_share.performClick()
        val chooser = nextStarted(a)!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val target = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("com.google.android.gm", target.`package`)
        // The shared text ends with the product's web address, built from spu 101.
        assertTrue(target.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("http://www.store.example/photogallery/sku.101"))
        assertEquals(0, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!!.size)
    }
}
