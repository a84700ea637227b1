/*
 * Builds its view in code: an input field and a send label in one row, shown as a full-width
 * dialog at the bottom with the keyboard up. A send trims the text and ignores it when empty.
 * Otherwise it clears the field, calls sendMsgCallBack and dismisses. Every dismissal then reports
 * any text still in the field.
 */
package com.tencent.liteav.demo.play.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * The input of a live-class chat line at the bottom of the screen: "发送" hands a non-empty line to
 * the callback and closes; closing otherwise hands the unsent text to onDissMissDialog.
 */
public class InputDanMuMsgDialog extends DialogFragment {

    public interface SendMsgCallBack {
        void sendMsgCallBack(String msg);

        void onDissMissDialog(String msg);
    }

    private SendMsgCallBack callBack;
    private EditText input;

    public static InputDanMuMsgDialog getInstance() {
        return new InputDanMuMsgDialog();
    }

    public void setOnSenCallback(SendMsgCallBack callBack) {
        this.callBack = callBack;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(requireContext());
        root.setGravity(Gravity.CENTER_VERTICAL);
        input = new EditText(requireContext());
        input.setHint("我要留言");
        // Width 0 with weight 1 lets the field take all the space the send label leaves, and -2 is
        // WRAP_CONTENT height.
        root.addView(input, new LinearLayout.LayoutParams(0, -2, 1));
        TextView send = new TextView(requireContext());
        send.setText("发送");
        send.setPadding(24, 24, 24, 24);
        root.addView(send);
        send.setOnClickListener(v -> {
            String msg = input.getText().toString().trim();
            if (msg.isEmpty()) return;
            // Clearing the field before dismiss means onDismiss sees it empty, so a sent line is
            // not also reported as unsent.
            input.setText("");
            if (callBack != null) callBack.sendMsgCallBack(msg);
            dismiss();
        });
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // By onStart the dialog and its window exist, and input was built in onCreateView, so all
        // three can be used here.
        if (getDialog() == null || getDialog().getWindow() == null) return;
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // Requesting focus together with SOFT_INPUT_STATE_VISIBLE brings up the keyboard on the
        // field.
        input.requestFocus();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // input is null when the view was never made. Leftover text is reported untrimmed, so "
        // hi" arrives with its spaces.
        if (callBack != null && input != null && input.length() > 0) callBack.onDissMissDialog(input.getText().toString());
    }
}
