/*
 * Shows a list of image URLs full-screen in a ViewPager, one zoomable PhotoView per page, starting
 * at the position passed in the intent. The intent's "delete" flag decides whether the delete
 * button shows. A delete removes the current page's URL from imageList, which the adapter reads
 * directly, then makes the pager rebuild its pages and sends the removed index as a "DeleteEvent".
 * Tapping any image closes the screen.
 */
package com.mitanix.dx.view.me.order

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.mitanix.dx.R
import com.mitanix.dx.base.BaseActivity
import com.mitanix.dx.other.click
import com.mitanix.dx.other.send
import com.mitanix.dx.utils.ImageLoader
import com.github.chrisbanes.photoview.PhotoView
import kotlinx.android.synthetic.main.activity_img_browse.*
import kotlinx.coroutines.ExperimentalCoroutinesApi

/**
 * 图片浏览器
 */
class ImageBrowseActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_img_browse

    private var index = 0
    /**
     * The adapter takes its page count and URLs straight from this list, so it must be changed
     * before notifyDataSetChanged is called.
     */
    private var imageList: MutableList<String> = arrayListOf()

    override fun initData() {
        intent.extras?.run {
            index = getInt("position", -1)
            getStringArrayList("pics")?.let { imageList = it }

            // INVISIBLE, not GONE, keeps the button's space in the layout.
            delete.visibility = if (getBoolean("delete")) View.VISIBLE else View.INVISIBLE
        }
        view_pager.adapter = ImageBrowseAdapter(this)
        view_pager.currentItem = index
    }

    @ExperimentalCoroutinesApi
    override fun initView() {
        delete.setOnClickListener {
            view_pager.currentItem.let {
                // The current index is read before removal, so the page that followed slides into
                // this slot. With three images and page 1 deleted, the old page 2 becomes page 1.
                imageList.removeAt(it)
                view_pager.adapter?.notifyDataSetChanged()
                send(it, "DeleteEvent")

                // Once the last image is gone the pager has no pages, so the screen closes.
                if (imageList.isEmpty()) finish()
            }
        }
    }

    inner class ImageBrowseAdapter(var context: Context) : PagerAdapter() {
        override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`

        override fun getCount(): Int = imageList.size

        /**
         * POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged, so
         * pages after a deleted one load their shifted URLs.
         */
        override fun getItemPosition(`object`: Any): Int = PagerAdapter.POSITION_NONE

        override fun instantiateItem(container: ViewGroup, position: Int): View {
            val photoView = PhotoView(context)
            photoView.scaleType = ImageView.ScaleType.CENTER_INSIDE
            ImageLoader.load(context, imageList[position], photoView)
            photoView.click { finish() }
            container.addView(photoView)
            return photoView
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }
    }
}
