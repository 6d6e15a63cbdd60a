/*
 * Drives the account area's wallet screens (coupons, points, wish lists, viewed history,
 * notifications, saved cards and the card form) under Robolectric against the shop server
 * replacement in shop, and checks both what the lists render and what the server or local database
 * holds afterwards. The private helpers open an activity, force a RecyclerView to lay out so an
 * adapter position has a bound row, read each row's texts, switch a pager page and tap a popup
 * entry by its text. Most tests call signIn first, then poll with idleUntil because lists fill
 * asynchronously after the screen is up. Screens started by a tap are not run: opened only checks
 * the class of the next started intent and hands it back so its extras can be checked.
 */
package com.mitanix.dx

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.getInputField
import com.chad.library.adapter.base.BaseQuickAdapter
import com.cooltechworks.creditcarddesign.CreditCardView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.mitanix.dx.base.App
import com.mitanix.dx.model.Address
import com.mitanix.dx.model.AppDatabase
import com.mitanix.dx.model.Notification
import com.mitanix.dx.model.ViewedHistory
import com.mitanix.dx.other.toDateString
import com.mitanix.dx.view.MainActivity
import com.mitanix.dx.view.cart.DetailActivity
import com.mitanix.dx.view.category.ProductListActivity
import com.mitanix.dx.view.me.AddCreditCardActivity
import com.mitanix.dx.view.me.CouponActivity
import com.mitanix.dx.view.me.CreditCardBookActivity
import com.mitanix.dx.view.me.ExchangeCouponFragment
import com.mitanix.dx.view.me.NotificationActivity
import com.mitanix.dx.view.me.OtherWebActivity
import com.mitanix.dx.view.me.PointsActivity
import com.mitanix.dx.view.me.ViewedActivity
import com.mitanix.dx.view.me.WishActivity
import com.mitanix.dx.view.me.WishDetailActivity
import com.mitanix.dx.view.widget.CouponView
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import shopserver.Card
import shopserver.Claim
import kotlin.concurrent.thread

class WalletTest : AppTest() {


    private inline fun <reified A : Activity> open(vararg extras: Pair<String, Any?>): A = launch<A>(*extras).get()

    /**
     * Casts to BaseQuickAdapter, so a list backed by any other adapter fails here with a
     * ClassCastException.
     */
    private fun data(rv: RecyclerView) = (rv.adapter as BaseQuickAdapter<*, *>).data

