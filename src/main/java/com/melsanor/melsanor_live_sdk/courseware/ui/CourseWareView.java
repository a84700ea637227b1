/*
 * Shows one courseware page as an image with a TabulaView drawing overlay on top, and applies room
 * operations to it. setPage picks an aspect ratio from the page's board size, or from the image
 * size when the board size is zero. It then fits both children inside the view and starts loading
 * the image. When the bitmap arrives, onImageSizeKnown works out how far the width-fitted image
 * overflows vertically, so that scrollToPercent can move the image and the overlay by the same
 * number of pixels. Operations arriving through onOperation are applied only when they carry the
 * current page id and courseware id. ScrollController holds the scroll percentage and calls
 * scrollToPercent back.
 */
package com.melsanor.melsanor_live_sdk.courseware.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melsanor.melsanor_live_sdk.R;
import com.melsanor.melsanor_live_sdk.dispatch.OperationQueue;
import com.melsanor.melsanor_live_sdk.streamreport.StreamReporter;
import com.melsanor.melsanor_live_sdk.listener.CoursewareListener;
import com.melsanor.melsanor_live_sdk.utils.SimpleImageLoader;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.BaseOperation;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.EraseTrace;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.Page;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.PageScrollNotify;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.Trace;

/**
 * 进行课件页面展示
 */
