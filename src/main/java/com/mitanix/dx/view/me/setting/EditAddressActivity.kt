/*
 * Runs a form for adding or editing a shipping address, checking each field as it changes and
 * sending the result back to the caller once it is saved. On start it asks the view model for the
 * top-level regions. The shared region observer finds the current country, picks its postal-code
 * pattern and turns the state field into a picker when that country has children. In edit mode it
 * then asks for that country's states, so the city can become a picker too. Picks from
 * AddressCheckActivity come back through onActivityResult and change the codes, names and field
 * modes. Saving runs checkAddress, which copies the fields into address, and the save observer
 * returns address with its new ID.
 */
package com.mitanix.dx.view.me.setting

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
import com.mitanix.dx.other.Constant
import com.mitanix.dx.other.click
import com.mitanix.dx.other.setTextChangeListener
import com.mitanix.dx.other.setVisible
import com.mitanix.dx.utils.Preference
import com.mitanix.dx.vm.AddressViewModel

import kotlinx.android.synthetic.main.activity_edit_address.*

import org.jetbrains.anko.startActivityForResult

/**
 * Implements View.OnClickListener so that et_state and et_city can take `this` once they become
 * pickers. Country, state and city picks all use request code 101, so one branch of
 * onActivityResult handles every pick.
 */
class EditAddressActivity : BaseVMActivity<AddressViewModel>(), View.OnClickListener {

    override fun getLayoutId(): Int = R.layout.activity_edit_address

    /**
     * shipTo only seeds mCurCountry. customerId must parse as an Int when a new address is saved,
     * because the save handler calls toInt on it.
     */
    private var shipTo by Preference("ship_to", "US")
    private var customerId by Preference("customer_id", "")

    /**
     * Assigned only inside the intent.extras block of initView. Saving, picker results and the
     * save observer all need it, so the activity must be started with extras.
     */
    private lateinit var address: Address

    /**
     * Starts at 0 and becomes 1 only in edit mode, just before the state request, so the shared
     * mRegions observer can tell which reply it is reading.
     */
    private var level = 0           // 0: 请求得到所有国家，1：请求得到某个国家的所有州/省
    /**
     * The mCur* values hold region codes and the *FullName values hold the names shown in the
     * fields. They start from shipTo, then are replaced by the loaded address or a picker result.
     */
    private var mCurCountry = shipTo
    private var mCurState = ""
    private var mCurCity = ""
    /**
     * checkAddress compares these names with the typed text to decide whether a picked code still
     * applies.
     */
    private var mCountryFullName = ""
    private var mStateFullName = ""
    private var mCityFullName = ""
    /**
     * Overwritten by the "isAdd" extra. Bundle.getBoolean gives false for a missing key, so extras
     * without it open in edit mode.
     */
    private var isAdd = true
    /**
     * Recomputed from Constant.postMap every time the country changes. Countries not in the map
     * fall back to postOtherMatchStr.
     */
    private var postMatchStr = Constant.postOtherMatchStr

