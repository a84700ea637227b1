/*
 * Pairs a DownloadInfoMode with a boolean check flag. The constructor sets both, and each has a
 * getter and setter with no validation or null checks.
 */
package com.melsanor.kan_dian.entity;

import com.zalrerex.sdk.offline.mode.DownloadInfoMode;

/**
 * 下载实体类
 */
public class DownloadEntity {

    private DownloadInfoMode infoMode;

    private boolean isCheck;

    public DownloadInfoMode getInfoMode() {
        return infoMode;
    }

    public void setInfoMode(DownloadInfoMode infoMode) {
        this.infoMode = infoMode;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public DownloadEntity(DownloadInfoMode infoMode, boolean isCheck) {
        this.infoMode = infoMode;
        this.isCheck = isCheck;
    }
}
