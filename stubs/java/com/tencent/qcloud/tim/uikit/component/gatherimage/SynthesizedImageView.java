/** Stand-in for TUIKit's SynthesizedImageView: the image view inside an avatar. */
package com.tencent.qcloud.tim.uikit.component.gatherimage;

import android.content.Context;
import android.widget.ImageView;

public class SynthesizedImageView extends ImageView {
    public SynthesizedImageView(Context context) {
        super(context);
    }
}
