/*
 * Wraps the Tencent IM SDK as one shared object, and init must run first. It sets up TUIKit with
 * the isShowRead flag and a listener that, on forced logout or an expired signature, shows a toast
 * and posts LoginOutEntity so subscribers end the session. loginIm then signs in and uploads the
 * stored user avatar, and loginOut signs out. The current IM id is kept only through getImid and
 * setImid, which loginIm does not touch.
 */
package com.melsanor.kan_dian.ui.im

import android.content.Context
import com.blankj.utilcode.util.ToastUtils
import com.melsanor.comm_core.helper.EventBusHelper
import com.melsanor.helper.LoginOutEntity
import com.melsanor.helper.LoginUserInfoHelper
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMSDKConfig
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import com.tencent.qcloud.tim.uikit.TUIKit
import com.tencent.qcloud.tim.uikit.base.IMEventListener
import com.tencent.qcloud.tim.uikit.config.CustomFaceConfig
import com.tencent.qcloud.tim.uikit.config.GeneralConfig
import com.tencent.qcloud.tim.uikit.utils.ToastUtil

/**
 * 腾讯云IM
 */

object IMUtils {

     var IMTitle = ""

    // 腾讯云SDK appid（占位值）
     val appId = 0

    // 1：已经登录，2：登录中
    var STATE_LOGIN = 1
    var STATE_LOGINING = 2
    //当前登录IMId
    private var imid: String = ""
    fun getImid(): String {
        return imid
    }

    fun setImid(imid: String) {
        this.imid = imid
    }


    /**
     * 登录腾讯IM
     * @param id IM 的账号
     * @param userSig 校验账号密钥
     */
    fun loginIm(id: String, userSig: String?) {
        // The avatar upload runs only after a successful login, and its own result is ignored.
        V2TIMManager.getInstance().login(id, userSig, object : V2TIMCallback {
            override fun onSuccess() {
                //上传用户头像
                V2TIMManager.getInstance().setSelfInfo(V2TIMUserFullInfo()
                        .apply {
                            faceUrl = LoginUserInfoHelper.getUserInfo().avatar
                        }, object : V2TIMCallback {
                    override fun onSuccess() {

                    }

                    override fun onError(code: Int, desc: String?) {
                    }

                })
            }

            override fun onError(p0: Int, p1: String?) {
                // Only the SDK's description text is shown; the error code is dropped.
                ToastUtils.showLong("IM 登录失败  $p1")
            }
        })
    }

    fun init(context: Context, appid: Int) {
        val cs = TUIKit.getConfigs()
        // Replaces the SDK settings with a default V2TIMSDKConfig before TUIKit.init reads them.
        cs.sdkConfig=V2TIMSDKConfig()
        cs.customFaceConfig = CustomFaceConfig()
        val generalConfig = GeneralConfig()
        generalConfig.isShowRead = true
        cs.generalConfig = generalConfig
        TUIKit.init(context, appid, cs);
        // Registered right after TUIKit.init. Both expiry cases are handled the same way.
        TUIKit.addIMEventListener(object : IMEventListener() {
            override fun onForceOffline() {
                ToastUtil.toastShortMessage("登录过期，请重新登录")
                EventBusHelper.post(LoginOutEntity())
            }

            override fun onUserSigExpired() {
                ToastUtil.toastShortMessage("登录过期，请重新登录")
                EventBusHelper.post(LoginOutEntity())
            }
        })

    }

    fun loginOut() {
        // Logout success and failure are both ignored, so callers get no signal either way.
        V2TIMManager.getInstance().logout(object : V2TIMCallback{
            override fun onSuccess() {
            }

            override fun onError(code: Int, desc: String?) {
            }

        })
    }

}
