// Replacement for XPopup 1.8.x OnSelectListener, written from the app's calls.
package com.lxj.xpopup.interfaces;

public interface OnSelectListener {
    void onSelect(int position, String text);
}
