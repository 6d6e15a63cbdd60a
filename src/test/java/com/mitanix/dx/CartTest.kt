/*
 * Tests the cart screen against the in-JVM shop server by seeding customer 1001's cart on the
 * server, opening the cart signed in and driving it with taps, dialogs and menu items. After each
 * action a test waits with idleUntil until the server's state and the shown texts agree. The row
 * helpers lay out the list at full height so any adapter position has a bound view. In the seeded
 * two-store carts, positions 0 and 3 are the store headers and 1 and 4 their lines.
 */
package com.mitanix.dx

import android.app.AlertDialog
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.getInputField
import com.mitanix.dx.base.App
import com.mitanix.dx.model.AppDatabase
import com.mitanix.dx.model.ViewedHistory
import com.mitanix.dx.view.cart.CartActivity
import com.mitanix.dx.view.cart.CheckoutActivity
import com.mitanix.dx.view.cart.DetailActivity
import com.mitanix.dx.view.me.LoginActivity
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import shopserver.Claim
import shopserver.Line
import java.time.Duration
import kotlin.concurrent.thread

class CartTest : AppTest() {

    /**
     * A getter, so each use reads the server's cart list afresh instead of holding one from an
     * earlier test.
     */
    private val cart get() = shop.shop.cart

    /** Puts [qty] of SKU [sku] in customer 1001's cart on the server, as adding to the cart does. */
    private fun inCart(sku: Int, qty: Int, checked: Int = 1) =
        cart.add(Line("1001", shop.shop.skus[sku]!!, qty, "Standard Shipping", checked))

    /** Opens the cart signed in, with the cart count Main keeps, and waits for its rows. */
    private fun openCart(): CartActivity {
        signIn()
        // The title is expected to carry this count, e.g. two lines give "Shopping cart (2)".
        App.count = cart.size
        val a = launch<CartActivity>().get()
        // An empty cart never fills the adapter, so a hidden buy bar also ends the wait.
        idleUntil { a.cartAdapter.data.isNotEmpty() || a.findViewById<View>(R.id.rl_buy).visibility == View.GONE }
        return a
    }

