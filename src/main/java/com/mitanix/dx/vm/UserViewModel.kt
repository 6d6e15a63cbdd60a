/*
 * UserViewModel runs account, profile, subscription, payment-card, coupon, notification, points
 * and wish-list requests for the UI through one shared Repository. Most public methods call
 * BaseViewModel's launch, run the Repository call inside withContext(Dispatchers.IO), then switch
 * to Dispatchers.Main to set LiveData values, which must happen on the main thread. A response
 * code of 200 sends the payload, or a fixed true, to the matching LiveData; any other code sends
 * the server's msg to mMsg. passwordFind, saveProfile, uploadImg and getNotificationList instead
 * pass the work to helpers, giving them this ViewModel. The names and customer id are kept through
 * Preference delegates, so they survive beyond this ViewModel.
 */
package com.mitanix.dx.vm

import androidx.lifecycle.MutableLiveData
import com.mitanix.dx.base.BaseViewModel
import com.mitanix.dx.model.Country
import com.mitanix.dx.model.CreditCard
import com.mitanix.dx.model.Lang
import com.mitanix.dx.model.MyCoupon
import com.mitanix.dx.model.Notification
import com.mitanix.dx.model.Points
import com.mitanix.dx.model.Product
import com.mitanix.dx.model.Repository
import com.mitanix.dx.model.User
import com.mitanix.dx.model.WishList
import com.mitanix.dx.utils.Preference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

class UserViewModel : BaseViewModel() {

    /**
     * Shared failure channel: each failure branch in this class writes the server message here, so
     * an observer cannot tell from this value alone which request failed.
     */
    val mMsg = MutableLiveData<String>()
    val mFcmTokenUpload = MutableLiveData<Boolean>()
    val mRegisterUser = MutableLiveData<User>()
    val mLoginUser = MutableLiveData<User>()
    val mTempId = MutableLiveData<Int>()
    val mChangPwd = MutableLiveData<String>()
    val mChangeEmail = MutableLiveData<String>()
    val mSaveProfile = MutableLiveData<Boolean>()
    val mUploadImg = MutableLiveData<String>()
    val mChangePassword = MutableLiveData<Boolean>()
    val mAddReports = MutableLiveData<Boolean>()
    val mLang = MutableLiveData<List<Lang>>()
    val mSubscribe = MutableLiveData<Int>()
    val mAddSubscribe = MutableLiveData<Boolean>()
    val mCancelSubscribe = MutableLiveData<Boolean>()
    val mCurrency = MutableLiveData<List<Country>>()
    val mCountry = MutableLiveData<List<Country>>()
    val mCouponList = MutableLiveData<List<MyCoupon>>()
    val mCreditCardList = MutableLiveData<List<CreditCard>>()
    val mDelCreditCard = MutableLiveData<Boolean>()
    val mNotifications = MutableLiveData<List<Notification>>()
    val mSetRead = MutableLiveData<Boolean>()
    val mPoints = MutableLiveData<Points>()
    val mWishList = MutableLiveData<List<WishList>>()
    val mWishListProduct = MutableLiveData<List<Product>>()
    /**
     * mDelWish, mDelWishList and mUpdateWishList carry back the list position the caller passed
     * in, not server data, so the UI can update the affected row at that index.
     */
    val mDelWish = MutableLiveData<Int>()
    val mDelWishList = MutableLiveData<Int>()
    val mUpdateWishList = MutableLiveData<Int>()
    val mAddWish = MutableLiveData<Boolean>()

    /**
     * Created on first access and then reused for every request made by this ViewModel; internal,
     * so the helpers given this ViewModel can reach it.
     */
    internal val repository: Repository by lazy { Repository() }

    /**
     * Backed by Preference, so the value outlives this ViewModel. saveProfile updates it after a
     * successful name change.
     */
    internal var firstName: String by Preference("first_name", "")

