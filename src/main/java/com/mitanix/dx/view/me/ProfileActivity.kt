/*
 * Profile screen that shows the user's stored profile values and lets each one be edited. Values
 * come from Preference-delegated properties, which initData and setOther copy into the views.
 * Every edit assigns the property first, shows the activity's `dialog`, then calls a UserViewModel
 * method; the observers in startObserve dismiss that dialog and redraw from the properties. A new
 * photo takes a longer path: permission check, PictureSelector with request code 188, a multipart
 * upload in onActivityResult, then the mUploadImg observer stores the path and calls saveProfile
 * again.
 */
package com.mitanix.dx.view.me

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.ModalDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.mitanix.dx.R
import com.mitanix.dx.base.BaseVMActivity
import com.mitanix.dx.other.click
import com.mitanix.dx.other.sendTag
import com.mitanix.dx.other.toDateMills
import com.mitanix.dx.other.toDateString
import com.mitanix.dx.utils.GlideEngine
import com.mitanix.dx.utils.Preference
import com.mitanix.dx.view.me.setting.AddressBookActivity
import com.mitanix.dx.vm.UserViewModel
import com.livinglifetechway.quickpermissions_kotlin.runWithPermissions
import com.livinglifetechway.quickpermissions_kotlin.util.QuickPermissionsOptions
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType

import java.io.File
import java.util.Calendar
import java.util.Locale

