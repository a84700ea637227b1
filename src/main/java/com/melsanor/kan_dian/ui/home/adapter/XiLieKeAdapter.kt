/*
 * Builds an expandable lesson list for a series course. setResultData turns one ChildListBean into
 * a header item, with one child item per course, and appends it to the caller's multiItemEntities
 * list. convertParent binds a header and toggles it open or closed when tapped. convertChild binds
 * each lesson row. Row taps are routed by course_status to playback or a toast, and homework and
 * material taps go to the OnClassType callback, which must be registered through setOnClickType
 * before those taps happen.
 */
package com.melsanor.kan_dian.ui.home.adapter

import android.view.View

import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.melsanor.comm_core.helper.setGone
import com.melsanor.comm_core.helper.setVisible
import com.melsanor.comm_core.utils.CommonUtils
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.api.Constant
import com.melsanor.kan_dian.ui.home.bean.XiLieKeClassBean
import com.melsanor.kan_dian.ui.home.fragment.XiLieKeClassFragment
import com.melsanor.kan_dian.ui.home.multi.XiLieKeChildItem
import com.melsanor.kan_dian.ui.home.multi.XiLieKeParentItem
import com.melsanor.kan_dian.ui.home.view.XLKStatusView
import com.melsanor.kan_dian.ui.live.VideoPlayActivity

class XiLieKeAdapter : CommonMulitiAdapter<XiLieKeClassBean.BatchBean.ListBean.ChildListBean>(){
    override fun getItemParent() = R.layout.item_xilieke_list_parent
    override fun getItemChild() = R.layout.item_xilieke_list_child
    /**
     * A lateinit property with no initial value. If it is read before setOnClickType runs, Kotlin
     * throws UninitializedPropertyAccessException, and the ?. at the call sites does not guard
     * against that.
     */
    lateinit var onClick:OnClassType
    override fun setResultData(
        list: XiLieKeClassBean.BatchBean.ListBean.ChildListBean?,
        multiItemEntities: ArrayList<MultiItemEntity>?
    ) {
        val courses = list?.courses
        var xilieke1:XiLieKeParentItem? = null
        if (courses != null) {
            // The header stores the title and the course count. That count later decides whether
            // the header can expand and whether its arrow shows.
            val xilieke = XiLieKeParentItem(list?.title, courses.size)
            xilieke1 = xilieke
        }
        courses!!
        for (bean in courses){
            //展开状态下的子列表
            xilieke1?.addSubItem(XiLieKeChildItem(bean))
        }
        // Nothing is appended unless a header was built and a target list was given.
        if (xilieke1!=null&&multiItemEntities!=null){
            multiItemEntities.add(xilieke1)
        }
    }

