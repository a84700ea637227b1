/*
 * A two-tab switch for rankings. Tapping a tab enlarges and bolds its label, shrinks the other
 * label, swaps the two indicator views and reports 0 or 1 through onChange.
 */
package com.melsanor.kan_dian.ui.home.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.melsanor.kan_dian.R

/**
 * 排行榜 切换试图
 */
class RankTableView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attributeSet, defStyleAttr) {
    /**
     * No tap fires during init, so the callback runs only on user taps, and the first look comes
     * from the layout.
     */
    var onChange:((index:Int)->Unit)? = null
    init {
        LayoutInflater.from(context).inflate(R.layout.item_ranking_table, this)

        // Tab index 0; the total tab below reports 1.
        findViewById<RelativeLayout>(R.id.rl_current_rank).setOnClickListener {
            findViewById<TextView>(R.id.tv_current).typeface= Typeface.DEFAULT_BOLD
            findViewById<TextView>(R.id.tv_current).textSize= 18f
            findViewById<TextView>(R.id.tv_total).textSize= 15f
            findViewById<TextView>(R.id.tv_total).typeface= Typeface.DEFAULT
            findViewById<View>(R.id.v_1).visibility= visibility
            findViewById<View>(R.id.v_2).visibility= View.GONE
            onChange?.invoke(0)
        }
        findViewById<RelativeLayout>(R.id.rl_total_rank).setOnClickListener {
            findViewById<TextView>(R.id.tv_current).textSize= 15f
            findViewById<TextView>(R.id.tv_total).textSize= 18f
            findViewById<TextView>(R.id.tv_current).typeface= Typeface.DEFAULT
            findViewById<TextView>(R.id.tv_total).typeface= Typeface.DEFAULT_BOLD
            findViewById<View>(R.id.v_2).visibility= visibility
            findViewById<View>(R.id.v_1).visibility= View.GONE
            onChange?.invoke(1)

        }
    }

    /**
     * Same effect as assigning onChange directly; a later call replaces the earlier callback.
     */
    fun changeTable(c:(index:Int)->Unit){
        onChange = c
    }
}
