/*
 * Declares what a backend for offline course-video downloads must provide: deleting, pausing and
 * resuming tasks, listing in-progress and finished records, and saving records. It also supplies
 * one shared routine that writes a playback position onto the matching database rows.
 */
package com.melsanor.kan_dian.ui.download.iml

import com.melsanor.helper.LoginUserInfoHelper
import com.melsanor.kan_dian.db.MyAllFileDbBeanDao
import com.melsanor.kan_dian.db.utils.DbHelper
import com.melsanor.kan_dian.ui.download.bean.MyAllFileDbBean
import com.zalrerex.sdk.offline.mode.DownloadInfoMode
import io.reactivex.Observable

abstract class VideoDownLoad {
    abstract fun deleteDownload(tfCourseId: String)

    abstract fun changeDownloadState(data: DownloadInfoMode)

    abstract fun pauseAllTask()

    abstract fun startAllTask()

    abstract fun queryLoadingList(dataLoadFinish: VideoDownloadQueryResultListener?, downloadProgress: VideoDownloadProgressListener?)

    abstract fun queryFinishTask(): List<MyAllFileDbBean>

    abstract fun hasDownLoadTask(): Boolean

    abstract fun startDownLoad(infoMode: DownloadInfoMode, downloadProgress: VideoDownloadProgressListener?)

    abstract fun dbVideoFinishData(courseId: String): MyAllFileDbBean?

    abstract fun insertDB(data: MyAllFileDbBean)

    abstract fun queryModuleList(roundId: Int): List<MyAllFileDbBean>

    /**
     * Nothing runs until the returned Observable is subscribed. It emits no items and completes
     * after every matching row is updated. Anything thrown inside create, such as the parse below,
     * reaches the subscriber as an error.
     */
    fun updatePlayPosition(courseId: String, time: Long): Observable<Void> {
        return Observable.create { emitter ->
            // Fails early when courseId is not numeric
            val lesId = courseId.toString()?.toLong()
            // Rows are matched on both course id and the logged-in user's id, so records that
            // different users keep for the same course stay separate.
            DbHelper.getInstance().allFileDbBeanDao.queryBuilder()
                    .where(MyAllFileDbBeanDao.Properties.CourseId.eq(courseId),
                            MyAllFileDbBeanDao.Properties.LoginUserId.eq(LoginUserInfoHelper.getUserInfo().userId))
                    .list()?.forEach {
                        if (it != null) {
                            it.playPosition = time
                            DbHelper.getInstance().allFileDbBeanDao.update(it)
                        }
                    }
            emitter.onComplete()
        }
    }
}
