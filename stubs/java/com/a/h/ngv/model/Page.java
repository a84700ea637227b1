/** Stand-in for the guide library's Page (not served here): one guide page, a layout shown over the screen. */
package com.a.h.ngv.model;

public class Page {
    private int mLayoutRes;

    public static Page newInstance() {
        return new Page();
    }

    public Page setLayoutRes(int layoutRes) {
        mLayoutRes = layoutRes;
        return this;
    }

    public int getLayoutRes() {
        return mLayoutRes;
    }
}
