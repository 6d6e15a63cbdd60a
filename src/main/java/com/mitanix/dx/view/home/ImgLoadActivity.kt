/*
 * Shows an image whose file path arrives as the "path" extra, compresses it with Luban into
 * CommonUtil.getPath(), Base64-encodes the compressed bytes and passes them to
 * SearchViewModel.load. When mTrans yields a result whose first entry has a non-empty dst, it
 * opens ImgSearchListActivity with the same path and that dst as title, then finishes. Any other
 * result shows the img_parsing_error toast, and mMsg text is shown as a toast. Compression starts
 * in initView and reads path, so initData must already have filled it.
 */
package com.mitanix.dx.view.home

import android.util.Base64
import android.widget.Toast
import androidx.lifecycle.Observer
import com.mitanix.dx.R
import com.mitanix.dx.base.BaseVMActivity
import com.mitanix.dx.other.click
import com.mitanix.dx.utils.CommonUtil
import com.mitanix.dx.utils.ImageLoader
import com.mitanix.dx.vm.SearchViewModel
import java.io.File
import kotlinx.android.synthetic.main.activity_img_load.*
import org.jetbrains.anko.startActivity
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * 上传图片识别
 */
class ImgLoadActivity: BaseVMActivity<SearchViewModel>() {

    /**
     * Stays empty when there are no extras or no "path" entry.
     */
    private var path = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_img_load
    }

    override fun initData() {
        intent.extras?.let {
            path = it.getString("path") ?: ""
            ImageLoader.load(this, path, img)
        }
    }

    override fun initView() {
        Luban.with(this)
            .load(path)
            .ignoreBy(100)
            .setTargetDir(CommonUtil.getPath())
            .setCompressListener(object : OnCompressListener {
                override fun onStart() {
                }

                // Reads the whole output file into memory; Base64.DEFAULT inserts line breaks into
                // the encoded text.
                override fun onSuccess(file: File) {
                    val encoded = Base64.encodeToString(File(file.path).readBytes(), Base64.DEFAULT)
                    mViewModel.load(encoded)
                }

                // On failure only the stack trace is printed and load is never called.
                override fun onError(e: Throwable) {
                    e.printStackTrace()
                }
            }).launch()

        close.click {
            finish()
        }
    }

    override fun startObserve() {
        mViewModel.mTrans.observe(this, Observer {
            // Dismissed before the result is inspected, so every outcome below ends the dialog.
            dialog.dismiss()
            CommonUtil.deleteLuBanFile()
            // Only r[0] is used; a null result, an empty list or an empty dst each lead to the
            // same error toast.
            it.result?.let { r ->
                if (r.isNotEmpty()) {
                    val dst = r[0].dst
                    if (dst.isNotEmpty()) {
                        // Forwards the original path rather than the compressed copy.
                        startActivity<ImgSearchListActivity>(
                            "path" to path, "title" to dst)
                        finish()
                    } else {
                        val toast = Toast.makeText(this, getString(R.string.img_parsing_error), Toast.LENGTH_SHORT)
                        toast.show()
                    }
                } else {
                    val toast = Toast.makeText(this, getString(R.string.img_parsing_error), Toast.LENGTH_SHORT)
                    toast.show()
                }
            } ?: let {
                val toast = Toast.makeText(this, getString(R.string.img_parsing_error), Toast.LENGTH_SHORT)
                toast.show()
            }
        })
        mViewModel.mMsg.observe(this, Observer {
            dialog.dismiss()
            val toast = Toast.makeText(this, it, Toast.LENGTH_SHORT)
            toast.show()
        })
    }

}