    /**
     * Both arguments are empty, which asks for the country list that the level 0 branch reads. Any
     * of the three observers dismisses the dialog.
     */
    override fun initData() {
        dialog.show()
        mViewModel.getRegion("", "")
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        // Passes the current code and name so the picker can show the current choice.
        et_country.click {
            startActivityForResult<AddressCheckActivity>(101,
                "from" to "country",
                "country" to mCurCountry,
                "country_full" to mCountryFullName)
        }
        // checkAddress fills address even when it fails. Only on success does this set customerID
        // (new addresses only), isDefault as 1 or 0 from the switch and the country name, and then
        // save.
        tv_save.click {
            if (checkAddress()) {
                if (isAdd) { address.customerID = customerId.toInt() }
                address.isDefault = if (switchCompat.isChecked) 1 else 0
                address.country = et_country.text.toString().trim()
                mViewModel.saveAddress(address)
            }
        }

        // Each field listener first hides its error and then shows only the first rule that fails.
        // Here the order is empty, then pattern, then length over 50, so a 60-character name that
        // also fails the pattern shows only the invalid-character message. The empty case comes
        // first, so it.last() always has a character. It reports the last character whatever
        // position the rejected one has.
        et_first_name.setTextChangeListener {
            tv_first_name.visibility = View.GONE
            when {
                it.isEmpty() -> {
                    tv_first_name.text = getString(R.string.please_enter_first_name)
                    tv_first_name.visibility = View.VISIBLE
                }
                !Constant.nameMatchStr.matches(it) -> {
                    tv_first_name.text = getString(R.string.please_enter_english) + ", " +
                            getString(R.string.invalid_character) + ": " + it.last()
                    tv_first_name.visibility = View.VISIBLE
                }
                it.length > 50 -> {
                    tv_first_name.text = getString(R.string.no_more_than_50)
                    tv_first_name.visibility = View.VISIBLE
                }
            }
        }

        // Same rules and order as the first name, using its own error view.
        et_last_name.setTextChangeListener {
            tv_last_name.visibility = View.GONE
            when {
                it.isEmpty() -> {
                    tv_last_name.text = getString(R.string.please_enter_last_name)
                    tv_last_name.visibility = View.VISIBLE
                }
                !Constant.nameMatchStr.matches(it) -> {
                    tv_last_name.text = getString(R.string.please_enter_english) + ", " +
                            getString(R.string.invalid_character) + ": " + it.last()
                    tv_last_name.visibility = View.VISIBLE
                }
                it.length > 50 -> {
                    tv_last_name.text = getString(R.string.no_more_than_50)
                    tv_last_name.visibility = View.VISIBLE
                }
            }
        }

        // Mobile has no length limit, and its message leaves out the English-only prefix.
        et_mobile.setTextChangeListener {
            tv_mobile.visibility = View.GONE
            when {
                it.isEmpty() -> {
                    tv_mobile.text = getString(R.string.please_enter_mobile)
                    tv_mobile.visibility = View.VISIBLE
                }
                !Constant.phoneMatchStr.matches(it) -> {
                    tv_mobile.text = getString(R.string.invalid_character) + ": " + it.last()
                    tv_mobile.visibility = View.VISIBLE
                }
            }
        }

        // The checks here are separate ifs, not a when, so a pattern error and truncation can both
        // happen. Pasting 120 characters cuts the text to the first 100 and puts the cursor at the
        // end.
        et_street.setTextChangeListener {
            tv_street.visibility = View.GONE
            if (it.isEmpty()) {
                tv_street.text = getString(R.string.please_enter_street)
                tv_street.visibility = View.VISIBLE
                return@setTextChangeListener
            }
            if (!Constant.streetMatchStr.matches(it)) {
                tv_street.text = getString(R.string.please_enter_english) + ", " +
                        getString(R.string.invalid_character) + ": " + it.last()
                tv_street.visibility = View.VISIBLE
            }
            if (it.length > 100) {
                et_street.setText(it.substring(0, 100))
                et_street.setSelection(100)
            }
        }

        // Apartment is optional: empty text clears the error and stops.
        et_apt.setTextChangeListener {
            tv_apt.visibility = View.GONE
            if (it.isEmpty()) return@setTextChangeListener
            if (!Constant.streetMatchStr.matches(it)) {
                tv_apt.text = getString(R.string.please_enter_english) + ", " +
                        getString(R.string.invalid_character) + ": " + it.last()
                tv_apt.visibility = View.VISIBLE
            }
            if (it.length > 100) {
                et_apt.setText(it.substring(0, 100))
                et_apt.setSelection(100)
            }
        }

        // State and city share cityMatchStr and have no length limit.
        et_state.setTextChangeListener {
            tv_state.visibility = View.GONE
            when {
                it.isEmpty() -> {
                    tv_state.text = getString(R.string.please_enter_state)
                    tv_state.visibility = View.VISIBLE
                }
                !Constant.cityMatchStr.matches(it) -> {
                    tv_state.text = getString(R.string.please_enter_english) + ", " +
                            getString(R.string.invalid_character) + ": " + it.last()
                    tv_state.visibility = View.VISIBLE
                }
            }
        }

        et_city.setTextChangeListener {
            tv_city.visibility = View.GONE
            when {
                it.isEmpty() -> {
                    tv_city.text = getString(R.string.please_enter_city)
                    tv_city.visibility = View.VISIBLE
                }
                !Constant.cityMatchStr.matches(it) -> {
                    tv_city.text = getString(R.string.please_enter_english) + ", " +
                            getString(R.string.invalid_character) + ": " + it.last()
                    tv_city.visibility = View.VISIBLE
                }
            }
        }

        // The pattern depends on the current country. The over-15 check is reached only when the
        // pattern matches.
        et_zip.setTextChangeListener {
            tv_zip.visibility = View.GONE
            when {
                it.isEmpty() -> {
                    tv_zip.text = getString(R.string.please_enter_zip)
                    tv_zip.visibility = View.VISIBLE
                }
                !postMatchStr.matches(it) -> {
                    // Only these four country codes get a format hint. Any other code gets the
                    // bare message.
                    val example = when(mCurCountry) {
                        "JP" -> "123-1234"
                        "BR" -> "12345 \u300112345-123"
                        "US" -> "12345"
                        "GB" -> "123 123"
                        else -> ""
                    }
                    tv_zip.text = if (example.isEmpty()) getString(R.string.please_enter_correct_code)
                    else getString(R.string.please_enter_correct_code) + "," + getString(R.string.such_as) + ": $example"
                    tv_zip.visibility = View.VISIBLE
                }
                it.length > 15 -> {
                    tv_zip.text = getString(R.string.no_more_than)
                    tv_zip.visibility = View.VISIBLE
                }
            }
        }

        // CPF is required only while the country code is "BR". Any non-empty value up to 15
        // characters passes, because no pattern is checked.
        et_cpf.setTextChangeListener {
            tv_cpf.visibility = View.GONE
            when {
                (mCurCountry == "BR" && it.isEmpty()) -> {
                    tv_cpf.text = getString(R.string.cpf)
                    tv_cpf.visibility = View.VISIBLE
                }
                it.length > 15 -> {
                    tv_cpf.text = getString(R.string.no_more_than)
                    tv_cpf.visibility = View.VISIBLE
                }
            }
        }

        // 取出 address
        intent.extras?.let {
            // The toolbar title follows the mode. In edit mode a missing "address" extra falls
            // back to a new Address.
            isAdd = it.getBoolean("isAdd")
            setupToolbar(toolbar, true,
                    getString(if (isAdd) R.string.add_new_address else R.string.edit_shipping_address))
            if (isAdd) address = Address()
            else {
                address = it.getParcelable<Address>("address") ?: Address()
                address.let {
                    mCurCountry = it.countryCode
                    mCurState = it.provinceCode
                    mCurCity = it.cityCode
                    mCountryFullName = it.country
                    mStateFullName = it.province
                    mCityFullName = it.city
                    // The switch is only ever turned on here, so a non-default address keeps the
                    // switch's initial state.
                    if (it.isDefault == 1) switchCompat.isChecked = true
                    // The pattern is chosen before the fields are filled, so the zip check uses
                    // this country's format from the start.
                    postMatchStr = Constant.postMap[mCurCountry] ?: Constant.postOtherMatchStr

                    et_first_name.setText(it.firstName)
                    et_last_name.setText(it.lastName)
                    // Phone is preferred over mobile. Saving writes the same value to both.
                    et_mobile.setText(if (it.phone.isNotEmpty()) it.phone else it.mobile)
                    et_street.setText(it.street1)
                    et_apt.setText(it.street2)
                    et_country.setText(mCountryFullName)
                    et_state.setText(mStateFullName)
                    et_city.setText(mCityFullName)
                    et_zip.setText(it.postalCode)
                    // The CPF field is shown only for BR addresses.
                    if (mCurCountry == "BR") {
                        et_cpf.setVisible(true)
                        et_cpf.setText(it.cpf)
                    }
                }
            }
        }
    }

