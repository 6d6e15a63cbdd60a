/*
 * Hosts three tab fragments under a bottom navigation bar, keeps a badge on the third menu item
 * showing the cart count, and drives Play in-app updates and Firebase messaging setup. onCreate
 * rebuilds the tab state and wires event tags to cart count refreshes, while showFragment swaps
 * the visible fragment by tag. Results from MainViewModel come back through the observers in
 * startObserve. The AppUpdateManager is registered in onCreate, checked on every resume, and
 * unregistered in onDestroy or when the user restarts to install a downloaded update.
 */
package com.mitanix.dx.view

import android.content.IntentSender
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import com.mitanix.dx.R
import com.mitanix.dx.base.App
import com.mitanix.dx.base.BaseVMActivity
import com.mitanix.dx.other.receiveTag
import com.mitanix.dx.other.setVisible
import com.mitanix.dx.utils.Preference
import com.mitanix.dx.view.cart.CartActivity
import com.mitanix.dx.view.category.CategoryFragment
import com.mitanix.dx.view.home.HomeFragment
import com.mitanix.dx.view.me.AccountFragment
import com.mitanix.dx.vm.MainViewModel
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.menu_badge.*
import kotlinx.coroutines.ExperimentalCoroutinesApi
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

@ExperimentalCoroutinesApi
class MainActivity : BaseVMActivity<MainViewModel>(), InstallStateUpdatedListener {

    /**
     * Bundle key under which the selected tab index survives a state save.
     */
    private val bottomIndex = "bottom_index"
    /**
     * Index of the visible tab, or -1 when no tab has been shown yet; showFragment uses it to find
     * the fragment to hide.
     */
    private var mIndex = -1
    /**
     * Tab fragments are tagged with this prefix plus their index, giving fragment_tag0,
     * fragment_tag1 and fragment_tag2.
     */
    private val mTag = "fragment_tag"
    /**
     * Time of the last back press that showed the exit toast; 0 until the first press.
     */
    private var mExitTime: Long = 0

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun initView() {
    }

    /**
     * Both requests answer through the mCount and mVersion observers set up in startObserve.
     */
    override fun initData() {
        mViewModel.getCartCount()
        mViewModel.getVersion()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation, restores the saved tab so the same fragment is shown again.
        if (null != savedInstanceState) {
            mIndex = savedInstanceState.getInt(bottomIndex, mIndex)
        }
        val transaction = supportFragmentManager.beginTransaction()
        // Fragments restored by the FragmentManager are all hidden first, so only the one chosen
        // below ends up visible.
        for (i in 0..2) {
            val fragment = supportFragmentManager.findFragmentByTag(mTag + i)
            if (null != fragment) transaction.hide(fragment)
        }
        transaction.commitAllowingStateLoss()

        // With no saved index the home tab at index 0 is shown.
        showFragment(if (-1 == mIndex) 0 else mIndex)

        // Reaches into the navigation view's child hierarchy to attach the badge layout to the
        // third item view, which setCount fills through tv_msg_count.
        val menuView = bottom_navigation.getChildAt(0) as BottomNavigationMenuView
        val itemView = menuView.getChildAt(2) as BottomNavigationItemView
        val badgeView = LayoutInflater.from(this).inflate(R.layout.menu_badge, menuView, false)
        itemView.addView(badgeView)
        bottom_navigation.setOnNavigationItemSelectedListener(onNavigationItemSelectedListener)
        appUpdateManager = AppUpdateManagerFactory.create(this)
        appUpdateManager.registerListener(this)
        // Login, logout and order events ask the view model for a fresh count, while add and
        // delete events only redraw the badge from App.count.
        receiveTag(false, tags = arrayOf("Logout")) {
            mViewModel.getCartCount()
        }
        receiveTag(false, tags = arrayOf("Login")) {
            mViewModel.getCartCount()
        }
        receiveTag(false, tags = arrayOf("PlaceOrderEvent")) {
            mViewModel.getCartCount()
        }
        receiveTag(false, tags = arrayOf("CartAddEvent")) {
            setCount()
        }
        receiveTag(false, tags = arrayOf("CartDeleteEvent")) {
            setCount()
        }
        // Selecting the category item triggers the listener below, which shows tab 1.
        receiveTag(false, tags = arrayOf("SelectCategory")) {
            bottom_navigation.selectedItemId = R.id.category
        }
    }

