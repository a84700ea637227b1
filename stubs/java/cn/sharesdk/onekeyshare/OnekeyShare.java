/**
 * Stand-in for ShareSDK's OnekeyShare (not served here): nothing is sent anywhere; show() only reports back to the
 * callback on the main thread: an error when the image to share is missing, else completion.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

public class OnekeyShare {
    private String mImagePath, mPlatform;
    private PlatformActionListener mCallback;

    public void setImagePath(String imagePath) {
        mImagePath = imagePath;
    }

    public void setPlatform(String platform) {
        mPlatform = platform;
    }

    public void setCallback(PlatformActionListener callback) {
        mCallback = callback;
    }

    public void show(Context context) {
        final PlatformActionListener callback = mCallback;
        if (callback == null) return;
        final Platform platform = new Platform(mPlatform);
        final boolean missing = mImagePath != null && !new File(mImagePath).isFile();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (missing) callback.onError(platform, Platform.ACTION_SHARE, new FileNotFoundException(mImagePath));
                else callback.onComplete(platform, Platform.ACTION_SHARE, new HashMap<String, Object>());
            }
        });
    }
}
