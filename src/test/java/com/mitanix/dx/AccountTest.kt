/*
 * Robolectric tests of the account screens against the test shop. Each test drives activities
 * through their views, then checks the shop's customer records, the "dx" SharedPreferences, and
 * any toast or started intent. The helpers type into fields, tap with the clock moved past the
 * click debounce, read texts and field errors, and fill in the top material dialog. Tests that
 * need a session call signIn first; customer() defaults to id 1001, the id a login stores.
 */
package com.mitanix.dx

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.customview.getCustomView
import com.afollestad.materialdialogs.list.getRecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.mitanix.dx.view.MainActivity
import com.mitanix.dx.view.cart.DetailActivity
import com.mitanix.dx.view.me.ChangeEmailActivity
import com.mitanix.dx.view.me.ForgotPwdActivity
import com.mitanix.dx.view.me.LoginActivity
import com.mitanix.dx.view.me.ProfileActivity
import com.mitanix.dx.view.me.RegisterActivity
import com.mitanix.dx.view.me.WishActivity
import com.mitanix.dx.view.me.order.AfterSaleDetailActivity
import com.mitanix.dx.view.me.order.OrderActivity
import com.mitanix.dx.view.me.order.OrderDetailsActivity
import com.mitanix.dx.view.me.setting.SettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URL
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Locale

class AccountTest : AppTest() {

    /**
     * The same preferences file that Preference uses, fetched again on each access.
     */
    private val prefs get() = context.getSharedPreferences("dx", Context.MODE_PRIVATE)
    /**
     * A missing string key reads as an empty string, which several checks compare against.
     */
    private fun pref(key: String) = prefs.getString(key, "")
    /**
     * Reads the record straight from the shop, so each call sees the latest change; !! fails the
     * test if the id is absent.
     */
    private fun customer(id: Int = 1001) = shop.shop.customers[id]!!

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.tap(id: Int) {
        // the click debounce lets a view take one click per 500 ms of the clock
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        // performClick runs the click listener at once; callers wait with idleUntil for any result
        // that arrives later.
        findViewById<View>(id).performClick()
    }
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.error(id: Int) = findViewById<TextView>(id).error?.toString()


    /** The material dialog on top: its custom view's fields filled, then its positive button. */
    private fun confirmDialog(vararg fields: Pair<Int, String>) {
        // Casts whatever dialog is newest, so the material dialog must be opened just before this
        // is called.
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        // Each pair is a view id in the dialog's custom layout and the text to set there.
        fields.forEach { (id, text) -> dialog.getCustomView().findViewById<EditText>(id).setText(text) }
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
    }

    private fun accountTab(): MainActivity {
        val main = launch<MainActivity>().get()
        // Selecting the bottom item switches to the account page; idleUntil then waits until its
        // help view exists.
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.account
        idleUntil { main.findViewById<View>(R.id.tv_help) != null }
        return main
    }

    @Test
    fun loginStoresTheCustomer() {
        val login = launch<LoginActivity>().get()
        login.type(R.id.et_email, "demo@example.com")
        login.type(R.id.et_password, "123456")
        login.tap(R.id.btn_login)
        // isFinishing turning true marks the end of the login flow.
        idleUntil { login.isFinishing }
        assertEquals("1001", pref("customer_id"))
        assertTrue(prefs.getBoolean("login", false))
        // Gender and birthday are stored as strings, just like the names.
        assertEquals(listOf("Demo", "User", "1", "631152000"), listOf("first_name", "last_name", "gender", "birthday").map { pref(it) })
        assertEquals(context.getString(R.string.login_success), toast())
    }

    @Test
    fun registerStoresTheNewCustomer() {
        val register = launch<RegisterActivity>().get()
        // an ordinary address with hyphens in both parts
        register.type(R.id.et_email, "ann-lee@mail-box.example")
        register.type(R.id.et_password, "secret1")
        register.type(R.id.et_first_name, "Ann")
        register.type(R.id.et_last_name, "Lee")
        register.tap(R.id.btn_login)
        idleUntil { register.isFinishing }
        // single fails if zero customers or several share the email, so this also checks that no
        // duplicate was made.
        val made = shop.shop.customers.values.single { it.email == "ann-lee@mail-box.example" }
        assertEquals("${made.id}", pref("customer_id"))
        // The stored username is the first name followed by the last name, with no space.
        assertEquals(listOf("ann-lee@mail-box.example", "Ann", "Lee", "AnnLee"), listOf("email", "first_name", "last_name", "username").map { pref(it) })
    }

