/*
 * Only inflates fragment_exchange_coupon; its immersion bar, view setup and lazy-load hooks do
 * nothing.
 */
package com.mitanix.dx.view.me

import com.mitanix.dx.R
import com.mitanix.dx.base.BaseFragment

class ExchangeCouponFragment : BaseFragment() {


    override fun getLayoutResId(): Int  = R.layout.fragment_exchange_coupon

    override fun initImmersionBar() {

    }

    override fun initView() {

    }

    override fun lazyLoad() {

    }


}
