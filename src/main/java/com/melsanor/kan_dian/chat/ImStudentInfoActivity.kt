/*
 * Shows one chat-group member's profile (avatar, name, id, remark and enrolled series) and lets
 * the viewer kick or mute them and edit the remark. The student id, group id and role arrive as
 * intent extras, and nextStudent rereads the student id for each request. loadData fetches the
 * profile on start and on pull-to-refresh and caches it in studentInfo. The avatar click, the mute
 * toggle and the remark save later read that cache. One button switches the remark field between
 * read-only and editable through exitEditStatus and enterEditStatus.
 */
package com.melsanor.kan_dian.chat

import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import androidx.recyclerview.widget.LinearLayoutManager
import com.melsanor.SuccessCallbacks
import com.melsanor.comm_core.base.DActivity
import com.melsanor.comm_core.helper.setGone
import com.melsanor.comm_core.helper.setVisible
import com.melsanor.comm_core.net.BaseModel
import com.melsanor.comm_core.utils.GlideUtils
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.api.RequestModel
import com.melsanor.kan_dian.dialog.TwoButtonDialog
import com.melsanor.kan_dian.entity.ImStudentInfoEntity
import com.melsanor.kan_dian.entity.Series
import io.reactivex.subjects.PublishSubject
import kotlinx.android.synthetic.main.activity_im_student_info.*

class ImStudentInfoActivity : DActivity() {

    /**
     * 当前群组 id
     */
    private var groupId: String? = null

    /**
     * 当前的学员信息
     */
    private var studentInfo: ImStudentInfoEntity? = null

    // Each row shows only the series name and batch name; loadData replaces the whole list through
    // setNewData.
    private val mRvAdapter = object : BaseQuickAdapter<Series, BaseViewHolder>(R.layout.item_im_student_info_series_list_1) {
        override fun convert(helper: BaseViewHolder, item: Series?) {
            helper.setText(R.id.mTvCursorName, item?.seriesName)
            helper.setText(R.id.mTvBatchName, item?.batchName)
        }
    }

    override fun initView(inflateView: View, savedInstanceState: Bundle?) {

        groupId = intent.getStringExtra(Extra_GroupId)

        // loadData can hide these rows but never shows them, so once hidden here they stay hidden
        // for the life of the screen.
        if (groupId.isNullOrBlank()) {
            /*
                没有群组 id 时隐藏踢出和禁言
             */
            layerShowKickOut.setGone()
            layerShowBanned.setGone()
        }

        // Only role 3 gets the remark edit button; a missing extra yields -1, which hides it.
        val role = intent.getIntExtra("UserRole", -1)
        mTvEditRemark.visibility = if (role == 3) View.VISIBLE else View.GONE

        mImgHeader.setOnClickListener {
            // Does nothing until loadData has succeeded and returned an avatar.
            studentInfo?.avatar?.let { url ->
                PhoneFullViewActivity.enterPhoneFullViewAct(this, url)
            }
        }

        mRvJoinCourseList?.apply {
            layoutManager = LinearLayoutManager(this@ImStudentInfoActivity)
            adapter = mRvAdapter
        }

        /**
         * 禁用上拉加载
         */
        mSmartRefreshLayout.setEnableLoadMore(false)
        mSmartRefreshLayout.setOnRefreshListener {
            loadData()
        }
        loadData()
        // Runs after the request has started but before it returns, so the remark field starts
        // read-only and the callback only fills in its text.
        exitEditStatus()

        mImgBack.setOnClickListener {
            finish()
        }

    }

    override fun initListener() {

        mTvKickOut.setOnClickListener {
            // Only the dialog's right button sends the kick request; on success the screen closes.
            TwoButtonDialog.getInstance("取消", "确定", "是否将该学员踢出群聊")
                    .setOnRightClick {
                        kickOutGroupMember()
                    }
                    .showNow(supportFragmentManager, "kickOutGroupMember")
        }

        mTvBanned.setOnClickListener {
            forbidGroupMember()
        }

        mTvEditRemark.setOnClickListener {
            // The field's enabled flag doubles as the edit-mode state: when enabled, the button
            // saves; when disabled, it opens editing.
            if (mEtRemark.isEnabled) {
                updateStudentRemark()
            } else {
                enterEditStatus()
            }
        }

    }

