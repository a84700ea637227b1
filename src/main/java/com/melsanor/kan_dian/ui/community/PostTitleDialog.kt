/*
 * Shows a bottom dialog that lists topics with their post counts and hands the tapped topic to a
 * callback. getInstance stores the list and callback in the companion; onActivityCreated then
 * copies the callback into boundListener and builds the list from titles. A tap invokes
 * boundListener with the topic at that position and dismisses the dialog. onDestroy clears the
 * shared callback only if this instance still holds it.
 */
package com.melsanor.kan_dian.ui.community

import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melsanor.comm_core.helper.BaseDialogHelper
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.entity.PostList
import com.melsanor.weight.question.MaxRecyclerView

/**
 * @Description 圈子话题选择
 */
class PostTitleDialog : BaseDialogHelper() {
    private var boundListener: ((PostList.PostListEntity) -> Unit)? = null

    /**
     * The list and callback live in the companion, shared by all instances; each getInstance
     * overwrites them. If the view is built before getInstance has run (a dialog restored after
     * the process was killed), the dialog closes.
     */
    companion object {
        lateinit var titles: List<PostList.PostListEntity>
        lateinit var onClick: (PostList.PostListEntity) -> Unit
        /**
         * The property references are checked because reading an unset lateinit throws; both must
         * be set before the list can be built.
         */
        private fun hasData(): Boolean = this::titles.isInitialized && this::onClick.isInitialized
        fun getInstance(title: List<PostList.PostListEntity>, Click: (PostList.PostListEntity) -> Unit): PostTitleDialog {
            titles = title
            onClick = Click
            val dialog = PostTitleDialog()
            dialog.setWidth(1f)
            dialog.setGravity(Gravity.BOTTOM)
            return dialog
        }
    }

    override fun getLayoutId(): Int = R.layout.dialog_bottom_post_layout

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (!hasData()) {
            dismiss()
            return
        }
        // The callback is captured per instance so that onDestroy can tell whether the shared
        // onClick still belongs to this dialog or was replaced by a later getInstance.
        boundListener = onClick
        val mrv_post = requireView().findViewById<MaxRecyclerView>(R.id.mrv_post)
        mrv_post.run {
            layoutManager = LinearLayoutManager(context)
            val adapter = object : BaseQuickAdapter<PostList.PostListEntity, BaseViewHolder>(R.layout.item_bottom_post_layout, titles) {
                override fun convert(helper: BaseViewHolder, item: PostList.PostListEntity) {
                    // The name is trimmed for display only; the entity passed to the callback
                    // keeps its untrimmed name.
                    val name = item.name.trim()
                    helper.setText(R.id.tv_post_name, name)
                            .setText(R.id.tv_post_count, "${item.postNum}条动态")
                }
            }
            adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                    // boundListener is invoked rather than onClick, so the callback captured when
                    // this view was built is used even if onClick has been replaced since.
                    boundListener?.invoke(titles[position])
                    dismiss()
                }
            })
            this.adapter = adapter
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This is an identity check. If a newer getInstance has set a different onClick, that
        // callback is left alone; otherwise it is replaced with a no-op, so the companion stops
        // referencing this dialog's callback.
        if (boundListener != null && boundListener === onClick) {
            onClick = {}
        }
    }
}
