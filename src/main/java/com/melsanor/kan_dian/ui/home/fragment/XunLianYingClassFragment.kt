/*
 * Shows a list that can be expanded, loaded through requestModel with the shared companion value
 * S, with a summary header, a header row holding a homework button, and a ranking shortcut.
 * initView builds the list, header and footer and assigns the lateinit header views, which
 * initListener and the load callback depend on. So initView must run before either of them.
 * initDataAfterView does the load and also runs again on pull to refresh and on each StudyEvent.
 * The companion values S, C and T are shared by every instance and have to be set before the
 * fragment is created.
 */
package com.melsanor.kan_dian.ui.home.fragment

import android.app.Activity
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.melsanor.SuccessCallbacks
import com.melsanor.comm_core.helper.setGone
import com.melsanor.comm_core.helper.setVisible
import com.melsanor.comm_core.utils.CommonUtils
import com.melsanor.comm_core.weight.commtitle.CommTitleView
import com.melsanor.comm_core.weight.commtitle.OnTitleLeftListener
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.base.KTFragment
import com.melsanor.kan_dian.evevt.StudyEvent
import com.melsanor.kan_dian.ui.home.activity.RankingListActivity
import com.melsanor.kan_dian.ui.home.adapter.XunLianYingAdapter
import com.melsanor.kan_dian.ui.home.bean.XunLianYingListBean
import com.melsanor.kan_dian.ui.home.view.MySwipeRefreshLayout
import com.melsanor.kan_dian.ui.home.view.XunLianYingClassHeadView
import com.melsanor.kan_dian.ui.qbank.work.QListActivity
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class XunLianYingClassFragment : KTFragment() {
    override fun initView(inflateView: View?, savedInstanceState: Bundle?) {
        requireView().findViewById<CommTitleView>(R.id.commtitle).titleView.typeface =
                Typeface.defaultFromStyle(Typeface.BOLD)

        // Pull to refresh is off by default and turned on only when T is 1, which also shows the
        // white back icon.
        requireView().findViewById<MySwipeRefreshLayout>(R.id.srl_view_xly).isEnabled = false
        if ( T==1){
            requireView().findViewById<CommTitleView>(R.id.commtitle).setLeftIcon(R.mipmap.bar_icon_back_white)
            requireView().findViewById<MySwipeRefreshLayout>(R.id.srl_view_xly).isEnabled = true
        }
        requireView().findViewById<RecyclerView>(R.id.rv_xunlianying_list).layoutManager = LinearLayoutManager(
                context
            )

        requireView().findViewById<RecyclerView>(R.id.rv_xunlianying_list).adapter = adapter

        // An empty 40dp footer that adds blank space below the last row.
        var view = View(context)
        view.minimumHeight = CommonUtils.dip2px(40F)
        adapter.addFooterView(view)

        //设置暂无数据页面
        adapter.setEmptyView(R.layout.view_empty,requireView().findViewById<RecyclerView>(R.id.rv_xunlianying_list))

        // The header is inflated against the RecyclerView's parent only for its layout params
        // (attachToRoot is false), then added to the adapter.
        var headView = layoutInflater.inflate(R.layout.head_xielieke_homework,requireView().findViewById<RecyclerView>(R.id.rv_xunlianying_list).parent as ViewGroup,false)
        tv_do_homework = headView.findViewById<View>(com.melsanor.yun.kandian.R.id.tv_do_homework)
        rl_lecheng_title = headView.findViewById<View>(R.id.rl_lecheng_title)
        adapter.addHeaderView(headView)
    }

    override fun initDataAfterView() {
        super.initDataAfterView()

        // Loads the list for S; the callback writes to views, so it relies on the view still
        // existing when the result arrives.
        requestModel.onXunLianYingClass(
            S,
            lifecycleSubject,
            object : SuccessCallbacks<XunLianYingListBean>() {
                override fun onSuccess(t: XunLianYingListBean?) {
                    // Stops the refresh spinner once data arrives.
                    requireView().findViewById<MySwipeRefreshLayout>(R.id.srl_view_xly).isRefreshing =
                            false

                    requireView().findViewById<XunLianYingClassHeadView>(R.id.headView).setData(t)

                    adapter.setDataFromNet(t?.list, true)
                    // Expands every group so that child rows count toward adapter positions before
                    // the scroll below.
                    adapter.expandAll()

                    // Scrolls only when day fits within the list; for example, day 3 with 5
                    // entries scrolls to adapter position 6, and day 6 with 5 entries does not
                    // scroll.
                    if (t?.day!! <= t.list.size) {
                        requireView().findViewById<RecyclerView>(R.id.rv_xunlianying_list).scrollToPosition(
                            t.day!! * 2
                        )
                    }

                    // A num of 0 hides the title row in the header; otherwise the row is shown and
                    // the homework button follows hasAssignments.
                    if (t.num==0){
                        showEmpty()
                    }else{
                        showLayout()
                        if (t.hasAssignments){
                            tv_do_homework.setVisible()
                        }else{
                            tv_do_homework.setGone()
                        }
                    }
                }
            })
    }


    /**
     * Both are assigned from the header in initView; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var rl_lecheng_title:View
    lateinit var tv_do_homework:View
    fun showEmpty() {
        rl_lecheng_title.setGone()
    }
    fun showLayout() {
        rl_lecheng_title.setVisible()
    }

    /**
     * Created with the fragment, so initView and the load callback work on the same instance.
     */
    var adapter =
            XunLianYingAdapter()

    override fun initListener() {

        requireView().findViewById<CommTitleView>(R.id.commtitle).setOnTitleBarListener(object : OnTitleLeftListener() {
            override fun onLeftClick(v: View?) {
                (context as Activity).finish()
            }
        })

        // A pull reruns the same load that fills the screen at startup.
        requireView().findViewById<MySwipeRefreshLayout>(R.id.srl_view_xly).setRefreshListener({
            initDataAfterView()
        })

        requireView().findViewById<ImageView>(R.id.iv_home_xunlianying_rank).setOnClickListener {
            startActivity(RankingListActivity::class.java)
        }

        // Closing hides both the ranking image and the close button for as long as this view
        // lives.
        requireView().findViewById<ImageView>(R.id.iv_home_xunlianying_rank_close).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.iv_home_xunlianying_rank).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.iv_home_xunlianying_rank_close).visibility = View.GONE
        }


        tv_do_homework.setOnClickListener {
            C
            S
            // S is parsed as an Int here, so it must hold a numeric string before this button is
            // tapped.
            QListActivity.id = S.toInt()
            QListActivity.isXly = true
            ActivityUtils.startActivity(QListActivity::class.java)
        }

    }


    /**
     * Delivered on the main thread, so the reload can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun setStudySelete(studyEvent: StudyEvent) {
        initDataAfterView()
    }

    override fun getCreateViewLayoutId(): Int {
        return R.layout.fragment_home_xunlianying_layout
    }

    companion object {
        var S: String = ""
        var C: String = ""
        var T: Int = 0
    }

}
