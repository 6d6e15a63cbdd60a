// Replacement for XPopup 1.8.x BottomPopupView, written from the app's calls: BasePopupView lays it out as a bottom sheet.
package com.lxj.xpopup.core;

import android.content.Context;

import androidx.annotation.NonNull;

public class BottomPopupView extends BasePopupView {
    public BottomPopupView(@NonNull Context context) {
        super(context);
    }
}
