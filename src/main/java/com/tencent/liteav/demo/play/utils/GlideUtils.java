/*
 * Offers three Glide loads into an ImageView: plain, with rounded corners, and cropped to a
 * circle.
 */
package com.tencent.liteav.demo.play.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

/**
 * Image loading of the live-class screens.
 */
public class GlideUtils {
    /**
     * The radius is in pixels, not dp, so the corners are physically smaller on denser screens.
     */
    private static final int CORNER_PX = 12;

    public static void loadImage(Context context, String url, ImageView view) {
        Glide.with(context).load(url).into(view);
    }

    public static void loadRoundImage(Context context, String url, ImageView view) {
        Glide.with(context).load(url).transform(new RoundedCorners(CORNER_PX)).into(view);
    }

    public static void loadRoundAvatarImage(Context context, String url, ImageView view) {
        Glide.with(context).load(url).circleCrop().into(view);
    }
}
