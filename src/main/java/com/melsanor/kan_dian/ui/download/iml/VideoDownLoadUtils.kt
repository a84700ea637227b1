/*
 * Connects the offline download manager to a local table of downloaded files. The table holds one
 * row per file, filtered by the logged-in user and a source type. Start, pause and delete calls go
 * to the manager, and each one also inserts, updates or removes the matching rows. Every observer
 * registered here sends the manager's progress to updateDbData. That method writes state and
 * percent back to the table and forwards them to an optional callback taking live id, state and
 * percent. State 32 is treated as finished, 4 as downloading, 8 is reported after a pause and 16
 * after a failure.
 */
package com.melsanor.kan_dian.ui.download.iml

import android.util.Log
import android.widget.Toast

import com.google.gson.Gson
import com.melsanor.helper.LoginUserInfoHelper
import com.melsanor.kan_dian.KanDianApp
import com.melsanor.kan_dian.db.MyAllFileDbBeanDao
import com.melsanor.kan_dian.db.utils.DbHelper
import com.melsanor.kan_dian.ui.download.MyMaterialActivity
import com.melsanor.kan_dian.ui.download.bean.MyAllFileDbBean
import com.melsanor.melsanor_live_sdk.offline.DownloadInfoMode
import com.melsanor.melsanor_live_sdk.offline.OfflineManager
import com.melsanor.melsanor_live_sdk.offline.listener.DownLoadObserver
import com.melsanor.melsanor_live_sdk.offline.listener.OfflineListener
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.PlatformInitParam

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import org.greenrobot.eventbus.EventBus

/**
 * 说明：下载管理工具类
 */
class VideoDownLoadUtils {

    /**
     * The single instance is built when the companion is first touched, and that same step
     * initializes the offline manager with the application context, so the manager is ready before
     * any method here runs.
     */
    companion object {
        private val instance: VideoDownLoadUtils
        const val Tag = "VideoDownLoadUtils"

        init {
            instance = VideoDownLoadUtils()
            OfflineManager.getInstance().init(KanDianApp.appContext, 10)
        }

        fun getInstance() = instance

    }


    /**
     * 暂停下载
     */
    fun pauseDownload(liveId: String) {
        OfflineManager.getInstance().pauseDownload(liveId)
    }

    /**
     * 删除下载
     */
    fun deleteDownload(liveId: String) {
        // The manager task is removed first. Then every row with this id, source type 2 and the
        // current user is deleted in one transaction.
        OfflineManager.getInstance().deleteDownload(liveId)
        val list = DbHelper.getInstance().allFileDbBeanDao.queryBuilder().where(
                MyAllFileDbBeanDao.Properties.Id.eq(liveId),
                MyAllFileDbBeanDao.Properties.SourceType.eq(2),
                MyAllFileDbBeanDao.Properties.LoginUserId.eq(LoginUserInfoHelper.getUserInfo().userId)
        ).list()
        if (list.isNotEmpty()) {
            DbHelper.getInstance().allFileDbBeanDao.deleteInTx(list)
        }
    }


    /**
     * 移除下载观察者
     */
    fun removeObserver(liveId: String){
        OfflineManager.getInstance().removeObserver(liveId)
    }

    /**
     * 改变下载状态
     */
    fun changeDownloadState(myAllFileDbBean: MyAllFileDbBean, downloadProgress: ((liveId: String, downloadState: Int, percent:Int) -> Unit)?) {
        // Toggles a download. A finished item is only logged, and the callback is not called. A
        // downloading item is paused and reported as 8 with percent -1. Any other state is
        // reported as 4 and then handed to startDownLoad, which may call the callback again, for
        // example with 16 on failure.
        val downloadState = OfflineManager.getInstance().getDownloadState(myAllFileDbBean.id.toString())
        if (downloadState == 32){
            Log.i(Tag,"${myAllFileDbBean.courseName} 已下载完成")
            return
        }
        if (downloadState == 4) {
            pauseDownload(myAllFileDbBean.id.toString())
            downloadProgress?.invoke(myAllFileDbBean.id.toString(), 8 , -1)
        } else {
            downloadProgress?.invoke(myAllFileDbBean.id.toString(),4, -1)
            startDownLoad(myAllFileDbBean, downloadProgress)
        }

    }

