/*
 * Shows a centered, dimmed dialog that previews the image at QResultActivity.shareImgPath and
 * shares that same file to WeChat friends or Moments through ShareSDK's OnekeyShare. The layout is
 * set up in onActivityCreated, where both share buttons route into onShare with a platform name.
 * The share result comes back through a listener that reports success, cancellation or failure as
 * a short toast.
 */
package com.melsanor.kan_dian.ui.qbank

import android.os.Bundle
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.onekeyshare.OnekeyShare
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments

import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.ToastUtils
import com.melsanor.comm_core.helper.BaseDialogHelper
import com.melsanor.comm_core.utils.rx.rxjava.RxJavaUtils
import com.melsanor.comm_core.utils.rx.rxjava.task.RxUITask
import com.melsanor.kan_dian.R

class QResultShareDialog :BaseDialogHelper() {
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The preview and the shared image both read the same static path, so whatever it holds
        // when this runs is what the user sees and what gets sent.
        view!!.findViewById<ImageView>(R.id.iv_qshare).setImageBitmap(ImageUtils.getBitmap(QResultActivity.shareImgPath))
        view!!.findViewById<ImageView>(R.id.iv_qshare_close).setOnClickListener {
            dismiss()
        }
        view!!.findViewById<TextView>(R.id.iv_qshare_wx).setOnClickListener {
            onShare(Wechat.NAME)
        }
        view!!.findViewById<TextView>(R.id.iv_qshare_pyq).setOnClickListener {
            onShare(WechatMoments.NAME)
        }
    }

    /**
     * Builds an image-only OnekeyShare for one platform name and opens it against the hosting
     * activity; nothing here dismisses this dialog, so it stays open while sharing.
     */
    private fun onShare(platform:String){
        val oks = OnekeyShare().apply {
            setImagePath(QResultActivity.shareImgPath)
            setPlatform(platform)
            setCallback(object : PlatformActionListener {
                override fun onComplete(p0: Platform?, p1: Int, p2: HashMap<String, Any>?) {
                    // Each callback hands its message (分享成功 succeeded, 取消分享 cancelled, 分享失败
                    // failed) to an RxUITask, so the toast is shown through
                    // RxJavaUtils.doInUIThread rather than on the thread that delivered the
                    // result.
                    RxJavaUtils.doInUIThread(object : RxUITask<String?>("分享成功") {
                        override fun doInUIThread(t: String?) {
                            ToastUtils.showShort(t)
                        }
                    })
                }

                override fun onCancel(p0: Platform?, p1: Int) {
                    RxJavaUtils.doInUIThread(object : RxUITask<String?>("取消分享") {
                        override fun doInUIThread(t: String?) {
                            ToastUtils.showShort(t)
                        }
                    })
                }

                override fun onError(p0: Platform?, p1: Int, p2: Throwable?) {
                    RxJavaUtils.doInUIThread(object : RxUITask<String?>("分享失败") {
                        override fun doInUIThread(t: String?) {
                            ToastUtils.showShort(t)
                        }
                    })
                }
            })
        }
        oks.show(activity)
    }
    override fun getLayoutId(): Int {
       return  R.layout.dialog_qresule_share_layout
    }
    companion object{
        /**
         * Factory that presets center gravity and background dimming on a fresh instance.
         */
        fun getInstance(): QResultShareDialog {
            return QResultShareDialog().apply {
                setGravity(Gravity.CENTER)
                setDimEnabled(true)
            }
        }
    }
}
