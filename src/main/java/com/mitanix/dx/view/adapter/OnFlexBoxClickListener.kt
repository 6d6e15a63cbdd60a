/*
 * Callback for a click on child childPos inside the item at position.
 */
package com.mitanix.dx.view.adapter

interface OnFlexBoxClickListener {
    /**
     * 点击事件
     * */
    fun onClick(position: Int, childPos: Int)
}
