/*
 * Lets the user apply for after-sale service on one order item. initData fills the item and
 * address header from intent extras, and initView wires up the reason picker, the reason text box,
 * the picture picker and the submit button. Submit checks its inputs and uploads the pictures
 * first. When the upload result arrives, startObserve sends the after-sale request with it, then
 * either closes the screen or shows the error message. The reason position `index` is written by
 * the popup event subscription and read when the request is built.
 */
package com.mitanix.dx.view.me.order

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.mitanix.dx.R
import com.mitanix.dx.base.BaseVMActivity
import com.mitanix.dx.model.Address
import com.mitanix.dx.model.AfterSaleType
import com.mitanix.dx.model.OrderItem
import com.mitanix.dx.other.ChannelScope
import com.mitanix.dx.other.channel
import com.mitanix.dx.other.click
import com.mitanix.dx.other.receive
import com.mitanix.dx.other.sendTag
import com.mitanix.dx.other.setTextChangeListener
import com.mitanix.dx.other.toJsonString
import com.mitanix.dx.utils.GlideEngine
import com.mitanix.dx.utils.ImageLoader
import com.mitanix.dx.view.widget.pop.ReasonPopup
import com.mitanix.dx.view.widget.pop.SelectPopupEvent
import com.mitanix.dx.vm.OrderViewModel
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.lxj.xpopup.XPopup
import kotlinx.android.synthetic.main.activity_after_sale.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import java.io.File

/**
 * 申请售后
 */
class AfterSaleActivity : BaseVMActivity<OrderViewModel>() {

    /**
     * Supplies the toolbar title, the reason list for the popup, and the codes sent with the
     * request.
     */
    private var type: AfterSaleType? = null
    private val picAdapter by lazy {
        PicAdapter(mutableListOf())
    }
    private var address: Address? = null
    private var orderNumber: String = ""
    private var paymentId: String = ""
    private var storeId: String = ""
    private var storeName: String = ""
    private var orderItem: OrderItem? = null
    private var reasonPop: ReasonPopup? = null
    /**
     * Position of the chosen reason in type.items. It stays -1 until a SelectPopupEvent arrives,
     * and while it is -1 submit is refused.
     */
    private var index = -1

    override fun getLayoutId(): Int = R.layout.activity_after_sale

    /**
     * The popup is created once, and its list is filled only at that moment. `type` must therefore
     * already be set on the first call; later calls just show the same popup again.
     */
    private fun reasonPop() {
        if (reasonPop == null) {
            reasonPop = XPopup.Builder(this).dismissOnTouchOutside(false)
                .asCustom(ReasonPopup(this)) as ReasonPopup
            // The list keeps the order of type.items, so a popup position can be used directly as
            // an index into type.items when submitting.
            reasonPop?.setData(type?.items?.map { it.enName })
        }
        reasonPop?.show()
    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        // 类型
        intent.extras?.apply {
            type = getParcelable("AfterSaleType")
            orderNumber = getString("orderNumber") ?: ""
            paymentId = getString("paymentId") ?: ""
            storeId = getString("storeId") ?: ""
            storeName = getString("storeName") ?: ""
            orderItem = getParcelable("orderItem")
            ImageLoader.load(this@AfterSaleActivity, "http://img.cdn.example${orderItem?.productImg}", iv_img)
            tv_desc.text = orderItem?.productName
            // The currency text goes in front of the price with no space. For example, "USD" and
            // 12.5 give "USD12.5".
            tv_price.text = "${getString("currencyValue") ?: ""}${orderItem?.productPrice}"
            tv_qty.text = orderItem?.productNum.toString()
            address = getParcelable("address")
            address?.apply {
                // The phone number falls back to mobile when phone is empty.
                tv_phone.text = "$firstName $lastName ${if (phone.isNotEmpty()) phone else mobile}"
                tv_address.text = "$country $province $city $street1 $street2"
            }
        }
    }

