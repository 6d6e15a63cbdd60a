package com.mitanix.dx.view.widget.pop

/**
 * 消息类型定位
 */
class SelectMsgTypePopupEvent(var name: String,var parentCode:Int,var code:Int)
