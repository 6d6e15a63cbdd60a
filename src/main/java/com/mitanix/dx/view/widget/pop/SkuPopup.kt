/*
 * A bottom-sheet popup where the user picks one option in each sales-attribute row and a quantity,
 * then posts a SkuEvent when the popup is dismissed. setData has to be called before the popup is
 * created, because onCreate runs initData, which reads the stored fields. Tapping an option joins
 * the selected optionIds and compares the result with each sku's joined salesAttrs; a match goes
 * through setSku and then update. Once set, newSku takes precedence over the preselected sku in
 * every place that reads both, and the quantity field is the shared state that the buttons, the
 * text listener and the continue action all read.
 */
package com.mitanix.dx.view.widget.pop

import android.annotation.SuppressLint
import android.content.Context
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.mitanix.dx.R
import com.mitanix.dx.model.AttrList
import com.mitanix.dx.model.Sku
import com.mitanix.dx.other.click
import com.mitanix.dx.other.send
import com.mitanix.dx.other.setTextChangeListener
import com.mitanix.dx.utils.ImageLoader
import com.mitanix.dx.view.adapter.OnFlexBoxClickListener
import com.mitanix.dx.view.adapter.SkuSelectAdapter
import com.mitanix.dx.view.widget.RoundedImageView
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.util.XPopupUtils

import kotlinx.coroutines.ExperimentalCoroutinesApi

import org.jetbrains.anko.backgroundColor

class SkuPopup(context: Context) : BottomPopupView(context) {
    private val skuSelectAdapter by lazy {
        SkuSelectAdapter()
    }
    /**
     * The preselected sku from setData; newSku is filled only by a user selection through setSku.
     */
    private var sku: Sku? = null
    private var skuList: List<Sku>? = null
    private var newSku: Sku? = null
    private var attrList: List<AttrList>? = null
    private var currencyCodeSymbol: String = ""
    private var img = ""
    private var price = ""
    private var attr = ""
    /**
     * Built by setSku; the continue action sends it in place of attr whenever it is non-empty.
     */
    private var newAttr = ""
    private var qty = 1
    /**
     * Not used for any calculation here; it is only passed unchanged into the SkuEvent.
     */
    private var spu = 1

    /**
     * Caps the sheet at 85% of the window height, so a 2000 px window gives 1700 px.
     */
    override fun getMaxHeight(): Int {
        // setting max height of bottom popup
        return (XPopupUtils.getWindowHeight(context) * .85f).toInt()
    }

    /**
     * Clears every option flag, then marks the options whose optionId appears in the preselected
     * sku's salesAttrs. With no preselected sku, it shows the plain price passed to setData
     * instead of calling update.
     */
    @SuppressLint("SetTextI18n")
    private fun initData() {
        findViewById<TextView>(R.id.product_color).text =
            "${context.getString(R.string.select)}: $attr"

        // img is appended after the fixed host string, so it is treated as a path on that host.
        ImageLoader.load(context, "http://img.cdn.example" + img, findViewById<RoundedImageView>(R.id.product_img))

        findViewById<AppCompatEditText>(R.id.sku_quantity_et).setText(qty.toString())
        // Resetting the flags first means only the options of the given sku end up selected.
        attrList?.forEach { list ->
            list.attr?.forEach {
                it.isSelect = false
            }
        }

        if (sku == null) {
            findViewById<TextView>(R.id.product_price).text =
                "$currencyCodeSymbol $price"
        } else {
            val attrs = sku?.salesAttrs?.map {
                it.optionId
            } ?: arrayListOf()

            attrList?.forEach { list ->
                list.attr?.forEach {
                    if (attrs.contains(it.optionId)) {
                        it.isSelect = true
                    }
                }
            }

            update(sku)
        }
        // The data is added only after the isSelect flags are set, so the rows bind with the
        // correct selection.
        skuSelectAdapter.addData(attrList ?: arrayListOf())
    }

