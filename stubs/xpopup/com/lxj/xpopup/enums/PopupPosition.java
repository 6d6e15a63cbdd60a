// Replacement for XPopup 1.8.x PopupPosition, written from the app's calls (drawer side).
package com.lxj.xpopup.enums;

public enum PopupPosition {
    Left, Right
}
