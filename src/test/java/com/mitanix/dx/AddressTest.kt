/*
 * Robolectric tests of the address screens: the address book and its default choice, adding,
 * editing and deleting addresses, the editor's field checks, and the country, state and city
 * picker. Robolectric only records the activities a screen starts, so each test reads the started
 * intent, builds the next screen from it with open, and hands the picker's or editor's result back
 * with receiveResult. Checks cover both the views and the stored records in shop.shop.addresses
 * for customer 1001, which mine() selects. Tests that save wait for the editor to finish before
 * reading the records.
 */
package com.mitanix.dx

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.mitanix.dx.model.Address
import com.mitanix.dx.model.Country
import com.mitanix.dx.view.me.setting.AddressBookActivity
import com.mitanix.dx.view.me.setting.AddressCheckActivity
import com.mitanix.dx.view.me.setting.EditAddressActivity
import com.mitanix.dx.view.me.setting.SettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import shopserver.Addr

class AddressTest : AppTest() {

    /**
     * Fails at once if the intent targets another class, then builds the activity and runs it
     * through setup() to a resumed state.
     */
    private fun <A : Activity> open(cls: Class<A>, intent: Intent?): A {
        assertEquals(cls.name, intent?.component?.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /**
     * Forces a full-screen measure and layout after scrolling, so the RecyclerView binds a holder
     * for pos; the !! fails the test if none is bound.
     */
    private fun row(rv: RecyclerView, pos: Int): View {
        rv.scrollToPosition(pos)
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /**
     * The texts of every row in adapter order; each inner list is one row's strings.
     */
    private fun rows(rv: RecyclerView) = (0 until rv.adapter!!.itemCount).map { texts(row(rv, it)) }

    /**
     * Whether the RadioButton with id is checked in each row, in adapter order.
     */
    private fun checked(rv: RecyclerView, id: Int) = (0 until rv.adapter!!.itemCount).map { row(rv, it).findViewById<RadioButton>(id).isChecked }

    /**
     * Only customer 1001's records, in stored order, so later additions come last.
     */
    private fun mine() = shop.shop.addresses.filter { it.CustomerID == 1001 }

    /**
     * An extra Austin, Texas address whose AddressID is id and whose street number is also id.
     */
    private fun extra(id: Int, first: String) = Addr(AddressID = id, CustomerID = 1001, FirstName = first, LastName = "Extra",
        Street1 = "$id Elm Street", City = "Austin", Province = "Texas", CountryCode = "US", Country = "United States")

    /** The picker's country, state and city lists. */
    private fun page(a: AddressCheckActivity, level: String) =
        AddressCheckActivity::class.java.getDeclaredField(level).apply { isAccessible = true }.get(a) as RecyclerView

    /** Taps [field] on the editor, picks [labels] in the given picker lists and hands the result back. */
    private fun pick(edit: EditAddressActivity, field: Int, vararg labels: Pair<String, String>): AddressCheckActivity {
        // The picker is started for result, so its request is read from the editor's shadow.
        later(edit.findViewById(field))
        val req = shadowOf(edit).nextStartedActivityForResult
        // receiveResult below passes this same req.intent, so the editor gets the answer under
        // code 101.
        assertEquals(101, req.requestCode)
        val picker = open(AddressCheckActivity::class.java, req.intent)
        // Pairs are clicked in the given order, so each list can wait for rows that an earlier
        // choice loads.
        for ((level, label) in labels) {
            val rv = page(picker, level)
            idleUntil { rows(rv).any { label in it } }
            row(rv, rows(rv).indexOfFirst { label in it }).performClick()
        }
        // The last choice must close the picker; otherwise it has no result to hand back.
        assertTrue(picker.isFinishing)
        shadowOf(edit).receiveResult(req.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        return picker
    }

    private fun EditAddressActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun EditAddressActivity.type(id: Int, s: String) = findViewById<EditText>(id).setText(s)
    /**
     * Only VISIBLE counts; INVISIBLE and GONE both read as not shown.
     */
    private fun EditAddressActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun addressListAndSetDefault() {
        signIn()
        (3..5).forEach { shop.shop.addresses.add(extra(it, "Extra$it")) }
        val setting = launch<SettingActivity>().get()
        setting.findViewById<View>(R.id.tv_shipping_address).performClick()
        val book = open(AddressBookActivity::class.java, nextStarted(setting))
        val rv = book.findViewById<RecyclerView>(R.id.recyclerView)
        // Two seeded addresses plus the three extras give five rows.
        idleUntil { rv.adapter!!.itemCount == 5 }
        // Street and city are joined by a comma with no space.
        assertEquals(listOf("Demo User", "100 Main Street,San Francisco", "California", "United States", "94105", "Default", "Edit"), rows(rv)[0])
        assertEquals(listOf(true, false, false, false, false), checked(rv, R.id.cb_default))
        // The add button stays gone at five addresses, and the check below shows the default
        // change keeps it gone.
        assertEquals(View.GONE, book.findViewById<View>(R.id.tv_add).visibility)

        // Clicking the default radio on row 1 must move the default to address 2.
        row(rv, 1).findViewById<View>(R.id.cb_default).performClick()
        idleUntil { mine().single { it.AddressID == 2 }.IsDefault == 1 }
        // Lets the main looper run so the list redraws before its radios are read.
        shadowOf(Looper.getMainLooper()).idle()
        // Address 1 loses its default flag on the server, so only one default remains.
        assertEquals(0, mine().single { it.AddressID == 1 }.IsDefault)
        assertEquals(listOf(false, true, false, false, false), checked(rv, R.id.cb_default))
        assertEquals(5, rv.adapter!!.itemCount)
        assertEquals(View.GONE, book.findViewById<View>(R.id.tv_add).visibility)

        // Going back returns the current default, now address 2, as the "address" extra.
        book.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(book).resultCode)
        assertEquals(2, shadowOf(book).resultIntent.getParcelableExtra<Address>("address")!!.addressID)
    }

    @Test
    fun addAddress() {
        signIn()
        val book = launch<AddressBookActivity>().get()
        val rv = book.findViewById<RecyclerView>(R.id.recyclerView)
        // A signed-in customer starts with the two seeded addresses.
        idleUntil { rv.adapter!!.itemCount == 2 }
        later(book.findViewById(R.id.tv_add))
        val req = shadowOf(book).nextStartedActivityForResult
        // The add button opens the editor for result, with isAdd set to true.
        assertTrue(req.intent.getBooleanExtra("isAdd", false))
        val edit = open(EditAddressActivity::class.java, req.intent)
        // A new address starts on the United States, whose states come from a picker, hence the
        // iv_state arrow.
        idleUntil { edit.text(R.id.et_country) == "United States" }
        assertTrue(edit.shown(R.id.iv_state))
        edit.type(R.id.et_first_name, "Jane")
        edit.type(R.id.et_last_name, "Doe")
        edit.type(R.id.et_mobile, "+1 415-555-0123")
        edit.type(R.id.et_street, "1 Market St")
        edit.type(R.id.et_zip, "94103")
        // The state field opens the picker; California is chosen, then San Diego from its cities.
        pick(edit, R.id.et_state, "stateView" to "California", "cityView" to "San Diego")
        assertEquals("California", edit.text(R.id.et_state))
        assertEquals("San Diego", edit.text(R.id.et_city))

        later(edit.findViewById(R.id.tv_save))
        idleUntil { edit.isFinishing }
        // The new record is the last of this customer's.
        val saved = mine().last()
        // The picker's codes are stored: ProvinceCode "CA" and the city name as CityCode, while
        // Country keeps the full name.
        assertEquals(listOf("Jane", "Doe", "+1 415-555-0123", "1 Market St", "US", "CA", "San Diego", "94103", "United States"),
            with(saved) { listOf(FirstName, LastName, Mobile, Street1, CountryCode, ProvinceCode, CityCode, PostalCode, Country) })
        val back = shadowOf(edit).resultIntent
        assertEquals(saved.AddressID, back.getParcelableExtra<Address>("address")!!.addressID)
        // Handing the editor's result back makes the book reload, from two rows to three.
        shadowOf(book).receiveResult(req.intent, Activity.RESULT_OK, back)
        idleUntil { rv.adapter!!.itemCount == 3 }
        assertTrue(rows(rv).any { "Jane Doe" in it })
    }

    @Test
    fun addressFieldChecksAndCpfForBrazil() {
        signIn()
        // With ship_to "BR" a new address starts on Brazil, which shows the CPF field.
        context.getSharedPreferences("dx", Context.MODE_PRIVATE).edit().putString("ship_to", "BR").commit()
        val edit = launch<EditAddressActivity>("isAdd" to true).get()
        idleUntil { edit.text(R.id.et_country) == "Brazil" }
        assertTrue(edit.shown(R.id.et_cpf))
        val errors = listOf(R.id.tv_first_name, R.id.tv_last_name, R.id.tv_mobile, R.id.tv_street, R.id.tv_state, R.id.tv_city, R.id.tv_zip, R.id.tv_cpf)
        // Saving an empty form shows all eight error lines, one per required field.
        edit.findViewById<View>(R.id.tv_save).performClick()
        assertTrue(errors.all { edit.shown(it) })
        assertEquals(context.getString(R.string.please_enter_first_name), edit.text(R.id.tv_first_name))

        // Errors update while typing, without another save.
        edit.type(R.id.et_first_name, "J0ao")
        assertEquals(context.getString(R.string.please_enter_english) + ", " + context.getString(R.string.invalid_character) + ": o",
            edit.text(R.id.tv_first_name))
        edit.type(R.id.et_first_name, "Joao")
        edit.type(R.id.et_last_name, "Silva")
        edit.type(R.id.et_mobile, "21 95555-0100")
        edit.type(R.id.et_street, "Rua Alfa 10")
        // "2000" fails Brazil's postal pattern, five digits with an optional three-digit tail, so
        // the error lists the accepted forms.
        edit.type(R.id.et_zip, "2000")
        assertTrue(edit.text(R.id.tv_zip).endsWith("12345 \u300112345-123"))
        // "20000-000" matches: five digits, a dash, three digits.
        edit.type(R.id.et_zip, "20000-000")
        pick(edit, R.id.et_state, "stateView" to "Sao Paulo", "cityView" to "Sao Paulo")
        // After the state and city pick, only the CPF error is left.
        assertEquals(listOf(R.id.tv_cpf), errors.filter { edit.shown(it) })

        // A save without CPF keeps the editor open and stores nothing, so the customer still has
        // two addresses.
        later(edit.findViewById(R.id.tv_save))
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(edit.isFinishing)
        assertEquals(2, mine().size)
        // Any entered CPF text here clears its error line.
        edit.type(R.id.et_cpf, "12345678909")
        assertFalse(edit.shown(R.id.tv_cpf))

        // another country needs no CPF, so its error goes; an apartment line shown as invalid holds the save
        edit.type(R.id.et_cpf, "")
        // Antarctica needs no CPF, so clearing the CPF first no longer shows its error.
        pick(edit, R.id.et_country, "countryView" to "Antarctica")
        assertFalse(edit.shown(R.id.tv_cpf))
        // Antarctica has no states, so state and city are typed as free text.
        edit.type(R.id.et_state, "Ross")
        edit.type(R.id.et_city, "McMurdo")
        edit.type(R.id.et_apt, "Apto 5º")
        later(edit.findViewById(R.id.tv_save))
        edit.type(R.id.et_apt, "Apto 5")
        // The second save, with the ordinal sign removed, goes through and closes the editor.
        later(edit.findViewById(R.id.tv_save))
        idleUntil { edit.isFinishing }
        // drop(2) skips the seeded addresses; the one new record has country code AQ and the
        // apartment line as Street2.
        assertEquals(listOf(listOf("AQ", "Apto 5")), mine().drop(2).map { listOf(it.CountryCode, it.Street2) })
    }

    @Test
    fun deleteAddresses() {
        signIn()
        shop.shop.addresses.add(extra(3, "Old"))
        val book = launch<AddressBookActivity>().get()
        val rv = book.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil { rv.adapter!!.itemCount == 3 }
        // The edit menu item shows a select box on every row.
        shadowOf(book).clickMenuItem(R.id.action_edit)
        assertTrue((0..2).all { row(rv, it).findViewById<View>(R.id.cb_select).visibility == View.VISIBLE })

        // Deleting with nothing selected only shows a toast.
        shadowOf(book).clickMenuItem(R.id.action_delete)
        assertEquals(context.getString(R.string.have_not_select_address), ShadowToast.getTextOfLatestToast())
        (0..2).forEach { row(rv, it).findViewById<View>(R.id.cb_select).performClick() }
        shadowOf(book).clickMenuItem(R.id.action_delete)
        // Deleting every address is refused with a toast, and the server keeps all three.
        assertEquals(context.getString(R.string.can_not_delete_all), ShadowToast.getTextOfLatestToast())
        assertEquals(3, mine().size)

        (0..1).forEach { row(rv, it).findViewById<View>(R.id.cb_select).performClick() }
        shadowOf(book).clickMenuItem(R.id.action_delete)
        idleUntil { rv.adapter!!.itemCount == 2 }
        // Only address 3 is removed, so ids 1 and 2 remain.
        assertEquals(listOf(1, 2), mine().map { it.AddressID })
    }

    @Test
    fun regionPickerEditsCity() {
        signIn()
        val address = Address(addressID = 1, customerID = 1001, firstName = "Demo", lastName = "User", street1 = "100 Main Street",
            city = "San Francisco", cityCode = "San Francisco", province = "California", provinceCode = "CA",
            country = "United States", countryCode = "US", postalCode = "94105", mobile = "4155550100", isDefault = 1)
        // Opens the editor on an existing address rather than a new one.
        val edit = launch<EditAddressActivity>("isAdd" to false, "address" to address).get()
        // The city arrow shows once the saved country and state have loaded.
        idleUntil { edit.shown(R.id.iv_city) }
        assertEquals("Demo", edit.text(R.id.et_first_name))
        assertEquals("4155550100", edit.text(R.id.et_mobile))

        later(edit.findViewById(R.id.et_city))
        val req = shadowOf(edit).nextStartedActivityForResult
        // The city field asks the picker to start at the city level.
        assertEquals("city", req.intent.getStringExtra("from"))
        val picker = open(AddressCheckActivity::class.java, req.intent)
        val pager = picker.findViewById<ViewPager>(R.id.view_pager)
        // Starting from "city", the picker opens on page 2, with tabs 1 and 2 titled by the saved
        // country and state.
        idleUntil { pager.currentItem == 2 }
        val tabs = picker.findViewById<TabLayout>(R.id.tab_layout)
        assertEquals(listOf("United States", "California"), (1..2).map { tabs.getTabAt(it)!!.text.toString() })
        val levels = listOf("countryView" to "United States", "stateView" to "California", "cityView" to "San Francisco")
        // Each level has exactly one checked row, and it is the saved value.
        for ((level, label) in levels) {
            val rv = page(picker, level)
            assertEquals(listOf(label), rows(rv).zip(checked(rv, R.id.radio_btn)).filter { it.second }.map { it.first.single() })
        }
        val cities = page(picker, "cityView")
        // California offers three cities, in this order.
        assertEquals(listOf("Los Angeles", "San Diego", "San Francisco"), rows(cities).map { it.single() })
        row(cities, 0).performClick()
        val result = shadowOf(picker).resultIntent
        // The result carries codes and full names; for a city both are its name, "Los Angeles".
        assertEquals(listOf("US", "CA", "Los Angeles", "United States", "California", "Los Angeles"),
            listOf("country", "state", "city", "country_full", "state_full", "city_full").map { result.getStringExtra(it) })
        shadowOf(edit).receiveResult(req.intent, Activity.RESULT_OK, result)
        assertEquals("Los Angeles", edit.text(R.id.et_city))

        later(edit.findViewById(R.id.tv_save))
        idleUntil { edit.isFinishing }
        // Saving keeps the id and default flag and updates both City and CityCode.
        assertEquals(listOf(1, "Los Angeles", "Los Angeles", 1), mine().first().run { listOf(AddressID, City, CityCode, IsDefault) })

        // A country without states ends the choice at once and leaves the state free text.
        val edit2 = launch<EditAddressActivity>("isAdd" to true).get()
        idleUntil { edit2.text(R.id.et_country) == "United States" }
        val aq = pick(edit2, R.id.et_country, "countryView" to "Antarctica")
        // The picker returns an empty state code for a country without states.
        assertEquals("", shadowOf(aq).resultIntent.getStringExtra("state"))
        assertEquals("Antarctica", edit2.text(R.id.et_country))
        // No state picker arrow, so the state is typed.
        assertFalse(edit2.shown(R.id.iv_state))

        // Editing a saved free-text state and city: the new names become their codes.
        val ice = address.copy(addressID = 2, city = "McMurdo", cityCode = "McMurdo", province = "Ross", provinceCode = "Ross",
            country = "Antarctica", countryCode = "AQ", postalCode = "9999", isDefault = 0)
        val edit3 = launch<EditAddressActivity>("isAdd" to false, "address" to ice).get()
        edit3.type(R.id.et_state, "Victoria Land")
        edit3.type(R.id.et_city, "Scott Base")
        later(edit3.findViewById(R.id.tv_save))
        idleUntil { edit3.isFinishing }
        // The typed names are stored as ProvinceCode and CityCode.
        assertEquals(listOf("Victoria Land", "Scott Base"), mine().single { it.AddressID == 2 }.run { listOf(ProvinceCode, CityCode) })
    }

    @Test
    fun regionPickerIndexAndASecondCountry() {
        // No signIn here; a new address still starts on the United States.
        val edit = launch<EditAddressActivity>("isAdd" to true).get()
        idleUntil { edit.text(R.id.et_country) == "United States" }
        later(edit.findViewById(R.id.et_country))
        val picker = open(AddressCheckActivity::class.java, shadowOf(edit).nextStartedActivityForResult.intent)
        val countries = page(picker, "countryView")
        val states = page(picker, "stateView")
        // Waits for the default country's states so both lists are filled before scrolling.
        idleUntil { rows(states).any { "California" in it } }
        // the index letter A goes to the first of the two A countries, from the list's end
        countries.scrollToPosition(9)
        // Scrolling to position 9 first makes the jump visible; the first shown row must come back
        // to 0.
        assertEquals(0, firstShownAfter(countries) { touchIndexA((countries.parent as ViewGroup).getChildAt(2)) })

        // another country: the section letters are those of its own states
        row(countries, rows(countries).indexOfFirst { "Brazil" in it }).performClick()
        // Choosing Brazil reloads the state list with its own states.
        idleUntil { rows(states).any { "Sao Paulo" in it } }
        // Reads the private mAllState list by reflection, as page() does for the lists, to check
        // the state sections.
        val sections = AddressCheckActivity::class.java.getDeclaredField("mAllState").apply { isAccessible = true }.get(picker) as List<*>
        assertEquals(listOf("Rio de Janeiro", "Sao Paulo"), sections.map { (it as Country).name })
    }
}