    /**
     * Stored under "last_name" with an empty default; register writes it together with firstName.
     */
    internal var lastName: String by Preference("last_name", "")

    /**
     * Stored under "customer_id"; the value persists the same way the name properties do.
     */
    var customerId by Preference("customer_id", "")

    /**
     * The names are written to Preference before mRegisterUser is set, so an observer that reads
     * firstName or lastName when the user arrives sees the registered values.
     */
    fun register(email: String, passWord: String, firstName: String, lastName: String) {
        launch {
            val response = withContext(Dispatchers.IO) { repository.register(email, passWord, firstName, lastName) }
            // A null response fails this check, so it takes the else branch and sets mMsg to null.
            if (response?.code == 200) {
                withContext(Dispatchers.Main) {
                    this@UserViewModel.firstName = firstName
                    this@UserViewModel.lastName = lastName
                    mRegisterUser.value = response.data
                }
            } else {
                withContext(Dispatchers.Main) { mMsg.value = response?.msg }
            }
        }
    }

    /**
     * Unlike register, a successful login stores no names here; it only publishes the returned
     * user.
     */
    fun login(email: String, passWord: String) {
        launch {
            val response = withContext(Dispatchers.IO) { repository.login(email, passWord) }
            if (response?.code == 200) {
                withContext(Dispatchers.Main) { mLoginUser.value = response.data }
            } else {
                withContext(Dispatchers.Main) { mMsg.value = response?.msg }
            }
        }
    }

    /**
     * The helper is called like a function with this ViewModel and the email, inside the coroutine
     * that launch started.
     */
    fun passwordFind(email: String) {
        launch { UserViewModelPasswordFind(this@UserViewModel, email)() }
    }

    /**
     * On success the server's message is published, not a flag, so the observer can show it; this
     * response is not null-checked, unlike in register and login.
     */
    fun changPwd(tempId: Int, email: String, code: String, password: String) {
        launch {
            val response = withContext(Dispatchers.IO) { repository.changPwd(tempId, email, code, password) }
            if (response.code == 200) {
                withContext(Dispatchers.Main) { mChangPwd.value = response.msg }
            } else {
                withContext(Dispatchers.Main) { mMsg.value = response.msg }
            }
        }
    }

    /**
     * Reports through mFcmTokenUpload only whether the upload succeeded; the token itself is not
     * kept here.
     */
    fun setRegId(customerId: String, token: String) {
        launch {
            val response = withContext(Dispatchers.IO) { repository.setRegId(customerId, token) }
            if (response.code == 200) {
                withContext(Dispatchers.Main) { mFcmTokenUpload.value = true }
            } else {
                withContext(Dispatchers.Main) { mMsg.value = response.msg }
            }
        }
    }

    /**
     * On success the newEmail argument is published, not any data from the response.
     */
    fun changeEmail(oldEmail: String, newEmail: String) {
        launch {
            val response = withContext(Dispatchers.IO) { repository.changeEmail(oldEmail, newEmail) }
            if (response.code == 200) {
                withContext(Dispatchers.Main) { mChangeEmail.value = newEmail }
            } else {
                withContext(Dispatchers.Main) { mMsg.value = response.msg }
            }
        }
    }

    /**
     * isName moves to the last position when the arguments are handed to performSaveProfile; per
     * the firstName comment, a successful name change updates the stored names.
     */
    fun saveProfile(isName: Boolean, fName: String, lName: String, gender: String, birthday: String, photoPath: String) {
        launch { performSaveProfile(this@UserViewModel, fName, lName, gender, birthday, photoPath, isName) }
    }

    /**
     * The multipart parts are passed on unchanged to uploadImgBlock inside the launched coroutine.
     */
    fun uploadImg(part: List<MultipartBody.Part>) {
        launch { uploadImgBlock(part) }
    }

