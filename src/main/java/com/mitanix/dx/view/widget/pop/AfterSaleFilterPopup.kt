/*
 * Shows a drawer that lists six time ranges for filtering after-sale records and lets the user
 * pick exactly one. onCreate binds the adapter, wires the item, reset and confirm handlers, then
 * loads the list, so the handlers only ever see the loaded items. Reset re-selects the first item.
 * Confirm sends the selected index under the key "AfterSaleFilterPopupEvent" and closes the
 * drawer.
 */
package com.mitanix.dx.view.widget.pop

import android.content.Context
import android.widget.TextView
import com.mitanix.dx.R
import com.mitanix.dx.other.click
import com.mitanix.dx.other.send
import com.lxj.xpopup.core.DrawerPopupView
import kotlinx.coroutines.ExperimentalCoroutinesApi

/**
 * 售后选择筛选条件
 */
class AfterSaleFilterPopup(context: Context) : DrawerPopupView(context) {
    private val timeFilterAdapter: TimeFilterAdapter by lazy { TimeFilterAdapter() }

    protected override fun getImplLayoutId(): Int = R.layout.popup_after_sale_filter

    @ExperimentalCoroutinesApi
    override fun onCreate() {
        super.onCreate()

        timeFilterAdapter.bindToRecyclerView(findViewById(R.id.rv))
        timeFilterAdapter.setOnItemClickListener { adapter, view, position ->
            //时间选择只能选择一个
            val item = timeFilterAdapter.data[position]
            // Tapping the item that is already selected does nothing, so one item always stays
            // selected.
            if (!item.isSelect){
                timeFilterAdapter.data.forEach { it.isSelect = false }
                item.isSelect = true
                timeFilterAdapter.notifyDataSetChanged()
            }
        }

        click(findViewById<TextView>(R.id.tv_reset)){
            timeFilterAdapter.data.forEach { it.isSelect = false }
            // Index 0 is the "all" item added first at the end of onCreate.
            timeFilterAdapter.data[0].isSelect = true
            timeFilterAdapter.notifyDataSetChanged()
        }
        click(findViewById<TextView>(R.id.tv_sure)){
            //筛选选中的位置
            var timeFilterPosition = 0
            // If no item is selected, 0 is sent. If several are selected, the last one wins. For
            // example, choosing the third item sends 2.
            timeFilterAdapter.data.forEachIndexed { index, selectItem ->
                if (selectItem.isSelect){ //找到选中的筛选条件
                    timeFilterPosition = index
                }
            }

            //将选中的位置通过事件发送出去
            send(timeFilterPosition, "AfterSaleFilterPopupEvent")

            dismiss()
        }

        //初始化时间筛选数据
        val items: MutableList<SelectItem> = mutableListOf()

        // The order of these items sets the sent index: 0 is all and 5 is more than a year.
        items.add(SelectItem(context.getString(R.string.all), true))
        items.add(SelectItem(context.getString(R.string.within_one_month), false))
        items.add(SelectItem(context.getString(R.string.one_to_three), false))
        items.add(SelectItem(context.getString(R.string.three_to_six), false))
        items.add(SelectItem(context.getString(R.string.six_to_year), false))
        items.add(SelectItem(context.getString(R.string.more_a_year), false))
        timeFilterAdapter.setNewData(items)
    }
}
