/*
 * Lets the user send a message to the seller about one order. They pick a message type from a
 * popup, write text with a live character count out of 500, and may attach one image from the
 * gallery or camera. Message types come from OrderViewModel when the screen starts and fill the
 * popup. The popup's choice comes back through the shared channel and sets parentCode and code. On
 * submit, an attached image is uploaded first and its first returned value goes to
 * addOrderMessage; success sends a tag and closes the screen, and any mMsg dismisses the progress
 * dialog and shows a toast.
 */
package com.mitanix.dx.view.me.order

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.view.MotionEvent

import androidx.lifecycle.Lifecycle

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.mitanix.dx.R
import com.mitanix.dx.base.BaseVMActivity
import com.mitanix.dx.model.MessageType
import com.mitanix.dx.other.ChannelScope
import com.mitanix.dx.other.channel
import com.mitanix.dx.other.click
import com.mitanix.dx.other.sendTag
import com.mitanix.dx.other.setTextChangeListener
import com.mitanix.dx.utils.GlideEngine
import com.mitanix.dx.utils.ImageLoader
import com.mitanix.dx.view.widget.pop.MsgTypePopup
import com.mitanix.dx.view.widget.pop.SelectMsgTypePopupEvent
import com.mitanix.dx.vm.OrderViewModel
import com.livinglifetechway.quickpermissions_kotlin.runWithPermissions
import com.livinglifetechway.quickpermissions_kotlin.util.QuickPermissionsOptions
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.lxj.xpopup.XPopup

import java.io.File

import kotlinx.android.synthetic.main.activity_order_msg.*
import kotlinx.coroutines.ExperimentalCoroutinesApi

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody

import org.jetbrains.anko.toast

class OrderMsgActivity : BaseVMActivity<OrderViewModel>() {
    /**
     * Built on the first typePop() call and reused after that, so the popup keeps its state
     * between openings.
     */
    private var typePop: MsgTypePopup? = null
    private var messageTypes = mutableListOf<MessageType>()
    private var orderNumber = ""
    /**
     * Stays empty until a compressed image is picked; a non-empty path makes submit upload the
     * image before adding the message.
     */
    private var imgPath = ""
    /**
     * -1 means no type has been chosen yet; submit refuses to send while parentCode is still -1.
     */
    private var parentCode = -1
    private var code = -1

    // Shown when a permission has been permanently denied: offers to open the app settings
    private val quickPermissionsOption = QuickPermissionsOptions(
        permanentDeniedMethod = { req ->
            MaterialDialog(this).show {
                title(R.string.hint)
                message(R.string.permission)
                positiveButton(R.string.sure) {
                    req.openAppSettings()
                }
                negativeButton(R.string.cancel) { }
                lifecycleOwner(this@OrderMsgActivity)
            }
        }
    )

    override fun getLayoutId(): Int = R.layout.activity_order_msg

    /**
     * The popup gets messageTypes through setData only when it is first built; later calls just
     * show the same instance again.
     */
    private fun typePop() {
        if (typePop == null) {
            typePop = XPopup.Builder(this@OrderMsgActivity).asCustom(
                MsgTypePopup(this)
            ) as MsgTypePopup
            typePop!!.setData(messageTypes)
            typePop!!.show()
        } else {
            typePop!!.show()
        }
    }

    override fun initData() {
        // The progress dialog stays up until mMessageTypeList or mMsg emits, since both observers
        // dismiss it.
        dialog.show()
        mViewModel.getMessageType()

        intent.extras?.apply {
            orderNumber = getString("orderNumber") ?: ""
        }
    }

