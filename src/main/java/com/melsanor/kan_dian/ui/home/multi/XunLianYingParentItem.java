package com.melsanor.kan_dian.ui.home.multi;

/**
 * A day row ("第N天") of the training camp list.
 */
public class XunLianYingParentItem extends ParentItem<XunLianYingChildItem> {

    public XunLianYingParentItem(String data) {
        super(data);
    }
}
