/*
 * Holds two helpers for the question screens: an app-wide activity lifecycle hook that styles and
 * wires a shared title bar, and a mapper from option index to letter.
 */
package com.melsanor.kan_dian.ui.qbank

import android.app.Activity
import android.app.Application
import android.graphics.Typeface
import android.os.Bundle
import android.view.View

import com.blankj.utilcode.util.Utils
import com.melsanor.comm_core.weight.commtitle.CommTitleView
import com.melsanor.comm_core.weight.commtitle.OnTitleLeftListener
import com.melsanor.yun.kandian.R

object XUtils {

    @JvmStatic
    fun registerActivityLifecycle() {
        // Each call registers a separate callback on the application, and that callback then runs
        // for every activity created afterwards.
        Utils.getApp().registerActivityLifecycleCallbacks(object :Application.ActivityLifecycleCallbacks{
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                // Only views already in the activity's layout when this callback runs are found,
                // and activities without a common_title view are left untouched. When the view is
                // present, the title is bolded and its left click finishes the activity.
                if (activity.findViewById<View>(R.id.common_title) != null) {
                    val view1 = activity.findViewById<View>(R.id.common_title) as CommTitleView
                    val titleView = view1.titleView
                    titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    view1.setOnTitleBarListener(object : OnTitleLeftListener(){
                        override fun onLeftClick(v: View) {
                            activity.finish()
                        }
                    })
                }
            }

            override fun onActivityStarted(activity: Activity) {
            }

            override fun onActivityStopped(activity: Activity) {
            }

            override fun onActivityResumed(activity: Activity) {
            }

            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivitySaveInstanceState(
                activity: Activity,
                outState: Bundle
            ) {
            }

            override fun onActivityDestroyed(activity: Activity) {
            }

        })
    }


    /**
     * Maps a zero-based option index to its letter: 0 gives A, 8 gives I, and 9, -1 or any other
     * value gives X.
     */
    fun getOptions(i : Int):String{
        return when (i) {
            0 -> "A"
            1 -> "B"
            2 ->  "C"
            3 -> "D"
            4 -> "E"
            5 -> "F"
            6 -> "G"
            7 -> "H"
            8 -> "I"
            else -> "X"
        }
    }

}
