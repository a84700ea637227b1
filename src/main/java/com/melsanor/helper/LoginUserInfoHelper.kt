/*
 * Stores the logged-in user as JSON under the USERINFO preference key and reads it back. Saving
 * and resetting both rebuild ServiceGenerator and rerun LoginInOutHelper.initUser, so the shared
 * request fields follow the stored user.
 */
package com.melsanor.helper

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.SPUtils
import com.melsanor.comm_core.net.ServiceGenerator
import com.melsanor.entity.LoginUserInfo

object LoginUserInfoHelper {

    const val USERINFO = "USERINFO"

    fun saveUserInfo(userInfo: LoginUserInfo) {
        SPUtils.getInstance().put(USERINFO, GsonUtils.toJson(userInfo))
        ServiceGenerator.reset()
        LoginInOutHelper.initUser()
    }

    // May be null when no user is stored
    fun getUserInfo() = GsonUtils.fromJson(SPUtils.getInstance().getString(USERINFO, ""),LoginUserInfo::class.java)

    fun reset() {
        SPUtils.getInstance().put(USERINFO, "")
        ServiceGenerator.reset()
        LoginInOutHelper.initUser()
    }

    fun isLogin(): Boolean {
        // The parsed object is checked before userId is read, so an absent user ends the check
        // early. Each getUserInfo call parses the preference again.
        return ObjectUtils.isNotEmpty(getUserInfo()) && ObjectUtils.isNotEmpty(getUserInfo().userId)
    }


}
