/*
 * Shows a bottom sheet listing strings and reports which row the user taps. The list comes from
 * the constructor, and onActivityCreated builds the sheet and fills a BaseQuickAdapter with it. A
 * row tap passes the row position to the onClickXlk callback and dismisses the sheet. The dialog
 * registers with Aria in onActivityCreated and unregisters in onDestroyView.
 */
package com.melsanor.kan_dian.download;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arialyy.aria.core.Aria;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melsanor.comm_core.helper.BaseDialogHelper;
import com.melsanor.yun.kandian.R;

import java.util.List;

public class DownLoadBottomDialog2 extends BaseDialogHelper {
    private List<String> listData;
    private MyXlkAdapter mAdapter;
    onClickXlk onClickXlk;

    public DownLoadBottomDialog2() {
    }

    /**
     * The list is held in a field rather than in the arguments, so it is set only through this
     * constructor; with the empty constructor, listData stays null.
     */
    public DownLoadBottomDialog2(List<String> listData) {
        this.listData = listData;
    }

    @Override
    public void onDestroyView() {
        Aria.download(this).unRegister();
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Aria.download(this).register();  //注册aria下载

        setGravity(Gravity.BOTTOM);
        setCanceledBack(true);
        setCanceledOnTouchOutside(true);
        setWidth(1);
        getView().findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        RecyclerView recyclerView = getView().findViewById(R.id.rv_yhq_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mAdapter = new MyXlkAdapter());
        // setNewData hands the constructor's list to the adapter, one row per string.
        mAdapter.setNewData(listData);
    }

    @Override
    public int getLayoutId() {
        return com.melsanor.kan_dian.R.layout.dialog_download_bottom2;
    }

    /**
     * This must be called before any row is tapped, because the row click calls the callback
     * without a null check.
     */
    public DownLoadBottomDialog2 setOnClickXlk(onClickXlk xlk) {
        onClickXlk = xlk;
        return this;
    }

    interface onClickXlk {
        void selectXlk(int i);
    }

    class MyXlkAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public MyXlkAdapter() {
            super(com.melsanor.kan_dian.R.layout.layout_item_download_xlk);
        }

        @Override
        protected void convert(BaseViewHolder holder, String item) {
            holder.setText(com.melsanor.kan_dian.R.id.tv_xlk_name, item);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The holder's position is read at tap time rather than bind time, and it is
                    // passed to selectXlk before the sheet closes.
                    onClickXlk.selectXlk(holder.getPosition());
                    dismiss();
                }
            });
        }
    }
}
