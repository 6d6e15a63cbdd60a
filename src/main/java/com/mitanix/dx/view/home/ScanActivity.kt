/*
 * Hosts a barcode scanner with the journeyapps embedded ZXing library. A CaptureManager is bound
 * to the dbv_custom view in onCreate and started with decode(). Each lifecycle event, permission
 * result and saved state is then forwarded to it. Key presses go to dbv_custom first and reach
 * default handling only when it returns false.
 */
package com.mitanix.dx.view.home

import android.os.Bundle
import android.view.KeyEvent
import com.mitanix.dx.R
import com.mitanix.dx.base.BaseActivity
import com.journeyapps.barcodescanner.CaptureManager
import kotlinx.android.synthetic.main.activity_scan.*
import kotlinx.coroutines.ExperimentalCoroutinesApi

/**
 * 扫码
 */
class ScanActivity: BaseActivity() {

    private lateinit var capture: CaptureManager

    override fun getLayoutId(): Int {
        return R.layout.activity_scan
    }

    @ExperimentalCoroutinesApi
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // capture is lateinit, so every later callback assumes onCreate got this far.
        capture = CaptureManager(this, dbv_custom)
        capture.initializeFromIntent(intent, savedInstanceState)
        capture.decode()
    }

    override fun onDestroy() {
        super.onDestroy()
        capture.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return dbv_custom.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        capture.onPause()
    }

    /**
     * super is not called; permission results go only to capture.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        capture.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        capture.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        capture.onSaveInstanceState(outState)
    }

    override fun initData() {
    }

    override fun initView() {
    }

}
