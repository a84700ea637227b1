/** Stand-in for picselect's ImageEngine (not served here): loads a picture into an ImageView. */
package com.xueh.picselect.lib.engine;

import android.content.Context;
import android.widget.ImageView;

public interface ImageEngine {
    void loadImage(Context context, String url, ImageView imageView);
}
