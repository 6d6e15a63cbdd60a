/*
 * Loads checkout data (addresses, cart, payment types, saved cards, pay token) and places orders,
 * publishing each result to a LiveData for the UI to observe. Each request method uses the base
 * class's launch, runs one repository call on Dispatchers.IO, then passes the response to
 * executeResponse with two lambdas: one sets that request's LiveData, the other sets mMsg.
 * submitPay instead hands the request body to SubmitPayTask.
 */
package com.mitanix.dx.vm

import androidx.lifecycle.MutableLiveData
import com.mitanix.dx.base.BaseViewModel
import com.mitanix.dx.model.Address
import com.mitanix.dx.model.Cart
import com.mitanix.dx.model.CreditCard
import com.mitanix.dx.model.Message
import com.mitanix.dx.model.PayType
import com.mitanix.dx.model.Repository
import com.mitanix.dx.model.Tariff
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PayViewModel : BaseViewModel() {

    val mAddresses = MutableLiveData<List<Address>>()
    val mCart = MutableLiveData<Cart>()
    val mPlaceOrder = MutableLiveData<String>()
    val mPayType = MutableLiveData<List<PayType>>()
    val mCreditCard = MutableLiveData<List<CreditCard>>()
    val mSubmitPay = MutableLiveData<String>()
    val mPayToken = MutableLiveData<String>()
    /**
     * Shared by every request's failure lambda, so an observer cannot tell from this value alone
     * which call produced the message.
     */
    val mMsg = MutableLiveData<String>()

    /**
     * Created on first use, so no Repository exists until some request method runs.
     */
    internal val repository by lazy { Repository() }

    fun getAddress() {
        launch {
            // Only the repository call runs on the IO dispatcher; the LiveData assignments come
            // after withContext returns, back in launch's context, because the value setter must
            // be called on the main thread.
            val response = withContext(Dispatchers.IO) {
                repository.getAddress()
            }
            executeResponse(response, "getAddress", { mAddresses.value = response.data }, { mMsg.value = response.msg })
        }
    }

    fun getCheckoutListData(isBuyNow: String, shipTo: String) {
        launch {
            val response = withContext(Dispatchers.IO) {
                repository.getCheckoutListData(isBuyNow, shipTo)
            }
            executeResponse(response, "getCheckoutListData", { mCart.value = response.data }, { mMsg.value = response.msg })
        }
    }

    fun getPayToken(orderNumber: String) {
        launch {
            val response = withContext(Dispatchers.IO) {
                repository.getPayToken(orderNumber)
            }
            executeResponse(response, "getPayToken", { mPayToken.value = response.data }, { mMsg.value = response.msg })
        }
    }

    fun getPayType(currency: String, country: String, orderNumber: String) {
        launch {
            val response = withContext(Dispatchers.IO) {
                repository.getPayType(currency, country, orderNumber)
            }
            executeResponse(response, "getPayType", { mPayType.value = response.data }, { mMsg.value = response.msg })
        }
    }

    fun placeOrder(
        currency: String, isBuyNow: String, addressId: String,
        cpf: String, shipTo: String, message: List<Message>, tariff: List<Tariff>
    ) {
        launch {
            val response = withContext(Dispatchers.IO) {
                repository.placeOrder(currency, isBuyNow, addressId, cpf, shipTo, message, tariff)
            }
            executeResponse(response, "placeOrder", { mPlaceOrder.value = response.data }, { mMsg.value = response.msg })
        }
    }

    fun getCreditCard(channelName: String) {
        launch {
            val response = withContext(Dispatchers.IO) {
                repository.getCreditCard(channelName)
            }
            executeResponse(response, "getCreditCard", { mCreditCard.value = response.data }, { mMsg.value = response.msg })
        }
    }

    fun submitPay(body: String) {
        // The labeled this@PayViewModel passes the ViewModel itself, not the receiver of the
        // launch lambda.
        launch { SubmitPayTask(this@PayViewModel, body).run() }
    }
}
