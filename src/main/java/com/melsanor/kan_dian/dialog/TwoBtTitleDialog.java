/*
 * Shows a centered two-button dialog with a title and plain body text; the back key closes it, but
 * a touch outside does not. getInstance stores the four texts in static fields shared by all
 * instances. onActivityCreated copies those texts into the views and attaches click handling
 * through RxBindingUtils. Each button runs its optional callback before dismissing the dialog.
 */
package com.melsanor.kan_dian.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.melsanor.comm_core.base.BaseViewImpl;
import com.melsanor.comm_core.helper.BaseDialogHelper;
import com.melsanor.comm_core.utils.rx.RxBindingUtils;
import com.melsanor.kan_dian.R;

public class TwoBtTitleDialog extends BaseDialogHelper implements BaseViewImpl.OnClickListener {
    private static String Strtitle = "";
    private static String strRight = "";
    private static String strLeft = "";
    private static String centerContent = "";

    public static TwoBtTitleDialog getInstance(String title, String _strLeft, String _strRight, String _centerContent) {
        TwoBtTitleDialog dialog = new TwoBtTitleDialog();
        // 可以通过点击返回键取消
        dialog.setCanceledBack(true);
        // 点击灰色区域不会使弹窗消失
        dialog.setCanceledOnTouchOutside(false);
        // 控制弹窗的位置，底部、中间或顶部
        dialog.setGravity(Gravity.CENTER);
        strLeft = _strLeft;
        strRight = _strRight;
        Strtitle = title;
        centerContent = _centerContent;
        return dialog;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();

        TextView tvLeft = view.findViewById(R.id.tv_left);
        TextView tvRight = view.findViewById(R.id.tv_right);
        TextView tvContent = view.findViewById(R.id.tv_content);
        TextView tvTitle = view.findViewById(com.melsanor.kandian_lib.R.id.tv_title);
        // The body is shown exactly as passed, with no fallback text when it is empty.
        tvContent.setText(centerContent);
        tvLeft.setText(strLeft);
        tvRight.setText(strRight);
        tvTitle.setText(Strtitle);
        // Clicks are routed through RxBindingUtils with this dialog as the
        // BaseViewImpl.OnClickListener, so they arrive in onClick below.
        RxBindingUtils.setOnClickListener(tvLeft,this);
        RxBindingUtils.setOnClickListener(tvRight,this);
    }

    @Override
    public void onClick(View v) {
        // The matching callback runs first, then dismiss; other ids are ignored.
        if (v.getId() == R.id.tv_left) {
            if (mOnLeftClick != null) {
                mOnLeftClick.onLeft();
            }
            dismiss();
        } else if (v.getId() == R.id.tv_right) {
            if (mOnRightClick != null) {
                mOnRightClick.onRight();
            }
            dismiss();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_two_button_title_layout;
    }

    onRightClick mOnRightClick;
    onLeftClick mOnLeftClick;

    public TwoBtTitleDialog setOnRightClick(onRightClick onRightClick) {
        mOnRightClick = onRightClick;
        return this;
    }

    public TwoBtTitleDialog setOnLeftClick(onLeftClick onLeftClick) {
        mOnLeftClick = onLeftClick;
        return this;
    }


    public interface onRightClick {
        void onRight();
    }

    public interface onLeftClick {
        void onLeft();
    }
}
