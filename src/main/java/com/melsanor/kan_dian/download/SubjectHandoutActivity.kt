/*
 * Lists one subject's download tasks, fetched by subject name in initView, in a BaseQuickAdapter
 * whose convert reads each task's JSON str as a SingleFileBean. A tap passes the file's path and
 * name to HandoutDetailActivity. A long press asks for confirmation through DialogUtils and, on
 * yes, cancels the task, removes the row and finishes the screen once the list is empty.
 */
package com.melsanor.kan_dian.download

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.arialyy.aria.core.Aria
import com.arialyy.aria.core.common.AbsEntity
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melsanor.comm_core.weight.commtitle.OnTitleLeftListener
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.base.KTActivity
import kotlinx.android.synthetic.main.activity_subject_handout.*

/**
 * The downloaded handouts of one subject: a tap opens one, a long press deletes it (file and
 * task); with none left the screen closes.
 */
class SubjectHandoutActivity : KTActivity() {

    companion object {
        fun show(context: Context, subjectName: String?) {
            context.startActivity(Intent(context, SubjectHandoutActivity::class.java).putExtra("subjectName", subjectName))
        }
    }

    private val adapter = object : BaseQuickAdapter<AbsEntity, BaseViewHolder>(R.layout.item_subject) {
        override fun convert(helper: BaseViewHolder, item: AbsEntity) {
            // Parsed again on each bind; the listeners below close over this file and this item.
            val file = GsonUtils.fromJson(item.str, SingleFileBean::class.java)
            helper.setText(R.id.tv_subject_name, file.fileName).setText(R.id.tv_subject_size, item.convertFileSize)
            helper.itemView.setOnClickListener {
                HandoutDetailActivity.show(this@SubjectHandoutActivity, file.path, file.fileName, file.url)
            }
            helper.itemView.setOnLongClickListener {
                // this@SubjectHandoutActivity is needed because a plain this here would be the
                // adapter.
                DialogUtils.deleteFile(this@SubjectHandoutActivity) {
                    Aria.download(Utils.getApp()).load(item.id).cancel(true)
                    // data and remove belong to the adapter. The index is looked up when the user
                    // confirms, not taken from the bound position, because earlier deletions shift
                    // the rows.
                    remove(data.indexOf(item))
                    if (data.isEmpty()) finish()
                }
                // Returning true consumes the long press, so no click follows it.
                true
            }
        }
    }

    override fun getCreateViewLayoutId(): Int = R.layout.activity_subject_handout

    override fun initView(inflateView: View?, savedInstanceState: Bundle?) {
        val subjectName = intent.getStringExtra("subjectName") ?: ""
        commtitle.setTitle(subjectName)
        commtitle.setOnTitleBarListener(object : OnTitleLeftListener() {
            override fun onLeftClick(v: View?) {
                finish()
            }
        })
        rv_handout_list.layoutManager = LinearLayoutManager(this)
        rv_handout_list.adapter = adapter
        adapter.setNewData(DownLoadManager.instance.getSubjectAllFile(subjectName))
    }

    override fun initListener() {
    }
}
