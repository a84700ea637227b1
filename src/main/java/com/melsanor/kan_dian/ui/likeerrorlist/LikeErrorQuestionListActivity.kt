/*
 * Shows either the wrong-question list (type 1) or the favorites list (any other type) in a
 * pull-to-refresh RecyclerView. The type is read from the launching intent and decides the title,
 * the adapter's labels and the practice URL. Data is requested on every onResume and on each pull.
 * The result replaces the adapter's contents and shows or hides an empty view. Tapping a row's
 * answer button opens a mode dialog, then a WebViewActivity whose URL is built from the session,
 * student, user, type, chosen mode and the row's treeId.
 */
package com.melsanor.kan_dian.ui.likeerrorlist

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.melsanor.SuccessCallbacks
import com.melsanor.comm_core.helper.DevelopHelper
import com.melsanor.comm_core.helper.setGone
import com.melsanor.comm_core.helper.setVisible
import com.melsanor.comm_core.net.BaseModel
import com.melsanor.comm_core.web.WebViewActivity
import com.melsanor.comm_core.weight.commtitle.CommTitleView
import com.melsanor.helper.LoginUserInfoHelper
import com.melsanor.kan_dian.KanDianApp
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.api.RequestModel
import com.melsanor.kan_dian.base.KTActivity
import com.melsanor.kan_dian.entity.LikeErrorCursorEntity
import com.melsanor.kan_dian.entity.LikeErrorCursorListEntity

import io.reactivex.subjects.PublishSubject

/**
 * 我的错题/我的收藏
 */
class LikeErrorQuestionListActivity : KTActivity() {

    /**
     * Created in initView. It is nullable, so loadData callbacks do nothing to the list if it is
     * not set yet.
     */
    private var mAdapter :LikeErrorQuestionListAdapter?=null

    override fun getCreateViewLayoutId(): Int = R.layout.activity_like_error_question_list

    override fun initListener() {

    }

    override fun initView(inflateView: View?, savedInstanceState: Bundle?) {
        findViewById<CommTitleView>(R.id.commtitle).setTitle(if (type == 1) "我的错题" else "我的收藏")
        // The adapter passes the tapped row as Any, so this cast relies on it only ever sending a
        // LikeErrorCursorEntity.
        mAdapter = LikeErrorQuestionListAdapter(type){
            val data = it as LikeErrorCursorEntity
            // The value the dialog hands back becomes the mode parameter, and activeQuestionIndex
            // is fixed at 0.
            AnswerQuestionTypeDialog(type){
                val url =
                    "${DevelopHelper.getH5BaseUrl()}kandianTextAllTwo.html?sessionKey=${LoginUserInfoHelper.getUserInfo().sessionKey}&stuId=${KanDianApp.stuId}&userId=${LoginUserInfoHelper.getUserInfo().userId}&pageType=enter&type=kandianyun&tiType=$type&mode=$it&treeId=${data.treeId}&activeQuestionIndex=0"
                Intent(this@LikeErrorQuestionListActivity, WebViewActivity::class.java).apply {
                    putExtra("title", if (this@LikeErrorQuestionListActivity.type == 2) "收藏练习" else "错题练习")
                    putExtra("url", url)
                }.also { startActivity(it) }
            }.showNow(supportFragmentManager, "answerQuestionTypeDialog")
        }
        findViewById<RecyclerView>(R.id.mRvLikeErrorQuestionList).apply {
            layoutManager = LinearLayoutManager(this@LikeErrorQuestionListActivity)
            adapter = mAdapter
        }
        findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).setOnRefreshListener {
            loadData()
        }
    }

    override fun onResume() {
        super.onResume()
        loadData()
    }

    /**
     * Passes type so the matching list is requested. Success, exception and error all call
     * closeHeaderOrFooter, so the refresh header is closed whatever the outcome.
     */
    private fun loadData(){
        RequestModel().requestLikeErrorCursorList(type,PublishSubject.create<Lifecycle.Event>(),object :SuccessCallbacks<LikeErrorCursorListEntity>(){
            override fun onSuccess(rawT: LikeErrorCursorListEntity?) {
                // A null response or a null list becomes an empty list, which clears the adapter
                // and then shows the empty view.
                mAdapter?.refresh(rawT?.list?:mutableListOf())
                findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).closeHeaderOrFooter()
                if ((mAdapter?.itemCount?:0) > 0){
                    findViewById<ConstraintLayout>(R.id.mEmptyView).setGone()
                }else{
                    findViewById<ConstraintLayout>(R.id.mEmptyView).setVisible()
                }
            }

            override fun onException(model: BaseModel<*>?) {
                super.onException(model)
                findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).closeHeaderOrFooter()
            }

            override fun onError(e: Throwable?) {
                super.onError(e)
                findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).closeHeaderOrFooter()
            }
        })
    }

    /**
     * Read from the intent on every access. A missing extra gives 2, so the screen falls back to
     * the favorites list.
     */
    val type :Int
        get() = intent?.getIntExtra("type",2)!!

}
