/*
 * Lists products for keywords taken from a recognised image title. The "path" and "title" extras
 * fill path and title, setKeywords splits title into keywords, and a pager adapter builds one
 * ProductListFragment tab per keyword. Tapping the image area sends the current image to a system
 * crop activity that writes to imageUri; on return the cropped file is shown, compressed with
 * Luban, Base64-encoded and passed to SearchViewModel.load. keywords is shared state read by the
 * adapter, so it must be rebuilt before notifyDataSetChanged.
 */
package com.mitanix.dx.view.home

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import android.view.View
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Observer
import com.mitanix.dx.R
import com.mitanix.dx.base.BaseVMActivity
import com.mitanix.dx.other.click
import com.mitanix.dx.utils.CommonUtil
import com.mitanix.dx.utils.ImageLoader
import com.mitanix.dx.view.category.ProductListFragment
import com.mitanix.dx.vm.SearchViewModel
import java.io.File
import kotlinx.android.synthetic.main.activity_img_search_list.*
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * 图片搜索商品列表
 */
class ImgSearchListActivity: BaseVMActivity<SearchViewModel>() {

    /**
     * Backs the adapter's page count, items and tab titles; setKeywords changes it in place and
     * never reassigns it.
     */
    private var keywords: MutableList<String> = mutableListOf()

    /**
     * Lazy, so supportFragmentManager is read only when initView first uses the adapter.
     */
    private val pagerAdapter by lazy { SimpleFragmentPagerAdapter(supportFragmentManager) }

    /**
     * Source image file for the crop intent; a crop result does not change it.
     */
    private var path = ""

    private var title = ""

    /**
     * Rebuilds keywords from title, keeping first-seen order and skipping repeats. Each separator
     * splits the whole title separately. For "a,b、c" the list becomes ["a", "b、c", "a,b", "c"];
     * a title with neither separator is a single keyword.
     */
    private fun setKeywords() {
        keywords.clear()
        if (title.contains(",")) {
            val splitList = title.split(",")
            splitList.forEach {
                if (!keywords.contains(it)) {
                    keywords.add(it)
                }
            }
        }
        if (title.contains("、")) {
            val splitList = title.split("、")
            splitList.forEach {
                if (!keywords.contains(it)) {
                    keywords.add(it)
                }
            }
        }
        // Also covers an empty title, which yields a single empty keyword.
        if (keywords.isEmpty()) keywords.add(title)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_img_search_list
    }

    override fun initData() {
        intent.extras?.let {
            path = it.getString("path") ?: ""
            title = it.getString("title") ?: ""
            ImageLoader.load(this, path, img)
        }
    }

    override fun initView() {
        back.click {
            finish()
        }

        rl_img.click {
            // A new file URI under the external storage root, named by the current time in
            // milliseconds, so each crop writes a new file; onActivityResult reads it back from
            // this field.
            imageUri = Uri.parse("file:///" + Environment.getExternalStorageDirectory().path + "/" + System.currentTimeMillis() + ".jpg")
            val intent = Intent("com.android.camera.action.CROP")
            // Before Android N a plain file URI is passed; from N on, the file is shared through
            // FileProvider, whose getUriForFile fails unless this authority and path are
            // configured for a provider.
            intent.setDataAndType(
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    Uri.fromFile(File(path))
                } else {
                    val authority = "com.mitanix.dx.fileProvider"
                    FileProvider.getUriForFile(this, authority, File(path))
                },
                "image/*"
            )
            // 授予临时权限
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // 开启裁剪
            intent.putExtra("crop", "true")
            // 将剪切的图片保存到目标Uri中
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
            // 裁剪的图片的宽高比例
            intent.putExtra("aspectX", 1)
            intent.putExtra("aspectY", 1)
            // 裁剪的图片的格式
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG)
            // 裁剪的图片的长宽
            intent.putExtra("outputX", 200)
            intent.putExtra("outputY", 200)
            // 裁剪的是否保留图片的比列, 否则会拉伸
            intent.putExtra("scale", true)
            // 图片不足时是否放大
            intent.putExtra("scaleUpIfNeeded", true)
            // 是否以Bitmap的形式进行返回
            intent.putExtra("return-data", false)
            // 546 is checked again in onActivityResult to recognise this crop's result.
            startActivityForResult(intent, 546)
        }

        // Keywords must exist before the adapter is attached, because getCount reads them.
        setKeywords()

        // offscreenPageLimit is set once from the initial keyword count and is not updated when
        // keywords change later.
        view_pager.adapter = pagerAdapter
        // 设置viewpager预加载个数
        view_pager.offscreenPageLimit = keywords.size
        tab_layout.setupWithViewPager(view_pager)
    }

    /**
     * Set only by the crop click; while null, a crop result is ignored.
     */
    private var imageUri: Uri? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Acts only on a successful 546 result with non-null data and a file-scheme imageUri;
        // every other case goes straight to super.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 546) {
                data?.let {
                    imageUri?.let { uri ->
                        if (uri.scheme == "file") {
                            // Shows the cropped file and reveals bubbleView, which the mTrans
                            // observer hides again.
                            ImageLoader.load(this, uri.path ?: "", img)
                            bubbleView.visibility = View.VISIBLE
                            // Same compress, encode and load chain as ImgLoadActivity, applied to
                            // the cropped file instead of path.
                            Luban.with(this)
                                .load(uri.path)
                                .ignoreBy(100)
                                .setTargetDir(CommonUtil.getPath())
                                .setCompressListener(object : OnCompressListener {
                                    override fun onStart() {
                                    }

                                    override fun onSuccess(file: File) {
                                        val encoded = Base64.encodeToString(File(file.path).readBytes(), Base64.DEFAULT)
                                        mViewModel.load(encoded)
                                    }

                                    override fun onError(e: Throwable) {
                                        // On failure load is not called.
                                        e.printStackTrace()
                                    }
                                }).launch()
                        }
                    }
                }
            }
        }
        // Called whatever the result code or request code.
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun startObserve() {
        mViewModel.mTrans.observe(this, Observer {
            dialog.dismiss()
            // A successful answer replaces title and rebuilds keywords. notifyDataSetChanged then
            // rebuilds the pages because getItemPosition returns POSITION_NONE.
            bubbleView.visibility = View.GONE
            CommonUtil.deleteLuBanFile()
            // Only r[0].dst is used; on any error branch the previous title and tabs remain.
            it.result?.let { r ->
                if (r.isNotEmpty()) {
                    val dst = r[0].dst
                    if (dst.isNotEmpty()) {
                        title = dst
                        setKeywords()
                        pagerAdapter.notifyDataSetChanged()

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

    /**
     * Inner, so it reads the activity's keywords list directly; with
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed.
     */
    inner class SimpleFragmentPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getCount(): Int {
            return keywords.size
        }

        override fun getItem(position: Int): ProductListFragment {
            // Each page gets a new fragment built from its keyword; the 0 and 5 arguments are
            // passed as they are.
            return ProductListFragment.getInstance(0, 5, keywords[position])
        }

        override fun getItemPosition(`object`: Any): Int {
            // 返回POSITION_NONE，notifyDataSetChanged时才会刷新页面
            return POSITION_NONE
        }

        /**
         * Tab labels are the keywords themselves, in page order.
         */
        override fun getPageTitle(position: Int): String {
            return keywords[position]
        }

    }

}
