/*
 * Robolectric tests of the purchase flow against the test shop server: the checkout page, its
 * address and payment checks, the card form, paying an existing order and the web payment page.
 * Most tests sign in as customer 1001, seed s.checkout under a key made of the customer and the
 * buy-now flag, open CheckoutActivity, and drive it with tap, which moves the looper past the
 * click debounce first. Results are checked on both sides: the next started intent in the app, and
 * the orders, cards, cart and pay tokens on the server. A pay token is found from the last path
 * segment of the payment URL. Popups are reached through the latest dialog's view tree.
 */
package com.mitanix.dx

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.getInputField
import com.mitanix.dx.model.Address
import com.mitanix.dx.view.MainActivity
import com.mitanix.dx.view.adapter.CheckoutAdapter
import com.mitanix.dx.view.cart.CheckoutActivity
import com.mitanix.dx.view.cart.DetailActivity
import com.mitanix.dx.view.cart.PayActivity
import com.mitanix.dx.view.cart.PayWebActivity
import com.mitanix.dx.view.me.AddCreditCardActivity
import com.mitanix.dx.view.me.order.OrderActivity
import com.mitanix.dx.view.me.setting.AddressBookActivity
import com.mitanix.dx.view.me.setting.EditAddressActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import shopserver.Card
import shopserver.CheckoutSet
import shopserver.Line
import shopserver.PayToken
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

class CheckoutTest : AppTest() {

    /**
     * A getter, so every use reads the shop the base class holds at that moment.
     */
    private val s get() = shop.shop

    /**
     * Launches with the given extras and returns the created activity.
     */
    private inline fun <reified A : Activity> open(vararg extras: Pair<String, Any?>) = launch<A>(*extras).get()
    /**
     * Runs a screen from an intent captured from another activity. setup takes it through its
     * lifecycle up to visible.
     */
    private fun <A : Activity> open(c: Class<A>, i: Intent) = Robolectric.buildActivity(c, i).setup().get()
    /**
     * Server orders of customer 1001 with the given status. Here 100 is an unpaid order, and job51
     * shows a successful payment moving it to 200.
     */
    private fun orders(status: Int) = s.orders.filter { it.customer == 1001 && it.status == status }

    private fun tap(v: View) {
        // the click debounce takes one click per 500 ms of the clock
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        v.performClick()
        // Idling after the click runs the work the click posted before the test looks at the
        // result.
        shadowOf(Looper.getMainLooper()).idle()
    }
    private fun Activity.tap(id: Int) = tap(findViewById<View>(id))
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun shown(v: View) = v.visibility == View.VISIBLE
    /**
     * The root view of the most recently shown dialog, where the popups draw their rows.
     */
    private fun dialogRoot() = ShadowDialog.getLatestDialog().window!!.decorView

