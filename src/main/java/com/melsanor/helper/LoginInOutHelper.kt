/*
 * Keeps the map returned by HttpUtils.getHashMap() in step with the stored login. Login and logout
 * go through LoginUserInfoHelper, whose save and reset both call back into initUser. initUser
 * refills the device fields and adds or drops the user fields.
 */
package com.melsanor.helper

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.SPUtils
import com.melsanor.comm_core.net.HttpUtils
import com.melsanor.comm_core.utils.CommonUtils
import com.melsanor.entity.LoginUserInfo

object LoginInOutHelper {
    fun onLoginIn(userInfo: LoginUserInfo) {
        LoginUserInfoHelper.saveUserInfo(userInfo)
        // saveUserInfo has already run initUser, so this second call writes the same keys with the
        // same values.
        initUser()
    }

    fun onLoginOut() {
        LoginUserInfoHelper.reset()
    }

    fun initUser() {
        HttpUtils.getHashMap().put("platform", "2")
        HttpUtils.getHashMap().put("v", AppUtils.getAppVersionName())
        HttpUtils.getHashMap().put("uuid", CommonUtils.getUniqueID())
        HttpUtils.getHashMap()["registrationid"] = SPUtils.getInstance().getString("registrationid")
        if (LoginUserInfoHelper.isLogin()) {
            HttpUtils.getHashMap().put("userId", LoginUserInfoHelper.getUserInfo().userId.toString())
            HttpUtils.getHashMap().put("sessionKey", LoginUserInfoHelper.getUserInfo().sessionKey)
        } else {
            HttpUtils.getHashMap().remove("userId")
            HttpUtils.getHashMap().remove("sessionKey")
        }
    }

}
