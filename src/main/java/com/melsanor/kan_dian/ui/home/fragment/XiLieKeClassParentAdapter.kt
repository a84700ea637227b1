/*
 * Shows one collapsible row per course group and fills each row with a nested XiLieKeAdapter list
 * of that group's items. Collapse state lives in shownState, outside the recycled views, so a
 * reused view gets its group's state back on every bind. The nested adapter sends homework clicks
 * to QuestionActivity and material clicks to a network fetch, whose result is shown as a download
 * sheet on the hosting fragment.
 */
package com.melsanor.kan_dian.ui.home.fragment

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.api.ApiFactory
import com.melsanor.kan_dian.download.DownLoadBottomDialog1
import com.melsanor.kan_dian.download.DownLoadManager
import com.melsanor.kan_dian.ui.home.adapter.XiLieKeAdapter
import com.melsanor.kan_dian.ui.home.bean.XiLieKeClassBean
import com.melsanor.kan_dian.ui.qbank.work.QuestionActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class XiLieKeClassParentAdapter(
        var fragment: Fragment
) : BaseQuickAdapter<XiLieKeClassBean.BatchBean.ListBean, BaseViewHolder>(R.layout.item_xilieke_class_parent_01) {

    /**
     * Holds the details visibility per item; a missing key means expanded, so every group starts
     * open until it is tapped.
     */
    private val shownState = HashMap<XiLieKeClassBean.BatchBean.ListBean?, Int>()

    override fun convert(helper: BaseViewHolder, item: XiLieKeClassBean.BatchBean.ListBean?) {
        helper.getView<TextView>(R.id.mTvParentClassName).text = item?.title
        val details = helper.getView<RecyclerView>(R.id.mRvClassParentDetails)
        val shown = shownState[item] ?: View.VISIBLE
        details.visibility = shown
        // Up arrow when the details are shown, down arrow when hidden.
        helper.getView<ImageView>(R.id.mImgShowOrHide).setImageResource(if (shown == View.VISIBLE) R.drawable.ic_xilieke_class_parent_up else R.drawable.ic_xilieke_class_parent_down)
        // Toggles the live view, then saves the new state so a rebind of this item restores it.
        helper.itemView.setOnClickListener {
            val visible = helper.getView<RecyclerView>(R.id.mRvClassParentDetails).visibility
            helper.getView<RecyclerView>(R.id.mRvClassParentDetails).visibility =
                if (visible == View.VISIBLE) View.GONE else View.VISIBLE
            shownState[item] = helper.getView<RecyclerView>(R.id.mRvClassParentDetails).visibility

            // Uses the visibility from before the toggle, so a group that was visible and is now
            // hidden gets the down arrow.
            helper.getView<ImageView>(R.id.mImgShowOrHide).setImageResource(if (visible == View.VISIBLE) R.drawable.ic_xilieke_class_parent_down else R.drawable.ic_xilieke_class_parent_up)
        }

        // A new layout manager and nested adapter are made on every bind, so the nested list
        // always matches the bound item.
        var mRvClassParentDetails = helper.getView<RecyclerView>(R.id.mRvClassParentDetails)
        mRvClassParentDetails.layoutManager = LinearLayoutManager(mRvClassParentDetails.context)
        var courseAdapter = XiLieKeAdapter()
        courseAdapter.setDataFromNet(item?.list, true)
        courseAdapter.setOnClickType(object : XiLieKeAdapter.OnClassType {
            override fun homework(position: Int, position1: Int) {
                mRvClassParentDetails.context?.let {
                    val intent = Intent(mRvClassParentDetails.context, QuestionActivity::class.java)
                    // The second callback argument goes out as the course id and the first as the
                    // paper id.
                    intent.putExtra(QuestionActivity.COURSEID, position1)
                    intent.putExtra(QuestionActivity.PAPERID, position)
                    it.startActivity(intent)
                }
            }

            override fun materials(position: Int) {
                // The material request runs in a coroutine on the main dispatcher, so the dialog
                // can be shown straight from the result.
                GlobalScope.launch(Dispatchers.Main) {
                    val dDay = ApiFactory.getInstance().getMaterial(
                        position,
                        XiLieKeClassFragment.S
                    )
                    // The fragment may have been detached while the request was pending, so the
                    // sheet is shown only if it is still added; a null result shows nothing.
                    if (fragment.isAdded) dDay?.let {
                        DownLoadBottomDialog1.newInstance(
                            DownLoadManager.instance.getDownLoadData(it)
                        ).show(fragment.childFragmentManager, "")
                    }
                }
            }
        })
        mRvClassParentDetails.adapter = courseAdapter
    }
}