    /**
     * Runs every empty-field check instead of stopping at the first, so every missing field gets
     * its message at once.
     */
    private fun checkAddress(): Boolean {
        var isTure = true

        val firstName = et_first_name.text.toString().trim()
        if (firstName.isEmpty()) {
            tv_first_name.text = getString(R.string.please_enter_first_name)
            tv_first_name.visibility = View.VISIBLE
            isTure = false
        }
        val lastName = et_last_name.text.toString().trim()
        if (lastName.isEmpty()) {
            tv_last_name.text = getString(R.string.please_enter_last_name)
            tv_last_name.visibility = View.VISIBLE
            isTure = false
        }
        val phone = et_mobile.text.toString().trim()
        if (phone.isEmpty()) {
            tv_mobile.text = getString(R.string.please_enter_mobile)
            tv_mobile.visibility = View.VISIBLE
            isTure = false
        }
        val street = et_street.text.toString().trim()
        if (street.isEmpty()) {
            tv_street.text = getString(R.string.please_enter_street)
            tv_street.visibility = View.VISIBLE
            isTure = false
        }
        val state = et_state.text.toString().trim()
        if (state.isEmpty()) {
            tv_state.text = getString(R.string.please_enter_state)
            tv_state.visibility = View.VISIBLE
            isTure = false
        }
        val city = et_city.text.toString().trim()
        if (city.isEmpty()) {
            tv_city.text = getString(R.string.please_enter_city)
            tv_city.visibility = View.VISIBLE
            isTure = false
        }
        val zip = et_zip.text.toString().trim()
        if (zip.isEmpty()) {
            tv_zip.text = getString(R.string.please_enter_zip)
            tv_zip.visibility = View.VISIBLE
            isTure = false
        }
        val cpf = et_cpf.text.toString().trim()
        if (mCurCountry == "BR" && cpf.isEmpty()) {
            tv_cpf.text = getString(R.string.cpf)
            tv_cpf.visibility = View.VISIBLE
            isTure = false
        }

        // The checks above catch only empty fields. Pattern and length errors exist only as
        // visible error views set by the listeners, including the optional apartment, so this scan
        // adds them to the result.
        if (listOf(R.id.tv_first_name, R.id.tv_last_name, R.id.tv_mobile, R.id.tv_street, R.id.tv_apt, R.id.tv_state,
                        R.id.tv_city, R.id.tv_zip, R.id.tv_cpf).any { findViewById<TextView>(it).visibility == View.VISIBLE })
            isTure = false

        // Values are copied even when the check fails, so address keeps the partial edits for the
        // next attempt.
        address.firstName = firstName
        address.lastName = lastName
        address.phone = phone
        address.mobile = phone
        address.street1 = street
        address.street2 = et_apt.text.toString().trim()
        address.province = state
        address.city = city
        address.postalCode = zip
        // Codes set by a picker or a loaded address are kept while their name is shown. A blank
        // code, or a free-text state or city typed anew, takes the typed name as its code.
        if (address.countryCode.isEmpty()) address.countryCode = mCurCountry
        if (address.provinceCode.isEmpty() || state != mStateFullName) address.provinceCode = state
        if (address.cityCode.isEmpty() || city != mCityFullName) address.cityCode = city
        // A blank CPF field leaves any previously loaded CPF in place.
        if (cpf.isNotEmpty()) address.cpf = cpf

        return isTure
    }

