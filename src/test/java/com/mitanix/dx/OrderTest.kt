/*
 * Robolectric tests of the order list, order details and the forms opened from them, run against
 * the fake shop's orders for user 1001 (read back through mine and order). Screens are opened with
 * start, which records each controller in started. follow then rebuilds the screen a click
 * launched from the intent it sent, passing that intent through a Parcel. List rows are reached by
 * adapter position only after a forced measure and layout, so that RecyclerView binds holders for
 * them. Each test finishes by checking the server's state or the texts on screen.
 */
package com.mitanix.dx

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.os.Parcel
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.tabs.TabLayout
import com.mitanix.dx.utils.CommonUtil
import com.mitanix.dx.view.adapter.OrderAdapter
import com.mitanix.dx.view.cart.PayActivity
import com.mitanix.dx.view.me.order.AfterSaleActivity
import com.mitanix.dx.view.me.order.CancelOrderActivity
import com.mitanix.dx.view.me.order.ComplaintActivity
import com.mitanix.dx.view.me.order.ImageBrowseActivity
import com.mitanix.dx.view.me.order.LogisticsInfoActivity
import com.mitanix.dx.view.me.order.OrderActivity
import com.mitanix.dx.view.me.order.OrderDetailsActivity
import com.mitanix.dx.view.me.order.OrderMsgActivity
import com.mitanix.dx.view.me.order.OrderReviewActivity
import com.mitanix.dx.view.me.order.PicAdapter
import com.mitanix.dx.view.me.order.TrackingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import shopserver.Line
import shopserver.Order
import shopserver.Shop
import java.io.File
import java.net.URL
import java.time.Duration

class OrderTest : AppTest() {

    /**
     * Holds the controllers of every activity that start and follow build, in order, so tests can
     * pause, resume or destroy them later. started[0] is the first screen a test opened.
     */
    private val started = ArrayList<ActivityController<*>>()


    private inline fun <reified A : Activity> start(vararg extras: Pair<String, Any?>): A =
        launch<A>(*extras).also { started.add(it) }.get()

    /** Starts what [from] started last, its extras passed through a Parcel as Android does. */
    private inline fun <reified A : Activity> follow(from: Activity): A {
        // Fails unless the last started intent targets A.
        val i = nextStarted(from)!!
        assertEquals(A::class.java.name, i.component!!.className)
        // Writing to a Parcel and reading it back hands the new activity a copy of the intent. Any
        // extra that cannot be parcelled makes the write throw, as a real start would.
        val p = Parcel.obtain()
        i.writeToParcel(p, 0)
        p.setDataPosition(0)
        // The Parcel is recycled inside also, after createFromParcel has already read it.
        return Robolectric.buildActivity(A::class.java, Intent.CREATOR.createFromParcel(p)).also { p.recycle(); started.add(it) }.setup().get()
    }

    private fun mine() = shop.shop.ordersOf(1001)
    /**
     * Returns the first of the user's orders with that status and branch. It throws
     * NoSuchElementException if none matches.
     */
    private fun order(status: Int, branch: Int = 0) = mine().first { it.status == status && it.branch == branch }

