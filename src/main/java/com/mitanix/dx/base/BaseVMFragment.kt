/*
 * Fragment counterpart of the ViewModel activity base. initVM is reached from
 * BaseFragment.onViewCreated before initView; it creates the ViewModel, registers it as a
 * lifecycle observer and then calls startObserve.
 */
package com.mitanix.dx.base

import android.os.Bundle
import android.view.View
import com.mitanix.dx.other.getVmClazz
import com.mitanix.dx.view.widget.pop.LoadingPopupView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import kotlinx.coroutines.ExperimentalCoroutinesApi

abstract class BaseVMFragment<VM : BaseViewModel> : BaseFragment() {

    /**
     * 当前的ViewModel
     */
    lateinit var mViewModel: VM
        protected set
    val viewModel: VM get() = mViewModel

    val dialog: BasePopupView? by lazy {
        // This is null when the fragment has no context. Since lazy caches its first result, a
        // first read before attach keeps returning null.
        context?.let {
            XPopup.Builder(it)
                .hasShadowBg(false)
                .dismissOnTouchOutside(false)
                .asCustom(LoadingPopupView(it))
        }
    }

    override fun initVM() {
        mViewModel = defaultViewModelProviderFactory.create(getVmClazz(this) as Class<VM>)

        // 关联 lifecycle
        lifecycle.addObserver(mViewModel)

        startObserve()
    }


    override fun onDestroy() {
        lifecycle.removeObserver(mViewModel)
        super.onDestroy()
    }

    /**
     * This only delegates; the ViewModel setup happens inside the super call.
     */
    @ExperimentalCoroutinesApi
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * 创建liveData观察者
     */
    open fun startObserve() {}

}
