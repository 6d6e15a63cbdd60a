/*
 * A drop-down popup with a partial shadow that lists strings for a single choice, with the first
 * entry preselected. Tapping an unselected row clears every other flag, refreshes the list and
 * broadcasts a SelectPopupEvent. For example, with ["All","New"], tapping "New" sends ("New", 1).
 * Every tap closes the popup.
 */
package com.mitanix.dx.view.widget.pop

import android.content.Context
import com.mitanix.dx.R
import com.mitanix.dx.other.send
import com.lxj.xpopup.impl.PartShadowPopupView
import kotlinx.coroutines.ExperimentalCoroutinesApi

/**
 * 下拉选择
 */
class SelectPopup(context: Context) : PartShadowPopupView(context) {

    private val dropDownAdapter:DropDownAdapter by lazy { DropDownAdapter() }

    @ExperimentalCoroutinesApi
    override fun onCreate() {
        super.onCreate()
        dropDownAdapter.run {
            bindToRecyclerView(findViewById(R.id.rv))
            setOnItemClickListener { adapter, view, position ->
                val item=data[position]
                if(!item.isSelect){
                    data.forEach { it.isSelect=false }
                    item.isSelect=true
                    notifyDataSetChanged()

                    send(SelectPopupEvent(item.string,position))
                }
                dismiss()
            }
        }
    }

    fun setData(data:List<String>){
        // An empty list is ignored and the old rows stay, which also keeps selectList[0] from
        // being read on an empty list.
        if(data.isNotEmpty()) {
            val selectList = arrayListOf<SelectItem>()
            data.forEach {
                selectList.add(SelectItem(it, false))
            }
            selectList[0].isSelect = true
            dropDownAdapter.setNewData(selectList)
        }
    }

    override fun getImplLayoutId(): Int = R.layout.popup_select
}
