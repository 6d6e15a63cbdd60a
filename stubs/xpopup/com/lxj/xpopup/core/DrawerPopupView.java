// Replacement for XPopup 1.8.x DrawerPopupView, written from the app's calls: BasePopupView lays it out as a side drawer (PopupPosition.Left or Right).
package com.lxj.xpopup.core;

import android.content.Context;

import androidx.annotation.NonNull;

public class DrawerPopupView extends BasePopupView {
    public DrawerPopupView(@NonNull Context context) {
        super(context);
    }
}
