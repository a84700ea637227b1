/*
 * Lists wrong or favourite questions for one outline node, chosen by the "type" and TreeId intent
 * extras. initView sets the title from type, attaches a vertical LinearLayoutManager and an
 * adapter built with the same type, then loads. onResume loads again, so the list is fetched
 * afresh each time the screen comes back. Each load passes lifecycleSubject to the request and, on
 * success, replaces the adapter's rows.
 */
package com.melsanor.kan_dian.ui.likeerrorlist

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melsanor.SuccessCallbacks
import com.melsanor.comm_core.weight.commtitle.CommTitleView
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.api.RequestModel
import com.melsanor.kan_dian.base.KTActivity
import com.melsanor.kan_dian.entity.LikeErrorQuestionAnswerCursorList

class LikeErrorQuestionAnswerListActivity : KTActivity() {

    private var mRvAdapter: LikeErrorQuestionAnswerListAdapter? = null

    override fun getCreateViewLayoutId(): Int = R.layout.activity_like_error_question_answer_list

    override fun initView(inflateView: View?, savedInstanceState: Bundle?) {
        // Type 1 gives the error-list title. Any other value, including the default 2, gives the
        // favourites title.
        findViewById<CommTitleView>(R.id.commtitle).setTitle(if (getType() == 1) "错题列表" else "收藏列表")
        val mRvLikeErrorQuestionAnswerList = findViewById<RecyclerView>(R.id.mRvLikeErrorQuestionAnswerList)
        mRvLikeErrorQuestionAnswerList.layoutManager = LinearLayoutManager(this)
        mRvAdapter = LikeErrorQuestionAnswerListAdapter(intent.getIntExtra("type",2))
        mRvLikeErrorQuestionAnswerList.adapter = mRvAdapter

        loadData()
    }

    override fun onResume() {
        super.onResume()
        loadData()
    }

    private fun loadData() {
        val request = RequestModel()
        val type = intent.getIntExtra("type",2)
        // Null when the extra was never set. It is passed to the request unchanged.
        val treeId = intent.getStringExtra(TreeId)
        request.requestLikeErrorQuestionAnswerCursorList(
            type = type,
            treeId = treeId,
            mPublishSubject = lifecycleSubject,
            object : SuccessCallbacks<LikeErrorQuestionAnswerCursorList>() {
                override fun onSuccess(data: LikeErrorQuestionAnswerCursorList?) {
                    // An empty list clears the rows. A null response or null list leaves the old
                    // rows on screen.
                    if (data?.questionList?.isEmpty() == true) {
                        mRvAdapter?.refresh(arrayListOf())
                        return
                    }
                    data?.questionList?.let {
                        mRvAdapter?.refresh(it)
                    }
                }
            })
    }

    private fun getType(): Int? = intent?.getIntExtra("type",2)

    override fun initListener() {
    }
}
