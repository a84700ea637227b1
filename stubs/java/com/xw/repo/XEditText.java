/** Stand-in for XEditText (com.xw.repo, not served here): an EditText that groups what is typed 3-4-4 with spaces, as a phone number, and gives it back without them in getTextEx(). */
package com.xw.repo;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class XEditText extends EditText {
    private static final int[] PATTERN = {3, 4, 4};
    private boolean formatting;

    public XEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting) return;
                String raw = s.toString().replace(" ", "");
                StringBuilder out = new StringBuilder();
                int from = 0;
                for (int i = 0; i < PATTERN.length && from < raw.length(); i++) {
                    int to = i == PATTERN.length - 1 ? raw.length() : Math.min(raw.length(), from + PATTERN[i]);
                    if (i > 0) out.append(' ');
                    out.append(raw, from, to);
                    from = to;
                }
                if (!out.toString().equals(s.toString())) {
                    formatting = true;
                    s.replace(0, s.length(), out);
                    formatting = false;
                }
            }
        });
    }

    public String getTextEx() {
        return getText().toString().replace(" ", "");
    }
}
