// Replacement for XPopup 1.8.x PopupInfo: the options XPopup.Builder hands to a popup, written from the app's calls.
package com.lxj.xpopup.core;

import android.view.View;

import com.lxj.xpopup.enums.PopupPosition;
import com.lxj.xpopup.interfaces.XPopupCallback;

public class PopupInfo {
    public boolean hasShadowBg = true;
    public boolean dismissOnTouchOutside = true;
    public boolean hasStatusBarShadow = false;
    public boolean autoFocusEditText = true;
    public boolean moveUpToKeyboard = true;
    public View atView;
    public XPopupCallback xPopupCallback;
    public PopupPosition popupPosition;
    public int offsetX;
}
