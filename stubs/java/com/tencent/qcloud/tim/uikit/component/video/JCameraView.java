/**
 * Stand-in for TUIKit's JCameraView: the camera screen (there is no camera device here: the shutter hands on a blank
 * 640x480 frame as the photo); private mCaptureLayout holds the buttons.
 */
package com.tencent.qcloud.tim.uikit.component.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;

public class JCameraView extends FrameLayout {
    public interface JCameraListener {
        void captureSuccess(Bitmap bitmap);

        void quit();
    }

    private final CaptureLayout mCaptureLayout;
    private JCameraListener mListener;

    public JCameraView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        mCaptureLayout = new CaptureLayout(context);
        addView(mCaptureLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        mCaptureLayout.setLeftClickListener(v -> {
            if (mListener != null) mListener.quit();
        });
        mCaptureLayout.setCaptureListener(v -> {
            Bitmap frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.DKGRAY);
            if (mListener != null) mListener.captureSuccess(frame);
        });
    }

    public void setJCameraListener(JCameraListener listener) {
        mListener = listener;
    }
}
