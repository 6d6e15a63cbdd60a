/*
 * Mutable record of store, product and SKU ids with a quantity and shipping mode.
 */
package com.mitanix.dx.model

data class CarProduct(
    var StoreID: String,
    var ProductID: String,
    var SkuID: String,
    var Qty: Int,
    var ShipModel: String
)
