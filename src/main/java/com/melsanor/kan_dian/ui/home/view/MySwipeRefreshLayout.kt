/*
 * A SwipeRefreshLayout that checks the network before a refresh and hands horizontal drags to its
 * children. The refresh listener is set in init and calls the callback stored by
 * setRefreshListener. Touch interception compares the horizontal and vertical distance from the
 * down point against the touch slop.
 */
package com.melsanor.kan_dian.ui.home.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.blankj.utilcode.util.ToastUtils
import com.melsanor.comm_core.utils.CommonUtils
import com.melsanor.kan_dian.R
import kotlin.math.abs

class MySwipeRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet?) :
    SwipeRefreshLayout(context, attrs) {

    private var interceptNet: Boolean = true
    private var startX: Float=0f
    private var startY: Float=0f
    private var mIsVpDragger=false
    private val mTouchSlop: Int
    /**
     * Null until setRefreshListener runs; pulling before then cancels the spinner and shows a
     * toast.
     */
    private var OnRefresh: (() -> Unit)? = null

    init {
        val viewConfiguration = ViewConfiguration.get(context)
        mTouchSlop = viewConfiguration.scaledTouchSlop
        setOnRefreshListener {
            // The network check applies only while interceptNet is true; passing false to
            // setRefreshListener lets the callback run offline.
            if (!CommonUtils.hasNetWorkConection()&&interceptNet){
                isRefreshing = false
                ToastUtils.showShort(R.string.str_no_net_prompts)
            }else{
                if (OnRefresh!=null){
                    OnRefresh?.invoke()
                }else{
                    isRefreshing = false
                    ToastUtils.showShort(R.string.isInitialized)
                }
            }
        }

    }

    fun setRefreshListener(refresh: () -> Unit, net: Boolean = true) {
        this.OnRefresh = refresh
        this.interceptNet = net
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                startY = ev.y
                startX = ev.x
                mIsVpDragger=false
            }
            // Example: with a slop of 16px, a move of dx=30 and dy=10 counts as horizontal. The
            // flag then stays set, and later moves return false until the next down, up or cancel,
            // so the child keeps the whole gesture.
            MotionEvent.ACTION_MOVE -> {
                if (mIsVpDragger){
                    return false
                }

                val endY = ev.y
                val endX = ev.x
                val distanceX = abs(endX - startX)
                val distanceY = abs(endY - startY)

                // 如果X轴位移大于Y轴位移，那么则表示偏向于横向滑动
                if (distanceX > mTouchSlop && distanceX > distanceY) {
                    mIsVpDragger=true
                    return false
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                mIsVpDragger = false
            }
            MotionEvent.ACTION_UP -> {
                // 初始化标记
                mIsVpDragger = false
            }
        }
        // 其余情况交给父类处理
        return super.onInterceptTouchEvent(ev)
    }

}
