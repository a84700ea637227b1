/** Stand-in for TUIKit's CameraActivity: the camera screen (a JCameraView under the app's id jcameraview); a photo's path goes to mCallBack. */
package com.tencent.qcloud.tim.uikit.component.video;

import androidx.appcompat.app.AppCompatActivity;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.utils.FileUtil;

public class CameraActivity extends AppCompatActivity {
    public static IUIKitCallBack mCallBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JCameraView view = new JCameraView(this);
        int id = getResources().getIdentifier("jcameraview", "id", getPackageName());
        if (id != 0) view.setId(id);
        // Only a photo result reaches this stub's listener; TUIKit's JCameraListener also reports
        // a recorded video.
        view.setJCameraListener(new JCameraView.JCameraListener() {
            @Override
            public void captureSuccess(Bitmap bitmap) {
                String path = FileUtil.saveBitmap("JCamera", bitmap);
                if (mCallBack != null) mCallBack.onSuccess(path);
                finish();
            }

            @Override
            public void quit() {
                finish();
            }
        });
        setContentView(view);
    }
}
