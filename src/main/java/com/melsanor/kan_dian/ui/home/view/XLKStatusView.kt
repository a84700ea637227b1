/*
 * Turns a status code and a style key into a labelled status pill, and can animate a spinning
 * wedge over the pill's left icon. setStatus picks the text colour, background, minimum width and
 * left icon, then applies the icon as the left compound drawable. animController sets startAnim.
 * While that flag is true, each onDraw calls animDraw, which paints a wedge and posts mRunnable to
 * redraw 5 ms later, so the view keeps redrawing itself. The counter times advances the wedge
 * angle by 5 degrees on every frame and is never reset.
 */
package com.melsanor.kan_dian.ui.home.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.melsanor.comm_core.helper.dp2px
import com.melsanor.comm_core.utils.CommonUtils
import com.melsanor.comm_core.utils.DrawableUtils
import com.melsanor.kan_dian.R

class XLKStatusView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    TextView(context, attrs, defStyleAttr) {

    var mPaint = Paint()
    /**
     * Posted by animDraw. Each redraw that still has startAnim set posts it again, which forms the
     * loop.
     */
    var mRunnable = Runnable { invalidate() }
    /**
     * Every branch of setStatus for status 0 to 3 assigns this field. For a null status or any
     * other code, the icon chosen by the previous call is applied again.
     */
    private var drawableLeft: Drawable? = resources.getDrawable(R.mipmap.ic_xilieke_replay_left)
    var startAnim = false
    var times = 0

    /**
     * Style keys passed to setStatus as s. Any other string gets only the defaults for the status
     * code.
     */
    companion object {
        val XULIANYING = "XULIANYING"
        val XILIEKE = "XILIEKE"
        val XILIEKE_TODAY = "XILIEKE_TODAY"
    }