    @Test
    fun forgotPasswordSendsACodeThenResets() {
        val login = launch<LoginActivity>().get()
        login.tap(R.id.tv_forgot)
        // The reset screen is built from the intent LoginActivity started, so it opens as it would
        // in the app.
        val forgot = Robolectric.buildActivity(ForgotPwdActivity::class.java, nextStarted(login)).setup().get()
        // a refused email leaves Get code working for the corrected one
        forgot.type(R.id.et_email, "nobody@example.com")
        assertEquals("No account uses this email", toastAfter { forgot.tap(R.id.btn_verified) })
        assertTrue(forgot.findViewById<View>(R.id.btn_verified).isClickable)
        forgot.type(R.id.et_email, "demo@example.com")
        forgot.tap(R.id.btn_verified)
        // tv_hint appearing marks a sent code; the button then shows a countdown starting at 120
        // s.
        idleUntil { forgot.findViewById<View>(R.id.tv_hint).visibility == View.VISIBLE }
        assertEquals("120 s", forgot.text(R.id.btn_verified))
        // Uses the code the shop generated for this customer, read from its record.
        forgot.type(R.id.et_verified, customer().code)
        forgot.type(R.id.et_new_pwd, "newpass1")
        assertEquals("Your password has been changed", toastAfter { forgot.tap(R.id.btn_sure) })
        idleUntil { forgot.isFinishing }
        assertEquals("newpass1", customer().password)
    }

    @Test
    fun accountHomeSendsToLoginThenShowsTheCustomer() {
        val main = accountTab()
        // While signed out, the name slot shows the login label.
        assertEquals(context.getString(R.string.login), main.text(R.id.tv_person))
        main.tap(R.id.tv_wish)
        // The wish list needs a session, so while signed out it opens LoginActivity.
        assertEquals(LoginActivity::class.java.name, nextStarted(main)!!.component!!.className)

        val login = launch<LoginActivity>().get()
        login.type(R.id.et_email, "demo@example.com")
        login.type(R.id.et_password, "123456")
        login.tap(R.id.btn_login)
        // The account page picks up a login made in another activity without being relaunched, and
        // shows the first and last names joined.
        idleUntil { main.text(R.id.tv_person) == "DemoUser" }
        main.tap(R.id.tv_unpaid)
        val orders = nextStarted(main)!!
        assertEquals(OrderActivity::class.java.name, orders.component!!.className)
        // Unpaid opens OrderActivity on index 1.
        assertEquals(1, orders.getIntExtra("index", -1))
        main.tap(R.id.tv_wish)
        assertEquals(WishActivity::class.java.name, nextStarted(main)!!.component!!.className)
    }

    @Test
    fun profileEditsNameGenderAndBirthday() {
        signIn()
        val profile = launch<ProfileActivity>().get()
        profile.tap(R.id.ll_name)
        confirmDialog(R.id.et_first_name to "Ann", R.id.et_last_name to "Lee")
        idleUntil { profile.text(R.id.tv_name) == "AnnLee" }
        assertEquals("Ann" to "Lee", customer().first to customer().last)

        profile.tap(R.id.ll_gender)
        val list = (ShadowDialog.getLatestDialog() as MaterialDialog).getRecyclerView()
        // The dialog's list is laid out by hand so that view holders exist for
        // findViewHolderForAdapterPosition.
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        // Row 1 is female, which is stored as gender 2.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idleUntil { profile.text(R.id.tv_gender) == context.getString(R.string.female) }
        assertEquals("2", customer().gender)

        profile.tap(R.id.ll_birth)
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months count from 0, so month 5 is shown as 06.
        picker.updateDate(1995, 5, 17)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { profile.text(R.id.tv_birth) == "1995-06-17" }
        // The expected birthday is local midnight of that date in epoch seconds, parsed with the
        // default time zone.
        val seconds = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse("1995-06-17")!!.time / 1000
        assertEquals("$seconds", customer().birthday)
        // the picker opens again on the shown date
        profile.tap(R.id.ll_birth)
        val again = (ShadowDialog.getLatestDialog() as DatePickerDialog).datePicker
        assertEquals(listOf(1995, 5, 17), listOf(again.year, again.month, again.dayOfMonth))
    }

    @Test
    fun avatarPickedIsUploadedAndSaved() {
        signIn()
        // Granted up front so the avatar picker opens without a permission prompt.
        shadowOf(context as android.app.Application).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val profile = launch<ProfileActivity>().get()
        profile.tap(R.id.iv_person)
        val pick = shadowOf(profile).nextStartedActivityForResult
        assertEquals(188, pick.requestCode)
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)