    private val onNavigationItemSelectedListener =
        BottomNavigationView.OnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.home -> showFragment(0)
                R.id.category -> showFragment(1)
                // Returning false keeps the current tab selected, because the cart opens as a
                // separate activity and not as a tab.
                R.id.shopping_cart -> {
                    startActivity<CartActivity>()
                    return@OnNavigationItemSelectedListener false
                }
                R.id.account -> showFragment(2)
                else -> return@OnNavigationItemSelectedListener false
            }
            true
        }


    override fun onDestroy() {
        super.onDestroy()
        // Pairs with registerListener in onCreate, so install state callbacks stop after the
        // activity is gone.
        appUpdateManager.unregisterListener(this)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Two back presses within 2000 ms finish the activity. For example, a press at t=10000
            // records mExitTime and shows the tip, and a press at t=11500 gives 1500 <= 2000 and
            // finishes; the first press always shows the tip since mExitTime starts at 0.
            if (System.currentTimeMillis() - mExitTime <= 2000) {
                finish()
            } else {
                mExitTime = System.currentTimeMillis()
                val toast = Toast.makeText(this, getString(R.string.exit_tip), Toast.LENGTH_SHORT)
                toast.show()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        val googleApiAvailability = GoogleApiAvailability.getInstance()
        val playServicesStatus = googleApiAvailability.isGooglePlayServicesAvailable(this)

        // Without Play services, every step below is skipped, including token upload and topic
        // subscriptions.
        if (playServicesStatus != ConnectionResult.SUCCESS) {
            return
        }
        appUpdateManager
            .appUpdateInfo
            .addOnSuccessListener { appUpdateInfo ->
                if (appUpdateInfo.updateAvailability()
                    == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
                ) {
                    // If an in-app update is already running, resume the update.
                    try {
                        appUpdateManager.startUpdateFlowForResult(
                            appUpdateInfo,
                            AppUpdateType.IMMEDIATE,
                            this,
                            REQUEST_CODE_UPDATE
                        )
                    } catch (e: IntentSender.SendIntentException) {
                    }

                }
                // Checked on each resume, so a flexible update downloaded in the background still
                // prompts for a restart.
                if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                    showUpdateBar()
                }
            }
        // The token is sent only once per stored flag and only when a customer id is stored; the
        // flag is set when mSetRegId fires.
        if (!fcmTokenUpload && customerId.isNotEmpty()) {
            FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener(object : OnCompleteListener<InstanceIdResult> {
                override fun onComplete(task: Task<InstanceIdResult>) {
                    if (!task.isSuccessful) return
                    mViewModel.setRegId(task.result!!.token)
                }
            })
        }
        // The flag becomes true only after a successful subscription, so a failure is retried on
        // the next resume.
        if (!themeAllUser) {
            FirebaseMessaging.getInstance().subscribeToTopic("alluser")
                .addOnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        return@addOnCompleteListener
                    }
                    themeAllUser = true
                }
        }

        // Only the result of the system topic sets the flag; the three earlier subscriptions are
        // not checked.
        if (!themeSystem) {
            FirebaseMessaging.getInstance().subscribeToTopic("orders")
            FirebaseMessaging.getInstance().subscribeToTopic("deals")
            FirebaseMessaging.getInstance().subscribeToTopic("rewords")
            FirebaseMessaging.getInstance().subscribeToTopic("system") .addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    return@addOnCompleteListener
                }
                themeSystem = true
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(bottomIndex, mIndex)
    }

    /**
     * Removes the tab fragments before recreating, so the new activity builds fresh fragments; any
     * exception is printed and recreation still goes ahead.
     */
    override fun recreate() {
        try {
            val transaction = supportFragmentManager.beginTransaction()
            for (i in 0..2) {
                val fragment = supportFragmentManager.findFragmentByTag(mTag + i)
                if (null != fragment) transaction.remove(fragment)
            }
            transaction.commitAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.recreate()
    }

    /**
     * Looks up the fragment by tag, creates and adds it if absent, hides the previously shown tab,
     * then shows the new one and caps it at RESUMED. The commit happens only when a fragment was
     * found or created.
     */
    private fun showFragment(index: Int) {
        var fragment: Fragment? = null
        val tag = mTag + index
        fragment = supportFragmentManager.findFragmentByTag(tag)
        val transaction = supportFragmentManager.beginTransaction()
        transaction.apply {
            when (index) {
                0 -> if (null == fragment) {
                    fragment = HomeFragment()
                    add(R.id.container, fragment!!, tag)
                }
                1 -> if (null == fragment) {
                    fragment = CategoryFragment()
                    add(R.id.container, fragment!!, tag)
                }
                2 -> if (null == fragment) {
                    fragment = AccountFragment()
                    add(R.id.container, fragment!!, tag)
                }
            }
            // When the same index is shown again, that fragment is hidden and then shown in the
            // same transaction, so it stays visible.
            if (-1 != mIndex) {
                supportFragmentManager.findFragmentByTag(mTag + mIndex).let { if (null != it) hide(it) }
            }
            fragment?.let {
                setMaxLifecycle(it, Lifecycle.State.RESUMED)
                show(it)
                commitAllowingStateLoss()
            }
        }
        // Recorded after the transaction so the next call hides this tab.
        mIndex = index
    }

    private fun setCount() {
        // Counts from 1 to 98 are shown as written, and 99 or more is shown as 99+; for example 5
        // shows 5 and 120 shows 99+. Zero or a negative count hides the badge.
        if (App.count > 0) {
            tv_msg_count.setVisible(true)
            tv_msg_count.text = if (App.count < 99) App.count.toString() else "99+"
        } else tv_msg_count.setVisible(false)
    }

    override fun startObserve() {
        mViewModel.mCount.observe(this, Observer {
            // Stores the count in App so the CartAddEvent and CartDeleteEvent handlers can redraw
            // the badge without a new request.
            App.count = it
            setCount()
        })
        mViewModel.mVersion.observe(this, Observer { type ->
            val isImmediate = type == 1
            // The flow starts only when Play reports an update and allows the chosen type;
            // SendIntentException is ignored, so nothing is started.
            appUpdateManager.appUpdateInfo.addOnSuccessListener { appUpdateInfo ->
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                    appUpdateInfo.isUpdateTypeAllowed(if (isImmediate) AppUpdateType.IMMEDIATE else AppUpdateType.FLEXIBLE)
                ) {
                    try {
                        appUpdateManager.startUpdateFlowForResult(
                            appUpdateInfo,
                            if (isImmediate) AppUpdateType.IMMEDIATE else AppUpdateType.FLEXIBLE,
                            this,
                            REQUEST_CODE_UPDATE
                        )
                    } catch (e: IntentSender.SendIntentException) {
                    }
                }
            }
        })

        mViewModel.mSetRegId.observe(this, Observer {
            fcmTokenUpload = true
        })

        mViewModel.mMsg.observe(this, Observer {
            toast(it)
        })
    }

    /**
     * Assigned in onCreate; onResume, onDestroy and the version observer all use it.
     */
    private lateinit var appUpdateManager: AppUpdateManager
    /**
     * Callback for the listener registered in onCreate; a finished download offers the restart
     * prompt.
     */
    override fun onStateUpdate(installState: InstallState) {
        if (installState.installStatus() == InstallStatus.DOWNLOADED)
            showUpdateBar()
    }

    /**
     * The snackbar stays until the user acts; its action installs the downloaded update and stops
     * listening for install states.
     */
    private fun showUpdateBar(){
        // After the update is downloaded, ask the user to restart the app.
        Snackbar.make(
            bottom_navigation,
            R.string.restart_to_update,
            Snackbar.LENGTH_INDEFINITE
        ).setAction(R.string.action_restart) {
            appUpdateManager.completeUpdate()
            appUpdateManager.unregisterListener(this)
        }.show()
    }

    companion object {
        private const val REQUEST_CODE_UPDATE = 17362
    }

    /**
     * These four values are delegated to Preference, keyed by the given string and with the given
     * default; the flags gate the one-time Firebase steps in onResume.
     */
    private var fcmTokenUpload: Boolean by Preference("fcm_token_upload", false)
    private var themeAllUser by Preference("theme_all_user", false)
    private var themeSystem by Preference("theme_system", false)
    private var customerId: String by Preference("customer_id", "")
}
