/*
 * Creates and reads download tasks for course files through the Aria download library, and all
 * callers share one instance. Each task carries a SingleFileBean saved as JSON in the entity's str
 * field. The JSON is written when a task is listed or created, and the query methods parse it back
 * to filter by classId or subjectName. getDownLoadData combines existing tasks with new entities
 * for a FileBean, and startTask either creates a task or acts on an existing one according to its
 * state.
 */
package com.melsanor.kan_dian.download

import android.content.Context
import android.os.Environment
import com.arialyy.aria.core.Aria
import com.arialyy.aria.core.download.DownloadEntity
import com.arialyy.aria.core.common.AbsEntity
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import java.io.File

class DownLoadManager private constructor() {

    /**
     * getDownLoadData clears and reuses this list on every call, so a list it returned earlier
     * changes on the next call.
     */
    protected var mList: MutableList<AbsEntity> = ArrayList()

    /**
     * File paths are this folder, a separator, the numeric file id and the file name, with nothing
     * between the last two.
     */
    private val CACHE_DIR = Environment.getExternalStorageDirectory().path + "/kandian"


    companion object {

      /**
       * It is created eagerly and the constructor is private, so every caller shares this instance
       * and its mList.
       */
      val instance: DownLoadManager = DownLoadManager()
    }

    //构建下载列表
    fun getDownLoadData(bean: FileBean): List<AbsEntity> {
        mList.clear()
        for(item in bean.list) {
            if (item == null) continue
            // An existing task is reused as it is, so its stored JSON keeps the metadata from when
            // it was first created, not this bean's.
            if (Aria.download(Utils.getApp()).taskExists(item.url)) {
                val entity = Aria.download(Utils.getApp()).getFirstDownloadEntity(item.url)
                mList.add(entity)
            } else {
                val entity = DownloadEntity()
                entity.fileName = item.file_name
                entity.url = item.url

                val singleBean = SingleFileBean()

                // The id is parsed as an Int, so leading zeros drop: id "007" with file_name
                // "a.pdf" gives ".../kandian/7a.pdf". A non-numeric id throws
                // NumberFormatException, and so do stuId and course.id below.
                val path = CACHE_DIR + File.separator + Integer.parseInt(item.id) + item.file_name
                singleBean.classId = Integer.parseInt(bean.stuId)
                singleBean.subjectId = bean.round.id
                singleBean.courseId = Integer.parseInt(bean.course.id)
                singleBean.fileId = Integer.parseInt(item.id)
                singleBean.date = System.currentTimeMillis().toString()
                singleBean.path = path
                singleBean.url = item.url
                singleBean.fileName = item.file_name
                singleBean.className = bean.packageX.name
                singleBean.courseName = bean.course.title
                singleBean.subjectName = bean.round.name

                // Storing the metadata on the entity lets later queries recover class, subject and
                // path from the task alone. These entities are only returned here and are not
                // created in Aria.
                entity.str = GsonUtils.toJson(singleBean)
                mList.add(entity)
            }
        }
       return mList
    }

