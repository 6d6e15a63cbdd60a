/*
 * Robolectric tests for the catalog screens: the category tab of the main activity, the category
 * list, and the product list in its single-category, MVP, top-seller and search modes. Each test
 * launches an activity with intent extras (spu, type, title) and waits on the main looper until
 * the lists fill from the test shop server. It then compares the row titles with titles looked up
 * from the server's seeded products by id, so the expectations follow the seed data. Clicks and
 * menu items drive sorting, filtering, layout switches and paging, and nextStarted shows which
 * screen each click opens. The h2000dp qualifier gives a tall screen, so these short lists lay out
 * whole and the helpers, which read only attached rows, see every row.
 */
package com.mitanix.dx

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.tabs.TabLayout
import com.mitanix.dx.other.send
import com.mitanix.dx.view.MainActivity
import com.mitanix.dx.view.SplashActivity
import com.mitanix.dx.view.adapter.NewArrivalsAdapter
import com.mitanix.dx.view.cart.DetailActivity
import com.mitanix.dx.view.category.CategoryFragment
import com.mitanix.dx.view.category.CategoryListActivity
import com.mitanix.dx.view.category.ProductListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import shopserver.SProd
import java.time.Duration

/** Jobs 19–24: category tree, category product list, product lists by category, MVP, top sellers, sorting. */
@Config(qualifiers = "h2000dp")
class CatalogTest : AppTest() {

    /**
     * Reads tv_title from the rows that are attached now, sorted by adapter position rather than
     * child index, so the list compares in display order. Rows without a tv_title are dropped by
     * mapNotNull.
     */
    private fun titles(rv: RecyclerView) = (0 until rv.childCount).map { rv.getChildAt(it) }
        .sortedBy { rv.getChildAdapterPosition(it) }.mapNotNull { it.findViewById<TextView>(R.id.tv_title)?.text?.toString() }

    /**
     * Waits until the visible titles equal expected. If the wait gives up with an AssertionError,
     * the same comparison is asserted again, so the failure reports both lists instead of a bare
     * timeout.
     */
    private fun idleUntilTitles(rv: RecyclerView, expected: List<String>) {
        try {
            idleUntil { titles(rv) == expected }
        } catch (e: AssertionError) {
            assertEquals(expected, titles(rv))
        }
    }

    /**
     * Maps seed product ids to their titles. An id missing from the seed fails at the !! with a
     * NullPointerException.
     */
    private fun seedTitles(vararg ids: Int) = ids.map { id -> shop.shop.products[id]!!.title }

