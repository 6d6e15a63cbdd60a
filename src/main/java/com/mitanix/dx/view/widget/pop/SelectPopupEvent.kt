package com.mitanix.dx.view.widget.pop

/**
 * 选择pop事件
 */
class SelectPopupEvent(var text: String, var pos: Int)
