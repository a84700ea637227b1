/*
 * Defines an expandable parent row for a multi-type list that holds one string label. Both
 * getItemType and getLevel return 0, so every instance is the same item type at the top level.
 */
package com.melsanor.kan_dian.ui.home.multi;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

public class ParentItem<T> extends AbstractExpandableItem<T> implements MultiItemEntity {

    public String data;

    public String getData() {
        return data;
    }

    public ParentItem(String data) {
        this.data = data;
    }

    @Override
    public int getItemType() {
        return 0;
    }

    @Override
    public int getLevel() {
        return 0;//包含子View的Item的类型，设置他们的Level为0
    }

}
