/*
 * Carries a chosen shipping method with its index and product id.
 */
package com.mitanix.dx.view.widget.pop

import com.mitanix.dx.model.ShippingMethodModel

class CheckoutShippingEvent(var index: Int, var productId: Int, var shippingMethodModel: ShippingMethodModel)