    /**
     * Forces exact measurement at 1080 by h pixels (h is 4000 unless given). A RecyclerView binds
     * holders only for rows inside laid-out space; without this, findViewHolderForAdapterPosition
     * returns null.
     */
    private fun layout(v: View, h: Int = 4000) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY))
        v.layout(0, 0, 1080, h)
    }

    /** The page (fragment view) of the tab showing [status], and its order list. */
    private fun tab(a: OrderActivity, status: String): View =
        a.supportFragmentManager.fragments.first { it.arguments?.getString("status") == status }.requireView()
    /**
     * The tab's fragment is found by its status argument. The tab for status "" lists every order
     * of the user.
     */
    private fun page(a: OrderActivity, status: String): RecyclerView = tab(a, status).findViewById(R.id.rv)

    private fun rows(rv: RecyclerView) = (rv.adapter as OrderAdapter).data
    /**
     * Rows of type 1 are the order headers, so shown gives the order numbers in display order.
     */
    private fun shown(rv: RecyclerView) = rows(rv).filter { it.type == 1 }.map { it.orderNumber }

    /**
     * Waits up to 30 seconds for both the first page and the first badge, since callers read both
     * straight away.
     */
    private fun openList(index: Int, status: String): Pair<OrderActivity, RecyclerView> {
        signIn()
        val a = start<OrderActivity>("index" to index)
        val rv = page(a, status)
        idleUntil(30_000) { rows(rv).isNotEmpty() && badge(a, 0).isNotEmpty() }
        return a to rv
    }

    /**
     * Returns "" when the tab has no badge view or the badge is hidden, so an empty tab compares
     * equal to "".
     */
    private fun badge(a: OrderActivity, tab: Int): String {
        val v = a.findViewById<TabLayout>(R.id.tab_layout).getTabAt(tab)?.customView?.findViewById<TextView>(R.id.iv_badge)
        return if (v?.visibility == View.VISIBLE) v.text.toString() else ""
    }

    /** The view [id] in the row at adapter position [pos]. */
    private fun rowView(rv: RecyclerView, pos: Int, id: Int): View {
        // Scrolling before laying out binds the target row even when it lies beyond the first 4000
        // pixels.
        rv.scrollToPosition(pos)
        layout(rv)
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView.findViewById(id)
    }

    /**
     * type picks the order's row: 1 is its header, 2 a goods row, 3 the footer with the buttons.
     */
    private fun tap(rv: RecyclerView, o: Order, type: Int, id: Int) =
        rowView(rv, rows(rv).indexOfFirst { it.orderNumber == o.number && it.type == type }, id).performClick()

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    /** The list of the popup showing now (popups show in a Dialog), once it is up. */
    private fun popupList(): RecyclerView {
        // Only a dialog that is still showing counts, so an earlier dismissed popup is not taken
        // for the new one. The list is laid out 1600 high so its holders exist.
        fun list() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.findViewById<RecyclerView>(R.id.rv)
        idleUntil { list() != null }
        return list()!!.also { layout(it, 1600) }
    }

    /** Confirms the MaterialDialog a list button opened. */
    private fun confirm(message: String) {
        val d = ShadowDialog.getLatestDialog() as MaterialDialog
        assertTrue(texts(d.window!!.decorView).contains(message))
        d.getActionButton(WhichButton.POSITIVE).performClick()
    }

    /** Picks [n] photos in [form] through its picture button and the picker's result. */
    private fun pick(form: Activity, n: Int) {
        shadowOf(context as Application).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        form.findViewById<View>(R.id.iv_pic).performClick()
        val ask = shadowOf(form).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, ask.intent.action)
        val uris = (1..n).map { k ->
            val f = File(context.cacheDir, "photo$k.png")
            // Each file is a real 40 by 30 PNG, so the form receives decodable images.
            f.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            Uri.fromFile(f)
        }
        val result = Intent().apply {
            // The first URI starts the ClipData and the rest are added as items, the shape of a
            // multi-select result. n must be at least 1, or uris[0] throws.
            clipData = ClipData.newRawUri("", uris[0]).also { c -> uris.drop(1).forEach { c.addItem(ClipData.Item(it)) } }
        }
        shadowOf(form).receiveResult(ask.intent, Activity.RESULT_OK, result)
        idleUntil { true }
    }

    private fun pics(form: Activity) = (form.findViewById<RecyclerView>(R.id.rv).adapter as PicAdapter).data

    /** Opens photo [pos] of [form] in the browser and deletes it there. */
    private fun browseAndDelete(form: Activity, pos: Int): ImageBrowseActivity {
        // 600 pixels is enough height to bind the picked photos' holders before the click.
        val rv = form.findViewById<RecyclerView>(R.id.rv)
        layout(rv, 600)
        rv.findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
        val b = follow<ImageBrowseActivity>(form)
        assertEquals(View.VISIBLE, b.findViewById<View>(R.id.delete).visibility)
        b.findViewById<View>(R.id.delete).performClick()
        idleUntil { true }
        return b
    }

    private fun filled(rv: RecyclerView) = (rv.adapter as BaseQuickAdapter<*, *>).data.isNotEmpty()

    /** Order details of [o], opened as the list opens them, once filled (the header laid out). */
    private fun details(o: Order): OrderDetailsActivity {
        // The extras match what the list passes: order id, creation time and order number.
        val d = start<OrderDetailsActivity>("orderId" to o.id, "createOn" to o.created, "orderNum" to o.number)
        val more = d.findViewById<RecyclerView>(R.id.rv_more)
        idleUntil { filled(more) }
        layout(more)
        return d
    }

    /** Lets the click debounce pass. */
    private fun later() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))


    /**
     * Checks that the "" tab shows every order in server order, that the badges count all orders,
     * status 100 orders and one order on tab 5, and that footer buttons follow the status. Pay and
     * a goods row each start the matching screen.
     */
    @Test
    fun orderListByStatusWithBadges() {
        val (a, rv) = openList(0, "")
        assertEquals(mine().map { it.number }, shown(rv))
        assertEquals("${mine().size}", badge(a, 0))
        assertEquals("${mine().count { it.status == 100 }}", badge(a, 1))
        assertEquals("1", badge(a, 5))
        // The footer's buttons follow the order's status.
        fun buttons(o: Order) = listOf(R.id.tv_pay, R.id.tv_cancel).map { id ->
            rowView(rv, rows(rv).indexOfFirst { it.orderNumber == o.number && it.type == 3 }, id) as TextView
        }.filter { it.visibility == View.VISIBLE }.map { it.text.toString() }
        // The same two views, tv_pay and tv_cancel, change label by status: 100 shows Pay and
        // Cancel, 600 only Confirm receipt, 1900 Delete and Complaint, and 400 neither.
        assertEquals(listOf("Pay", "Cancel"), buttons(order(100)))
        assertEquals(listOf("Confirm receipt"), buttons(order(600)))
        assertEquals(listOf("Delete", "Complaint"), buttons(order(1900)))
        assertEquals(listOf<String>(), buttons(order(400)))
        // Pay on an unpaid order opens the payment of its master order.
        tap(rv, order(100), 3, R.id.tv_pay)
        val pay = nextStarted(a)!!
        assertEquals(PayActivity::class.java.name, pay.component!!.className)
        // The payment is started for the order's master number, not its own number.
        assertEquals(order(100).master, pay.getStringExtra("orderNum"))
        // A goods row opens the product.
        val goods = rows(rv).indexOfFirst { it.type == 2 }
        // Called only for its scroll and layout, so the goods row has a holder to click.
        rowView(rv, goods, R.id.product_desc)
        rv.findViewHolderForAdapterPosition(goods)!!.itemView.performClick()
        assertEquals(rows(rv)[goods].productId, nextStarted(a)!!.getIntExtra("spu", 0))
    }

    @Test
    fun searchAndTimeFilterNarrowTheList() {
        val (a, rv) = openList(0, "")
        val search = tab(a, "").findViewById<EditText>(R.id.tv_search)
        search.setText(order(600).number)
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idleUntil { shown(rv) == listOf(order(600).number) }
        // 1 to 3 months ago: only the orders placed 40 and 60 days ago.
        tab(a, "").findViewById<View>(R.id.iv_filter).performClick()
        val times = popupList()
        times.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        times.rootView.findViewById<View>(R.id.tv_sure).performClick()
        // getPeriod(2) gives the same bounds as the third time option. They are turned into longs
        // to filter created.
        val (from, to) = CommonUtil.getPeriod(2).map { it.toLong() }
        val old = mine().filter { it.created in from..to }.map { it.number }
        idleUntil { shown(rv) == old }
        // At least two orders match and fewer than all of them, so the filter really narrows the
        // list.
        assertTrue(old.size in 2 until mine().size)
    }

    @Test
    fun morePagesKeepTheSearchAndTheRefresh() {
        // 21 new orders that a search for "FIND" finds, beside the 9 seeded ones
        val s = shop.shop
        val o = order(100)
        // The copies of order(100) get numbers FIND0 to FIND20 and creation times one apart. That
        // makes 30 orders in all, more than one 20-row page.
        repeat(21) { k ->
            s.orders.add(Order(s.next(), "FIND$k", "MF$k", 1001, o.store, 100, 0, Shop.now() + k, o.items, o.address, o.cur, o.goods, o.ship, o.discount, o.skus))
        }
        val (a, rv) = openList(0, "")
        fun more() {
            rv.scrollToPosition(rv.adapter!!.itemCount - 1)
            layout(rv)
        }
        val srl = tab(a, "").findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        val search = tab(a, "").findViewById<EditText>(R.id.tv_search)
        search.setText("FIND")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // The end of the refresh marks the first search page as loaded. more() then scrolls to the
        // last row to ask for the next page.
        idleUntil { !srl.isRefreshing }
        more()
        idleUntil { shown(rv) == mine().map { it.number }.filter { it.startsWith("FIND") } }
        // A period picked and then dropped by pull to refresh: the next page has no period either.
        tab(a, "").findViewById<View>(R.id.iv_filter).performClick()
        val times = popupList()
        // Position 5 is a period that none of the orders falls in, so the list empties.
        times.findViewHolderForAdapterPosition(5)!!.itemView.performClick()
        times.rootView.findViewById<View>(R.id.tv_sure).performClick()
        idleUntil { rows(rv).isEmpty() }
        pull(srl)
        // After the refresh the first page holds 20 of the 30 orders. The next page brings the
        // other 10 with neither the period nor the search applied.
        idleUntil { shown(rv).size == 20 }
        more()
        idleUntil { shown(rv) == mine().map { it.number } }
    }

    @Test
    fun orderDetails() {
        // a purchase from two stores: two orders under one master number
        val s = shop.shop
        s.makeOrders(1001, listOf(10101, 11901).map { Line("1001", s.skus[it]!!, 1, "Standard Shipping") }, mapOf(),
            s.addresses.first { it.AddressID == 1 }, s.cur("USD"))
        val (a, rv) = openList(0, "")
        val o = order(100)
        // Pay on the list takes the whole master order, its totals summed to the cent.
        tap(rv, o, 3, R.id.tv_pay)
        // Pay on the list sends, as the total extra, the sum of the totals of every order under
        // the master, formatted by Shop.fmt.
        assertEquals(Shop.fmt(s.ordersPaidBy(o.master).sumOf { it.total }), nextStarted(a)!!.getStringExtra("total"))
        tap(rv, o, 1, R.id.tv_status)
        val d = follow<OrderDetailsActivity>(a)
        // Back on the list later, the badges stay.
        started[0].pause().resume()
        assertEquals("${mine().size}", badge(a, 0))
        val more = d.findViewById<RecyclerView>(R.id.rv_more)
        idleUntil { filled(more) }
        layout(more)
        assertEquals("Order number: ${o.number}", text(d, R.id.tv_order_number))
        assertEquals("Pending payment", text(d, R.id.tv_status))
        val detail = texts(d.findViewById(R.id.rv_detail))
        o.items.forEach { assertTrue(detail.contains(it.product_name)) }
        assertTrue(detail.contains("$" + o.items[0].product_price))
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.tv_pay).visibility)
        d.findViewById<View>(R.id.tv_pay).performClick()
        follow<PayActivity>(d)
        // the payment takes this order alone, not the whole master order
        idleUntil { s.tokens.isNotEmpty() }
        // The payment page served for the one token shows only this order's total. The closing "<"
        // ensures the amount is not the start of a longer number.
        assertTrue(URL(shop.baseUrl + "pay/" + s.tokens.keys.single()).readText().contains("Amount: $ " + Shop.fmt(o.total) + "<"))
    }

    @Test
    fun cancelAnUnpaidOrder() {
        val (a, rv) = openList(1, "100")
        val o = order(100)
        assertEquals("1", badge(a, 1))
        tap(rv, o, 3, R.id.tv_cancel)
        val c = follow<CancelOrderActivity>(a)
        val reasons = popupList()
        // The first English name in the seeded cancel reasons, which is the row clicked at
        // position 0.
        val first = shop.shop.seed.reasons["order_cancel_reason"]!![0]["en_name"].toString()
        assertTrue(texts(reasons).contains(first))
        reasons.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idleUntil { text(c, R.id.tv_service_msg) == first }
        c.findViewById<EditText>(R.id.et_reason).setText("Ordered twice")
        c.findViewById<View>(R.id.tv_submit).performClick()
        idleUntil { c.isFinishing }
        // Cancelling sets the order's status to 1400 on the server.
        assertEquals(1400, o.status)
        // The list reloads and the badge of the now empty tab hides.
        idleUntil { o.number !in shown(rv) && badge(a, 1) == "" }
    }

    @Test
    fun deleteAnOrder() {
        val (a, rv) = openList(0, "")
        val o = order(1400)
        // On a status 1400 order the tv_pay view is the Delete button, so the tap opens a
        // confirmation.
        tap(rv, o, 3, R.id.tv_pay)
        confirm("Delete this order?")
        // The order stays in the shop with deleted set, and mine() no longer lists it, so the list
        // matches mine() again.
        idleUntil { o.deleted && o.number !in rows(rv).map { it.orderNumber } }
        assertEquals(mine().map { it.number }, shown(rv))
        idleUntil { badge(a, 0) == "${mine().size}" }
    }

    @Test
    fun confirmReceipt() {
        val (a, rv) = openList(3, "600")
        val o = order(600)
        // On a status 600 order, tv_pay is the Confirm receipt button.
        tap(rv, o, 3, R.id.tv_pay)
        confirm("Confirm that you received this order?")
        // The status moves to 900 and tab 3 empties. Its badge is expected hidden once the dialog
        // has closed.
        idleUntil { o.status == 900 && rows(rv).isEmpty() }
        idleUntil { badge(a, 3) == "" && !ShadowDialog.getLatestDialog().isShowing }
    }

    @Test
    fun reviewAnOrderItemWithPhotos() {
        val (a, rv) = openList(4, "900")
        val o = order(900)
        // On a status 900 goods row, the tv_logistics view opens the review form.
        tap(rv, o, 2, R.id.tv_logistics)
        val r = follow<OrderReviewActivity>(a)
        pick(r, 2)
        assertEquals(2, pics(r).size)
        // Once two photos are picked, the add-picture button hides.
        assertEquals(View.GONE, r.findViewById<View>(R.id.iv_pic).visibility)
        r.findViewById<RatingBar>(R.id.review_rating).rating = 4f
        r.findViewById<EditText>(R.id.et_content).setText("Fits well")
        r.findViewById<View>(R.id.tv_submit).performClick()
        idleUntil { r.isFinishing }
        val review = shop.shop.reviews.last()
        assertEquals("Fits well" to 4.0, review.content to review.rating)
        assertEquals(2, review.imgs.size)
        // The item whose product_id equals the review's spu is now marked reviewed on the server.
        assertTrue(o.items.first { it.product_id == review.spu }.reviewed)
    }

    @Test
    fun logisticsTracking() {
        val (a, rv) = openList(3, "600")
        val o = order(600)
        val goods = rowView(rv, rows(rv).indexOfFirst { it.orderNumber == o.number && it.type == 2 }, R.id.tv_logistics) as TextView
        assertEquals("View logistics", goods.text.toString())
        goods.performClick()
        val l = follow<LogisticsInfoActivity>(a)
        val list = l.findViewById<RecyclerView>(R.id.rv)
        idleUntil { (list.adapter?.itemCount ?: 0) > 0 }
        layout(list)
        val shownTexts = texts(list)
        assertTrue(shownTexts.contains("Shipped from the seller's warehouse"))
        // The in-transit event for the address's country is listed before the shipped event.
        assertTrue(shownTexts.indexOf("In transit to ${o.address.Country}") < shownTexts.indexOf("Shipped from the seller's warehouse"))
    }

    @Test
    fun deliveryInformation() {
        signIn()
        val o = order(600)
        val d = details(o)
        d.findViewById<View>(R.id.tv_address).performClick()
        val t = follow<TrackingActivity>(d)
        val more = t.findViewById<RecyclerView>(R.id.rv_more)
        idleUntil { filled(more) }
        layout(more)
        assertEquals("${o.address.FirstName} ${o.address.LastName}", text(t, R.id.tv_name))
        // Street and city are joined by a comma with no space.
        assertEquals("${o.address.Street1},${o.address.City}", text(t, R.id.tv_city))
        assertEquals(o.address.PostalCode, text(t, R.id.tv_zip))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun messageTheSellerAboutAnOrder() {
        signIn()
        val o = order(400)
        val d = details(o)
        d.findViewById<View>(R.id.tv_msg).performClick()
        val m = follow<OrderMsgActivity>(d)
        val types = popupList()
        // Position 1 of the types is "Change the address". The stored message records it as type
        // 11.
        assertEquals(listOf("Order", "Change the address", "Change the item"), texts(types).take(3))
        types.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idleUntil { text(m, R.id.tv_service_msg) == "Change the address" }
        // A picture the selector cannot compress is left out; the screen stays.
        shadowOf(context as Application).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        m.findViewById<View>(R.id.iv_pic).performClick()
        val ask = shadowOf(m).nextStartedActivityForResult
        val note = File(context.cacheDir, "note.png").apply { writeText("not a picture") }
        shadowOf(m).receiveResult(ask.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(note)))
        m.findViewById<EditText>(R.id.et_reason).setText("Please ship to my office")
        m.findViewById<View>(R.id.tv_submit).performClick()
        idleUntil { m.isFinishing }
        val sent = shop.shop.messages.single()
        assertEquals(Triple(o.id, 11, "Please ship to my office"), Triple(sent.orderId, sent.type, sent.message))
        // The empty url shows the unreadable file was left out of the message.
        assertEquals("", sent.url)
    }

    @Test
    fun imageBrowseDeletesFromTheFormsThatPicked() {
        signIn()
        val o = order(900)
        val r = start<OrderReviewActivity>("orderNumber" to o.number, "img" to o.items[0].product_img, "status" to "900",
            "skuId" to "${o.items[0].sku_id}")
        pick(r, 2)
        // The photo at position 0 must survive the deletion of position 1.
        val kept = pics(r)[0]
        val b = browseAndDelete(r, 1)
        assertEquals(listOf(kept), pics(r))
        // With one photo left the browser stays open. Deleting the last one closes it and empties
        // the form.
        assertFalse(b.isFinishing)
        b.findViewById<View>(R.id.delete).performClick()
        idleUntil { b.isFinishing && pics(r).isEmpty() }
        // with none left, the picture button is back to add more
        assertEquals(View.VISIBLE, r.findViewById<View>(R.id.iv_pic).visibility)
        // started[0] is the review form. It is torn down so the next forms run alone.
        started.removeAt(0).pause().stop().destroy()
        // The complaint and after-sale forms drop a photo deleted in the browser too.
        val closed = order(1900)
        for (open in listOf({ start<ComplaintActivity>("orderNumber" to closed.number) }, { start<AfterSaleActivity>("orderNumber" to closed.number) })) {
            val form: Activity = open()
            pick(form, 1)
            assertEquals(1, pics(form).size)
            // With its only photo gone, the browser finishes at once.
            assertTrue(browseAndDelete(form, 0).isFinishing)
            assertEquals(listOf<String>(), pics(form))
            assertEquals(View.VISIBLE, form.findViewById<View>(R.id.iv_pic).visibility)
            // The form and its browser are destroyed and forgotten before the next form opens.
            started.forEach { it.pause().stop().destroy() }
            started.clear()
        }
    }

    @Test
    fun formsRefuseMissingInput() {
        signIn()
        val o = order(100)
        val c = start<CancelOrderActivity>("orderNumber" to o.number, "status" to "100")
        val reasons = popupList()
        // Submitting with no reason picked gives an immediate toast and makes no server call.
        c.findViewById<View>(R.id.tv_submit).performClick()
        assertEquals("Please select a reason", toast())
        reasons.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idleUntil { text(c, R.id.tv_service_msg) == shop.shop.seed.reasons["order_cancel_reason"]!![1]["en_name"] }
        later()
        c.findViewById<View>(R.id.tv_submit).performClick()
        assertEquals("Please enter a reason", toast())
        // Neither refusal reached the server, so the order keeps status 100.
        assertEquals(100, o.status)

        val done = order(900)
        val r = start<OrderReviewActivity>("orderNumber" to done.number, "status" to "900", "skuId" to "${done.items[0].sku_id}")
        r.findViewById<EditText>(R.id.et_content).setText("Good")
        r.findViewById<View>(R.id.tv_submit).performClick()
        assertEquals("Please give a rating", toast())
        // The server refuses a second review of the same item.
        done.items[0].reviewed = true
        r.findViewById<RatingBar>(R.id.review_rating).rating = 5f
        later()
        r.findViewById<View>(R.id.tv_submit).performClick()
        idleUntil { toast() == "You have already reviewed this item" }
        assertFalse(r.isFinishing)

        val m = start<OrderMsgActivity>("orderNumber" to o.number)
        popupList()
        m.findViewById<View>(R.id.tv_submit).performClick()
        assertEquals("Please select a type", toast())
        // No message was stored for the order.
        assertTrue(shop.shop.messages.isEmpty())
    }
}