    /**
     * Any pick missing from the result becomes "". The codes go straight into address, while the
     * names only fill the fields.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            mCurCountry = data?.getStringExtra("country") ?: ""
            mCurState = data?.getStringExtra("state") ?: ""
            mCurCity = data?.getStringExtra("city") ?: ""
            mCountryFullName = data?.getStringExtra("country_full") ?: ""
            mStateFullName = data?.getStringExtra("state_full") ?: ""
            mCityFullName = data?.getStringExtra("city_full") ?: ""
            postMatchStr = Constant.postMap[mCurCountry] ?: Constant.postOtherMatchStr

            address.countryCode = mCurCountry
            address.provinceCode = mCurState
            address.cityCode = mCurCity

            et_country.setText(mCountryFullName)

            // The CPF field is shown on switching to BR but never hidden again here; another
            // country, which needs no CPF, drops a CPF error left from BR.
            if (mCurCountry == "BR") et_cpf.setVisible(true) else tv_cpf.setVisible(false)

            et_state.setText(mStateFullName)

            // With no state name, the state becomes a plain text field with no arrow, and
            // checkAddress later uses the typed text as its code. With a name, the field becomes a
            // picker handled by onClick.
            if (mStateFullName.isEmpty()) {
                et_state.isClickable = false
                et_state.isFocusable = true
                et_state.isFocusableInTouchMode = true
                et_state.setOnClickListener(null)
                et_state.setOnLongClickListener(null)
                iv_state.visibility = View.GONE
            } else {
                et_state.isClickable = true
                et_state.isFocusable = false
                et_state.isFocusableInTouchMode = false
                et_state.setOnClickListener(this)
                iv_state.visibility = View.VISIBLE
            }
            // City follows the same rule as state, based on the returned city name.
            et_city.setText(mCityFullName)
            if (mCityFullName.isEmpty()) {
                et_city.isClickable = false
                et_city.isFocusable = true
                et_city.isFocusableInTouchMode = true
                et_city.setOnClickListener(null)
                et_city.setOnLongClickListener(null)
                iv_city.visibility = View.GONE
            } else {
                et_city.isClickable = true
                et_city.isFocusable = false
                et_city.isFocusableInTouchMode = false
                et_city.setOnClickListener(this)
                iv_city.visibility = View.VISIBLE
            }

        }
        // Every request code is passed on to the superclass, whether or not it was handled here.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Each picker gets the codes and names above it. The city picker also gets the state, so it
     * can list that state's cities.
     */
    override fun onClick(v: View) {
        when(v.id) {
            R.id.et_state -> {
                startActivityForResult<AddressCheckActivity>(101,
                        "from" to "state",
                        "country" to mCurCountry,
                        "country_full" to mCountryFullName,
                        "state" to mCurState,
                        "state_full" to mStateFullName)
            }
            R.id.et_city -> {
                startActivityForResult<AddressCheckActivity>(101,
                        "from" to "city",
                        "country" to mCurCountry,
                        "state" to mCurState,
                        "city" to mCurCity,
                        "country_full" to mCountryFullName,
                        "state_full" to mStateFullName,
                        "city_full" to mCityFullName)
            }
        }
    }

