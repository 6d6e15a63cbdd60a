/*
 * Mutable record of store id, product and SKU ids, quantity and an integer check flag.
 */
package com.mitanix.dx.model

data class CarProductState(
    var store_id: Int,
    var product_id: String,
    var sku_id: String,
    var qty: Int,
    var is_check: Int
)
