/*
 * Wraps the PlaybackDownloader singleton to queue, start, pause and delete playback-video
 * downloads, and mirrors their progress into the MyAllFileDbBean table through greenDAO. One
 * shared instance is built in the companion object, which initialises the downloader with the app
 * context before getInstance can return it. startDownLoad and queryLoadingList attach one observer
 * per task id, and its callbacks feed downLoadFinish, which marks matching rows finished and posts
 * a refresh event. The query methods read only the current user's finished rows, where finished
 * means state 5 with source type 3, or state 32 with source type 2.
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
import com.zalrerex.sdk.offline.PlaybackDownloader
import com.zalrerex.sdk.offline.http.PreDownLoad
import com.zalrerex.sdk.offline.mode.DownloadInfoMode

import org.greenrobot.eventbus.EventBus
import org.greenrobot.greendao.query.WhereCondition

class HtVideoDownLoadUtils: VideoDownLoad() {

    companion object VideoDownLoadUtils {

        const val Tag = "HtVideoDownLoadUtils"

        /**
         * The apply block runs once during class initialisation, so the downloader is initialised
         * before any caller can reach the instance.
         */
        private val instance: HtVideoDownLoadUtils = HtVideoDownLoadUtils().apply {
            PlaybackDownloader.getInstance().init(KanDianApp.appContext)
        }

        fun getInstance() = instance
    }

    override fun deleteDownload(tfCourseId: String) {
        // 删除本地数据库数据
        val questionResultList = DbHelper.mDaoSession.myAllFileDbBeanDao.queryBuilder()
                .where(MyAllFileDbBeanDao.Properties.TfCourseId.eq(tfCourseId))
                .list()
        // Rows are deleted only for the logged-in user, and the cached files are deleted only if
        // every row for the id was that user's. For example, with 3 rows of which 2 match, num
        // ends at 2, not 3, so the rows go but the files stay for the other user's record.
        if (questionResultList.isNotEmpty()) {
            var num = 0
            questionResultList.forEach {
                // userId is turned into a string to compare with loginUserId, and a null row never
                // matches.
                if (it?.loginUserId == LoginUserInfoHelper.getUserInfo().userId.toString()) {
                    DbHelper.mDaoSession.myAllFileDbBeanDao.delete(it)
                    Log.i(Tag, "$tfCourseId#删除数据库数据")
                    num++
                }
            }
            if (num == questionResultList.size) {
                // 删除缓存数据
                PlaybackDownloader.getInstance().deleteDownload(tfCourseId)
                Log.i(Tag, "$tfCourseId#删除本地缓存文件")
            }
        }
    }

    private fun removeObserver(liveId: String) {
        PlaybackDownloader.getInstance().removeObserver(liveId)
    }

    /**
     * 开始和暂停状态切换监听
     */
    override fun changeDownloadState(data: DownloadInfoMode) {
        val downLoadInfo = getDownLoadInfo(data.id)
        // State 5 only logs and state 1 pauses. Any other state, or null for an id the downloader
        // does not hold, calls startDownload.
        when (downLoadInfo?.state) {
            5 -> Log.i(Tag, "${data.title} 已下载完成")
            1 -> {
                PlaybackDownloader.getInstance().pauseDownload(data.id)
            }
            else -> PlaybackDownloader.getInstance().startDownload(data.id)
        }
    }

    /**
     * 暂停所有课程视频下载
     */
    override fun pauseAllTask() {
        PlaybackDownloader.getInstance().pauseAllDownload()
    }

    /**
     * 开始所有课程视频下载
     */
    override fun startAllTask() {
        PlaybackDownloader.getInstance().startAllDownLoad()
    }

    /**
     * 获取下载中的数据 非下载完成
     * @param dataLoadFinish
     */
    override fun queryLoadingList(dataLoadFinish: VideoDownloadQueryResultListener?, downloadProgress: VideoDownloadProgressListener?) {
        var timeLoadingList = PlaybackDownloader.getInstance().downloadList

        val downloadingList = ArrayList<DownloadInfoMode>()
        // Before adding a new observer, the old one for that id is removed, so calling this again
        // leaves one callback per task instead of stacking them.
        timeLoadingList.forEach {
            // 过滤完成的任务
            if (it.state != 5){
                // 将downloader 与observer 进行绑定，动态获取下载中的数据
                removeObserver(it.id)
                // Each update goes to downLoadFinish first and then to the caller's progress
                // listener.
                PlaybackDownloader.getInstance().addDownLoadObserver(it.id) { mode ->
                    downLoadFinish(mode)
                    downloadProgress?.invoke(mode)
                }
                downloadingList.add(it)
            }
        }
        // Tasks in state 5 are left out, and the listener is called even when the list is empty.
        dataLoadFinish?.invoke(downloadingList)
    }

    /**
     * 获取已结束任务
     */
    override fun queryFinishTask(): List<MyAllFileDbBean> {
        val query = DbHelper.getInstance().allFileDbBeanDao.queryBuilder()
        // Rows matching the finished condition for the current user are grouped by RoundId, so the
        // result holds one row per round rather than every file.
        val sql = "((${MyAllFileDbBeanDao.Properties.DownloadState.columnName} = 5 " +
                "and ${MyAllFileDbBeanDao.Properties.SourceType.columnName} = 3) " +
                "or (${MyAllFileDbBeanDao.Properties.DownloadState.columnName} = 32 " +
                "and ${MyAllFileDbBeanDao.Properties.SourceType.columnName} = 2)) and " +
                "${MyAllFileDbBeanDao.Properties.LoginUserId.columnName} = ${LoginUserInfoHelper.getUserInfo().userId} " +
                "group by ${MyAllFileDbBeanDao.Properties.RoundId.columnName}"
        Log.i(Tag, "sql:$sql")
        // StringCondition puts the raw text after WHERE, which is how the group by clause reaches
        // the query.
        val where = query.where(WhereCondition.StringCondition(sql))
        return where.list()
    }

    /**
     * 是否含有下载任务
     */
    override fun hasDownLoadTask(): Boolean {
        // True if any entry is null or not in state 5. An empty download list gives false.
        return PlaybackDownloader.getInstance().downloadList.filter {
            it == null || it.state != 5
        }.size > 0
    }

    /**
     * 开始下载
     * @param infoMode
     */
    override fun startDownLoad(infoMode: DownloadInfoMode, downloadProgress: VideoDownloadProgressListener?) {
        // For an id the downloader already holds in state 5, the user's rows for that id are set
        // to state 5, a toast is shown, and nothing is appended. Ids the downloader does not hold
        // go straight to appending.
        if (PlaybackDownloader.getInstance().containsID(infoMode.id)) {
            val downLoadInfo = getDownLoadInfo(infoMode.id)
            if (downLoadInfo != null && downLoadInfo.state == 5) {
                val dbFinishData = DbHelper.getInstance().allFileDbBeanDao.queryBuilder()
                        .where(MyAllFileDbBeanDao.Properties.LoginUserId.eq(LoginUserInfoHelper.getUserInfo().userId),
                                MyAllFileDbBeanDao.Properties.TfCourseId.eq(infoMode.id))
                        .list()
                Log.i(Tag, "${Gson().toJson(dbFinishData)} \n ${Gson().toJson(infoMode)}")
                if (dbFinishData.isNotEmpty()) {
                    dbFinishData.forEach {
                        it?.downloadState = 5
                        DbHelper.getInstance().allFileDbBeanDao.update(it)
                    }
                }
                Toast.makeText(KanDianApp.appContext, "当前视频已完成缓存", Toast.LENGTH_SHORT).show()
                return
            }
            // A running task (state 1) is not appended again; every other known state falls
            // through and is re-appended.
            if (getDownLoadInfo(infoMode.id)?.state == 1) {
                Toast.makeText(KanDianApp.appContext, "当前视频正在下载", Toast.LENGTH_SHORT).show()
                return
            }
        }
        // The observer is replaced before appending so that updates from this task reach this
        // caller's listener once.
        PlaybackDownloader.getInstance()?.run {
            removeObserver(infoMode.id.toString())
            addDownLoadObserver(infoMode.id.toString()) { mode ->
                Log.i(Tag, "#${mode.id} #${mode.title} #${mode.state}")
                downloadProgress?.invoke(mode)
                downLoadFinish(mode)
            }
            // The append result arrives through the listener, and startDownload runs only in
            // success, so a failed append never starts a download.
            appendDownloadTask(infoMode.token, infoMode.id, null, null,
                    object : PreDownLoad.OnappendDownloadListener {
                        override fun success() {
                            Log.i(Tag, "#${infoMode.title}#视频开始缓存")
                            // With no listener, the user sees a toast. Otherwise the listener gets
                            // infoMode as the caller passed it, not a fresh state from the
                            // downloader.
                            if (downloadProgress == null){
                                Toast.makeText(KanDianApp.appContext, "视频已开始下载", Toast.LENGTH_SHORT).show()
                            }else{
                                downloadProgress.invoke(infoMode)
                            }
                            startDownload(infoMode.id.toString())
                        }

                        override fun fail(code: Int, msg: String?) {
                            Log.e(Tag, "${infoMode.title}下载失败 error >>> $code $msg}")
                            if (downloadProgress == null){
                                Toast.makeText(KanDianApp.appContext, "视频下载失败，请重新尝试", Toast.LENGTH_SHORT).show()
                            }else{
                                downloadProgress.invoke(infoMode)
                            }
                        }
                    })
        }
    }

    override fun dbVideoFinishData(courseId: String): MyAllFileDbBean? {
        // This uses the same finished condition as queryFinishTask, but binds courseId through the
        // ? placeholder. It returns the first match, or null if none.
        val sql = "((${MyAllFileDbBeanDao.Properties.DownloadState.columnName} = 5 " +
                "and ${MyAllFileDbBeanDao.Properties.SourceType.columnName} = 3) " +
                "or (${MyAllFileDbBeanDao.Properties.DownloadState.columnName} = 32 " +
                "and ${MyAllFileDbBeanDao.Properties.SourceType.columnName} = 2)) and " +
                "${MyAllFileDbBeanDao.Properties.LoginUserId.columnName} = ${LoginUserInfoHelper.getUserInfo().userId} and " +
                "${MyAllFileDbBeanDao.Properties.CourseId.columnName} = ?"
        val questionList = DbHelper.getInstance().allFileDbBeanDao.queryBuilder()
                .where(WhereCondition.StringCondition(sql, courseId))
                .list()
        return if (questionList.isNotEmpty()) questionList[0] else null
    }

    /**
     * 获取下载进度数据
     * @param liveId
     */
    private fun getDownLoadInfo(liveId: String): DownloadInfoMode? {
        // Only ids the downloader holds are looked up. An unknown id gives null, which callers
        // treat as neither finished nor running.
        return if (PlaybackDownloader.getInstance().containsID(liveId)) {
            PlaybackDownloader.getInstance().getDownLoadInfo(liveId)
        } else null
    }

    /**
     * 插入回放视频下载数据到数据库
     */
    override fun insertDB(data: MyAllFileDbBean) {
        val findList = DbHelper.getInstance().allFileDbBeanDao.queryBuilder()
                .where(MyAllFileDbBeanDao.Properties.LoginUserId.eq(LoginUserInfoHelper.getUserInfo().userId),
                        MyAllFileDbBeanDao.Properties.CourseId.eq(data.courseId))
                .list()
        Log.i(Tag, Gson().toJson(findList))
        // A row is inserted only when the user has none for this courseId, so repeated calls do
        // not add duplicates. An existing row is left unchanged even if data differs.
        if (findList.isNullOrEmpty() || findList[0] == null) {
            DbHelper.getInstance().allFileDbBeanDao.insert(data)
        }
    }

    /**
     * 查询当前章已结束任务
     */
    override fun queryModuleList(roundId: Int): List<MyAllFileDbBean> {
        // This keeps the finished condition but has no grouping, so every finished row of the
        // round is returned.
        val sql = "((${MyAllFileDbBeanDao.Properties.DownloadState.columnName} = 5 " +
                "and ${MyAllFileDbBeanDao.Properties.SourceType.columnName} = 3) " +
                "or (${MyAllFileDbBeanDao.Properties.DownloadState.columnName} = 32 " +
                "and ${MyAllFileDbBeanDao.Properties.SourceType.columnName} = 2)) and " +
                "${MyAllFileDbBeanDao.Properties.LoginUserId.columnName} = ${LoginUserInfoHelper.getUserInfo().userId} and " +
                "${MyAllFileDbBeanDao.Properties.RoundId.columnName} = $roundId"
        val resultList = DbHelper.getInstance().allFileDbBeanDao.queryBuilder()
                .where(WhereCondition.StringCondition(sql))
                .list()
        return resultList
    }

    /**
     * 下载完成
     * @param infoMode
     */
    internal fun downLoadFinish(infoMode: DownloadInfoMode) {
        // Updates in any state other than 5 are ignored. Only the user's source-type-3 rows for
        // the id are set to state 5, position 100 and the current time, and updateInTx writes them
        // in one transaction. The refresh event is posted even when no row matched.
        if (infoMode.state == 5) {
            Toast.makeText(KanDianApp.appContext, "${infoMode.title}缓存完成", Toast.LENGTH_SHORT).show()
            val questionResultList = DbHelper.mDaoSession.myAllFileDbBeanDao.queryBuilder()
                    .where(MyAllFileDbBeanDao.Properties.TfCourseId.eq(infoMode.id),
                            MyAllFileDbBeanDao.Properties.SourceType.eq(3),
                            MyAllFileDbBeanDao.Properties.LoginUserId.eq(LoginUserInfoHelper.getUserInfo().userId))
                    .list()
            if (questionResultList.isNotEmpty()) {
                questionResultList.forEach {
                    it.downloadState = 5
                    it.downloadPosition = 100L
                    it.finishData = System.currentTimeMillis()
                }
                DbHelper.mDaoSession.myAllFileDbBeanDao.updateInTx(questionResultList)
            }
            EventBus.getDefault().post(MyMaterialActivity.MyMaterialRefreshEvent())
        }
    }
}
