/*
 * Shows the downloaded files of one class at a time and lets the user switch classes from the
 * title bar. initView keeps only the classes in HomeFragment.repositories for which
 * DownLoadManager reports files, storing their names in list and their beans in listBean. index
 * selects one class, and setAdapter reads that class's header and subject list from
 * DownLoadManager. onResume redraws the selection and drops a class whose files are all gone, and
 * SubjectAdapter opens SubjectHandoutActivity for a tapped subject.
 */
package com.melsanor.kan_dian.download

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melsanor.comm_core.helper.setGone
import com.melsanor.comm_core.helper.setInVisible
import com.melsanor.comm_core.helper.setVisible
import com.melsanor.comm_core.utils.CommonUtils
import com.melsanor.comm_core.weight.commtitle.CommTitleView
import com.melsanor.comm_core.weight.commtitle.OnTitleListener
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.base.KTActivity
import com.melsanor.kan_dian.ui.HomeFragment
import kotlinx.android.synthetic.main.activity_my_file.*

class MyFileActivity : KTActivity() {

    var mAdapter = SubjectAdapter()
    // Parallel to listBean: entry i here is the className of listBean[i], so both lists must be
    // added to and removed from together.
    var list: MutableList<String> = mutableListOf()
    // The dialog reports a position in list, and that position is used directly as an index into
    // this list.
    var listBean: MutableList<SingleFileBean> = mutableListOf()
    // Position of the shown class in both list and listBean, starting at 0.
    var index: Int = 0

    override fun getCreateViewLayoutId(): Int {
        return R.layout.activity_my_file
    }

    override fun initView(inflateView: View?, savedInstanceState: Bundle?) {
        rv_file_list.layoutManager = LinearLayoutManager(this)
        rv_file_list.adapter = mAdapter
        val drawRight = resources.getDrawable(R.mipmap.ic_class_change)
        commtitle.rightView.setCompoundDrawablesWithIntrinsicBounds(drawRight, null, null, null)
        commtitle.rightView.text = "课程切换"
        commtitle.rightView.setTextColor(CommonUtils.getColor(R.color.cl_333333))

        if (HomeFragment.repositories.size > 0) {
            for (bean in HomeFragment.repositories) {
                if (DownLoadManager.instance.getClassFileCount(bean.classId) > 0) {
                    list.add(bean.className)
                    listBean.add(bean)
                }
            }
            // With exactly one class it is shown at once and the switch button is hidden, since
            // there is nothing to pick; with two or more, the first class is filled in by the
            // setAdapter(index) call in onResume.
            if (list.size == 1) {
                setAdapter(index)
                setInVisible(commtitle.rightView)
            }
            if (list.size == 0) {
                setInVisible(commtitle.rightView)
                setGone(ll_class)
            }
        } else {
            setInVisible(commtitle.rightView)
            setGone(ll_class)
        }

        commtitle.setOnTitleBarListener(object : OnTitleListener {
            override fun onLeftClick(v: View?) {
                onBackPressed()
            }

            override fun onRightClick(v: View?) {
                // The dialog lists the class names, and the chosen position becomes the new index.
                DownLoadBottomDialog2(list).setOnClickXlk(object : DownLoadBottomDialog2.onClickXlk {
                    override fun selectXlk(options1: Int) {
                        index = options1
                        setAdapter(index)
                    }
                }).show(supportFragmentManager, "")
            }

            override fun onTitleClick(v: View?) {

            }

        })
    }

    override fun initListener() {

    }

    // The empty view is shown first, so an empty listBean leaves only it visible. For a class with
    // 3 files the size line reads "已下载3个文件", and the file list from getDetailFile decides whether
    // ll_class or the empty view stays visible.
    fun setAdapter(index: Int) {
        setVisible(ll_no_class_file)
        if (listBean.size == 0) {
            return
        }
        tv_class_name.text = listBean.get(index).className
        tv_class_size.text = "已下载" + DownLoadManager.instance.getClassFileCount(listBean.get(index).classId) + "个文件"
        var lis = DownLoadManager.instance.getDetailFile(listBean.get(index).classId)
        mAdapter.setNewData(lis)
        if (!lis.isEmpty()) {
            setGone(ll_no_class_file)
            setVisible(ll_class)
        } else {
            setGone(ll_class)
            setVisible(ll_no_class_file)
        }
    }

    override fun onResume() {
        super.onResume()
        setAdapter(index)
        // When listBean is empty, get(index) throws and the catch leaves the screen as it is.
        try {
            // Drop the selected class once all of its files have been deleted
            if (DownLoadManager.instance.getDetailFile(listBean.get(index).classId).isEmpty()) {
                listBean.removeAt(index)
                list.removeAt(index)
                // With one or no classes left, the switch button is hidden; index goes back to 0
                // and the first remaining class, or the empty view, is shown.
                if (list.size <= 1) {
                    setInVisible(commtitle.rightView)
                }
                index = 0
                setAdapter(0)
            }
        } catch (e: Exception) {

        }


    }

    // Each row shows the subject name and its file count as "共N个文件".
    class SubjectAdapter() : BaseQuickAdapter<SubjectBean, BaseViewHolder>(R.layout.item_subject) {
        override fun convert(helper: BaseViewHolder, item: SubjectBean) {
            helper.setText(R.id.tv_subject_name, item.subjectName)
                    .setText(R.id.tv_subject_size, "共" + item.fileCount + "个文件")
            helper.itemView.setOnClickListener {
                SubjectHandoutActivity.show(helper.itemView.context, item.subjectName)
            }
        }

    }
}
