/*
 * Shows a complaint form for one order: initData requests the order's complaint detail, and the
 * mComplaintDetail observer fills the header fields and keeps the detail for the reason popup and
 * for submission. The chosen reason comes back from ReasonPopup over the shared channel bus and
 * sets index; the user also types a reason and may add compressed photos picked with
 * PictureSelector. Submitting with photos takes two steps: uploadImg first, then the mUploadImg
 * observer calls addComplaint with the upload result. Without photos addComplaint is called at
 * once. On success a tag is sent on the bus and the screen closes.
 */
package com.mitanix.dx.view.me.order

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.mitanix.dx.R
import com.mitanix.dx.base.BaseVMActivity
import com.mitanix.dx.model.ComplaintDetail
import com.mitanix.dx.other.ChannelScope
import com.mitanix.dx.other.channel
import com.mitanix.dx.other.click
import com.mitanix.dx.other.receive
import com.mitanix.dx.other.sendTag
import com.mitanix.dx.other.setTextChangeListener
import com.mitanix.dx.other.toDateString
import com.mitanix.dx.utils.GlideEngine
import com.mitanix.dx.view.widget.pop.ReasonPopup
import com.mitanix.dx.view.widget.pop.SelectPopupEvent
import com.mitanix.dx.vm.OrderViewModel
import com.livinglifetechway.quickpermissions_kotlin.runWithPermissions
import com.livinglifetechway.quickpermissions_kotlin.util.QuickPermissionsOptions
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.lxj.xpopup.XPopup
import java.io.File
import kotlinx.android.synthetic.main.activity_complaint.*
import kotlinx.coroutines.ExperimentalCoroutinesApi
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import org.jetbrains.anko.startActivity

class ComplaintActivity : BaseVMActivity<OrderViewModel>() {

    /**
     * Filled only when the detail response arrives; until then reasonPop builds no popup.
     */
    private var complaintDetail: ComplaintDetail? = null
    private var reasonPop: ReasonPopup? = null
    /**
     * Position of the chosen reason in complaintDetail.items; -1 means nothing is picked yet, and
     * submission is refused in that state.
     */
    private var index: Int = -1

    /**
     * Holds local file paths of the picked photos; the same list is handed to ImageBrowseActivity
     * and turned into upload parts.
     */
    private val picAdapter: PicAdapter by lazy { PicAdapter(arrayListOf()) }


    override fun getLayoutId(): Int = R.layout.activity_complaint

    /**
     * The popup is built once from the English names of the detail's items, so a popup position
     * matches the items index later used to look up the reason code.
     */
    private fun reasonPop() {
        if (reasonPop == null) {
            complaintDetail?.run complaintDetail@{
                reasonPop =
                    XPopup.Builder(this@ComplaintActivity).asCustom(ReasonPopup(this@ComplaintActivity)) as ReasonPopup
                reasonPop?.setData(this@complaintDetail.items.map {
                    it.enName
                })
                reasonPop?.show()
            }
        }
        reasonPop?.show()
    }


    override fun initData() {
        // The request runs only when the launching intent has extras; a missing orderNumber is
        // sent as an empty string. The loading dialog is closed by the detail or message observer.
        intent.extras?.run {
            dialog.show()
            mViewModel.getComplaintDetail(getString("orderNumber") ?: "")
        }
    }

