/*
 * Loads images into ImageViews with Glide bound to the view, as center-cropped, plain, circular,
 * rounded or drawable-resource loads.
 */
package com.melsanor.comm_core.utils;

import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

public class GlideUtils {

    public static void loadImg(ImageView iv, String url) {
        // Null or empty URLs return early, and the view keeps what it showed; the other loaders
        // pass such URLs on to Glide.
        if (TextUtils.isEmpty(url)) return;
        Glide.with(iv).load(url).centerCrop().into(iv);
    }

    public static void loadNormalImg(ImageView iv, String url) {
        Glide.with(iv).load(url).into(iv);
    }

    public static void loadCircleImg(ImageView iv, String url) {
        Glide.with(iv).load(url).circleCrop().into(iv);
    }

    /** Rounded corners of radius px. */
    public static void loadCircleImg(ImageView iv, String url, int radius) {
        // Crops first, then rounds. The radius is raised to at least 1 because RoundedCorners
        // rejects values of 0 or less.
        Glide.with(iv).load(url).transform(new CenterCrop(), new RoundedCorners(Math.max(radius, 1))).into(iv);
    }

    public static void loadLocalImg(ImageView iv, @DrawableRes int res) {
        Glide.with(iv).load(res).into(iv);
    }
}
