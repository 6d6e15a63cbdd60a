/*
 * Immutable pair of a product ID and its SKU ID.
 */
package com.mitanix.dx.model

data class RemoveProductModel(
    val ProductId: String,  //产品ID
    val SkuId: String       //规格ID
)
