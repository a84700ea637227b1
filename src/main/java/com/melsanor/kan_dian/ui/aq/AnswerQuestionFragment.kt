/*
 * Hosts the two child question lists in a ViewPager under a MagicIndicator tab bar and wires the
 * ask-question button. fragments and titles are parallel lists, so tab i selects page i: essence
 * area first, "mine" second. The child fragments are nested under this fragment, and the
 * essence-area child looks up this fragment's mTvAskQuestion to make it visible.
 */
package com.melsanor.kan_dian.ui.aq

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.melsanor.comm_core.helper.dp2px
import com.melsanor.comm_core.utils.CommonUtils
import com.melsanor.kan_dian.R
import com.melsanor.weight.ScaleTransitionPagerTitleView

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

class AnswerQuestionFragment : Fragment() {
    /**
     * Built once per host instance; this order must match the titles in initMagicIndicator.
     */
    private val fragments = listOf<AnswerQuestionChildFragment>(AnswerQuestionChildFragment.newInstance(AnswerQuestionChildFragment.TYPE_ESSENCE_AREA), AnswerQuestionChildFragment.newInstance(AnswerQuestionChildFragment.TYPE_MINE_AREA))
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_answer_question, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initViewPager()
        initMagicIndicator()
        // Delegates to the enterAskQuestionsAct extension on the hosting activity.
        requireView().findViewById<TextView>(R.id.mTvAskQuestion).setOnClickListener { requireActivity().enterAskQuestionsAct() }
    }

    private fun initViewPager() {
        // childFragmentManager nests the pages under this fragment, which requireParentFragment in
        // the child relies on. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the visible page
        // and caps the others at STARTED.
        requireView().findViewById<ViewPager>(R.id.mVpAnswerQuestion).adapter = object : FragmentPagerAdapter(childFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): AnswerQuestionChildFragment {
                // Returns the pre-built instances; the adapter calls getItem only when it has no
                // fragment for that position yet.
                return fragments[position]
            }

            override fun getCount(): Int {
                return fragments.size
            }
        }
    }

    private fun initMagicIndicator() {
        requireView().findViewById<MagicIndicator>(R.id.mMiAnswerQuestion).setBackgroundColor(Color.WHITE)
        CommonNavigator(requireActivity()).apply {
            val titles = listOf("精华答疑区", "我的答疑")
            adapter = object : CommonNavigatorAdapter() {
                override fun getCount(): Int {
                    return titles.size
                }

                override fun getTitleView(context: Context, index: Int): ScaleTransitionPagerTitleView {
                    return ScaleTransitionPagerTitleView(context).apply {
                        normalColor = CommonUtils.getColor(R.color.cl_333333)
                        // Normal and selected colors are equal, so the selected tab is marked only
                        // by scale: unselected titles shrink to 0.85.
                        selectedColor = CommonUtils.getColor(R.color.cl_333333)
                        text = titles[index]
                        textSize = 16f
                        minScale = 0.85f
                        // Tapping a title switches the pager to the matching page.
                        setOnClickListener { requireView().findViewById<ViewPager>(R.id.mVpAnswerQuestion).currentItem = index }
                    }
                }

                override fun getIndicator(context: Context): LinePagerIndicator {
                    return LinePagerIndicator(context).apply {
                        lineHeight = dp2px(2f).toFloat()
                        // MODE_WRAP_CONTENT sizes the 2dp line to the title text width; the 1dp
                        // radius rounds its ends.
                        mode = LinePagerIndicator.MODE_WRAP_CONTENT
                        // 设置 小矩形指示器的 圆角
                        roundRadius = dp2px(1f).toFloat()
                        setColors(CommonUtils.getColor(R.color.cl_FC8D40))
                    }
                }
            }
            // The navigator is set before binding, so pager scroll and selection events drive this
            // navigator.
            requireView().findViewById<MagicIndicator>(R.id.mMiAnswerQuestion).navigator = this
            // 将MagicIndicator、viewpager关联
            ViewPagerHelper.bind(requireView().findViewById(R.id.mMiAnswerQuestion), requireView().findViewById(R.id.mVpAnswerQuestion))
        }
    }
}