    /**
     * 查询下载中的数据
     * downloadProgress 数据变化回调
     * dataLoadFinish 数据库数据加载回调
     */
    fun queryLoadingList(dataLoadFinish: ((dataList: List<MyAllFileDbBean>) -> Unit)?, downloadProgress: ((liveId: String, downloadState: Int, percent: Int) -> Unit)?) {

        // Reads every unfinished row of source type 2 for the current user. This query runs on the
        // caller's thread, before the Rx chain starts.
        val list: MutableList<MyAllFileDbBean> = DbHelper.getInstance().allFileDbBeanDao.queryBuilder().where(
                MyAllFileDbBeanDao.Properties.DownloadState.notEq(32),
                MyAllFileDbBeanDao.Properties.SourceType.eq(2),
                MyAllFileDbBeanDao.Properties.LoginUserId.eq(LoginUserInfoHelper.getUserInfo().userId)
        ).list()
        Log.i(Tag, "queryLoadingList>>> ${Gson().toJson(list)}")
        // subscribeOn the main thread, so the per-row manager lookups and observer registration
        // run there.
        Observable.fromIterable(list)
                .subscribeOn(AndroidSchedulers.mainThread())
                .map({
                    // 更新状态
                    it.downloadState = OfflineManager.getInstance().getDownloadState(it.id.toString())
                    val info = OfflineManager.getInstance().getDownLoadInfo(it.id.toString())
                    if (info != null) {
                        Log.i(Tag, "${it.courseName}下载信息：${Gson().toJson(info)}")
                        // Percent is finish × 100 / totalSize, so 50 of 200 gives 25. A total of 0
                        // gives 0 instead of dividing by zero.
                        var percent = if (info.totalSize != 0L) {
                            (info.finish * 100) / info.totalSize
                        } else {
                            0L
                        }
                        it.totalSize = info.totalSize
                        it.downloadPosition = info.finish
                        // This overwrites the previous assignment, so downloadPosition ends up
                        // holding the percent (25 in the example above), not the byte count. These
                        // changes stay on the in-memory objects and are not saved.
                        it.downloadPosition = percent.toInt().toLong()
                    }
                    Log.i(Tag, "myAllFileDbBean>>> ${Gson().toJson(it)}")
                    // 观察下载状态
                    // 移除指定下载任务的相关观察者，防止重复添加多个无效观察者。
                    OfflineManager.getInstance().removeObserver(it.id.toString())
                    // Later progress for this item goes through updateDbData with the same
                    // callback the caller passed in.
                    OfflineManager.getInstance().addDownLoadObserver(it.id.toString(), object : DownLoadObserver {
                        override fun onDownLoadInfoChange(mode: DownloadInfoMode) {
                            updateDbData(mode, downloadProgress)
                        }
                    })
                    return@map it
                }).collect({ mutableListOf<MyAllFileDbBean>() }, { t1: MutableList<MyAllFileDbBean>, t2: MyAllFileDbBean -> t1.add(t2) })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            Log.i(Tag, "查询结果>>> ${Gson().toJson(it)}")
                            // The rows arrive as one collected list, with their refreshed state
                            // and percent.
                            dataLoadFinish?.invoke(it ?: mutableListOf())
                        },
                        {
                            // On error only a log entry is written, and dataLoadFinish is not
                            // called.
                            Log.e("DownLoadListActivity", "error:${Gson().toJson(it)}")
                        }
                )

    }


    /**
     * 开始下载
     */
    fun startDownLoad(myAllFileDbBean: MyAllFileDbBean, downloadProgress: ((liveId: String, downloadState: Int, percent:Int) -> Unit)?) {
        // The existing row is looked up by courseId, not by id, and only the first match is used.
        val downloadState = OfflineManager.getInstance().getDownloadState(myAllFileDbBean.id.toString())
        val bean = DbHelper.getInstance().allFileDbBeanDao.queryBuilder().where(
                MyAllFileDbBeanDao.Properties.CourseId.eq(myAllFileDbBean.courseId),
                MyAllFileDbBeanDao.Properties.SourceType.eq(2),
                MyAllFileDbBeanDao.Properties.LoginUserId.eq(LoginUserInfoHelper.getUserInfo().userId)
        ).list().let {
            if (it.isEmpty()) null else it[0];
        }

        // Already finished. If no row exists, one is inserted as finished at 100 with a timestamp.
        // Without a callback the user sees a toast; with one, the callback gets 32 and 100.
        if (downloadState == 32) {
            if (bean != null){
                if (downloadProgress == null){
                    Toast.makeText(KanDianApp.appContext, "当前视频已下载完成", Toast.LENGTH_SHORT).show()
                } else {
                    downloadProgress.invoke(myAllFileDbBean.id.toString(), 32,100)
                }
            } else {
                myAllFileDbBean.finishData = System.currentTimeMillis()
                myAllFileDbBean.downloadState = 32
                myAllFileDbBean.downloadPosition = 100
                DbHelper.getInstance().allFileDbBeanDao.insert(myAllFileDbBean)
                if (downloadProgress == null){
                    Toast.makeText(KanDianApp.appContext, "当前视频已下载完成", Toast.LENGTH_SHORT).show()
                } else {
                    downloadProgress.invoke(myAllFileDbBean.id.toString(), 32,100)
                }
            }
            return
        }
        // Already downloading. If a row exists, the method returns, with a toast only when there
        // is no callback. If not, a row at 0 percent is inserted and the method falls through to
        // restart the download.
        if (downloadState == 4) {
            if (bean != null){
                if (downloadProgress == null) {
                    Toast.makeText(KanDianApp.appContext, "当前视频正在下载", Toast.LENGTH_SHORT).show()
                }
                return
            }
            myAllFileDbBean.downloadPosition = 0
            myAllFileDbBean.downloadState = 4
            DbHelper.getInstance().allFileDbBeanDao.insert(myAllFileDbBean)
            // This toast shows whether or not a callback was given. If there is no callback,
            // success() shows the same toast again.
            Toast.makeText(KanDianApp.appContext, "视频已开始下载", Toast.LENGTH_SHORT).show()
        }

        // The parameters come from the row's own fields, so sign, partnerId and ts must already be
        // set on it.
        val platformInitParam = PlatformInitParam(myAllFileDbBean.sign,
                myAllFileDbBean.partnerId,
                myAllFileDbBean.id,
                myAllFileDbBean.userId,
                "--",
                myAllFileDbBean.userRole,
                myAllFileDbBean.userAvatar,
                myAllFileDbBean.ts)

        Log.i(Tag, "开始下载 >>> ${Gson().toJson(platformInitParam)}")

        val offlineManager = OfflineManager.getInstance()
        if (offlineManager == null) {
            return
        }

        // The host set is chosen by the video source string. Any value other than "Yingshi" uses
        // the second set.
        if ("Yingshi" == myAllFileDbBean.getVideoSource()) {
            offlineManager.setHost("live.partner.example", "video.partner.example", "liveim.partner.example")
        } else {
            offlineManager.setHost("live.main.example", "video.main.example", "liveim.main.example")
        }
        // totalSize is only filled in on the bean in memory. It is saved only if success() later
        // inserts this bean.
        val downLoadInfo = offlineManager.getDownLoadInfo(myAllFileDbBean.id.toString())
        if (downLoadInfo != null){
            myAllFileDbBean.totalSize = downLoadInfo.totalSize
        }
        // Any observer already registered under this live id is removed before the new one is
        // added, so only one callback is active.
        offlineManager.removeObserver(platformInitParam.liveId.toString())
        offlineManager.addDownLoadObserver(platformInitParam.liveId.toString(), object : DownLoadObserver {
            override fun onDownLoadInfoChange(mode: DownloadInfoMode) {
                updateDbData(mode, downloadProgress)
            }
        })
        // On success the row is looked up again. It may have been inserted above, and in that case
        // it is updated to 4 rather than inserted a second time.
        offlineManager.startDownload(platformInitParam, object : OfflineListener {
            override fun success() {
                val bean = DbHelper.getInstance().allFileDbBeanDao.queryBuilder().where(
                        MyAllFileDbBeanDao.Properties.CourseId.eq(myAllFileDbBean.courseId),
                        MyAllFileDbBeanDao.Properties.SourceType.eq(2),
                        MyAllFileDbBeanDao.Properties.LoginUserId.eq(LoginUserInfoHelper.getUserInfo().userId)
                ).list().let {
                    if (it.isEmpty()) null else it[0];
                }
                Log.i(Tag, "${myAllFileDbBean.courseName}视频开始缓存")
                if (bean == null) {
                    myAllFileDbBean.downloadState = 4
                    DbHelper.mDaoSession.myAllFileDbBeanDao.insert(myAllFileDbBean)
                } else {
                    bean.downloadState = 4
                    DbHelper.mDaoSession.myAllFileDbBeanDao.update(bean)
                }
                if (downloadProgress == null) {
                    Toast.makeText(KanDianApp.appContext, "视频已开始下载", Toast.LENGTH_SHORT).show()
                } else {
                    downloadProgress?.invoke(myAllFileDbBean.id.toString(), 4, -1)
                }

            }

            // On failure the row is left as it is. The user gets a toast, or the callback gets 16
            // with percent -1.
            override fun fail(s: String?, ex: Exception?) {
                Log.e(Tag, "${myAllFileDbBean.courseName}下载失败 error >>> $s ${Gson().toJson(ex)}")
                if (downloadProgress == null) {
                    Toast.makeText(KanDianApp.appContext, "视频下载失败，请重新尝试", Toast.LENGTH_SHORT).show()
                } else {
                    downloadProgress?.invoke(myAllFileDbBean.id.toString(), 16, -1)
                }
            }
        })

    }

    /**
     * 更新数据库数据库数据
     */
    internal fun updateDbData(mode: DownloadInfoMode, downloadProgress: ((liveId: String, downloadState: Int, percent:Int) -> Unit)?) {
        // The refresh event is posted for a finished download even when no matching row exists.
        if (mode.state == 32){
            EventBus.getDefault().post(MyMaterialActivity.MyMaterialRefreshEvent())
        }
        // A null liveId skips the update. A non-numeric liveId makes toLong throw.
        mode.liveId?.toLong()?.let { liveId ->
            val list = DbHelper.mDaoSession.myAllFileDbBeanDao.queryBuilder().where(
                    MyAllFileDbBeanDao.Properties.Id.eq(liveId),
                    MyAllFileDbBeanDao.Properties.SourceType.eq(2),
                    MyAllFileDbBeanDao.Properties.LoginUserId.eq(LoginUserInfoHelper.getUserInfo().userId)
            ).list()
            if (list.isNotEmpty()) {
                for (loadData in list) {
                    loadData.downloadState = mode.state
                    // Same percent rule as in queryLoadingList: finish × 100 / totalSize, or 0
                    // when the total is 0.
                    loadData.downloadPosition = if (mode.totalSize == 0L) {
                        0L
                    } else {
                        mode.finish * 100 / mode.totalSize
                    }
                    // finishData is stamped on every progress update, not only when the download
                    // completes.
                    loadData.finishData = System.currentTimeMillis()
                }
                DbHelper.mDaoSession.myAllFileDbBeanDao.updateInTx(list)
                val percent = if (mode.totalSize == 0L) 0L else mode.finish * 100 / mode.totalSize
                // The callback fires only when at least one row matched. The percent is narrowed
                // from Long to Int.
                downloadProgress?.invoke(mode.liveId, mode.state, percent.toInt())
            }
        }
    }

    /**
     * 检测当前是否有正在或等待中的下载任务
     */
    fun hasDownLoadTask(): Boolean {
        // The between condition includes both ends, so states 0 through 16 count, including paused
        // (8) and failed (16) rows. Finished rows (32) do not count.
        val count = DbHelper.getInstance().allFileDbBeanDao.queryBuilder().where(
                MyAllFileDbBeanDao.Properties.DownloadState.between(0, 16),
                MyAllFileDbBeanDao.Properties.SourceType.eq(2),
                MyAllFileDbBeanDao.Properties.LoginUserId.eq(LoginUserInfoHelper.getUserInfo().userId)
        ).buildCount().count()
        return count > 0
    }


    /**
     * 移除所有下载任务观察者
     */
    fun removeAllDownLoadObserver(){
        // Observers only come back when queryLoadingList or startDownLoad runs again.
        OfflineManager.getInstance().removeAllObserver()
    }

    /**
     * 获取下载信息
     */
    fun getDownLoadInfo(liveId: String): DownloadInfoMode? = OfflineManager.getInstance().getDownLoadInfo("" + liveId)

    /**
     * 更新播放进度
     */
    fun updatePlayPosition(courseId: String, time: Long) {
        // A courseId that is not numeric throws here, before any query runs.
        val dbCourseId = courseId.toLong()

        // There is no source type filter here, so a row of any source type matching courseId and
        // user qualifies. Only the first one is updated.
        val list = DbHelper.getInstance().allFileDbBeanDao.queryBuilder().where(
                MyAllFileDbBeanDao.Properties.CourseId.eq(courseId),
                MyAllFileDbBeanDao.Properties.LoginUserId.eq(LoginUserInfoHelper.getUserInfo().userId)
        ).list().let {
            if (it.isEmpty()) null else it[0];
        }

        if (list != null) {
            // The stored value is time × 1000, so 90 becomes 90000.
            list.playPosition = (time * 1000L)
            DbHelper.getInstance().allFileDbBeanDao.update(list)
        }
    }

}
