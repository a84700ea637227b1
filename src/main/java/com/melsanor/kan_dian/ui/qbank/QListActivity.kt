/*
 * Shows a list of papers fetched by requestModel.getPaperList for the static id, in one of two
 * shapes chosen by the static isXly flag. initView builds the matching adapter, and
 * initDataAfterView later casts the RecyclerView's adapter back to that same type to fill it. So
 * isXly must not change between the two calls. Tapping a started entry clears every highlight
 * flag, marks the tapped one and opens QuestionActivity with its course and paper ids, while an
 * unstarted entry only shows a toast. onResume rebinds the rows so the new highlight appears on
 * return.
 */
package com.melsanor.kan_dian.ui.qbank

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.View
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

class QListActivity:KTActivity(){
    /**
     * The layout must contain rv_q_list, which initView, the data callback and onResume all look
     * up by id.
     */
    override fun getCreateViewLayoutId(): Int = R.layout.activity_q_list

    override fun initView(inflateView: View?, savedInstanceState: Bundle?) {
        val rv_q_list=findViewById<RecyclerView>(R.id.rv_q_list)
        rv_q_list.layoutManager=LinearLayoutManager(this)
        // Flat paper list when isXly, otherwise papers grouped under expandable parents
        val adapter=if (isXly){
            // Each Paper row gets a right arrow, and its name is orange (cl_FC8D40) when flag is
            // 1, grey otherwise.
            object : BaseQuickAdapter<PaperListEntity.Paper, BaseViewHolder>(R.layout.item_q_d_p_layout){
                override fun convert(helper: BaseViewHolder, item: PaperListEntity.Paper?) {
                    helper.setText(R.id.tv_q_d_name,item?.course_name)
                        .setImageResource(R.id.iv_q_d_state,R.mipmap.ic_arrow_right)
                    helper.setTextColor(R.id.tv_q_d_name,CommonUtils.getColor(if (item?.flag==1) R.color.cl_FC8D40 else R.color.cl_666666))
                    helper.itemView.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            // Every flag is cleared before the tapped one is set, so at most one
                            // row is highlighted. No notify happens here, so the colour change
                            // shows when onResume rebinds.
                            if ( item?.started==1){
                                data.forEach {
                                    it.flag=0
                                }
                                item?.flag=1
                                startActivity<QuestionActivity>(true) {
                                    putExtra(QuestionActivity.COURSEID, item?.course_id?.toInt()!!)
                                    // Only this flat branch passes IS_XLY; the grouped branch
                                    // leaves it out.
                                    putExtra(QuestionActivity.IS_XLY,true)
                                    putExtra(QuestionActivity.PAPERID, item?.assignment_id?.toInt()!!)
                                }
                            }else
                                ToastUtils.showShort("请观看完课程再来做作业哦！")
                        }
                    })
                }
            }
        }else
            object :BaseMultiItemQuickAdapter<MultiItemEntity,BaseViewHolder>(null){
                /**
                 * Type 0 is a PaperParent header and type 1 a Course child; convert casts by
                 * helper.itemViewType, so these numbers must match the itemType each entity
                 * reports.
                 */
                init {
                    addItemType(0,R.layout.item_q_d_p_layout)
                    addItemType(1,R.layout.item_q_d__child_layout)
                }
                override fun convert(helper: BaseViewHolder, item: MultiItemEntity?) {
                    when(helper.itemViewType){
                        0 ->{
                            val parentItem = item as PaperParent
                            helper.setText(R.id.tv_q_d_name,parentItem.title)
                                .setImageResource(R.id.iv_q_d_state,if (parentItem.isExpanded) R.mipmap.ic_arrow_top else R.mipmap.ic_arrow_bottom)
                            helper.itemView.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(view: View) {
                                    // expand and collapse insert or remove the parent's subItems
                                    // below it and shift later rows, so the position is read at
                                    // click time, not captured when binding.
                                    val pos = helper.adapterPosition
                                    if (parentItem.isExpanded) //判断当前是否是展开的
                                        collapse(pos)//折叠
                                    else
                                        expand(pos)//展开
                                }
                            })
                        }
                        1 ->{
                            val childItem = item as PaperListEntity.Course
                            helper.setText(R.id.tv_q_child_name,childItem.course_name)
                                .setTextColor(R.id.tv_q_child_name,CommonUtils.getColor(if (childItem.flag==1) R.color.cl_FC8D40 else R.color.cl_666666))
                            helper.itemView.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(view: View) {
                                    if ( item?.started==1) {
                                        // Flat-list children and every parent's subItems are both
                                        // cleared, so a highlight inside a collapsed group, which
                                        // sits only in subItems, is reset too.
                                        data.forEach {
                                            if (it.itemType == 1)
                                                (it as PaperListEntity.Course).flag = 0
                                            if (it.itemType == 0)
                                                (it as PaperParent).subItems.forEach {
                                                    it.flag = 0
                                                }
                                        }
                                        childItem.flag = 1
                                        startActivity<QuestionActivity>(true) {
                                            putExtra(QuestionActivity.COURSEID, childItem.course_id.toInt())
                                            putExtra(QuestionActivity.PAPERID, childItem.assignment_id.toInt())
                                        }
                                    }else
                                        ToastUtils.showShort("请观看完课程再来做作业哦！")
                                }
                            })
                        }
                    }
                }
            }
        // The empty view stays until setNewData supplies at least one item.
        adapter.setEmptyView(R.layout.view_state_empty,rv_q_list)
        rv_q_list.adapter=adapter
    }

    override fun initListener() {
    }

    override fun initDataAfterView() {
        super.initDataAfterView()
        // id and isXly come from the companion, so the launching code sets them before starting
        // this screen.
        requestModel.getPaperList(isXly,id,lifecycleSubject,object:SuccessCallbacks<PaperListEntity>{
            override fun onSuccess(data: PaperListEntity) {
                if (isXly){
                    // This cast relies on initView having built the flat adapter under the same
                    // isXly value.
                    findViewById<RecyclerView>(R.id.rv_q_list).adapter.run {
                        (this as BaseQuickAdapter<PaperListEntity.Paper, BaseViewHolder>).setNewData(data.list)
                    }
                }else{
                    // Example: two papers with 3 and 2 courses give a list of 2 PaperParent
                    // entries. Their courses are attached only through addSubItem, so only the 2
                    // headers are rows until one is expanded.
                    val entitys=ArrayList<MultiItemEntity>()
                    data.list?.forEach {
                        val parent = PaperParent(it.title)
                        it.courses.forEach {
                            parent.addSubItem(it)
                        }
                        entitys.add(parent)
                    }
                    findViewById<RecyclerView>(R.id.rv_q_list).adapter.run {
                        (this as BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>).setNewData(entitys)
                    }
                }
            }

        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // The static id outlives the activity, so it is reset once the screen finishes, not when it
        // is recreated. A later launch that doesn't set it requests with 0.
        if (isFinishing)
            id=0
    }

    override fun onResume() {
        super.onResume()
        // Rebinds every row after returning from QuestionActivity, so the flag set just before
        // launch now shows as the orange highlight.
        if (isXly)
            (findViewById<RecyclerView>(R.id.rv_q_list).adapter as BaseQuickAdapter<PaperListEntity.Paper, BaseViewHolder>).notifyDataSetChanged()
        else
            (findViewById<RecyclerView>(R.id.rv_q_list).adapter as BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>).notifyDataSetChanged()
    }
    /**
     * Static state shared by every instance and set from outside before launch; id is reset in
     * onDestroy, isXly is not.
     */
    companion object {
        var id:Int=0
        var isXly:Boolean=false
    }
}
