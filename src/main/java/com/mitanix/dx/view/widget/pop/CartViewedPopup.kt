/*
 * Bottom sheet that pages through viewed products as a cover-flow carousel. setData appends
 * products to the shared list and notifies the inner PagerAdapter, which inflates one card per
 * product with its title, its price prefixed by the stored currency symbol, and its first image.
 * Swiping updates the header with the current position out of the total. Tapping a card opens
 * DetailActivity with that product's id as spu and then dismisses the popup.
 */
package com.mitanix.dx.view.widget.pop

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.mitanix.dx.R
import com.mitanix.dx.model.Product
import com.mitanix.dx.utils.CommonUtil
import com.mitanix.dx.utils.ImageLoader
import com.mitanix.dx.utils.Preference
import com.mitanix.dx.view.cart.DetailActivity
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.util.XPopupUtils
import kotlinx.android.synthetic.main.fragment_viewed.view.*
import me.crosswall.lib.coverflow.CoverFlow
import org.jetbrains.anko.internals.AnkoInternals

class CartViewedPopup(context: Context) : BottomPopupView(context) {
    private val adapter: ImageBrowseAdapter by lazy { ImageBrowseAdapter() }
    private var products = arrayListOf<Product>()

    /**
     * Backed by the Preference delegate with the key currency_symbol and the default "$", and
     * prefixed to every card's price.
     */
    private var currencySymbol: String by Preference("currency_symbol", "$")

    override fun getImplLayoutId(): Int {
        return R.layout.fragment_viewed
    }

    override fun getMaxHeight(): Int {
        // Caps the sheet at 85% of the window height, so a 2000 px window gives 1700 px.
        return (XPopupUtils.getWindowHeight(context) * .85f).toInt()
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate() {
        super.onCreate()

        vp.adapter = adapter
        // Lets neighbouring cards draw outside the pager's bounds so they stay visible beside the
        // current one, and keeps four pages on each side alive so swiping does not re-inflate
        // them.
        vp.clipChildren = false
        vp.offscreenPageLimit = 4

        vp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                // Position is zero-based, so the third of five cards shows (3/5) after the viewed
                // label.
                tv_title.text = context.getString(R.string.viewed) + "(" + (position + 1) + "/" + products.size + ")"
            }

        })
        // Applies the cover-flow transform: side pages are scaled by 0.3 and overlapped through a
        // negative 30 dp page margin.
        CoverFlow.Builder()
                .with(vp)
                .scale(0.3f)
                .pagerMargin(CommonUtil.dp2px(context, -30f))
                .spaceSize(0f)
                .build()
    }


    @SuppressLint("SetTextI18n")
    fun setData(data: List<Product>) {
        // Appends rather than replaces, so two calls show both lists; notifyDataSetChanged with
        // getItemPosition returning POSITION_NONE rebuilds every page.
        products.addAll(data)
        adapter.notifyDataSetChanged()
    }

    private inner class ImageBrowseAdapter : PagerAdapter() {

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

        override fun getCount(): Int {
            return products.size
        }

        @SuppressLint("SetTextI18n", "InflateParams")
        override fun instantiateItem(container: ViewGroup, position: Int): View {
            val view = LayoutInflater.from(container.context).inflate(R.layout.vp_layout, null)
            view.findViewById<TextView>(R.id.tv_title).text = products[position].title
            view.findViewById<TextView>(R.id.tv_price).text = currencySymbol + products[position].lowPrice
            // The product's firstProductImage path is appended to a fixed image host prefix before
            // it is loaded into the iv view.
            ImageLoader.load(container.context, "http://img.productcdn.example" + products[position].firstProductImage, view.findViewById(R.id.iv))
            view.setOnClickListener {
                // products[position] is read when the card is tapped, and DetailActivity gets the
                // extra spu set to that product's id before the popup dismisses.
                AnkoInternals.internalStartActivity(
                    context,
                    DetailActivity::class.java,
                    arrayOf(
                        "spu" to products[position].id
                    )
                )
                dismiss()
            }
            if (view.parent != null) {
                (view.parent as ViewGroup).removeView(view)
            }
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
            // Works because instantiateItem returns the page view itself as the key, which matches
            // isViewFromObject's identity check.
            container.removeView(any as View)
        }

        /**
         * POSITION_NONE makes the pager destroy and re-create every page on each data change
         * instead of reusing them.
         */
        override fun getItemPosition(`object`: Any): Int {
            // 这里简单处理，也可以通过对比页面是否相同
            return POSITION_NONE
        }
    }

}
