/*
 * Relays Aria download-task events for DownLoadBottomDialog1 to its package-private handlers, one
 * handler per event.
 */
package com.melsanor.kan_dian.download;

import com.arialyy.aria.core.task.DownloadTask;
import com.arialyy.aria.core.scheduler.AptNormalTaskListener;

/**
 * Bridges Aria's AptNormalTaskListener to the dialog's package-private handlers, forwarding each
 * event unchanged.
 */
public final class DownLoadBottomDialog1$$DownloadListenerProxy
        extends AptNormalTaskListener<DownloadTask> {
    /**
     * This is null until setListener runs, and every event method dereferences it, so setListener
     * must come first.
     */
    private DownLoadBottomDialog1 obj;

    public void onTaskResume(DownloadTask task) {
        obj.taskResume(task);
    }

    public void onPre(DownloadTask task) {
        obj.onPre(task);
    }

    /**
     * The exception is not passed on; taskFail receives only the task.
     */
    public void onTaskFail(DownloadTask task, Exception e) {
        obj.taskFail(task);
    }

    public void onTaskStop(DownloadTask task) {
        obj.taskStop(task);
    }

    public void onTaskComplete(DownloadTask task) {
        obj.taskComplete(task);
    }

    public void onTaskRunning(DownloadTask task) {
        obj.taskRunning(task);
    }

    public void onTaskCancel(DownloadTask task) {
        obj.taskCancel(task);
    }

    public void onWait(DownloadTask task) {
        obj.onWait(task);
    }

    public void onTaskStart(DownloadTask task) {
        obj.taskStart(task);
    }

    /**
     * The argument is cast to DownLoadBottomDialog1, so any other object type throws
     * ClassCastException.
     */
    public void setListener(java.lang.Object obj) {
        this.obj = (DownLoadBottomDialog1) obj;
    }
}
