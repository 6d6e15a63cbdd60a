/*
 * Runs a search screen with a query box in the toolbar, a list of past search keys and a wrapping
 * set of hot-word chips loaded through the view model. Every search path saves the key, opens
 * ProductListActivity with the key as title and logs a "search" analytics event. These paths are a
 * submitted query, a tapped history row and a tapped chip. Results arrive through the LiveData
 * observers in startObserve: hot words build chips, allHistory refills the adapter and mDelete
 * removes the row at pos. The loading dialog shown in initData closes when either hot words or an
 * error message arrives.
 */
package com.mitanix.dx.view.home

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.Menu
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.mitanix.dx.R
import com.mitanix.dx.base.BaseVMActivity
import com.mitanix.dx.model.Word
import com.mitanix.dx.other.click
import com.mitanix.dx.utils.CommonUtil
import com.mitanix.dx.view.category.ProductListActivity
import com.mitanix.dx.view.widget.SpaceItemDecoration
import com.mitanix.dx.vm.SearchViewModel
import com.google.android.flexbox.FlexboxLayout
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

/**
 * 搜索界面
 */

class SearchActivity : BaseVMActivity<SearchViewModel>() {

    override fun getLayoutId(): Int = R.layout.activity_search

    /**
     * This list is only cleared and handed to the adapter when the user clears all, so the visible
     * list empties at once.
     */
    private val history = ArrayList<Word>()
    private val searchHistoryAdapter by lazy {
        SearchHistoryAdapter()
    }

    /**
     * Row index of the history item being deleted; it is set in the child click listener and read
     * by the mDelete observer, so it must be set before mViewModel.delete runs.
     */
    private var pos = 0

    /**
     * Shared by the query box and history rows; it sends spu 0 and type 5, the same extras the
     * hot-word chips send.
     */
    private fun goToSearchList(key: String) {
        mViewModel.insert(key)
        startActivity<ProductListActivity>(
            "spu" to 0,
            "type" to 5,
            "title" to key
        )

        fireBaseAnalytics.logEvent("search", Bundle().apply {
            putString("search_term", key)
        })
    }

    /**
     * The dialog stays up until mHotSearchWords or mMsg emits, since both observers dismiss it.
     */
    override fun initData() {
        dialog.show()
        mViewModel.getHotSearchWords()
    }

    override fun initView() {

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        initToolbar(toolbar, true, "")

        //分割线
        findViewById<RecyclerView>(R.id.rv_history_search)
            .addItemDecoration(SpaceItemDecoration(this))

        with(searchHistoryAdapter) {
            bindToRecyclerView(findViewById(R.id.rv_history_search))
            setOnItemClickListener { _, _, position ->
                if (data.size == 0) return@setOnItemClickListener
                goToSearchList(data[position].value)
            }

            setOnItemChildClickListener { _, view, position ->
                if (data.size == 0) return@setOnItemChildClickListener
                val item = data[position]
                when (view.id) {
                    R.id.iv_clear -> {
                        // The index is recorded before the delete so that the mDelete observer
                        // removes the same row.
                        pos = position
                        mViewModel.delete(item)
                    }
                }
            }
            // When there are no history rows, the adapter shows the search_empty_view layout
            // instead.
            setEmptyView(R.layout.search_empty_view, findViewById(R.id.rv_history_search))
        }

        findViewById<TextView>(R.id.search_history_clear_all_tv).click {
            history.clear()
            // Empties the visible list right away, then asks the view model to delete all stored
            // keys.
            searchHistoryAdapter.replaceData(history)
            mViewModel.deleteAll()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_search, menu)
        (menu?.findItem(R.id.action_search)?.actionView as SearchView).run {
            (this).maxWidth = Integer.MAX_VALUE
            // Expands the field at once, so the box is open without tapping the menu icon.
            onActionViewExpanded()
            queryHint = getString(R.string.search_tint)
            setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String?): Boolean {
                    goToSearchList(query.toString())
                    // Returning false leaves SearchView to run its own submit handling as well.
                    return false
                }

                override fun onQueryTextChange(newText: String?): Boolean {
                    return false
                }
            })
            (this).isSubmitButtonEnabled = true
            // Reads the private mGoButton field by reflection to swap the submit icon; if the
            // lookup or cast fails, the exception is printed and the default icon stays.
            try {
                val searchField = javaClass.getDeclaredField("mGoButton")
                searchField.isAccessible = true
                val mGoButton = searchField.get(this) as ImageView
                mGoButton.setImageResource(R.drawable.ic_search_white_24dp)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return super.onCreateOptionsMenu(menu)

    }

    override fun onResume() {
        super.onResume()
        // Reloading on each resume shows keys added by searches made before returning from the
        // product list.
        mViewModel.queryHistory()
    }

    @SuppressLint("ResourceType")
    override fun startObserve() {
        with(mViewModel) {
            //热门搜索词语
            mHotSearchWords.observe(this@SearchActivity, Observer {
                dialog.dismiss()
                // Each word becomes a single-line centred chip, ellipsized at the end, with 10dp
                // left and 5dp top margins; chips are appended to whatever the flexbox already
                // holds.
                for (ele in it) {
                    val mChipTv = TextView(this@SearchActivity).apply {
                        setPadding(24, 5, 24, 5)
                        ellipsize = TextUtils.TruncateAt.END
                        gravity = Gravity.CENTER
                        maxLines = 1
                        setTextColor(ContextCompat.getColor(this@SearchActivity, R.color.White))
                        setBackgroundResource(R.drawable.bg_red_tv)
                        text = ele
                    }

                    val p = ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    p.leftMargin = CommonUtil.dp2px(this@SearchActivity, 10f)
                    p.topMargin = CommonUtil.dp2px(this@SearchActivity, 5f)
                    findViewById<FlexboxLayout>(R.id.hot_search_flow_layout).addView(mChipTv, p)
                    // A chip click repeats the steps of goToSearchList inline.
                    mChipTv.setOnClickListener {
                        mViewModel.insert(ele)
                        startActivity<ProductListActivity>(
                            "spu" to 0,
                            "type" to 5,
                            "title" to ele
                        )
                        fireBaseAnalytics.logEvent("search", Bundle().apply {
                            putString("search_term", ele)
                        })
                    }
                }
            })

            //历史搜索
            allHistory.observe(this@SearchActivity, Observer {
                // Each emission replaces all rows with the stored history.
                searchHistoryAdapter.replaceData(it)
            })

            //是否删除关键词
            mDelete.observe(this@SearchActivity, Observer {
                // Removes the row by the saved pos and does not read the emitted value.
                searchHistoryAdapter.remove(pos)
            })

            //错误消息
            mMsg.observe(this@SearchActivity, Observer {
                dialog.dismiss()
                toast(it)
            })
        }

    }
}
