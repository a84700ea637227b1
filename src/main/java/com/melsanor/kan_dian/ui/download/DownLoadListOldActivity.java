/*
 * Same download-list screen as DownLoadListActivity, but built on DownloadOldAdapter and the
 * VideoDownLoadUtils companion instance. Instead of implementing listener interfaces, it passes
 * two lambdas to queryLoadingList: one for the full list and one for progress. Edit mode lives in
 * the header's text ("编辑" for browsing, "取消" for editing), and the select-all label flips between
 * "全选" and "取消全选".
 */
package com.melsanor.kan_dian.ui.download;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.melsanor.comm_core.utils.CommonUtils;
import com.melsanor.comm_core.utils.rx.RxBindingUtils;
import com.melsanor.kan_dian.R;
import com.melsanor.kan_dian.base.KTActivity;
import com.melsanor.kan_dian.download.DialogUtils;
import com.melsanor.kan_dian.download.SPHelper;
import com.melsanor.kan_dian.ui.download.adapter.DownloadOldAdapter;
import com.melsanor.kan_dian.ui.my.WatchHistoryActivity.RecyclerViewNoBugLinearLayoutManager;
import com.melsanor.kan_dian.ui.download.iml.VideoDownLoadUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * @Description: 直播下载列表
 */
public class DownLoadListOldActivity extends KTActivity  {


    public RecyclerView mRecyclerView;
    private DownloadOldAdapter mAdapter;

    /**
     * Its text doubles as the edit-mode flag that onClick and the bulk handlers read.
     */
    TextView tvHeaderRight;
    TextView selectAll;
    TextView delete;
    /**
     * Visible only while editing; hidden again on leaving edit mode or when the list is empty.
     */
    LinearLayout bottomView;
    private TextView all_pause;
    private TextView all_start;
    private TextView tv_title;
    private ViewGroup vg_back;
    ConstraintLayout noHandoutLayout;

    @Override
    public void initListener() {


        // Only these three views are routed to onClick; the others get direct listeners in
        // findView.
        RxBindingUtils.setOnClickListener(tvHeaderRight, this);
        RxBindingUtils.setOnClickListener(selectAll, this);
        RxBindingUtils.setOnClickListener(delete, this);
    }

    @Override
    public void initDataBeforeView() {
        super.initDataBeforeView();
        SPHelper.isSelectAllDownLoad(false);
    }

    @Override
    public void findView(View rootView, Bundle savedInstanceState) {
        super.findView(rootView, savedInstanceState);
        noHandoutLayout = FBIA(R.id.no_handout_layout);
        tvHeaderRight = FBIA(com.melsanor.yun.kandian.R.id.tv_header_right);
        selectAll = FBIA(com.melsanor.yun.kandian.R.id.select_all);
        delete = FBIA(com.melsanor.yun.kandian.R.id.delete);
        mRecyclerView = FBIA(R.id.recycler_view);
        bottomView = FBIA(com.melsanor.yun.kandian.R.id.bottom_view);
        all_pause = FBIA(R.id.all_pause);
        all_start = FBIA(R.id.all_start);
        tv_title = FBIA(com.melsanor.kandian_lib.R.id.tv_title);
        vg_back = FBIA(R.id.vg_back);
        tv_title.setText("下载列表");

        vg_back.setOnClickListener(v -> finish());
        // Refuses without a network connection. Otherwise it first leaves edit mode and clears the
        // selection, then pauses every download.
        findViewById(R.id.all_pause).setOnClickListener(v -> {
            if (!CommonUtils.hasNetWorkConection()) {
                ToastUtils.showShort("请检查网络设置");
                return;
            }
            if ("取消".equals(tvHeaderRight.getText().toString())) {
                mAdapter.exitEdit();
                tvHeaderRight.setText("编辑");
                bottomView.setVisibility(View.GONE);
                mAdapter.unSelectAll();
            }
            mAdapter.pauseAll();
        });
        // Same guard and edit-mode exit as pause-all, then starts every download.
        findViewById(R.id.all_start).setOnClickListener(v -> {
            if (!CommonUtils.hasNetWorkConection()) {
                ToastUtils.showShort("请检查网络设置");
                return;
            }
            if ("取消".equals(tvHeaderRight.getText().toString())) {
                mAdapter.exitEdit();
                tvHeaderRight.setText("编辑");
                bottomView.setVisibility(View.GONE);
                mAdapter.unSelectAll();
            }
            mAdapter.startAll();
        });
    }

