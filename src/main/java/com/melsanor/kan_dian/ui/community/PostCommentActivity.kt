/*
 * Shows one reply (the "slave") of a community post with its own list of replies, passed in as
 * JSON by the companion's start(). initView parses the JSON, inflates a header and builds the list
 * adapter. initListener wires up replying, refresh and paging, liking and long-press deletion.
 * initDataAfterView fills the header and loads the first page. Every handler reads the reply
 * through the slave getter and edits it in place, so the like and reply counts the header shows
 * live only in that object.
 */
package com.melsanor.kan_dian.ui.community

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemLongClickListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.melsanor.SuccessCallbacks
import com.melsanor.comm_core.helper.EventBusHelper
import com.melsanor.comm_core.helper.hasNetWorkConection
import com.melsanor.comm_core.helper.loadImg
import com.melsanor.comm_core.helper.setGone
import com.melsanor.comm_core.helper.setVisible
import com.melsanor.comm_core.net.BaseModel
import com.melsanor.comm_core.utils.CommonUtils
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.base.KTActivity
import com.melsanor.kan_dian.dialog.TwoButtonDialog
import com.melsanor.kan_dian.entity.PostComment
import com.melsanor.kan_dian.entity.PostContentEntity
import com.melsanor.kan_dian.entity.SuccessEntity
import com.melsanor.kan_dian.evevt.PostCommentChildCountEvent
import com.melsanor.kan_dian.evevt.PostCommentStateEvent
import kotlinx.android.synthetic.main.activity_post_content_layout.*

class PostCommentActivity : KTActivity() {
    /**
     * 头布局
     */
    var headView: View? = null
    /**
     * 记录上次id
     */
    var lastId = 0
    /**
     * 二级内容
     */
    var slaveData: PostContentEntity.SlaveBean? = null

    // The intent key under which start() stores the reply JSON and initView reads it back.
    companion object {
        const val SLAVE = "slave"
        fun start(slave: String){
            // With no network, only a toast is shown and the screen never opens.
            if (hasNetWorkConection()){
                // Utils.getApp() supplies the application context, so start() can be called
                // without an Activity reference.
                val intent = Intent(Utils.getApp(), PostCommentActivity::class.java)
                intent.putExtra(SLAVE,slave)
                ActivityUtils.startActivity(intent)
            }else{
                ToastUtils.showShort(CommonUtils.getString(R.string.str_no_net_prompts))
            }
        }
    }

    override fun getCreateViewLayoutId(): Int {
        return R.layout.activity_post_content_layout
    }

    override fun initView(inflateView: View?, savedInstanceState: Bundle?) {
        // Every later use of slave depends on this parse, because the slave getter unwraps
        // slaveData with !!.
        slaveData = GsonUtils.fromJson(intent.getStringExtra(SLAVE),PostContentEntity.SlaveBean::class.java)
        //头布局
        headView = View.inflate(this,R.layout.head_comment_all_layout,null)
        //初始化RecyclerView
        val rightView = rv_post_content
        rightView.layoutManager = LinearLayoutManager(this)
        // Each row binds one nested reply, showing its author, text and interval, and always hides
        // the like count and like icon.
        val adapter = object :
            BaseQuickAdapter<PostComment.ListBean, BaseViewHolder>(R.layout.item_post_comment_layout) {
            override fun convert(helper: BaseViewHolder, item: PostComment.ListBean) {
                helper.setText(R.id.tv_comment_name, item.user.name)
                    .setText(R.id.tv_comment_content, item.content)
                    .setText(R.id.tv_comment_time, item.interval)
                    .setVisible(R.id.tv_comment_like_num, false)
                .setVisible(R.id.iv_comment_like,false)
                val head: ImageView = helper.getView(R.id.civ_comment_head)
                head.loadImg(item.user?.avatar)
            }
        }
        // With this flag set, the header stays visible above the "no comment" empty view when the
        // list has no rows.
        adapter.setHeaderAndEmpty(true)
        adapter.setEmptyView(R.layout.state_post_no_comment, rightView)
        // Adapter data positions do not count the header, so index 0 in addData and remove refers
        // to the first reply under it.
        adapter.addHeaderView(headView)
        rightView.adapter = adapter

    }