    fun changePassword(oldPassword: String, newPassword: String) {
        launch {
            val response = withContext(Dispatchers.IO) { repository.changePassword(oldPassword, newPassword) }
            if (response.code == 200) {
                withContext(Dispatchers.Main) { mChangePassword.value = true }
            } else {
                withContext(Dispatchers.Main) { mMsg.value = response.msg }
            }
        }
    }

    /**
     *  反馈
     */
    fun addReports(email: String, content: String) {
        launch {
            val response = withContext(Dispatchers.IO) { repository.addReports(email, content) }
            if (response.code == 200) {
                withContext(Dispatchers.Main) { mAddReports.value = true }
            } else {
                withContext(Dispatchers.Main) { mMsg.value = response.msg }
            }
        }
    }

    /**
     * Each success replaces the whole language list in mLang.
     */
    fun getLang() {
        launch {
            val response = withContext(Dispatchers.IO) { repository.getLang() }
            if (response.code == 200) {
                withContext(Dispatchers.Main) { mLang.value = response.data }
            } else {
                withContext(Dispatchers.Main) { mMsg.value = response.msg }
            }
        }
    }

    /**
     * subscribe publishes the Int carried in the response data, while addSubscribe and
     * cancelSubscribe below publish only true on success.
     */
    fun subscribe() {
        launch {
            val response = withContext(Dispatchers.IO) { repository.subscribe() }
            if (response.code == 200) {
                withContext(Dispatchers.Main) { mSubscribe.value = response.data }
            } else {
                withContext(Dispatchers.Main) { mMsg.value = response.msg }
            }
        }
    }

    fun addSubscribe() {
        launch {
            val response = withContext(Dispatchers.IO) { repository.addSubscribe() }
            if (response.code == 200) {
                withContext(Dispatchers.Main) { mAddSubscribe.value = true }
            } else {
                withContext(Dispatchers.Main) { mMsg.value = response.msg }
            }
        }
    }

    fun cancelSubscribe() {
        launch {
            val response = withContext(Dispatchers.IO) { repository.cancelSubscribe() }
            if (response.code == 200) {
                withContext(Dispatchers.Main) { mCancelSubscribe.value = true }
            } else {
                withContext(Dispatchers.Main) { mMsg.value = response.msg }
            }
        }
    }

    fun getCurrency() {
        launch {
            val response = withContext(Dispatchers.IO) { repository.getCurrency() }
            if (response.code == 200) {
                withContext(Dispatchers.Main) { mCurrency.value = response.data }
            } else {
                withContext(Dispatchers.Main) { mMsg.value = response.msg }
            }
        }
    }

    fun getCountry() {
        launch {
            val response = withContext(Dispatchers.IO) { repository.getCountry() }
            if (response.code == 200) {
                withContext(Dispatchers.Main) { mCountry.value = response.data }
            } else {
                withContext(Dispatchers.Main) { mMsg.value = response.msg }
            }
        }
    }

    /**
     * page and status go straight to the repository; each success replaces mCouponList with that
     * page's list, so any merging of pages across calls is left to the observer.
     */
    fun getCouponList(page: Int, status: String) {
        launch {
            val response = withContext(Dispatchers.IO) { repository.getCouponList(page, status) }
            if (response.code == 200) {
                withContext(Dispatchers.Main) { mCouponList.value = response.data }
            } else {
                withContext(Dispatchers.Main) { mMsg.value = response.msg }
            }
        }
    }

    fun getCreditCard() {
        launch {
            val response = withContext(Dispatchers.IO) { repository.getCreditCard() }
            if (response.code == 200) {
                withContext(Dispatchers.Main) { mCreditCardList.value = response.data }
            } else {
                withContext(Dispatchers.Main) { mMsg.value = response.msg }
            }
        }
    }

    /**
     * A success publishes true, not the id, so the observer does not learn from this value which
     * card was removed.
     */
    fun delCreditCard(id: String) {
        launch {
            val response = withContext(Dispatchers.IO) { repository.delCreditCard(id) }
            if (response.code == 200) {
                withContext(Dispatchers.Main) { mDelCreditCard.value = true }
            } else {
                withContext(Dispatchers.Main) { mMsg.value = response.msg }
            }
        }
    }

