/*
 * Lists the downloaded items of one module for the round id passed in the intent, and queries them
 * again on every resume. The header button switches edit mode, which shows a bottom bar with
 * select-all and delete. The adapter reports selection changes back through selectedHasListener,
 * and the activity turns these into the delete button's state and the select-all label. A
 * confirmed delete leaves edit mode, removes the selected items, and closes the page once it is
 * empty.
 */
package com.melsanor.kan_dian.ui.download

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.base.KTActivity
import com.melsanor.kan_dian.download.DialogUtils
import com.melsanor.kan_dian.ui.download.adapter.DownloadModuleClaListAdapter
import com.melsanor.kan_dian.ui.download.iml.HtVideoDownLoadUtils
import com.melsanor.kan_dian.ui.live.VideoPlayActivity

import org.greenrobot.eventbus.EventBus

class DownloadModuleClaListActivity: KTActivity() {

    companion object {
        /**
         * Intent extra keys, filled in by openDownloadModuleClaListAct.
         */
        const val ModuleName = "moduleName"
        const val RoundId = "roundId"
    }

    private lateinit var mAdapter: DownloadModuleClaListAdapter

    override fun getCreateViewLayoutId(): Int = R.layout.activity_download_moudle_cla_list

    override fun initListener() {
    }

    override fun initView(inflateView: View?, savedInstanceState: Bundle?) {
        mAdapter = DownloadModuleClaListAdapter(itemClickListener = {
            VideoPlayActivity.startVideoPlayActivityLocationLocked(it)
        })

        // selectedHas enables or disables delete; selectedAll keeps the select-all label in step
        // with selection made row by row.
        mAdapter.selectedHasListener = { selectedHas, selectedAll ->
            enableDeleteBtn(selectedHas)
            findViewById<TextView>(R.id.select_all).text = if (selectedAll) "取消全选" else "全选"
        }

        val tv_header_right  = findViewById<TextView>(R.id.tv_header_right)
        tv_header_right?.let {
            tv_header_right.text = "编辑"
            tv_header_right.setOnClickListener{
                // Edit state is kept only in the header label: "编辑" means not editing, so the two
                // branches must keep changing the text.
                if("编辑"==tv_header_right.text.toString()){
                    tv_header_right.text="取消"
                    findViewById<TextView>(R.id.select_all).text="全选"
                    mAdapter.enterEdit()
                    findViewById<LinearLayout>(R.id.bottom_view).visibility=View.VISIBLE
                }else{
                    mAdapter.exitEdit()
                    tv_header_right.text="编辑"
                    findViewById<LinearLayout>(R.id.bottom_view).visibility=View.GONE
                }
            }
        }

        findViewById<TextView>(R.id.select_all).setOnClickListener {
            // As with the header, the label text itself decides whether the next tap selects or
            // clears all.
            if("全选"==findViewById<TextView>(R.id.select_all).text.toString()){
                mAdapter.selectAll()
                findViewById<TextView>(R.id.select_all).text="取消全选"
            }else{
                mAdapter.unSelectAll()
                findViewById<TextView>(R.id.select_all).text="全选"
            }
        }

        findViewById<TextView>(R.id.delete).setOnClickListener{
            DialogUtils.deleteFile(this,object :DialogUtils.onClick{
                override fun sure() {
                    // The header reads "取消" whenever delete is visible, so this click always
                    // leaves edit mode before the selected items are removed.
                    findViewById<TextView>(R.id.tv_header_right).performClick()
                    mAdapter.deleteSelected()
                    // Once nothing is left, a refresh event is posted so the material list can
                    // update, and the page closes.
                    if(mAdapter.itemCount==0){
                        EventBus.getDefault().post(MyMaterialActivity.MyMaterialRefreshEvent())
                        finish()
                    }
                }
            })
        }

        // Stable ids must be set before the adapter is attached, because RecyclerView rejects the
        // change once the adapter has observers.
        mAdapter.setHasStableIds(true)
        val mRvDownloadClaList = findViewById<RecyclerView>(R.id.mRvDownloadClaList)
        mRvDownloadClaList.layoutManager = LinearLayoutManager(this)
        mRvDownloadClaList.adapter = mAdapter

        findViewById<TextView>(com.melsanor.kandian_lib.R.id.tv_title).text = intent.getStringExtra(ModuleName)
        findViewById<ViewGroup>(R.id.vg_back).setOnClick {
            finish()
        }
    }

    fun loadData() {
        // A missing extra gives -1, which is passed to the query unchanged.
        val roundId = intent.getIntExtra(RoundId, -1)
        mAdapter.refresh(HtVideoDownLoadUtils.VideoDownLoadUtils.getInstance().queryModuleList(roundId))
    }

    override fun onResume() {
        super.onResume()
        loadData()
    }

    /**
     * When enabled, delete shows red text and the active background; when disabled, it shows grey
     * text, the disabled background, and ignores taps.
     */
    fun enableDeleteBtn(check:Boolean){
        if(check){
            findViewById<TextView>(R.id.delete).setTextColor(Color.parseColor("#E44747"))
            findViewById<TextView>(R.id.delete).setBackgroundResource(R.drawable.delete)
            findViewById<TextView>(R.id.delete).isEnabled=true
        }else{
            findViewById<TextView>(R.id.delete).setTextColor(Color.parseColor("#8d8d8d"))
            findViewById<TextView>(R.id.delete).setBackgroundResource(R.drawable.delete_un_enable)
            findViewById<TextView>(R.id.delete).isEnabled=false
        }
    }
}
