/*
 * Shows the system message list in a pull-to-refresh list, and every request goes through getData.
 * getData asks requestModel for one page and, on success, either replaces the adapter's rows
 * (refresh) or appends them (load more), then closes the header or footer. The page field is the
 * only shared state. It moves only after a successful answer, so after a failed load-more the next
 * one asks for the same page again.
 */
package com.melsanor.kan_dian.ui.home.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ObjectUtils
import com.melsanor.SuccessCallbacks
import com.melsanor.comm_core.net.BaseModel
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.base.KTActivity
import com.melsanor.kan_dian.ui.home.adapter.SysMsgAdapter
import com.melsanor.kan_dian.ui.home.bean.SysMsgBean
import kotlinx.android.synthetic.main.activity_sys_msg.*

/**
 * 系统消息: pages of message/list (from 1); pull down reloads, pull up adds the next page until
 * one comes back empty.
 */
class SysMsgActivity : KTActivity() {
    // Number of the last page that loaded successfully; starts at 1 to match the first request.
    private var page = 1
    private val adapter = SysMsgAdapter()

    override fun getCreateViewLayoutId() = R.layout.activity_sys_msg

    override fun initView(inflateView: View?, savedInstanceState: Bundle?) {
        rv_sys_msg.layoutManager = LinearLayoutManager(this)
        adapter.setEmptyView(R.layout.view_state_empty, rv_sys_msg)
        rv_sys_msg.adapter = adapter
    }

    override fun initListener() {
        srl_sys_msg.setOnRefreshListener { getData(false) }
        srl_sys_msg.setOnLoadMoreListener { getData(true) }
    }

    override fun initDataAfterView() {
        getData(false)
    }

    private fun getData(isLoad: Boolean) {
        // Refresh always asks for page 1, and load more asks for page + 1; for example, with page
        // 3 a pull up requests 4.
        val next = if (isLoad) page + 1 else 1
        requestModel.getMessageList(next, lifecycleSubject, object : SuccessCallbacks<SysMsgBean>() {
            override fun onSuccess(data: SysMsgBean) {
                page = next
                if (isLoad) {
                    adapter.addData(data.list)
                    // An empty page is the end signal, so the footer stops offering further loads.
                    if (ObjectUtils.isEmpty(data.list)) srl_sys_msg.finishLoadMoreWithNoMoreData() else srl_sys_msg.finishLoadMore()
                } else {
                    adapter.setNewData(data.list.toMutableList())
                    srl_sys_msg.finishRefresh()
                }
            }

            // Either failure only closes the header or footer; the rows and page stay as they
            // were.
            override fun onException(model: BaseModel<*>?) {
                super.onException(model)
                srl_sys_msg.closeHeaderOrFooter()
            }

            override fun onError(e: Throwable?) {
                super.onError(e)
                srl_sys_msg.closeHeaderOrFooter()
            }
        })
    }
}
