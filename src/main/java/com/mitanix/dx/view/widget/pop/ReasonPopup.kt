/*
 * A bottom popup that lists reason strings for a single choice. setData wraps each string in an
 * unselected SelectItem. onCreate binds the adapter to the layout's list. A tap moves the
 * selection to that row and broadcasts a SelectPopupEvent with the row's text and position.
 */
package com.mitanix.dx.view.widget.pop

import android.content.Context
import androidx.appcompat.widget.AppCompatImageView
import com.mitanix.dx.R
import com.mitanix.dx.other.click
import com.mitanix.dx.other.send
import com.lxj.xpopup.core.BottomPopupView
import kotlinx.coroutines.ExperimentalCoroutinesApi

class ReasonPopup(context: Context) : BottomPopupView(context) {
    private val reasonAdapter:ReasonAdapter by lazy { ReasonAdapter() }

    @ExperimentalCoroutinesApi
    override fun onCreate() {
        super.onCreate()
        reasonAdapter.run {
            bindToRecyclerView(findViewById(R.id.rv))
            // Tapping the row that is already selected sends no event. Every tap dismisses the
            // popup.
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
        findViewById<AppCompatImageView>(R.id.iv_close).click { dismiss() }
    }

    /**
     * A null list replaces the adapter's data with an empty list, so no rows show.
     */
    fun setData(data:List<String>?){
        val selectList= arrayListOf<SelectItem>()
        data?.forEach {
            selectList.add(SelectItem(it,false))
        }
        reasonAdapter.setNewData(selectList)
    }

    override fun getImplLayoutId(): Int = R.layout.popup_reason
}
