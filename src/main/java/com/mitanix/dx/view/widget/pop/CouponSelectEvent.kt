package com.mitanix.dx.view.widget.pop

import com.mitanix.dx.model.Coupon

/**
 * 选择优惠券
 */
class CouponSelectEvent(var coupon: Coupon)
