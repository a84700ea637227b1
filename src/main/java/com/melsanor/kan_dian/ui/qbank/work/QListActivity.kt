/*
 * Shows a list of assignments or courses fetched for the mode and id held in the companion object,
 * and opens QuestionActivity for a tapped entry whose started value is 1. initView picks one of
 * two adapters from isXly: a flat list of Paper rows, or a two-level list where PaperParent rows
 * hold Course children that appear on expand. initDataAfterView and onResume later cast the
 * RecyclerView's adapter back to the same type, so they rely on isXly still holding the value it
 * had in initView. A tapped entry is highlighted by clearing every flag and setting its own flag
 * to 1; onResume redraws the rows so the highlight shows on return.
 */
package com.melsanor.kan_dian.ui.qbank.work

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.melsanor.SuccessCallbacks
import com.melsanor.comm_core.utils.CommonUtils
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.base.KTActivity
import com.melsanor.kan_dian.entity.PaperListEntity
import com.melsanor.kan_dian.entity.PaperParent

/**
 * Takes its mode and request id from the companion fields, not from the Intent extras.
 */
class QListActivity : KTActivity() {

    override fun initView(inflateView: View?, savedInstanceState: Bundle?) {
        val rvList = findViewById<RecyclerView>(R.id.rv_q_list)
        rvList.layoutManager = LinearLayoutManager(this)
        // Star projections let either branch assign here; code that needs the element type casts
        // back later.
        val adapter: BaseQuickAdapter<*, *>
        if (isXly) {
            adapter = object :
                BaseQuickAdapter<PaperListEntity.Paper, BaseViewHolder>(R.layout.item_q_d_p_layout) {
                override fun convert(helper: BaseViewHolder, item: PaperListEntity.Paper?) {
                    helper.setText(
                        R.id.tv_q_d_name,
                        item?.course_name
                    )
                        .setImageResource(R.id.iv_q_d_state, R.mipmap.ic_arrow_right)
                    // A row with flag 1 is drawn orange as the last opened entry, and every other
                    // row is grey.
                    helper.setTextColor(
                        R.id.tv_q_d_name,
                        CommonUtils.getColor(if (item?.flag == 1) R.color.cl_FC8D40 else R.color.cl_666666)
                    )
                    // The listener is set again on each bind and captures the item of that bind,
                    // so a recycled row opens its current item.
                    helper.itemView.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // A null item or a started value other than 1 shows the toast instead
                            // of opening questions.
                            if (item?.started == 1) {
                                // Clearing every flag first leaves at most one highlighted row;
                                // nothing is notified here, so the colour change appears when
                                // onResume redraws the list.
                                data.forEach {
                                    it.flag = 0
                                }
                                item.flag = 1
                                // The !! on course_id and assignment_id throws if either is null,
                                // before the activity starts.
                                startActivity(Intent(this@QListActivity, QuestionActivity::class.java).apply {
                                    putExtra(
                                        QuestionActivity.COURSEID,
                                        item.course_id!!.toInt()
                                    )
                                    // Only the flat-list branch sends IS_XLY; the grouped branch
                                    // below leaves it out.
                                    putExtra(QuestionActivity.IS_XLY, true)
                                    putExtra(QuestionActivity.PAPERID, item.assignment_id!!.toInt())
                                })
                            } else {
                                ToastUtils.showShort("请先学习课程再来做作业哦！")
                            }
                        }
                    })
                }
            }
        } else {
            // Type 0 rows are PaperParent headers and type 1 rows are Course children, each with
            // its own layout; the data starts null until the request fills it.
            adapter = object :
                BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(null) {
                init {
                    addItemType(0, R.layout.item_q_d_p_layout)
                    addItemType(1, R.layout.item_q_d__child_layout)
                }

                override fun convert(helper: BaseViewHolder, item: MultiItemEntity?) {
                    when (helper.itemViewType) {
                        0 -> {
                            // The cast relies on every type 0 entry being a PaperParent, which is
                            // how onSuccess builds the list.
                            val paperParent = item as PaperParent
                            helper.setText(R.id.tv_q_d_name, paperParent.title)
                                .setImageResource(
                                    R.id.iv_q_d_state, if (paperParent.isExpanded)
                                        R.mipmap.ic_arrow_top
                                    else
                                        R.mipmap.ic_arrow_bottom
                                )
                            helper.itemView.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    // The position is read at click time, not bind time, because
                                    // expanding or collapsing another parent shifts the rows after
                                    // it.
                                    val position = helper.adapterPosition
                                    // expand adds the parent's children as rows after it and
                                    // collapse removes them; the arrow icon follows isExpanded on
                                    // the next bind.
                                    if (paperParent.isExpanded) {
                                        collapse(position)
                                    } else {
                                        expand(position)
                                    }
                                }
                            })
                        }
                        1 -> {
                            val course = item as PaperListEntity.Course
                            helper.setText(R.id.tv_q_child_name, course.course_name)
                                .setTextColor(
                                    R.id.tv_q_child_name,
                                    CommonUtils.getColor(
                                        if (course.flag == 1)
                                            R.color.cl_FC8D40
                                        else
                                            R.color.cl_666666
                                    )
                                )
                            helper.itemView.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    if (course.started == 1) {
                                        // data holds parents and only the children of expanded
                                        // parents, so children of collapsed parents are reached
                                        // through subItems; a visible child may be cleared twice,
                                        // which leaves it at 0 either way.
                                        data.forEach {
                                            if (it.itemType == 1) {
                                                (it as PaperListEntity.Course).flag = 0
                                            }
                                            if (it.itemType == 0) {
                                                val subItems = (it as PaperParent).subItems
                                                subItems.forEach {
                                                    it.flag = 0
                                                }
                                            }
                                        }
                                        course.flag = 1
                                        startActivity(Intent(this@QListActivity, QuestionActivity::class.java).apply {
                                            putExtra(
                                                QuestionActivity.COURSEID,
                                                course.course_id!!.toInt()
                                            )
                                            // No IS_XLY extra is sent from this branch.
                                            putExtra(QuestionActivity.PAPERID, course.assignment_id!!.toInt())
                                        })
                                    } else {
                                        ToastUtils.showShort("请先学习课程再来做作业哦！")
                                    }
                                }
                            })
                        }
                    }
                }
            }
        }
        // The empty layout shows whenever the data is empty, which includes the time before the
        // request returns.
        adapter.setEmptyView(R.layout.view_state_empty, findViewById(R.id.rv_q_list))
        rvList.adapter = adapter
    }

    override fun initDataAfterView() {
        super.initDataAfterView()
        val requestModel = this.requestModel
        // The request is keyed on isXly and id, and the base class's lifecycleSubject is passed
        // along with the callback.
        requestModel.getPaperList(
            isXly, id,
            lifecycleSubject,
            object : SuccessCallbacks<PaperListEntity>() {
                override fun onSuccess(data: PaperListEntity) {
                    if (isXly) {
                        val adapter =
                            findViewById<RecyclerView>(R.id.rv_q_list).adapter as BaseQuickAdapter<PaperListEntity.Paper, *>
                        // In the flat mode the Paper list is shown as it arrives, with no
                        // grouping.
                        adapter.setNewData(data.list)
                    } else {
                        // Only parents go into the list; for two papers with three and two courses
                        // it holds two PaperParent entries, and their five courses sit in subItems
                        // until expanded.
                        val list = ArrayList<MultiItemEntity>()
                        data.list?.forEach {
                            // The inner forEach's it shadows the outer one, so it refers to each
                            // course of the current paper.
                            val paperParent = PaperParent(it.title)
                            it.courses.forEach {
                                paperParent.addSubItem(it)
                            }
                            list.add(paperParent)
                        }
                        val adapter =
                            findViewById<RecyclerView>(R.id.rv_q_list).adapter as BaseMultiItemQuickAdapter<MultiItemEntity, *>
                        adapter.setNewData(list)
                    }
                }
            }
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Companion fields outlive the activity. id goes back to 0 here unless the screen is being
        // recreated, while isXly keeps its last value until it is set again.
        if (!isChangingConfigurations) id = 0
    }

    /**
     * Redraws every row so a flag set before opening QuestionActivity is shown orange after coming
     * back.
     */
    override fun onResume() {
        super.onResume()
        if (isXly) {
            val adapter =
                findViewById<RecyclerView>(R.id.rv_q_list).adapter as BaseQuickAdapter<PaperListEntity.Paper, *>
            adapter.notifyDataSetChanged()
        } else {
            val adapter =
                findViewById<RecyclerView>(R.id.rv_q_list).adapter as BaseMultiItemQuickAdapter<MultiItemEntity, *>
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * The layout must contain rv_q_list, which every method here looks up by id.
     */
    override fun getCreateViewLayoutId(): Int {
        return R.layout.activity_q_list
    }

    override fun initListener() {
    }

    /**
     * These fields are shared by all instances and keep their values between launches of the
     * screen.
     */
    companion object {
        var isXly = false
        var id: Int = 0
    }
}
