package com.mitanix.dx.view.widget.pop

/**
 * 下拉选择的item
 */
data class SelectItem(val string: String, var isSelect: Boolean)
