package com.syteza.fss.file;

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;

/** One transfer: its id and, once the object store is reached, the running request. */
class CloudTask {
    private final String taskId;
    private volatile OSSAsyncTask asyncTask;

    CloudTask(String taskId) {
        this.taskId = taskId;
    }

    String getTaskId() {
        return taskId;
    }

    void setAsyncTask(OSSAsyncTask asyncTask) {
        this.asyncTask = asyncTask;
    }

    void cancel() {
        if (asyncTask != null) {
            asyncTask.cancel();
        }
    }
}
