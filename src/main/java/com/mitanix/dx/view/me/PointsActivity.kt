/*
 * Shows a points screen with two tabbed pages and a balance header that updates from bus events.
 * initData fills the fragment list, and initView then gives it to a state pager adapter wired to
 * the tab layout, so the list must be filled first. A coroutine launched in initView reads every
 * bus message and writes matching String payloads into the points and money text views.
 */
package com.mitanix.dx.view.me

import android.annotation.SuppressLint
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.mitanix.dx.R
import com.mitanix.dx.base.BaseActivity
import com.mitanix.dx.other.ChannelScope
import com.mitanix.dx.other.channel
import com.mitanix.dx.other.click
import com.gyf.barlibrary.ImmersionBar
import kotlinx.android.synthetic.main.activity_points.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import org.jetbrains.anko.startActivity

class PointsActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_points

    /**
     * Read by the pager adapter by index; positions 0 and 1 are the fragments added in initData.
     */
    private val fragments by lazy { mutableListOf<Fragment>() }
    /**
     * Order matches fragments, so page 0 gets the all_points title and page 1 gets ex_coupon.
     */
    private val titles by lazy { arrayOf(getString(R.string.all_points), getString(R.string.ex_coupon)) }


    /**
     * With this behavior only the visible page reaches the resumed state, and the other pages stay
     * at most started.
     */
    inner class SimpleFragmentPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getItem(position: Int) = fragments[position]
        override fun getCount() = fragments.size
        override fun getPageTitle(position: Int): String = titles[position]
    }

    override fun initData() {
        fragments.add(PointFragment())
        fragments.add(ExchangeCouponFragment())
    }

    override fun initImmersionBar() {
        super.initImmersionBar()
        ImmersionBar.with(this)
            .navigationBarColor(R.color.colorPrimary)
            .statusBarDarkFont(true, 0.2f)
            .fullScreen(false)
            .init()
    }

    @ExperimentalCoroutinesApi
    @SuppressLint("SetTextI18n")
    override fun initView() {
        ImmersionBar.setTitleBar(this, top_layout)
        img_back.click { finish() }
        img_help.click { startActivity<OtherWebActivity>("url" to "https://help.shop.example/Customer/index") }

        view_pager.adapter = SimpleFragmentPagerAdapter(supportFragmentManager)
        tab_layout.setupWithViewPager(view_pager)

        // Listen on the event bus for "setPoints" events until the activity is destroyed
        val tags = arrayOf("setPoints")
        val active = false
        // Shows the raw string as points and its value divided by 10 as money, e.g. "250" gives
        // "$25.0"; a payload that is not a number makes toFloat throw.
        val block: suspend CoroutineScope.(String) -> Unit = {
            tv_points.text = it
            tv_money.text = "\$${it.toFloat() / 10}"
        }
        val scope = ChannelScope(this, Lifecycle.Event.ON_DESTROY)
        scope.launch {
            for (bus in channel.openSubscription()) {
                // && binds tighter than ||, so with a non-empty tags array only messages tagged
                // setPoints that carry a String payload pass.
                if (bus.event is String && (tags.isEmpty() && bus.tag.isBlank() || tags.contains(bus.tag))) {
                    // When active, the payload goes through a LiveData observed by this activity,
                    // so block runs only while the activity is at least started; otherwise block
                    // runs at once in the bus coroutine.
                    if (active) {
                        val data = MutableLiveData<String>()
                        data.observe(this@PointsActivity, Observer { event ->
                            scope.launch { block(this, event) }
                        })
                        data.value = bus.event as String
                    } else {
                        block(this, bus.event as String)
                    }
                }
            }
        }

    }



}
