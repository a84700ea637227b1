/** Stand-in for TUIKit's UserIconView: a rounded avatar (private mIconView, loaded with Glide, grey when none). */
package com.tencent.qcloud.tim.uikit.component.gatherimage;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;

public class UserIconView extends FrameLayout {
    private final SynthesizedImageView mIconView;

    public UserIconView(Context context) {
        super(context);
        mIconView = new SynthesizedImageView(context);
        addView(mIconView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setClipToOutline(true);
    }

    public void setSize(int widthPx, int heightPx) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            setLayoutParams(new ViewGroup.LayoutParams(widthPx, heightPx));
        } else {
            lp.width = widthPx;
            lp.height = heightPx;
            setLayoutParams(lp);
        }
    }

    public void setRadius(int radiusPx) {
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radiusPx);
            }
        });
    }

    public void setIconUrl(String url) {
        // With no url this stub shows a flat grey fill, where TUIKit shows its default avatar
        // image.
        ColorDrawable none = new ColorDrawable(0xFFCCCCCC);
        if (TextUtils.isEmpty(url)) {
            mIconView.setImageDrawable(none);
        } else {
            Glide.with(this).load(url).placeholder(none).into(mIconView);
        }
    }
}
