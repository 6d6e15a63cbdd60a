// Checks the BRVAH, Anko and XPopup replacements in stubs/ under Robolectric.
package stubs

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.core.CenterPopupView
import com.lxj.xpopup.impl.PartShadowPopupView
import com.lxj.xpopup.interfaces.SimpleCallback
import org.jetbrains.anko.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.ArrayList

class Target : Activity()

class Entity(val t: Int, val s: String) : MultiItemEntity { override fun getItemType() = t }

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UiStubsTest {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun activity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun layout(rv: View) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 5000)
    }

    @Test
    fun adapter() {
        val act = activity()
        val rv = RecyclerView(act).apply { layoutManager = LinearLayoutManager(act) }
        act.setContentView(rv)
        var ctxSeen = false
        val adapter = object : BaseQuickAdapter<String, BaseViewHolder>(android.R.layout.simple_list_item_1) {
            override fun convert(helper: BaseViewHolder, item: String) {
                ctxSeen = mContext != null
                helper.setText(android.R.id.text1, item).addOnClickListener(android.R.id.text1)
            }
        }
        adapter.bindToRecyclerView(rv)
        val header = TextView(act).apply { text = "head" }
        adapter.addHeaderView(header)
        adapter.setNewData(mutableListOf("a", "b", "c"))
        var clicked = -1
        var child = -1
        adapter.setOnItemClickListener { _, _, p -> clicked = p }
        adapter.setOnItemChildClickListener { _, v, p -> child = p; assertEquals(android.R.id.text1, v.id) }
        var loads = 0
        adapter.setOnLoadMoreListener({ loads++ }, rv)
        layout(rv); idle(); layout(rv); idle()
        assertTrue(ctxSeen)
        assertEquals(5, adapter.itemCount)
        assertEquals(1, loads)
        rv.findViewHolderForLayoutPosition(2)!!.itemView.let { it.findViewById<View>(android.R.id.text1)!!.performClick() }
        assertEquals(1, child)
        adapter.addData(listOf("d", "e"))
        adapter.loadMoreComplete()
        layout(rv); idle(); layout(rv); idle()
        assertEquals(7, adapter.itemCount)
        assertEquals(2, loads)
        adapter.loadMoreEnd(true)
        layout(rv); idle()
        assertEquals(6, adapter.itemCount)
        adapter.remove(0)
        layout(rv); idle()
        assertEquals(listOf("b", "c", "d", "e"), adapter.data)
        assertEquals("b", (rv.findViewHolderForLayoutPosition(1)!!.itemView.findViewById<TextView>(android.R.id.text1))!!.text.toString())
        adapter.setEnableLoadMore(true)
        adapter.loadMoreComplete()
        layout(rv); idle(); layout(rv); idle()
        assertEquals(6, adapter.itemCount)
        assertEquals(3, loads)
        adapter.replaceData(emptyList())
        adapter.setEmptyView(android.R.layout.simple_list_item_1, rv)
        layout(rv); idle()
        assertEquals(1, adapter.itemCount)
        adapter.removeAllHeaderView()
        adapter.setEmptyView(android.R.layout.simple_list_item_2, rv)
        adapter.addData(listOf("x"))
        layout(rv); idle()
        assertEquals(2, adapter.itemCount)
        assertNull(adapter.getItem(5))
        // item click with no header uses the data index
        val plain = object : BaseQuickAdapter<String, BaseViewHolder>(android.R.layout.simple_list_item_2) {
            override fun convert(helper: BaseViewHolder, item: String) { helper.setText(android.R.id.text1, item) }
        }
        plain.setOnItemClickListener { _, _, p -> clicked = p }
        plain.bindToRecyclerView(rv)
        plain.addHeaderView(header)
        plain.addData(listOf("p", "q"))
        layout(rv); idle()
        rv.findViewHolderForLayoutPosition(2)!!.itemView.performClick()
        assertEquals(1, clicked)
        plain.notifyItemChanged(0); plain.notifyItemChanged(1)
        layout(rv); idle(); layout(rv); idle()
        assertSame(header.parent!!.parent, rv.findViewHolderForLayoutPosition(0)!!.itemView)
        // a new adapter on a staggered grid takes over the shared header
        plain.removeHeaderView(header)
        val next = object : BaseQuickAdapter<String, BaseViewHolder>(android.R.layout.simple_list_item_1) {
            override fun convert(helper: BaseViewHolder, item: String) {}
        }
        next.setNewData(plain.data)
        next.addHeaderView(header)
        rv.layoutManager = androidx.recyclerview.widget.StaggeredGridLayoutManager(2, RecyclerView.VERTICAL)
        next.bindToRecyclerView(rv)
        layout(rv); idle(); layout(rv); idle()
        assertEquals(1080, rv.findViewHolderForLayoutPosition(0)!!.itemView.width)
        assertEquals(3, next.itemCount)
        val rv2 = RecyclerView(act).apply { layoutManager = androidx.recyclerview.widget.GridLayoutManager(act, 2) }
        act.setContentView(rv2)
        next.bindToRecyclerView(rv2)
        layout(rv2); idle(); layout(rv2); idle()
        assertEquals(1080, rv2.findViewHolderForLayoutPosition(0)!!.itemView.width)
        assertEquals(540, rv2.findViewHolderForLayoutPosition(1)!!.itemView.width)
    }

    @Test
    fun multiItem() {
        val act = activity()
        val rv = RecyclerView(act).apply { layoutManager = LinearLayoutManager(act) }
        act.setContentView(rv)
        val adapter = object : BaseMultiItemQuickAdapter<Entity, BaseViewHolder>(ArrayList()) {
            init {
                addItemType(0, android.R.layout.simple_list_item_1)
                addItemType(1, android.R.layout.simple_list_item_2)
            }
            override fun convert(helper: BaseViewHolder, item: Entity) {
                helper.setText(android.R.id.text1, item.s)
                if (helper.itemViewType == 1) helper.setText(android.R.id.text2, "two")
            }
        }
        adapter.bindToRecyclerView(rv)
        adapter.addData(listOf(Entity(0, "a"), Entity(1, "b")))
        layout(rv); idle()
        assertEquals(1, rv.findViewHolderForLayoutPosition(1)!!.itemViewType)
        assertEquals("two", rv.findViewHolderForLayoutPosition(1)!!.itemView.findViewById<TextView>(android.R.id.text2)!!.text.toString())
    }

    class Pop(ctx: android.content.Context) : CenterPopupView(ctx) {
        var creates = 0
        override fun getImplLayoutId() = android.R.layout.simple_list_item_1
        override fun onCreate() { super.onCreate(); creates++ }
    }

    class Bottom(ctx: android.content.Context) : BottomPopupView(ctx) {
        override fun getImplLayoutId() = android.R.layout.simple_list_item_2
        override fun getMaxHeight() = 100
    }

    class Drawer(ctx: android.content.Context) : com.lxj.xpopup.core.DrawerPopupView(ctx) {
        override fun getImplLayoutId() = android.R.layout.simple_list_item_1
    }

    class Shadow(ctx: android.content.Context) : PartShadowPopupView(ctx) {
        override fun getImplLayoutId() = android.R.layout.simple_list_item_1
    }

    @Test
    fun popups() {
        val act = activity()
        var shows = 0
        var dismisses = 0
        val p = XPopup.Builder(act).hasShadowBg(false).dismissOnTouchOutside(false)
            .setPopupCallback(object : SimpleCallback() {
                override fun onShow() { shows++ }
                override fun onDismiss() { dismisses++ }
            }).asCustom(Pop(act)) as Pop
        assertNotNull(p.findViewById<TextView>(android.R.id.text1))
        p.dismiss()
        p.show(); p.show()
        idle()
        assertEquals(1, p.creates); assertEquals(1, shows)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertSame(p, dialog.findViewById<View>(android.R.id.content).let { (it as ViewGroup).getChildAt(0) })
        p.dismiss(); p.dismiss()
        assertEquals(1, dismisses); assertFalse(dialog.isShowing)
        p.show()
        assertEquals(1, p.creates); assertEquals(2, shows)
        var after = false
        p.dismissWith { after = true }
        assertTrue(after); assertEquals(2, dismisses)
        p.show(); dialog.onBackPressed()
        assertEquals(3, dismisses)

        val b = XPopup.Builder(act).asCustom(Bottom(act))
        b.show(); idle()
        assertTrue(b.height > 0)
        val content = (b as ViewGroup).getChildAt(0)
        assertTrue(content.height <= 100)
        assertEquals(b.height, content.bottom)

        val dr = XPopup.Builder(act).popupPosition(com.lxj.xpopup.enums.PopupPosition.Right).hasStatusBarShadow(true).asCustom(Drawer(act))
        dr.show(); idle()
        val dc = (dr as ViewGroup).getChildAt(0)
        assertEquals(dr.width, dc.right); assertEquals(dr.height, dc.bottom); assertTrue(dc.left > 0)
        dr.dismiss()

        val anchor = FrameLayout(act)
        act.setContentView(FrameLayout(act).apply { addView(anchor, FrameLayout.LayoutParams(200, 100)) })
        idle()
        var selected = ""
        val list = XPopup.Builder(act).hasShadowBg(false).atView(anchor).offsetX(10).asAttachList(arrayOf("a", "b"), null) { i, s -> selected = "$i$s" }
        list.show(); idle()
        val items = ((list as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(0) as ViewGroup
        items.getChildAt(1).performClick()
        assertEquals("1b", selected)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        val s = XPopup.Builder(act).atView(anchor).asCustom(Shadow(act))
        s.show(); idle()
        val sc = (s as ViewGroup).getChildAt(0)
        val a = IntArray(2); anchor.getLocationOnScreen(a)
        val m = IntArray(2); s.getLocationOnScreen(m)
        assertEquals(a[1] + anchor.height - m[1], sc.top)
        assertEquals(s.width, sc.width)
    }

    @Test
    fun anko() {
        val act = activity()
        act.startActivity<Target>("i" to 1, "s" to "x", "b" to true, "l" to arrayListOf("p"), "n" to null, "r" to android.graphics.Rect(1, 2, 3, 4))
        val intent: Intent = shadowOf(act).nextStartedActivity
        assertEquals(Target::class.java.name, intent.component!!.className)
        assertEquals(1, intent.getIntExtra("i", 0)); assertEquals("x", intent.getStringExtra("s"))
        assertTrue(intent.getBooleanExtra("b", false)); assertEquals(listOf("p"), intent.getSerializableExtra("l"))
        assertEquals(android.graphics.Rect(1, 2, 3, 4), intent.getParcelableExtra<android.graphics.Rect>("r"))
        act.startActivityForResult<Target>(7, "k" to 2L)
        val forResult = shadowOf(act).nextStartedActivityForResult
        assertEquals(7, forResult.requestCode); assertEquals(2L, forResult.intent.getLongExtra("k", 0))
        act.toast("hello")
        assertEquals("hello", ShadowToast.getTextOfLatestToast())
        assertTrue(act.share("text"))
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(act).nextStartedActivity.action)
        var ok = false
        act.alert("msg", " ") { okButton { ok = true } }.show()
        val d = ShadowAlertDialog.getLatestAlertDialog()
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idle(); assertTrue(ok)
        val tv = TextView(act).apply { id = 42 }
        act.setContentView(tv)
        act.find<TextView>(42).textColor = Color.RED
        assertEquals(Color.RED, tv.currentTextColor)
        tv.backgroundColor = Color.BLUE
        assertSame(act, act.act)
    }
}
