package com.melsanor.kan_dian.ui.home.multi;

import com.melsanor.kan_dian.ui.home.bean.XunLianYingListBean;

/**
 * The course row of one training camp day.
 */
public class XunLianYingChildItem extends ChildItem<XunLianYingListBean.ListBean> {

    public XunLianYingChildItem(XunLianYingListBean.ListBean data) {
        super(data);
    }
}
