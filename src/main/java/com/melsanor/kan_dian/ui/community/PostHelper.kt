/*
 * Stateless helpers for post images: sizing an image view to a bitmap's aspect ratio, playing a
 * scale animation, opening the picture selector's preview, and loading an image with Glide. Each
 * function stands alone; none shares state with the others.
 */
package com.melsanor.kan_dian.ui.community

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Bitmap
import android.view.ViewGroup
import android.widget.ImageView

import com.blankj.utilcode.util.ActivityUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.melsanor.comm_core.utils.CommonUtils
import com.melsanor.kan_dian.R
import com.xueh.picselect.lib.PicSelector
import com.xueh.picselect.lib.engine.GlideEngine
import com.xueh.picselect.lib.entity.LocalMedia

object PostHelper {
    private const val DEFAULT_MAX_SIZE = 540

    /**
     * 图片裁剪之后的宽高等信息
     */
    fun getImageParams(params: ViewGroup.LayoutParams,img:Bitmap): ViewGroup.LayoutParams {
        // A zero width or height returns params unchanged. Otherwise the longer side is set to 540
        // and the shorter side is scaled to match, multiplying before the integer division. For
        // example, 1080x720 gives 540x360 and 720x1080 gives 360x540, while a square image takes
        // the else branch and becomes 540x540.
        if (img.width != 0 && img.height != 0) {
            if (img.width > img.height) {
                params.width = DEFAULT_MAX_SIZE
                params.height = DEFAULT_MAX_SIZE * img.height / img.width
            } else {
                params.width = DEFAULT_MAX_SIZE * img.width / img.height
                params.height = DEFAULT_MAX_SIZE
            }
        }
        return params
    }

    /**
     * 进行图片动画的效果
     */
    fun startAnimation(view: ImageView, i: Int, block: () -> Unit) {
        val set = AnimatorSet()
        // i selects the curve. 0 swells to 1.2, shrinks to 0.2 and returns to 1. Any other value
        // grows from 0.2 through 0.8 and 1.2 to 1. Both end at normal scale.
        if (i == 0) {
            val animator = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 1.2f, 0.2f, 1.0f)
            val animator01 = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 1.2f, 0.2f, 1.0f)
            set.playTogether(animator, animator01)
        } else {
            val animator = ObjectAnimator.ofFloat(view, "scaleX", 0.2f, 0.8f, 1.2f, 1.0f)
            val animator01 = ObjectAnimator.ofFloat(view, "scaleY", 0.2f, 0.8f, 1.2f, 1.0f)
            set.playTogether(animator, animator01)
        }
        set.addListener(object : AnimatorListenerAdapter() {
            // block runs when the set ends. On Android a cancelled animator also reports its end,
            // so block runs in that case too.
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                block.invoke()
            }
        })
        set.start()
    }


    /**
     * 进行图片浏览
     */
    fun openExternalPreview(position: Int, selectList: List<LocalMedia>) {
        // The preview opens from whichever activity is on top at call time. position is the
        // starting index into selectList.
        PicSelector.create(ActivityUtils.getTopActivity())
                .themeStyle(R.style.pic_default_style) // xml设置主题
                .loadImageEngine(GlideEngine.createGlideEngine())
                .openExternalPreview(position, selectList)
    }


    /**
     * 进行图片加载
     */
    fun loadPost(iv: ImageView, url:String) {
        // Loading through the application context ties the request to the app's lifecycle, not the
        // view's screen. The placeholder shows until the image arrives, DiskCacheStrategy.ALL
        // caches both source and transformed data, and centerCrop fills the view.
        Glide.with(iv.context.applicationContext).load(url)
                .placeholder(CommonUtils.getDrawable(R.mipmap.ic_post_place))
                .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop())
                .into(iv)
    }


}
