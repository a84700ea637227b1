package com.melsanor.kan_dian.ui.download.iml

/** A download list's edit mode: enter and leave it, select all or none, delete what is selected. */
interface DownloadManager {
    fun enterEdit()

    fun exitEdit()

    fun selectAll()

    fun unSelectAll()

    fun deleteSelected()
}
