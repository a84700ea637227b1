/*
 * Shows the user's "my" page. Avatar and nickname come from the stored login user, both when the
 * view is built and on every resume. On resume the page also requests user info from the server,
 * and two flags in the reply show or hide the invoice and registration rows. Click listeners send
 * each row to its own screen, and a NoClassEvent posted on the event bus hides the invoice row.
 */
package com.melsanor.kan_dian.ui.my

import android.os.Bundle
import android.view.View

import com.melsanor.SuccessCallbacks
import com.melsanor.comm_core.helper.loadImg
import com.melsanor.comm_core.helper.setGone
import com.melsanor.comm_core.helper.setVisible
import com.melsanor.helper.LoginUserInfoHelper
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.base.KTFragment
import com.melsanor.kan_dian.download.MyFileActivity
import com.melsanor.kan_dian.entity.UserInfoEntity
import com.melsanor.kan_dian.evevt.NoClassEvent
import com.melsanor.kan_dian.ui.community.MyCommunityActivity
import com.melsanor.kan_dian.ui.download.MyMaterialActivity
import com.melsanor.kan_dian.ui.exam.ExamListActivity
import com.melsanor.kan_dian.ui.likeerrorlist.enterLikeErrorQuestionListAct
import com.melsanor.kan_dian.ui.qbank.QDirectoryActivity

import kotlinx.android.synthetic.main.fragment_my_layout.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 类描述：我的
 */
class MyFragment : KTFragment() {
    override fun getCreateViewLayoutId(): Int {
        return R.layout.fragment_my_layout
    }

    override fun initView(inflateView: View, savedInstanceState: Bundle?) {
        // Fills the header from stored login data at once, without waiting for any network reply.
        updata()
    }

    override fun initDataAfterView() {

    }

    override fun initListener() {
        tv_my_setting.setOnClickListener {
            startActivity(SettingActivity::class.java)
        }
        tv_my_gywm.setOnClickListener {
            startActivity(AboutActivity::class.java)
        }
        group_my_updata.setOnClickListener {
            startActivity(UpdataInfoActivity::class.java)
        }
        tv_my_yhq.setOnClickListener {
            startActivity(CouponActivity::class.java, true)
        }
        tv_my_wddd.setOnClickListener {
            startActivity(MyOrderListActivity::class.java, true)
        }

        tv_my_gkjl.setOnClickListener {
            startActivity(WatchHistoryActivity::class.java, true)
        }

        tv_my_file.setOnClick {
            startActivity(MyFileActivity::class.java)
        }
        tv_my_wdtk.setOnClickListener {
            startActivity(QDirectoryActivity::class.java, true)
        }


        tv_my_wdtz.setOnClickListener {
            startActivity(MyCommunityActivity::class.java, true)
        }
        tv_my_wdks.setOnClickListener {
            startActivity(ExamListActivity::class.java)
        }
        tv_my_bkxx.setOnClickListener {
            startActivity(InvoiceInfoActivity::class.java, true)
        }

        //开发票
        tv_my_kfb.setOnClickListener {
            startActivity(InvoiceCreateActivity::class.java, true)
        }

        //视频缓存位置
        tv_video_location.setOnClick {
            startActivity(MyMaterialActivity::class.java, false)
        }

        tv_my_error.setOnClick {
            // The error row and the like row open the same list through one shared entry point and
            // differ only by the int passed here.
            enterLikeErrorQuestionListAct(requireContext(), 1)
        }

        tv_my_like.setOnClick {
            enterLikeErrorQuestionListAct(requireContext(), 2)
        }
    }


    /**
     * Runs on the main thread whatever thread posted the event, because it changes a view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNoClass(noclass: NoClassEvent) {
        // This hide is not permanent: the next onResume reply shows the row again if canShowBill
        // is 1.
        tv_my_kfb.setGone()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so changes to the stored login user appear when the user comes
        // back to this page.
        updata()
        // Only success is handled, so if the request fails both rows keep the visibility they
        // already had.
        requestModel.getUserInfo(lifecycleSubject, object : SuccessCallbacks<UserInfoEntity>() {
                override fun onSuccess(data: UserInfoEntity) {
                    // Only the exact value 1 shows the row. Any other value, such as 0 or 2, hides
                    // it.
                    if (data.userInfo.canShowBill == 1) {
                        tv_my_kfb.setVisible()
                    } else {
                        tv_my_kfb.setGone()
                    }
                    if (data.userInfo.canShowRegistrationInfo == 1) {
                        tv_my_bkxx.setVisible()
                    } else {
                        tv_my_bkxx.setGone()
                    }
                }
            })
    }

    /**
     *刷新用户信息
     */
    fun updata() {
        // Any exception while reading the stored user or loading the avatar is caught and ignored,
        // so the header keeps whatever it showed before.
        try {
            civ_my_head.loadImg(LoginUserInfoHelper.getUserInfo().avatar)
            tv_my_name.text = LoginUserInfoHelper.getUserInfo().nickname
        } catch (e: Exception) {
        }

    }
}
