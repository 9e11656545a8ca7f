/*
 * Relays Aria download-task callbacks to a FileDetailActivity. setListener stores the activity,
 * and each callback passes the task to one of its handlers: resume and stop both go to
 * onTaskStateChange, and a failure's exception is dropped.
 */
package com.garmelio.im.chat.activity;

import com.arialyy.aria.core.scheduler.AptNormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

public final class FileDetailActivity$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask> {
  private FileDetailActivity obj;

  @Override
  public void setListener(Object listener) {
    // This must run before any callback arrives, because every callback dereferences obj.
    obj = (FileDetailActivity) listener;
  }

  @Override
  public void onPre(DownloadTask task) {
    obj.onDownloadPre(task);
  }

  @Override
  public void onTaskResume(DownloadTask task) {
    obj.onTaskStateChange(task);
  }

  @Override
  public void onTaskStop(DownloadTask task) {
    obj.onTaskStateChange(task);
  }

  @Override
  public void onTaskFail(DownloadTask task, Exception e) {
    obj.onDownloadFail(task);
  }

  @Override
  public void onTaskComplete(DownloadTask task) {
    obj.onDownloadComplete(task);
  }

  @Override
  public void onTaskRunning(DownloadTask task) {
    obj.onDownloadRunning(task);
  }
}
