/** Stand-in for lepai's MagicIndicator (not served here): the same tab-strip host as MagicIndicator's. */
package com.shangde.lepai.uilib.indicator;

import android.content.Context;
import android.util.AttributeSet;

public class MagicIndicator extends net.lucode.hackware.magicindicator.MagicIndicator {
    public MagicIndicator(Context context) {
        super(context);
    }

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
