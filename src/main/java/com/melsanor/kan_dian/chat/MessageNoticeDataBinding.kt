/*
 * Data binding adapters for XML attributes: one hands a notice list to the RecyclerView's
 * MessageNoticeAdapter, and the others close a SmartRefreshLayout's header or footer and switch
 * its load-more on or off.
 */
package com.melsanor.kan_dian.chat

import androidx.databinding.BindingAdapter
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.melsanor.kan_dian.entity.Notice

object MessageNoticeDataBinding {

    @BindingAdapter(value = ["rv_messageNoticeData"])
    @JvmStatic
    fun onBindMessageNoticeDataBinding(recyclerView: RecyclerView, data: List<Notice>) {
        // The RecyclerView must already hold a MessageNoticeAdapter; a null adapter or one of
        // another type makes this cast throw.
        with(recyclerView) {
            (adapter as MessageNoticeAdapter).setNewData(data)
        }
    }


    @BindingAdapter("smartRefreshLayout_closeRefreshAndClose")
    @JvmStatic
    fun onBindCloseSmartRefreshDataBinding(smartRefreshLayout: SmartRefreshLayout, closeFlag: Boolean) {
        // False does nothing, so this flag can only close, never reopen.
        if (closeFlag) {
            smartRefreshLayout.closeHeaderOrFooter()
        }
    }

    @BindingAdapter("smartRefreshLayout_loadMoreEnable")
    @JvmStatic
    fun onBindSmartRefreshLoadMoreEnableBinding(smartRefreshLayout: SmartRefreshLayout, isHasMoreFlag:Boolean) {
        smartRefreshLayout.setEnableLoadMore(isHasMoreFlag)
    }
}
