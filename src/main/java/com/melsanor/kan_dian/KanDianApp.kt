/*
 * Sets up the application process. The Application is stored as a global context in every process.
 * Then, only in the main process, it installs MultiDex, may start IM, push and the request fields,
 * and configures toasts, the analytics channel, activity title bars, the Aria downloader, the
 * WebView data directory and the database. The main process is the one whose name, looked up by
 * its own pid, equals the package name. Other code reaches the context through the companion's
 * appContext or through getApp.
 */
package com.melsanor.kan_dian

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.webkit.WebView

import androidx.multidex.MultiDex

import com.arialyy.aria.core.Aria
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.meituan.android.walle.WalleChannelReader
import com.melsanor.comm_core.utils.CommonUtils
import com.melsanor.comm_core.weight.commtitle.CommTitleView
import com.melsanor.comm_core.weight.commtitle.OnTitleLeftListener
import com.melsanor.helper.LoginInOutHelper
import com.melsanor.kan_dian.api.Constant
import com.melsanor.kan_dian.db.utils.DbHelper
import com.melsanor.kan_dian.push.Jpush
import com.melsanor.kan_dian.ui.im.IMUtils
import com.melsanor.melsanor_live_sdk.MelsanorLiveSdk
import com.umeng.commonsdk.UMConfigure

class KanDianApp : Application() {
    override fun onCreate() {
        super.onCreate()
        // Assigned before the main-process check, so appContext is set even in secondary processes
        // that return early below.
        appContext = this
        if (!isAppMainProcess) {
            return
        }
        MultiDex.install(this)
        initSdk()
        initToast()
        //初始化渠道信息
        initChannel()
        registerActivityLifecycle()
        // 初始化
        Aria.init(this)
        // 设置最大下载任务数
        Aria.get(this).downloadConfig.maxTaskNum = 10
        // 全局设置下载速度
        Aria.get(this).downloadConfig.maxSpeed = 0
        // setDataDirectorySuffix exists only from Android P. Because of the early return, it is
        // reached only in the main process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //每个进程使用不同的路径，后缀为进程名
            WebView.setDataDirectorySuffix(Application.getProcessName())
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //每个进程使用不同的路径，后缀为进程名
            WebView.setDataDirectorySuffix(Application.getProcessName())
        }
        //初始化数据库
        DbHelper.setDatabase()

    }

    /**
     * IM, push and the shared request fields are set up only when the Constant.ISREAD preference
     * is true. It defaults to false, and otherwise this does nothing.
     */
    fun initSdk() {
        if (SPUtils.getInstance().getBoolean(Constant.ISREAD, false)) {
            IMUtils.init(this, IMUtils.appId)
            //注册极光推送
            Jpush.initJpush(this)
            LoginInOutHelper.initUser()

        }

    }

    /**
     * 判断是否是主进程
     * 防止第三方SDK初始化多次
     */
    private val isAppMainProcess: Boolean
        get() {
            // Any exception during the lookup falls through to the final true, so the process is
            // treated as main.
            try {
                val pid = Process.myPid()
                val process = getAppNameByPID(this, pid)

                // An empty name means no running process matched this pid, and that case also
                // counts as main.
                return if (TextUtils.isEmpty(process)) {
                    true
                } else process == AppUtils.getAppPackageName()

            } catch (e: Exception) {
                e.printStackTrace()
            }

            return true

        }

    /**
     * 根据进程pid获取进程名
     *
     * @param context 上下文
     * @param pid     进程pid
     * @return 进程名
     */
    private fun getAppNameByPID(context: Context, pid: Int): String {
        // Walks the running processes until one has the given pid and returns its name. If the
        // list runs out first, it returns an empty string.
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val processes = manager.runningAppProcesses
        val iterator = processes.iterator()
        var processInfo: ActivityManager.RunningAppProcessInfo
        do {
            if (!iterator.hasNext()) {
                return ""
            }
            processInfo = iterator.next()
        } while (processInfo.pid != pid)
        return processInfo.processName
    }

    private fun initSunLandLive() {
        // Passes three host names to the live SDK singleton.
        MelsanorLiveSdk.getInstance().setHost("live.service.example", "video.service.example", "liveim.service.example")
    }

    private fun registerActivityLifecycle() {
        this.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            //监测到页面创建
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                // Only activities whose view tree holds the commtitle id are changed. That view is
                // cast to CommTitleView, its title is made bold, and its left button finishes the
                // activity.
                if (activity.findViewById<View>(com.melsanor.kandian_lib.R.id.commtitle) != null) {
                    (activity.findViewById<View>(com.melsanor.kandian_lib.R.id.commtitle) as CommTitleView).let {
                        it.getTitleView().typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                        it.setOnTitleBarListener(object : OnTitleLeftListener() {
                            override fun onLeftClick(v: View) {
                                activity.finish()
                            }
                        })
                    }
                }
            }

            //监测到页面不可以用了，准备开始销毁
            override fun onActivityDestroyed(activity: Activity) {

            }

            //监测到页面被遮盖
            override fun onActivityPaused(activity: Activity) {

            }

            //监测到页面恢复显示
            override fun onActivityResumed(activity: Activity) {

            }

            //监测到页面数据开始被保存
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

            }

            //监测到页面开始显示
            override fun onActivityStarted(activity: Activity) {

            }

            //监测到页面消失了
            override fun onActivityStopped(activity: Activity) {

            }

        })
    }

    private fun initToast() {
        // Centres toasts with no offset and sets the background and text colours on ToastUtils'
        // default maker.
        ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0)
        ToastUtils.getDefaultMaker().setBgColor(Color.parseColor("#a0000000"))
        ToastUtils.getDefaultMaker().setTextColor(CommonUtils.getColor(R.color.white))
    }

    //初始化渠道信息
    private fun initChannel() {
        UMConfigure.setLogEnabled(false)
        // The channel is read from the installed package, and the fixed fallback name is used when
        // none is found. Analytics logging is switched off before init.
        var channel = WalleChannelReader.getChannel(applicationContext)
        if (TextUtils.isEmpty(channel)) {
            channel = "kandian_yun"
        }
        UMConfigure.init(this, null, channel, UMConfigure.DEVICE_TYPE_PHONE, "")

    }

    companion object {
        /**
         * Because this is lateinit, reading it before onCreate assigns it throws
         * UninitializedPropertyAccessException.
         */
        lateinit var appContext: Context
        var stuId: String? = null

    }

    /**
     * Returns the same context held in the companion's appContext.
     */
    fun getApp(): Context {
        return appContext
    }
}
