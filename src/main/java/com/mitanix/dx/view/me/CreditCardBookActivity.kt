/*
 * Lists the user's saved credit cards and lets them pick several to delete. Opening the screen
 * fetches the list through the view model. The edit item switches into delete mode, which shows
 * checkboxes, swaps the edit item for delete and clears the toolbar title; Home then leaves that
 * mode instead of closing. Delete sends the selected ids as one string, and when the response
 * arrives the same card objects are removed from the adapter. The shared dialog is shown before
 * each request and dismissed by every observer.
 */
package com.mitanix.dx.view.me

import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.lifecycle.Observer
import com.mitanix.dx.R
import com.mitanix.dx.base.BaseVMActivity
import com.mitanix.dx.model.CreditCard
import com.mitanix.dx.vm.UserViewModel
import kotlinx.android.synthetic.main.activity_card_book.*

class CreditCardBookActivity : BaseVMActivity<UserViewModel>() {

    // True while in delete mode; onPrepareOptionsMenu and the Home branch both read it.
    private var isDelete = false

    // Cards picked at the last delete request; the deletion observer removes exactly these
    // objects, so the list must stay unchanged until the response comes.
    private var delete: MutableList<CreditCard> = mutableListOf()

    private val creditCardBookAdapter by lazy { CreditCardBookAdapter() }


    override fun getLayoutId(): Int {
        return R.layout.activity_card_book
    }


    override fun initData() {

        dialog.show()
        mViewModel.getCreditCard()


    }



    override fun initView() {
        initToolbar(toolbar, true, getString(R.string.credit_card))
        creditCardBookAdapter.run {
            bindToRecyclerView(recyclerView)
            // Tapping a checkbox flips isSelect on the model itself, so the filter in the delete
            // action finds it later.
            setOnItemChildClickListener { _, view, position ->
                val creditCard = data[position]
                if (view.id == R.id.cb_select) {
                    creditCard.isSelect = !creditCard.isSelect
                }
            }
        }
    }


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_address, menu)
        return super.onCreateOptionsMenu(menu)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_delete -> {
                delete.clear()
                delete.addAll(creditCardBookAdapter.data.filter { it.isSelect })
                if (delete.isEmpty()) Toast.makeText(this, R.string.have_not_select_card, Toast.LENGTH_SHORT).show()
                else {
                    // Each id is followed by a comma and the final one is cut off: ids 3 and 7
                    // build "3,7," and send "3,7".
                    val sb = StringBuilder()
                    delete.forEach {
                        sb.append("${it.id},")
                    }
                    dialog.show()
                    mViewModel.delCreditCard(sb.substring(0, sb.length - 1))
                }
            }
            R.id.action_edit -> {
                toolbar.setTitle("")
                isDelete = !isDelete
                // Makes onPrepareOptionsMenu run again, so edit hides and delete appears.
                invalidateOptionsMenu()
                creditCardBookAdapter.data.forEach { it.isDel = true }
                creditCardBookAdapter.notifyDataSetChanged()
            }
            // In delete mode Home only leaves the mode and clears isDel to hide the checkboxes;
            // outside it, Home closes the screen.
            android.R.id.home -> if (isDelete) {
                isDelete = !isDelete
                invalidateOptionsMenu()
                toolbar.title = getString(R.string.credit_card)
                creditCardBookAdapter.data.forEach { it.isDel = false }
                creditCardBookAdapter.notifyDataSetChanged()
            } else finish()
        }

        // Every item is reported as handled, so none reaches the superclass.
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        menu.findItem(R.id.action_edit).setVisible(!isDelete)
        menu.findItem(R.id.action_delete).setVisible(isDelete)
        return super.onPrepareOptionsMenu(menu)
    }

    override fun startObserve() {
        mViewModel.run {
            mCreditCardList.observe(this@CreditCardBookActivity, Observer {
                dialog.dismiss()
                // An empty result only shows a toast and keeps any rows already shown.
                if (it.isEmpty()) {
                    Toast.makeText(this@CreditCardBookActivity, R.string.no_data, Toast.LENGTH_SHORT).show()
                    return@Observer
                }
                creditCardBookAdapter.replaceData(it)
            })
            mDelCreditCard.observe(this@CreditCardBookActivity, Observer {
                dialog.dismiss()
                // The objects captured at request time are removed, then the remaining cards are
                // unselected.
                creditCardBookAdapter.data.removeAll(delete)
                creditCardBookAdapter.data.forEach { it.isSelect=false }
                creditCardBookAdapter.notifyDataSetChanged()
            })
            mMsg.observe(this@CreditCardBookActivity, Observer {
                dialog.dismiss()
                Toast.makeText(this@CreditCardBookActivity, it, Toast.LENGTH_SHORT).show()
            })
        }
    }

}