    override fun initListener() {
        // 发送回复
        et_post_input.setOnClickListener {
            // The dialog title puts the reply author's name after "回复:".
            InputBottomDialog(this, "回复:${slave.name}") { content ->
                requestModel.postReply(content, 2, if (slave != null && slave.id != null) slave.id.toInt() else 0, lifecycleSubject,object :SuccessCallbacks<PostContentEntity.SlaveBean>(){
                    override fun onSuccess(data: PostContentEntity.SlaveBean) {
                        //显示回复
                        slave.replyTotal = (slave.replyTotal.toInt()+1).toString()
                        setHeadContent(slave)
                        // The new reply is built locally from the response and put at the top of
                        // the list, with "刚刚" as its time. The list is not reloaded.
                        adapter.addData(0,PostComment.ListBean(PostComment.ListBean.UserBean(data.reply.name,data.reply.avatar),"刚刚",data.reply.isSelf,0,data.reply.content,0,"",false,null,data.reply.id.toInt(),null,null))
                    }
                })
            }.show()
        }
        srl_post_content.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener{
            //加载更多
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Load more fetches the next page and appends it; refresh reloads from the first
                // page.
                getCommentData(true)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                getCommentData(false)
            }
        })
        //点赞
        layer_like.setOnClickListener {
            if (hasNetWorkConection()){
                if (slave!=null){
                    // flipLike toggles isPraise between 1 and 0, moves praise up or down by one
                    // and repaints the icon and text. It then posts the new state so other
                    // listeners of PostCommentStateEvent can update.
                    val flipLike = {
                        // The like state is flipped locally inside the animation callback. A failed
                        // request flips it back, which is right whichever of the two comes first.
                        if (slave.isPraise==1){
                            slave.isPraise=0
                            slave.praise=slave.praise-1
                            tv_post_like.setTextColor(CommonUtils.getColor(R.color.cl_999999))
                            iv_post_like.setImageResource(R.mipmap.ic_c_like_n)
                        }else{
                            slave.isPraise=1
                            slave.praise=slave.praise+1
                            tv_post_like.setTextColor(CommonUtils.getColor(R.color.color_main))
                            iv_post_like.setImageResource(R.mipmap.ic_c_like_y)
                        }
                        //点赞数量
                        tv_post_like.text = slave.getPraise()
                        //点赞状态同步
                        EventBusHelper.post(
                            PostCommentStateEvent(
                                slave.id,
                                slave.isPraise,
                                slave.praise
                            )
                        )
                    }
                    PostHelper.startAnimation(iv_post_like, slave.isPraise, flipLike)
                    // The last argument is computed when postOperate is called, from isPraise as
                    // it stands at that moment: 2 if it is 1, else 1.
                    requestModel.postOperate(if (slave != null && slave.id != null) slave.id.toInt() else 0, lifecycleSubject,object :SuccessCallbacks<SuccessEntity>(){
                        override fun onException(model: BaseModel<*>?) {
                            super.onException(model)
                            flipLike()
                        }

                        override fun onError(e: Throwable?) {
                            super.onError(e)
                            flipLike()
                        }

                        // Success needs no work, because the local state was already changed by
                        // flipLike.
                        override fun onSuccess(data: SuccessEntity?) {

                        }
                    },2,0,1,if (slave.isPraise==1) 2 else 1)
                }
            }else{
                ToastUtils.showShort(getString(R.string.str_no_net_prompts))
            }
        }
        //长按删除
        rv_post_content.addOnItemTouchListener(object : OnItemLongClickListener(){
            override fun onSimpleItemLongClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                // Only rows whose isSelf is 1 open the delete dialog; long presses on other rows
                // do nothing.
                if (this@PostCommentActivity.adapter.data[position].isSelf==1){
                    TwoButtonDialog.getInstance("取消","确认","确认删除吗").setOnRightClick(object : TwoButtonDialog.onRightClick{
                        override fun onRight() {
                            if (slave!=null){
                                // The delete request sends the comment's own id. The position
                                // captured at long-press time is used again on success to find the
                                // row to remove.
                                requestModel.postOperate(this@PostCommentActivity.adapter.data[position].id,lifecycleSubject,object:SuccessCallbacks<SuccessEntity>(){
                                    override fun onSuccess(data: SuccessEntity?) {
                                        ToastUtils.showShort("删除成功")
                                        //移除当前
                                        this@PostCommentActivity.adapter.remove(position)
                                        if (slave!=null){
                                            // Decrementing mirrors the reply path: "6" becomes
                                            // "5". The header is redrawn and the new total is
                                            // posted back through PostCommentChildCountEvent.
                                            slave.replyTotal = (slave.replyTotal.toInt()-1).toString()
                                            setHeadContent(slave)
                                        }
                                        //回传数量
                                        EventBusHelper.post(PostCommentChildCountEvent(slave.id,slave.replyTotal))
                                    }
                                },3,0,1,1)
                            }
                        }
                    }).show(supportFragmentManager,null)
                }
            }
        })
    }

    override fun initDataAfterView() {
        super.initDataAfterView()
        // Fills the title bar and header from the reply passed in. This needs headView, which
        // initView inflates.
        commtitle.setTitle("评论")
        //隐藏图标
        commtitle.rightView.setGone()
        //头布局赋值
       setHeadContent(slave)
        //加载数据
        getCommentData(false)
    }

    /**
     * 请求评论
     * @param isLoad Boolean
     */
    fun getCommentData(isLoad: Boolean = false){
        //加载更多时取最后一条的id，否则从第一页开始
        if (isLoad){
            // Paging uses a cursor: load more sends the id of the last loaded row, for example 57,
            // while a refresh sends 0 to start over.
            lastId = adapter.data.last().id
        }else{
            lastId = 0
        }
        requestModel.getPostChildReplies(slave.id.toInt(),lastId,lifecycleSubject,object : SuccessCallbacks<PostComment>(){
            override fun onException(model: BaseModel<*>?) {
                super.onException(model)
                // On failure, only the gesture that is running is closed, and it is marked as
                // failed.
                if (isLoad) srl_post_content.finishLoadMore(false) else srl_post_content.finishRefresh(false)
            }
            override fun onError(e: Throwable?) {
                super.onError(e)
                if (isLoad) srl_post_content.finishLoadMore(false) else srl_post_content.finishRefresh(false)
            }
            override fun onSuccess(data: PostComment) {
                // The header count is overwritten with the server's total on every successful
                // page.
                headView!!.findViewById<TextView>(R.id.tv_comment_all_count).text = "${data.total}条"
                if (isLoad){
                    adapter.addData(data.list)
                    // Posting to the RecyclerView defers closing the footer until after the
                    // appended rows have been handed to the list.
                    rv_post_content.post {
                       if (data.hasMore){
                           srl_post_content.finishLoadMore()
                       }else{
                           srl_post_content.finishLoadMoreWithNoMoreData()
                       }
                    }
                }else{
                    // After a refresh, paging is switched on or off from hasMore. This also
                    // re-enables it after an earlier finishLoadMoreWithNoMoreData.
                    if (data.hasMore){
                        srl_post_content.setEnableLoadMore(true)
                    }else{
                        srl_post_content.setEnableLoadMore(false)
                    }
                    // setNewData replaces the whole list, unlike addData in the paging branch.
                    adapter.setNewData(data.list)
                    //滚动到顶部
                    rv_post_content.scrollToPosition(0)
                    //点赞
                    iv_post_like.setImageResource(if (slave.isPraise==1) R.mipmap.ic_c_like_y else R.mipmap.ic_c_like_n)
                    //赞
                    tv_post_like.text = slave.getPraise()
                    // After a refresh, the like icon, count and color are synced back to the
                    // reply's current isPraise and praise.
                    tv_post_like.setTextColor(CommonUtils.getColor(if (slave.isPraise==1) R.color.color_main else R.color.cl_999999))
                    srl_post_content.finishRefresh()
                }
            }
        })
    }

    /**
     * 填充头布局
     */
    fun setHeadContent(data: PostContentEntity.SlaveBean){
        // This needs headView to be inflated, so it throws if called before initView or after
        // onDestroy.
        val headView = this.headView!!
        headView.findViewById<ImageView>(R.id.civ_comment_all).loadImg(data.avatar)
        headView.findViewById<TextView>(R.id.tv_comment_all_name).text = data.name
        headView.findViewById<TextView>(R.id.tv_comment_all_time).text = data.publishTime
        // An empty content string hides the text view instead of leaving a blank line in the
        // header.
        if (data.content.isNotEmpty()){
            headView.findViewById<TextView>(R.id.tv_comment_all_content).setVisible()
            headView.findViewById<TextView>(R.id.tv_comment_all_content).text = data.content
        }else{
            headView.findViewById<TextView>(R.id.tv_comment_all_content).setGone()
        }
        // The count shows as the number followed by "条", for example "6条".
        headView.findViewById<TextView>(R.id.tv_comment_all_count).text = "${data.getReplyTotal()}条"
    }

    /**
     * 返回适配器
     */
    val adapter: BaseQuickAdapter<PostComment.ListBean, BaseViewHolder> get() = rv_post_content.adapter as BaseQuickAdapter<PostComment.ListBean, BaseViewHolder>

    /**
     * 返回回复数据
     */
    val slave: PostContentEntity.SlaveBean  get() = slaveData!!

    // Both references are dropped here, after which the slave getter and setHeadContent throw
    // through their !! checks.
    override fun onDestroy() {
        super.onDestroy()
        headView = null
        slaveData = null
    }
}
