/*
 * An image view that reports bitmap dimensions to a listener whenever a drawable holding a
 * non-empty bitmap is set, and that tracks whether the placeholder is showing. setPlaceHolder
 * switches to CENTER scaling and goes through the superclass setter, so showing the placeholder
 * triggers no size callback. Any later setImageDrawable clears the flag before reporting.
 */
package com.melsanor.melsanor_live_sdk.courseware.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 图片设置完成后回调图片尺寸的图片视图
 */
public class ImageLoadedView extends AppCompatImageView {

    public interface OnImageSizeListener {
        void onImageSizeKnown(int width, int height, boolean showIndicator);
    }

    private OnImageSizeListener sizeListener;
    /**
     * True from setPlaceHolder until the next drawable is set through setImageDrawable.
     */
    private boolean placeholderShown = false;

    public ImageLoadedView(Context context) {
        super(context);
    }

    public boolean isPlaceholderShown() {
        return placeholderShown;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Cleared for every drawable, including null and non-bitmap ones, even when no size is
        // reported for it.
        placeholderShown = false;
        if (drawable == null) {
            return;
        }
        if (!(drawable instanceof BitmapDrawable)) {
            return;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        if (bitmap == null) {
            return;
        }
        if (bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return;
        }
        if (sizeListener == null) {
            return;
        }
        // Always passes true for showIndicator, so each delivered bitmap counts as a successful
        // load.
        sizeListener.onImageSizeKnown(bitmap.getWidth(), bitmap.getHeight(), true);
    }

    public void setImageLoadListener(OnImageSizeListener sizeListener) {
        this.sizeListener = sizeListener;
    }

    public void setPlaceHolder(Drawable drawable) {
        setScaleType(ImageView.ScaleType.CENTER);
        placeholderShown = true;
        super.setImageDrawable(drawable);
    }

    public ImageLoadedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageLoadedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
