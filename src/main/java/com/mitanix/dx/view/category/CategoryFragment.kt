/*
 * Shows the top-level categories in rows of two. lazyLoad shows the dialog and requests the first
 * level. The mCategory observer then dismisses the dialog, pairs the list into TwoCategory rows
 * and replaces the adapter data, while the mMsg observer dismisses the dialog and toasts the
 * message instead. Tapping a cell opens CategoryListActivity with the category id under "spu",
 * type 0 and the title, then logs a view_item_list analytics event.
 */
package com.mitanix.dx.view.category

import android.widget.TextView
import androidx.lifecycle.Observer
import com.mitanix.dx.R
import com.mitanix.dx.base.BaseVMFragment
import com.mitanix.dx.vm.CategoryViewModel
import com.gyf.barlibrary.ImmersionBar
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import android.os.Bundle

class CategoryFragment : BaseVMFragment<CategoryViewModel>() {

    override fun getLayoutResId(): Int = R.layout.fragment_category

    private val categoryAdapter by lazy { CategoryAdapter() }

    override fun initImmersionBar() {
        ImmersionBar.with(this)
            .statusBarColorTransformEnable(false)
            .keyboardEnable(false)
            .statusBarDarkFont(true, 0.2f)
            .navigationBarColor(R.color.colorPrimary)
            .init()
    }

    override fun initView() {
        ImmersionBar.setTitleBar(activity, view!!.findViewById<TextView>(R.id.tv_title))
        categoryAdapter.bindToRecyclerView(view!!.findViewById(R.id.rv))
        categoryAdapter.setOnItemChildClickListener { _, v, position ->
            val item = categoryAdapter.data[position]
            // item1 maps to c1 and any other registered child id, which here is item2, maps to c2.
            // Because c2 is nullable, category may be null, hence the safe calls below.
            val category = when (v.id) {
                R.id.item1 -> {
                    item.c1
                }
                else -> {
                    item.c2
                }
            }
            activity?.startActivity<CategoryListActivity>(
                "spu" to category?.id,
                "type" to 0,
                "title" to category?.titleEn
            )

            val bundle = Bundle()
            // For id 12 this logs "0_12"; the leading 0 is the same type value passed in the
            // extras above.
            bundle.putString("item_category", "0_" + category?.id)

            fireBaseAnalytics.logEvent("view_item_list", bundle)
        }
    }

    override fun lazyLoad() {
        dialog?.show()
        viewModel.getFirstLevel(0)
    }

    override fun startObserve() {
        viewModel.mCategory.observe(this, Observer {
            dialog?.dismiss()
            // Pair up categories two per row; a trailing odd one gets an empty second slot
            val list = mutableListOf<TwoCategory>()
            // With five categories A to E: index 1 adds (A,B), index 3 adds (C,D), and index 4 is
            // even and last, so it adds (E,null), giving three rows. An even index that is not
            // last adds nothing, because it is paired at the next index. An empty list adds no
            // rows, so replaceData clears the grid.
            it.forEachIndexed { index, category ->
                if (index % 2 == 1)
                    list.add(TwoCategory(it[index - 1], category))
                else {
                    if (index == it.size - 1)
                        list.add(TwoCategory(category, null))
                }
            }
            categoryAdapter.replaceData(list)
        })
        viewModel.mMsg.observe(this, Observer {
            dialog?.dismiss()
            requireActivity().toast(it)
        })
    }
}
