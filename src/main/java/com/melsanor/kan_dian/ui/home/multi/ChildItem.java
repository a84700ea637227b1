package com.melsanor.kan_dian.ui.home.multi;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A child row under a ParentItem; every child reports item type 1.
 */
public class ChildItem<T> implements MultiItemEntity {

    public T data;

    public T getData() {
        return data;
    }

    public ChildItem(T data) {
        this.data = data;
    }

    @Override
    public int getItemType() {
        return 1;
    }
}