    /** Every view under [v] (itself first). */
    private fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: listOf())

    /** The clickable row or element of the showing popup that reads [name]. */
    private fun popupChoice(name: String) = all(dialogRoot()).last { it.hasOnClickListeners() && texts(it).contains(name) }

    /** The checkout as the detail page's buy-now or the cart opens it, its rows and pay types loaded. */
    private fun checkout(sku: Int = 10101, qty: Int = 2, buyNow: String = "1"): CheckoutActivity {
        signIn()
        // Seeds one line of sku times qty with standard shipping and an empty map. The page
        // therefore shows exactly one product, under the key the activity reads for that buy-now
        // flag.
        s.checkout["1001:$buyNow"] = CheckoutSet(listOf(Line("1001", s.skus[sku]!!, qty, "Standard Shipping")), mapOf())
        val a = open<CheckoutActivity>("isBuyNow" to buyNow)
        // pay types loaded (or the wrong-address dialog up)
        idleUntil { ShadowDialog.getLatestDialog().let { !it.isShowing || it is MaterialDialog } }
        return a
    }

    /** Every row of a recycler view, each laid out in turn. */
    private fun rows(rv: RecyclerView): List<String> = (0 until rv.adapter!!.itemCount).flatMap {
        // Scrolls each position in, idles, and lays the list out at 480 by 4000 so that its holder
        // exists. distinct drops texts repeated by rows that stay on screen across passes.
        rv.scrollToPosition(it)
        shadowOf(Looper.getMainLooper()).idle()
        rv.measure(0, 0); rv.layout(0, 0, 480, 4000)
        texts(rv.findViewHolderForAdapterPosition(it)!!.itemView)
    }.distinct()

    /**
     * Opens the pay selector, taps the named type and waits until tv_pay shows it. Card payment
     * then continues with another popup or screen.
     */
    private fun choosePay(a: CheckoutActivity, name: String) {
        a.tap(R.id.cls_pay)
        tap(popupChoice(name))
        idleUntil { a.text(R.id.tv_pay) == name }
    }

    @Test
    fun job45_checkoutShowsAddressItemsTotalsAndPayTypes() {
        val a = checkout(sku = 10101, qty = 2)
        val head = texts(a.window.decorView)
        assertTrue(head.containsAll(listOf("Demo User", "100 Main Street,San Francisco", "California", "94105", "4155550100")))
        // The total for two of sku 10101. job49 expects the same amount on the server.
        assertEquals("$7.98", a.text(R.id.tv_all_total))
        val rows = rows(a.findViewById(R.id.rv))
        assertTrue(rows.toString(), rows.contains("Soft silicone phone case") && rows.contains("x 2"))
        assertTrue(rows.toString(), rows.contains("See the terms of service"))
        // a product row reused for an item with an image attribute shows that attribute's text
        val rv = a.findViewById<RecyclerView>(R.id.rv)
        val adapter = rv.adapter as CheckoutAdapter
        // Binds the first product row (type 2) twice into a fresh holder: once with no attributes,
        // then with an attribute holding an img tag. The rebound row must show only the text. The
        // adapter position is the data index plus one, so one row comes before the data.
        val at = adapter.data.indexOfFirst { it.type == 2 }
        val row = adapter.createViewHolder(rv, 2)
        adapter.data[at].attrsDesc = listOf()
        adapter.bindViewHolder(row, at + 1)
        adapter.data[at].attrsDesc = listOf("Color: <img src=\"//img.example/red.png\">Red")
        adapter.bindViewHolder(row, at + 1)
        assertEquals(listOf("Color: Red"), texts(row.itemView.findViewById(R.id.product_attr)))
        a.tap(R.id.cls_pay)
        // Only these three names are kept. A US address offers CreditCard and PayPal, and no
        // Boleto.
        assertEquals(listOf("CreditCard", "PayPal"), texts(dialogRoot()).filter { it == "CreditCard" || it == "PayPal" || it == "Boleto" })
    }

    @Test
    fun job45_rules_noAddressAndNoShipping() {
        signIn()
        // With no address left, the page shows the tv_address prompt instead.
        s.addresses.removeAll { it.CustomerID == 1001 }
        var a = checkout()
        assertTrue(shown(a.findViewById(R.id.tv_address)))
        // the order button first asks for an address
        a.tap(R.id.tv_order)
        assertEquals(a.getString(R.string.choose_address_suggest), toast())
        a.tap(R.id.tv_address)
        // The prompt starts EditAddressActivity for a result with isAdd set, to create a new
        // address.
        val add = shadowOf(a).nextStartedActivityForResult
        assertEquals(EditAddressActivity::class.java.name, add.intent.component!!.className)
        assertTrue(add.intent.getBooleanExtra("isAdd", false))
        // a country the items do not ship to hides the order bar and shows the hint
        context.getSharedPreferences("dx", 0).edit().putString("ship_to", "AQ").commit()
        // A fresh checkout reads the AQ ship_to preference.
        a = checkout()
        assertFalse(shown(a.findViewById(R.id.rl_confirm)))
        assertTrue(shown(a.findViewById(R.id.tv_hint)))
    }

    @Test
    fun job46_changeAddressFromTheBookAndFixAWrongOne() {
        // Address 2 gets a city that fails the address rule once that address is chosen.
        s.addresses.first { it.AddressID == 2 }.City = "Niterói"
        val a = checkout()
        a.tap(R.id.tv_change)
        val req = shadowOf(a).nextStartedActivityForResult
        assertEquals(AddressBookActivity::class.java.name, req.intent.component!!.className)
        // the book returns its default address on back: make the Brazilian one the default there
        val book = open(AddressBookActivity::class.java, req.intent)
        val list = book.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil { list.adapter!!.itemCount == 2 }
        // A manual layout creates the holders, so row 1's checkbox can be tapped.
        list.measure(0, 0); list.layout(0, 0, 480, 2000)
        // Row 1 is address 2. Ticking its checkbox makes it the default on the server.
        tap(list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById(R.id.cb_default))
        idleUntil { s.addresses.first { it.AddressID == 2 }.IsDefault == 1 }
        book.onBackPressed()
        // The two activities are built separately, so the book's result intent is handed to the
        // checkout by hand.
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(book).resultIntent)
        idleUntil { a.text(R.id.tv_country) == "Brazil" }
        // its city is not written in the letters the address rule takes: the dialog leads to editing it
        idleUntil { ShadowDialog.getLatestDialog() is MaterialDialog }
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        // The dialog's positive button opens address 2 in edit mode, with isAdd false.
        val edit = shadowOf(a).nextStartedActivityForResult
        assertEquals(EditAddressActivity::class.java.name, edit.intent.component!!.className)
        assertEquals(2, edit.intent.getParcelableExtra<Address>("address")!!.addressID)
        assertFalse(edit.intent.getBooleanExtra("isAdd", true))
    }

    @Test
    fun job47_choosePaymentMethodsAndBanks() {
        // a Dutch address offers IDeal with its bank list; the chosen bank stays checked
        signIn()
        // Address 1 becomes Dutch, which adds IDeal and its banks to the popup.
        s.addresses.first { it.AddressID == 1 }.apply { Country = "Netherlands"; CountryCode = "NL"; PostalCode = "1012 AB" }
        val a = checkout()
        a.tap(R.id.cls_pay)
        assertTrue(texts(dialogRoot()).containsAll(listOf("CreditCard", "PayPal", "IDeal", "ING", "Rabobank")))
        // Picking a bank selects IDeal as the pay type.
        tap(popupChoice("Rabobank"))
        idleUntil { a.text(R.id.tv_pay) == "IDeal" }
        assertTrue(shown(a.findViewById(R.id.tv_pay_change)))
        a.tap(R.id.cls_pay)
        // On reopening, exactly one radio button is checked, and the last text of its row is
        // Rabobank.
        val radios = all(dialogRoot()).filterIsInstance<RadioButton>().filter { it.isChecked }
        assertEquals(listOf("Rabobank"), radios.map { texts(it.parent as View).last() })
        // a Brazilian address offers Boleto, and needs a CPF
        s.addresses.first { it.AddressID == 2 }.IsDefault = 1
        s.addresses.first { it.AddressID == 1 }.IsDefault = 0
        val br = checkout()
        // its seeded city passes the address rule: no wrong-address dialog
        assertFalse(ShadowDialog.getLatestDialog() is MaterialDialog)
        br.tap(R.id.cls_pay)
        assertTrue(texts(dialogRoot()).contains("Boleto"))
        tap(popupChoice("Boleto"))
        idleUntil { br.text(R.id.tv_pay) == "Boleto" }
        // An empty CPF makes the Brazilian address fail. The dialog that comes up leads with the
        // wrong-address message.
        s.addresses.first { it.AddressID == 2 }.CPF = ""
        val noCpf = checkout()
        idleUntil { ShadowDialog.getLatestDialog() is MaterialDialog }
        assertEquals(noCpf.getString(R.string.wrong_address), texts(dialogRoot()).first())
    }

    /** A saved card for the customer; once the card popup shows it, it is picked and its CVV typed. */
    private fun savedCard() = s.cards.add(Card("77", "424242", "4242", "CT1", "Demo User").apply { customer = 1001; number = "4242424242424242" })
    /**
     * Waits for the masked number (first six digits, stars, last four) and taps it. It then types
     * a CVV into the input dialog that follows and confirms it.
     */
    private fun pickSavedCard() {
        idleUntil { texts(dialogRoot()).contains("424242****4242") }
        tap(popupChoice("424242****4242"))
        val cvv = ShadowDialog.getLatestDialog() as MaterialDialog
        cvv.getInputField().setText("123")
        cvv.getActionButton(WhichButton.POSITIVE).performClick()
    }
    /**
     * The full card number recorded by the pay token whose key is the last segment of the url
     * extra.
     */
    private fun paidWithCard(web: Intent) = s.tokens[web.getStringExtra("url")!!.substringAfterLast('/')]!!.card

    @Test
    fun job48_savedCardWithCvvPlacesTheOrder() {
        savedCard()
        val a = checkout()
        choosePay(a, "CreditCard")
        pickSavedCard()
        // A saved card goes straight to the web payment, and the token records that card's full
        // number.
        val web = idleUntilStarted(a)
        assertEquals(PayWebActivity::class.java.name, web.component!!.className)
        assertEquals("4242424242424242", paidWithCard(web))
    }

    @Test
    fun job48_cardFromThePayRowKeepsTheOrderChecks() {
        savedCard()
        s.addresses.first { it.AddressID == 1 }.City = "Niterói"
        val a = checkout()
        // Waits until the activity's dialog view is no longer shown. The wrong-address
        // MaterialDialog raised by the city is then dismissed, so the pay selector can open.
        idleUntil { !a.dialog.isShown }
        ShadowDialog.getShownDialogs().filterIsInstance<MaterialDialog>().forEach { it.dismiss() }
        choosePay(a, "CreditCard")
        pickSavedCard()
        // the card waits for the address to be put right, as the order button does
        idleUntil { texts(dialogRoot()).firstOrNull() == a.getString(R.string.wrong_address) }
        // Nothing starts, and the seeded checkout is still on the server.
        assertNull(nextStarted(a))
        assertTrue(s.checkout.containsKey("1001:1"))
    }

    @Test
    fun job48_addCardFormChecksThenPays() {
        val a = checkout()
        choosePay(a, "CreditCard")
        // With no saved card, CreditCard starts the AddCreditCardActivity form.
        val form = idleUntilStarted(a)
        assertEquals(AddCreditCardActivity::class.java.name, form.component!!.className)
        val f = open(AddCreditCardActivity::class.java, form)
        // The country is filled in from the shipping address.
        idleUntil { f.text(R.id.et_country) == "United States" }
        // submitting the empty form marks what is missing and sends nothing
        f.tap(R.id.tv_none)
        assertEquals(f.getString(R.string.please_enter_card), f.text(R.id.tv_card_number))
        assertTrue(shown(f.findViewById(R.id.tv_myc)) && shown(f.findViewById(R.id.tv_zip)))
        assertFalse(f.isFinishing)
        fun type(id: Int, v: String) = f.findViewById<EditText>(id).setText(v)
        // A digit in the first name makes tv_name end with ": 0".
        type(R.id.et_first_name, "Dem0")
        assertTrue(f.text(R.id.tv_name).endsWith(": 0"))
        type(R.id.et_card_number, "4242 4242 4242 4242"); type(R.id.et_mm, "12"); type(R.id.et_yy, "30")
        type(R.id.et_security_code, "123"); type(R.id.et_first_name, "Demo"); type(R.id.et_last_name, "User")
        type(R.id.et_email, "demo@example.com")
        // the billing address copied from the shipping address
        f.tap(R.id.sc_use)
        // The zip code is copied from the shipping address.
        assertEquals("94105", f.text(R.id.et_zip))
        f.findViewById<SwitchCompat>(R.id.sc_save).isChecked = true
        f.tap(R.id.tv_none)
        // A valid form closes, and the waiting checkout then starts the web payment.
        assertTrue(f.isFinishing)
        val web = idleUntilStarted(a)
        assertEquals(PayWebActivity::class.java.name, web.component!!.className)
        // Exactly one card is saved for 1001, holding the first six and last four digits of the
        // number typed.
        assertEquals(listOf("424242" to "4242"), s.cards.filter { it.customer == 1001 }.map { it.FirstSixDigits to it.LastFourDigits })
    }

    private fun idleUntilStarted(a: Activity): Intent {
        var next: Intent? = null
        // Polls nextStarted until it yields an intent and keeps that one. It fails if nothing
        // starts within the wait.
        idleUntil { next = nextStarted(a); next != null }
        return next!!
    }

    @Test
    fun job49_placeOrderAndSubmitPayment() {
        val before = orders(100).size
        // buyNow "0" is the cart checkout. The cart line added next lets the test check that
        // placing the order empties the cart of 1001.
        val a = checkout(sku = 10101, qty = 2, buyNow = "0")
        s.cart.add(Line("1001", s.skus[10101]!!, 2, "Standard Shipping"))
        choosePay(a, "PayPal")
        a.tap(R.id.tv_order)
        val web = idleUntilStarted(a)
        assertEquals(PayWebActivity::class.java.name, web.component!!.className)
        val url = web.getStringExtra("url")!!
        // The payment URL lies under the shop server's pay path.
        assertTrue(url, url.startsWith(shop.baseUrl + "pay/"))
        assertTrue(a.isFinishing)
        // The orders placed share the master number held by the token.
        val placed = orders(100).filter { it.master == s.tokens[url.substringAfterLast('/')]!!.number }
        assertEquals(before + 1, orders(100).size)
        // Formatting the sum to two decimals keeps floating-point error out of the comparison.
        assertEquals("7.98", "%.2f".format(placed.sumOf { it.total }))
        assertEquals("PayPal", s.tokens[url.substringAfterLast('/')]!!.payName)
        assertTrue(s.cart.none { it.owner == "1001" })
    }

    private fun payActivity(): PayActivity {
        signIn()
        val o = orders(100).first()
        val address = Address(addressID = 1, country = "United States", countryCode = "US")
        // Pays the first unpaid order; its master number and its total formatted to two decimals
        // are the extras.
        val a = open<PayActivity>("currency" to "USD", "currencyValue" to "$", "country" to "US", "address" to address,
            "total" to "%.2f".format(o.total), "orderNum" to o.master)
        // the button shows once the pay token is in, its label once the pay types are
        idleUntil { shown(a.findViewById(R.id.tv_pay)) && a.text(R.id.tv_pay).isNotEmpty() }
        return a
    }

    @Test
    fun job50_payAnExistingOrder() {
        val a = payActivity()
        val o = orders(100).first()
        // The label is "Pay", three spaces, the currency symbol and the total to two decimals.
        assertEquals("Pay   $" + "%.2f".format(o.total), a.text(R.id.tv_pay))
        val rv = a.findViewById<RecyclerView>(R.id.recyclerView)
        // A manual layout creates the rows of the list.
        rv.measure(0, 0); rv.layout(0, 0, 480, 2000)
        // nothing chosen yet
        a.tap(R.id.tv_pay)
        assertEquals(a.getString(R.string.choose_pay_hint), toast())
        // Here the pay types are rows of the activity's own list, not a popup.
        tap(all(rv).last { it.hasOnClickListeners() && texts(it).contains("PayPal") })
        a.tap(R.id.tv_pay)
        val web = idleUntilStarted(a)
        assertEquals(PayWebActivity::class.java.name, web.component!!.className)
        // The token binds the payment to the existing order's master number.
        assertEquals(o.master, s.tokens[web.getStringExtra("url")!!.substringAfterLast('/')]!!.number)
    }

    @Test
    fun job50_payAnExistingOrderByCard() {
        savedCard()
        val a = payActivity()
        val rv = a.findViewById<RecyclerView>(R.id.recyclerView)
        rv.measure(0, 0); rv.layout(0, 0, 480, 2000)
        // After the pay button, CreditCard opens the same saved-card popup as the checkout does.
        tap(all(rv).last { it.hasOnClickListeners() && texts(it).contains("CreditCard") })
        a.tap(R.id.tv_pay)
        pickSavedCard()
        val web = idleUntilStarted(a)
        assertEquals(orders(100).first().master, s.tokens[web.getStringExtra("url")!!.substringAfterLast('/')]!!.number)
        assertEquals("4242424242424242", paidWithCard(web))
    }

    @Test
    fun job50_paidOrderCannotBePaidAgain() {
        signIn()
        // The first unpaid order is marked 200, and PayActivity refuses it with a toast.
        orders(100).first().status = 200
        val o = s.orders.first { it.customer == 1001 && it.status == 200 }
        open<PayActivity>("currency" to "USD", "country" to "US", "orderNum" to o.master)
        idleUntil { toast() != null }
        assertEquals("This order cannot be paid", toast())
    }

    /** The page at [url] as a browser gets it, or the answer to its form posted with [fields]. */
    private fun page(url: String, fields: String? = null): String {
        // A direct HTTP request to the shop server. With fields, it POSTs them as the body;
        // otherwise it is a GET. The whole response body is read as text.
        val c = URL(url).openConnection() as HttpURLConnection
        if (fields != null) {
            c.requestMethod = "POST"; c.doOutput = true
            c.outputStream.use { it.write(fields.toByteArray()) }
        }
        return c.inputStream.bufferedReader().readText()
    }
    /**
     * Collects href links in single quotes and makes them absolute against the shop's base URL.
     */
    private fun links(html: String) = Regex("href='/([^']+)'").findAll(html).map { shop.baseUrl + it.groupValues[1] }.toList()

    @Test
    fun job51_webPaymentPage() {
        signIn()
        val o = orders(100).first()
        // Token PT1 binds the first unpaid order to CreditCard, so the page can show its amount.
        s.tokens["PT1"] = PayToken(o.master, "CreditCard")
        val url = shop.baseUrl + "pay/PT1"
        val c = launch<PayWebActivity>("url" to url)
        val web = c.get()
        // a key the page does not take, such as volume, leaves the payment open
        web.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))
        assertFalse(web.isFinishing)
        // Finds the WebView inside cl_main.
        val view = all(web.findViewById(R.id.cl_main)).first { it is WebView } as WebView
        assertEquals(url, shadowOf(view).lastLoadedUrl)
        val client = shadowOf(view).webViewClient
        assertTrue(page(url).contains("Amount: $ " + "%.2f".format(o.total)))
        // the page refuses a card ending in 0002: the app stays on it, the order unpaid
        val refused = links(page(url, "card=4000000000000002&action=pay"))
        // The client takes the pay_error link itself (it returns true) and starts nothing.
        assertTrue(client.shouldOverrideUrlLoading(view, refused.first { it.contains("pay_error") }))
        assertNull(nextStarted(web))
        assertEquals(100, o.status)
        // Posting the other card pays, and the order moves from 100 to 200 on the server.
        val paid = links(page(url, "card=4242424242424242&action=pay"))
        assertEquals(200, o.status)
        assertTrue(client.shouldOverrideUrlLoading(view, paid.first { it.contains("pay_success") }))
        // The product link opens the detail screen of product 101.
        assertTrue(client.shouldOverrideUrlLoading(view, paid.first { it.contains("app_product_") }))
        val detail = nextStarted(web)!!
        assertEquals(DetailActivity::class.java.name, detail.component!!.className)
        assertEquals(101, detail.getIntExtra("spu", 0))
        assertTrue(client.shouldOverrideUrlLoading(view, paid.first { it.contains("app_home") }))
        assertEquals(MainActivity::class.java.name, nextStarted(web)!!.component!!.className)
        // The order-list link opens OrderActivity on tab 0.
        assertTrue(client.shouldOverrideUrlLoading(view, paid.first { it.contains("app_order_list") }))
        val list = nextStarted(web)!!
        assertEquals(OrderActivity::class.java.name, list.component!!.className)
        assertEquals(0, list.getIntExtra("index", -1))
        assertTrue(web.isFinishing)
        // on closing, the result goes out by mail with the customer
        c.destroy()
        // The subject starts with the customer number and a fixed text; the body carries the
        // token's pay path.
        val mail = nextStarted(web)!!
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT)!!.startsWith("1001 \u652f\u4ed8\u6210\u529f"))
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("pay/PT1"))
    }
}
