/*
 * Shows a paged, pull-to-refresh list of community posts, which becomes the collect list when the
 * title id is 2, and keeps each row in step with actions taken here or in other screens.
 * getInstance stores the title id and the user-post flag in the arguments. loadData starts a
 * refresh, whose listener calls getData; getData fetches a page through requestModel, using the
 * last row's id as the cursor, and either replaces or appends the adapter's rows. Row actions such
 * as like, collect, delete and report call requestModel and then post EventBus events. The
 * subscriber methods find rows by the same id rule as getPostID and patch or remove them. The
 * adapter must be set in initView before getData or any subscriber runs, because they all cast
 * rv_community.adapter.
 */
package com.melsanor.kan_dian.ui.community

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.melsanor.SuccessCallbacks
import com.melsanor.TopicPostLayoutManager
import com.melsanor.comm_core.helper.EventBusHelper
import com.melsanor.comm_core.helper.hasNetWorkConection
import com.melsanor.comm_core.helper.loadImg
import com.melsanor.comm_core.net.BaseModel
import com.melsanor.comm_core.utils.CommonUtils
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.base.KTLazyFragment
import com.melsanor.kan_dian.dialog.TwoButtonDialog
import com.melsanor.kan_dian.entity.PostEntity
import com.melsanor.kan_dian.entity.SuccessEntity
import com.melsanor.kan_dian.evevt.MyPostRefresh
import com.melsanor.kan_dian.evevt.PostCollectStateEvent
import com.melsanor.kan_dian.evevt.PostCommentCountEvent
import com.melsanor.kan_dian.evevt.PostRefresh
import com.melsanor.kan_dian.evevt.PostStateEvent
import com.xueh.picselect.lib.entity.LocalMedia
import kotlinx.android.synthetic.main.fragment_community_layout.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CommunityContentFragment : KTLazyFragment() {


    companion object {
        const val TITLEID: String = "TITLEID"
        const val ISUSERPOST: String = "ISUSERPOST"
        /**
         * Builds the fragment with its arguments already set, so getUserCollect, getIsUserPost and
         * getData can read them later. isUser defaults to false, which getIsUserPost returns
         * unchanged.
         */
        fun getInstance(titleId: Int, isUser: Boolean = false): CommunityContentFragment {
            val communityContentFragment = CommunityContentFragment()
            val bundle = Bundle()
            bundle.putInt(TITLEID, titleId)
            bundle.putBoolean(ISUSERPOST, isUser)
            communityContentFragment.arguments = bundle
            return communityContentFragment
        }
    }

    /**
     * Paging cursor sent with each request. getData resets it to 0 for a refresh and sets it to
     * the id of the last loaded row for a load-more.
     */
    var lastId = 0
    /**
     * Pull-down calls getData() to replace the list, and pull-up calls getData(true) to append the
     * next page.
     */
    override fun initListener() {
        srl_community.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                getData(true)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                getData()
            }
        })
    }

    /**
     * Sets up the outer list. Each row is bound in convert and gets its own nested image list, and
     * its click handlers capture that row's item.
     */
    override fun initView(inflateView: View, savedInstanceState: Bundle?) {
        rv_community.layoutManager = LinearLayoutManager(activity)
        val adapter = object :
            BaseQuickAdapter<PostEntity.PostList, BaseViewHolder>(R.layout.item_community_content) {
            override fun convert(helper: BaseViewHolder, item: PostEntity.PostList) {
                // A post with delete_flag 1 never opens. The user's own post opens even when
                // is_hide is 1 or 2, but anyone else's post with those values only shows a toast.
                helper.getView<View>(R.id.view_content_item).setOnClickListener {
                    if (item.delete_flag == 1) {
                        ToastUtils.showShort("该帖子已经失踪了~")
                    } else {
                        if (item.is_self) {
                            startCommunitContent(item)
                        } else {
                            if (item.is_hide == 1 || item.is_hide == 2) {
                                ToastUtils.showShort("该帖子已经失踪了~")
                            } else {
                                startCommunitContent(item)
                            }
                        }

                    }
                }
                loadImg(helper.getView<View>(R.id.civ_c_header) as ImageView, item.user.avatar)
                helper.setText(R.id.tv_c_name, item.user.name)
                // An empty or null content hides the text view entirely instead of showing a blank
                // line.
                if (ObjectUtils.isEmpty(item.content)) {
                    helper.setGone(R.id.mtv_c_content, false)
                } else {
                    helper.setGone(R.id.mtv_c_content, true)
                    helper.setText(R.id.mtv_c_content, item.content)
                }

                helper.setText(R.id.tv_c_time, item.interval)
                // Counts are shortened for the label: 0 shows nothing, 42 shows "42" and 150 shows
                // "99+". The comment count below uses the same rule.
                helper.setText(
                    R.id.tv_c_like,
                    if (item.praise_count == 0) ""
                    else if (item.praise_count > 99) "99+" else "${item.praise_count}"
                )

                helper.setText(
                    R.id.tv_c_comment,
                    if (item.reply_count == 0) ""
                    else if (item.reply_count > 99) "99+" else "${item.reply_count}"
                )

                // The liked flag chooses both the label colour and the heart icon, so both stay in
                // step whenever the row is rebound.
                val imageRes = if (item.liked) {
                    helper.setTextColor(
                        R.id.tv_c_like,
                        CommonUtils.getColor(R.color.color_main)
                    )
                    R.mipmap.ic_c_like_y
                } else {
                    helper.setTextColor(
                        R.id.tv_c_like,
                        CommonUtils.getColor(R.color.cl_999999)
                    )
                    R.mipmap.ic_c_like_n
                }
                helper.setImageResource(
                    R.id.iv_c_live, imageRes
                )

                // Tapping the comment group opens the detail screen with is2Comment set to true.
                helper.getView<View>(R.id.group_comment).setOnClickListener {
                    startCommunitContent(item, true)
                }

                helper.setOnClickListener(R.id.iv_c_more) {
                    // The dialog is given is_self and collected, and it reports the chosen option
                    // as an int. Only codes 3, 4 and 5 are handled here.
                    PostMoreDialog(
                        activity!!,
                        item.is_self,
                        item.collected
                    ) {
                        when (it) {
                            3 -> {
                                // Runs action 1, and the block only runs after the request
                                // succeeds. Inside the collect list, an uncollected post is
                                // removed from this list. Otherwise MyPostRefresh is posted, so
                                // collect-list instances reload.
                                postAction(1, item) {
                                    item.collected = !item.collected
                                    if (getUserCollect() && !item.collected) {
                                        remove(helper.adapterPosition)
                                    } else {
                                        EventBusHelper.post(MyPostRefresh())
                                    }
                                    // 0-取消收藏，1-收藏
                                    EventBusHelper.post(
                                        PostCollectStateEvent(
                                            getPostID(item).toString(),
                                            if (item.collected) 1 else 0
                                        )
                                    )
                                    ToastUtils.showShort(if (item.collected) "收藏成功" else "已取消收藏")
                                }
                            }

                            5 -> {
                                // The delete request runs only after the user confirms with the
                                // right button. On success the row is removed at its current
                                // adapter position.
                                TwoButtonDialog.getInstance("取消", "确定", "确定删除吗?")
                                    .setOnRightClick(object : TwoButtonDialog.onRightClick {
                                        override fun onRight() {
                                            postAction(3, item) {
                                                remove(helper.adapterPosition)
                                                ToastUtils.showShort("删除成功")
                                            }
                                        }
                                    }).show(childFragmentManager, null)
                            }

                            4 -> {
                                // The dialog hands back the chosen reason as it, which is passed
                                // straight to postReport together with the post id.
                                PostReportDialog(activity!!) {
                                    requestModel.postReport(
                                        getPostID(item),
                                        it,
                                        getLifecycleSubject(), object :
                                            SuccessCallbacks<SuccessEntity>() {
                                            override fun onSuccess(data: SuccessEntity) {
                                                ToastUtils.showShort("感谢反馈,共同维护社区秩序!")
                                            }
                                        })
                                }.show()
                            }
                        }
                    }.show()
                }


                helper.getView<View>(R.id.group_like).setOnClickListener {
                    // Without a network connection, nothing is sent and no animation runs; the
                    // user only sees a toast.
                    if (hasNetWorkConection()) {
                        val flipLike = {
                            // The local like state and count flip when the animation finishes, not
                            // when the request succeeds; a failed request flips them back. For
                            // example, 5 likes become 6 and the icon turns on.
                            item.liked = !item.liked
                            if (item.liked) {
                                item.praise_count = item.praise_count + 1

                            } else {
                                item.praise_count = item.praise_count - 1
                            }
                            notifyItemChanged(helper.adapterPosition)
                            EventBusHelper.post(
                                PostStateEvent(
                                    getPostID(item).toString(),
                                    if (item.liked) 1 else 0, item.praise_count
                                )
                            )
                        }
                        // The last argument is worked out from the like state before any flip: 2
                        // when the post is already liked, 1 when it is not. For example, tapping
                        // an unliked post sends 1.
                        requestModel.postOperate(
                            getPostID(item),
                            getLifecycleSubject(), object :
                                SuccessCallbacks<SuccessEntity>() {
                                /// 操作方式：1-收藏，2-点赞
                                override fun onSuccess(data: SuccessEntity) {
                                }

                                override fun onException(model: BaseModel<*>?) {
                                    flipLike()
                                }

                                override fun onError(e: Throwable?) {
                                    super.onError(e)
                                    flipLike()
                                }
                            }, 2, 1, 0,
                            if (item.liked) 2 else 1
                        )

                        // The animation direction is read before flipLike runs, so an unliked post
                        // animates with 0 and a liked post with 1.
                        PostHelper.startAnimation(
                            helper.getView<View>(R.id.iv_c_live) as ImageView,
                            if (item.liked) 1 else 0,
                            flipLike
                        )
                    } else {
                        ToastUtils.showShort(getString(R.string.str_no_net_prompts))
                    }
                }

                // The nested list is rebuilt on every bind, with a new layout manager and adapter
                // over this row's links.
                val rv_topic = helper.getView<RecyclerView>(R.id.rv_c_img)
                rv_topic.layoutManager = TopicPostLayoutManager(Utils.getApp())
                val imgAdapter =
                    object :
                        BaseQuickAdapter<PostEntity.PostList.Link, BaseViewHolder>(
                            R.layout.item_c_img_layout,
                            item.links
                        ) {
                        override fun convert(
                            helper: BaseViewHolder,
                            item: PostEntity.PostList.Link
                        ) {
                            val imageView =
                                helper.getView<ImageView>(R.id.iv_topic_child)
                            // With more than one image, PostHelper loads each thumbnail. A single
                            // image is loaded as a bitmap first, so the view can be resized to the
                            // bitmap's own size by getImageParams.
                            if (data.size > 1) {
                                PostHelper.loadPost(imageView, item.link_url)
                            } else {
                                Glide.with(rv_topic.getContext())
                                    .asBitmap()
                                    .load(item.link_url)
                                    .into(object : SimpleTarget<Bitmap>() {
                                        override fun onResourceReady(
                                            resource: Bitmap,
                                            transition: Transition<in Bitmap>?
                                        ) {
                                            imageView.layoutParams =
                                                PostHelper.getImageParams(imageView.layoutParams, resource)
                                            imageView.setImageBitmap(resource)
                                        }
                                    })
                            }
                        }
                    }
                // The preview receives every link of the post, in order, and starts at the tapped
                // position. A null links list gives an empty preview list.
                imgAdapter.setOnItemClickListener { adapter, view, position ->
                    val mutableListOf = mutableListOf<LocalMedia>()
                    item.links?.run {
                        forEach {
                            LocalMedia().apply {
                                path = it?.link_url
                            }.let {
                                mutableListOf.add(it)
                            }

                        }

                    }
                    PostHelper.openExternalPreview(position, mutableListOf)
                }
                rv_topic.adapter = imgAdapter
            }
        }
        // The empty-state layout shows when the adapter has no rows.
        adapter.setEmptyView(R.layout.view_state_empty, rv_community)
        rv_community.adapter = adapter
    }

    /**
     * In the collect list, rows are identified by post_master_id; everywhere else they use id.
     * startCommunitContent and the event subscribers use the same choice.
     */
    fun getPostID(post: PostEntity.PostList): Int {
        val kind: Int = if (getUserCollect()) {
            post.post_master_id
        } else {
            post.id
        }
        return kind
    }

    /**
     * Sends action together with the current collected state: 2 when collected, 1 when not. The
     * block runs only on success. Failures are left to the SuccessCallbacks base behaviour.
     */
    fun postAction(action: Int, post: PostEntity.PostList, block: (action: Int) -> Unit) {
        requestModel.postOperate(
            getPostID(post),
            getLifecycleSubject(), object :
                SuccessCallbacks<SuccessEntity>() {
                /// 操作方式：1-收藏，2-点赞
                override fun onSuccess(data: SuccessEntity) {
                    block.invoke(action)
                }
            }, action, 1, 0,
            if (post.collected) 2 else 1
        )
    }


    /**
     * Opens the post detail screen with the same id choice as getPostID. is2Comment is passed
     * through unchanged.
     */
    fun startCommunitContent(
        item: PostEntity.PostList,
        is2Comment: Boolean = false
    ) {
        if (getUserCollect()) {
            PostContentActivity.start(item.post_master_id, is2Comment)
        } else {
            PostContentActivity.start(item.id, is2Comment)
        }
    }

    override fun getCreateViewLayoutId(): Int = R.layout.fragment_community_layout
    /**
     * Starts a refresh after a 500 ms delay, which leads to onRefresh and then getData().
     */
    override fun loadData() {
        srl_community.autoRefresh(500)
    }

    /**
     * Fetches one page of posts. isLoad true appends rows after the current last row, and false
     * replaces the whole list.
     */
    fun getData(isLoad: Boolean = false) {
        // Both finish calls are made, so the spinner stops whichever gesture started the request.
        if (!hasNetWorkConection()) {
            ToastUtils.showShort(getString(R.string.str_no_net_prompts))
            srl_community.finishRefresh()
            srl_community.finishLoadMore()
            return
        }
        if (isLoad) {
            // The cursor is the id of the last row, or 0 when the list is empty. For example, if
            // the last row has id 120, the next page is requested after 120.
            val postList = getCommunityAdapter()?.getData()?.lastOrNull()
            lastId = postList?.id ?: 0
        } else {
            lastId = 0
        }


        // A missing title id is sent as 0. The user-post flag and the cursor go along with it.
        requestModel.getPosts(getIsUserPost(), lastId, arguments?.getInt(TITLEID) ?: 0, getLifecycleSubject(), object :
                SuccessCallbacks<PostEntity>() {
                override fun onSuccess(data: PostEntity) {
                    if (isLoad) {
                        getCommunityAdapter().addData(data.list)
                        // Finishing load-more is posted to the list, so it runs after the appended
                        // rows have been handed to the RecyclerView. When hasMore is false,
                        // further load-more is blocked and a toast tells the user there is no more
                        // data.
                        rv_community.post {
                            if (!data.hasMore) {
                                srl_community.finishLoadMoreWithNoMoreData()
                                ToastUtils.showShort("没有更多数据了")
                            } else {
                                srl_community.finishLoadMore()
                            }
                        }
                    } else {
                        // After a refresh, load-more is switched on only when the server reports
                        // more pages.
                        if (!data.hasMore) {
                            srl_community.setEnableLoadMore(false)
                        } else {
                            srl_community.setEnableLoadMore(true)
                        }
                        srl_community.finishRefresh()
                        // The new rows replace the old ones, and the list jumps back to the top.
                        getCommunityAdapter().setNewData(data.list)
                        scroll2(0)
                    }
                }

                // A failed request stops both refresh and load-more indicators, so neither stays
                // spinning.
                override fun onError(e: Throwable?) {
                    super.onError(e)
                    srl_community.finishRefresh()
                    srl_community.finishLoadMore()
                }

                override fun onException(model: BaseModel<*>?) {
                    super.onException(model)
                    srl_community.finishRefresh()
                    srl_community.finishLoadMore()
                }
            })
    }

    /**
     * Puts item pos at the very top of the list and makes sure the list is laid out from the top,
     * not from the end.
     */
    fun scroll2(pos: Int) {
        (rv_community.layoutManager as LinearLayoutManager).run {
            scrollToPositionWithOffset(pos, 0)
            stackFromEnd = false
        }
    }

    /**
     * An unchecked cast. It only holds after initView has set the post adapter, so calling it
     * earlier fails.
     */
    fun getCommunityAdapter(): BaseQuickAdapter<PostEntity.PostList, BaseViewHolder> {
        return rv_community.adapter as BaseQuickAdapter<PostEntity.PostList, BaseViewHolder>
    }

    /**
     * Handles like changes broadcast by any screen. state.id is a string and goes through toInt,
     * which throws on a non-numeric value. Every matching row takes the new like flag and count
     * and is redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getPostState(state: PostStateEvent) {
        getCommunityAdapter().getData().forEachIndexed { index, postList ->
            val postId = (if (getUserCollect()) {
                postList.post_master_id
            } else {
                postList.id
            })
            if (postId == state.id.toInt()) {
                postList.liked = state.isLike == 1
                postList.praise_count = state.likeNum
                getCommunityAdapter().notifyItemChanged(index)
            }
        }
    }

    /**
     * Every instance scrolls to the top and reloads after 200 ms when a PostRefresh event arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPostRefresh(post: PostRefresh) {
        scroll2(0)
        srl_community.autoRefresh(200)

    }

    /**
     * Only the collect-list instance reacts to MyPostRefresh, which is posted after a collect
     * change in another list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPostRefresh(post: MyPostRefresh) {
        if (getUserCollect()) {
            scroll2(0)
            srl_community.autoRefresh(200)
        }
    }

    /**
     * Walks the rows from last to first, so removing a row never shifts the indexes that are still
     * to be visited.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPostCollect(post: PostCollectStateEvent) {//id: String, state: Int
        for (index in getCommunityAdapter().getData().indices.reversed()) {
            val postList = getCommunityAdapter().getData()[index]
            val collect = post.state == 1
            // In the collect list, a post that is no longer collected is removed. Other lists only
            // update the flag and redraw the row.
            if (getUserCollect()) {
                if (postList.post_master_id == post.id.toInt()) {
                    postList.collected = collect
                    if (!postList.collected) {
                        getCommunityAdapter().remove(index)
                    }
                }
            } else {
                if (postList.id == post.id.toInt()) {
                    postList.collected = collect
                    getCommunityAdapter().notifyItemChanged(index)
                }
            }

        }
    }

    /**
     * Matches rows by the same id rule as the like handler and copies the new comment count into
     * the row before redrawing it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getPostState(state: PostCommentCountEvent) {
        getCommunityAdapter().getData().forEachIndexed { index, postList ->
            val postId = (if (getUserCollect()) {
                postList.post_master_id
            } else {
                postList.id
            })
            if (postId == state.id.toInt()) {
                postList.reply_count = state.commentCount.toInt()
                getCommunityAdapter().notifyItemChanged(index)
            }
        }
    }

    /**
     * The elvis operator binds tighter than ==, so this compares the title id, or 0 when there are
     * no arguments, with 2. A title id of 2 gives true, and missing arguments give false.
     */
    fun getUserCollect(): Boolean {
        return arguments?.getInt(TITLEID) ?: 0 == 2
    }

    /**
     * Returns false when the arguments are missing.
     */
    fun getIsUserPost(): Boolean {
        return arguments?.getBoolean(ISUSERPOST) ?: false
    }
}