    override fun convertChild(helper: BaseViewHolder?, item: MultiItemEntity?) {
        val childItem = item as XiLieKeChildItem
        //第一节显示顶部间隔
        if (childItem.data.idx==1){
            helper?.getView<View>(R.id.v_space)?.let { setVisible(it) }
        }else{
            helper?.getView<View>(R.id.v_space)?.let { setGone(it) }
        }
        //章节序号
        helper?.setText(R.id.tv_zhangjie, "第${childItem.data.idx}节")
        //课程名称
        helper?.setText(R.id.tv_today_class_name, childItem.data.course_name)
        //课程时间区间
        helper?.setText(R.id.tv_today_class_date, childItem.data.time)
        //老师
        helper?.setText(R.id.tv_today_class_teacher,"主讲人: "+childItem.data.teacher_name)
        //状态
        helper?.getView<XLKStatusView>(R.id.tv_class_status)?.setStatus(XLKStatusView.XILIEKE, childItem.data.course_status)
        //直播点击
        helper?.itemView?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Status 0 and status 3 only show a toast. Every other value, for example 1 or 2,
                // opens the locked video player with this lesson's id, the XLK type and the
                // fragment's S value.
                when(childItem.data.course_status){
                    0 -> {
                        ToastUtils.showShort(R.string.livenotstart)
                    }
                    3->{
                        ToastUtils.showShort(R.string.liveover)
                    }else->{
                    VideoPlayActivity.startVideoPlayActivityLocked(childItem.data.id.toString(), Constant.XLK.toString(), XiLieKeClassFragment.S)
                    }
                }
            }
        })
        //查看作业
        helper?.getView<View>(R.id.ll_homework)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // An assignment_id of 0 or less means there is no homework.
                if (childItem.data.assignment_id>0){
                    // start_time is in seconds, so the current time is divided by 1000 to compare
                    // like with like. For example, with start_time 1000 and now 999000 ms, 1000 >
                    // 999, so the toast is shown.
                    if (childItem.data.start_time> System.currentTimeMillis()/1000){
                        ToastUtils.showShort("请先学习课程再来做作业哦！")
                    }else{
                        onClick?.homework(childItem.data.assignment_id,childItem.data.id)
                    }
                }else{
                    ToastUtils.showShort("本节课老师没有留作业")
                }
            }
        })
        //查看资料
        helper?.getView<View>(R.id.ll_ziliao)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Any nonzero hasMaterials counts as having materials, matching the icon choice
                // below.
                if (childItem.data.hasMaterials!=0){
                    onClick?.materials(childItem.data.id)
                }else{
                    ToastUtils.showShort("本节课没有上传资料")
                }
            }
        })

        //设置图标及颜色
        if (childItem.data.hasMaterials!=0){
            helper?.setImageResource(R.id.iv_ziliao,R.mipmap.ic_ziliao_light)
            helper?.setTextColor(R.id.tv_ziliao,CommonUtils.getColor(R.color.cl_333333))
        }else{
            helper?.setImageResource(R.id.iv_ziliao,R.mipmap.ic_ziliao_dark)
            helper?.setTextColor(R.id.tv_ziliao,CommonUtils.getColor(R.color.cl_cccccc))
        }

        if (childItem.data.assignment_id>0){
            helper?.setImageResource(R.id.iv_homework,R.mipmap.ic_homework_light)
            helper?.setTextColor(R.id.tv_homework,CommonUtils.getColor(R.color.cl_333333))
        }else{
            helper?.setImageResource(R.id.iv_homework,R.mipmap.ic_homework_dark)
            helper?.setTextColor(R.id.tv_homework,CommonUtils.getColor(R.color.cl_cccccc))
        }
    }

    override fun convertParent(helper: BaseViewHolder?, item: MultiItemEntity?) {
        val parentItem = item as XiLieKeParentItem
        helper?.setImageResource(R.id.iv_arrow,if (parentItem.isExpanded) R.mipmap.ic_arrow_top else R.mipmap.ic_arrow_bottom)?.setText(R.id.tv_parent_name,parentItem.data)?.setImageResource(R.id.iv_left_state,if (parentItem.isExpanded) R.mipmap.ic_zhankai_left else R.mipmap.ic_shouqi_left)
        helper?.itemView?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The position is read when the tap happens, not when the row is bound, so it
                // stays correct after earlier headers expand or collapse and shift the rows.
                val pos = helper.adapterPosition
                // A header with no courses ignores taps, and its arrow is hidden below.
                if (parentItem.count == 0) return
                if (parentItem.isExpanded) {
                   this@XiLieKeAdapter.collapse(pos, false)
                } else {
                   this@XiLieKeAdapter.expand(pos, false)
                }
            }

        })
        // Both branches are set because header views are recycled.
        if (parentItem.count==0){
            helper?.getView<View>(R.id.iv_arrow)?.let { setGone(it) }
        }else{
            helper?.getView<View>(R.id.iv_arrow)?.let { setVisible(it) }
        }
    }

    interface OnClassType{
        fun homework(assignment_id:Int, courseId:Int)
        fun materials(class_id:Int)
    }

    /**
     * Call this before the list can be tapped, since the homework and material handlers read
     * onClick.
     */
    fun setOnClickType(onClassType: OnClassType){
        this.onClick = onClassType
    }

}
