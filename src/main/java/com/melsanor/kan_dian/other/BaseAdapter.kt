/*
 * Abstract adapter base that passes a layout id and an optional list to BaseQuickAdapter.
 */
package com.melsanor.kan_dian.other

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

abstract class BaseAdapter<T>: BaseQuickAdapter<T, BaseViewHolder> {


    public constructor(layoutid:Int, mutableList: List<T>? = null):super(layoutid, mutableList)
}
