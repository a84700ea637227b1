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

/**
 * Confirmation dialog with left and right buttons and no title: TwoBtTitleDialog's layout with the
 * title hidden. The back key closes it without running a callback.
 */
public class TwoButtonDialog extends BaseDialogHelper implements BaseViewImpl.OnClickListener {
    private static String strRight = "";
    private static String strLeft = "";
    private static String centerContent = "";

    public static TwoButtonDialog getInstance(String _strLeft, String _strRight, String _centerContent) {
        TwoButtonDialog dialog = new TwoButtonDialog();
        dialog.setCanceledBack(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setGravity(Gravity.CENTER);
        strLeft = _strLeft;
        strRight = _strRight;
        centerContent = _centerContent;
        return dialog;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        TextView tvLeft = view.findViewById(R.id.tv_left);
        TextView tvRight = view.findViewById(R.id.tv_right);
        ((TextView) view.findViewById(R.id.tv_content)).setText(centerContent);
        view.findViewById(com.melsanor.kandian_lib.R.id.tv_title).setVisibility(View.GONE);
        tvLeft.setText(strLeft);
        tvRight.setText(strRight);
        RxBindingUtils.setOnClickListener(tvLeft, this);
        RxBindingUtils.setOnClickListener(tvRight, this);
    }

    /** The callback runs first, then the dialog closes. */
    @Override
    public void onClick(View v) {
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

    public TwoButtonDialog setOnRightClick(onRightClick onRightClick) {
        mOnRightClick = onRightClick;
        return this;
    }

    public TwoButtonDialog setOnLeftClick(onLeftClick onLeftClick) {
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
