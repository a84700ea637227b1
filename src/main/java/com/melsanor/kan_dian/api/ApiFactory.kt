/*
 * Wraps the service that ServiceGenerator builds for RestApi in app-level calls. Each call shows a
 * loading view over the top activity, awaits a Deferred BaseModel response, and turns errors into
 * toasts, callbacks or a null result. There are two styles: getHome with callbacks runs through
 * request on a GlobalScope main-thread coroutine, while the suspend functions return the response
 * data or null in the caller's own coroutine. All calls go through one shared api held by a lazily
 * created singleton.
 */
package com.melsanor.kan_dian.api

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.melsanor.comm_core.net.BaseModel
import com.melsanor.comm_core.net.ServiceGenerator
import com.melsanor.comm_core.utils.CommonUtils
import com.melsanor.comm_core.weight.ViewLoading
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.download.FileBean
import com.melsanor.kan_dian.ui.home.bean.BannerBean
import com.melsanor.kan_dian.ui.home.bean.DJBean
import com.melsanor.kan_dian.ui.home.bean.EvaluateBean
import com.melsanor.kan_dian.ui.home.bean.PayBackBean
import java.net.UnknownHostException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ApiFactory {
    /**
     * Built once per ApiFactory, so the service is fetched again only after release lets
     * getInstance build a new instance.
     */
    private val api = ServiceGenerator.getService(RestApi::class.java)

    companion object {

        @Volatile
        private var instance: ApiFactory? = null

        // Double-checked locking: the outer check skips the lock once an instance exists, and the
        // inner check stops two threads that both saw null from each building one. @Volatile makes
        // the write visible to other threads.
        fun getInstance(): ApiFactory {
            if (instance == null) {
                synchronized(ApiFactory::class) {
                    if (instance == null) {
                        instance = ApiFactory()
                    }
                }
            }
            return instance!!
        }
    }

    /**
     * Clears only the shared reference. Callers that still hold this object keep a working api.
     */
    fun release() {
        instance = null
    }


    /**
     * Returns at once. The result or error message arrives later through the callbacks on the main
     * thread.
     */
    fun getHome(success: (BannerBean) -> Unit, exception: (String) -> Unit) =
            request({ api.getBannerHome() }, success, exception)

    suspend fun getHome(): BannerBean? {
        try {
            // Shown before the request and dismissed in finally, so it closes after success, a
            // handled error, or a rethrown cancellation.
            ViewLoading.show(ActivityUtils.getTopActivity())
            val await = api.getBannerHome().await()
            // Only shows a toast for a non-zero code and does not throw, so data is still returned
            // even when the server reported an error.
            chechResult(await)
            return await.data
        } catch (e: UnknownHostException) {
            ToastUtils.showShort(R.string.str_no_net_prompts)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // An exception whose toString is exactly "Canceled" is dropped silently. Any other
            // shows its message.
            if (e.toString() != "Canceled") {
                ToastUtils.showShort(e.message)
            }
        } finally {
            ViewLoading.dismiss(ActivityUtils.getTopActivity())
        }
        // Reached only after one of the catch branches handled an error.
        return null
    }

    /**
     * 执行请求
     * @param result 请求操作
     * @param success 成功返回结果
     * @param exception 失败回调
     */
    private fun <T> request(result: () -> Deferred<BaseModel<T>>, success: (T) -> Unit, exception: (String) -> Unit) {

        // Not tied to any lifecycle. The Main dispatcher makes both callbacks run on the main
        // thread.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                ViewLoading.show(ActivityUtils.getTopActivity())
                val deferred = result()
                val coroutineResponse = deferred.await()

                // Code 0 means success. For any other code, msg is passed on as a string, which
                // becomes "null" if msg is null.
                if (coroutineResponse.code == 0) {
                    success(coroutineResponse.data)
                } else {
                    exception(coroutineResponse.msg.toString())
                }
            } catch (e: UnknownHostException) {
                exception(CommonUtils.getString(R.string.str_no_net_prompts))
            } catch (e: Exception) {
                // Unlike the suspend variants, every exception, cancellation included, goes to the
                // callback as its toString text.
                exception(e.toString())
            } finally {
                ViewLoading.dismiss(ActivityUtils.getTopActivity())
            }

        }

    }

    /**
     * 点击事件上传
     * @param page 页面名称
     * @param event 事件名称
     * @param parameter 参数
     */
    suspend fun getClickEvent(page: String, event: String, parameter: String) {
        // No loading view and no catching: any exception from await reaches the caller.
        api.getClickEvent(page, event, parameter).await()
    }


    /**
     * 提交保证金订单
     * @param courseId 课程id
     * @param source 来源
     * @param amount 金额
     * @param type 支付方式
     *
     */
    suspend fun commitDJOrder(courseId: String, source: String, amount: String, type: String = "WechatH5"): PayBackBean? {
        // Follows the same show, await, check and dismiss pattern as getHome. Type defaults to
        // "WechatH5" when the caller omits it.
        try {
            ViewLoading.show(ActivityUtils.getTopActivity())
            val await = api.commitDJ(courseId, source, amount, type).await()
            chechResult(await)
            return await.data
        } catch (e: UnknownHostException) {
            ToastUtils.showShort(R.string.str_no_net_prompts)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            if (e.toString() != "Canceled") {
                ToastUtils.showShort(e.message)
            }
        } finally {
            ViewLoading.dismiss(ActivityUtils.getTopActivity())
        }
        return null
    }

    /**
     * 检查返回结果
     */
    private fun chechResult(await: BaseModel<*>) {
        // BaseModel treats code 0 as success here, matching request.
        if (await.code != 0) {
            ToastUtils.showShort(await.msg)
        }
    }


    /**
     * 获取保证金信息
     *
     */
    suspend fun getDepositInfo(courseid: String): DJBean? {
        try {
            ViewLoading.show(ActivityUtils.getTopActivity())
            // A null result means a network or other error that was already shown as a toast.
            val await = api.getDepositInfo(courseid).await()
            chechResult(await)
            return await.data
        } catch (e: UnknownHostException) {
            ToastUtils.showShort(R.string.str_no_net_prompts)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            if (e.toString() != "Canceled") {
                ToastUtils.showShort(e.message)
            }
        } finally {
            ViewLoading.dismiss(ActivityUtils.getTopActivity())
        }
        return null
    }

    /**
     * 老师评价
     * @param stuId 学生ID
     * @param courseId 课程id
     * @param type 类型
     * @param star 星星数量
     * @param comment 评价内容
     * @param any 附加参数
     */
    suspend fun getTeacherEvaluate(stuId: String, courseId: String, type: Int, star: Int, comment: String, any: String): EvaluateBean? {
        try {
            ViewLoading.show(ActivityUtils.getTopActivity())
            // The star count and comment text are passed through unchecked.
            val await = api.getTeacherEvaluate(stuId, courseId, type, star, comment, any).await()
            chechResult(await)
            return await.data
        } catch (e: UnknownHostException) {
            ToastUtils.showShort(R.string.str_no_net_prompts)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            if (e.toString() != "Canceled") {
                ToastUtils.showShort(e.message)
            }
        } finally {
            ViewLoading.dismiss(ActivityUtils.getTopActivity())
        }
        return null
    }

    /**
     * 获取课程资料
     */
    suspend fun getMaterial(courseid: Int, stuId: String): FileBean? {
        try {
            ViewLoading.show(ActivityUtils.getTopActivity())
            // Unlike the other calls here, the course id is sent as an Int.
            val await = api.getMaterial(courseid, stuId).await()
            chechResult(await)
            return await.data
        } catch (e: UnknownHostException) {
            ToastUtils.showShort(R.string.str_no_net_prompts)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            if (e.toString() != "Canceled") {
                ToastUtils.showShort(e.message)
            }
        } finally {
            ViewLoading.dismiss(ActivityUtils.getTopActivity())
        }
        return null
    }

    /**
     * 执行请求并统一处理加载框和异常
     */
    private inline fun beginRequest(show: Boolean = true, realCall: () -> Unit) {
        try {
            // The show flag only controls showing. The finally block always dismisses, so with
            // show=false it still closes any loading view on the top activity.
            if (show) ViewLoading.show(ActivityUtils.getTopActivity())
            realCall()
        } catch (e: UnknownHostException) {
            ToastUtils.showShort(R.string.str_no_net_prompts)
        } catch (e: Exception) {
            if (e.toString() != "Canceled") {
                ToastUtils.showShort(e.message)
            }
        } finally {
            ViewLoading.dismiss(ActivityUtils.getTopActivity())
        }
    }


}