    @SuppressLint("SetTextI18n", "ClickableViewAccessibility")
    @ExperimentalCoroutinesApi
    override fun initView() {
        setToolbar(toolbar,true,getString(R.string.contact_seller))

        tv_service_msg.click {
            typePop()
        }

        //文本框上下滑动
        et_reason.setOnTouchListener { v, event ->
            if (v.id == R.id.et_reason) {
                // Stops the scrolling parent from taking the gesture, so the multi-line box can
                // scroll its own text; ACTION_UP hands control back to the parent.
                v.parent.requestDisallowInterceptTouchEvent(true)
                if (event.action == MotionEvent.ACTION_UP) {
                    v.parent.requestDisallowInterceptTouchEvent(false)
                }
            }
            // Returning false lets the EditText still handle the touch as usual, for cursor
            // placement and its own scrolling.
            false
        }

        et_reason.setTextChangeListener {
            // For example, 42 typed characters show "42/500".
            tv_size.text = "${it.length}/500"
        }

        iv_pic.click {
            runWithPermissions(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                options = quickPermissionsOption
            ) {
                // Request code 188 must match the branch in onActivityResult that reads the picked
                // image.
                PictureSelector.create(this@OrderMsgActivity)
                    .openGallery(PictureMimeType.ofImage())
                    .maxSelectNum(1)
                    .imageSpanCount(4)
                    .previewImage(true)
                    .loadImageEngine(GlideEngine.createGlideEngine())
                    .isCamera(true)
                    .compress(true)
                    .forResult(188)
            }
        }

        tv_submit.click {

            // The type is checked before the text, so with neither given only the type message
            // appears.
            if (parentCode == -1) {
                toast(R.string.please_select_type)
                return@click
            }

            val reason = et_reason.text.toString().trim()

            if (reason.isEmpty()) {
                toast(R.string.must_input_msg)
                return@click
            }

            // Dismissed by the mAddMessage or mMsg observer, which covers both the upload path and
            // the direct path.
            dialog.show()

            when {
                imgPath.isNotEmpty() -> {
                    val file = File(imgPath)
                    val requestBody: RequestBody = file.asRequestBody("multipart/form-data".toMediaTypeOrNull())
                    val builder = MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart(
                            "imgFile[]", file.name, requestBody
                        )
                    // The message is not sent here; the mUploadImg observer sends it once the
                    // upload result arrives.
                    mViewModel.uploadImg(builder.build().parts)
                }
                else -> {
                    // An empty string is passed as the image value when no picture is attached.
                    mViewModel.addOrderMessage(
                        orderNumber, parentCode.toString(), code.toString(), reason, ""
                    )
                }
            }
        }

        // The subscription is bound to this activity's ON_DESTROY event, so it ends with the
        // screen.
        ChannelScope(this@OrderMsgActivity, Lifecycle.Event.ON_DESTROY).launch {
            for (bus in channel.openSubscription()) {
                when (bus.event) {
                    is SelectMsgTypePopupEvent -> {
                        // Events with a non-blank tag are ignored here; only untagged selections
                        // update the chosen type.
                        if (bus.tag.isNullOrBlank()) {
                            val event = bus.event as SelectMsgTypePopupEvent
                            tv_service_msg.text = event.name
                            parentCode = event.parentCode
                            code = event.code
                        }
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            188 -> {
                if (resultCode == RESULT_OK && data != null) {
                    PictureSelector.obtainMultipleResult(data)
                        .filter { it.isCompressed }
                        .map { it.compressPath }.firstOrNull()?.let {
                            // Only compressed results are kept, so an uncompressed pick is
                            // dropped. With maxSelectNum(1), the first path is the chosen image.
                            imgPath = it
                            ImageLoader.load(this@OrderMsgActivity, imgPath, iv_pic)
                        }
                }
            }
        }
    }

    @ExperimentalCoroutinesApi
    override fun startObserve() {
        mViewModel.apply {
            // Each emission is appended to messageTypes, and the popup opens on its own once the
            // types load.
            mMessageTypeList.observe(this@OrderMsgActivity, {
                dialog.dismiss()
                messageTypes.addAll(it)
                typePop()
            })

            mUploadImg.observe(this@OrderMsgActivity, {
                // The text is read again when the upload finishes, and it[0], the first upload
                // result, becomes the image value of the message.
                val reason = et_reason.text.toString()
                mViewModel.addOrderMessage(
                    orderNumber, parentCode.toString(), code.toString(), reason.trim(), it[0]
                )
            })

            mAddMessage.observe(this@OrderMsgActivity, {
                dialog.dismiss()
                // Sends the tag on the shared channel before the screen closes.
                sendTag("AddOrderMessageEvent")
                finish()
            })

            // Error path: clears the progress dialog left open by initData or submit and shows the
            // message.
            mMsg.observe(this@OrderMsgActivity, {
                dialog.dismiss()
                toast(it)
            })
        }
    }
}
