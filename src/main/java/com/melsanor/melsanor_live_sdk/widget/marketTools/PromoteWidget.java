/*
 * Keeps one full-width popup whose content is a single vertical list, which setPromoteData
 * rebuilds as one text row per product name. show anchors the popup at the bottom of the
 * activity's window and dismiss hides it. The popup holds the same LinearLayout throughout, so the
 * list can be refilled while the popup is showing. A tap on a row hands that row's product to the
 * listener.
 */
package com.melsanor.melsanor_live_sdk.widget.marketTools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsanor.melsanor_live_sdk.listener.PromotesClickListener;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.Promote;

/**
 * 推荐商品弹窗：在页面底部列出商品名，点击交给 PromotesClickListener。
 */
public class PromoteWidget {
    private final Context context;
    private final PromotesClickListener listener;
    private final LinearLayout list;
    private final PopupWindow popup;

    public PromoteWidget(Context context, PromotesClickListener listener) {
        this.context = context;
        this.listener = listener;
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        // The popup is as wide as the window and as tall as its rows, and it is built once and
        // reused for every show.
        popup = new PopupWindow(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** 显示 promote 的商品，从第 position 个起 */
    public void setPromoteData(Promote promote, String promotesMsgId, int position) {
        // Old rows are dropped first, so repeated calls never stack a second list under the first.
        list.removeAllViews();
        // Example: five products and position 2 give rows for items 2, 3 and 4. A negative
        // position starts at 0, and a position at or past the size leaves the list empty.
        for (int i = Math.max(0, position); i < promote.getData().size(); i++) {
            final Promote.DataBean item = promote.getData().get(i);
            TextView row = new TextView(context);
            row.setText(item.getName());
            row.setPadding(32, 24, 32, 24);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPromoteClick(item);
                }
            });
            list.addView(row);
        }
    }

    public void show(Activity activity) {
        // The guard skips a second showAtLocation while the popup is already up.
        if (!popup.isShowing()) {
            popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    public void dismiss() {
        popup.dismiss();
    }
}
