/*
 * Builds the account screen, which shows the stored name, avatar and ship-to flag, sends taps on
 * its entries to other activities, and shows a title bar once the page is scrolled. The values
 * come from Preference-delegated properties. setName and setPhoto read them in initView and again
 * when the receiveTag handlers for Login, Name and PhotoPath run, while the Logout handler resets
 * the header directly. The scroll listener writes statusAlpha, which setTopBackground reads. Most
 * entries go through gotoActivity or gotoOrderActivity, which open LoginActivity instead when
 * isLogin is false.
 */
package com.mitanix.dx.view.me

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.View
import androidx.core.widget.NestedScrollView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.mitanix.dx.R
import com.mitanix.dx.base.BaseFragment
import com.mitanix.dx.model.http.RetrofitHelper
import com.mitanix.dx.other.click
import com.mitanix.dx.other.receiveTag
import com.mitanix.dx.utils.ImageLoader
import com.mitanix.dx.utils.Preference
import com.mitanix.dx.view.me.order.AfterSaleListActivity
import com.mitanix.dx.view.me.order.ComplaintListActivity
import com.mitanix.dx.view.me.order.OrderActivity
import com.mitanix.dx.view.me.setting.SettingActivity
import com.gyf.barlibrary.ImmersionBar
import kotlinx.android.synthetic.main.fragment_account.*
import kotlinx.coroutines.ExperimentalCoroutinesApi
import org.jetbrains.anko.startActivity
import kotlin.math.min

class AccountFragment : BaseFragment() {
    /**
     * Each of these properties is read through Preference under the quoted key, with the second
     * argument as its default. Reads happen at call time, so handlers pick up values saved after
     * initView.
     */
    private var username by Preference("username", "")
    private var firstName by Preference("first_name", "")
    private var lastName by Preference("last_name", "")
    private var photoPath by Preference("photo_path", "")

    private var shipTo by Preference("ship_to", "US")
    private var customerId by Preference("customer_id", "")
    private var shipToImg by Preference("ship_to_img", "http://files.shop.example/appapi/country/us.png")
    /**
     * Scroll progress scaled to 0..255 by the scroll listener. Only whether it is above zero is
     * used.
     */
    private var statusAlpha = 0

    private fun gotoActivity(cls: Class<*>) {
        // When isLogin is false, cls is ignored and LoginActivity opens instead.
        startActivity(Intent(context, if (isLogin) cls else LoginActivity::class.java))
    }

    private fun gotoOrderActivity(index: Int) {
        if (isLogin) {
            // The index picks the order tab; the click handlers pass 0 for all orders up to 5 for
            // in dispute.
            activity?.startActivity<OrderActivity>("index" to index)
        } else {
            activity?.startActivity<LoginActivity>()
        }
    }

    private fun setName() {
        if (isLogin) {
            // The parts are joined with no space, so "Ann" and "Lee" give "AnnLee".
            var name = "$firstName$lastName"
            if (name.isEmpty()) {
                // When both name parts are empty, the header falls back to ship-to plus the first
                // letter of the username; for example "US" and "bob" give "US b".
                name = "$shipTo ${username.substring(0, 1)}"
            }
            tv_person.text = name
            tv_title.text = name
        }
    }

    private fun setPhoto() {
        if (photoPath.isNotEmpty()) {
            // Loads the saved photo path into iv_person, cropped to a circle.
            Glide.with(this).load(photoPath).apply(RequestOptions.bitmapTransform(CircleCrop())).into(iv_person)
        } else {
            iv_person.setImageResource(R.drawable.ic_person_gray_24dp)
        }
    }

    // Title and opaque top bar show once the content has been scrolled
    private fun setTopBackground() {
        tv_title.visibility = if (statusAlpha > 0) View.VISIBLE else View.GONE
        // The alpha is either 0 or 255, so the bar turns fully opaque at the first pixel of scroll
        // rather than fading in.
        top_layout.setBackgroundColor(Color.argb(if (statusAlpha > 0) 255 else 0, 255, 255, 255))
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_account
    }