public class CourseWareView extends FrameLayout implements OperationQueue.OperationListener, ImageLoadedView.OnImageSizeListener, SimpleImageLoader
        .ImageLoadCallback {

    private Page page;
    private ImageLoadedView imageView;
    private int viewWidth;
    private int viewHeight;

    /**
     * Width over height of the content box, taken from the board size or, when that is zero, from
     * the image size; onMeasure and layoutContent both use it.
     */
    private float scaleRatio;
    private int pageWidth;
    /**
     * True when the page has no board size. In that case the image is fit-centred, it is never
     * scrolled, and the text ratio is left unset.
     */
    private boolean useImageRatio;
    private boolean loaded;

    private TabulaView tabulaView;
    private ScrollController scrollController;
    /**
     * Size of the fitted box from the last layoutContent, in pixels; the scroll calculations rely
     * on it.
     */
    private int scaledWidth;
    private int scaledHeight;

    private CoursewareListener listener;
    private Matrix imageMatrix;
    private int imageWidth;
    private int imageHeight;
    /**
     * Pixels by which the width-fitted image is taller than scaledHeight; scrollToPercent maps
     * 0–100 onto this range. For example, a 500x1000 image in a 1000x600 box scales to a height of
     * 2000, giving a scrollBase of 1400.
     */
    private float scrollBase;

    public CourseWareView(Context context) {
        super(context);
        init(context, null);
    }

    private void scrollToPage(Page page) {
        if (page == null) {
            return;
        }
        // Runs even when the page has no URL, so a page without an image still starts unscrolled
        // with no queued scrolls.
        resetState();
        if (isUrlEmpty(page.getsUrl())) {
            return;
        }
        int iWidth = page.getiWidth();
        int iHeight = page.getiHeight();

        int iTabulaWidth = page.getiTabulaWidth();
        int iTabulaHeight = page.getiTabulaHeight();
        // 文档的页码比例
        if (iTabulaWidth == 0 || iTabulaHeight == 0) {
            return;
        }
        float pageRatio = (float) iTabulaHeight / (float) iTabulaWidth;
        // 图片的页码比例
        float imageRatio = (float) iHeight / iWidth;
        // Only seeds the starting percentage; the scroll is applied later, when onImageSizeKnown
        // consumes it. For example, with a 1000x750 board (ratio 0.75) and an 800x1600 image
        // (ratio 2), the page's own position is used. A relatively shorter image gets 50, which
        // centres it because scrollBase is then negative.
        if (imageRatio > pageRatio) {
            scrollController.setScrollPosition(page.getiScrollPosition());
        } else {
            scrollController.setScrollPosition(50);
        }
    }

    private void applyPage(Page page) {
        // Pages that arrive as room operations always pass force as true to the loader.
        setPage(page, true);
    }

    private void resetState() {
        // Cancels any running animation and drops queued positions, so no scroll from the previous
        // page lands on the new one.
        scrollController.reset();
        tabulaView.setScrollY(0);
        // Returns the overlay's vertical scale to height-based measuring until setYRatio fixes it
        // again.
        tabulaView.enableYScale();
        imageMatrix.reset();

        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        scrollBase = 0;
    }

    public void eraseTrace(EraseTrace eraseTrace) {
        tabulaView.eraseTraces(eraseTrace);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For wrap-content height, the height is derived from the width. For example, a width of
        // 1080 with a ratio of 16/9 gives a height of 607.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            measureChildren(widthMeasureSpec, heightMeasureSpec);
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = (int) (width / scaleRatio);
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // Posted so that the children's LayoutParams change after the current layout pass rather
        // than during it; layout work skipped while the size was zero is redone here.
        post(new Runnable() {
            @Override
            public void run() {
                relayout();
            }
        });
    }

    public void setListener(CoursewareListener listener) {
        this.listener = listener;
    }

    private void init(Context context, AttributeSet attrs) {
        // The inflated layout must contain both ids; registering this view as the listener routes
        // bitmap sizes to onImageSizeKnown.
        View root = inflate(context, R.layout.layout_courseware, this);
        imageView = root.findViewById(R.id.iv_courseware_img);
        imageView.setImageLoadListener(this);
        tabulaView = root.findViewById(R.id.tabula_view);
        imageMatrix = new Matrix();
        scrollController = new ScrollController(this);
    }

    private void handleTrace(Trace trace) {
        if (trace == null) {
            return;
        }
        if (isCurrentPage(trace.getiPageId(), trace.getiCoursewareId())) {
            addTrace(trace);
        }
    }

    private void notifyLoadSuccess() {
        // The flag is set even when no listener is registered.
        loaded = true;
        if (listener != null && page != null) {
            listener.onCoursewareLoadSuccess(page.getiCoursewareId(),
                    page.getiPageId(), page.getiType());
        }
    }

    public CourseWareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public boolean isPlaceholderShown() {
        return imageView.isPlaceholderShown();
    }

    @Override
    public void onPageReady(Page page) {//课件页码准备完成回调，暂无用到
    }

    /**
     * 重新设置课件信息
     */
    public void setPage(Page page, boolean force) {
        if (page == null) {
            return;
        }
        this.page = page;

        // Example: a 1600x900 board gives a ratio of 1.78 and enables scrolling, while a zero
        // board size falls back to the image's own width over height.
        useImageRatio = false;
        if (page.getiTabulaHeight() == 0 || page.getiTabulaWidth() == 0) {
            scaleRatio = page.getiWidth() / (float) page.getiHeight();
            useImageRatio = true;
        } else {
            scaleRatio = page.getiTabulaWidth() / (float) page.getiTabulaHeight();
        }

        pageWidth = page.getiWidth();

        // Replaces the overlay's traces with those stored on the page.
        tabulaView.setPage(page);
        // Does nothing until onSizeChanged has supplied a size; the posted relayout covers that
        // case.
        layoutContent(scaleRatio, pageWidth, useImageRatio);
        scrollToPage(page);

        // Success is reported right away, but the code still falls through to the load branch
        // below.
        if (isUrlEmpty(page.getsUrl())) {
            // 如果没有图片，直接通知加载成功
            notifyLoadSuccess();
        }

        // The tag holds the URL most recently requested for loading.
        String oldUrl = (String) imageView.getTag();

        /**
         * oldUrl不空 新页面url不空 两者相等 图片已加载
         */

        if (!isUrlEmpty(oldUrl)
                && !isUrlEmpty(page.getsUrl())
                && oldUrl.equals(page.getsUrl()) && !isPlaceholderShown()) {
            // 同一图片已加载，直接使用已知的图片尺寸
            onImageSizeKnown(imageWidth, imageHeight, true);
        } else {
            // A new image is needed. The placeholder is shown and the overlay hidden until the
            // real bitmap reaches onImageSizeKnown.
            imageHeight = 0;
            if (!isUrlEmpty(page.getsUrl())) {
                Drawable drawable = getResources().getDrawable(R.drawable.courseware_placeholder);
                imageView.setPlaceHolder(drawable);
                tabulaView.setVisibility(INVISIBLE);
            }
            // Only the online loader receives this view as its callback, so only online loads can
            // reach onImageLoadFailed.
            if (page.isOffline()) {
                SimpleImageLoader.getInstance().loadOfflineImage(page.getsUrl(), imageView, String.valueOf(page.getLiveId()));
            } else {
                SimpleImageLoader.getInstance().loadImage(page, imageView, getContext(), this, force);
            }
            // The tag is set when loading starts. A repeat of the same URL before the load
            // finishes still sees the placeholder, so the image is requested again.
            imageView.setTag(page.getsUrl());
        }
        StreamReporter.setFrameSize(page.getiCoursewareId(), page.getiPageId());
    }


    public boolean isLoaded() {
        // Reflects the last reported outcome; starting a new page does not clear it.
        return loaded;
    }


    private boolean isUrlEmpty(String url) {
        return TextUtils.isEmpty(url);
    }

    private void layoutContent(float ratio, int pageWidth, boolean fullScreen) {
        final int availableWidth = viewWidth;
        final int availableHeight = viewHeight;

        if (availableHeight == 0 || availableWidth == 0 || ratio <= 0 || pageWidth == 0) {
            return;
        }

        int myHeight = availableHeight;
        int myWidth = availableWidth;

        // Fits a box of the given ratio into the view. For example, with a 1080x1920 view and
        // ratio 1.78, the box is wider than the view, so the height becomes 607. With a 1920x1080
        // view and ratio 1.33, the box is taller, so the width becomes 1440.
        if (ratio > availableWidth / (availableHeight * 1.0f)) { // 背景偏宽
            myHeight = (int) (availableWidth / ratio);
        } else { // 背景偏高
            myWidth = (int) (availableHeight * ratio);
        }

        // In image-ratio mode the image view keeps its own size and relies on FIT_CENTER; only the
        // overlay is resized.
        if (!fullScreen) {
            LayoutParams imageViewLP = (LayoutParams) imageView.getLayoutParams();
            imageViewLP.height = myHeight;
            imageViewLP.width = myWidth;
            imageView.setLayoutParams(imageViewLP);
        }

        LayoutParams tabulaViewLP = (LayoutParams) tabulaView.getLayoutParams();

        tabulaViewLP.height = myHeight;
        tabulaViewLP.width = myWidth;
        tabulaView.setLayoutParams(tabulaViewLP);

        scaledWidth = myWidth;
        scaledHeight = myHeight;

        if (!fullScreen) {
            // 文字画笔是课件内容真实缩放比例倍
            tabulaView.setTextRatio(scaledWidth / (pageWidth * 1.0f));
        }
        tabulaView.enableYScale();
    }

    void scrollToPercent(int percent) {
        // Until a bitmap size is known there is nothing to scale against.
        if (imageWidth == 0) {
            return;
        }
        // With a scrollBase of 1400, 50 percent gives a 700-pixel offset. A negative scrollBase
        // produces a negative offset, which moves the image down.
        int scrollY = (int) (scrollBase * (percent / 100f));

        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageMatrix.reset();
        // The image is scaled to fill the box width, then shifted up. The overlay scrolls by the
        // same pixels so strokes stay aligned with the image.
        float scale = scaledWidth / (float) imageWidth;
        imageMatrix.setScale(scale, scale);

        imageMatrix.postTranslate(0, -scrollY);
        imageView.setImageMatrix(imageMatrix);
        tabulaView.setScrollY(scrollY);
    }

    private void relayout() {
        layoutContent(scaleRatio, pageWidth, useImageRatio);
        if (!useImageRatio) {
            // Reapplies the scale and scroll for the new box size; showIndicator is false so that
            // no second load-success event is sent.
            onImageSizeKnown(imageWidth, imageHeight, false);
        }
    }

    public void addTrace(Trace trace) {
        tabulaView.addTrace(trace);
    }

    @Override
    public void onOperation(BaseOperation operation) {
        // Operation types: 1 is a trace, 2 an erase, 3 a page change and 4 a scroll; any other
        // type is ignored. Each cast assumes the type code matches the operation's class.
        switch (operation.getOperationType()) {
            case 1: // 画线
                Trace trace = (Trace) operation;
                handleTrace(trace);
                break;
            case 2:
                eraseTraces((EraseTrace) operation);
                break;
            case 3:
                applyPage((Page) operation);
                break;
            case 4:
                scrollToNotify((PageScrollNotify) operation);
                break;
        }
    }

    private void eraseTraces(EraseTrace eraseTrace) {
        if (eraseTrace == null) {
            return;
        }
        if (isCurrentPage(eraseTrace.getiPageId(), eraseTrace.getiCoursewareId())) {
            eraseTrace(eraseTrace);
        }
    }

    private void scrollToNotify(PageScrollNotify pageScrollNotify) {
        if (pageScrollNotify == null) {
            return;
        }
        int courseWareId = pageScrollNotify.getiCoursewareId();
        boolean isCurrentPage = isCurrentPage(pageScrollNotify.getiPageId(), courseWareId);
        if (isCurrentPage) {
            // Animated by the controller. While the placeholder is showing, the position stays
            // queued until onImageSizeKnown consumes the latest one.
            scrollController.enqueueScroll(pageScrollNotify.getiScrollPosition());
        }
    }

    private boolean isCurrentPage(int pageId, int courseWareId) {
        // Returns false before any page has been set.
        return page != null && page.getiPageId()
                == pageId && page.getiCoursewareId() == courseWareId;
    }

    @Override
    public void onImageSizeKnown(int width, int height, boolean showIndicator) {
        // Calls made from relayout or setPage while the placeholder is still up are ignored until
        // the real bitmap arrives.
        if (isPlaceholderShown()) {
            return;
        }
        if (showIndicator) {
            notifyLoadSuccess();
        }
        tabulaView.setVisibility(VISIBLE);
        imageWidth = width;
        imageHeight = height;

        // In image-ratio mode FIT_CENTER handles sizing, so no scroll range or Y ratio is set.
        if (useImageRatio) {
            if (imageView.getScaleType() != ImageView.ScaleType.FIT_CENTER) {
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            return;
        }

        if (imageHeight == 0 || imageWidth == 0) {
            return;
        }

        // Image height once scaled to the box width. If the image is shorter than the box,
        // scrollBase is negative; at 50 percent a base of -200 moves the image down 100 pixels,
        // centring it.
        float idealHeight = scaledWidth / (float) imageWidth * imageHeight;
        scrollBase = idealHeight - scaledHeight;

        // Takes the newest queued position if any, otherwise the stored one.
        int percent = scrollController.consumeScroll();
        scrollToPercent(percent);

        idealHeight = scaledWidth / (float) imageWidth * imageHeight;
        // Overlay Y coordinates run from 0 to 10000 across the full scaled image height. For
        // example, an ideal height of 2000 gives 0.2 pixels per unit, which replaces the
        // height-based scale.
        float pixelPerPoint = idealHeight / 10000.0f;
        tabulaView.setYRatio(pixelPerPoint);
    }


    @Override
    public void onImageLoadFailed(Page page) {
        // The page passed here comes from the loader and may not be the current page.
        loaded = false;
        if (listener != null && page != null) {
            listener.onCoursewareLoadFailed(page.getiCoursewareId(), page.getiPageId(), page.getiType());
        }
    }

}
