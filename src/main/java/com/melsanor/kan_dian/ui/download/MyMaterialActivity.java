/*
 * Shows the user's cached downloads: finished tasks from HtVideoDownLoadUtils as tappable rows,
 * plus an entry for each of the two download queues (HtVideoDownLoadUtils and VideoDownLoadUtils)
 * only while that queue has tasks. initData rebuilds everything in one pass, and both onResume and
 * a MyMaterialRefreshEvent trigger it, so the page refreshes whenever it comes back to the front
 * or a refresh is posted. Tapping a queue entry opens its download list. Tapping a row opens the
 * module's class list.
 */
package com.melsanor.kan_dian.ui.download;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melsanor.comm_core.utils.rx.RxBindingUtils;
import com.melsanor.kan_dian.R;
import com.melsanor.kan_dian.base.KTActivity;
import com.melsanor.kan_dian.ui.download.bean.MyAllFileDbBean;
import com.melsanor.kan_dian.ui.download.iml.HtVideoDownLoadUtils;
import com.melsanor.kan_dian.ui.download.iml.VideoDownLoadUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的讲义列表页面
 */

public class MyMaterialActivity extends KTActivity {
    private ViewGroup vg_back;
    private TextView tv_title;
    private RecyclerView mRecyclerView;
    /**
     * Entry to the HtVideoDownLoadUtils queue; its visibility is recomputed on every initData.
     */
    private View downloadTaskLayout;
    /**
     * Entry to the VideoDownLoadUtils queue, shown and hidden the same way.
     */
    private View downloadTaskOldLayout;
    /**
     * Placeholder that initData shows only when there is nothing at all to list.
     */
    ConstraintLayout noHandoutLayout;

    @Override
    public void findView(View view, Bundle savedInstanceState) {
        super.findView(view, savedInstanceState);
        downloadTaskLayout = FBIA(R.id.ll);
        downloadTaskOldLayout = FBIA(R.id.ll_old);
        noHandoutLayout = FBIA(R.id.no_handout_layout);
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        mRecyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        layoutManager.setStackFromEnd(false);
        mRecyclerView.setLayoutManager(layoutManager);

        vg_back = findViewById(R.id.vg_back);
        // The title id comes from kandian_lib's R, not this app's R.
        tv_title = findViewById(com.melsanor.kandian_lib.R.id.tv_title);
        tv_title.setText("我的缓存");
        vg_back.setOnClickListener(v -> finish());

    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on every resume makes tasks that finished while another screen was on top
        // appear without a manual refresh.
        initData();
    }

    @Override
    public void initListener() {
        // Both entries send their clicks to this activity's onClick.
        RxBindingUtils.setOnClickListener(downloadTaskLayout, this);
        RxBindingUtils.setOnClickListener(downloadTaskOldLayout, this);
    }

    public void initData() {
        // Visibilities are set before the list is built because the empty-state check at the end
        // reads them back.
        downloadTaskLayout.setVisibility(HtVideoDownLoadUtils.VideoDownLoadUtils.getInstance().hasDownLoadTask() ? View.VISIBLE : View.GONE);
        downloadTaskOldLayout.setVisibility(VideoDownLoadUtils.Companion.getInstance().hasDownLoadTask() ? View.VISIBLE : View.GONE);
        // Only HtVideoDownLoadUtils supplies finished rows; VideoDownLoadUtils contributes just
        // its queue entry.
        List<MyAllFileDbBean> list = HtVideoDownLoadUtils.VideoDownLoadUtils.getInstance().queryFinishTask();
        // A new adapter is built on each call and replaces the previous one.
        BaseQuickAdapter baseQuickAdapter = new BaseQuickAdapter<MyAllFileDbBean, BaseViewHolder>(R.layout.item_materail_subjectlist_layout, list) {
            @Override
            protected void convert(BaseViewHolder helper, MyAllFileDbBean item) {
                helper.setText(R.id.tv_subject_name, item.getModuleName());
                // The tv_subject_counts view receives the subject name.
                helper.setText(R.id.tv_subject_counts, item.getSubjectName());
                helper.itemView.setOnClickListener(v -> {
                    // Module name and round id are all the class-list page gets to pick its
                    // content.
                    DownloadModuleClaListActivityKt.openDownloadModuleClaListAct(MyMaterialActivity.this, item.getModuleName(), item.getRoundId());
                });
            }
        };
        mRecyclerView.setAdapter(baseQuickAdapter);
        // The empty view needs no finished items and both queue entries hidden.
        if (list.size() == 0 && downloadTaskLayout.getVisibility() == View.GONE && downloadTaskOldLayout.getVisibility() == View.GONE) {
            noHandoutLayout.setVisibility(View.VISIBLE);
        } else {
            noHandoutLayout.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void updateData(MyMaterialRefreshEvent event) {
        initData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The two checks are independent; a click matches at most one of the entries.
        if (v == downloadTaskLayout) {
            startActivity(DownLoadListActivity.class);
        }
        if (v == downloadTaskOldLayout) {
            startActivity(DownLoadListOldActivity.class);
        }
    }

    @Override
    public int getCreateViewLayoutId() {
        return R.layout.activity_my_material;
    }

    /**
     * Carries no data; posting it only asks for initData to run again.
     */
    static public class MyMaterialRefreshEvent{}
}
