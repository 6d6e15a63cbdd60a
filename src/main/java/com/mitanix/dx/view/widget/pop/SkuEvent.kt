/*
 * Carries the spu, the new quantity, the attribute string and an optional Sku together.
 */
package com.mitanix.dx.view.widget.pop

import com.mitanix.dx.model.Sku

class SkuEvent(var spu: Int, var newQty: Int, var attr: String, var sku: Sku?)
