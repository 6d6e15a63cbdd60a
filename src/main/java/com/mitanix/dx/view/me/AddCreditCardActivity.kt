/*
 * Collects a payment card and its billing address, checks each field as it is typed and again on
 * submit, and hands a filled CreditCard to send before closing. Country, state and city are chosen
 * through AddressCheckActivity under request code 101. onActivityResult stores both the codes and
 * the full names, and switches the state and city fields between picker mode and free typing. On
 * start the screen requests the region list, and getRegion uses it to show the current country's
 * full name, pick the postal-code pattern and enable the state picker. A switch copies a passed-in
 * Address into the form or clears it back to the ship-to country, and any error label still
 * visible blocks submission.
 */
package com.mitanix.dx.view.me

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import com.mitanix.dx.R
import com.mitanix.dx.base.BaseVMActivity
import com.mitanix.dx.model.Address
import com.mitanix.dx.model.CreditCard
import com.mitanix.dx.model.Region
import com.mitanix.dx.other.Constant
import com.mitanix.dx.other.click
import com.mitanix.dx.other.send
import com.mitanix.dx.other.setTextChangeListener
import com.mitanix.dx.utils.Preference
import com.mitanix.dx.view.me.setting.AddressCheckActivity
import com.mitanix.dx.vm.AddressViewModel
import kotlinx.android.synthetic.main.activity_add_credit_card.*
import kotlinx.coroutines.ExperimentalCoroutinesApi
import org.jetbrains.anko.startActivityForResult

/**
 * Field listeners and the submit handler share the tv_* error labels, so a label's visibility is
 * the validation state that submit reads.
 */
class AddCreditCardActivity : BaseVMActivity<AddressViewModel>(), View.OnClickListener {

    override fun getLayoutId(): Int = R.layout.activity_add_credit_card

    /**
     * Address handed in through the "address" extra; it is used only when the switch copies it
     * into the form, and nothing is copied when it is null.
     */
    private var address: Address? = null
    /**
     * Ship-to country code read through Preference under "ship_to" with default "US"; it seeds
     * mCurCountry and is restored when the switch is turned off.
     */
    private var shipTo: String by Preference("ship_to", "US")
    /**
     * Postal-code pattern for the current country; it is picked again from Constant.postMap
     * whenever mCurCountry changes, falling back to postOtherMatchStr for countries not in the
     * map.
     */
    private var postMatchStr = Constant.postOtherMatchStr

    /**
     * Codes sent to the picker and stored on the card; mCurState and mCurCity stay empty when no
     * picker chose them, so submit falls back to the typed text.
     */
    private var mCurCountry = shipTo
    private var mCurState = ""
    private var mCurCity = ""

    /**
     * Display names that pair with the codes above and fill the text fields.
     */
    private var mCountryFullName = ""
    private var mStateFullName = ""
    private var mCityFullName = ""

    /**
     * Last region list from the view model, kept so that turning the switch off can reapply it
     * without a new request.
     */
    private var  regions : List<Region>? =null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only picker results under request code 101 are handled; a cancelled pick leaves every
        // value as it was.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            // All six values are overwritten, with an empty string for any extra the result lacks,
            // so a level missing from the result is cleared.
            mCurCountry = data?.getStringExtra("country") ?: ""
            mCurState = data?.getStringExtra("state") ?: ""
            mCurCity = data?.getStringExtra("city") ?: ""
            mCountryFullName = data?.getStringExtra("country_full") ?: ""
            mStateFullName = data?.getStringExtra("state_full") ?: ""
            mCityFullName = data?.getStringExtra("city_full") ?: ""
            // The country may have changed, so the postal pattern is chosen again; a zip already
            // typed is checked against it only when it is next edited.
            postMatchStr = Constant.postMap[mCurCountry] ?: Constant.postOtherMatchStr
            et_country.setText(mCountryFullName)
            et_state.setText(mStateFullName)
            // An empty full name means this level had no list, so the field becomes typed entry:
            // focusable, no click handler, arrow hidden. Otherwise taps open the picker through
            // onClick and the keyboard is kept away.
            if (mStateFullName.isNullOrEmpty()) {
                et_state.isClickable = false
                et_state.isFocusable = true
                et_state.isFocusableInTouchMode = true
                et_state.setOnClickListener(null)
                iv_state.visibility = View.GONE
            } else {
                et_state.isClickable = true
                et_state.isFocusable = false
                et_state.isFocusableInTouchMode = false
                et_state.setOnClickListener(this)
                iv_state.visibility = View.VISIBLE
            }
            et_city.setText(mCityFullName)
            // Same switch for the city field, decided by the city's own full name.
            if (mCityFullName.isNullOrEmpty()) {
                et_city.isClickable = false
                et_city.isFocusable = true
                et_city.isFocusableInTouchMode = true
                et_city.setOnClickListener(null)
                iv_city.visibility = View.GONE
            } else {
                et_city.isClickable = true
                et_city.isFocusable = false
                et_city.isFocusableInTouchMode = false
                et_city.setOnClickListener(this)
                iv_city.visibility = View.VISIBLE
            }

        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun initData() {
        // The address extra is optional; without it the copy switch has nothing to fill.
        intent.extras?.let {
            address = it.getParcelable("address")
        }
        // The progress dialog stays up until startObserve receives either the region list or an
        // error message, and both of them dismiss it.
        dialog.show()
        viewModel.getRegion("", "")
    }

