// Replacement for XPopup 1.8.x PartShadowPopupView, written from the app's calls: BasePopupView places it full width beside its atView, shading only that side.
package com.lxj.xpopup.impl;

import android.content.Context;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.BasePopupView;

public class PartShadowPopupView extends BasePopupView {
    public PartShadowPopupView(@NonNull Context context) {
        super(context);
    }
}
