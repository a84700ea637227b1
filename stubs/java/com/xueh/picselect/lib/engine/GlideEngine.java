/** Stand-in for picselect's GlideEngine (not served here): the image engine on Glide. */
package com.xueh.picselect.lib.engine;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class GlideEngine implements ImageEngine {
    public static GlideEngine createGlideEngine() {
        return new GlideEngine();
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }
}
