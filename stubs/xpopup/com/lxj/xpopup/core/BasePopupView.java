// Replacement for XPopup 1.8.x BasePopupView, written from the app's calls: shows its content in a full-window Dialog.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.lxj.xpopup.enums.PopupPosition;
import com.lxj.xpopup.impl.PartShadowPopupView;

/**
 * Inflates a subclass's layout into an inner frame, capped at getMaxHeight, and shows the whole
 * view as a translucent full-window Dialog. show builds the Dialog once and sizes and aligns the
 * frame by subclass type. It runs onCreate on the first show only, sets the soft-input mode and
 * focuses the first EditText, then calls beforeShow, shows the Dialog and calls onShow and the
 * callback. Other popup kinds are placed by onLayout above popupInfo.atView when its middle is in
 * the lower half, else below. Back presses and taps outside the frame lead to dismissWith.
 */
public abstract class BasePopupView extends FrameLayout {
    public PopupInfo popupInfo = new PopupInfo();
    private final FrameLayout content;
    private final Paint shadowPaint = new Paint();
    private final Rect shadowRect = new Rect();
    private Dialog dialog;
    private boolean created;

    public BasePopupView(@NonNull Context context) {
        super(context);
        setWillNotDraw(false);
        shadowPaint.setColor(0x7F000000);
        content = new FrameLayout(context) {
            @Override
            protected void onMeasure(int widthSpec, int heightSpec) {
                int max = BasePopupView.this.getMaxHeight();
                if (max > 0) {
                    int size = MeasureSpec.getMode(heightSpec) == MeasureSpec.UNSPECIFIED ? max : Math.min(max, MeasureSpec.getSize(heightSpec));
                    heightSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST);
                }
                super.onMeasure(widthSpec, heightSpec);
            }
        };
        int layoutId = getImplLayoutId();
        if (layoutId != 0) content.addView(LayoutInflater.from(context).inflate(layoutId, content, false));
        addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    protected int getImplLayoutId() {
        return 0;
    }

    protected int getMaxHeight() {
        return 0;
    }

    protected void onCreate() {
    }

    protected void beforeShow() {
    }

    protected void onShow() {
    }

    protected void onDismiss() {
    }

    public BasePopupView show() {
        Context context = getContext();
        if (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) return this;
        if (dialog == null) {
            dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar) {
                @Override
                public void onBackPressed() {
                    BasePopupView.this.dismiss();
                }
            };
            dialog.setContentView(this);
        }
        if (dialog.isShowing()) return this;
        arrange();
        if (!created) {
            created = true;
            onCreate();
        }
        Window window = dialog.getWindow();
        int mode = popupInfo.moveUpToKeyboard ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;
        EditText edit = popupInfo.autoFocusEditText ? firstEditText(content) : null;
        if (edit != null) {
            edit.requestFocus();
            mode |= WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;
        }
        window.setSoftInputMode(mode);
        if (popupInfo.hasStatusBarShadow) {
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
            setPadding(0, id != 0 ? getResources().getDimensionPixelSize(id) : 0, 0, 0);
        }
        beforeShow();
        // This stub shows and dismisses with no animation, unlike XPopup, which animates popups in
        // and out.
        dialog.show();
        onShow();
        if (popupInfo.xPopupCallback != null) popupInfo.xPopupCallback.onShow();
        return this;
    }

    public void dismiss() {
        dismissWith(null);
    }

    public void dismissWith(Runnable after) {
        if (dialog == null || !dialog.isShowing()) return;
        Context context = getContext();
        if (!(context instanceof Activity && ((Activity) context).isDestroyed())) dialog.dismiss();
        onDismiss();
        if (popupInfo.xPopupCallback != null) popupInfo.xPopupCallback.onDismiss();
        if (after != null) after.run();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        shadowRect.set(0, 0, getWidth(), getHeight());
        View anchor = popupInfo.atView;
        if (anchor == null || !isAttachedKind()) return;
        int[] at = new int[2], me = new int[2];
        anchor.getLocationOnScreen(at);
        getLocationOnScreen(me);
        int anchorTop = at[1] - me[1], anchorBottom = anchorTop + anchor.getHeight();
        int w = content.getMeasuredWidth(), h = content.getMeasuredHeight();
        int x = Math.max(0, Math.min(at[0] - me[0] + popupInfo.offsetX, getWidth() - w));
        boolean above = anchorTop + anchor.getHeight() / 2 > getHeight() / 2;
        int y = above ? anchorTop - h : anchorBottom;
        content.layout(x, y, x + w, y + h);
        if (this instanceof PartShadowPopupView) {
            if (above) shadowRect.set(0, 0, getWidth(), anchorTop);
            else shadowRect.set(0, anchorBottom, getWidth(), getHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (popupInfo.hasShadowBg) canvas.drawRect(shadowRect, shadowPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && popupInfo.dismissOnTouchOutside) {
            Rect hit = new Rect();
            content.getHitRect(hit);
            if (!hit.contains((int) event.getX(), (int) event.getY())) dismiss();
        }
        return true;
    }

    private boolean isAttachedKind() {
        return !(this instanceof CenterPopupView || this instanceof BottomPopupView || this instanceof DrawerPopupView);
    }

    private void arrange() {
        LayoutParams lp = (LayoutParams) content.getLayoutParams();
        boolean drawer = this instanceof DrawerPopupView;
        lp.width = this instanceof BottomPopupView || this instanceof PartShadowPopupView ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
        lp.height = drawer ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
        if (this instanceof CenterPopupView) lp.gravity = Gravity.CENTER;
        else if (this instanceof BottomPopupView) lp.gravity = Gravity.BOTTOM;
        else if (drawer) lp.gravity = popupInfo.popupPosition == PopupPosition.Right ? Gravity.RIGHT : Gravity.LEFT;
        else lp.gravity = Gravity.TOP | Gravity.LEFT;
        content.setLayoutParams(lp);
    }

    private static EditText firstEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = firstEditText(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