    /**
     * 开始下载
     */
    fun startTask(context:Context, taskBean: SingleFileBean, action:(taskState:Int) ->Unit) {
        val target = Aria.download(Utils.getApp()).load(taskBean.url)
        // A new task gets its metadata JSON and is then created. An existing task is loaded by the
        // id of its first entity and handled according to its current state.
        if (!Aria.download(Utils.getApp()).taskExists(taskBean.url)) {
            val entity =  target.entity as DownloadEntity
            entity.fileName = taskBean.fileName
            entity.url = taskBean.url

            val singleBean = SingleFileBean()
            val path = CACHE_DIR + File.separator +taskBean.fileId + taskBean.fileName

            singleBean.classId = taskBean.classId
            singleBean.subjectId = taskBean.subjectId
            singleBean.courseId = taskBean.courseId
            singleBean.fileId = taskBean.fileId
            singleBean.date = System.currentTimeMillis().toString()
            singleBean.path = path
            singleBean.url = taskBean.url
            singleBean.fileName = taskBean.fileName
            singleBean.className = taskBean.className
            singleBean.courseName = taskBean.courseName
            singleBean.subjectName = taskBean.subjectName

            entity.str = GsonUtils.toJson(singleBean)
            File(CACHE_DIR).mkdirs()
            Aria.download(Utils.getApp()).load(taskBean.url)     //读取下载地址
                   .setFilePath(taskBean.path) //设置文件保存的完整路径
                   .setExtendField(entity.str).create()   //启动下载
        } else {
            val target = Aria.download(Utils.getApp()).load(Aria.download(Utils.getApp()).getFirstDownloadEntity(taskBean.url).id)
            // 按任务状态码处理：0 重新开始，1 已完成则打开，2/3 恢复，4 暂停
            when (target.taskState) {
                0 -> {
                    target.resume()
                    action(0)
                }
                1 ->{
                    // action runs before the detail screen opens with the bean's path, name and
                    // url.
                    action(1)
                    HandoutDetailActivity.show(context,taskBean.path,taskBean.fileName,taskBean.url)
                }
                2, 3 -> {
                    target.resume()
                    action(2)
                }
                4 -> {
                    target.stop()
                    action(4)
                }
                else ->{
                    // Any other state only resumes the task and does not call action.
                    target.resume()
                }
            }
        }

    }

    /**
     * 获取所有下载完成的学科
     */
    fun getDetailFile(classId:Int):List<SubjectBean>{
        val entityList: MutableList<SubjectBean> = ArrayList()
        // A null complete list gives an empty result. Entities without str are skipped because
        // their class cannot be read.
        val entityCompleteList: List<DownloadEntity> = Aria.download(Utils.getApp()).allCompleteTask ?: return entityList
        var list: MutableList<DownloadEntity> = ArrayList()
        for(entity in entityCompleteList) {
            if(entity == null || entity.str == null || entity.str.isBlank()) continue
            val fileBean = GsonUtils.fromJson(entity.str,SingleFileBean::class.java)
            if(fileBean.classId == classId){
                list.add(entity)
            }
        }

        // Counts files per subjectName. For example, completed files with subjects "Math", "Math"
        // and "Physics" give Math=2 and Physics=1.
        val map = HashMap<String,Int>()
        for(entity in list) {
            if(entity != null) {
                val bean = GsonUtils.fromJson(entity.str,SingleFileBean::class.java)
                val key = bean.subjectName
                val fileCount = map[key] ?: 0
                map.put(key,fileCount + 1)
            }
        }
        // Results follow HashMap iteration order, so subjects come back in no fixed order.
        for((subjectName, fileCount) in map) {
            val subjectBean = SubjectBean()
            subjectBean.fileCount = fileCount
            subjectBean.subjectName = subjectName
            entityList.add(subjectBean)
        }
        return entityList
    }

    /**
     * 获取该班级下载完成的文件数
     */

    fun getClassFileCount(classId: Int):Int{
        // Uses the same class filter as getDetailFile but returns only the count. A null complete
        // list gives 0.
        val entityCompleteList: List<DownloadEntity> = Aria.download(Utils.getApp()).allCompleteTask ?: return 0
        var list: MutableList<DownloadEntity> = ArrayList()
        for(entity in entityCompleteList) {
            if(entity == null || entity.str == null || entity.str.isBlank()) continue
            val fileBean = GsonUtils.fromJson(entity.str,SingleFileBean::class.java)
            if(fileBean.classId == classId){
                list.add(entity)
            }
        }
        return list.size
    }

    /**
     * 查询该学科下载完成的所有讲义
     */
    fun getSubjectAllFile(subjectName:String):List<AbsEntity>{
        // Filters completed tasks by subject name only, across all classes, and leaves out
        // entities whose state is 7.
        val entityCompleteList: List<DownloadEntity> = Aria.download(Utils.getApp()).allCompleteTask ?: return ArrayList()
        var list: MutableList<AbsEntity> = ArrayList()
        for(entity in entityCompleteList) {
            if(entity == null || entity.str == null || entity.str.isBlank()) continue
            val fileBean = GsonUtils.fromJson(entity.str,SingleFileBean::class.java)
            if(fileBean.subjectName != subjectName) continue
            if(entity.state != 7){
                list.add(entity)
            }

        }

        return list

    }

}