    /**
     * The work runs in NotificationListBlock.run with this ViewModel, page and type, inside the
     * launched coroutine.
     */
    fun getNotificationList(page: Int, type: String) {
        launch { NotificationListBlock(this@UserViewModel, page, type).run() }
    }

    /**
     * The id goes only to the repository; mSetRead holds just true, whichever notification was
     * marked.
     */
    fun setRead(id: Int) {
        launch {
            val response = withContext(Dispatchers.IO) { repository.setRead(id) }
            if (response.code == 200) {
                withContext(Dispatchers.Main) { mSetRead.value = true }
            } else {
                withContext(Dispatchers.Main) { mMsg.value = response.msg }
            }
        }
    }

    /**
     * The result for the requested page is a single Points object that replaces the previous
     * value.
     */
    fun getPointsList(page: Int) {
        launch {
            val response = withContext(Dispatchers.IO) { repository.getPointsList(page) }
            if (response.code == 200) {
                withContext(Dispatchers.Main) { mPoints.value = response.data }
            } else {
                withContext(Dispatchers.Main) { mMsg.value = response.msg }
            }
        }
    }

    fun getWishList() {
        launch {
            val response = withContext(Dispatchers.IO) { repository.getWishList() }
            if (response.code == 200) {
                withContext(Dispatchers.Main) { mWishList.value = response.data }
            } else {
                withContext(Dispatchers.Main) { mMsg.value = response.msg }
            }
        }
    }

    /**
     * Each success replaces mWishListProduct with the products of the given group.
     */
    fun getWishListProduct(groupId: Int) {
        launch {
            val response = withContext(Dispatchers.IO) { repository.getWishListProduct(groupId) }
            if (response.code == 200) {
                withContext(Dispatchers.Main) { mWishListProduct.value = response.data }
            } else {
                withContext(Dispatchers.Main) { mMsg.value = response.msg }
            }
        }
    }

    /**
     * spu identifies the item on the server; pos is echoed back on success so the caller can drop
     * that row.
     */
    fun delWish(spu: String, pos: Int) {
        launch {
            val response = withContext(Dispatchers.IO) { repository.delWish(spu) }
            if (response.code == 200) {
                withContext(Dispatchers.Main) { mDelWish.value = pos }
            } else {
                withContext(Dispatchers.Main) { mMsg.value = response.msg }
            }
        }
    }

    /**
     * Only true is published on success; the new group itself is not returned through this
     * ViewModel.
     */
    fun addWishList(groupName: String) {
        launch {
            val response = withContext(Dispatchers.IO) { repository.addWishList(groupName) }
            if (response.code == 200) {
                withContext(Dispatchers.Main) { mAddWish.value = true }
            } else {
                withContext(Dispatchers.Main) { mMsg.value = response.msg }
            }
        }
    }

    /**
     * The server is given only groupId; pos is echoed back so the caller can remove that row.
     */
    fun deleteWishList(groupId: Int, pos: Int) {
        launch {
            val response = withContext(Dispatchers.IO) { repository.deleteWishList(groupId) }
            if (response.code == 200) {
                withContext(Dispatchers.Main) { mDelWishList.value = pos }
            } else {
                withContext(Dispatchers.Main) { mMsg.value = response.msg }
            }
        }
    }

    /**
     * On success the position is published rather than the new name; the caller already holds
     * groupName to show in that row.
     */
    fun updateWishList(groupId: Int, groupName: String, pos: Int) {
        launch {
            val response = withContext(Dispatchers.IO) { repository.updateWishList(groupId, groupName) }
            if (response.code == 200) {
                withContext(Dispatchers.Main) { mUpdateWishList.value = pos }
            } else {
                withContext(Dispatchers.Main) { mMsg.value = response.msg }
            }
        }
    }
}