    @SuppressLint("SetTextI18n")
    @ExperimentalCoroutinesApi
    override fun initView() {
        // 标题
        setupToolbar(toolbar, true, type?.name ?: "")
        picAdapter.bindToRecyclerView(rv)
        picAdapter.setOnItemClickListener { _, _, position ->
            startActivity<ImageBrowseActivity>(
                "position" to position,
                "delete" to true,
                "pics" to picAdapter.data
            )
        }
        // Receives the position of a picture deleted in the image browser, which is opened with
        // deletion allowed.
        receive<Int>("DeleteEvent") {
            picAdapter.remove(it)
            // With the last picture gone, the add button takes the list's place again.
            if (picAdapter.data.isEmpty()) {
                iv_pic.visibility = View.VISIBLE
                rv.visibility = View.GONE
            }
        }
        // 选择理由
        tv_service_msg.click {
            reasonPop()
        }

        // While a finger is on the reason field, the parent is told not to intercept, so the field
        // can scroll its own text. This is released on ACTION_UP. Returning false still lets the
        // field handle the touch.
        et_reason.setOnTouchListener { v, event ->
            when (v.id) {
                R.id.et_reason -> {
                    v.parent.requestDisallowInterceptTouchEvent(true)
                    if (event.action == MotionEvent.ACTION_UP) {
                        v.parent.requestDisallowInterceptTouchEvent(false)
                    }
                }
            }
            false
        }
        // 输入理由
        et_reason.run {
            setTextChangeListener {
                // Shows the length against 500, so 12 characters display "12/500".
                tv_size.text = "${it.length}/500"
            }
        }
        /**
         * 图片
         */
        (iv_pic click {
            // Request code 188 must match the check in onActivityResult. At most 6 images are
            // picked, and they are compressed.
            PictureSelector.create(this@AfterSaleActivity)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(6)
                .imageSpanCount(4)
                .previewImage(true)
                .loadImageEngine(GlideEngine.createGlideEngine())
                .isCamera(true)
                .compress(true)
                .forResult(188)
        })
        // 提交
        tv_submit click {
            // Checks run in order: reason chosen, text not blank, at least one picture. The first
            // one that fails shows its toast and stops the submit.
            if (index == -1) {
                toast(R.string.please_select_reason)
                return@click
            }
            val reason = et_reason.text.toString()
            if (reason.trim().isEmpty()) {
                toast(R.string.must_input_reason)
                return@click
            }

            if (picAdapter.data.isEmpty()) {
                toast(R.string.must_upload_pic)
                return@click
            }

            // Each non-empty path becomes a form part named "imgFile[]". Only the parts list is
            // passed to uploadImg.
            val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
            picAdapter.data.forEach {
                if (it.isNotEmpty()) {
                    val file = File(it)
                    val requestFile = file.asRequestBody("multipart/form-data".toMediaTypeOrNull())
                    builder.addFormDataPart("imgFile[]", file.name, requestFile)
                }
            }
            // The dialog is dismissed again in the mAddAfterSale or mMsg observer.
            dialog.show()
            mViewModel.uploadImg(builder.build().parts)

        }
        reasonPop()
        // 监听理由选择结果
        val tags = arrayOf<String>()
        val active = false
        val block: suspend CoroutineScope.(SelectPopupEvent) -> Unit = {
            tv_service_msg.text = it.text
            index = it.pos
        }
        // The scope ends at ON_DESTROY, so the subscription stops with the activity.
        val scope = ChannelScope(this, Lifecycle.Event.ON_DESTROY)
        scope.launch {
            for (bus in channel.openSubscription()) {
                if (bus.event is SelectPopupEvent && (tags.isEmpty() && bus.tag.isBlank() || tags.contains(bus.tag))) {
                    if (active) {
                        val liveData = MutableLiveData<Any>()
                        liveData.observe(this@AfterSaleActivity, Observer { event ->
                            scope.launch {
                                block(this, event as SelectPopupEvent)
                            }
                        })
                        liveData.value = bus.event
                    } else {
                        block(this, bus.event as SelectPopupEvent)
                    }
                }
            }
        }
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result that is not OK, such as a cancelled picker, is ignored.
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode == 188) {
            data?.let {
                val result = PictureSelector.obtainMultipleResult(it)
                // Only compressed entries are kept, and their compressPath values are appended. A
                // second pick therefore adds to the pictures already shown.
                val pics = result.filter { e -> e.isCompressed }
                picAdapter.addData(pics.map { e ->
                    e.compressPath
                })
                // Once pictures exist, the list replaces the add button. The DeleteEvent handler
                // reverses this when the list empties.
                if (picAdapter.data.isNotEmpty()) {
                    iv_pic.visibility = View.GONE
                    rv.visibility = View.VISIBLE
                }
            }
        }
    }

    @ExperimentalCoroutinesApi
    override fun startObserve() {
        mViewModel.run {
            // The upload result is passed as the last argument, so the request is sent only after
            // the pictures are uploaded.
            mUploadImg.observe(this@AfterSaleActivity, Observer {
                mViewModel.addAfterSale(
                    orderNumber,
                    paymentId,
                    storeId,
                    storeName,
                    listOf(orderItem).toJsonString(),
                    type?.code ?: 0,
                    if (type?.code == 3) 3 else 1,
                    type!!.items[index].code,
                    et_reason.text.toString().trim(),
                    it
                )
            })

            // On success, the dialog is dismissed, an "AfterSaleSubmitEvent" tag is sent, a toast
            // is shown and the screen closes.
            mAddAfterSale.observe(this@AfterSaleActivity, Observer {
                dialog.dismiss()
                sendTag("AfterSaleSubmitEvent")
                toast(R.string.submit_success)
                finish()
            })

            // Any message from the view model dismisses the dialog and is shown as a toast. The
            // screen stays open, so the user can submit again.
            mMsg.observe(this@AfterSaleActivity, Observer {
                dialog.dismiss()
                toast(it)
            })
        }

    }
}
