/*
 * Supplies the extra actions panel of the chat input, wiring three buttons to a photo picker, a
 * camera screen and a file picker. Each launch goes through the host activity's
 * startActivityForResult, so results arrive at the activity, not at this fragment. The camera and
 * file paths store their send logic in the static CameraActivity.mCallBack, so whichever of them
 * ran last decides what a later result does. On success that logic builds a message, sends it
 * through chatLayout and hides the keyboard, while the photo path sets no callback at all.
 */
package com.melsanor.kan_dian.chat

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.melsanor.comm_core.utils.rx.RxBindingUtils
import com.melsanor.kan_dian.R
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack
import com.tencent.qcloud.tim.uikit.component.video.CameraActivity
import com.tencent.qcloud.tim.uikit.modules.chat.base.BaseInputFragment
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil
import com.tencent.qcloud.tim.uikit.utils.PermissionUtils
import com.tencent.qcloud.tim.uikit.utils.TUIKitLog
import com.tencent.qcloud.tim.uikit.utils.ToastUtil
import io.reactivex.functions.Consumer
import java.io.File

/**
 * 重写聊天输入部分的更多功能条目
 */
class ChatInputMoreFragment : BaseInputFragment() {

    /**
     * Factory returning a fragment with an empty arguments bundle; it carries no parameters.
     */
    companion object {
        @JvmStatic
        fun newInstance(): ChatInputMoreFragment {
            val args = Bundle()

            val fragment = ChatInputMoreFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_chat_more_action, container, false)
    }

    /**
     * Binds the three action buttons of the inflated layout to their launch methods through
     * RxBindingUtils.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        RxBindingUtils.setViewClicks(view.findViewById<TextView>(R.id.mTvOpenPics), Consumer {
            startSendPhoto()
        })
        RxBindingUtils.setViewClicks(view.findViewById<TextView>(R.id.mTvOpenCamera), Consumer {
            startCapture()
        })
        RxBindingUtils.setViewClicks(view.findViewById<TextView>(R.id.mTvOpenFile), Consumer {
            startSendFile()
        })
    }

    private fun startSendPhoto() {
        // Opens the system content picker with any MIME type, then EXTRA_MIME_TYPES narrows the
        // choice to images.
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "*/*"
        intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*"))
        requireActivity().startActivityForResult(intent, 1012)
    }

    private fun startCapture() {
        // Without camera permission the method only logs and returns, so no camera screen is
        // launched.
        if (!PermissionUtils.checkPermission(requireContext(), Manifest.permission.CAMERA)) {
            TUIKitLog.i(javaClass.simpleName, "startCapture checkPermission failed")
            return
        }
        val intent = Intent(requireContext(), ImPhotoCameraActivity::class.java)
        intent.putExtra("camera_type", 257)
        // Overwrites the shared static callback; data is read as a file path string and turned
        // into a file Uri for an image message.
        CameraActivity.mCallBack = object : IUIKitCallBack {
            override fun onSuccess(data: Any) {
                val info = MessageInfoUtil.buildImageMessage(Uri.fromFile(File(data.toString())), true)
                chatLayout.sendMessage(info, false)
                chatLayout.inputLayout.hideSoftInput()
            }

            override fun onError(module: String, errCode: Int, errMsg: String) {
                ToastUtil.toastLongMessage(errMsg)
            }
        }
        requireActivity().startActivityForResult(intent, 9999)
    }

    protected fun startSendFile() {
        // Both storage permissions must pass; if either check fails the picker is not opened.
        if (!PermissionUtils.checkPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || !PermissionUtils.checkPermission(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            TUIKitLog.i(javaClass.simpleName, "startCapture checkPermission failed")
            return
        }
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "*/*"
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        // Replaces the same shared callback that startCapture sets; data must be a Uri, or the
        // cast throws ClassCastException.
        CameraActivity.mCallBack = object : IUIKitCallBack {
            override fun onSuccess(data: Any) {
                val info = MessageInfoUtil.buildFileMessage(data as Uri)
                chatLayout.sendMessage(info, false)
                chatLayout.inputLayout.hideSoftInput()
            }

            override fun onError(module: String, errCode: Int, errMsg: String) {
                ToastUtil.toastLongMessage(errMsg)
            }
        }
        requireActivity().startActivityForResult(intent, 1011)
    }
}