    override fun initImmersionBar() {
        ImmersionBar.with(this)
                .statusBarColorTransformEnable(false)
                .keyboardEnable(false)
                .statusBarDarkFont(true, 0.2f)
                .navigationBarColor(R.color.colorPrimary)
                .init()
    }

    @ExperimentalCoroutinesApi
    override fun initView() {
        ImmersionBar.setTitleBar(activity, top_layout)
        nsv_layout.setOnScrollChangeListener { _: NestedScrollView?, _: Int, scrollY: Int, _: Int, _: Int ->
            val maxAlpha = top_layout.height
            val alpha = min(scrollY, maxAlpha)
            // For example, a height of 120 and a scrollY of 60 give 127. With a height of 0, the
            // division is 0/0, which is NaN, and toInt turns that into 0.
            statusAlpha = ((255F * alpha) / maxAlpha).toInt()
            setTopBackground()
        }

        setName()
        setPhoto()
        ImageLoader.load(context, shipToImg, iv_ship_to)

        //Toolbar
        iv_email_toolbar.click {
            gotoActivity(NotificationActivity::class.java)
        }

        //UserLayout
        tv_person.click {
            gotoActivity(ProfileActivity::class.java)
        }
        iv_person.click {
            gotoActivity(ProfileActivity::class.java)
        }

        //Others
        tv_wish.click {
            gotoActivity(WishActivity::class.java)
        }
        tv_viewed.click {
            gotoActivity(ViewedActivity::class.java)
        }
        tv_points.click {
            gotoActivity(PointsActivity::class.java)
        }
        tv_coupons.click {
            gotoActivity(CouponActivity::class.java)
        }

        //Order
        tv_order_all.click {
            gotoOrderActivity(0)
        }
        tv_unpaid.click {
            gotoOrderActivity(1)
        }
        tv_to_be_shipped.click {
            gotoOrderActivity(2)
        }
        tv_shipped.click {
            gotoOrderActivity(3)
        }
        tv_to_be_reviewed.click {
            gotoOrderActivity(4)
        }
        tv_in_dispute.click {
            gotoOrderActivity(5)
        }
        tv_after_sale.click {
            gotoActivity(AfterSaleListActivity::class.java)
        }
        tv_complaint.click {
            gotoActivity(ComplaintListActivity::class.java)
        }

        //Purchase
        tv_card.click {
            gotoActivity(CreditCardBookActivity::class.java)
        }

        //Service
        tv_setting.click {
            // Settings opens without the login check that the other entries use.
            activity?.startActivity<SettingActivity>()
        }
        tv_help.click {
            // Uri.encode escapes the customer id and username, so characters such as & or spaces
            // in them cannot break the query string.
            val url = "${RetrofitHelper.baseUrl()}client.html?customer_id=${Uri.encode(customerId)}&user_name=${Uri.encode(username)}"
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }
        // These handlers refresh only the part of the header that depends on each topic.
        receiveTag(false, topics = *arrayOf("Login")) {
            setName()
            setPhoto()
        }
        receiveTag(false, topics = *arrayOf("Logout")) {
            // Logout restores the default labels and avatar. The ship-to flag is left as it is.
            tv_person.text = getString(R.string.login)
            tv_title.text = getString(R.string.title_account)
            iv_person.setImageResource(R.drawable.ic_person_gray_24dp)
        }
        receiveTag(false, topics = *arrayOf("Name")) {
            setName()
        }
        receiveTag(false, topics = *arrayOf("PhotoPath")) {
            setPhoto()
        }
        receiveTag(false, topics = *arrayOf("ShipTo")) {
            ImageLoader.load(context, shipToImg, iv_ship_to)
        }
    }

    /**
     * Empty; all setup happens in initView.
     */
    override fun lazyLoad() {
    }
}
