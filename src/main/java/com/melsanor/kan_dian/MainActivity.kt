/*
 * Hosts the app's five main tabs in a bottom navigation bar and reacts to EventBus events.
 * initView and onNewIntent both select the tab named by the DefaultTabIndex extra. initListener
 * shows the notification dialog, styles the status bar and checks for a newer app version. The
 * subscribers toggle the floating live entry (group_live), set the unread dot on the message tab
 * and upload viewing logs.
 */
package com.melsanor.kan_dian

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.melsanor.SuccessCallbacks
import com.melsanor.comm_core.helper.EventBusHelper
import com.melsanor.comm_core.helper.setGone
import com.melsanor.comm_core.helper.setVisible
import com.melsanor.comm_core.weight.navigation.CommNavigationBarView
import com.melsanor.kan_dian.base.KTActivity
import com.melsanor.kan_dian.chat.MessageFragment
import com.melsanor.kan_dian.dialog.AppUpdataDialog
import com.melsanor.kan_dian.entity.AppUpdata
import com.melsanor.kan_dian.evevt.ExitCursorLogEvent
import com.melsanor.kan_dian.evevt.LiveEvent
import com.melsanor.kan_dian.evevt.MainNoReadEvent
import com.melsanor.kan_dian.evevt.StudyEvent
import com.melsanor.kan_dian.push.NotificationDialog
import com.melsanor.kan_dian.ui.HomeFragment
import com.melsanor.kan_dian.ui.aq.AnswerQuestionFragment
import com.melsanor.kan_dian.ui.home.activity.SysMsgActivity
import com.melsanor.kan_dian.ui.live.VideoPlayActivity
import com.melsanor.kan_dian.ui.my.MyFragment
import com.melsanor.kan_dian.ui.study.StudyFragment
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : KTActivity() {

    companion object {
        const val DefaultTabIndex: String = "DefaultTabIndex"
    }


    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always fall outside the two-second window.
     */
    private var exitTime: Long = 0

    /**
     * tabs, normalIcon, selectIcon and fragments each hold five entries in the same order, so
     * index 3 is the message tab that setHintPoint and onNewIntent refer to.
     */
    private val tabs =
        arrayOf("首页", "学习", "知识答疑", "消息", "我的")

    private val normalIcon = intArrayOf(
        R.mipmap.ic_home_def,
        R.mipmap.ic_study_no_select,
        R.mipmap.ic_aq_no_select,
        R.mipmap.ic_message_no_select,
        R.mipmap.ic_my_def
    )

    private val selectIcon = intArrayOf(
        R.mipmap.ic_home_select,
        R.mipmap.ic_study_select,
        R.mipmap.ic_aq_select,
        R.mipmap.ic_message_select,
        R.mipmap.ic_my_select
    )

    /**
     * Fragments are created once with the activity; the message fragment gets a listener that
     * opens SysMsgActivity.
     */
    private val fragments: Array<Fragment> = arrayOf(
        HomeFragment(),
        StudyFragment(),
        AnswerQuestionFragment(),
        MessageFragment().apply {
            setEnterSystemMessageActListener {
                startActivity(SysMsgActivity::class.java, true)
            }
        },
        MyFragment()
    )


    override fun getCreateViewLayoutId() = R.layout.activity_main

    override fun initView(inflateView: View, savedInstanceState: Bundle?) {
        //获取跳转到的默认页
        val defaultTabIndex = intent.getIntExtra(DefaultTabIndex, 0)

        main_cnb.titleItems(tabs)
            .normalIconItems(normalIcon)
            .selectIconItems(selectIcon)
            .fragmentList(fragments.toList())
            .fragmentManager(supportFragmentManager)
            .onTabClickListener(object : CommNavigationBarView.OnTabClickListener {
                override fun onTabClickEvent(view: View, position: Int): Boolean {
                    // Tapping position 1, the study tab, posts a StudyEvent; the listener returns
                    // false for every position.
                    if (position == 1) {
                        EventBusHelper.post(StudyEvent());
                    }
                    return false
                }
            })
            .build()

        main_cnb.selectTab(defaultTabIndex)


    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        //获取跳转到的默认页
        val defaultTabIndex = intent?.getIntExtra(DefaultTabIndex, 0)
        Log.i(javaClass.simpleName, "onNewIntent>>>>>defaultTabIndex = $defaultTabIndex")
        defaultTabIndex?.let {
            main_cnb.selectTab(it)
            // Opening the message tab this way also clears its unread hint point.
            if (it == 3) {
                main_cnb.setHintPoint(3, false)
            }
        }
    }

    override fun initListener() {
        NotificationDialog.showDialog(this,supportFragmentManager)
        setIsImmersionBarEnabled()
        getMImmersionBar()!!
            .fitsSystemWindows(false)
            .transparentStatusBar()
            .autoDarkModeEnable(false)
            .navigationBarEnable(false).init()

        // The update dialog is shown only when the server reports hasNew == 1.
        requestModel.getAppVerson(lifecycleSubject, object : SuccessCallbacks<AppUpdata>() {
            override fun onSuccess(data: AppUpdata) {
                if (data.hasNew == 1) {
                    AppUpdataDialog.getInstance(data).show(supportFragmentManager, null)
                }
            }
        })
    }

    //点击两次退出程序
    override fun onBackPressed() {
        // Example: a press at time T shows the toast and stores T; a second press at T+1500 ms
        // falls inside the window and exits the app, while one at T+2500 ms shows the toast again
        // and restarts the window.
        if (System.currentTimeMillis() - exitTime > 2000) {
            ToastUtils.showLong("再按一次退出看点云课堂")
            exitTime = System.currentTimeMillis()
        } else {
            super.onBackPressed()
            AppUtils.exitApp()
        }
    }

    var liveE = LiveEvent()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(live: LiveEvent) {
        liveE = live
        // The live entry is shown only when the event is visible, has a positive course id and the
        // pager is on item 0; every other case hides it. The click listener is replaced on each
        // event so it opens the latest course.
        if (live.isShow && live.courseId > 0)
            if (main_cnb.getmViewPager().currentItem == 0) {
                setVisible(group_live)
                iv_live.setOnClickListener {
                    VideoPlayActivity.startVideoPlayActivityLocked(
                        live.courseId.toString(),
                        live.type.toString()
                    )
                }
            } else
                setGone(group_live)
        else
            setGone(group_live)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun showNoReadTips(event: MainNoReadEvent) {
        Log.i(javaClass.simpleName, "isHasMsg = " + event.isHasMsg)
        main_cnb.setHintPoint(3, event.isHasMsg)
    }


    override fun onResume() {
        super.onResume()
        // Returning while item 1 is current hides the live entry, which onEvent only shows on item
        // 0.
        if (main_cnb.getmViewPager().currentItem == 1)
            setGone(group_live)
    }

    /**
     * POSTING runs this on the thread that posted the event; it logs the event and forwards its
     * fields to onUpLoadLog, whose success callback does nothing.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    fun exitCursorLog(event: ExitCursorLogEvent) {
        Log.e(MainActivity::class.java.simpleName, "exitCursorLog >>>> ${Gson().toJson(event)}")
        requestModel.onUpLoadLog(
            event.shuidiId,
            event.courseId,
            event.currentTime,
            event.isLive,
            event.type,
            lifecycleSubject,
            object : SuccessCallbacks<Any>() {
                override fun onSuccess(data: Any) {
                }
            },
            event.leaveRoom,
            event.stuid
        )
    }
}
