// Replacement for BRVAH 2.x (BaseRecyclerViewAdapterHelper) BaseItemDraggableAdapter, written from the app's calls (no drag or swipe is used).
package com.chad.library.adapter.base;

import androidx.annotation.LayoutRes;

import java.util.List;

public abstract class BaseItemDraggableAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {
    public BaseItemDraggableAdapter(@LayoutRes int layoutResId, List<T> data) {
        super(layoutResId, data);
    }
}
