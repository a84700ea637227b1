/*
 * Shows one community post with its comments: a header view holds the post's author, text, comment
 * count and pictures, and a RecyclerView lists the comments below it. getPostData loads the post
 * and one page of comments through requestModel, using the POSTID extra and the lastId cursor. It
 * either replaces the list (refresh) or appends to it (load more), and on every success it stores
 * postData and redraws the header. Likes change the screen before the request is sent and are
 * flipped back if the request fails; collect and delete change local state only after success.
 * Replies, deletions and counts are kept in step with other screens by posting and receiving
 * EventBus events.
 */
package com.melsanor.kan_dian.ui.community

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemLongClickListener
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.melsanor.SuccessCallbacks
import com.melsanor.TopicPostLayoutManager
import com.melsanor.comm_core.helper.EventBusHelper
import com.melsanor.comm_core.helper.hasNetWorkConection
import com.melsanor.comm_core.helper.loadImg
import com.melsanor.comm_core.helper.setGone
import com.melsanor.comm_core.helper.setVisible
import com.melsanor.comm_core.net.BaseModel
import com.melsanor.comm_core.utils.CommonUtils
import com.melsanor.comm_core.weight.commtitle.CommTitleView
import com.melsanor.comm_core.weight.commtitle.OnTitleListener
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.base.KTActivity
import com.melsanor.kan_dian.dialog.TwoButtonDialog
import com.melsanor.kan_dian.entity.PostContentEntity
import com.melsanor.kan_dian.entity.SuccessEntity
import com.melsanor.kan_dian.evevt.PostCollectStateEvent
import com.melsanor.kan_dian.evevt.PostCommentChildCountEvent
import com.melsanor.kan_dian.evevt.PostCommentCountEvent
import com.melsanor.kan_dian.evevt.PostCommentStateEvent
import com.melsanor.kan_dian.evevt.PostRefresh
import com.melsanor.kan_dian.evevt.PostStateEvent
import com.xueh.picselect.lib.entity.LocalMedia

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Comment rows are always read through the adapter property, which casts whatever adapter
 * rv_post_content holds, so initView must have installed it before any listener, request callback
 * or event handler touches adapter.
 */
class PostContentActivity : KTActivity() {
    companion object {
        /**
         * Launches through the application context with ActivityUtils. With no network it only
         * shows a toast and nothing opens. Passing isComment makes the first successful load
         * scroll to the comments.
         */
        fun start(postId: Int, isComment: Boolean = false) {
            if (hasNetWorkConection()) {
                val intent = Intent(Utils.getApp(), PostContentActivity::class.java)
                intent.putExtra(POSTID, postId)
                intent.putExtra(COMMENT, isComment)
                ActivityUtils.startActivity(intent)
            } else {
                ToastUtils.showShort(CommonUtils.getString(R.string.str_no_net_prompts))
            }
        }

        /**
         * POSTID and COMMENT are the intent extra keys read back in getPostData and
         * initDataBeforeView.
         */
        const val POSTID = "POSTID"
        const val COMMENT = "isComment"
        /**
         * LIKE, DEL and COLLECTION are passed as postOperate's action argument; postAction's
         * success branch compares against DEL and COLLECTION.
         */
        const val LIKE = 2
        const val DEL = 3
        const val COLLECTION = 1
    }

    /**
     * Latest response from getPostData, replaced on refresh and on load more alike. It is null
     * before the first success and after onDestroy, so handlers either check it or fall back to id
     * 0.
     */
    var postData: PostContentEntity? = null
    /**
     * Inflated in initView and added as the adapter's header. It is refilled by setHeadContent,
     * and the first-load scroll is posted to it.
     */
    var headView: View? = null
    /**
     * Taken from the COMMENT extra and used once: the first successful refresh reads it and clears
     * it, so later pull-to-refresh calls scroll to the top instead.
     */
    var isJump2Comment: Boolean = false
    /**
     * Cursor sent with postContent: 0 on refresh, otherwise the id of the last loaded comment. For
     * example, if the last row has id "57", load more asks for comments after 57.
     */
    var lastId: Int = 0


