/*
 * Lets a user rate and review a purchased item, optionally with photos. The order number, SKU id
 * and an image path come from the launching intent. Photos are picked in a gallery that opens only
 * after permissions are granted; they come back in onActivityResult and are kept as file paths in
 * picAdapter. On submit, a rating and non-empty text are required. With photos, these are uploaded
 * first as multipart parts and the mUploadImg observer then posts the review with the upload
 * result; without photos, addReviews is called directly with an empty list. On success a
 * "ReviewEvent" is sent and the screen closes, and messages from mMsg are shown as toasts.
 */
package com.mitanix.dx.view.me.order

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Toast

import androidx.lifecycle.Observer

import com.mitanix.dx.R
import com.mitanix.dx.base.BaseVMActivity
import com.mitanix.dx.other.click
import com.mitanix.dx.other.receive
import com.mitanix.dx.other.send
import com.mitanix.dx.utils.GlideEngine
import com.mitanix.dx.utils.ImageLoader
import com.mitanix.dx.vm.OrderViewModel
import com.livinglifetechway.quickpermissions_kotlin.runWithPermissions
import com.livinglifetechway.quickpermissions_kotlin.util.QuickPermissionsOptions
import com.livinglifetechway.quickpermissions_kotlin.util.QuickPermissionsRequest
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType

import kotlinx.android.synthetic.main.activity_order_review.*

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

import org.jetbrains.anko.startActivity

import java.io.File

import kotlinx.coroutines.ExperimentalCoroutinesApi

class OrderReviewActivity : BaseVMActivity<OrderViewModel>() {

    /**
     * Holds local file paths. Its data list is both shown in rv and read when the upload is built.
     */
    private val picAdapter by lazy { PicAdapter(mutableListOf()) }
    /**
     * Both ids default to empty when the extras lack their keys, and are passed unchanged to
     * addReviews.
     */
    private var orderNumber = ""
    private var skuId = ""
    /**
     * Runs when a requested permission has been permanently refused, which leaves the gallery
     * unopened; it shows the settings dialog defined below.
     */
    val quickPermissionsOption = QuickPermissionsOptions(
        permanentDeniedMethod = { req -> permissionsPermanentlyDenied(req) }
    )

    override fun getLayoutId(): Int = R.layout.activity_order_review

    override fun initData() {
    }

    @ExperimentalCoroutinesApi
    override fun initView() {
        initToolbar(toolbar, returnBtn = true, title = getString(R.string.evaluation))

        intent.extras?.let {
            orderNumber = it.getString("orderNumber") ?: ""
            skuId = it.getString("skuId") ?: ""
            // The "img" extra is a path joined to a fixed base address, so a missing extra loads
            // just the base address.
            val img = "http://img.cdn.example" + (it.getString("img") ?: "")
            ImageLoader.load(this, img, iv_img)
        }

        picAdapter.bindToRecyclerView(rv)
        // The browser gets the whole path list and the tapped position, with deleting enabled;
        // deletions come back through the "DeleteEvent" handler below.
        picAdapter.setOnItemClickListener { _, _, position ->
            startActivity<ImageBrowseActivity>(
                "position" to position, "delete" to true, "pics" to picAdapter.data
            )
        }

        iv_pic.click {
            runWithPermissions(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, options = quickPermissionsOption
            ) {
                // Request code 188 must match the check in onActivityResult, where new picks are
                // appended to the pictures already chosen.
                PictureSelector.create(this@OrderReviewActivity)
                    .openGallery(PictureMimeType.ofImage())
                    .maxSelectNum(5)// 最大图片选择数量
                    .imageSpanCount(4)// 每行显示个数
                    .previewImage(true)// 是否可预览图片
                    .loadImageEngine(GlideEngine.createGlideEngine())
                    .isCamera(true)// 是否显示拍照按钮
                    .compress(true)
                    .forResult(188)//结果回调onActivityResult code
            }
        }

        tv_submit.click {
            // A rating of 0 counts as no rating, and submission stops before any network call.
            if (review_rating.rating == 0f) {
                Toast.makeText(this@OrderReviewActivity, R.string.must_input_rating, Toast.LENGTH_SHORT).show()
                return@click
            }

            val content = et_content.text.toString().trim()
            if (content.isEmpty()) {
                Toast.makeText(this@OrderReviewActivity, R.string.must_input_evaluation, Toast.LENGTH_SHORT).show()
                return@click
            }

            // The dialog stays up until the mAddReviews or mMsg observer dismisses it.
            dialog.show()
            if (picAdapter.data.isNotEmpty()) {
                val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
                picAdapter.data.forEach {
                    // Empty paths are skipped, so there can be fewer parts than list entries.
                    if (it.isNotEmpty()) {
                        val file = File(it)
                        val requestBody = file.asRequestBody("multipart/form-data".toMediaTypeOrNull())
                        builder.addFormDataPart("imgFile[]", file.name, requestBody)
                    }
                }
                // The review is not sent here; the mUploadImg observer sends it once the upload
                // result arrives.
                mViewModel.uploadImg(builder.build().parts)

            } else {
                mViewModel.addReviews(orderNumber, content, review_rating.rating.toString(), skuId, arrayListOf())
            }
        }

        // A picture deleted in the image browser is removed from the list by its position; with
        // the last one gone, the add button takes the list's place again.
        receive<Int>("DeleteEvent") {
            // it is the position of the deleted picture in the adapter.
            picAdapter.remove(it)
            if (picAdapter.data.isEmpty()) {
                iv_pic.visibility = View.VISIBLE
                rv.visibility = View.GONE
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 188 && resultCode == Activity.RESULT_OK && data != null) {
            // Results that were not compressed are dropped, and only the compressed path of each
            // kept item is stored.
            PictureSelector.obtainMultipleResult(data).filter { it.isCompressed }
                .map { it.compressPath }.apply {
                    picAdapter.addData(this)

                    // For example, picking two photos on an empty list gives a data size of 2, so
                    // the add button is hidden and the list is shown.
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
            mUploadImg.observe(this@OrderReviewActivity, Observer {
                // Content and rating are read from the views again when the upload finishes, so
                // edits made during the upload are included.
                mViewModel.addReviews(
                    orderNumber,
                    et_content.text.toString().trim(),
                    review_rating.rating.toString(),
                    skuId,
                    it
                )
            })
            mAddReviews.observe(this@OrderReviewActivity, Observer {
                dialog.dismiss()
                // The launcher's "status" extra, or an empty string if it is absent, is sent back
                // under "ReviewEvent" before the screen closes.
                send(intent.getStringExtra("status") ?: "", "ReviewEvent")
                finish()
            })
            // Unlike success, a message hides the dialog but leaves the screen open, so the user
            // can submit again.
            mMsg.observe(this@OrderReviewActivity, Observer {
                dialog.dismiss()
                Toast.makeText(this@OrderReviewActivity, it, Toast.LENGTH_SHORT).show()
            })
        }
    }

    private fun permissionsPermanentlyDenied(req: QuickPermissionsRequest) {
        MaterialDialog(this).show {
            title(R.string.hint)
            message(R.string.permission)
            positiveButton(R.string.sure) {
                req.openAppSettings()
            }
            negativeButton(R.string.cancel) {}
            // Binds the dialog to this activity's lifecycle, so it does not outlive the screen.
            lifecycleOwner(this@OrderReviewActivity)
        }
    }
}
