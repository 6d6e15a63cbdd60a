// Replacement for BRVAH 2.x (BaseRecyclerViewAdapterHelper) MultiItemEntity, written from the app's calls.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
