/*
 * Activity base that builds a ViewModel of the class given by getVmClazz, attaches it to the
 * activity lifecycle and detaches it on destroy, and offers a lazily built loading popup.
 */
package com.mitanix.dx.base

import com.mitanix.dx.other.getVmClazz
import com.mitanix.dx.view.widget.pop.LoadingPopupView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView

abstract class BaseVMActivity<VM : BaseViewModel> : BaseActivity() {

    /**
     * 当前的ViewModel
     */
    lateinit var mViewModel: VM
        protected set
    val viewModel: VM get() = mViewModel

    val dialog: BasePopupView by lazy {
        XPopup.Builder(this)
            .hasShadowBg(false)
            .dismissOnTouchOutside(false)
            .asCustom(LoadingPopupView(this))
    }
    /**
     * JvmName avoids a JVM signature clash with the getter generated for dialog, which is also
     * named getDialog.
     */
    @JvmName("loadingDialog") fun getDialog() = dialog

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
     * 创建liveData观察者
     */
    open fun startObserve() {}

}
