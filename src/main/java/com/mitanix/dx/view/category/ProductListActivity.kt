/*
 * Hosts the product listing for one category. initData reads type, the category id under "spu" and
 * the title from the launch extras and sets the toolbar. initView relies on that type: types 0 and
 * 5 show a single ProductListFragment in the content frame. Other types request subcategories, and
 * the mSecondary observer builds a tabbed ViewPager with an "All" tab prepended. The sort menu
 * broadcasts the chosen order as a "SortEvent" code, and back navigation returns to MainActivity
 * when the screen was opened from the splash screen.
 */
package com.mitanix.dx.view.category

import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.mitanix.dx.R
import com.mitanix.dx.base.BaseVMActivity
import com.mitanix.dx.model.Category
import com.mitanix.dx.other.send
import com.mitanix.dx.utils.CommonUtil
import com.mitanix.dx.view.MainActivity
import com.mitanix.dx.view.home.SearchActivity
import com.mitanix.dx.vm.CategoryViewModel
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.ExperimentalCoroutinesApi
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class ProductListActivity : BaseVMActivity<CategoryViewModel>() {

    private var type = 0
    private var categoryList = mutableListOf<Category>()
    private var title = ""
    /**
     * Bundle.getInt returns 0 for a missing key, so this -1 survives only when the intent carries
     * no extras at all.
     */
    private var categoryId = -1

    override fun getLayoutId(): Int = R.layout.activity_product_list

    override fun initData() {
        intent.extras?.let {
            type = it.getInt("type")
            categoryId = it.getInt("spu")
            title = it.getString("title") ?: ""

            val toolbar = findViewById<Toolbar>(R.id.toolbar)
            setupToolbar(toolbar, true, title)
        }
    }

    override fun initView() {
        // Types 0 and 5 show a single list for categoryId with no tabs. Other types fetch
        // subcategories and build the tabs once mSecondary delivers them.
        if (type != 0 && type != 5) {
            viewModel.getClass(0)
        } else {
            findViewById<TabLayout>(R.id.tab_layout).visibility = View.GONE
            findViewById<ViewPager>(R.id.view_pager).visibility = View.GONE
            findViewById<FrameLayout>(R.id.content).visibility = View.VISIBLE
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.content,
                    ProductListFragment.getInstance(categoryId, type, title),
                    "ProductListFragment"
                )
                .commit()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_sort, menu)
        return super.onCreateOptionsMenu(menu)
    }

    @ExperimentalCoroutinesApi
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.action_search -> startActivity<SearchActivity>()
            // Each sort choice is sent as an integer code under "SortEvent": 1 sales descending, 2
            // date added, 3 price ascending, 4 reviews descending.
            R.id.sale_desc -> send(1, "SortEvent")
            R.id.date_added -> send(2, "SortEvent")
            R.id.price_asc -> send(3, "SortEvent")
            R.id.review_desc -> send(4, "SortEvent")
        }
        // Returning true consumes every item, including ids not matched above, so the superclass
        // handler is never reached.
        return true
    }

    override fun startObserve() {
        viewModel.mSecondary.observe(this, androidx.lifecycle.Observer {
            dialog.dismiss()
            // New subcategories are appended first, then "All" with id 0 is inserted at index 0.
            // Tab 0 therefore lists the whole type, and tab n shows the subcategory at position
            // n-1 of the response.
            categoryList.addAll(it)
            categoryList.add(0, Category().apply {
                titleEn = getString(R.string.all)
                id = 0
            })

            findViewById<ViewPager>(R.id.view_pager).adapter = SimpleFragmentPagerAdapter(supportFragmentManager)

            // A limit equal to the page count keeps every page's fragment alive, so switching tabs
            // does not recreate them.
            findViewById<ViewPager>(R.id.view_pager).offscreenPageLimit = categoryList.size

            findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(findViewById<ViewPager>(R.id.view_pager))
            // The TabLayout's first child is its strip of tab views. Dividers are drawn between
            // tabs, inset by 10dp at each end.
            val ll = findViewById<TabLayout>(R.id.tab_layout).getChildAt(0) as LinearLayout
            ll.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
            ll.dividerDrawable = ContextCompat.getDrawable(this, R.drawable.layout_divider_vertical)
            ll.dividerPadding = CommonUtil.dp2px(this, 10f)
        })
        viewModel.mMsg.observe(this, androidx.lifecycle.Observer {
            dialog.dismiss()
            toast(it)
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        if (!isDestroyed)
            Glide.with(this).pauseRequests()
    }

    /**
     * Reads categoryList on every call, so titles, count and fragments follow whatever the
     * observer has placed in the list. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the
     * visible page is resumed.
     */
    inner class SimpleFragmentPagerAdapter(fm: FragmentManager) :
        FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getPageTitle(position: Int): String {
            return categoryList[position].titleEn
        }

        /**
         * 返回位于给定位置的片段。
         */
        override fun getItem(position: Int): ProductListFragment {
            // The title is passed empty because the tab label already shows the category name.
            return ProductListFragment.getInstance(
                categoryList[position].id,
                type,
                ""
            )
        }

        /**
         * 返回此适配器提供的页数。
         */
        override fun getCount(): Int {
            return categoryList.size
        }
    }

    override fun onBackPressed() {
        // The key is read as "form". When it names SplashActivity, MainActivity is started before
        // finishing, so back lands on the main screen.
        val from = intent.extras?.getString("form") ?: ""
        if (from.contains("SplashActivity")) {
            startActivity<MainActivity>()
        }
        super.onBackPressed()
    }
}
