/*
 * Lists the user's shipping addresses. One can be made the default, EditAddressActivity opens to
 * add or edit an address, and a delete mode is toggled from the toolbar menu. Each request to
 * AddressViewModel shows the loading dialog, and the observers in startObserve dismiss it and
 * update the adapter from mAddresses, mDelAddress, mSetDefault or mMsg. isDelete decides which
 * menu action is visible and each row's isDel flag. On leaving through back or the up button,
 * whichever address is marked default is returned to the caller as the "address" result.
 */
package com.mitanix.dx.view.me.setting

import android.app.Activity
import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.mitanix.dx.R
import com.mitanix.dx.base.BaseVMActivity
import com.mitanix.dx.model.Address
import com.mitanix.dx.other.click
import com.mitanix.dx.other.setVisible
import com.mitanix.dx.view.widget.SpaceItemDecoration
import com.mitanix.dx.vm.AddressViewModel
import org.jetbrains.anko.startActivityForResult

class AddressBookActivity : BaseVMActivity<AddressViewModel>() {

    private val addressBookAdapter: AddressBookAdapter by lazy { AddressBookAdapter() }

    /**
     * True while delete mode is on; onPrepareOptionsMenu then shows the delete action in place of
     * the edit action.
     */
    private var isDelete = false

    override fun getLayoutId(): Int = R.layout.activity_address_book

    override fun initData() {
        dialog.show()
        viewModel.getAddress()
    }

    /**
     * Addresses picked for the latest delete request. They are kept after the request is sent so
     * the mDelAddress observer can remove the same items from the list.
     */
    private var delete = mutableListOf<Address?>()

    override fun initView() {
        setupToolbar(findViewById<Toolbar>(R.id.toolbar), true, getString(R.string.shipping_address))
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.addItemDecoration(SpaceItemDecoration(recyclerView.context))
        addressBookAdapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.recyclerView))
        addressBookAdapter.setOnItemChildClickListener { _, view, position ->
            val address = addressBookAdapter.data[position]
            when (view.id) {
                R.id.cb_default -> {
                    when (address.isDefault) {
                        // Already the default, so the row is only redrawn and keeps showing as
                        // default; no request is sent.
                        1 -> addressBookAdapter.notifyItemChanged(position)
                        else -> {
                            // Clears the flag on every other default row before marking this one,
                            // so at most one row is default locally while the setDefault call
                            // runs.
                            addressBookAdapter.data.forEachIndexed { index, addr ->
                                if (addr.isDefault == 1) {
                                    addr.isDefault = 0
                                    addressBookAdapter.notifyItemChanged(index)
                                }
                            }
                            address.isDefault = 1
                            dialog.show()
                            viewModel.setDefault(address.addressID)
                        }
                    }
                }
                // Only flips the flag without a redraw; the value is read later when the delete
                // action gathers its selection.
                R.id.cb_select -> address.isSelect = !address.isSelect
                // Request code 2 marks an edit and 1 an add; onActivityResult reloads the list for
                // either when the result is RESULT_OK.
                R.id.tv_edit -> startActivityForResult<EditAddressActivity>(2, "isAdd" to false, "address" to address)
            }
        }

        findViewById<TextView>(R.id.tv_add).click {
            startActivityForResult<EditAddressActivity>(1, "isAdd" to true)
        }
    }

    private fun setDefaultAddressResult() {
        // The first row marked default, or null when no row is; a null address is still returned
        // with RESULT_OK.
        val address = addressBookAdapter.data.find { it.isDefault == 1 }
        setResult(Activity.RESULT_OK, Intent().apply {
            putExtra("address", address)
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            1, 2 -> viewModel.getAddress()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // Sets the result before super so it is in place when the activity finishes.
        setDefaultAddressResult()
        super.onBackPressed()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_address, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        menu.findItem(R.id.action_edit).isVisible = !isDelete
        menu.findItem(R.id.action_delete).isVisible = isDelete
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up button first leaves delete mode and unmarks every row; only outside delete
            // mode does it return the default address and finish.
            android.R.id.home -> {
                if (isDelete) {
                    isDelete = false
                    invalidateOptionsMenu()
                    findViewById<Toolbar>(R.id.toolbar).title = getString(R.string.shipping_address)
                    addressBookAdapter.data.forEach {
                        it.isDel = false
                    }
                    addressBookAdapter.notifyDataSetChanged()
                } else {
                    setDefaultAddressResult()
                    finish()
                }
            }
            R.id.action_edit -> {
                findViewById<Toolbar>(R.id.toolbar).title = ""
                // Toggled rather than set; invalidateOptionsMenu makes onPrepareOptionsMenu swap
                // the visible actions.
                isDelete = !isDelete
                invalidateOptionsMenu()
                addressBookAdapter.data.forEach {
                    it.isDel = true
                }
                addressBookAdapter.notifyDataSetChanged()
            }
            R.id.action_delete -> {
                delete.clear()
                addressBookAdapter.data.forEach {
                    if (it.isSelect) delete.add(it)
                }

                if (delete.isEmpty()) {
                    Toast.makeText(this, R.string.have_not_select_address, Toast.LENGTH_SHORT).show()
                    return true
                }

                // Refuses a delete that would leave no address. For example, with 3 rows,
                // selecting all 3 is rejected while selecting 2 goes ahead.
                if (addressBookAdapter.data.size == 1 || addressBookAdapter.data.size == delete.size) {
                    Toast.makeText(this, R.string.can_not_delete_all, Toast.LENGTH_SHORT).show()
                    return true
                }

                dialog.show()
                // Delete mode stays on after this request; only the up button turns it off.
                viewModel.delAddress(delete.map { it!!.addressID })
            }

        }
        // Every item, handled or not, is reported as consumed.
        return true
    }

    override fun startObserve() {
        viewModel.run {
            mAddresses.observe(this@AddressBookActivity, Observer {
                dialog.dismiss()
                when {
                    it.isNotEmpty() -> {
                        // A lone address is marked default locally, whatever value the server sent
                        // for it.
                        if (it.size == 1) {
                            it[0].isDefault = 1
                        }
                        // The add button is hidden only at exactly five addresses; a successful
                        // delete shows it again.
                        if (it.size == 5) {
                            findViewById<TextView>(R.id.tv_add).setVisible(false)
                        }
                        addressBookAdapter.replaceData(it)
                    }
                    else -> Toast.makeText(this@AddressBookActivity, R.string.no_data, Toast.LENGTH_SHORT).show()
                }
            })

            mDelAddress.observe(this@AddressBookActivity, Observer {
                dialog.dismiss()
                // Removes the items gathered in delete by equality, then clears every remaining
                // selection so the next delete starts empty.
                addressBookAdapter.data.removeAll(delete)
                addressBookAdapter.data.forEach {
                    it.isSelect = false
                }
                addressBookAdapter.notifyDataSetChanged()
                findViewById<TextView>(R.id.tv_add).setVisible(true)
            })

            mSetDefault.observe(this@AddressBookActivity, Observer {
                dialog.dismiss()
                addressBookAdapter.notifyDataSetChanged()
            })

            mMsg.observe(this@AddressBookActivity, Observer {
                dialog.dismiss()
                Toast.makeText(this@AddressBookActivity, it, Toast.LENGTH_SHORT).show()
            })
        }
    }

}