    @SuppressLint("InflateParams", "SetTextI18n")
    @ExperimentalCoroutinesApi
    override fun onCreate() {
        super.onCreate()

        // Runs before the adapter is bound to the RecyclerView below, so the row data is already
        // in place.
        initData()
        findViewById<AppCompatImageView>(R.id.iv_close).click {
            dismiss()
        }

        skuSelectAdapter.apply {
            bindToRecyclerView(findViewById(R.id.rv))
            onFlexBoxClickListener = object : OnFlexBoxClickListener {
                override fun onClick(position: Int, childPos: Int) {
                    // Makes each row single-choice: only the tapped child stays selected in that
                    // row.
                    data[position].attr?.forEachIndexed { pos, attr ->
                        attr.isSelect = pos == childPos
                    }
                    notifyItemChanged(position)

                    // Matching works on joined optionId strings in row order, so a sku's
                    // salesAttrs must follow the same order as the rows. For example, selections
                    // 12 and 34 give "1234" and match a sku whose salesAttrs are 12, 34; a row
                    // with nothing selected adds nothing to the string.
                    val selectedStr = StringBuilder()
                    data.forEach {
                        it.attr?.find { attr ->
                            attr.isSelect
                        }?.let { attrValue ->
                            selectedStr.append(attrValue.optionId)
                        }
                    }
                    // setSku is called for every sku whose string matches, so the last match in
                    // skuList wins.
                    skuList?.forEach {
                        val skuStr = StringBuilder()
                        it.salesAttrs.forEach { attr ->
                            skuStr.append(attr.optionId)
                        }
                        if (selectedStr.toString() == skuStr.toString()) {
                            setSku(it)
                        }
                    }
                }
            }
        }
        //add
        findViewById<AppCompatButton>(R.id.add_btn).click {
            if (sku == null && newSku == null) {
                Toast.makeText(context, R.string.product_option_select_hint, Toast.LENGTH_SHORT).show()
            } else {
                // A blank or non-numeric field counts as 1, so tapping add then shows 2. A null
                // inventory counts as 0, which blocks any increase.
                val qty = (findViewById<AppCompatEditText>(R.id.sku_quantity_et).text.toString().toIntOrNull() ?: 1) + 1
                val inventory = newSku?.inventory ?: sku?.inventory
                if (qty > (inventory ?: 0)) {
                    return@click
                }
                findViewById<AppCompatEditText>(R.id.sku_quantity_et).setText(qty.toString())
            }
        }

        //less
        findViewById<AppCompatButton>(R.id.less_btn).click {
            if (sku == null && newSku == null) {
                Toast.makeText(context, R.string.product_option_select_hint, Toast.LENGTH_SHORT).show()
            } else {
                val qty = (findViewById<AppCompatEditText>(R.id.sku_quantity_et).text.toString().toIntOrNull() ?: 1) - 1
                // The quantity never goes below 1.
                if (qty < 1) return@click
                findViewById<AppCompatEditText>(R.id.sku_quantity_et).setText(qty.toString())
            }
        }

        findViewById<AppCompatEditText>(R.id.sku_quantity_et).click {
            if (sku == null && newSku == null) {
                Toast.makeText(context, R.string.product_option_select_hint, Toast.LENGTH_SHORT).show()
            }
        }

        // Returning false leaves the default editor-action handling in place.
        findViewById<AppCompatEditText>(R.id.sku_quantity_et).setOnEditorActionListener { _, _, _ ->
            return@setOnEditorActionListener false
        }

        // Recomputes the price for the typed quantity: the bulk price applies once qty reaches
        // batches. For example, with batches 5, qty 5 shows bulkRateSet.SalesPrice, while qty 4
        // shows the sku's SalesPrice.
        findViewById<AppCompatEditText>(R.id.sku_quantity_et).setTextChangeListener {
            if (it.isEmpty()) return@setTextChangeListener

            if (sku == null && newSku == null) {
                Toast.makeText(context, R.string.product_option_select_hint, Toast.LENGTH_SHORT).show()
                return@setTextChangeListener
            }
            val qty = it.toInt()

            val sku = newSku ?: sku
            val batches = sku?.bulkRateSet?.batches ?: 0
            findViewById<TextView>(R.id.product_price).text = "${currencyCodeSymbol}${if (1 <= batches && qty >= batches) {
                sku?.bulkRateSet?.SalesPrice
            } else sku?.SalesPrice}"
            // Pulls the field back to the inventory when qty is above it. For example, inventory 3
            // and qty 7: 3 lies in 1..6, so the field becomes "3".
            if ((1 until qty).contains((newSku ?: sku)?.inventory)) {
                findViewById<AppCompatEditText>(R.id.sku_quantity_et).setText((newSku ?: sku)?.inventory.toString())
            }
        }

        findViewById<AppCompatTextView>(R.id.tv_continue).click {
            if (sku == null && newSku == null) {
                Toast.makeText(context, R.string.product_option_select_hint, Toast.LENGTH_SHORT).show()
            } else {
                // The event is sent from the dismissWith callback, after the popup closes; an
                // empty field is sent as quantity 1.
                dismissWith {
                    send(
                        SkuEvent(
                            spu,
                            (findViewById<AppCompatEditText>(R.id.sku_quantity_et).text.toString()).let {
                                return@let if (it.isEmpty()) 1 else it.toInt()
                            },
                            if (newAttr.isEmpty()) attr else newAttr,
                            newSku ?: sku
                        )
                    )
                }
            }
        }
    }

    /**
     * Shows the available stock, the discount hint and the price for the given sku.
     */
    @SuppressLint("StringFormatMatches", "SetTextI18n", "StringFormatInvalid")
    private fun update(newSku: Sku?) {
        findViewById<TextView>(R.id.tv_inventory).text = "${newSku?.inventory} ${context.getString(R.string.available)}"

        val bulkRateSet = newSku?.bulkRateSet
        // The discount fraction is scaled to a whole percent and truncated, so 0.15 becomes "15%".
        // The hint text is written only when the result is positive.
        val discount = ((bulkRateSet?.discount ?: 0f) * 100).toInt()
        if (discount > 0) {
            findViewById<TextView>(R.id.tv_num_price_hint).text =
                context.getString(R.string.num_price_hint, "$discount%", bulkRateSet?.batches)
        }
        val batches = bulkRateSet?.batches ?: 0
        findViewById<TextView>(R.id.product_price).text = "${currencyCodeSymbol}${newSku?.SalesPrice}"
        // Here the bulk price applies only when the field's quantity is strictly above batches; an
        // empty field counts as 1.
        if (batches > 0 && (findViewById<AppCompatEditText>(R.id.sku_quantity_et).text.toString().toIntOrNull() ?: 1) > batches) {
            findViewById<TextView>(R.id.product_price).text = "$currencyCodeSymbol${bulkRateSet?.SalesPrice}"
        }
    }

    /**
     * Stores the user's selection and greys out and disables continue when its inventory is 0.
     * Otherwise it enables continue, lowers the quantity to the inventory if needed, and rebuilds
     * the option label.
     */
    @SuppressLint("SetTextI18n")
    @ExperimentalCoroutinesApi
    private fun setSku(newSku: Sku) {
        this.newSku = newSku

        if (newSku.inventory == 0) {
            findViewById<AppCompatTextView>(R.id.tv_continue).backgroundColor =
                ContextCompat.getColor(context, R.color.Grey300)
            findViewById<AppCompatTextView>(R.id.tv_continue).isClickable = false
        } else {
            findViewById<AppCompatTextView>(R.id.tv_continue).backgroundColor =
                ContextCompat.getColor(context, R.color.bg_FF4547)
            findViewById<AppCompatTextView>(R.id.tv_continue).isClickable = true

            if ((findViewById<AppCompatEditText>(R.id.sku_quantity_et).text.toString().toIntOrNull() ?: 1) > newSku.inventory) {
                findViewById<AppCompatEditText>(R.id.sku_quantity_et).setText(newSku.inventory.toString())
            }

            val sb = StringBuilder()
            newSku.salesAttrs.forEach {
                // Each label entry uses customValue if it is non-empty, otherwise defaultValue if
                // non-empty, otherwise value, otherwise "". Each entry is quoted and followed by
                // two spaces, as in "Red"  "XL"  .
                sb.append("\"${it.customValue.takeUnless { v -> v.isNullOrEmpty() } ?: (if (it.defaultValue.isNullOrEmpty()) {
                    it.value
                } else it.defaultValue) ?: ""}\"  ")
            }

            newAttr = sb.toString()

            findViewById<TextView>(R.id.product_color).text = "${context.getString(R.string.select)}: $newAttr"
        }

        // Runs in both branches, so the stock and price text refresh even for a sold-out sku.
        update(newSku)
    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_sku
    }

    /**
     * Only stores the values; nothing is displayed until onCreate calls initData.
     */
    fun setData(
        skuList: List<Sku>?,
        attrList: List<AttrList>?,
        sku: Sku?,
        img: String,
        price: String,
        attr: String,
        currencyCodeSymbol: String,
        qty: Int,
        spu: Int
    ) {
        this.skuList = skuList
        this.attrList = attrList
        this.sku = sku
        this.img = img
        this.price = price
        this.attr = attr
        this.currencyCodeSymbol = currencyCodeSymbol
        this.qty = qty
        this.spu = spu
    }
}
