/*
 * Lets the user post a new question or add a follow-up to an existing one, with optional images.
 * The isCreate intent extra picks the mode in initView; in follow-up mode the create-only views
 * are hidden and only the description is required. Text watchers tag each input 1 or 0 and
 * recompute whether submit is enabled. On submit, the selected images are uploaded one at a time
 * and their URLs are collected in mFileList. Only after the last upload does submitQuestion send
 * the matching request, and both requests share successCallbacks, which reports RESULT_OK, posts a
 * refresh event and closes the screen.
 */
package com.melsanor.kan_dian.ui.aq

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.melsanor.SuccessCallbacks
import com.melsanor.comm_core.helper.EventBusHelper
import com.melsanor.comm_core.helper.hasNetWorkConection
import com.melsanor.comm_core.helper.setGone
import com.melsanor.comm_core.net.BaseModel
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.base.KTActivity
import com.melsanor.kan_dian.entity.StudentSubjects
import com.melsanor.kan_dian.entity.UploadFile
import com.melsanor.kan_dian.evevt.AqRefreshEvent
import com.melsanor.kan_dian.ui.community.adapter.PostAdapter
import com.melsanor.kan_dian.ui.qbank.QChangeSubjectDialog
import com.xueh.picselect.lib.PicSelector
import com.xueh.picselect.lib.decoration.GridSpacingItemDecoration
import com.xueh.picselect.lib.entity.LocalMedia
import kotlinx.android.synthetic.main.activity_ask_questions.*

import java.io.File

class AskQuestionsActivity : KTActivity() {
    /**
     * Built on the first subject tap once the subject list arrives, then reused so the list is
     * fetched only once.
     */
    var changeSubjectDialog: QChangeSubjectDialog? = null
    /**
     * Position in selectList of the image being uploaded; submission resets it to 0.
     */
    private var finalIndex: Int = 0
    /**
     * Set by the subject dialog's pick callback; stays 0 until a subject is chosen.
     */
    var subjectId: Int = 0
    /**
     * The same list instance is handed to PostAdapter, and picker results are appended to it.
     */
    var selectList: MutableList<LocalMedia> = mutableListOf()
    /**
     * Upload URLs in upload order; sent as a JSON array, or null when no image was uploaded.
     */
    private var mFileList: MutableList<String> = mutableListOf()
    /**
     * True for a new question (subject, teacher, title, description); false for a follow-up that
     * sends only the description.
     */
    private var isCreate = true

    override fun getCreateViewLayoutId(): Int = R.layout.activity_ask_questions

    override fun initView(inflateView: View?, savedInstanceState: Bundle?) {
        // A missing extra or null intent falls back to create mode.
        isCreate = intent?.getBooleanExtra("isCreate", true) ?: true
        hideCreateQuestionView()
        initRvUploadImage()
        initInputListener()
    }

    private fun requestSubjects() {
        requestModel.getAskQuestionsSubjects(lifecycleSubject, object : SuccessCallbacks<StudentSubjects>() {
            override fun onSuccess(data: StudentSubjects) {
                if (data.list.isNotEmpty()) {
                    // The dialog lists entries by name, so each entry's subjectName is copied into
                    // it first.
                    data.list.forEach { it.name = it.subjectName }
                    changeSubjectDialog = QChangeSubjectDialog.getInstance(data) {
                        mTvSelectedSubject.text = it.subjectName
                        this@AskQuestionsActivity.subjectId = it.subjectId
                    }
                    changeSubjectDialog?.show(supportFragmentManager, null)
                } else {
                    ToastUtils.showShort("未查询到课程列表")
                }
            }
        })
    }

    override fun initListener() {
        mTvSelectedSubject.setOnClickListener {
            if (changeSubjectDialog == null) {
                requestSubjects()
            } else {
                changeSubjectDialog?.show(supportFragmentManager, null)
            }
        }
        mTvSubmitQuestion.setOnClickListener {
            if (hasNetWorkConection()) {
                showProgressDialog()
                // Resetting the index and URL list lets a retry after a failed upload start again
                // from the first image without duplicate URLs.
                finalIndex = 0
                mFileList.clear()
                uploadImages(selectList) { submitQuestion() }
            } else {
                ToastUtils.showShort(getString(R.string.str_no_net_prompts))
            }
        }
    }

    private fun hideCreateQuestionView() {
        if (!isCreate) {
            setGone(mGroupCreateViews)
        }
    }

    internal fun submitQuestion() {
        if (isCreate) {
            askQuestionRequest()
        } else {
            additionalQuestions()
        }
    }

    private fun askQuestionRequest() {
        // 课程id, 老师名称, 标题, 内容, 图片url
        requestModel.submitAskQuestion(subjectId, mEtTeacherName.text.toString(), mEtQuestion.text.toString(),
                mEtQuestionDescriptor.text.toString(), if (mFileList.isEmpty()) null else GsonUtils.toJson(mFileList),
                getLifecycleSubject(), successCallbacks)
    }