    /** Lays out [rv] in full (as scrolling through it would) and returns its row at [pos]. */
    private fun row(rv: RecyclerView, pos: Int): View {
        // An UNSPECIFIED height lets every row be measured and bound; with a bounded height, rows
        // past the bottom would have no view holder and the !! below would throw.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        rv.layout(0, 0, 1080, rv.measuredHeight)
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    private fun row(a: CartActivity, pos: Int) = row(a.findViewById(R.id.rv_cart), pos)
    /**
     * Row 0's parent is the RecyclerView itself, so this gathers the texts of every bound row.
     */
    private fun rows(a: CartActivity) = texts(row(a, 0).parent as View)
    private fun tap(a: CartActivity, pos: Int, id: Int) = row(a, pos).findViewById<View>(id).performClick()
    private fun text(a: CartActivity, id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun popup() = ShadowDialog.getLatestDialog().window!!.decorView
    private fun popupRow(id: Int, pos: Int) = row(popup().findViewById(id), pos)

    @Test
    fun viewCart() {
        inCart(10101, 2)
        inCart(11701, 1)
        val a = openCart()
        val rows = rows(a)
        assertTrue(rows.containsAll(listOf("Gadget Hub", "Soft silicone phone case", "\$3.99", "2", "Home & Style",
            "Stainless steel kitchen knife set", "\$22.99", "Shipping: \$2.99", "Get store coupons")))
        // one title in the toolbar, the one with the count
        assertEquals(listOf("Shopping cart (2)"), texts(a.findViewById(R.id.toolbar)).filter { it.startsWith("Shopping cart") })
        // Subtotal 2 × 3.99 + 22.99 = 30.97, plus 2.99 shipping, gives 33.96.
        assertEquals("$ 33.96", text(a, R.id.tv_total))
        assertEquals("Buy (2)", text(a, R.id.tv_buy))
        a.findViewById<View>(R.id.rl_total).performClick()
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals(listOf("Summary", "X", "Subtotal", "\$30.97", "Shipping", "\$2.99", "Discount", "-\$0.00", "Total", "\$33.96"), texts(popup()))
    }

    @Test
    fun selectLinesAndStores() {
        inCart(10101, 2)
        inCart(11701, 1)
        val a = openCart()
        assertTrue(rows(a).contains("Get store coupons"))
        tap(a, 4, R.id.car_selected_check)
        // With the second store's line unchecked, both its price and its 2.99 shipping leave the
        // total: 33.96 − 22.99 − 2.99 = 7.98.
        idleUntil { cart[1].checked == 0 && text(a, R.id.tv_total) == "$ 7.98" }
        assertEquals("Buy (1)", text(a, R.id.tv_buy))
        assertFalse(row(a, 3).findViewById<android.widget.CheckBox>(R.id.car_group_selected_check).isChecked)
        assertFalse(rows(a).contains("Get store coupons"))
        tap(a, 0, R.id.car_group_selected_check)
        idleUntil { cart[0].checked == 0 && text(a, R.id.tv_total) == "$ 0.00" }
        tap(a, 3, R.id.car_group_selected_check)
        // Only the second store is selected now: 22.99 + 2.99 = 25.98.
        idleUntil { cart[1].checked == 1 && text(a, R.id.tv_total) == "$ 25.98" }
        assertEquals("Buy (1)", text(a, R.id.tv_buy))
    }

    @Test
    fun unavailableLinesAreNotCountedAndBlockBuying() {
        inCart(10101, 2)
        inCart(12301, 1)
        val a = openCart()
        assertTrue(rows(a).containsAll(listOf("Car jump starter", "Product removed")))
        // Only the 2 × 3.99 line counts; the removed product adds nothing.
        assertEquals("$ 7.98", text(a, R.id.tv_total))
        assertFalse(row(a, 3).findViewById<View>(R.id.car_group_selected_check).isEnabled)
        tap(a, 4, R.id.car_selected_check)
        // Selecting an unavailable line disables the buy button.
        assertFalse(a.findViewById<View>(R.id.tv_buy).isEnabled)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun changeQuantity() {
        inCart(10101, 2)
        val a = openCart()
        // the count and both signs have room for a whole line in their 32dp boxes
        val box = row(a, 1)
        listOf(R.id.reduce_btn, R.id.et_count, R.id.add_btn).map { box.findViewById<TextView>(it) }
            .forEach { assertTrue(it.height >= it.compoundPaddingTop + it.compoundPaddingBottom + it.lineHeight) }
        tap(a, 1, R.id.add_btn)
        idleUntil { cart[0].qty == 3 && rows(a).contains("3") }
        // 3 × 3.99 = 11.97; Standard Shipping on this line costs 0.00.
        assertEquals("$ 11.97", text(a, R.id.tv_total))
        tap(a, 1, R.id.et_count)
        val d = ShadowDialog.getLatestDialog() as MaterialDialog
        d.getInputField().setText("10")
        d.getActionButton(WhichButton.POSITIVE).performClick()
        idleUntil { cart[0].qty == 10 && rows(a).contains("10") }
        // At 10 the unit price falls to 3.59, so the total is 10 × 3.59 = 35.90.
        assertTrue(rows(a).contains("\$3.59"))
        assertEquals("$ 35.90", text(a, R.id.tv_total))
    }

    @Test
    fun quantityRules() {
        inCart(10101, 1)
        val a = openCart()
        // Reducing below 1 or entering 0 must change nothing, so the test idles once instead of
        // waiting for a reply.
        tap(a, 1, R.id.reduce_btn)
        tap(a, 1, R.id.et_count)
        var d = ShadowDialog.getLatestDialog() as MaterialDialog
        d.getInputField().setText("0")
        d.getActionButton(WhichButton.POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The row at position 1 must not be left showing progress after the refused 0.
        assertFalse(a.cartAdapter.data[1].showProgress)
        tap(a, 1, R.id.et_count)
        d = ShadowDialog.getLatestDialog() as MaterialDialog
        d.getInputField().setText("500")
        d.getActionButton(WhichButton.POSITIVE).performClick()
        // Asking for more than stock brings a toast, and the server keeps the old quantity while
        // the row shows 1 again.
        idleUntil { ShadowToast.getTextOfLatestToast() == "Only 99 left in stock" }
        assertEquals(1, cart[0].qty)
        assertTrue(rows(a).contains("1") && !rows(a).contains("500"))
    }

    @Test
    fun removeLines() {
        inCart(10101, 2)
        inCart(11701, 1, checked = 0)
        val a = openCart()
        // Delete removes only the checked lines, so the unchecked 11701 line stays and the count
        // drops to 1.
        shadowOf(a).clickMenuItem(R.id.action_delete)
        idleUntil { App.count == 1 && !rows(a).contains("Gadget Hub") }
        assertEquals(listOf(11701), cart.map { it.sku.id })
        assertTrue(rows(a).contains("Home & Style"))
        assertEquals("Shopping cart (1)", text(a, R.id.tv_title))
        shadowOf(a).clickMenuItem(R.id.action_delete)
        // With nothing checked, delete only toasts.
        assertEquals("Please select the items to delete", ShadowToast.getTextOfLatestToast())
        tap(a, 1, R.id.car_selected_check)
        idleUntil { cart[0].checked == 1 }
        shadowOf(a).clickMenuItem(R.id.action_delete)
        // Deleting the last line empties the cart; position 0 of the recommendations is their
        // header, so more than one item means products have arrived.
        idleUntil { a.findViewById<RecyclerView>(R.id.rv_recommend).adapter!!.itemCount > 1 }
        assertTrue(cart.isEmpty())
        assertEquals(View.GONE, a.findViewById<View>(R.id.rl_buy).visibility)
        assertEquals("Shopping cart", text(a, R.id.tv_title))
    }

    @Test
    fun applyCoupons() {
        // Gives customer 1001 an unused claim on coupon 5.
        shop.shop.claims.add(Claim(1001, shop.shop.coupon(5)!!, false))
        inCart(10101, 2)
        inCart(10601, 2)
        val a = openCart()
        assertEquals("$ 50.95", text(a, R.id.tv_total))
        tap(a, 1, R.id.tv_product_coupon)
        assertEquals(listOf("Coupons", "X", "\$1.50 off cases and chargers"), texts(popupRow(R.id.rv, 0).rootView).take(3))
        popupRow(R.id.rv, 0).performClick()
        // The $1.50 product coupon takes 50.95 to 49.45.
        idleUntil { text(a, R.id.tv_total) == "$ 49.45" }
        assertEquals(5, cart[0].coupon)
        assertTrue(rows(a).contains("\$1.50 off cases and chargers"))
        tap(a, 3, R.id.tv_store_coupon)
        val offers = texts(popupRow(R.id.rv, 0).rootView)
        assertTrue(offers.contains("Gadget Hub: \$3 off \$30"))
        // The popup's texts begin with "Coupons" and "X", so a text's index minus 2 is its row
        // position when each row shows one text.
        popupRow(R.id.rv, offers.indexOf("Gadget Hub: \$3 off \$30") - 2).performClick()
        // The $3 store coupon replaces the product coupon rather than adding to it: 50.95 − 3 =
        // 47.95, and the line's coupon goes back to 0.
        idleUntil { text(a, R.id.tv_total) == "$ 47.95" }
        assertEquals(4, shop.shop.storeCoupon["1001:1"])
        assertEquals(0, cart[0].coupon)
        assertTrue(rows(a).containsAll(listOf("No coupon", "Gadget Hub: \$3 off \$30")))
    }

    @Test
    fun changeShippingMethod() {
        inCart(10101, 2)
        val a = openCart()
        assertTrue(rows(a).contains("0.00"))
        tap(a, 1, R.id.product_ship)
        idleUntil { ShadowDialog.getLatestDialog()?.let { it.isShowing && it.window!!.decorView.findViewById<View>(R.id.recyclerView) != null } == true }
        // The current method, Standard, is marked at position 1 and Expedited sits at 2.
        assertEquals(View.VISIBLE, popupRow(R.id.recyclerView, 1).findViewById<View>(R.id.img_selected).visibility)
        val expedited = popupRow(R.id.recyclerView, 2)
        assertEquals("Expedited Shipping", expedited.findViewById<TextView>(R.id.tv_shipMethod).text.toString())
        expedited.performClick()
        // 2 × 3.99 + 9.99 expedited shipping = 17.97.
        idleUntil { cart[0].ship == "Expedited Shipping" && text(a, R.id.tv_total) == "$ 17.97" }
        assertTrue(rows(a).contains("Shipping: \$9.99"))
    }

    @Test
    fun emptyCartRecommendsAndOpensDetail() {
        val a = openCart()
        assertEquals(View.GONE, a.findViewById<View>(R.id.rl_buy).visibility)
        val rv = a.findViewById<RecyclerView>(R.id.rv_recommend)
        idleUntil { rv.adapter!!.itemCount > 1 }
        assertTrue(texts(row(rv, 0)).contains("You may also like"))
        assertEquals("USB flash drive", row(rv, 1).findViewById<TextView>(R.id.tv_title).text.toString())
        // Waits out the click debounce so the tap below is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        row(rv, 1).performClick()
        val next = nextStarted(a)!!
        assertEquals(DetailActivity::class.java.name, next.component!!.className)
        // The detail screen gets the product's SPU as an Int extra.
        assertEquals(115, next.getIntExtra("spu", 0))
    }

    @Test
    fun recommendationsFollowViewedHistory() {
        // Room refuses queries on the main thread by default, so the suspend insert runs in
        // runBlocking on another thread.
        thread { runBlocking { AppDatabase.getDatabase(App.context, GlobalScope).viewedHistoryDao().insert(ViewedHistory().apply { spu = "117" }) } }.join()
        val a = openCart()
        val rv = a.findViewById<RecyclerView>(R.id.rv_recommend)
        idleUntil { rv.adapter!!.itemCount > 1 }
        // A viewed SPU 117 changes which product the recommendations show first.
        assertEquals("Electric milk frother", row(rv, 1).findViewById<TextView>(R.id.tv_title).text.toString())
    }

    @Test
    fun overweightInspectionConfirmation() {
        inCart(12501, 1)
        val a = openCart()
        // Changes the quantity on the server only, so a 4 on screen after confirming shows the
        // cart was reloaded from the server.
        cart[0].qty = 4
        row(a, 1).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { rows(a).contains("4") && !a.dialog.isAttachedToWindow }
    }

    @Test
    fun checkout() {
        inCart(10101, 2)
        inCart(11701, 1, checked = 0)
        val a = openCart()
        a.findViewById<View>(R.id.tv_buy).performClick()
        // "0" for isBuyNow marks a checkout from the cart.
        idleUntil { nextStarted(a)?.also { assertEquals(CheckoutActivity::class.java.name, it.component!!.className); assertEquals("0", it.getStringExtra("isBuyNow")) } != null }
        // Only the checked line goes to the server's checkout, which is stored under "1001:0".
        assertEquals(listOf(10101 to 2), shop.shop.checkout["1001:0"]!!.lines.map { it.sku.id to it.qty })
    }

    @Test
    fun checkoutNeedsSelectionAndLogin() {
        inCart(10101, 2, checked = 0)
        val a = openCart()
        a.findViewById<View>(R.id.tv_buy).performClick()
        // With nothing selected, buying only toasts.
        assertEquals("No item selected", ShadowToast.getTextOfLatestToast())
        context.getSharedPreferences("dx", Context.MODE_PRIVATE).edit().putBoolean("login", false).commit()
        // Waits out the click debounce before the second tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        a.findViewById<View>(R.id.tv_buy).performClick()
        assertEquals(LoginActivity::class.java.name, nextStarted(a)!!.component!!.className)
        // Sending a signed-out user to login must not create a checkout on the server.
        assertTrue(shop.shop.checkout.isEmpty())
    }
}