    @SuppressLint("SetTextI18n", "ClickableViewAccessibility")
    @ExperimentalCoroutinesApi
    override fun initView() {
        setupToolbar(toolbar, true, getString(R.string.complaint))
        picAdapter.bindToRecyclerView(rv)
        picAdapter.setOnItemClickListener { _, _, position ->
            startActivity<ImageBrowseActivity>(
                "position" to position,
                "delete" to true,
                "pics" to picAdapter.data
            )
        }
        tv_service_msg.click { reasonPop() }
        // ImageBrowseActivity, opened with delete set to true, reports a removed picture by its
        // position under the "DeleteEvent" tag.
        receive<Int>("DeleteEvent") {
            picAdapter.remove(it)
            // With the last picture gone, the add button takes the list's place again.
            if (picAdapter.data.isEmpty()) {
                iv_pic.visibility = View.VISIBLE
                rv.visibility = View.GONE
            }
        }
        // Keeps the parent scroll container from taking the gesture while the finger is on the
        // reason box so its text can scroll, and hands control back on ACTION_UP; returning false
        // keeps the EditText's own handling.
        et_reason.setOnTouchListener { v, event ->
            if (v.id == R.id.et_reason) {
                v.parent.requestDisallowInterceptTouchEvent(true)
                if (event.action == MotionEvent.ACTION_UP) {
                    v.parent.requestDisallowInterceptTouchEvent(false)
                }
            }
            false
        }
        et_reason.setTextChangeListener {
            // For example, 12 typed characters show as "12/500".
            tv_size.text = "${it.length}/500"
        }
        iv_pic.click {
            runWithPermissions(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                options = quickPermissionsOption
            ) {
                // The picked files come back in onActivityResult under CHOOSE_REQUEST; each single
                // selection is capped at six images.
                PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .maxSelectNum(6)
                    .imageSpanCount(4)
                    .previewImage(true)
                    .loadImageEngine(GlideEngine.createGlideEngine())
                    .isCamera(true)
                    .compress(true)
                    .forResult(PictureConfig.CHOOSE_REQUEST)
            }
        }
        tv_submit.click {
            // The reason must be picked before the text is checked, so the toasts appear in that
            // order.
            if (index == -1) {
                Toast.makeText(this, R.string.please_select_reason, Toast.LENGTH_SHORT).show()
                return@click
            }
            val reason = et_reason.text.toString().trim()
            if (reason.isEmpty()) {
                Toast.makeText(this, R.string.must_input_reason, Toast.LENGTH_SHORT).show()
                return@click
            }
            dialog.show()
            // Empty paths are skipped and each file becomes a form part named "imgFile[]"; only
            // the parts list goes to uploadImg, and the complaint itself is sent later from the
            // mUploadImg observer.
            if (picAdapter.data.isNotEmpty()) {
                val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
                picAdapter.data.forEach {
                    if (it.isNotEmpty()) {
                        val file = File(it)
                        val body = file.asRequestBody("multipart/form-data".toMediaTypeOrNull())
                        builder.addFormDataPart("imgFile[]", file.name, body)
                    }
                }
                mViewModel.uploadImg(builder.build().parts)
            } else {
                // With no photos the complaint is sent directly with an empty image list.
                mViewModel.addComplaint(
                    complaintDetail?.customerName ?: "",
                    complaintDetail?.orderNumber ?: "",
                    complaintDetail!!.items[index].code,
                    reason,
                    arrayListOf()
                )
            }
        }
        // Because tags is empty, the check below reduces to bus.tag.isBlank(), so only untagged
        // SelectPopupEvents are taken.
        val tags = emptyArray<String>()
        // Tied to ON_DESTROY, the scope ends the subscription loop when the activity is destroyed.
        val scope = ChannelScope(this, Lifecycle.Event.ON_DESTROY)
        // Listen on the bus for the reason picked in the popup until the activity is destroyed
        scope.launch {
            for (bus in channel.openSubscription()) {
                val event = bus.event
                if (event is SelectPopupEvent && (tags.isEmpty() && bus.tag.isBlank() || tags.contains(bus.tag))) {
                    tv_service_msg.text = event.text
                    index = event.pos
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only compressed results are kept, by their compressPath; the new paths are appended, and
        // the list replaces the add button once it holds anything.
        if (requestCode == PictureConfig.CHOOSE_REQUEST && resultCode == Activity.RESULT_OK) {
            data?.run {
                val result = PictureSelector.obtainMultipleResult(this)
                val listMedia = result.filter {
                    it.isCompressed
                }.map {
                    it.compressPath
                }
                picAdapter.addData(listMedia)
                if (picAdapter.data.isNotEmpty()) {
                    iv_pic.visibility = View.GONE
                    rv.visibility = View.VISIBLE
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    @ExperimentalCoroutinesApi
    override fun startObserve() {
        mViewModel.run {
            // Second step of a submission with photos: the upload result is sent along with the
            // reason text and the code of the chosen item.
            mUploadImg.observe(this@ComplaintActivity, Observer {
                mViewModel.addComplaint(
                    complaintDetail?.customerName ?: "",
                    complaintDetail?.orderNumber ?: "",
                    complaintDetail!!.items[index].code,
                    et_reason.text.toString().trim(),
                    it
                )
            })
            mAddComplaint.observe(this@ComplaintActivity, Observer {
                // After success the dialog closes, "ComplaintSubmitEvent" is sent on the bus, and
                // the activity finishes.
                dialog.dismiss()
                sendTag("ComplaintSubmitEvent")
                Toast.makeText(this@ComplaintActivity, R.string.submit_success, Toast.LENGTH_SHORT)
                    .show()
                finish()
            })
            mComplaintDetail.observe(this@ComplaintActivity, Observer {
                dialog.dismiss()
                complaintDetail = it
                tv_num.text = it.orderNumber
                // Amounts are shown as the currency text joined directly to the value.
                tv_freight.text = it.currencyValue + it.shippingFee
                tv_discounts.text = it.currencyValue + it.discount
                tv_total.text = it.currencyValue + it.total
                // createOn is scaled by 1000 before formatting, so a value of 1600000000 becomes
                // 1600000000000 milliseconds.
                tv_time.text = (it.createOn * 1000).toDateString()
                tv_seller.text = it.storeName
            })
            mMsg.observe(this@ComplaintActivity, Observer {
                // A message from the view model closes the dialog and leaves the form as it is, so
                // the user can try again.
                dialog.dismiss()
                Toast.makeText(this@ComplaintActivity, it, Toast.LENGTH_SHORT).show()
            })
        }
    }


    /**
     * Passed to runWithPermissions; when a permission is permanently denied, a dialog offers to
     * open the app's settings, and lifecycleOwner ties the dialog to this activity's lifecycle.
     */
    private val quickPermissionsOption = QuickPermissionsOptions(permanentDeniedMethod = { req ->
        MaterialDialog(this).apply {
            title(R.string.hint)
            message(R.string.permission)
            positiveButton(R.string.sure, null) {
                req.openAppSettings()
            }
            negativeButton(R.string.cancel, null) {}
            lifecycleOwner(this@ComplaintActivity)
        }.show()
    })
}