    private fun additionalQuestions() {
        // The "data" extra set by enterAskQuestionsAct identifies the question being followed up.
        requestModel.additionalQuestions(
                intent.getStringExtra("data"), mEtQuestionDescriptor.text.toString(),
                if (mFileList.isEmpty()) null else GsonUtils.toJson(mFileList), getLifecycleSubject(), successCallbacks
        )
    }

    /**
     * Uploads run strictly in sequence: each success stores the URL and recurses with the next
     * index. With 3 images finalIndex goes 0, 1, 2, and at 2 == size - 1 uploadSuccess runs. An
     * empty list calls uploadSuccess at once. On an error the progress dialog is hidden and the
     * chain stops, so nothing is submitted.
     */
    internal fun uploadImages(files: List<LocalMedia>, uploadSuccess: () -> Unit) {
        if (files.isEmpty()) {
            uploadSuccess()
        } else {
            requestModel.upLoadFile(File(files[finalIndex].compressPath), getLifecycleSubject(), object : SuccessCallbacks<UploadFile>() {
                override fun onSuccess(data: UploadFile) {
                    mFileList.add(data.url)
                    if (finalIndex == files.size - 1) {
                        uploadSuccess()
                    } else {
                        ++finalIndex
                        uploadImages(files, uploadSuccess)
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    hideProgressDialog()
                }

                override fun onException(model: BaseModel<*>) {
                    hideProgressDialog()
                }

            })
        }
    }

    /**
     * Shared by both submit requests, so either mode ends the same way on success.
     */
    private val successCallbacks = object : SuccessCallbacks<List<Unit>>() {
        override fun onSuccess(data: List<Unit>) {
            setResult(Activity.RESULT_OK)
            hideProgressDialog()
            ToastUtils.showShort("发布成功")
            // Lets other screens listening for AqRefreshEvent reload their lists.
            EventBusHelper.post(AqRefreshEvent(2))
            finish()
        }

        override fun onError(e: Throwable) {
            super.onError(e)
            hideProgressDialog()
        }

        override fun onException(model: BaseModel<*>) {
            super.onException(model)
            hideProgressDialog()
        }
    }

    private fun initInputListener() {
        setTextChangeListener(mTvSelectedSubject, mTvSubject)
        setTextChangeListener(mEtTeacherName, mTvTeacherName)
        setTextChangeListener(mEtQuestion, mTvQuestion)
        setTextChangeListener(mEtQuestionDescriptor, mTvQuestionDescriptor)
    }

    private fun updateSubmitState() {
        if (isCreate) {
            // Tags are null until a watcher has fired, so every field must have been filled at
            // least once. The subject label gets its tag when the dialog sets its text.
            mTvSubmitQuestion.isEnabled = mTvSelectedSubject.tag == 1 && mEtTeacherName.tag == 1
                    && mEtQuestion.tag == 1 && mEtQuestionDescriptor.tag == 1
        } else {
            mTvSubmitQuestion.isEnabled = mEtQuestionDescriptor.tag == 1
        }
    }

    private fun initRvUploadImage() {
        mRvUploadImage.apply {
            // Four images per row.
            layoutManager = GridLayoutManager(this@AskQuestionsActivity, 4)
            addItemDecoration(GridSpacingItemDecoration(4, 8, false))
            adapter = PostAdapter(selectList) { }
        }
    }

    /**
     * setCompoundDrawables draws using each drawable's bounds, so bounds are set before swapping
     * the left icon.
     */
    private fun showEmptyDrawable(textView: TextView, show: Boolean) {
        val drawableInput = textView.resources.getDrawable(R.drawable.ic_is_input, null)
        drawableInput.setBounds(0, 0, drawableInput.intrinsicWidth, drawableInput.intrinsicHeight)
        val drawableNoInput = textView.resources.getDrawable(R.drawable.ic_no_input, null)
        drawableNoInput.setBounds(0, 0, drawableInput.intrinsicWidth, drawableInput.intrinsicHeight)
        textView.setCompoundDrawables(
                if (show) drawableInput else drawableNoInput, null, null, null
        )
    }

    /**
     * Marks target's tag and updates the indicator icon on textView, then re-evaluates the submit
     * button.
     */
    private fun setTextChangeListener(target: TextView, textView: TextView) {
        target.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // tag 1 marks a filled-in field, checked by updateSubmitState
                target.tag = if (s.isNullOrEmpty()) 0 else 1
                showEmptyDrawable(textView, !s.isNullOrEmpty())
                updateSubmitState()
            }

        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 188: picture selector request code
        if (requestCode == 188) {
            // 图片选择结果回调
            selectList.addAll(PicSelector.obtainMultipleResult(data))
            (mRvUploadImage.adapter as PostAdapter).setNewData(selectList)
        }
    }
}
