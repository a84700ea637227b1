package com.melsanor.kan_dian.ui.download.iml

/** A list of downloads still running: edit mode plus pausing and starting them all. */
interface ReDownloadManager : DownloadManager {
    fun pauseAll()

    fun startAll()
}
