// Replacement for XPopup 1.8.x XPopupCallback, written from the app's calls.
package com.lxj.xpopup.interfaces;

public interface XPopupCallback {
    void onShow();

    void onDismiss();
}
