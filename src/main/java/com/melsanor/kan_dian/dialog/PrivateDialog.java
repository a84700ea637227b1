/*
 * Shows a centered, non-cancellable two-button dialog with a title and body, used as a
 * service-agreement and privacy-policy consent prompt. getInstance configures the dialog and
 * stores the four texts in static fields. onActivityCreated later copies those texts into the
 * layout's views. When no body text was given, it builds a default consent paragraph whose two
 * highlighted titles open WebViewActivity pages. Each button runs its optional callback and then
 * dismisses the dialog.
 */
package com.melsanor.kan_dian.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.SpanUtils;
import com.melsanor.comm_core.helper.BaseDialogHelper;
import com.melsanor.comm_core.utils.CommonUtils;
import com.melsanor.comm_core.web.WebViewActivity;
import com.melsanor.kan_dian.R;
import com.melsanor.weight.QMUITouchableSpan;

public class PrivateDialog extends BaseDialogHelper {
    /**
     * The texts are static, so every instance shares them, and the most recent getInstance call
     * decides what any instance shows when its view is built.
     */
    private static String Strtitle = "";
    private static String strRight = "";
    private static String strLeft = "";
    private static String centerContent = "";

    public static PrivateDialog getInstance(String title, String _strLeft, String _strRight, String _centerContent) {
        // Neither the back key nor a touch outside closes the dialog, so the two buttons are the
        // user's only way out.
        PrivateDialog dialog = new PrivateDialog();
        // 不可以通过点击返回键取消
        dialog.setCanceledBack(false);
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
        // setTextSize with a plain float takes scaled pixels, so the body is 12sp.
        tvContent.setTextSize(12);
        TextView tvTitle = view.findViewById(com.melsanor.kandian_lib.R.id.tv_title);
        tvContent.setText(centerContent);
        tvLeft.setText(strLeft);
        tvRight.setText(strRight);
        tvTitle.setText(Strtitle);
        // Both buttons share onClick, which tells them apart by view id.
        tvLeft.setOnClickListener(this::onClick);
        tvRight.setOnClickListener(this::onClick);
        // A non-empty body passed to getInstance is kept as plain text. Only a null or empty body
        // falls through to the built-in paragraph, which replaces the text set above.
        if (!TextUtils.isEmpty(centerContent)) {
            return;
        }
        // SpanUtils appends segments in order, and each setForegroundColor and setClickSpan styles
        // only the segment appended just before it. As a result, only the two bracketed titles
        // become blue clickable links, and create() puts the result into tvContent.
        SpanUtils
                .with(tvContent)
                .append("请你务必审慎阅读、充分理解\"服务协议\"和“隐私政策\"各条款，包括但不限于:为了向你提供视频播放及缓存，课程课件资料下载及分享等服务我们需要收集你的设备信息、操作日志等个人信息。同时需要您授权网络、手机、文件、相机等权限，你可以在设置中随时查看、变更、删除个人信息并管理你的授权。你可阅读")
                .append("《用户协议》")
                .setForegroundColor(CommonUtils.getColor(R.color.cl_4A90E2))
                .setClickSpan(new QMUITouchableSpan(
                        CommonUtils.getColor(R.color.cl_4A90E2),
                        CommonUtils.getColor(R.color.cl_4A90E2),
                        0, 0) {
                    @Override
                    public void onSpanClick(View widget) {
                        // The page address and title travel as the "url" and "title" extras.
                        // FLAG_ACTIVITY_NEW_TASK lets the start work even when getContext is not
                        // an Activity.
                        Intent intent = new Intent(PrivateDialog.this.getContext(), WebViewActivity.class);
                        intent.putExtra("url", "https://www.edu-portal.example/static/protocal-kandian-cloud.html");
                        intent.putExtra("title", "用户协议");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        PrivateDialog.this.getContext().startActivity(intent);
                    }
                })
                .append("和")
                .append("《隐私政策》")
                .setForegroundColor(CommonUtils.getColor(R.color.cl_4A90E2))
                .setClickSpan(new QMUITouchableSpan(
                        CommonUtils.getColor(R.color.cl_4A90E2),
                        CommonUtils.getColor(R.color.cl_4A90E2),
                        0, 0) {
                    @Override
                    public void onSpanClick(View widget) {
                        Intent intent = new Intent(PrivateDialog.this.getContext(), WebViewActivity.class);
                        intent.putExtra("url", "https://www.edu-portal.example/static/privacy-kandian-cloud.html");
                        intent.putExtra("title", "隐私政策");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        PrivateDialog.this.getContext().startActivity(intent);
                    }
                })
                .append("了解详细信息。如你同意，请点击\"同意\"开始接受我们的服务。")
                .create();
    }

    /**
     * Runs the matching callback, if one was set, then dismisses. With no callback, a tap just
     * closes the dialog, and other view ids are ignored.
     */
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

    /**
     * Both callbacks are optional; the setters return this so they can chain after getInstance.
     */
    onRightClick mOnRightClick;
    onLeftClick mOnLeftClick;

    public PrivateDialog setOnRightClick(onRightClick onRightClick) {
        mOnRightClick = onRightClick;
        return this;
    }

    public PrivateDialog setOnLeftClick(onLeftClick onLeftClick) {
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
