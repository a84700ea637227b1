package com.xw.repo;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Stand-in for XEditText (com.xw.repo, not served here): an EditText that shows what is typed in
 * space-separated groups of 3, 4 and 4 characters (the phone form the login screen checks: 11 digits
 * make 13 characters), and gives the text without the separators.
 */
public class XEditText extends EditText {
    private static final int[] PATTERN = {3, 4, 4};
    private boolean formatting;

    public XEditText(Context context) {
        this(context, null);
    }

    public XEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting) return;
                String raw = s.toString().replace(" ", "");
                StringBuilder grouped = new StringBuilder();
                int at = 0;
                for (int i = 0; i < PATTERN.length && at < raw.length(); i++) {
                    int end = i == PATTERN.length - 1 ? raw.length() : Math.min(raw.length(), at + PATTERN[i]);
                    if (grouped.length() > 0) grouped.append(' ');
                    grouped.append(raw, at, end);
                    at = end;
                }
                if (grouped.toString().contentEquals(s)) return;
                formatting = true;
                s.replace(0, s.length(), grouped);
                formatting = false;
            }
        });
    }

    /** The text without the separators. */
    public String getTextEx() {
        return getText() == null ? "" : getText().toString().replace(" ", "");
    }
}