    /** Taps the row [label] of the drop-down popup opened last. */
    private fun pick(label: String) {
        // Uses the most recent dialog, so this must run right after the click that opens the
        // popup. It waits for the popup's rows to lay out, then clicks the first row whose texts
        // include label; first throws if no row matches.
        val rv = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rv)
        idleUntil { rv.childCount > 0 }
        val row = (0 until rv.childCount).map { rv.getChildAt(it) }.first { label in texts(it) }
        row.performClick()
    }

    /**
     * The list of ProductListActivity; CategoryListActivity keeps its products in mRecyclerView
     * instead.
     */
    private fun list(a: Activity) = a.findViewById<RecyclerView>(R.id.rv)

    @Test
    fun categoryTabShowsTheTreeAndOpensACategory() {
        val main = launchMain()
        main.findViewById<View>(R.id.category).performClick()
        idleUntil { main.supportFragmentManager.fragments.any { it is CategoryFragment && it.view != null } }
        val rv = main.supportFragmentManager.fragments.first { it is CategoryFragment }.requireView().findViewById<RecyclerView>(R.id.rv)
        // The wait must cover every row before texts reads them, because rows that are not yet
        // laid out are not in the view tree.
        idleUntil { rv.childCount == 3 }
        // Two top categories a row; the odd last one leaves the second slot empty.
        assertEquals(listOf("Automobiles", "Computers", "Consumer Electronics", "Home & Garden", "Phones"), texts(rv))
        // item2 of row 0 is the second category, Computers. Its click must start
        // CategoryListActivity with that category's id, 5, as spu and its name as title.
        rv.getChildAt(0).findViewById<View>(R.id.item2).performClick()
        val next = nextStarted(main)!!
        assertEquals(CategoryListActivity::class.java.name, next.component!!.className)
        assertEquals(5, next.getIntExtra("spu", -1))
        assertEquals("Computers", next.getStringExtra("title"))
    }

    /**
     * Launches MainActivity through the base class and returns the created instance.
     */
    private fun launchMain(): MainActivity = launch<MainActivity>().get()

    @Test
    fun categoryListFiltersBySubCategory() {
        // The selector is opened before the sub-categories arrive (the server waits): it fills when they do.
        val a = synchronized(shop) {
            // The tap on tv_s1 happens while the lock on shop is still held, so the selector popup
            // is open before the sub-categories can arrive. They can only arrive after the block
            // ends.
            launch<CategoryListActivity>("spu" to 18, "type" to 0, "title" to "Phones").get().apply { findViewById<View>(R.id.tv_s1).performClick() }
        }
        val rv = a.findViewById<RecyclerView>(R.id.mRecyclerView)
        assertEquals("Phones", a.findViewById<TextView>(R.id.tv_title).text)
        // Unfiltered, category 18 lists the seeds 103, 101, 102, 104, 105. Choosing Chargers keeps
        // 103, 104 and 105 in the same relative order.
        idleUntilTitles(rv, seedTitles(103, 101, 102, 104, 105))
        pick("Chargers")
        idleUntilTitles(rv, seedTitles(103, 104, 105))
        // The selector label takes the name of the chosen sub-category.
        assertEquals("Chargers", a.findViewById<TextView>(R.id.tv_s1).text)
    }

    @Test
    fun categoryListSortsSwitchesLayoutSharesAndOpensAProduct() {
        val a = launch<CategoryListActivity>("spu" to 18, "title" to "Phones").get()
        val rv = a.findViewById<RecyclerView>(R.id.mRecyclerView)
        idleUntil { rv.childCount == 5 }
        // tv_s2 opens the sort popup. Rows are picked by their localized label, so the test does
        // not depend on the language.
        a.findViewById<View>(R.id.tv_s2).performClick()
        pick(a.getString(R.string.price_asc))
        // Price ascending gives the order 102, 104, 101, 103, 105.
        idleUntilTitles(rv, seedTitles(102, 104, 101, 103, 105))
        assertEquals(a.getString(R.string.price_asc), a.findViewById<TextView>(R.id.tv_s2).text)
        // iv_layout switches from the staggered grid to a linear list. The second click only
        // counts once the clock has moved past the debounce; otherwise the layout would stay
        // linear.
        a.findViewById<View>(R.id.iv_layout).performClick()
        assertTrue(rv.layoutManager is LinearLayoutManager)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // past the click debounce
        a.findViewById<View>(R.id.iv_layout).performClick()
        assertTrue(rv.layoutManager is StaggeredGridLayoutManager)
        // The new adapter asks for the page after the loaded ones: nothing is repeated.
        idleUntil { "No more data" in texts(rv) }
        // After the switch, all five rows appear exactly once, still in price order.
        assertEquals(seedTitles(102, 104, 101, 103, 105), titles(rv))
        a.findViewById<View>(R.id.img_share).performClick()
        val share = nextStarted(a)!!
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        assertTrue(share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("https://"))
        // Row 0 is product 102, the cheapest after sorting, so the detail screen opens with spu
        // 102.
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val detail = nextStarted(a)!!
        assertEquals(DetailActivity::class.java.name, detail.component!!.className)
        assertEquals(102, detail.getIntExtra("spu", -1))
    }

    @Test
    fun categoryListLoadsTheNextPage() {
        // The seed list is cast to mutable and 45 products are added to sub-category 182. With its
        // three seeded chargers this makes 48, more than one page.
        @Suppress("UNCHECKED_CAST")
        val products = shop.shop.seed.products as MutableList<SProd>
        repeat(45) { products.add(SProd(id = 900 + it, cat = 182, title = "Charger cable $it", price = 1.0, sales = 1)) }
        val a = launch<CategoryListActivity>("spu" to 182, "title" to "Chargers").get()
        val rv = a.findViewById<RecyclerView>(R.id.mRecyclerView)
        val adapter = rv.adapter as NewArrivalsAdapter
        // The page size is 40. Scrolling to the last item triggers a load of page 2, which brings
        // the remaining 8.
        idleUntil { adapter.data.size == 40 }
        rv.scrollToPosition(adapter.itemCount - 1)
        // 48 products: a full first page of 40, then the 8 left on page 2.
        idleUntil { adapter.data.size == 48 }

        // The product list of that category: a reload after page 2 (network back, a sort) shows page 1 afresh.
        val pl = launch<ProductListActivity>("spu" to 182, "type" to 0, "title" to "Chargers").get()
        val p = list(pl)
        val items = p.adapter as BaseQuickAdapter<*, *>
        // Loads page 1 (40 items), scrolls to the end to fetch page 2 (48 in total), then scrolls
        // back to the top so the next reload starts from the first position.
        fun page2() {
            idleUntil { items.data.size == 40 }
            p.scrollToPosition(items.itemCount - 1)
            idleUntil { items.data.size == 48 }
            p.scrollToPosition(0)
        }
        page2()
        // The network comes back, one of the reloads named above. page2 must then see exactly 40
        // again, which proves the reload replaced the data rather than appending to the 48.
        send(true, "isConnected")
        page2()
        // A sort from the menu must also reset the list to the first page of 40.
        shadowOf(pl).clickMenuItem(R.id.date_added)
        idleUntil { items.data.size == 40 }
    }

    @Test
    fun productListByCategoryId() {
        // As a push opens it: back then leads to the main screen.
        val a = launch<ProductListActivity>("spu" to 18, "type" to 0, "title" to "Phones", "form" to SplashActivity::class.java.name).get()
        // type 0 is a single category: the toolbar shows the title extra and the tab bar is
        // hidden.
        assertEquals("Phones", a.findViewById<Toolbar>(R.id.toolbar).title)
        assertEquals(View.GONE, a.findViewById<View>(R.id.tab_layout).visibility)
        val rv = list(a)
        idleUntilTitles(rv, seedTitles(103, 101, 102, 104, 105))
        // Position 1 is seed 101 in the default order, so its click opens the detail screen with
        // spu 101.
        rv.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(101, nextStarted(a)!!.getIntExtra("spu", -1))
        // Because form names SplashActivity, back starts MainActivity instead of only closing.
        a.onBackPressed()
        assertEquals(MainActivity::class.java.name, nextStarted(a)!!.component!!.className)
    }

    @Test
    fun mvpListHasATabPerTopCategory() {
        // type 3 with spu 0 builds a tab for All plus one tab per top category, six here.
        val a = launch<ProductListActivity>("spu" to 0, "type" to 3, "title" to "MVP").get()
        val tabs = a.findViewById<TabLayout>(R.id.tab_layout)
        idleUntil { tabs.tabCount == 6 }
        assertEquals(listOf("All", "Automobiles", "Computers", "Consumer Electronics", "Home & Garden", "Phones"),
            (0 until 6).map { tabs.getTabAt(it)!!.text.toString() })
        // A page loads when it is shown: the first one, then the last.
        fun page(catId: Int) = a.supportFragmentManager.fragments.firstOrNull { it.arguments?.getInt("id") == catId && it.view != null }
            ?.requireView()?.findViewById<RecyclerView>(R.id.rv)
        // The elvis operator binds tighter than >, so this reads (childCount ?: 0) > 0 and stays
        // false while the page does not exist.
        idleUntil { page(0)?.childCount ?: 0 > 0 }
        assertEquals(seedTitles(103, 106, 101, 113, 120, 117, 114, 105, 124, 108), titles(page(0)!!))
        // Index 5 is the Phones tab, category 18. Selecting it creates that page and loads it.
        a.findViewById<ViewPager>(R.id.view_pager).currentItem = 5
        idleUntil { page(18)?.childCount ?: 0 > 0 }
        // The MVP list of Phones holds three products.
        assertEquals(seedTitles(103, 101, 105), titles(page(18)!!))
    }

    @Test
    fun topSellersListBestSellingFirst() {
        // type 4 is the top-seller list, with the same six tabs.
        val a = launch<ProductListActivity>("spu" to 0, "type" to 4, "title" to "Top").get()
        val tabs = a.findViewById<TabLayout>(R.id.tab_layout)
        idleUntil { tabs.tabCount == 6 }
        // The first fragment is taken as the page on screen, the All tab.
        val rv = a.supportFragmentManager.fragments.first().requireView().findViewById<RecyclerView>(R.id.rv)
        idleUntil { rv.childCount >= 4 }
        // Only the top four are compared, the best-selling first.
        assertEquals(seedTitles(115, 103, 106, 121), titles(rv).take(4))
    }

    @Test
    fun sortingReloadsEveryList() {
        val a = launch<ProductListActivity>("spu" to 18, "type" to 0, "title" to "Phones").get()
        val rv = list(a)
        idleUntil { rv.childCount == 5 }
        // Each menu sort reloads the list from the server in a new order.
        shadowOf(a).clickMenuItem(R.id.price_asc)
        idleUntilTitles(rv, seedTitles(102, 104, 101, 103, 105))
        shadowOf(a).clickMenuItem(R.id.date_added)
        idleUntilTitles(rv, seedTitles(104, 101, 103, 102, 105))
        shadowOf(a).clickMenuItem(R.id.sale_desc)
        // Sales descending gives the same order the category showed unsorted.
        idleUntilTitles(rv, seedTitles(103, 101, 102, 104, 105))
        // A search list sorts through the search flags.
        val s = launch<ProductListActivity>("spu" to 0, "type" to 5, "title" to "charger").get()
        idleUntil { list(s).childCount == 3 }
        shadowOf(s).clickMenuItem(R.id.price_asc)
        // The search results are sorted by price, as the category list is.
        idleUntilTitles(list(s), seedTitles(104, 103, 105))
    }
}
