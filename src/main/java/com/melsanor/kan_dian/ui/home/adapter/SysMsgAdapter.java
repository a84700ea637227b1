/*
 * Binds system message rows and decides what a tap does from each message's type. Binding shows
 * the time and content. It shows the title only when one is present, and hides the details hint
 * for type 1 text messages. A tap on a type 2 message opens video playback with the class id, type
 * and project id. Type 100 opens WebViewActivity with the message's url and title. Type 3 picks a
 * series-class or training-camp class page by comparing ctype with Constant's XLK and XLY, and
 * hands over the ids through static setters on the matching fragment's companion. Any other type,
 * or a type 3 that matches neither, does nothing.
 */
package com.melsanor.kan_dian.ui.home.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.blankj.utilcode.util.ActivityUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melsanor.comm_core.web.WebViewActivity;
import com.melsanor.kan_dian.R;
import com.melsanor.kan_dian.api.Constant;
import com.melsanor.kan_dian.ui.home.activity.XiLieKeClassActivity;
import com.melsanor.kan_dian.ui.home.activity.XunLianYingClassActivity;
import com.melsanor.kan_dian.ui.home.bean.SysMsgBean;
import com.melsanor.kan_dian.ui.home.fragment.XiLieKeClassFragment;
import com.melsanor.kan_dian.ui.home.fragment.XunLianYingClassFragment;
import com.melsanor.kan_dian.ui.live.VideoPlayActivity;

public class SysMsgAdapter extends BaseQuickAdapter<SysMsgBean.ListBean, BaseViewHolder> {

    public SysMsgAdapter() {
        // Rows use item_sys_msg_layout; the list itself is supplied through the base adapter.
        super(R.layout.item_sys_msg_layout);
    }

    @Override
    protected void convert(BaseViewHolder helper, SysMsgBean.ListBean mListBean) {
        helper.setText(R.id.tv_sys_time, mListBean.getCreated_at());
        // The title view is hidden at the start of each bind, so a recycled row doesn't keep the
        // previous message's title when the new one has none.
        helper.setGone(R.id.tv_sys_msg_title, false);
        if (!TextUtils.isEmpty(mListBean.getTitle())) {
            helper.setText(R.id.tv_sys_msg_title, mListBean.getTitle());
            helper.setVisible(R.id.tv_sys_msg_title, true);
        }
        helper.setText(R.id.tv_sys_msg_content, mListBean.getContent());

        // Details are shown by default and hidden again for type 1, which resets recycled rows the
        // same way.
        helper.getView(R.id.tv_sys_item_details).setVisibility(View.VISIBLE);
        if (mListBean.getMessage_type() == 1) {
            helper.getView(R.id.tv_sys_item_details).setVisibility(View.GONE);
        }
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read up front because types 2 and 3 both use ctype and projectId.
                int ctype = mListBean.getParams().getParams().getCtype();
                String projectId = mListBean.getParams().getParams().getProjectId();
                // 1-文本消息 2-跳转播放页 3-跳转班级页 100-打开网页

                if (mListBean.getMessage_type() == 1) {
                    //文本，不处理
                    return;
                } else if (mListBean.getMessage_type() == 2) {
                    int cid = mListBean.getParams().getParams().getCid();
                    // Ids are turned into strings by concatenation, for example cid 12 and ctype 3
                    // become "12" and "3"; the last argument is passed as null.
                    VideoPlayActivity.Companion.startVideoPlayActivityLocked(cid + "", ctype + "", projectId,null);
                } else if (mListBean.getMessage_type() == 100) {
                    String url = mListBean.getParams().getUrl();
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", mListBean.getTitle());
                    // NEW_TASK lets the start work even when mContext is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                } else if (mListBean.getMessage_type() == 3) {
                    // Only the XLK and XLY types are routed; any other ctype leaves the tap
                    // without effect.
                    if (ctype == Constant.Companion.getXLK()) {
                        // Concatenating with "" turns a null projectId into the string "null". The
                        // fields are set before startActivity so they are already in place when
                        // the class page starts.
                        XiLieKeClassFragment.Companion.setS(mListBean.getParams().getParams().getProjectId() + "");
                        XiLieKeClassFragment.Companion.setT(1);
                        ActivityUtils.startActivity(XiLieKeClassActivity.class);
                    } else if (ctype == Constant.Companion.getXLY()) {
                        // The camp id is handed over the same way, together with the project id
                        // and the value 1 for T.
                        XunLianYingClassFragment.Companion.setC(mListBean.getParams().getParams().getCampId() + "");
                        XunLianYingClassFragment.Companion.setT(1);
                        XunLianYingClassFragment.Companion.setS(mListBean.getParams().getParams().getProjectId() + "");
                        ActivityUtils.startActivity(XunLianYingClassActivity.class);
                    }
                }
            }
        });
    }
}
