// Replacement for XPopup 1.8.x CenterPopupView, written from the app's calls: BasePopupView lays it out centered.
package com.lxj.xpopup.core;

import android.content.Context;

import androidx.annotation.NonNull;

public class CenterPopupView extends BasePopupView {
    public CenterPopupView(@NonNull Context context) {
        super(context);
    }
}