    // Success, exception and error each close the refresh header, otherwise the pull-to-refresh
    // spinner would stay open.
    private fun loadData() {
        val student = nextStudent()

        RequestModel().requestImStudentInfo(imAccount = student, imGroupId = groupId
                , mPublishSubject = PublishSubject.create()
                , mMVPModelCallbacks = object : SuccessCallbacks<ImStudentInfoEntity>() {
            override fun onSuccess(data: ImStudentInfoEntity?) {

                studentInfo = data

                // A null response or null list clears the rows and, through isEmpty, hides the
                // list title.
                mRvAdapter.setNewData(data?.seriesList)

                val isEmpty = data?.seriesList.isNullOrEmpty()
                if (isEmpty) {
                    /*
                        没有课程,隐藏标题
                     */
                    _mTvJoinCourseList.setGone()
                } else {
                    _mTvJoinCourseList.setVisible()
                }

                GlideUtils.loadImg(mImgHeader, data?.avatar)

                /*
                    禁言状态未知时隐藏禁言和踢出布局
                 */
                mTvBanned.text = when (data?.isForbid) {
                    0 -> "禁言"
                    1 -> "取消禁言"
                    else -> {
                        layerShowBanned.setGone()
                        layerShowKickOut.setGone()
                        "禁言"
                    }
                }

                mEtRemark.setText(data?.remark)

                mTvName.text = data?.name
                mTvStudentUid.text = "示例学员ID：" + data?.entId

                mSmartRefreshLayout.closeHeaderOrFooter()

            }

            override fun onException(model: BaseModel<*>?) {
                super.onException(model)
                mSmartRefreshLayout.closeHeaderOrFooter()
            }

            override fun onError(e: Throwable?) {
                super.onError(e)
                mSmartRefreshLayout.closeHeaderOrFooter()
            }
        })
    }

    /**
     * 踢出群员
     */
    internal fun kickOutGroupMember() {
        val student = nextStudent()

        RequestModel().kickOutGroupMember(imAccount = student, imGroupId = groupId
                , mPublishSubject = PublishSubject.create()
                , mMVPModelCallbacks = object : SuccessCallbacks<Any>() {
            override fun onSuccess(data: Any) {
                ToastUtils.showShort("已成功踢出群聊")
                finish()
            }
        })

    }

    /**
     * 更新备注
     */
    private fun updateStudentRemark() {
        // Unlike the other requests, this uses the uid from the loaded profile rather than the
        // intent's student id, so it is null if loadData has not yet succeeded.
        val student = studentInfo?.uid
        val remark = mEtRemark.text.toString()

        RequestModel().updateStudentRemark(uid = student, remark = remark
                , mPublishSubject = PublishSubject.create()
                , mMVPModelCallbacks = object : SuccessCallbacks<Any>() {
            override fun onSuccess(data: Any) {
                ToastUtils.showShort("修改成功")
                // Edit mode is left only on success, so a failed save keeps the field editable
                // with the typed text.
                exitEditStatus()
            }
        })

    }

    /**
     * 进入编辑状态
     */
    private fun enterEditStatus() {
        mTvEditRemark.text = "保存"
        mEtRemark.isEnabled = true
        mEtRemark.isFocusable = true
        mEtRemark.isFocusableInTouchMode = true
        mEtRemark.requestFocus()
    }

    /**
     * 退出编辑状态
     */
    private fun exitEditStatus() {
        mTvEditRemark.text = "编辑"
        mEtRemark.isFocusable = false
        mEtRemark.isEnabled = false
        mEtRemark.isFocusableInTouchMode = false
    }

    /**
     * 切换该学员的禁言状态
     */
    private fun forbidGroupMember() {

        // status carries the current state, not the target: isForbid 0 sends 0, while 1, null or
        // any other value sends 1.
        val status = if (studentInfo?.isForbid == 0) {
            0
        } else {
            1
        }

        RequestModel().forbidGroupMember(imAccount = nextStudent(), imGroupId = groupId, status = status
                , mPublishSubject = PublishSubject.create()
                , mMVPModelCallbacks = object : SuccessCallbacks<Any>() {
            override fun onSuccess(data: Any) {

                // Flips the cached flag. For example, isForbid 0 sends 0, becomes 1, and the
                // button switches to the unmute label, so the next tap sends 1.
                studentInfo?.isForbid = if (status == 1) 0 else 1

                val message: String
                if (status == 0) {
                    mTvBanned.text = "取消禁言"
                    message = "已禁言"
                } else {
                    mTvBanned.text = "禁言"
                    message = "已取消禁言"
                }
                ToastUtils.showShort(message)

            }
        })
    }

    override fun onClick(v: View) {
    }

    override fun initDataAfterView() {
    }

    override fun findView(inflateView: View, savedInstanceState: Bundle?) {
    }

    override fun getCreateViewLayoutId(): Int = R.layout.activity_im_student_info

    // Read fresh from the intent on each call; returns null if the extra was never set.
    private fun nextStudent(): String? = intent.getStringExtra(Extra_StudentId)

}
