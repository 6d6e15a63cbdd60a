/*
 * Runs the checkout screen as a chain of view-model calls and observers. initData asks for
 * addresses; the address observer picks one or falls back to the saved ship-to country, and the
 * cart then loads for that country. The cart observer loads payment types and flattens the cart
 * into header, product and coupon rows with a grand total. The order button checks the address and
 * payment choice before placing the order. The order result is turned into a pay request, and the
 * returned URL opens a web page. The chosen address, payment fields, card and currency are shared
 * across these steps and read when the order is placed and paid.
 */
package com.mitanix.dx.view.cart

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.mitanix.dx.R
import com.mitanix.dx.base.BaseVMActivity
import com.mitanix.dx.model.Address
import com.mitanix.dx.model.Cart
import com.mitanix.dx.model.CreditCard
import com.mitanix.dx.model.Message
import com.mitanix.dx.model.PayType
import com.mitanix.dx.model.Tariff
import com.mitanix.dx.other.Constant
import com.mitanix.dx.other.click
import com.mitanix.dx.other.receive
import com.mitanix.dx.other.sendTag
import com.mitanix.dx.other.setVisible
import com.mitanix.dx.utils.PayUtil
import com.mitanix.dx.utils.Preference
import com.mitanix.dx.view.adapter.CheckoutAdapter
import com.mitanix.dx.view.adapter.OrderConfirmItem
import com.mitanix.dx.view.me.AddCreditCardActivity
import com.mitanix.dx.view.me.setting.AddressBookActivity
import com.mitanix.dx.view.me.setting.EditAddressActivity
import com.mitanix.dx.view.widget.pop.CreditCardPopup
import com.mitanix.dx.view.widget.pop.PaymentPopup
import com.mitanix.dx.view.widget.pop.PaymentSelect
import com.mitanix.dx.vm.PayViewModel
import com.lxj.xpopup.XPopup
import kotlinx.android.synthetic.main.activity_checkout.*
import kotlinx.android.synthetic.main.layout_checkout_head.view.*
import kotlinx.coroutines.ExperimentalCoroutinesApi
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

/**
 * Every result from the address and card screens comes back under request code 1.
 */
class CheckoutActivity : BaseVMActivity<PayViewModel>() {
    override fun getLayoutId(): Int = R.layout.activity_checkout
    /**
     * Stays null until setAddress runs; checkAddress returns true for null, so the order button
     * tests for null first.
     */
    private var address: Address? = null
    private var creditCard: CreditCard? = null
    private lateinit var head: View
    /**
     * Set to true only by a user tap on the pay row or the order button, and never reset, so from
     * then on every card chosen in the popup goes through the order button again.
     */
    private var isPayment = false
    /**
     * Passed unchanged to the cart, order and pay calls; it is "0" when the intent has no such
     * extra.
     */
    private var isBuyNow = "0"

    /**
     * Saved in preferences with "US" as the default; used as the country whenever no address is
     * selected.
     */
    private var shipTo: String by Preference("ship_to", "US")

    /**
     * Two-decimal string written by getCheckoutInit and shown after the currency in tv_all_total.
     */
    private var totalAmount = ""
    /**
     * Filled from the first product of the first store each time a cart arrives.
     */
    private var currency = ""
    private var channelName = ""
    private var payName = ""
    private var bankOrBic = ""
    /**
     * Replaced in place by the pay-type observer; selectPayment hands the popup the list as it
     * stands at that moment.
     */
    private var payTypeList = mutableListOf<PayType>()

    private val checkoutAdapter: CheckoutAdapter by lazy {
        CheckoutAdapter()
    }