    override fun initDataBeforeView() {
        super.initDataBeforeView()
        isJump2Comment = intent.getBooleanExtra(COMMENT, false)
    }

    override fun getCreateViewLayoutId(): Int = R.layout.activity_post_content_layout

    override fun initView(inflateView: View?, savedInstanceState: Bundle?) {
        // The header is inflated with no parent because addHeaderView below attaches it to the
        // adapter's own header container.
        headView = View.inflate(this, R.layout.head_post_content_layout, null)
        // Binds one comment row: name, text, like state and count, a two-colour time line that
        // opens a reply dialog, the avatar, and an optional block previewing the latest reply.
        val adapter = object : BaseQuickAdapter<PostContentEntity.SlaveBean, BaseViewHolder>(R.layout.item_post_comment_layout) {
            override fun convert(helper: BaseViewHolder, item: PostContentEntity.SlaveBean) {
                helper.setText(R.id.tv_comment_name, item.name)
                        .setText(R.id.tv_comment_content, item.content)
                        .setText(R.id.tv_comment_like_num, item.getPraise())
                        .setTextColor(R.id.tv_comment_like_num, CommonUtils.getColor(if (item.isPraise == 1) R.color.color_main else R.color.cl_999999))
                        .setImageResource(R.id.iv_comment_like, if (item.isPraise == 1) R.mipmap.ic_c_like_y else R.mipmap.ic_c_like_n)
                        .setOnClickListener(R.id.layer_comment_like, View.OnClickListener {
                            if (hasNetWorkConection()) {
                                val imageView = helper.getView<ImageView>(R.id.iv_comment_like)
                                // The flip is passed to PostHelper.startAnimation.
                                // helper.adapterPosition already includes the header offset, so it
                                // can be given straight to notifyItemChanged.
                                PostHelper.startAnimation(imageView, item.isPraise, {
                                    if (item.isPraise == 1) {
                                        item.isPraise = 0
                                        item.praise -= 1
                                    } else {
                                        item.isPraise = 1
                                        item.praise += 1
                                    }
                                    notifyItemChanged(helper.adapterPosition)
                                })
                                requestModel.postOperate(item.id.toInt(), lifecycleSubject, object : SuccessCallbacks<SuccessEntity>() {
                                    override fun onSuccess(data: SuccessEntity?) {
                                    }

                                    // Both failure paths run undoLike, which flips the same two
                                    // fields again. For example, praise 4 with isPraise 0 becomes
                                    // 5 and 1 on tap, then back to 4 and 0 on failure.
                                    override fun onException(model: BaseModel<*>?) {
                                        undoLike()
                                    }

                                    override fun onError(e: Throwable?) {
                                        super.onError(e)
                                        undoLike()
                                    }

                                    fun undoLike() {
                                        if (item.isPraise == 1) {
                                            item.isPraise = 0
                                            item.praise -= 1
                                        } else {
                                            item.isPraise = 1
                                            item.praise += 1
                                        }
                                        // The row is looked up again by its current index in data
                                        // rather than through the holder, because a recycled
                                        // holder may show another row when the response arrives.
                                        // headerLayoutCount is added because adapter positions
                                        // count the header. If the item is no longer in the list,
                                        // nothing is redrawn.
                                        val index = data.indexOf(item)
                                        if (index >= 0) notifyItemChanged(headerLayoutCount + index)
                                    }
                                }, LIKE, 0, 1, if (item.isPraise == 1) 2 else 1)
                            } else {
                                ToastUtils.showShort(getString(R.string.str_no_net_prompts))
                            }
                        })
                // The time and the reply label are drawn in one TextView with different colours,
                // so a tap anywhere on that line opens the reply dialog.
                SpanUtils.with(helper.getView<TextView>(R.id.tv_comment_time))
                        .append("${item.publishTime}").setForegroundColor(Color.parseColor("#999999"))
                        .append("   回复").setForegroundColor(CommonUtils.getColor(R.color.cl_4A90E2)).create()
                helper.getView<View>(R.id.tv_comment_time).setOnClick({
                    InputBottomDialog(this@PostContentActivity, "回复:${item.name}", {
                        // Replies to a comment pass 2 and the comment's id; the post-level reply
                        // at the input box passes 1 and the post id.
                        requestModel.postReply(it, 2, item.id.toInt(), lifecycleSubject, object : SuccessCallbacks<PostContentEntity.SlaveBean>() {
                            override fun onSuccess(data: PostContentEntity.SlaveBean) {
                                // replyTotal is held as a string, so it is parsed, increased and
                                // stored back; for example "3" becomes "4". The returned reply is
                                // copied into a new ReplyBean so that the preview block shows the
                                // newest reply.
                                item.replyTotal = (item.getReplyTotal().toInt() + 1).toString()
                                item.reply = PostContentEntity.SlaveBean.ReplyBean().apply {
                                    id = data.reply.id
                                    content = data.reply.content
                                    avatar = data.reply.avatar
                                    name = data.reply.name
                                    isSelf = data.reply.isSelf
                                }
                                notifyItemChanged(helper.adapterPosition)
                            }
                        })
                    }).show()
                })

                loadImg(helper.getView(R.id.civ_comment_head), item.avatar)
                // Holders are recycled, so every branch sets visibility explicitly. With 0 replies
                // the child block is hidden. With 1, the block shows the preview but hides the
                // "view all" line. With more than 1, the "view all" line shows the count and opens
                // PostCommentActivity.
                if (item.getReplyTotal().toInt() == 0) {
                    helper.setGone(R.id.cl_comment_child, false)
                } else {
                    helper.setGone(R.id.cl_comment_child, true)
                    if (item.getReplyTotal().toInt() == 1) {
                        helper.setGone(R.id.tv_comment_count, false)
                    }
                    if (item.getReplyTotal().toInt() > 1) {
                        helper.setText(R.id.tv_comment_count, "查看全部${item.getReplyTotal()}条回复 >")
                                .setVisible(R.id.tv_comment_count, true)
                                .setOnClickListener(R.id.tv_comment_count, object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        // The comment is handed over as JSON. This row is later
                                        // updated only when matching events reach the handlers at
                                        // the end of the class.
                                        PostCommentActivity.start(GsonUtils.toJson(item))
                                    }
                                })
                    }
                    // The preview shows the latest reply's name in blue and its text in dark grey;
                    // it reads item.reply, which is assumed present whenever replyTotal is above
                    // 0.
                    SpanUtils.with(helper.getView<TextView>(R.id.tv_comment_child)).append("${item.reply.name}")
                            .setForegroundColor(Color.parseColor("#4A90E2")).append(":${item.reply.content}")
                            .setForegroundColor(CommonUtils.getColor(R.color.cl_333333)).create()
                }
            }

        }
        findViewById<RecyclerView>(R.id.rv_post_content).apply {
            layoutManager = LinearLayoutManager(this@PostContentActivity)
            adapter.run {
                // setHeaderAndEmpty(true) keeps the header visible together with the "no comment"
                // empty view. With the header at position 0, comment i sits at adapter position i
                // + 1, which is why scroll2(1) targets the first comment.
                setHeaderAndEmpty(true)
                setEmptyView(R.layout.state_post_no_comment, this@apply)
                addHeaderView(headView)
                this@apply.adapter = this
            }

        }

    }

    override fun initListener() {
        findViewById<CommTitleView>(R.id.commtitle).setOnTitleBarListener(object : OnTitleListener {
            override fun onLeftClick(v: View?) {
                finish()
            }

            override fun onTitleClick(v: View?) {
            }

            override fun onRightClick(v: View?) {
                // Does nothing until postData is loaded. Result codes are 3 for collect, 4 for
                // report and 5 for delete.
                if (postData == null) return
                // The dialog receives whether the loaded post belongs to the user (isSelf) and
                // whether it is collected (isCollect), and reports the chosen action code back
                // through the lambda.
                PostMoreDialog(this@PostContentActivity, postData!!.post.isSelf == 1, postData!!.post.isCollect == 1, {
                    when (it) {
                        3 -> {
                            // Collect toggles through postAction, which changes isCollect only
                            // after the server succeeds.
                            postAction(COLLECTION)
                        }
                        4 -> {
                            PostReportDialog(this@PostContentActivity, {
                                // A report sends the post id and the reason chosen in
                                // PostReportDialog. Success only shows a thank-you toast; no local
                                // state changes.
                                requestModel.postReport(postData!!.post.id.toInt(), it, lifecycleSubject, object : SuccessCallbacks<SuccessEntity>() {
                                    override fun onSuccess(data: SuccessEntity?) {
                                        ToastUtils.showShort("感谢反馈,共同维护社区秩序!")
                                    }
                                })
                            }).show()
                        }
                        5 -> {
                            TwoButtonDialog.getInstance("取消", "确定", "确定删除吗?").setOnRightClick(object : TwoButtonDialog.onRightClick {
                                override fun onRight() {
                                    // The refresh event is posted and the screen
                                    // closes once the delete response succeeds.
                                    postAction(DEL)
                                }
                            }).show(supportFragmentManager, null)

                        }
                    }
                }).show()
            }
        })
        findViewById<TextView>(R.id.et_post_input).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The typed text arrives as it. When postData is not loaded yet, the reply is sent
                // with post id 0.
                InputBottomDialog(this@PostContentActivity, block = {
                    requestModel.apply {
                        postReply(it, 1, postData?.post?.id?.toInt() ?: 0, lifecycleSubject,
                                object : SuccessCallbacks<PostContentEntity.SlaveBean>() {
                                    override fun onSuccess(data: PostContentEntity.SlaveBean) {
                                        // The new comment is inserted at data index 0, just under
                                        // the header. slaveTotal is then raised by one, for
                                        // example "12" to "13", the header is redrawn and
                                        // PostCommentCountEvent is posted. scroll2(1) brings the
                                        // new row into view.
                                        adapter.addData(0, data)
                                        postData?.apply {
                                            post.slaveTotal = (post.slaveTotal.toInt() + 1).toString()
                                            setHeadContent(this)
                                            EventBusHelper.post(PostCommentCountEvent(post.id, post.slaveTotal))
                                        }
                                        scroll2(1)
                                    }
                                })
                    }

                }).show()
            }
        })
        // Pull-down reloads from cursor 0 and replaces the rows; pull-up continues after the last
        // row.
        findViewById<SmartRefreshLayout>(R.id.srl_post_content).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                getPostData(true)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                getPostData()
            }

        })
        // Post like: does nothing until postData is loaded, and only shows a toast without
        // network.
        findViewById<View>(R.id.layer_like).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (hasNetWorkConection()) {
                    postData?.run {
                        val imageView = findViewById<ImageView>(R.id.iv_post_like)
                        // flipLike serves both as the instant change and as the rollback. Each run
                        // swaps the icon, rewrites the count text and posts PostStateEvent, so a
                        // failed request posts two events, the second restoring the old values.
                        val flipLike = {
                            if (post.isPraise == 1) {
                                post.isPraise = 0
                                post.praise -= 1
                                findViewById<ImageView>(R.id.iv_post_like).setImageResource(R.mipmap.ic_c_like_n)
                            } else {
                                post.isPraise = 1
                                post.praise += 1
                                findViewById<ImageView>(R.id.iv_post_like).setImageResource(R.mipmap.ic_c_like_y)
                            }
                            findViewById<TextView>(R.id.tv_post_like).text = post.getPraise()
                            EventBusHelper.post(PostStateEvent(post.id, post.isPraise, post.praise))
                        }
                        PostHelper.startAnimation(imageView, post.isPraise, flipLike)
                        requestModel.apply {
                            postOperate(postData?.post?.id?.toInt() ?: 0, lifecycleSubject, object : SuccessCallbacks<SuccessEntity>() {
                                override fun onSuccess(data: SuccessEntity?) {

                                }

                                override fun onException(model: BaseModel<*>?) {
                                    flipLike()
                                }

                                override fun onError(e: Throwable?) {
                                    super.onError(e)
                                    flipLike()
                                }

                            }, LIKE, forMain = 1, stat = if (post.isPraise == 1) 2 else 1)
                        }
                    }
                } else {
                    ToastUtils.showShort(getString(R.string.str_no_net_prompts))
                }

            }
        })
        // Long-press offers deletion only for the user's own comments (isSelf == 1); other rows
        // ignore the gesture.
        findViewById<RecyclerView>(R.id.rv_post_content).addOnItemTouchListener(object : OnItemLongClickListener() {
            override fun onSimpleItemLongClick(
                    adapter: BaseQuickAdapter<*, *>,
                    view: View,
                    position: Int
            ) {
                if (this@PostContentActivity.adapter.data[position].isSelf == 1) {
                    TwoButtonDialog.getInstance("取消", "确认", "确认删除吗").setOnRightClick(object : TwoButtonDialog.onRightClick {
                        override fun onRight() {
                            postData?.apply {
                                // Deleting a comment uses postOperate with DEL and the comment's
                                // id, and runs only when postData is loaded.
                                requestModel.postOperate(this@PostContentActivity.adapter.data[position].id.toInt(), lifecycleSubject,
                                        object : SuccessCallbacks<SuccessEntity>() {
                                            override fun onSuccess(data: SuccessEntity?) {
                                                ToastUtils.showShort("删除成功")
                                                // After success the row is removed, slaveTotal is
                                                // lowered by one (for example "13" to "12"), the
                                                // header is redrawn and the new count is posted for
                                                // other screens.
                                                this@PostContentActivity.adapter.remove(position)
                                                postData?.apply {
                                                    post.slaveTotal = (post.slaveTotal.toInt() - 1).toString()
                                                    setHeadContent(this)
                                                }
                                                EventBusHelper.post(PostCommentCountEvent(post.id, post.slaveTotal))
                                            }
                                        }, DEL, 0, 0)
                            }
                        }
                    }).show(supportFragmentManager, null)
                }
            }
        })
    }

    /**
     * Sends one collect or delete request for the loaded post, so postData must be set; the only
     * callers sit behind the title menu's null check. stat is read from isCollect when the call is
     * made: 2 while collected, 1 otherwise. Local state changes only in onSuccess. Delete shows a
     * toast, posts PostRefresh and closes the screen; collect flips isCollect, toasts the new
     * state and posts PostCollectStateEvent. Any other action does nothing on success.
     */
    fun postAction(action: Int) {
        requestModel.postOperate(postData!!.post.id.toInt(), lifecycleSubject, object : SuccessCallbacks<SuccessEntity>() {
            override fun onSuccess(data: SuccessEntity?) {
                when (action) {
                    DEL -> {
                        ToastUtils.showShort("删除成功")
                        EventBusHelper.post(PostRefresh())
                        finish()
                    }
                    COLLECTION -> {
                        postData!!.post.isCollect = if (postData!!.post.isCollect == 1) {
                            ToastUtils.showShort("已取消收藏")
                            0
                        } else {
                            ToastUtils.showShort("收藏成功")
                            1
                        }
                        EventBusHelper.post(PostCollectStateEvent(postData!!.post.id, postData!!.post.isCollect))
                    }
                }
            }
        }, action, forMain = 1, stat = if (postData!!.post.isCollect == 1) 2 else 1)
    }

    /**
     * The first load runs after the views exist, because its callback writes into headView and the
     * adapter.
     */
    override fun initDataAfterView() {
        super.initDataAfterView()
        getPostData()
    }

    /**
     * Load more reads the id of the last comment row, so at least one comment must be loaded.
     * Refresh resets the cursor to 0.
     */
    fun getPostData(isLoad: Boolean = false) {
        if (isLoad) {
            lastId = adapter.data.last().id.toInt()
        } else {
            lastId = 0
        }
        // A missing POSTID extra falls back to 0.
        requestModel.postContent(intent.getIntExtra(POSTID, 0), lastId, lifecycleSubject, object : SuccessCallbacks<PostContentEntity>() {
            override fun onSuccess(data: PostContentEntity) {
                data.apply {
                    // On every success, including load more, the header is redrawn from the new
                    // response and postData is replaced.
                    setHeadContent(this)
                    postData = this
                    if (isLoad) {
                        adapter.addData(slave)
                        // The load-more finish is posted to the RecyclerView, so it runs on a
                        // later main-loop pass after the appended rows are queued. slavehasMore 0
                        // shows "no more" and locks the footer; any other value just ends the
                        // load.
                        findViewById<RecyclerView>(R.id.rv_post_content).post {
                            if (post.slavehasMore == 0) {
                                ToastUtils.showShort("没有更多数据了")
                                findViewById<SmartRefreshLayout>(R.id.srl_post_content).finishLoadMoreWithNoMoreData()

                            } else {
                                findViewById<SmartRefreshLayout>(R.id.srl_post_content).finishLoadMore()
                            }
                        }
                    } else {

                        // Refresh ends the spinner, enables load more only when slavehasMore is
                        // not 0, sets the like icon and its text colour, and replaces all rows
                        // with setNewData.
                        findViewById<SmartRefreshLayout>(R.id.srl_post_content).finishRefresh()
                        if (post.slavehasMore == 0) {
                            findViewById<SmartRefreshLayout>(R.id.srl_post_content).setEnableLoadMore(false)
                        } else {
                            findViewById<SmartRefreshLayout>(R.id.srl_post_content).setEnableLoadMore(true)
                        }
                        findViewById<ImageView>(R.id.iv_post_like).setImageResource(if (post.isPraise == 1) {
                            findViewById<TextView>(R.id.tv_post_like).setTextColor(CommonUtils.getColor(R.color.color_main))
                            R.mipmap.ic_c_like_y
                        } else {
                            findViewById<TextView>(R.id.tv_post_like).setTextColor(CommonUtils.getColor(R.color.cl_999999))
                            R.mipmap.ic_c_like_n
                        })
                        findViewById<TextView>(R.id.tv_post_like).text = post.getPraise()

                        adapter.setNewData(slave)
                        // Posted to headView so the scroll is queued after the new rows are laid
                        // out, and scroll2 waits a further 800 ms. With isJump2Comment set and 0
                        // comments, the input is clicked 300 ms later, opening the reply dialog
                        // directly.
                        headView!!.post {
                            if (isJump2Comment) {
                                scroll2(1)
                                isJump2Comment = false
                                if (post.slaveTotal.toInt() == 0) {
                                    findViewById<TextView>(R.id.et_post_input).postDelayed({
                                        findViewById<TextView>(R.id.et_post_input).performClick()
                                    }, 300)

                                }
                            } else {
                                scroll2(0)
                            }
                        }

                    }

                }

            }

            // On either failure the header or footer spinner is closed; the rows and postData stay
            // as they were.
            override fun onError(e: Throwable?) {
                super.onError(e)
                findViewById<SmartRefreshLayout>(R.id.srl_post_content).closeHeaderOrFooter()
            }

            override fun onException(model: BaseModel<*>?) {
                super.onException(model)
                findViewById<SmartRefreshLayout>(R.id.srl_post_content).closeHeaderOrFooter()
            }
        })
    }

    /**
     * The scroll runs 800 ms later, not in the current frame. stackFromEnd is kept false after the
     * scroll, so later layouts of this list stack from the start.
     */
    fun scroll2(pos: Int) {
        // pos is an adapter position: 0 is the header and 1 the first comment.
        findViewById<RecyclerView>(R.id.rv_post_content).postDelayed({
            (findViewById<RecyclerView>(R.id.rv_post_content).layoutManager as LinearLayoutManager).apply {
                scrollToPositionWithOffset(pos, 0)
                stackFromEnd = false
            }
        }, 800)

    }

    /**
     * Refills the header from data. The picture list gets a new TopicPostLayoutManager and adapter
     * on every call, so each refresh, load more, reply or deletion rebuilds it from
     * data.post.links.
     */
    fun setHeadContent(data: PostContentEntity) {
        headView!!.apply {
            loadImg(findViewById<ImageView>(R.id.civ_post_content_header), data.post.avatar)
            findViewById<TextView>(R.id.tv_post_content_name).text = data.post.name
            // An empty post body hides the text view rather than leaving a blank gap.
            if (data.post.content.isNotEmpty()) {
                findViewById<TextView>(R.id.tv_post_content).setVisible()
                findViewById<TextView>(R.id.tv_post_content).text = data.post.content
            } else {
                findViewById<TextView>(R.id.tv_post_content).setGone()
            }
            findViewById<TextView>(R.id.tv_post_comment_count).text = data.post.getSlaveTotal()
            findViewById<RecyclerView>(R.id.rv_post_content_pic).apply {
                layoutManager = TopicPostLayoutManager(this@PostContentActivity)
                val adapter = object : BaseQuickAdapter<PostContentEntity.PostBean.LinksBean, BaseViewHolder>(R.layout.item_c_img_layout, data.post.links) {
                    override fun convert(holder: BaseViewHolder, item: PostContentEntity.PostBean.LinksBean) {

                        val ivTopicChild = holder.getView<ImageView>(R.id.iv_topic_child)
                        // With several pictures, PostHelper.loadPost draws each one. A single
                        // picture is loaded as a bitmap so that its view can be resized to the
                        // bitmap through PostHelper.getImageParams before it is shown.
                        if (this.data.size > 1) {
                            PostHelper.loadPost(ivTopicChild, item.link_url)
                            return
                        }
                        Glide.with(this@apply.context)
                                .asBitmap()
                                .load(item.link_url)
                                .into(object : SimpleTarget<Bitmap>() {
                                    override fun onResourceReady(
                                            resource: Bitmap,
                                            transition: Transition<in Bitmap>?
                                    ) {
                                        ivTopicChild.layoutParams = PostHelper.getImageParams(ivTopicChild.layoutParams, resource)
                                        ivTopicChild.setImageBitmap(resource)
                                    }
                                })

                    }

                }
                // A tap builds a LocalMedia list from every link URL, in the same order as the
                // grid, and opens the preview at the tapped index.
                adapter.setOnItemClickListener { adapter, view, position ->
                    ArrayList<LocalMedia>().apply {
                        data.post?.links?.forEach {
                            add(LocalMedia().apply {
                                path = it?.link_url
                            })
                        }
                    }.run {
                        PostHelper.openExternalPreview(position, this)
                    }

                }
                this.adapter = adapter
            }
        }
    }

    /**
     * Both references are dropped when the activity is destroyed, so callbacks that arrive
     * afterwards find postData null.
     */
    override fun onDestroy() {
        super.onDestroy()
        postData = null
        headView = null
    }

    /**
     * Cast again on every access. Within this class it always yields the comment adapter set in
     * initView, not the picture adapter inside the header.
     */
    val adapter: BaseQuickAdapter<PostContentEntity.SlaveBean, BaseViewHolder>
        get() = findViewById<RecyclerView>(R.id.rv_post_content).adapter as BaseQuickAdapter<PostContentEntity.SlaveBean, BaseViewHolder>

    /**
     * Copies like state from an event onto every comment with the same id, adding
     * headerLayoutCount so the right row is redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getCommentState(state: PostCommentStateEvent) {
        adapter.data.forEachIndexed { index, slaveBean ->
            if (slaveBean.id == state.id) {
                slaveBean.isPraise = state.isLike
                slaveBean.praise = state.likeNum
                adapter.notifyItemChanged(adapter.headerLayoutCount + index)
            }
        }
    }

    /**
     * Replaces replyTotal with the event's count for matching comments. The bind code then picks
     * between no preview, a single preview and the "view all" line.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun postCommentChid(post: PostCommentChildCountEvent) {
        adapter.data.forEachIndexed { index, data ->
            if (data.id == post.id) {
                data.replyTotal = post.commentCount
                adapter.notifyItemChanged(adapter.headerLayoutCount + index)
            }
        }

    }
}
