/*
 * Reuses the library camera screen but makes the capture layout's custom right button close it
 * with RESULT_OK and no result data. The private fields mCaptureLayout and iv_custom_right are
 * read by reflection in onCreate, so if either name is missing, getDeclaredField throws
 * NoSuchFieldException there.
 */
package com.melsanor.kan_dian.chat

import android.app.Activity
import android.os.Bundle
import android.widget.ImageView
import com.melsanor.kan_dian.R
import com.tencent.qcloud.tim.uikit.component.video.CameraActivity
import com.tencent.qcloud.tim.uikit.component.video.CaptureLayout
import com.tencent.qcloud.tim.uikit.component.video.JCameraView

class ImPhotoCameraActivity : CameraActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Looked up after super.onCreate so the inherited layout holding jcameraview is in place.
        val mJCameraView: JCameraView = findViewById(R.id.jcameraview)
        // The capture layout's right button is private in the library, so it is reached via reflection
        val mCaptureLayoutField = mJCameraView.javaClass.getDeclaredField("mCaptureLayout")
        mCaptureLayoutField.isAccessible = true
        val mCaptureLayout = mCaptureLayoutField.get(mJCameraView) as CaptureLayout
        val rightBtnField = mCaptureLayout.javaClass.getDeclaredField("iv_custom_right")
        rightBtnField.isAccessible = true
        val rightBtn = rightBtnField.get(mCaptureLayout) as ImageView
        rightBtn.setOnClickListener {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
