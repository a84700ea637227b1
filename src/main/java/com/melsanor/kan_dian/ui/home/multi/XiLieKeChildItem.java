/*
 * Child list row that wraps one XiLieKeClassBean CoursesBean and passes it unchanged to the
 * ChildItem constructor.
 */
package com.melsanor.kan_dian.ui.home.multi;

import com.melsanor.kan_dian.ui.home.bean.XiLieKeClassBean;

public class XiLieKeChildItem extends ChildItem<XiLieKeClassBean.BatchBean.ListBean.ChildListBean.CoursesBean> {

    public XiLieKeChildItem(XiLieKeClassBean.BatchBean.ListBean.ChildListBean.CoursesBean data) {
        super(data);
    }

}
