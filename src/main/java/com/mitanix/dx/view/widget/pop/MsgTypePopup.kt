/*
 * Shows a bottom sheet for picking a message type from groups of child types. setData flattens
 * each MessageType into a header row followed by its childs, tagging each child with type 1 and
 * the parent's code. Clicking a child row makes it the only selected row, sends a
 * SelectMsgTypePopupEvent with its name, parent code and code, and closes the sheet. Header clicks
 * do nothing.
 */
package com.mitanix.dx.view.widget.pop

import android.content.Context
import com.mitanix.dx.R
import com.mitanix.dx.model.MessageType
import com.mitanix.dx.model.Type
import com.mitanix.dx.other.click
import com.mitanix.dx.other.send
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.util.XPopupUtils
import kotlinx.android.synthetic.main.popup_reason.view.*
import kotlinx.coroutines.ExperimentalCoroutinesApi

class MsgTypePopup(context : Context) : BottomPopupView(context){


    private val msgTypeAdapter by lazy { MsgTypeAdapter() }
    override fun getImplLayoutId(): Int {
        return R.layout.popup_reason
    }

    override fun getMaxHeight(): Int {
        return (XPopupUtils.getWindowHeight(context) * 0.85f).toInt()
    }

    @ExperimentalCoroutinesApi
    override fun onCreate() {
        super.onCreate()
        tv.text = context.getText(R.string.msg_type)
        msgTypeAdapter.bindToRecyclerView(rv)
        msgTypeAdapter.setOnItemClickListener { _, _, position ->
            val type = msgTypeAdapter.data[position]
            if (type.type == 1){
                // Clicking the row that is already selected sends no event but still dismisses.
                if (type.isSelect.not()){
                    msgTypeAdapter.data.forEach {
                        it.isSelect = false
                    }
                    type.isSelect = true
                    msgTypeAdapter.notifyDataSetChanged()
                    send(SelectMsgTypePopupEvent(type.name,type.parentCode,type.code))
                }
                dismiss()
            }
        }
        iv_close.click {
            dismiss()
        }
    }

    fun setData(data : List<MessageType>){
        val items = mutableListOf<Type>()
        data.forEach { header->
            val type = Type(header.code,header.name)
            type.type = 0
            items.add(type)
            header.childs.forEach {
                it.type = 1
                it.parentCode = header.code
                // Clearing selection here means freshly set data shows no choice.
                it.isSelect = false
                items.add(it)
            }
        }
        msgTypeAdapter.setNewData(items)
    }

}