    /**
     * The outer when sets defaults per status, and the inner when overrides them per style. For
     * example, status 1 with XILIEKE gives white text, minWidth 0, the living background and no
     * icon. A null status only sets minWidth to 80dp and makes the view visible.
     */
    fun setStatus(s: String, status: Int?) {
        minWidth = dp2px(80f)
        visibility = View.VISIBLE
        when (status) {
            0 -> {
                setTextColor(CommonUtils.getColor(R.color.white))
                background = CommonUtils.getDrawable(R.drawable.shape_xilieke_item_child_not_start)
                drawableLeft = resources.getDrawable(R.mipmap.ic_untoday_left)
                when (s) {
                    XULIANYING -> {
                    }
                    XILIEKE -> {
                        setTextColor(CommonUtils.getColor(R.color.white))
                        minWidth = dp2px(0f)
                        background = CommonUtils.getDrawable(R.drawable.shape_xilieke_state_over_bg)
                        drawableLeft = null
                    }
                    XILIEKE_TODAY -> {
                        background = CommonUtils.getDrawable(R.drawable.shape_today_not_start)
                        drawableLeft = resources.getDrawable(R.mipmap.ic_today_left)
                    }
                }
                text = "未开始"
            }
            1 -> {
                setTextColor(CommonUtils.getColor(R.color.white))
                drawableLeft = resources.getDrawable(R.mipmap.ic_xilieke_item_child_live_left)
                when (s) {
                    XILIEKE_TODAY -> {
                        drawableLeft = resources.getDrawable(R.mipmap.ic_xilieke_today_live_left)
                        setTextColor(CommonUtils.getColor(R.color.cl_FE9554))
                        // This branch builds the background with DrawableUtils.setRoundBg instead
                        // of a drawable resource.
                        DrawableUtils.setRoundBg(this, 16, R.color.white)
                    }
                    XILIEKE -> {
                        setTextColor(CommonUtils.getColor(R.color.white))
                        minWidth = dp2px(0f)
                        background = CommonUtils.getDrawable(R.drawable.shape_xilieke_state_living_bg)
                        drawableLeft = null
                    }
                    else -> {
                        // This branch covers XULIANYING and any unknown key.
                        background = CommonUtils.getDrawable(R.drawable.shape_xilieke_item_child_live)
                    }
                }
                text = "直播中"
            }
            2 -> {
                setTextColor(CommonUtils.getColor(R.color.cl_FC8D40))
                drawableLeft = resources.getDrawable(R.mipmap.ic_xilieke_item_child_replay_left)
                background = CommonUtils.getDrawable(R.drawable.shape_xilieke_item_child_replay)
                when (s) {
                    XILIEKE -> {
                        minWidth = dp2px(0f)
                        background = CommonUtils.getDrawable(R.drawable.shape_xilieke_state_replay_bg)
                        drawableLeft = null
                    }
                    XILIEKE_TODAY -> {
                        setTextColor(CommonUtils.getColor(R.color.white))

                        drawableLeft = resources.getDrawable(R.mipmap.ic_xilieke_replay_left)
                        background = CommonUtils.getDrawable(R.drawable.shape_today_not_start)
                    }
                }

                text = "有重播"
            }
            3 -> {
                setTextColor(CommonUtils.getColor(R.color.white))
                background = CommonUtils.getDrawable(R.drawable.shape_xilieke_item_child_not_start)
                drawableLeft = null
                when (s) {
                    XULIANYING -> {

                    }
                    XILIEKE -> {
                        setTextColor(CommonUtils.getColor(R.color.white))
                        minWidth = dp2px(0f)
                        background = CommonUtils.getDrawable(R.drawable.shape_xilieke_state_over_bg)
                        drawableLeft = null
                    }
                    XILIEKE_TODAY -> {
                        background = CommonUtils.getDrawable(R.drawable.shape_today_not_start)
                        drawableLeft = null
                    }
                }

                text = "已结束"
            }
        }
        // A null drawableLeft removes the icon. animDraw later reads this drawable back.
        setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null)
        invalidate()
    }

    /**
     * Passing true starts the redraw loop. Passing false stops it at the next draw, because no
     * further frame is posted.
     */
    fun animController(boolean: Boolean) {
        startAnim = boolean
        invalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (startAnim) {
            animDraw(canvas)
        }
    }

    // Draws a rotating quarter sector over the left drawable and schedules the next frame
    fun animDraw(canvas: Canvas?) {
        val ls = getCompoundDrawables()
        // The list holds the left, top, right and bottom drawables. With no left icon, nothing is
        // drawn or posted, so the animation ends. This happens for the XILIEKE style and for
        // status 3.
        val l = ls.get(0) ?: return
        mPaint.style = Paint.Style.STROKE

        //设置线宽
        mPaint.strokeWidth = 1f

        // 画笔颜色为白色
        mPaint.color = Color.WHITE

        // 抗锯齿
        mPaint.isAntiAlias = true
        // 抖动
        mPaint.isDither = true
        val left = paddingLeft
        val right: Int = left + l.getIntrinsicWidth()
        // The wedge's oval sits on the left icon, vertically centred. For example, a height of 60
        // and an icon 24 tall give top 18 and bot 42.
        val top = height / 2 - l.getIntrinsicHeight() / 2
        val bot: Int = top + l.getIntrinsicHeight()
        // FILL replaces the STROKE set above, so the wedge is solid.
        mPaint.style = Paint.Style.FILL
        // The start angle for times 0 is -45, because Kotlin's % keeps the sign. At times 9 it is
        // 0, and at times 81 it wraps back to 0. The sweep is 90 degrees, and useCenter true gives
        // a pie shape.
        canvas?.drawArc(
            left.toFloat(),
            top.toFloat(),
            right.toFloat(),
            bot.toFloat(),
            ( ((times * 5 - 45 )) % 360).toFloat(),
            90f,
            true,
            mPaint
        )

        // The counter advances once per frame, and the next invalidate is scheduled 5 ms later.
        times++
        postDelayed(mRunnable,5)

    }

}