    /**
     * Driven by the adapter's selection listener: red and enabled when something is selected, grey
     * and disabled otherwise.
     */
    public void enableDeleteBtn(boolean enable) {
        if (enable) {
            delete.setTextColor(Color.parseColor("#E44747"));
            delete.setBackgroundResource(R.drawable.delete);
            delete.setEnabled(true);
        } else {
            delete.setTextColor(Color.parseColor("#8d8d8d"));
            delete.setBackgroundResource(R.drawable.delete_un_enable);
            delete.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == com.melsanor.yun.kandian.R.id.tv_header_right) {
            // Entering edit mode resets the label to "全选" and shows the bottom bar. Leaving hides
            // the bar but does not call unSelectAll here.
            if ("编辑".equals(tvHeaderRight.getText().toString())) {
                tvHeaderRight.setText("取消");
                selectAll.setText("全选");
                mAdapter.enterEdit();
                bottomView.setVisibility(View.VISIBLE);
            } else {
                mAdapter.exitEdit();
                tvHeaderRight.setText("编辑");
                bottomView.setVisibility(View.GONE);
            }
        } else if (id == com.melsanor.yun.kandian.R.id.select_all) {

            // The label decides the action: "全选" selects everything, and any other text cancels.
            if (selectAll.getText().toString().equals("全选")) {
                selectAll();
            } else {
                cancelAll();
            }

        } else if (id == com.melsanor.yun.kandian.R.id.delete) {
            // The deletion happens only inside the callback handed to DialogUtils.deleteFile.
            DialogUtils.deleteFile(this, () -> {
                // Deletes, then toggles the header back to "编辑" (which clears the selection). Once
                // the list is empty, the materials screen is told to refresh and this one closes.
                mAdapter.deleteSelected();
                tvHeaderRight.performClick();
                if (mAdapter.getItemCount() == 0) {
                    EventBus.getDefault().post(new MyMaterialActivity.MyMaterialRefreshEvent());//刷新我的课件
                    finish();
                }
            });
        }
    }

    public void selectAll() {
        selectAll.setText("取消全选");
        mAdapter.selectAll();
    }

    public void cancelAll() {
        selectAll.setText("全选");
        mAdapter.unSelectAll();
    }

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        tvHeaderRight.setText("编辑");
        noHandoutLayout.setVisibility(View.GONE);
        mAdapter = new DownloadOldAdapter();

        // Keeps the delete button and the select-all label in step with the selection. The null
        // return satisfies the callback's required return value.
        mAdapter.setSelectedHasListener((hasSelected, allSelect) -> {

            enableDeleteBtn(hasSelected);
            selectAll.setText(allSelect ? "取消全选" : "全选");
            return null;
        });
        // Finishes the screen when the adapter reports finished downloads, ignoring the count.
        mAdapter.setDownloadFinishListener(count -> {
            finish();
            return null;
        });
        mRecyclerView.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(this));
        // Must precede setAdapter, since stable ids cannot be changed once the adapter has
        // observers.
        mAdapter.setHasStableIds(true);
        mRecyclerView.setAdapter(mAdapter);
        // Clears any selection and sets the label to "全选" before data arrives.
        cancelAll();
        // The first lambda gets the loading list. Empty hides the bulk buttons, header and bottom
        // bar; non-empty shows the bulk buttons and header, leaves the bottom bar to edit mode,
        // and then refreshes the adapter.
        VideoDownLoadUtils.Companion.getInstance().queryLoadingList(datas -> {
            if (datas.isEmpty()) {
                all_pause.setVisibility(View.GONE);
                all_start.setVisibility(View.GONE);
                tvHeaderRight.setVisibility(View.GONE);
                bottomView.setVisibility(View.GONE);
            } else {
                all_pause.setVisibility(View.VISIBLE);
                all_start.setVisibility(View.VISIBLE);
                tvHeaderRight.setVisibility(View.VISIBLE);
            }
            mAdapter.refresh(datas);

            return null;
        }, (s, integer, integer2) -> {
            mAdapter.updateProcess(s,integer,integer2);
            return null;
        });

    }




    @Override
    public int getCreateViewLayoutId() {
        // Shares its layout with DownLoadListActivity.
        return R.layout.activity_down_load_list;
    }
}
