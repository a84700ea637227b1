package com.melsanor.kan_dian.ui.live

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melsanor.comm_core.web.WebViewActivity
import com.melsanor.helper.LoginInOutHelper
import com.melsanor.kan_dian.dialog.OneButtonDialog
import com.melsanor.kan_dian.ui.login.LoginActivity
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.Promote

/** The live room's back arrow: the same as the back key. */
class BackClickListener(private val context: Context) : View.OnClickListener {
    override fun onClick(v: View?) {
        (context as? Activity)?.onBackPressed()
    }
}

/** Signed in on another device: sign out and start over at the login screen. */
object KickOutCenterClick : OneButtonDialog.onCenterClick {
    override fun onCenter() {
        LoginInOutHelper.onLoginOut()
        ActivityUtils.finishAllActivities()
        ActivityUtils.startActivity(LoginActivity::class.java)
    }
}

/** Closes one promoted goods card; the list goes when it is empty. */
class GoodsCloseClick(private val helper: BaseViewHolder) : View.OnClickListener {
    override fun onClick(v: View?) {
        val list = helper.itemView.parent as? RecyclerView ?: return
        val adapter = list.adapter as? BaseQuickAdapter<*, *> ?: return
        if (helper.adapterPosition == RecyclerView.NO_POSITION) return
        adapter.remove(helper.adapterPosition)
        if (adapter.itemCount == 0) list.visibility = View.GONE
    }
}

/** Opens the promoted goods' page. */
class GoodsItemClick(private val item: Promote.DataBean) : View.OnClickListener {
    override fun onClick(v: View) {
        if (item.url.isNullOrEmpty()) return
        v.context.startActivity(Intent(v.context, WebViewActivity::class.java)
            .putExtra("url", item.url).putExtra("title", item.name))
    }
}
