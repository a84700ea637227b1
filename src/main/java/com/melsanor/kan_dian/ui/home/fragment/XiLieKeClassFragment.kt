/*
 * Shows the series-course list with a header that offers a subject picker, loading data for the
 * course type `S` and the chosen subject id. A chosen subject is saved in `SPUtils` and announced
 * with a `StudyEvent`. The fragment's own subscriber reads the value back and reloads the list, so
 * saving comes before posting. `S` and `T` are static, so they must be set before the fragment
 * builds its view.
 */
package com.melsanor.kan_dian.ui.home.fragment

import android.app.Activity
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.SPUtils
import com.melsanor.SuccessCallbacks
import com.melsanor.comm_core.net.BaseModel
import com.melsanor.comm_core.weight.commtitle.OnTitleLeftListener
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.api.Constant
import com.melsanor.kan_dian.base.KTFragment
import com.melsanor.kan_dian.dialog.HomeSkuDialog
import com.melsanor.kan_dian.evevt.StudyEvent
import com.melsanor.kan_dian.ui.home.bean.XiLieKeClassBean
import com.melsanor.kan_dian.ui.home.view.XiLieKeClassHeadView
import kotlinx.android.synthetic.main.fragment_home_xilieke_layout.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 系列课 列表 页面
 */
class XiLieKeClassFragment : KTFragment() {

    /**
     * These fields are shared by every instance, so setting them for one screen affects any later
     * instance too.
     */
    companion object {
        //课表 课程 clz dtsx :导图思维 psxj 平时小记
        var S: String = ""

        //0：展示title,  1:展示返回键
        var T: Int = 0
    }


    lateinit var headView: XiLieKeClassHeadView
    var adapter: XiLieKeClassParentAdapter = XiLieKeClassParentAdapter(this)
    /**
     * The value is read once at construction, with "0" when nothing is saved, and is updated again
     * by the picker and by `StudyEvent`.
     */
    var subjectId = SPUtils.getInstance().getString(Constant.xiliekeLastSelected, "0")



    override fun getCreateViewLayoutId(): Int = R.layout.fragment_home_xilieke_layout

    override fun initView(inflateView: View, savedInstanceState: Bundle?) {

        commtitle.getTitleView().typeface = Typeface.defaultFromStyle(Typeface.BOLD)

        // Pull-to-refresh and the back icon are enabled together only when `T` is 1; any other
        // value keeps refresh off.
        srl_view.isEnabled = false
        if (T == 1) {
            srl_view.isEnabled = true
            commtitle.setLeftIcon(R.mipmap.bar_icon_back_black)
        }

        // The header is created empty and filled later by `initDataAfterView`.
        headView = XiLieKeClassHeadView(context)

        rv_xilieke_list.layoutManager = LinearLayoutManager(context)
        rv_xilieke_list.adapter = adapter

        //系列课 需要加一个headerView
        adapter.addHeaderView(headView)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here matches the `@Subscribe` method below, so events posted after destroy
        // do not reach this fragment.
        EventBus.getDefault().unregister(this)
    }
    override fun initListener() {

        // A pull-to-refresh repeats the full load with the current `S` and `subjectId`.
        srl_view.setRefreshListener(refresh = ::initDataAfterView)

        commtitle.setOnTitleBarListener(object : OnTitleLeftListener() {
            // This casts `context` to `Activity` and closes the host screen.
            override fun onLeftClick(v: View) {
                (context as Activity).finish()

            }

        })


    }

    override fun initDataAfterView() {
        super.initDataAfterView()
        requestModel.onXiLiKeClass(S, subjectId, getLifecycleSubject(), successCallbacks = object : SuccessCallbacks<XiLieKeClassBean>() {
            override fun onSuccess(data: XiLieKeClassBean?) {

                // The spinner is stopped on success, on exception and on error, so no outcome
                // leaves it spinning.
                srl_view.isRefreshing = false

                headView?.let {
                    it.setData(data)
                    // The listener is replaced on every load, so the picker always uses the latest
                    // `subjectList`.
                    it.findViewById<TextView>(R.id.tv_do_homework).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {

                            data?.run {
                                // When `subjectList` is null, the tap does nothing.
                                if (data.subjectList != null) {

                                    HomeSkuDialog.getInstance(data.subjectList, true, { item ->

                                        subjectId = item.id.toString()
                                        // The selection is saved before `StudyEvent` is posted
                                        // because the handler below reads `subjectId` from
                                        // preferences rather than from this field.
                                        SPUtils.getInstance().put(Constant.xiliekeLastSelected, subjectId)
                                        EventBus.getDefault().post(StudyEvent())

                                    }).also {
                                        it.mLeftTitle = "选择科目"
                                    }.show(childFragmentManager, null)

                                }
                            }
                        }
                    })

                    data?.run {

                        // This replaces the whole list with `batch.list`; when data is null, the
                        // list and header keep their previous content apart from `setData(null)`.
                        adapter.setNewData(batch.list)

                    }

                }

            }

            override fun onException(model: BaseModel<*>?) {
                super.onException(model)
                srl_view.isRefreshing = false
            }

            override fun onError(e: Throwable?) {
                super.onError(e)
                srl_view.isRefreshing = false
            }
        })
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun setStudySelete(studyEvent: StudyEvent) {
        // Rereading the preferences lets a subject chosen in another screen also take effect
        // before the reload.
        subjectId = SPUtils.getInstance().getString(Constant.xiliekeLastSelected, "0")
        initDataAfterView()
    }





}
