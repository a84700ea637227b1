package com.melsanor.kan_dian.ui.download.iml

import com.melsanor.helper.LoginUserInfoHelper
import com.melsanor.kan_dian.db.MyAllFileDbBeanDao
import com.melsanor.kan_dian.db.utils.DbHelper
import io.reactivex.Observable

class VideoDownLoad {
    /**
     * The update runs only once the returned Observable is subscribed. Every matching row gets the
     * same playPosition.
     */
    fun updatePlayPosition(courseId: String, time: Long): Observable<Void> {
        return Observable.create { emitter ->
            // Fails early when courseId is not numeric
            val lesId = courseId.toString()?.toLong()
            // Rows are matched on both course and logged-in user, so other accounts' positions on
            // this device stay unchanged.
            DbHelper.getInstance().allFileDbBeanDao.queryBuilder()
                    .where(MyAllFileDbBeanDao.Properties.CourseId.eq(courseId),
                            MyAllFileDbBeanDao.Properties.LoginUserId.eq(LoginUserInfoHelper.getUserInfo().getUserId()))
                    .list()?.forEach {
                        if (it != null) {
                            it.playPosition = time
                            DbHelper.getInstance().allFileDbBeanDao.update(it)
                        }
                    }
        }
    }
}