    @SuppressLint("InflateParams")
    @ExperimentalCoroutinesApi
    override fun initView() {
        initToolbar(toolbar, true, getString(R.string.checkout))
        // Inflated without a parent because the adapter, not a layout, attaches it as its header.
        head = layoutInflater.inflate(R.layout.layout_checkout_head, null)
        isBuyNow = intent.getStringExtra("isBuyNow") ?: "0"
        checkoutAdapter.addHeaderView(head)
        checkoutAdapter.bindToRecyclerView(rv)

        // Only shown while no address exists, so it always opens the add form.
        head.tv_address.click {
            startActivityForResult<EditAddressActivity>(1, "isAdd" to true)
        }
        head.cls_pay.click {
            isPayment = true
            selectPayment()
        }
        // Opens the add form when there is no address and the address book otherwise; both reply
        // under code 1.
        head.tv_change.click {
            if (address == null) {
                startActivityForResult<EditAddressActivity>(1, "isAdd" to true)
            } else {
                startActivityForResult<AddressBookActivity>(1)
            }
        }

        // Checks run in order and stop at the first one that fails: an empty list, no address, an
        // invalid address, which opens the fix dialog, no payment method, which opens the popup,
        // and a missing card for CreditCard. Only after all of them does it place the order.
        tv_order.click {
            if (checkoutAdapter.data.isEmpty()) return@click
            if (address == null) {
                toast(getString(R.string.choose_address_suggest))
                return@click
            }
            if (!checkAddress()) {
                showDialog()
                return@click
            }
            if (payName.isEmpty()) {
                selectPayment()
                return@click
            }
            if (payName == "CreditCard" && creditCard == null) {
                // The card fetch ends in the card observer; the chosen card then reaches
                // receive<CreditCard>, which taps this button again.
                isPayment = true
                dialog.show()
                mViewModel.getCreditCard(channelName)
                return@click
            }
            placeOrder()
        }

        // Card chosen in the credit card popup
        receive<CreditCard> {
            creditCard = it
            // isPayment is set by the pay row or the order button and is not cleared, so after
            // either tap every card received goes through the order button's checks and then
            // places the order.
            if (isPayment) {
                tv_order.performClick()
            }
        }
        // Payment method chosen in the payment popup
        receive<PaymentSelect> {
            channelName = it.channelName
            payName = it.payName
            bankOrBic = it.bankOrBic
            // The pay row shows the raw payName string the popup sent.
            head.tv_pay.text = payName
            head.tv_pay_change.setVisible(true)
            // Saved cards are fetched as soon as CreditCard is chosen, so creditCard can be set
            // before the order button is pressed.
            if (payName == "CreditCard") {
                dialog.show()
                mViewModel.getCreditCard(channelName)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only RESULT_OK results are handled, and only request code 1 carries an address.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            1 -> {
                // A result without an "address" extra leaves the current address and cart as they
                // are.
                val addr = data?.getParcelableExtra<Address>("address")
                if (addr != null) {
                    setAddress(addr)
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Returns false at the first field that fails its pattern. Brazilian addresses also need a
     * non-empty cpf, and an empty street2 is accepted, while a filled one must match the street
     * pattern.
     */
    private fun checkAddress(): Boolean {
        address?.let { addr ->
            if (addr.countryCode == "BR") {
                if (addr.cpf.isEmpty()) {
                    return false
                }
            }
            if (!addr.firstName.matches(Constant.nameMatchStr)) {
                return false
            }
            if (!addr.lastName.matches(Constant.nameMatchStr)) {
                return false
            }
            if (!addr.mobile.matches(Constant.phoneMatchStr)) {
                return false
            }
            if (!addr.street1.matches(Constant.streetMatchStr)) {
                return false
            }
            if (addr.street2.isNotEmpty()) {
                if (!addr.street2.matches(Constant.streetMatchStr)) {
                    return false
                }
            }

            if (!addr.province.matches(Constant.cityMatchStr)) {
                return false
            }
            if (!addr.city.matches(Constant.cityMatchStr)) {
                return false
            }
            // The postal pattern is looked up by country code; a code that is not a key in postMap
            // falls back to postOtherMatchStr.
            if (!addr.postalCode.matches(
                    Constant.postMap[addr.countryCode]
                        ?: Constant.postOtherMatchStr
                )
            ) {
                return false
            }
        }
        return true
    }

    // Item types: 1 store header, 2 product, 3 store coupon, 4 order coupon total
    @SuppressLint("SetTextI18n")
    private fun getCheckoutInit(data: Cart) {
        val newData = mutableListOf<OrderConfirmItem>()
        // Per store, couponPrice adds every product coupon and then the store coupon. For example,
        // product coupons of 1.50 and empty plus a store coupon of 3 give 4.50. couponAllPrice
        // sums these over all stores.
        var couponAllPrice = 0f
        data.data.forEach { item ->
            var couponPrice = 0f

            val vendor = OrderConfirmItem().apply {
                type = OrderConfirmItem.STORE_NAME
                storeID = item.storeInfo.storeId
                storeName = item.storeInfo.storeName
            }
            newData.add(vendor)
            item.productInfo.forEach { product ->
                newData.add(OrderConfirmItem().apply {
                    type = OrderConfirmItem.PRODUCT
                    productID = product.productID
                    skuID = product.skuID
                    storeID = product.storeID
                    productTitle = product.productTitle
                    productImg = product.productImg
                    productPrice = product.productPrice
                    attrsDesc = product.attrsDesc
                    qty = product.qty
                    shippingModel = product.shippingMoel
                    shippingFee = product.shippingFee
                    shippingFeeType = product.shippingFeeType
                    shippModelStatusType = product.shippModelStatusType
                    currencyValue = data.currencyCode
                    currencyCode = product.currency
                    // Price times quantity as a Float string, for example "9.99" times 2 gives
                    // "19.98".
                    subtotal = (product.productPrice.toFloat() * product.qty).toString()
                    productCouponHint = product.useCoupon.coupon.name
                    val couponP = product.useCoupon.coupon.discountPrice
                    // An empty discountPrice counts as 0; any other text is parsed with toFloat.
                    storeCoupon = if (couponP.isEmpty()) {
                        0f
                    } else {
                        couponP.toFloat()
                    }
                    couponPrice += storeCoupon
                })
            }
            val coupon = OrderConfirmItem().apply {
                type = OrderConfirmItem.TOTAL
                storeID = item.storeInfo.storeId
                storeCouponHint = item.useCoupon.coupon.name
                val couponP = item.useCoupon.coupon.discountPrice
                storeCoupon = if (couponP.isEmpty()) {
                    0f
                } else {
                    couponP.toFloat()
                }
                couponPrice += storeCoupon
                currencyValue = data.currencyCode
            }
            newData.add(coupon)
            couponAllPrice += couponPrice

        }
        // Added last, so data.last() later reads this row's currencyValue for the total label.
        val couponEnd = OrderConfirmItem().apply {
            type = OrderConfirmItem.ALL_TOTAL
            storeCoupon = couponAllPrice
            currencyValue = data.currencyCode
        }
        newData.add(couponEnd)

        checkoutAdapter.setNewData(newData)
        if (checkoutAdapter.data.isNotEmpty()) {
            // A single row with shippModelStatusType 3 hides the confirm bar and shows the hint
            // instead.
            val cantOrder = checkoutAdapter.data.find { it.shippModelStatusType == 3 }
            rl_confirm.setVisible(cantOrder == null)
            head.tv_hint.setVisible(cantOrder != null)
            val allCoupon = checkoutAdapter.data.find { it.type == OrderConfirmItem.ALL_TOTAL }
                ?.storeCoupon ?: 0f
            var shipPrice = 0f
            var mainPrice = 0f
            checkoutAdapter.data.filter { it.type == OrderConfirmItem.PRODUCT }
                .forEach {
                    // Only products with shippingFeeType 2 add their shippingFee; each TOTAL row
                    // then adds its nocFreight.
                    shipPrice += if (it.shippingFeeType == 2) {
                        it.shippingFee.toFloat()
                    } else {
                        0f
                    }
                    mainPrice += it.subtotal.toFloat()
                }
            checkoutAdapter.data.filter { it.type == OrderConfirmItem.TOTAL }
                .forEach {
                    shipPrice += it.nocFreight
                }
            // For example, products 19.98, shipping 5.00 and coupons 4.50 give 19.98 + 5.00 − 4.50
            // = 20.48, formatted as "20.48".
            totalAmount = "%1.2f".format(mainPrice + shipPrice - allCoupon)
            tv_all_total.text =
                checkoutAdapter.data.last().currencyValue + totalAmount
        }
    }

    /**
     * Builds one Message per product row with that row's message text, and one Tariff per store
     * header row. The order button only calls this once an address is set.
     */
    private fun placeOrder() {
        val msg = mutableListOf<Message>()
        checkoutAdapter.data.filter { it.type == OrderConfirmItem.PRODUCT }.forEach {
            msg.add(Message(it.storeID, it.productID, it.skuID, it.message))
        }
        val tariff = mutableListOf<Tariff>()
        checkoutAdapter.data.filter { it.type == OrderConfirmItem.STORE_NAME }.forEach {
            tariff.add(Tariff(it.storeID))
        }

        dialog.show()
        mViewModel.placeOrder(
            currency,
            isBuyNow,
            address?.addressID.toString(),
            address?.cpf.toString(),
            address?.countryCode.toString(),
            msg,
            tariff
        )
    }

    /**
     * The pick comes back through receive<PaymentSelect>; bankOrBic passes the previous choice
     * into the popup.
     */
    private fun selectPayment() {
        val popup = XPopup.Builder(this)
            .asCustom(PaymentPopup(this)) as PaymentPopup
        popup.setData(payTypeList, bankOrBic)
        popup.show()
    }

    @SuppressLint("SetTextI18n")
    private fun setAddress(it: Address) {
        address = it
        head.tv_top.setVisible(false)
        head.tv_address.setVisible(false)
        head.csl_address.setVisible(true)
        head.tv_name.text =
            it.firstName + " " + it.lastName
        head.tv_city.text = (it.street1 +
                "," + (if (it.street2.isNotEmpty()) it.street2 + "," else "") + it.city)
        head.tv_state.text = it.province
        head.tv_country.text = it.country
        head.tv_zip.text = it.postalCode
        head.tv_phone.text = it.mobile

        checkoutAdapter.data.clear()
        checkoutAdapter.notifyDataSetChanged()
        mViewModel.getCheckoutListData(isBuyNow, it.countryCode)
        if (!checkAddress()) {
            showDialog()
        }
    }

    /**
     * Opens the edit form with the current address and isAdd false; the fixed address returns
     * under code 1.
     */
    private fun showDialog() {
        MaterialDialog(this).show {
            title(R.string.wrong_address)
            message(R.string.wrong_address_message)
            positiveButton(R.string.sure) {
                startActivityForResult<EditAddressActivity>(
                    1, "isAdd" to false, "address" to address
                )
            }
            lifecycleOwner(this@CheckoutActivity)
        }
    }

    /**
     * The loading dialog is dismissed by the pay-type, card, pay or message observers.
     */
    override fun initData() {
        dialog.show()
        mViewModel.getAddress()
    }

    @ExperimentalCoroutinesApi
    override fun startObserve() {
        mViewModel.run {
            // Prefers the address with isDefault 1, then the first one. With none, it shows the
            // add prompts and loads the cart for shipTo.
            mAddresses.observe(this@CheckoutActivity, Observer { list ->
                val addr = list.find { it.isDefault == 1 }
                if (addr != null) {
                    setAddress(addr)
                } else {
                    if (list.isNotEmpty()) {
                        setAddress(list[0])
                    } else {
                        head.tv_top.setVisible(true)
                        head.tv_address.setVisible(true)
                        mViewModel.getCheckoutListData(isBuyNow, shipTo)
                    }
                }
            })
            mCart.observe(this@CheckoutActivity, Observer {
                // Expects at least one store holding at least one product.
                currency = it.data[0].productInfo[0].currency

                // Pay types use the same country the cart was loaded for: the address country, or
                // shipTo.
                val countryCode = address?.countryCode ?: shipTo
                mViewModel.getPayType(
                    currency,
                    countryCode,
                    ""
                )

                getCheckoutInit(it)
            })
            // This observer is the normal end of the loading begun in initData.
            mPayType.observe(this@CheckoutActivity, Observer {
                dialog.dismiss()
                payTypeList.clear()
                payTypeList.addAll(it)
            })
            // A non-empty list opens the card popup, whose pick arrives through
            // receive<CreditCard>; an empty list opens the add-card screen with the current
            // address.
            mCreditCard.observe(this@CheckoutActivity, Observer {
                dialog.dismiss()
                if (it.isNotEmpty()) {
                    val popup = XPopup.Builder(this@CheckoutActivity)
                        .asCustom(CreditCardPopup(this@CheckoutActivity)) as CreditCardPopup
                    popup.setData(address, it)
                    popup.show()
                } else {
                    startActivity<AddCreditCardActivity>("address" to address)
                }
            })
            // The order result is combined with the stored payment choice, address, currency and
            // card into one pay string for submitPay.
            mPlaceOrder.observe(this@CheckoutActivity, Observer {
                sendTag("PlaceOrderEvent")
                fireBaseAnalytics.logEvent("add_payment_info", Bundle())

                mViewModel.submitPay(
                    PayUtil.getPayString(
                        payName,
                        address?.cpf ?: "",
                        bankOrBic,
                        address?.addressID.toString(),
                        address?.countryCode ?: "",
                        currency,
                        channelName,
                        isBuyNow,
                        it,
                        "",
                        creditCard
                    )
                )
            })
            // A non-empty result is used as the URL of the payment page, and this screen closes;
            // an empty one only dismisses the dialog.
            mSubmitPay.observe(this@CheckoutActivity, Observer {
                dialog.dismiss()
                if (it.isNotEmpty()) {
                    sendTag("PayEvent")
                    startActivity<PayWebActivity>("url" to it)
                    finish()
                }
            })
            // Any error message ends the loading state and is shown as a toast.
            mMsg.observe(this@CheckoutActivity, Observer {
                dialog.dismiss()
                toast(it)
            })
        }
    }
}