    /**
     * mRegions carries both countries and states, and level decides how each reply is read. In add
     * mode level stays 0, so only the country is matched.
     */
    override fun startObserve() {
        // 获取地区信息
        mViewModel.mRegions.observe(this, Observer {
            dialog.dismiss()
            when (level) {
                0 -> {
                    // 国家
                    it.forEach {
                        // Only the entry whose code equals mCurCountry changes the form. If no
                        // entry matches, the country field keeps its earlier text.
                        if (it.value == mCurCountry) {
                            mCountryFullName = it.text
                            postMatchStr = Constant.postMap[mCurCountry] ?: Constant.postOtherMatchStr
                            et_country.setText(mCountryFullName)
                            if (mCurCountry == "BR") et_cpf.setVisible(true)
                            if (it.needChildren) {
                                et_state.isFocusable = false  // 需要跳转到另外一个页面
                                et_state.setOnClickListener(this)
                                iv_state.visibility = View.VISIBLE
                                // Only edit mode loads the saved country's states. This lets the
                                // level 1 branch decide whether the saved state should turn the
                                // city into a picker.
                                if (!isAdd) {
                                    level = 1
                                    mViewModel.getRegion("", mCurCountry)
                                }
                            }
                        }
                    }
                }
                1 -> {
                    // 州/省
                    it.forEach {
                        // The city becomes a picker only when the saved state is found and has
                        // children.
                        if (it.value == mCurState && it.needChildren) {
                            et_city.isFocusable = false
                            et_city.setOnClickListener(this)
                            iv_city.visibility = View.VISIBLE
                        }
                    }
                }
            }
        })

        // 保存新增的地址
        mViewModel.mSaveAddress.observe(this, Observer {
            // The reply is the address ID. It is stored on address, which goes back to the caller
            // as the "address" extra with RESULT_OK.
            dialog.dismiss()
            address.addressID = it
            var intent = Intent()
            intent.putExtra("address", address)
            setResult(Activity.RESULT_OK, intent)
            finish()
        })

        // An error message dismisses the dialog and shows a toast but leaves the form open, so the
        // user can correct it and save again.
        mViewModel.mMsg.observe(this, Observer {
            dialog.dismiss()
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        })
    }
}
