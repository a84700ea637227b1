/*
 * Decides where the app goes after launch, first requiring agreement to the user terms. Once the
 * stored agreement flag is set, it uploads the device, requests storage permissions and, whether
 * they are granted or denied, opens MainActivity for a logged-in user or LoginActivity otherwise
 * after a short delay.
 */
package com.melsanor.kan_dian

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import com.blankj.utilcode.util.SPUtils
import com.melsanor.SuccessCallbacks
import com.melsanor.comm_core.utils.rx.rxjava.RxJavaUtils
import com.melsanor.helper.LoginUserInfoHelper
import com.melsanor.kan_dian.api.Constant
import com.melsanor.kan_dian.base.KTActivity
import com.melsanor.kan_dian.dialog.PrivateDialog
import com.melsanor.kan_dian.ui.login.LoginActivity
import com.yanzhenjie.permission.AndPermission
import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject

class SplashActivity : KTActivity() {
    override fun getCreateViewLayoutId() = R.layout.activity_splash

    override fun initView(inflateView: View, savedInstanceState:Bundle?) {
        delayEnterNextCla()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so it applies to the views created there.
        setTheme(R.style.KanDian_App)
        super.onCreate(savedInstanceState)
        // When the launch only brought an existing task to the front, this instance finishes and
        // onCreate returns at once.
        if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0) {
            finish()
            return
        }
    }

    override fun initListener() {

    }

    private fun delayEnterNextCla() {
        val toMainActivity = {
            RxJavaUtils.delay(1, Consumer<Long> {
                //登录跳转MainActivity，未登录跳转LoginActivity
                if (LoginUserInfoHelper.isLogin()) startActivity(MainActivity::class.java) else startActivity(
                    LoginActivity::class.java
                )
                // finish runs after either start call, so back never returns to the splash.
                finish()
            })
        }
        val requestPermission = {
            //上传设备
            requestModel.userDevice(
                PublishSubject.create<Lifecycle.Event>(),
                object : SuccessCallbacks<String>() {
                    override fun onSuccess(data: String) {

                    }
                })

            //动态权限检测
            AndPermission.with(this)
                .runtime()
                .permission(
                    "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.READ_EXTERNAL_STORAGE"
                )
                .onGranted {
                    //申请权限成功 检测跳转
                    toMainActivity()
                }
                .onDenied {
                    //申请权限失败 直接跳转
                    toMainActivity()
                }.start()
        }
        //检测用户是否同意协议
        if (SPUtils.getInstance().getBoolean(Constant.ISREAD)) {
            requestPermission()
        } else {
            PrivateDialog.getInstance("用户协议和隐私政策","暂不使用","同意","")
                .setOnLeftClick(object :PrivateDialog.onLeftClick{
                    override fun onLeft() {
                        finish()
                    }
                })
                .setOnRightClick(object:PrivateDialog.onRightClick{
                    // Agreeing stores the flag so later launches skip the dialog, initialises the
                    // SDKs, and only then continues to the permission step; declining finishes the
                    // activity.
                    override fun onRight() {
                        SPUtils.getInstance().put(Constant.ISREAD,true)
                        (application as KanDianApp).initSdk()
                        requestPermission()
                    }
                })
                .show(supportFragmentManager,null)
        }

    }
}
