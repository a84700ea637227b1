package com.melsanor.kan_dian.ui.home.multi;

/**
 * A chapter row of the series course list; count is its number of courses.
 */
public class XiLieKeParentItem extends ParentItem<XiLieKeChildItem> {

    public int count;

    public int getCount() {
        return count;
    }

    public XiLieKeParentItem(String data, int count) {
        super(data);
        this.count = count;
    }
}