    private fun row(rv: RecyclerView, pos: Int): View {
        rv.scrollToPosition(pos)
        // Scrolling alone does not bind a row until the next layout pass, so the list is measured
        // and laid out at a fixed 1080x1920 right away; without this the lookup below finds no
        // holder.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        // The !! throws when pos has no bound holder after layout, for example when pos is at or
        // past the adapter's item count.
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /**
     * Gives one list of texts per data item, in adapter order; each row is laid out in turn, so a
     * long list is scrolled through row by row.
     */
    private fun rows(rv: RecyclerView) = data(rv).indices.map { texts(row(rv, it)) }

    /** The list on page [i] of a screen's pager, after showing that page. */
    private fun page(a: Activity, i: Int): RecyclerView {
        val pager = a.findViewById<ViewPager>(R.id.view_pager)
        pager.currentItem = i
        // Idling the main looper lets the pager create, attach and resume the fragment for page i
        // before its view is read.
        shadowOf(Looper.getMainLooper()).idle()
        // This relies on getItem(i) handing back the fragment the pager is showing; a fragment
        // with no view makes requireView throw.
        return (pager.adapter as FragmentStatePagerAdapter).getItem(i).requireView().findViewById(R.id.rv)
    }

    private fun titles(a: Activity) = a.findViewById<TabLayout>(R.id.tab_layout).let { t -> (0 until t.tabCount).map { t.getTabAt(it)!!.text.toString() } }

    private fun find(v: View, text: String): View? = when {
        v is TextView && v.text.toString() == text -> v
        // Depth-first through the children in index order; the first TextView whose whole text
        // equals text wins, and views of any other kind never match.
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), text) }
        else -> null
    }

    /** Taps the entry [text] of the popup on top. */
    private fun choose(text: String) = find(ShadowDialog.getLatestDialog().window!!.decorView, text)!!.performClick()


    /**
     * The !! fails when the activity started nothing; the intent is returned so a caller can check
     * its extras.
     */
    private fun opened(a: Activity, cls: Class<*>): Intent = nextStarted(a)!!.also { assertEquals(cls.name, it.component!!.className) }

    /**
     * Names of the wish lists whose owner id is 1001, the same customer the claims and cards added
     * below are filed under, in the order the server keeps them.
     */
    private fun groups() = shop.shop.groups.filter { it.owner == "1001" }.map { it.name }

    /**
     * t0 is in seconds and is scaled to milliseconds after adding 86400 s per day, so day(30) is
     * the date 30 days after t0 and day(-29) the date 29 days before.
     */
    private fun day(days: Int) = ((shop.shop.t0 + days * 86400L) * 1000).toDateString()

    private fun viewed(vararg add: String): List<String> {
        val dao = AppDatabase.getDatabase(App.context, GlobalScope).viewedHistoryDao()
        var spus = listOf<String>()
        // The database calls run on a separate thread that is joined; spus is read only after join
        // returns, so it holds what that thread last wrote. Called with no arguments it only
        // reads.
        thread { runBlocking { add.forEach { dao.insert(ViewedHistory().apply { spu = it }) }; spus = dao.getAllSpu().map { it.spu } } }.join()
        return spus
    }

    @Test
    fun accountOpensTheWalletScreens() {
        signIn()
        val main = open<MainActivity>()
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.account
        // The account page's views exist only once the selected tab has been shown, so the clicks
        // below wait for them.
        idleUntil { main.findViewById<View>(R.id.tv_card) != null }
        val entries = listOf(R.id.tv_coupons to CouponActivity::class.java, R.id.tv_points to PointsActivity::class.java,
            R.id.tv_wish to WishActivity::class.java, R.id.tv_viewed to ViewedActivity::class.java,
            R.id.iv_email_toolbar to NotificationActivity::class.java, R.id.tv_card to CreditCardBookActivity::class.java)
        for ((id, screen) in entries) {
            main.findViewById<View>(id).performClick()
            opened(main, screen)
        }
    }

    @Test
    fun myCouponsUnusedUsedAndExpired() {
        signIn()
        val a = open<CouponActivity>()
        assertEquals(listOf("Unused", "Usage record", "Expired"), titles(a))
        // Each page is shown in turn and waited on until its list has data, so all three lists are
        // filled before the rows are compared.
        val shown = (0..2).map { i -> page(a, i).also { rv -> idleUntil { data(rv).isNotEmpty() } } }
        assertEquals(listOf(listOf("$5 OFF", "$5 off orders over $50", "On orders over $50", "Valid until: " + day(30), "Shop: Platform")), rows(shown[0]))
        assertEquals(listOf("$2 off orders over $15"), rows(shown[1]).map { it[1] })
        assertEquals(listOf("Spring sale: $2 off"), rows(shown[2]).map { it[1] })
        // The first row of each page: unused coupons are drawn red, used and expired ones grey.
        val colours = shown.map { ((row(it, 0).findViewById<CouponView>(R.id.coupon).background) as ColorDrawable).color }
        assertEquals(listOf(R.color.Red_fd7878, R.color.Grey400, R.color.Grey400).map { ContextCompat.getColor(context, it) }, colours)
    }

    @Test
    fun couponListLoadsMoreInPagesOfTwenty() {
        signIn()
        // The 24 added claims plus the one unused coupon the test above finds give 25 unused: a
        // first page of 20 and a second of 5.
        repeat(24) { shop.shop.claims.add(Claim(1001, shop.shop.coupon(3)!!, false)) }
        val rv = page(open<CouponActivity>(), 0)
        idleUntil { data(rv).size == 20 }
        // Position 20 is one past the 20 loaded items, so the row laid out here is the adapter's
        // load-more row, and binding it is what asks for the next page.
        row(rv, 20)
        idleUntil { data(rv).size == 25 }
    }

    @Test
    fun exchangeCouponTabShowsItsPage() {
        signIn()
        val a = open<PointsActivity>()
        assertEquals(listOf("All points", "Exchange coupons"), titles(a))
        a.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        val pager = a.findViewById<ViewPager>(R.id.view_pager)
        assertEquals(1, pager.currentItem)
        val tab = (pager.adapter as FragmentStatePagerAdapter).getItem(1)
        // Passes only when the pager's second page is an ExchangeCouponFragment that is resumed
        // and whose view sits directly in the pager.
        assertTrue(tab is ExchangeCouponFragment && tab.isResumed && tab.requireView().parent === pager)
    }

    @Test
    fun pointsRecordsAndTotal() {
        signIn()
        val a = open<PointsActivity>()
        val rv = a.findViewById<RecyclerView>(R.id.rv)
        idleUntil { a.findViewById<TextView>(R.id.tv_points).text.toString() == "120" }
        // 120 points are shown as $12.0, that is 10 points to the dollar.
        assertEquals("$12.0", a.findViewById<TextView>(R.id.tv_money).text.toString())
        // The two records add up to the 120 total; the newer one (29 days before t0) comes before
        // the older one (90 days before).
        assertEquals(listOf(listOf("Review reward", day(-29), "+20"), listOf("Registration bonus", day(-90), "+100")), rows(rv))
        a.findViewById<View>(R.id.img_help).performClick()
        assertEquals("https://help.shop.example/Customer/index", opened(a, OtherWebActivity::class.java).getStringExtra("url"))
        a.findViewById<View>(R.id.img_back).performClick()
        // The back icon finishes the screen rather than starting another.
        assertTrue(a.isFinishing)
    }

    @Test
    fun wishListsCreateRenameDelete() {
        signIn()
        val a = open<WishActivity>()
        val rv = a.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil { data(rv).size == 2 }
        // The item count is rendered without singular wording, as "1 items".
        assertEquals(listOf(listOf("Favourites", "2 items"), listOf("Gifts", "1 items")), rows(rv))

        a.findViewById<View>(R.id.tv_new).performClick()
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.et_name).setText("Summer")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_save).performClick()
        idleUntil { data(rv).size == 3 }
        // A new list is appended at the end and starts empty.
        assertEquals(listOf("Summer", "0 items"), rows(rv)[2])

        row(rv, 0).findViewById<View>(R.id.iv_more).performClick()
        // Rename and Delete are entries of the popup opened by the row's more icon.
        choose("Rename")
        val input = ShadowDialog.getLatestDialog() as MaterialDialog
        input.getInputField().setText("Birthday")
        input.getActionButton(WhichButton.POSITIVE).performClick()
        idleUntil { rows(rv)[0][0] == "Birthday" }
        assertEquals(listOf("Birthday", "Gifts", "Summer"), rows(rv).map { it[0] })
        // The rename reaches the server: its first list owned by 1001 now has the new name.
        assertEquals("Birthday", groups()[0])

        row(rv, 1).findViewById<View>(R.id.iv_more).performClick()
        // Delete takes effect with no confirmation step: the next checks expect Gifts gone from
        // the screen and from the server.
        choose("Delete")
        idleUntil { data(rv).size == 2 }
        assertEquals(listOf("Birthday", "Summer"), rows(rv).map { it[0] })
        assertEquals(listOf("Birthday", "Summer"), groups())
        assertEquals("Deleted", toast())
    }

    @Test
    fun wishListDetailRemovesAProductAndTheListsFollow() {
        signIn()
        val lists = open<WishActivity>()
        val rv = lists.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil { data(rv).size == 2 }
        row(rv, 0).performClick()
        // The detail screen is built from the intent the tap started, so it gets the same extras a
        // real start would give it.
        val d = Robolectric.buildActivity(WishDetailActivity::class.java, opened(lists, WishDetailActivity::class.java)).setup().get()
        assertEquals("Favourites", d.supportActionBar!!.title)
        val products = d.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil { data(products).size == 2 }
        assertEquals(listOf(listOf("Silent wireless mouse", "$7.99"), listOf("Bluetooth wireless earbuds", "$19.99")), rows(products))
        row(products, 1).performClick()
        // The second product's row opens the product page for spu 106.
        assertEquals(106, opened(d, DetailActivity::class.java).getIntExtra("spu", 0))

        row(products, 0).findViewById<View>(R.id.iv_delete).performClick()
        idleUntil { data(products).size == 1 }
        assertEquals("Deleted", toast())
        // After the first product is removed, the server's wishes in group 1 hold only spu 106.
        assertEquals(listOf(106), shop.shop.wishes.filter { it.group == 1 }.map { it.spu })
        // The lists screen, still open behind the detail, updates Favourites from 2 items to 1
        // without being reopened.
        idleUntil { rows(rv)[0] == listOf("Favourites", "1 items") }
    }

    @Test
    fun viewedHistoryListsOpensAndDeletes() {
        // Stores spu 113 then 106 locally; the earbuds row opens spu 106, so the mouse shown first
        // is 113.
        viewed("113", "106")
        val a = open<ViewedActivity>()
        val rv = a.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil { data(rv).size == 2 }
        assertEquals(listOf(listOf("Silent wireless mouse", "$7.99"), listOf("Bluetooth wireless earbuds", "$19.99")), rows(rv))
        row(rv, 1).performClick()
        assertEquals(106, opened(a, DetailActivity::class.java).getIntExtra("spu", 0))

        row(rv, 0).findViewById<View>(R.id.iv_delete).performClick()
        idleUntil { data(rv).size == 1 }
        assertEquals("Deleted", toast())
        // Deleting the first row (113) removes it from the local database too, leaving only 106.
        assertEquals(listOf("106"), viewed())

        // An empty history asks the server for nothing and turns pull-to-refresh off.
        row(rv, 0).findViewById<View>(R.id.iv_delete).performClick()
        idleUntil { data(rv).isEmpty() }
        // A fresh screen is opened so it starts from the now empty history.
        val empty = open<ViewedActivity>()
        idleUntil { !empty.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled }
        assertEquals(listOf<String>(), viewed())
    }

    @Test
    fun notificationsTabsMarkReadAndRoute() {
        signIn()
        val a = open<NotificationActivity>()
        assertEquals(listOf("All", "Offers", "Orders", "Other"), titles(a))
        val all = page(a, 0)
        idleUntil { data(all).size == 5 }
        // Rows are found by notification id rather than by position, so the tests do not depend on
        // the order the server returns.
        fun at(id: Int) = data(all).indexOfFirst { (it as Notification).id == id }
        fun isNew(id: Int) = row(all, at(id)).findViewById<View>(R.id.tv_new).visibility == View.VISIBLE
        assertTrue(isNew(2))
        assertFalse(isNew(3))
        assertEquals("Bluetooth wireless earbuds are now 33% off.", texts(row(all, at(2)))[0])

        // Notification 2 is a product notice: it opens the product page for spu 106.
        row(all, at(2)).performClick()
        assertEquals(106, opened(a, DetailActivity::class.java).getIntExtra("spu", 0))
        // The server records the read as customer id and notification id joined by a colon.
        idleUntil { "1001:2" in shop.shop.read }
        // The shown row loses its new badge once the read is recorded.
        idleUntil { !isNew(2) }
        row(all, at(3)).performClick()
        val list = opened(a, ProductListActivity::class.java)
        // Notification 3 opens a product list, with spu 18, type 0 and the title Phones as extras.
        assertEquals(listOf(18, 0, "Phones"), listOf(list.getIntExtra("spu", -1), list.getIntExtra("type", -1), list.getStringExtra("title")))
        row(all, at(4)).performClick()
        assertEquals("https://m.shop.example/new-arrivals", opened(a, OtherWebActivity::class.java).getStringExtra("url"))

        val byTab = (1..3).map { t -> page(a, t).let { rv -> idleUntil { data(rv).isNotEmpty() }; rv } }
        // The All tab's five notices split by type: Offers holds types 1, 2 and 3, Orders type 4
        // and Other type 0.
        assertEquals(listOf(listOf(1, 2, 3), listOf(4), listOf(0)), byTab.map { rv -> data(rv).map { (it as Notification).type }.sorted() })
        val order = shop.shop.orders.single { it.status == 600 }
        // The Orders row shows a title, the number of the one order with status 600, then a
        // message naming that number.
        assertEquals(listOf("Order shipped", "Order number: ${order.number}", "Order ${order.number} is on its way."), texts(row(byTab[1], 0)).take(3))
    }

    @Test
    fun savedCardsListAndDelete() {
        signIn()
        // Three cards for customer 1001 share the first six digits 411111 and end in 1111, 0004
        // and 0012.
        listOf("c1" to "1111", "c2" to "0004", "c3" to "0012").forEach { (id, last) ->
            shop.shop.cards.add(Card(id, "411111", last, "tok-$id", "Demo User").also { it.customer = 1001 })
        }
        val a = open<CreditCardBookActivity>()
        val rv = a.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil { data(rv).size == 3 }
        val face = row(rv, 1).findViewById<CreditCardView>(R.id.card)
        assertEquals(listOf("4111 11** **** 0004", "Demo User"), listOf("cardNumber", "holderName").map {
            // cardNumber and holderName are private fields of CreditCardView, so they are read
            // through reflection.
            CreditCardView::class.java.getDeclaredField(it).apply { isAccessible = true }.get(face)
        })
        fun boxes() = (0 until data(rv).size).map { row(rv, it).findViewById<View>(R.id.cb_select).visibility == View.VISIBLE }
        fun ticks() = (0 until data(rv).size).map { row(rv, it).findViewById<CheckBox>(R.id.cb_select).isChecked }
        // Select boxes stay hidden until the edit menu item is chosen.
        assertEquals(listOf(false, false, false), boxes())
        shadowOf(a).clickMenuItem(R.id.action_edit)
        assertEquals(listOf(true, true, true), boxes())

        shadowOf(a).clickMenuItem(R.id.action_delete)
        // Delete with nothing ticked only shows a toast; the list keeps three rows.
        assertEquals("No card selected", toast())
        // Ticks the first card, c1.
        row(rv, 0).findViewById<View>(R.id.cb_select).performClick()
        shadowOf(a).clickMenuItem(R.id.action_delete)
        idleUntil { data(rv).size == 2 }
        // the rows left show no tick their cards don't have
        assertEquals(listOf(false, false), ticks())
        // Of the two cards left, c2 and c3, the second row is c3, so c2 is the only card the
        // server keeps.
        row(rv, 1).findViewById<View>(R.id.cb_select).performClick()
        shadowOf(a).clickMenuItem(R.id.action_delete)
        idleUntil { data(rv).size == 1 }
        assertEquals(listOf("c2"), shop.shop.cards.map { it.ID })
    }

    @Test
    fun cardFormTakesAnAddressOfAnotherCountry() {
        signIn()
        val address = Address(firstName = "Demo", lastName = "User", street1 = "Avenida Paulista 1000", city = "Sao Paulo",
            cityCode = "Sao Paulo", province = "Sao Paulo", provinceCode = "SP", country = "Brazil", countryCode = "BR",
            postalCode = "01310-100", mobile = "11955550100")
        val f = open<AddCreditCardActivity>("address" to address)
        // The form starts with United States as its country even though the passed address is in
        // Brazil.
        idleUntil { f.findViewById<TextView>(R.id.et_country).text.toString() == "United States" }
        fun type(id: Int, v: String) = f.findViewById<EditText>(id).setText(v)
        fun shown(id: Int) = f.findViewById<View>(id).visibility == View.VISIBLE
        // the Brazilian postal code of the copied address is checked as Brazilian, not as the ship-to country's
        later(f.findViewById(R.id.sc_use))
        // The address's postal code is copied into the zip field, and the zip error stays hidden.
        assertEquals("01310-100", f.findViewById<TextView>(R.id.et_zip).text.toString())
        assertFalse(shown(R.id.tv_zip))
        type(R.id.et_card_number, "4242 4242 4242 4242"); type(R.id.et_mm, "12"); type(R.id.et_yy, "30")
        type(R.id.et_security_code, "123"); type(R.id.et_first_name, "Demo"); type(R.id.et_last_name, "User")
        type(R.id.et_email, "demo@example.com")
        // an apartment line with a character the form refuses holds the card back while its error shows
        type(R.id.et_apt, "Apto 5º")
        // The character º brings up the apartment error as soon as it is typed.
        assertTrue(shown(R.id.tv_apt))
        later(f.findViewById(R.id.tv_none))
        // The screen stays open while the apartment error is shown.
        assertFalse(f.isFinishing)
        type(R.id.et_apt, "Apto 5")
        later(f.findViewById(R.id.tv_none))
        // With only plain characters in the apartment line the same tap finishes the screen.
        assertTrue(f.isFinishing)
    }

    @Test
    fun walletRefusalsAreShown() {
        // Signed out: the server refuses and the screen says why.
        val coupons = page(open<CouponActivity>(), 0)
        idleUntil { toast() == "Please log in first" }
        // The refused request leaves the coupon list empty.
        assertTrue(data(coupons).isEmpty())

        signIn()
        // Forgets the toasts shown so far, so the refusal above cannot satisfy the wait for the
        // next message.
        ShadowToast.reset()
        open<CreditCardBookActivity>()
        // The saved cards screen reports that this user has no cards.
        idleUntil { toast() == "No data" }

        // A wish list needs a name: empty keeps Save off; blanks are trimmed away and refused.
        val a = open<WishActivity>()
        idleUntil { data(a.findViewById(R.id.recyclerView)).size == 2 }
        a.findViewById<View>(R.id.tv_new).performClick()
        val popup = ShadowDialog.getLatestDialog()
        val name = popup.findViewById<EditText>(R.id.et_name)
        name.setText("x")
        // Typing and then clearing brings the field to empty through a text change, and Save turns
        // off.
        name.setText("")
        assertFalse(popup.findViewById<View>(R.id.tv_save).isEnabled)
        name.setText("   ")
        popup.findViewById<View>(R.id.tv_save).performClick()
        idleUntil { toast() == "Please name the wish list" }
        // The blank name is refused: the server still has only the two lists.
        assertEquals(listOf("Favourites", "Gifts"), groups())
    }
}