    @SuppressLint("SetTextI18n")
    @ExperimentalCoroutinesApi
    override fun initView() {
        initToolbar(toolbar, true, getString(R.string.add_credit_card))
        // Country always opens the picker; state and city do so only once onActivityResult or
        // getRegion gives them a click handler.
        et_country.click {
            startActivityForResult<AddressCheckActivity>(101,
                    "from" to "country", "country" to mCurCountry,"country_full" to mCountryFullName)
        }

        // Each live check hides its label first and shows it again only for a problem in the
        // current text, so fixing a field clears its error.
        et_card_number.setTextChangeListener {
            tv_card_number.visibility = View.GONE
            if (it.isEmpty()) {
                tv_card_number.text = getString(R.string.please_enter_card)
                tv_card_number.visibility = View.VISIBLE
            }
        }

        // tv_myc serves month, year and security code alike, so typing in one hides the message
        // even while another is still empty; submit checks all three again.
        et_mm.setTextChangeListener {
            tv_myc.visibility = View.GONE
            if (it.isEmpty()) {
                tv_myc.text = getString(R.string.please_enter_myc)
                tv_myc.visibility = View.VISIBLE
            }
        }

        et_yy.setTextChangeListener {
            tv_myc.visibility = View.GONE
            if (it.isEmpty()) {
                tv_myc.text = getString(R.string.please_enter_myc)
                tv_myc.visibility = View.VISIBLE
            }
        }

        et_security_code.setTextChangeListener {
            tv_myc.visibility = View.GONE
            if (it.isEmpty()) {
                tv_myc.text = getString(R.string.please_enter_myc)
                tv_myc.visibility = View.VISIBLE
            }
        }

        // First and last name share tv_name. Checks run in order empty, pattern, length, so the
        // 50-character limit is reported only for text that passes Constant.nameMatchStr. The
        // character shown is the last one, which is the one just typed when entering left to
        // right.
        et_first_name.setTextChangeListener {
            tv_name.visibility = View.GONE
            if (it.isEmpty()) {
                tv_name.text = getString(R.string.please_enter_first_name)
                tv_name.visibility = View.VISIBLE
            } else if (!Constant.nameMatchStr.matches(it)) {
                tv_name.text = getString(R.string.please_enter_english) + ", " + getString(R.string.invalid_character) + ": " + it.last()
                tv_name.visibility = View.VISIBLE
            } else if (it.length > 50) {
                tv_name.text = getString(R.string.no_more_than_50)
                tv_name.visibility = View.VISIBLE
            }
        }

        et_last_name.setTextChangeListener {
            tv_name.visibility = View.GONE
            if (it.isEmpty()) {
                tv_name.text = getString(R.string.please_enter_last_name)
                tv_name.visibility = View.VISIBLE
            } else if (!Constant.nameMatchStr.matches(it)) {
                tv_name.text = getString(R.string.please_enter_english) + ", " + getString(R.string.invalid_character) + ": " + it.last()
                tv_name.visibility = View.VISIBLE
            } else if (it.length > 50) {
                tv_name.text = getString(R.string.no_more_than_50)
                tv_name.visibility = View.VISIBLE
            }
        }

        // Both checks run, so when empty text also fails Constant.emailMatchStr the pattern
        // message replaces the empty one.
        et_email.setTextChangeListener {
            tv_email.visibility = View.GONE
            if (it.isEmpty()) {
                tv_email.text = getString(R.string.email_not_empty)
                tv_email.visibility = View.VISIBLE
            }
            if (!Constant.emailMatchStr.matches(it)) {
                tv_email.text = getString(R.string.please_enter_email)
                tv_email.visibility = View.VISIBLE
            }
        }

        // Mobile has no length limit here; only emptiness and Constant.phoneMatchStr are checked.
        et_mobile.setTextChangeListener {
            tv_mobile.visibility = View.GONE
            if (it.isEmpty()) {
                tv_mobile.text = getString(R.string.please_enter_mobile)
                tv_mobile.visibility = View.VISIBLE
            } else if (!Constant.phoneMatchStr.matches(it)) {
                tv_mobile.text = getString(R.string.invalid_character) + ": " + it.last()
                tv_mobile.visibility = View.VISIBLE
            }
        }

        et_street.setTextChangeListener {
            tv_street.visibility = View.GONE
            if (it.isEmpty()) {
                tv_street.text = getString(R.string.please_enter_street)
                tv_street.visibility = View.VISIBLE
            } else if (!Constant.streetMatchStr.matches(it)) {
                tv_street.text = getString(R.string.please_enter_english) + ", " + getString(R.string.invalid_character) + ": " + it.last()
                tv_street.visibility = View.VISIBLE
            }
            // Input beyond 100 characters is cut rather than reported: 101 characters become the
            // first 100, and the cursor moves to the end so typing continues there.
            if (it.length > 100) {
                et_street.setText(it.substring(0, 100))
                et_street.setSelection(100)
            }
        }

        et_apt.setTextChangeListener {
            tv_apt.visibility = View.GONE
            // the apartment line is optional, so an empty value shows no error
            if (it.isNotEmpty() && !Constant.streetMatchStr.matches(it)) {
                tv_apt.text = getString(R.string.please_enter_english) + ", " + getString(R.string.invalid_character) + ": " + it.last()
                tv_apt.visibility = View.VISIBLE
            }
            if (it.length > 100) {
                et_apt.setText(it.substring(0, 100))
                et_apt.setSelection(100)
            }
        }

        // State and city are checked with Constant.cityMatchStr whether they came from the picker
        // or were typed.
        et_state.setTextChangeListener {
            tv_state.visibility = View.GONE
            if (it.isEmpty()) {
                tv_state.text = getString(R.string.please_enter_state)
                tv_state.visibility = View.VISIBLE
            } else if (!Constant.cityMatchStr.matches(it)) {
                tv_state.text = getString(R.string.please_enter_english) + ", " + getString(R.string.invalid_character) + ": " + it.last()
                tv_state.visibility = View.VISIBLE
            }
        }

        et_city.setTextChangeListener {
            tv_city.visibility = View.GONE
            if (it.isEmpty()) {
                tv_city.text = getString(R.string.please_enter_city)
                tv_city.visibility = View.VISIBLE
            } else if (!Constant.cityMatchStr.matches(it)) {
                tv_city.text = getString(R.string.please_enter_english) + ", " + getString(R.string.invalid_character) + ": " + it.last()
                tv_city.visibility = View.VISIBLE
            }
        }

        et_zip.setTextChangeListener {
            tv_zip.visibility = View.GONE
            if (it.isEmpty()) {
                tv_zip.text = getString(R.string.please_enter_zip)
                tv_zip.visibility = View.VISIBLE
            } else if (!postMatchStr.matches(it)) {
                val example = when(mCurCountry)
                {
                    "US" -> "12345"
                    "JP" -> "123-1234"
                    "GB" -> "123 123"
                    "BR" -> "12345 \u300112345-123"
                    else -> ""

                }
                if(example.isEmpty())
                {
                    tv_zip.text = getString(R.string.please_enter_correct_code)
                }
                else
                {
                    tv_zip.text = getString(R.string.please_enter_correct_code) + "," +
                            getString(R.string.such_as) + ": " + example
                }

                tv_zip.visibility = View.VISIBLE
            } else if (it.length > 15) {
                tv_zip.text = getString(R.string.no_more_than)
                tv_zip.visibility = View.VISIBLE
            }
        }

        sc_use.click{
            // isChecked is read inside the click, so it already holds the new switch position.
            if (sc_use.isChecked) {
                if(address != null) {
                    // Codes and full names come from the address so that the pickers and the card
                    // use its location.
                    mCurCountry = address!!.countryCode
                    postMatchStr = Constant.postMap[mCurCountry] ?: Constant.postOtherMatchStr
                    mCurState = address!!.provinceCode
                    mCurCity = address!!.cityCode

                    mCountryFullName = address!!.country
                    mStateFullName = address!!.province
                    mCityFullName = address!!.city

                    // The address phone wins when it is not empty; otherwise its mobile is used.
                    val mobile = if (address!!.phone.isNotEmpty()) address!!.phone
                    else address!!.mobile

                    et_mobile.setText(mobile)
                    et_street.setText(address?.street1)
                    et_apt.setText(address?.street2)
                    et_country.setText(address?.country)
                    et_state.setText(address?.province)
                    et_city.setText(address?.city)
                    et_zip.setText(address?.postalCode)
                }
            } else {
                // Turning the switch off clears the address fields but leaves the card, name and
                // email fields untouched.
                et_mobile.setText("")
                et_street.setText("")
                et_apt.setText("")
                et_state.setText("")
                et_city.setText("")
                et_zip.setText("")
                et_country.setText("")

                // Country returns to the ship-to code, and the state and city codes are emptied so
                // submit uses any typed text.
                mCurCountry = shipTo
                mCurState = ""
                mCurCity = ""

                // Reapplying the stored region list restores the country's full name, postal
                // pattern and state picker; before the list arrives this step is skipped.
                if(regions!=null)
                {
                    getRegion(regions!!)
                }
            }
        }

        tv_none.click{
            // Spaces are stripped from the card number, so "4111 1111" is stored as "41111111".
            val number = et_card_number.text.toString().trim().replace(" ", "")
            val mm = et_mm.text.toString().trim()
            val yy = et_yy.text.toString().trim()
            val cvv = et_security_code.text.toString().trim()
            val firstName = et_first_name.text.toString().trim()
            val lastName = et_last_name.text.toString().trim()
            val email = et_email.text.toString().trim()
            val mobile = et_mobile.text.toString().trim()
            val street = et_street.text.toString().trim()
            var state = et_state.text.toString().trim()
            var city = et_city.text.toString().trim()
            var zip = et_zip.text.toString().trim()

            // Every required field is checked before returning, so all missing fields show their
            // errors at once.
            var canSubmit: Boolean = true

            if (number.isEmpty()) {
                tv_card_number.text = getString(R.string.please_enter_card)
                tv_card_number.visibility = View.VISIBLE
                canSubmit = false
            }

            if (mm.isEmpty() || yy.isEmpty() || cvv.isEmpty()) {
                tv_myc.text = getString(R.string.please_enter_myc)
                tv_myc.visibility = View.VISIBLE
                canSubmit = false
            }

            if (firstName.isEmpty()) {
                tv_name.text = getString(R.string.please_enter_first_name)
                tv_name.visibility = View.VISIBLE
                canSubmit = false
            }

            // This runs after the first-name check, so when both names are empty tv_name shows the
            // last-name message.
            if (lastName.isEmpty()) {
                tv_name.text = getString(R.string.please_enter_last_name)
                tv_name.visibility = View.VISIBLE
                canSubmit = false
            }

            if (email.isEmpty()) {
                tv_email.text = getString(R.string.email_not_empty)
                tv_email.visibility = View.VISIBLE
                canSubmit = false
            }

            if (mobile.isEmpty()) {
                tv_mobile.text = getString(R.string.please_enter_mobile)
                tv_mobile.visibility = View.VISIBLE
                canSubmit = false
            }

            if (street.isEmpty()) {
                tv_street.text = getString(R.string.please_enter_street)
                tv_street.visibility = View.VISIBLE
                canSubmit = false
            }

            if (state.isEmpty()) {
                tv_state.text = getString(R.string.please_enter_state)
                tv_state.visibility = View.VISIBLE
                canSubmit = false
            }

            if (city.isEmpty()) {
                tv_city.text = getString(R.string.please_enter_city)
                tv_city.visibility = View.VISIBLE
                canSubmit = false
            }

            if (zip.isEmpty()) {
                tv_zip.text = getString(R.string.please_enter_zip)
                tv_zip.visibility = View.VISIBLE
                canSubmit = false
            }

            // Last gate before submitting: any error label still visible blocks it, including
            // regex or length errors left by the live listeners on fields that aren't empty.
            // The optional apartment line shows tv_apt only for invalid characters, never for empty.
            arrayListOf(R.id.tv_card_number, R.id.tv_myc, R.id.tv_name, R.id.tv_email, R.id.tv_mobile,
                    R.id.tv_street, R.id.tv_apt, R.id.tv_state, R.id.tv_city, R.id.tv_zip).forEach{
                if(findViewById<TextView>(it).visibility == View.VISIBLE)
                {
                    canSubmit = false
                }
            }

            if(!canSubmit)
            {
                return@click
            }

            val card = CreditCard()

            card.cardNumber = number
            card.expireMonth = mm
            card.expireYear = yy
            card.cvvCode = cvv
            card.firstName = firstName
            card.lastName = lastName
            card.email = email

            card.street1 = street
            // The apartment line is optional; an invalid one was stopped above by tv_apt.
            card.street2 = et_apt.text.toString().trim()

            card.countryCode = mCurCountry
            card.state = state
            card.city = city

            // Picker codes win over typed text: with mCurState empty and "Ontario" typed,
            // provinceCode is "Ontario"; with a picked code it is that code. City follows the same
            // rule.
            card.provinceCode = if(mCurState.isNotEmpty()) mCurState else state
            card.cityCode = if(mCurCity.isEmpty()) city else mCurCity

            card.postalCode = zip
            card.phone = mobile
            // saveCard is a string, so the switch state is sent as "true" or "false".
            card.saveCard = if(sc_save.isChecked) "true" else "false"

            // send receives the finished card, and the screen then closes.
            send(card)
            finish()
        }
    }

