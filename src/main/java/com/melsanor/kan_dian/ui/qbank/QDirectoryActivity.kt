/*
 * Shows a question-bank screen with three tabs, one fragment per practice type, under a title bar
 * whose right text names the current subject. initDataAfterView fetches the subject list and picks
 * the stored subjectId, or the first subject. The title's right button opens a dialog whose pick
 * also goes to choose. The companion's state (subjectId, provinceId, the pager and a per-tab map
 * of the last subject listed) is static. choose reloads only the visible tab, and isChange tells a
 * caller whether the visible tab's list is stale.
 */
package com.melsanor.kan_dian.ui.qbank

import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.ToastUtils
import com.melsanor.SuccessCallbacks
import com.melsanor.comm_core.utils.CommonUtils
import com.melsanor.comm_core.weight.commtitle.CommTitleView
import com.melsanor.comm_core.weight.commtitle.OnTitleListener
import com.melsanor.comm_core.weight.navigation.ViewPagerAdapter
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.base.KTActivity
import com.melsanor.kan_dian.entity.StudentSubjects
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

/** 我的题库: the chosen subject (title right, QChangeSubjectDialog) and one QDirectoryFragment tab per practice type. */
class QDirectoryActivity : KTActivity() {

    /**
     * Static, so these values outlive any one activity instance; initView resets the map and
     * onDestroy drops the pager.
     */
    companion object {
        var subjectId = 0
        var provinceId = 0
        private var pager: ViewPager? = null
        /** Tab index -> the subject its list was last shown for. */
        private val shownSubject = HashMap<Int, Int>()

        /** Whether the tab now shown last listed another subject; from here it counts as shown for this one. */
        fun isChange(): Boolean {
            // With no pager, before initView or after onDestroy, this answers false.
            val tab = pager?.currentItem ?: return false
            // put records the current subject and returns the previous one, so the check also
            // marks the tab as current, and a second call right after returns false. Example: tab
            // 1 last showed subject 5 and subjectId is now 7, so this gives true and the map then
            // holds 7.
            val old = shownSubject.put(tab, subjectId)
            // A tab with no entry yet, which is every tab when subjectId was 0 at initView, is
            // never reported as changed.
            return old != null && old != subjectId
        }
    }

    private val titles = listOf("章节练习", "真题练习", "考前模拟")
    /**
     * Built once per activity instance, in the same order as titles; choose indexes it by pager
     * position.
     */
    private val fragments = listOf(TKQuestionActivity.Q_TYPE_ZJLX, TKQuestionActivity.Q_TYPE_ZTLX, TKQuestionActivity.Q_TYPE_KQMN)
            .map { QDirectoryFragment.getDirectoryFragment(it) }
    private var subjects: StudentSubjects? = null

    override fun getCreateViewLayoutId(): Int = R.layout.activity_q_directory

    override fun initView(inflateView: View?, savedInstanceState: Bundle?) {
        findViewById<CommTitleView>(R.id.commtitle).setTitle("我的题库")
        shownSubject.clear()
        // Only a known subject marks every tab as already showing it; with subjectId 0 the map
        // stays empty.
        if (subjectId > 0) titles.indices.forEach { shownSubject[it] = subjectId }
        pager = findViewById<ViewPager>(R.id.vp_q_directory).apply {
            // A limit equal to the page count keeps every page alive once built, so their
            // fragments keep their views.
            offscreenPageLimit = fragments.size
            adapter = ViewPagerAdapter(supportFragmentManager, fragments)
        }
        findViewById<MagicIndicator>(R.id.mi_q_directory).apply {
            navigator = CommonNavigator(this@QDirectoryActivity).apply {
                isAdjustMode = true
                adapter = object : CommonNavigatorAdapter() {
                    override fun getCount(): Int = titles.size
                    override fun getTitleView(context: android.content.Context, index: Int): IPagerTitleView =
                            ColorTransitionPagerTitleView(context).apply {
                                normalColor = CommonUtils.getColor(R.color.cl_333333)
                                selectedColor = CommonUtils.getColor(R.color.cl_FC8D40)
                                text = titles[index]
                                setOnClickListener { pager?.currentItem = index }
                            }

                    override fun getIndicator(context: android.content.Context): IPagerIndicator =
                            LinePagerIndicator(context).apply { setColors(CommonUtils.getColor(R.color.cl_FC8D40)) }
                }
            }
            ViewPagerHelper.bind(this, pager)
        }
    }

    override fun initListener() {
        findViewById<CommTitleView>(R.id.commtitle).setOnTitleBarListener(object : OnTitleListener {
            override fun onLeftClick(v: View?) = finish()
            override fun onTitleClick(v: View?) {}
            override fun onRightClick(v: View?) {
                subjects?.let { s -> QChangeSubjectDialog.getInstance(s) { choose(it) }.show(supportFragmentManager, null) }
            }
        })
    }

    override fun initDataAfterView() {
        requestModel.getTKSubjects(lifecycleSubject, object : SuccessCallbacks<StudentSubjects>() {
            override fun onSuccess(data: StudentSubjects) {
                if (data.list.isNullOrEmpty()) {
                    ToastUtils.showShort("未查询到科目列表")
                    return
                }
                subjects = data
                // Falls back to the first subject when the stored id isn't in the list, for
                // example on first entry with subjectId 0.
                choose(data.list.firstOrNull { it.subjectId == subjectId } ?: data.list[0])
            }
        })
    }

    /** Shows the subject and, when it is another one, reloads the tab now shown (the others reload when shown, a tab not built yet loads when built). */
    private fun choose(s: StudentSubjects.Subjects) {
        findViewById<CommTitleView>(R.id.commtitle).rightView.text = s.name
        // If the subject is unchanged, only the label is set and nothing reloads; this covers the
        // first load when the stored id is found.
        if (s.subjectId == subjectId) return
        subjectId = s.subjectId
        // Without a pager there is no tab to reload, but subjectId has already been updated.
        val tab = pager?.currentItem ?: return
        // Marks the visible tab as current, so isChange then answers false for it.
        shownSubject[tab] = subjectId
        // A fragment whose view isn't built yet is skipped here.
        fragments[tab].takeIf { it.view != null }?.apply {
            showProgressDialog()
            getData()
        }
    }

    override fun onDestroy() {
        pager = null
        super.onDestroy()
    }
}
