/*
 * Pages through a fixed list of views that already exist. Each page is the view itself, added to
 * the container when instantiated and removed when destroyed.
 */
package com.mitanix.dx.view.me.setting

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

class PagerViewAdapter<T : View>(mTList: List<T>) : PagerAdapter() {
    private val mTList: List<T> = mTList


    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(mTList[position])
    }


    override fun getCount(): Int {
        return mTList.size
    }


    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = mTList[position]
        container.addView(view)
        return view
    }


    /**
     * An identity check is enough because instantiateItem returns the same view it adds.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

}
