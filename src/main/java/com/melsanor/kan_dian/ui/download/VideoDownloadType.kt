/*
 * Holds two integer codes, 0 and 1, for kinds of video download.
 */
package com.melsanor.kan_dian.ui.download

/**
 * 视频下载类型
 */
class VideoDownloadType {
    companion object {
        const val SlVideo = 0

        const val HtVideo = 1
    }
}
