/*
 * Settings screen that toggles a stored background-playback flag, shows and clears the app cache
 * size, and runs account logout or account deletion. Each action opens a TwoButtonDialog, and the
 * dialog's callback does the work. On success, logout and deletion both clear the local login and
 * IM sessions, close this screen and MainActivity, and open LoginActivity. The playback flag is
 * stored in SPUtils under Constant.BACKPLAY, and setCheck draws the matching icon.
 */
package com.melsanor.kan_dian.ui.my

import android.os.Bundle
import android.view.View

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.CleanUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.melsanor.SuccessCallbacks
import com.melsanor.comm_core.helper.hasNetWorkConection
import com.melsanor.comm_core.utils.CommonUtils
import com.melsanor.helper.LoginInOutHelper
import com.melsanor.kan_dian.MainActivity
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.api.Constant
import com.melsanor.kan_dian.base.KTActivity
import com.melsanor.kan_dian.dialog.TwoButtonDialog
import com.melsanor.kan_dian.entity.NullEntity
import com.melsanor.kan_dian.ui.im.IMUtils
import com.melsanor.kan_dian.ui.login.LoginActivity
import com.tencent.imsdk.v2.V2TIMManager
import kotlinx.android.synthetic.main.activity_setting.*

import java.util.Locale

class SettingActivity:KTActivity() {
    override fun initListener() {
        // A missing key reads as true, so playback starts enabled. The click lambda below captures
        // this local copy and keeps it in step with the stored value.
        var isCheck = SPUtils.getInstance().getBoolean(Constant.BACKPLAY,true)
        setCheck(isCheck)
        tv_setting_video.setOnClickListener {
            // The new value is written before the local flag flips, so both hold the same state by
            // the time the icon is redrawn.
            SPUtils.getInstance().put(Constant.BACKPLAY, !isCheck)
            isCheck = !isCheck
            setCheck(isCheck)
        }
        tv_setting_qchc.setOnClickListener {
            val instance =TwoButtonDialog.getInstance("确定","取消","是否清除缓存?")
            instance.setOnLeftClick(object :TwoButtonDialog.onLeftClick{
                override fun onLeft() {
                    CleanUtils.cleanInternalCache()
                    // Recomputes the label right after clearing so it shows the size of the
                    // emptied cache directory.
                    setCache()
                }

            })
            instance.show(supportFragmentManager,null)
        }

        tv_setting_logout.setOnClickListener {
            val instance =TwoButtonDialog.getInstance("确定","取消","是否退出")
            instance.setOnLeftClick(object :TwoButtonDialog.onLeftClick{
                override fun onLeft() {
                    // Connectivity is checked only before sending; when offline, the user gets a
                    // toast and no local state changes.
                    if (hasNetWorkConection()){
                        requestModel.onLogOut(lifecycleSubject, object : SuccessCallbacks<NullEntity>() {
                            override fun onSuccess(entity: NullEntity) {
                                // These teardown steps run only from the success callback. The IM
                                // SDK logout gets a null callback, and both this screen and
                                // MainActivity are closed before the login screen opens.
                                LoginInOutHelper.onLoginOut()
                                IMUtils.loginOut()
                                V2TIMManager.getInstance().logout(null)
                                finish()
                                ActivityUtils.finishActivity(MainActivity::class.java)
                                startActivity(LoginActivity::class.java)
                            }
                        })
                    }else{
                        ToastUtils.showShort(instance.getString(R.string.str_no_net_prompts))
                    }

                }

            })
            instance.show(supportFragmentManager,null)
        }
        setOnClick(tv_my_delete){
            deleteUserInfo()
        }

    }

    private fun deleteUserInfo() {
        val twoBtnPopup = TwoButtonDialog.getInstance("取消", "确认",
                "请仔细确认：注销行为将会清除您在我们平台的所有个人信息，详细信息请参考隐私政策中的相关条款，注销行为是不可逆的，请慎重考虑！")
        // The button labels are passed in the opposite order from the other dialogs, and the
        // deletion request is bound to the right-hand callback.
        twoBtnPopup.setOnRightClick(object : TwoButtonDialog.onRightClick {
            override fun onRight() {
                // The dialog is dismissed before the request starts. Unlike logout, no
                // connectivity check comes first, and the success path repeats the logout
                // teardown.
                twoBtnPopup.dismiss()
                requestModel.deleteUserInfo(lifecycleSubject, object : SuccessCallbacks<Any>() {
                    override fun onSuccess(entity: Any) {
                        LoginInOutHelper.onLoginOut()
                        IMUtils.loginOut()
                        V2TIMManager.getInstance().logout(null)
                        finish()
                        ActivityUtils.finishActivity(MainActivity::class.java)
                        startActivity(LoginActivity::class.java)
                    }
                })
            }
        })
        twoBtnPopup.setOnLeftClick(object : TwoButtonDialog.onLeftClick {
            override fun onLeft() {
                twoBtnPopup.dismiss()
            }
        })

        twoBtnPopup.show(supportFragmentManager, "")
    }

    fun setCheck(isCheck: Boolean){
        val drawable = CommonUtils.getDrawable(if (isCheck) R.mipmap.ic_setting_video_open else R.mipmap.ic_setting_video_close)
        // setCompoundDrawables draws with the drawable's own bounds, so they must be set to its
        // minimum size or the icon would have zero size.
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        tv_setting_video.setCompoundDrawables(null,null,drawable,null)
    }

    override fun initView(inflateView: View, savedInstanceState: Bundle?) {
        setCache()
    }

    // Shows the size of the app cache directory in megabytes
    fun setCache(){
        // For example, 5,242,880 bytes gives 5242880/1024/1024 = 5.0 and shows "5.0M"; some
        // default locales print a comma as the decimal separator.
        tv_setting_cache.text = String.format(Locale.getDefault(),"%.1fM",
                FileUtils.getLength (Utils.getApp().cacheDir)/1024f/1024f)
    }

    override fun getCreateViewLayoutId(): Int =R.layout.activity_setting
}
