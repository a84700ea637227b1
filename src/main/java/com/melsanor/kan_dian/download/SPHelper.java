package com.melsanor.kan_dian.download;

import com.blankj.utilcode.util.SPUtils;

/** The download screens' saved flags. */
public class SPHelper {
    private static final String SELECT_ALL_DOWNLOAD = "isSelectAllDownLoad";

    /** Sets whether every row of the download list is selected. */
    public static void isSelectAllDownLoad(boolean selectAll) {
        SPUtils.getInstance().put(SELECT_ALL_DOWNLOAD, selectAll);
    }
}