    override fun onClick(v: View) {
        // Both pickers pass the current codes and full names down, and their results come back
        // under the same code 101 to onActivityResult.
        when (v.id) {
            R.id.et_state -> {
                startActivityForResult<AddressCheckActivity>(101,
                        "from" to "state", "country" to mCurCountry,
                        "country_full" to mCountryFullName,
                        "state" to mCurState, "state_full" to mStateFullName)
            }
            R.id.et_city -> {
                startActivityForResult<AddressCheckActivity>(101, "from" to "city", "country" to mCurCountry,
                        "state" to mCurState, "city" to mCurCity,
                        "country_full" to mCountryFullName, "state_full" to mStateFullName,
                        "city_full" to mCityFullName)
            }
        }
    }

    /**
     * Stores the list, then finds the region whose value equals mCurCountry and takes its text as
     * the country's display name.
     */
    private fun getRegion(data: List<Region>) {
        regions = data
        data.forEach {
            if (it.value == mCurCountry) {
                mCountryFullName = it.text
                postMatchStr = Constant.postMap[mCurCountry] ?: Constant.postOtherMatchStr
                et_country.setText(mCountryFullName)
                // needChildren turns the state field into a picker trigger; when it is false the
                // field is left as it was.
                if (it.needChildren) {
                    et_state.isFocusable = false
                    et_state.setOnClickListener(this)
                    iv_state.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun startObserve() {
        // Both observers dismiss the loading dialog that initData shows, and an error message is
        // shown as a short Toast.
        viewModel.mRegions.observe(this, Observer {
            dialog.dismiss()
            getRegion(it)
        })
        viewModel.mMsg.observe(this, Observer {
            dialog.dismiss()
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        })
    }

}
