/*
 * Lets the signed-in user change nickname and avatar. initView fills the fields from
 * LoginUserInfoHelper and builds takePictureUtils, whose success callback previews the chosen file
 * and uploads it at once; a successful upload replaces userheadUrl with the returned src. The
 * title bar's right button sends nickname and userheadUrl, writes them into the stored user info
 * and finishes. pendingHeadUploads links the two paths: saving is refused while any upload is
 * unanswered.
 */
package com.melsanor.kan_dian.ui.my

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.melsanor.SuccessCallbacks
import com.melsanor.comm_core.helper.loadImg
import com.melsanor.comm_core.net.BaseModel
import com.melsanor.comm_core.utils.CommonUtils
import com.melsanor.comm_core.utils.TakePictureUtils
import com.melsanor.comm_core.weight.CircleImageView
import com.melsanor.comm_core.weight.commtitle.CommTitleView
import com.melsanor.comm_core.weight.commtitle.OnTitleLeftListener
import com.melsanor.helper.LoginUserInfoHelper
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.base.KTActivity
import com.melsanor.kan_dian.entity.UpHeadEntity
import java.io.File

class UpdataInfoActivity : KTActivity() {
    override fun getCreateViewLayoutId(): Int {
        return R.layout.activity_updata_info
    }

    /**
     * Set in initView; the click handlers and the result overrides below dereference it, so they
     * need initView to have run first.
     */
    lateinit var takePictureUtils: TakePictureUtils

    override fun initListener() {

        val iView = findViewById<TextView>(R.id.tv_updata_head)
        iView.setOnClickListener {
            // The dialog only chooses camera or album; the picked file comes back through the
            // successful callback built in initView.
            UpdataHeadDialog(this, object : UpdataHeadDialog.onUpdataHead {
                override fun onTakePicture() {
                    takePictureUtils.startTakeWayByCarema()
                }

                override fun onPhotoAlbum() {
                    takePictureUtils.startTakeWayByAlbum()
                }
            }).show()
        }


        val titleView = findViewById<CommTitleView>(R.id.commtitle)
        titleView.setOnTitleBarListener(object : OnTitleLeftListener() {
            override fun onLeftClick(v: View) {
                finish()
            }

            override fun onRightClick(v: View) {
                // An empty nickname stops the save before any request is made.
                if (CommonUtils.getStrFromView(findViewById<EditText>(R.id.tv_updata_name_content)).isEmpty()) {
                    ToastUtils.showShort("昵称不允许为空")
                    return
                }
                // While an upload is unanswered userheadUrl still holds the old avatar, so saving
                // now would send the old one.
                if (pendingHeadUploads > 0) {
                    ToastUtils.showShort("头像上传中,请稍候")
                    return
                }
                requestModel.updataUserInfo(
                    CommonUtils.getStrFromView(findViewById<EditText>(R.id.tv_updata_name_content)),
                    userheadUrl, lifecycleSubject,
                    object : SuccessCallbacks<String>() {
                        override fun onSuccess(data: String?) {

                            // Mirrors the accepted values into the stored user info, so a later
                            // getUserInfo() returns the new avatar and nickname.
                            val userInfo = LoginUserInfoHelper.getUserInfo()
                            userInfo.avatar = userheadUrl
                            userInfo.nickname =
                                CommonUtils.getStrFromView(findViewById<EditText>(R.id.tv_updata_name_content))
                            LoginUserInfoHelper.saveUserInfo(userInfo)
                            finish()
                        }
                    })
            }
        })

    }

    /**
     * Starts as the stored avatar, so saving without picking a new picture resends the current
     * one. It changes only when an upload succeeds; saving is held back until that callback
     * arrives.
     */
    var userheadUrl: String = LoginUserInfoHelper.getUserInfo().avatar

    /**
     * Counts uploads started but not yet answered: each adds 1, and its success, error or
     * exception callback removes 1. Picking twice quickly gives 2; one reply leaves 1, so saving
     * stays blocked until both answer.
     */
    private var pendingHeadUploads: Int = 0

    override fun initView(inflateView: View?, savedInstanceState: Bundle?) {
        findViewById<CircleImageView>(R.id.civ_updata_head).loadImg(LoginUserInfoHelper.getUserInfo().avatar)
        findViewById<EditText>(R.id.tv_updata_name_content).setText(LoginUserInfoHelper.getUserInfo().nickname)
        takePictureUtils =
            TakePictureUtils(this, object : TakePictureUtils.takePictureCallBackListener {
                override fun successful(flag: Boolean, outfile: File, imgUri: Uri?) {
                    // Shows the local file at once; the server URL only arrives in onSuccess
                    // below.
                    findViewById<CircleImageView>(R.id.civ_updata_head).setImageURI(Uri.fromFile(outfile.absoluteFile))

                    pendingHeadUploads++
                    requestModel.updataUserhead(outfile, lifecycleSubject,
                        object : SuccessCallbacks<UpHeadEntity>() {
                            override fun onSuccess(data: UpHeadEntity) {
                                // Only success changes the URL; on error or exception the preview
                                // stays changed but userheadUrl keeps its earlier value.
                                userheadUrl = data.src
                                pendingHeadUploads--
                            }

                            override fun onError(e: Throwable?) {
                                super.onError(e)
                                pendingHeadUploads--
                            }

                            override fun onException(model: BaseModel<*>?) {
                                super.onException(model)
                                pendingHeadUploads--
                            }
                        })

                }

                override fun failed(errorCode: Int, deniedPermissions: List<String>?) {
                }
            })
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands every permission result to takePictureUtils after the default handling.
        takePictureUtils.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Hands every activity result, whatever its request code, to takePictureUtils after the
        // default handling.
        takePictureUtils.attachToActivityForResult(requestCode, resultCode, data)
    }

}
