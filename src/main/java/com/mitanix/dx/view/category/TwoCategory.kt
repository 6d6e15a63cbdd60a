package com.mitanix.dx.view.category

import com.mitanix.dx.model.Category

/**
 * 一级菜单和二级菜单
 */
data class TwoCategory(
    val c1: Category,
    val c2: Category?
)