import kotlinx.coroutines.ExperimentalCoroutinesApi

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class ProfileActivity : BaseVMActivity<UserViewModel>() {
    /**
     * Each property delegates to Preference with its key and default value; the handlers assign
     * these before calling saveProfile, so the call and the later redraw in setOther both read the
     * new values.
     */
    private var email by Preference("email", "")
    private var customerId by Preference("customer_id", "")
    private var username by Preference("username", "")
    private var firstName by Preference("first_name", "")
    private var lastName by Preference("last_name", "")
    /**
     * Falls back to "US"; setOther uses it only as the prefix of a placeholder name.
     */
    private var shipTo by Preference("ship_to", "US")
    private var gender by Preference("gender", "")
    /**
     * An empty path means initData loads no avatar.
     */
    private var photoPath by Preference("photo_path", "")
    /**
     * Holds whole seconds as a string, written by the date picker as milliseconds divided by 1000;
     * empty means no birthday has been set.
     */
    private var birthday by Preference("birthday", "")

    override fun getLayoutId(): Int = R.layout.activity_profile

    // Permanently denied permissions: offer to open the app settings
    private val quickPermissionsOption = QuickPermissionsOptions(
        permanentDeniedMethod = { req ->
            val dialog = MaterialDialog(this@ProfileActivity)
            dialog.title(R.string.hint)
            dialog.message(R.string.permission)
            dialog.positiveButton(R.string.sure) { req.openAppSettings() }
            dialog.negativeButton(R.string.cancel){}
            dialog.lifecycleOwner(this@ProfileActivity)
            dialog.show()
        }
    )

    @SuppressLint("InflateParams")
    override fun initView() {
        initToolbar(findViewById<Toolbar>(R.id.toolbar), true, getString(R.string.profile))

        findViewById<AppCompatImageView>(R.id.iv_person).click {
            // The picker opens only after all three permissions are granted; if any is permanently
            // denied, quickPermissionsOption shows the dialog that leads to app settings.
            runWithPermissions(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                options = quickPermissionsOption
            ) {
                // One image, square crop, compressed; the result returns to onActivityResult under
                // request code 188, which uploads only a compressed result.
                PictureSelector.create(this@ProfileActivity)
                    .openGallery(PictureMimeType.ofImage()) // 图片
                    .maxSelectNum(1) // 最大图片选择数量
                    .imageSpanCount(4) // 每行显示个数
                    .previewImage(true) // 是否可预览图片
                    .loadImageEngine(GlideEngine.createGlideEngine()) // 外部传入图片加载引擎
                    .isCamera(true) // 是否显示拍照按钮
                    .enableCrop(true) // 是否裁剪
                    .compress(true) // 是否压缩
                    .withAspectRatio(1, 1) // 裁剪比例
                    .hideBottomControls(true) // 裁剪工具栏隐藏
                    .freeStyleCropEnabled(true) // 裁剪框是否可拖拽
                    .circleDimmedLayer(true) // 是否圆形裁剪
                    .showCropFrame(false) // 是否显示裁剪框
                    .showCropGrid(false) // 是否显示裁剪框网格
                    .rotateEnabled(true) // 裁剪是否可旋转图片
                    .forResult(188)
            }
        }

        findViewById<RelativeLayout>(R.id.ll_name).click {
            val dialog = MaterialDialog(this, ModalDialog)
            dialog.customView(R.layout.dialog_name, scrollable = true, horizontalPadding = true)
            // The dialog stays open while a field shows its error; valid input or cancel closes it.
            dialog.noAutoDismiss()
            dialog.positiveButton(R.string.sure) { dialog ->
                val firstET = dialog.getCustomView().findViewById<EditText>(R.id.et_first_name)
                val lastET = dialog.getCustomView().findViewById<EditText>(R.id.et_last_name)
                val firstStr = firstET.text.toString().trim()
                val lastStr = lastET.text.toString().trim()
                // First name is checked before last name, so one tap marks at most one field: with
                // both empty, only the first-name field gets the error.
                when {
                    firstStr.isEmpty() -> {
                        firstET.error = getString(R.string.must_input)
                    }
                    lastStr.isEmpty() -> {
                        lastET.error = getString(R.string.must_input)
                    }
                    else -> {
                        // The properties are written before the call so that saveProfile and the
                        // redraw in setOther see the new names; this is the only call that passes
                        // true as the first argument.
                        dialog.dismiss()
                        firstName = firstStr
                        lastName = lastStr
                        // Qualified to reach the activity's own dialog, because the lambda
                        // parameter shadows the name; the mSaveProfile or mMsg observer dismisses
                        // it.
                        this@ProfileActivity.dialog.show()
                        mViewModel.saveProfile(true, firstName, lastName, gender, birthday, photoPath)
                    }
                }
            }
            dialog.negativeButton(android.R.string.cancel) { it.dismiss() }
            dialog.lifecycleOwner(this)
            dialog.show()
        }

        findViewById<RelativeLayout>(R.id.ll_email).click {
            startActivityForResult<ChangeEmailActivity>(1)
        }

        findViewById<RelativeLayout>(R.id.ll_gender).click {
            val items = listOf(getString(R.string.male), getString(R.string.female))
            val dialog = MaterialDialog(this)
            dialog.title(R.string.gender)
            dialog.listItemsSingleChoice(
                items = items,
                initialSelection = if (gender == "1") 0 else 1
            ) { _, index, _ ->
                gender = if (index == 0) "1" else "2"
                this@ProfileActivity.dialog.show()
                // Index 0 is stored as "1" and index 1 as "2", the same codes setOther reads back.
                mViewModel.saveProfile(false, firstName, lastName, gender, birthday, photoPath)
            }
            dialog.lifecycleOwner(this)
            dialog.show()
        }

        findViewById<RelativeLayout>(R.id.ll_birth).click {
            val calendar = Calendar.getInstance(Locale.getDefault())
            var year = calendar.get(Calendar.YEAR)
            var month = calendar.get(Calendar.MONTH)
            var dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH)
            // Starts the picker at the shown birthday when the text splits into three parts,
            // otherwise at today; the month is reduced by 1 because Calendar months start at 0, so
            // "1990-07-15" opens at 1990, 6, 15.
            if (findViewById<TextView>(R.id.tv_birth).text.isNotEmpty()) {
                val birthday = findViewById<TextView>(R.id.tv_birth).text.split("-")
                if (birthday.size == 3){
                    year = birthday[0].toInt()
                    month = birthday[1].toInt() - 1
                    dayOfMonth = birthday[2].toInt()
                }
            }
            DatePickerDialog(this,
                DatePickerDialog.OnDateSetListener { _, mYear, mMonth, mDay ->
                    val date = "$mYear-" + "${if (mMonth + 1 < 10) "0${mMonth + 1}" else "${mMonth + 1}"}-" + "${if (mDay < 10) "0$mDay" else mDay}"
                    birthday = (toDateMills(date, "yyyy-MM-dd")/1000).toString()
                    dialog.show()
                    mViewModel.saveProfile(false, firstName, lastName, gender, birthday, photoPath)
                }, year, month, dayOfMonth).show()
        }

        findViewById<TextView>(R.id.tv_shipping_address).click {
            startActivity<AddressBookActivity>()
        }

        // Old password is checked before new, and each must be non-empty and at least 6 characters
        // after trimming; success is reported by the mChangePassword observer.
        findViewById<TextView>(R.id.tv_change_password).click {
            val dialog = MaterialDialog(this, ModalDialog)
            dialog.customView(R.layout.dialog_change_pwd, scrollable = true, horizontalPadding = true)
            dialog.noAutoDismiss()
            dialog.positiveButton(R.string.sure) { dialog ->
                val oldET = dialog.getCustomView().findViewById<EditText>(R.id.et_old)
                val newET = dialog.getCustomView().findViewById<EditText>(R.id.et_new)
                val oldStr = oldET.text.toString().trim()
                val newStr = newET.text.toString().trim()
                when {
                    oldStr.isEmpty() -> {
                        oldET.error = getString(R.string.must_input)
                    }
                    oldStr.length < 6 -> {
                        oldET.error = getString(R.string.password_length_invalid)
                    }
                    newStr.isEmpty() -> {
                        newET.error = getString(R.string.must_input)
                    }
                    newStr.length < 6 -> {
                        newET.error = getString(R.string.password_length_invalid)
                    }
                    else -> {
                        dialog.dismiss()
                        this@ProfileActivity.dialog.show()
                        mViewModel.changePassword(oldStr, newStr)
                    }
                }
            }
            dialog.negativeButton(android.R.string.cancel) { it.dismiss() }
            dialog.lifecycleOwner(this)
            dialog.show()
        }
    }

    /**
     * Redraws name, gender and birthday from the properties; fields with empty values leave their
     * views unchanged.
     */
    private fun setOther() {
        // First and last names are joined with no separator.
        var name = "$firstName$lastName"
        if (name.isEmpty() && username.isNotEmpty()) {
            // With no names but a username, shows shipTo, a space and the username's first
            // character: shipTo "US" and username "kim" give "US k".
            name = "$shipTo " + username.substring(0, 1)
        }
        findViewById<TextView>(R.id.tv_name).text = name
        if (gender.isNotEmpty()) {
            // Only "1" is shown as male; any other non-empty code is shown as female.
            findViewById<TextView>(R.id.tv_gender).text = if (gender == "1") getString(R.string.male) else getString(R.string.female)
        }
        if (birthday.isNotEmpty()) {
            // Multiplies the stored seconds by 1000 to get the milliseconds that toDateString
            // expects.
            findViewById<TextView>(R.id.tv_birth).text = toDateString(birthday.toLong()*1000, "yyyy-MM-dd")
        }
    }

    /**
     * Fills the views once from stored values; the avatar is loaded with a circle crop only when a
     * photo path exists.
     */
    override fun initData() {
        if (photoPath.isNotEmpty()) {
            Glide.with(this).load(photoPath)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .into(findViewById<AppCompatImageView>(R.id.iv_person))
        }
        findViewById<TextView>(R.id.tv_email).text = email
        setOther()
    }

    @ExperimentalCoroutinesApi
    override fun startObserve() {
        // After a profile save, dismisses the progress dialog and redraws from the properties;
        // sendTag("Name") runs only when the emitted value is true.
        mViewModel.mSaveProfile.observe(this, Observer {
            dialog.dismiss()
            setOther()
            if (it) {
                sendTag("Name")
            }
        })
        // Stores and shows the uploaded image path, then saves the profile with it; the progress
        // dialog stays open until the resulting mSaveProfile or mMsg emission dismisses it.
        mViewModel.mUploadImg.observe(this, Observer {
            photoPath = it
            Glide.with(this).load(it)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .into(findViewById<AppCompatImageView>(R.id.iv_person))
            sendTag("PhotoPath")
            mViewModel.saveProfile(false, firstName, lastName, gender, birthday, it)
        })

        mViewModel.mChangePassword.observe(this, Observer {
            dialog.dismiss()
            Toast.makeText(this, R.string.change_password_success, Toast.LENGTH_SHORT)
                .show()
        })
        // Any message from the view model closes the progress dialog and is shown as a toast, so
        // paths that end here do not leave the dialog open.
        mViewModel.mMsg.observe(this, Observer {
            dialog.dismiss()
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK is handled; a cancelled picker or email screen leaves the views as they
        // were.
        if (resultCode == Activity.RESULT_OK){
            when(requestCode){
                1 -> {
                    // Request code 1 comes from the email row; the label is refreshed from the
                    // email property.
                    findViewById<TextView>(R.id.tv_email).text = email
                }
                188 ->{
                    if (data != null) {
                        val selectList = PictureSelector.obtainMultipleResult(data)
                        // Only the first item is read, since the picker allows one selection; an
                        // uncompressed result uploads nothing and shows no dialog.
                        if(selectList[0].isCompressed){
                            val messageBodyBuilder = MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                            // The form's "ID" field carries the stored customer_id value.
                            messageBodyBuilder.addFormDataPart("ID", customerId)
                            val file = File(selectList[0].compressPath)
                            val fileName = file.name.split(".")
                            val requestBody = file.asRequestBody("multipart/form-data".toMediaTypeOrNull())
                            // The upload name is the text before the first dot plus ".jpg":
                            // "IMG_01.tmp.png" is sent as "IMG_01.jpg".
                            messageBodyBuilder.addFormDataPart("imgFile[]", "${fileName[0]}.jpg", requestBody)
                            dialog.show()
                            mViewModel.uploadImg(messageBodyBuilder.build().parts)
                        }
                    }
                }
            }
        }
    }
}