        val photo = File(context.cacheDir, "me.png")
        // Writes a small PNG to the cache so the returned URI points at a real file.
        photo.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Delivers the photo back as if the system picker had returned it.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        idleUntil { customer().photo.isNotEmpty() }
        val url = customer().photo
        // The upload is saved under the shop's files path with a .jpg name, even though a PNG was
        // picked.
        assertTrue(url, url.startsWith(shop.baseUrl + "files/") && url.endsWith(".jpg"))
        assertEquals(url, pref("photo_path"))
        // Exactly one non-empty file must reach the shop.
        assertTrue(shop.shop.files.values.single().isNotEmpty())
    }

    @Test
    fun changePasswordFromProfile() {
        signIn()
        val profile = launch<ProfileActivity>().get()
        profile.tap(R.id.tv_change_password)
        val shown = toastAfter { confirmDialog(R.id.et_old to "123456", R.id.et_new to "abcdef") }
        assertEquals(context.getString(R.string.change_password_success), shown)
        assertEquals("abcdef", customer().password)
    }

    @Test
    fun changeEmailFromProfile() {
        signIn()
        val profile = launch<ProfileActivity>().get()
        profile.tap(R.id.ll_email)
        val open = shadowOf(profile).nextStartedActivityForResult
        // The email screen is started for a result with request code 1, and the test builds it
        // from that same intent.
        assertEquals(1, open.requestCode)
        val change = Robolectric.buildActivity(ChangeEmailActivity::class.java, open.intent).setup().get()
        assertEquals("demo@example.com", change.text(R.id.tv_old))
        change.type(R.id.et_new, "new@example.com")
        change.type(R.id.et_confirm, "new@example.com")
        // Save becomes enabled once both new-email fields match, before any password is entered.
        assertTrue(change.findViewById<View>(R.id.tv_save).isEnabled)
        change.type(R.id.et_pwd, "123456")
        change.tap(R.id.tv_save)
        idleUntil { change.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(change).resultCode)
        assertEquals("new@example.com", customer().email)
        // Feeding RESULT_OK back to the profile makes it show the changed email.
        shadowOf(profile).receiveResult(open.intent, Activity.RESULT_OK, null)
        assertEquals("new@example.com", profile.text(R.id.tv_email))
    }

    @Test
    fun logoutClearsTheCustomerAndThePushTokenFlag() {
        signIn()
        // Seeds a name and sets the push-token flag so the test can see logout clear both.
        prefs.edit().putString("first_name", "Demo").putBoolean("fcm_token_upload", true).commit()
        val setting = launch<SettingActivity>().get()
        setting.tap(R.id.tv_logout)
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        // The positive button logs out at once, so no idle wait comes before these checks.
        assertTrue(setting.isFinishing)
        assertFalse(prefs.getBoolean("login", true))
        // The email is kept after logout, while the id and the name are cleared.
        assertEquals(listOf("", "", "demo@example.com"), listOf("customer_id", "first_name", "email").map { pref(it) })
        // MainActivity uploads the push token while this flag is false and a customer id is stored
        assertFalse(prefs.getBoolean("fcm_token_upload", true))
    }

    @Test
    fun chatPagesOpenOnThisMachine() {
        signIn()
        val main = accountTab()
        main.tap(R.id.tv_help)
        val help = nextStarted(main)!!
        assertEquals(Intent.ACTION_VIEW, help.action)
        // The help page URL carries the customer id and the URL-encoded user name.
        assertEquals(shop.baseUrl + "client.html?customer_id=1001&user_name=demo%40example.com", help.dataString)

        val detail = launch<DetailActivity>("spu" to 101).get()
        detail.tap(R.id.iv_msg)
        val order = launch<OrderDetailsActivity>("orderNum" to "A1", "orderId" to 1).get()
        order.tap(R.id.tv_seller)
        val afterSale = launch<AfterSaleDetailActivity>("afterSaleId" to 1).get()
        afterSale.tap(R.id.tv_service)
        // All three screens must have started a view intent that has a URL.
        val urls = listOf(detail, order, afterSale).map { nextStarted(it)!!.dataString!! }
        urls.forEach { assertTrue(it, it.startsWith(shop.baseUrl + "client.html?customer_id=1001&")) }
        // Fetches the order chat page from the shop to check that it names the order.
        val page = URL(urls[1]).readText()
        assertTrue(page, page.contains("Customer service") && page.contains("About order A1"))
    }

    @Test
    fun accountScreensRefuseMistakes() {
        val login = launch<LoginActivity>().get()
        login.tap(R.id.btn_login)
        // Tapping login with an empty form sets an error on the email field.
        assertEquals(context.getString(R.string.email_not_empty), login.error(R.id.et_email))
        login.type(R.id.et_email, "demo@example.com")
        login.type(R.id.et_password, "12345")
        login.tap(R.id.btn_login)
        // A five-character password fails the length check, while the six-character ones used
        // elsewhere pass.
        assertEquals(context.getString(R.string.password_length_invalid), login.error(R.id.et_password))
        login.type(R.id.et_password, "654321")
        // A wrong password comes back as the shop's message, leaving the activity open and no id
        // stored.
        assertEquals("The password is wrong", toastAfter { login.tap(R.id.btn_login) })
        assertFalse(login.isFinishing)
        assertEquals("", pref("customer_id"))

        val register = launch<RegisterActivity>().get()
        register.type(R.id.et_email, "alex@example.com")
        register.type(R.id.et_password, "secret1")
        // A missing first name is refused with a toast.
        assertEquals(context.getString(R.string.please_enter_first_name), toastAfter { register.tap(R.id.btn_login) })
        register.type(R.id.et_first_name, "Al")
        register.type(R.id.et_last_name, "Ex")
        // The email is already held by a shop customer, so registering it is refused.
        assertEquals("This email is already registered", toastAfter { register.tap(R.id.btn_login) })

        val forgot = launch<ForgotPwdActivity>().get()
        forgot.type(R.id.et_email, "demo@example.com")
        forgot.type(R.id.et_verified, "000000")
        forgot.type(R.id.et_new_pwd, "newpass1")
        // Resetting before any code has been requested asks for a code first.
        assertEquals(context.getString(R.string.email_get_code), toastAfter { forgot.tap(R.id.btn_sure) })
        forgot.tap(R.id.btn_verified)
        idleUntil { forgot.findViewById<View>(R.id.tv_hint).visibility == View.VISIBLE }
        // Picks whichever six digits differ from the real code, so the guess is always wrong.
        forgot.type(R.id.et_verified, if (customer().code == "000000") "111111" else "000000")
        assertEquals("The verification code is wrong", toastAfter { forgot.tap(R.id.btn_sure) })
        // A failed reset leaves the seeded password unchanged.
        assertEquals("123456", customer().password)

        signIn()
        val profile = launch<ProfileActivity>().get()
        profile.tap(R.id.ll_name)
        confirmDialog(R.id.et_first_name to "", R.id.et_last_name to "Lee")
        val nameDialog = ShadowDialog.getLatestDialog() as MaterialDialog
        // Only the first name is empty, so only its field carries the error.
        assertEquals(context.getString(R.string.must_input), nameDialog.getCustomView().findViewById<EditText>(R.id.et_first_name).error?.toString())
        // the dialogs stay open while they show an error, and close on a complete entry
        assertTrue(nameDialog.isShowing)
        profile.tap(R.id.tv_change_password)
        confirmDialog(R.id.et_old to "999999", R.id.et_new to "abc")
        val pwdDialog = ShadowDialog.getLatestDialog() as MaterialDialog
        // With a short new password, the length error appears and the wrong old password is not
        // reported yet.
        assertEquals(context.getString(R.string.password_length_invalid), pwdDialog.getCustomView().findViewById<EditText>(R.id.et_new).error?.toString())
        assertTrue(pwdDialog.isShowing)
        // Once the new password is long enough, the wrong old password comes back as a toast and
        // the dialog closes.
        assertEquals("The old password is wrong", toastAfter { confirmDialog(R.id.et_old to "999999", R.id.et_new to "abcdef") })
        assertFalse(pwdDialog.isShowing)

        val change = launch<ChangeEmailActivity>().get()
        change.type(R.id.et_new, "new@example.com")
        change.type(R.id.et_confirm, "other@example.com")
        // Save stays disabled while the two new-email fields differ.
        assertFalse(change.findViewById<View>(R.id.tv_save).isEnabled)
        change.type(R.id.et_confirm, "new@example.com")
        change.type(R.id.et_pwd, "999999")
        assertEquals("The password is wrong", toastAfter { change.tap(R.id.tv_save) })
        // A wrong password leaves the stored email unchanged.
        assertEquals("demo@example.com", customer().email)
    }
}
