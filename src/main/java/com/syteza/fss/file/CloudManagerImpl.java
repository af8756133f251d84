/*
 * Starts each upload or download the same way: it registers a task under a random UUID, asks
 * FssPermission for a grant with a permission callback, and returns the task id before any answer
 * arrives. When a grant comes back, createOssClient builds a client for it, and startUpload or
 * downloadFile launches the request and attaches completion handlers. The tasks map is the state
 * all of these share. cancelTask removes an entry and stops its running request. isTaskActive and
 * removeTask let the package's other steps check an entry or drop it.
 */
package com.syteza.fss.file;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.syteza.fss.api.IFssApi;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs the file store's transfers: each asks FssPermission for a grant, then moves the object with
 * the OSS client; the outcome goes back to the permission server before the caller hears it. The
 * steps are the permission callbacks, credential providers and completion handlers beside it.
 */
public class CloudManagerImpl {
    final Context context;
    volatile String signature = null;
    /**
     * Task id to task. It is concurrent because entries are added by the transfer calls and
     * removed by cancelTask and removeTask, which need not run on the same thread.
     */
    private final ConcurrentHashMap<String, CloudTask> tasks = new ConcurrentHashMap<>();

    public CloudManagerImpl(Context context) {
        this.context = context;
    }

    public String uploadFile(String fssId, String realm, String token, String objectName, File file,
                             Map<String, String> userMeta, IFssApi.ProgressCallback callback, boolean resumable) {
        // The task is registered before the permission request goes out, so a cancel with the
        // returned id finds it even while the grant is pending. Until a running OSS request is
        // attached, CloudTask.cancel has nothing to stop, and the cancel only removes the map
        // entry.
        CloudTask task = newTask();
        // file.length() is sent as the size for the grant. For a file that does not exist it is 0.
        FssPermission.getInstance(context).uploadPermission(fssId, realm, token, objectName, file.length(),
                userMeta, new UploadPermissionCallback(this, file, callback, task, resumable, objectName));
        // Returns at once. The grant request runs on FssPermission's executor, so progress and
        // results reach callback later, on other threads.
        return task.getTaskId();
    }

    public String downloadFile(String fssId, String realm, String token, String objectName, String path,
                               IFssApi.ProgressCallback callback) {
        CloudTask task = newTask();
        FssPermission.getInstance(context).downloadPermission(fssId, realm, token, objectName,
                new DownloadPermissionCallback(this, path, callback, task, objectName));
        return task.getTaskId();
    }

    /**
     * Removing first means a second cancel with the same id finds nothing and does nothing. An
     * unknown id is ignored too.
     */
    public void cancelTask(String taskId) {
        CloudTask task = tasks.remove(taskId);
        if (task != null) {
            task.cancel();
        }
    }

    boolean isTaskActive(String taskId) {
        return tasks.containsKey(taskId);
    }

    void removeTask(String taskId) {
        tasks.remove(taskId);
    }

    private CloudTask newTask() {
        // Ids are random UUIDs, and collisions are not checked, so put relies on them being
        // unique.
        CloudTask task = new CloudTask(UUID.randomUUID().toString());
        tasks.put(task.getTaskId(), task);
        return task;
    }

    /** An OSS client for a grant: its STS credentials when given, else signing by the server. */
    static OSSClient createOssClient(CloudManagerImpl manager, JSONObject data) throws JSONException {
        OSSCredentialProvider provider;
        // A grant that holds accessKeyId carries STS credentials; a missing expiration becomes ""
        // through optString. Without accessKeyId, requests are signed by the server under the
        // grant's reqId, so reqId must then be present or getString throws JSONException to the
        // caller.
        if (data.has("accessKeyId")) {
            provider = new StsCredentialProvider(manager, data.getString("accessKeyId"),
                    data.getString("accessKeySecret"), data.getString("securityToken"),
                    data.optString("expiration"));
        } else {
            provider = new ServerSignerCredentialProvider(manager, data.getString("reqId"));
        }
        ClientConfiguration conf = new ClientConfiguration();
        conf.setHttpDnsEnable(false);
        String endpoint = data.getString("endpoint");
        // the Host header the client sends when the endpoint is an IP address
        conf.setIpWithHeader(Uri.parse(endpoint).getHost());
        return new OSSClient(manager.context, endpoint, provider, conf);
    }

    /**
     * Chooses between a resumable multipart upload and a single PutObject. Both wrap callback for
     * progress and give reqId, taskId and objectKey to their completion handler. The returned
     * OSSAsyncTask is what CloudTask.cancel can stop.
     */
    static OSSAsyncTask startUpload(CloudManagerImpl manager, OSSClient client, String path,
                                    IFssApi.ProgressCallback callback, String taskId, String reqId,
                                    String bucketName, String objectKey, boolean resumable) {
        if (resumable) {
            ResumableUploadRequest request = new ResumableUploadRequest(bucketName, objectKey, path);
            request.setProgressCallback(new ResumableUploadProgress(manager, callback));
            return client.asyncResumableUpload(request,
                    new ResumableUploadCompletion(manager, reqId, taskId, callback, objectKey));
        }
        PutObjectRequest request = new PutObjectRequest(bucketName, objectKey, path);
        request.setProgressCallback(new PutObjectProgress(manager, callback));
        return client.asyncPutObject(request, new PutObjectCompletion(manager, reqId, taskId, callback, objectKey));
    }

    /**
     * Unlike startUpload this is an instance method. The object's content is handled by
     * GetObjectCompletion, which receives filePath, so nothing is written to disk here.
     */
    OSSAsyncTask downloadFile(OSSClient client, String filePath, IFssApi.ProgressCallback callback,
                              String taskId, String reqId, String bucketName, String objectKey) {
        Log.d("Fss", "download " + objectKey + " to " + filePath);
        return client.asyncGetObject(new GetObjectRequest(bucketName, objectKey),
                new GetObjectCompletion(this, filePath, objectKey, reqId, taskId, callback));
    }

    /** ISO-8601 UTC time to epoch seconds; one hour from now when it cannot be read. */
    static Long parseExpireTime(String expireTime) {
        try {
            // SimpleDateFormat is not thread-safe, so a new one is made on each call instead of
            // sharing one.
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The millisecond time is cut down to whole seconds. The pattern needs a literal Z, so
            // a time written with an offset such as +08:00 fails to parse and takes the fallback.
            return f.parse(expireTime).getTime() / 1000L;
        } catch (Exception e) {
            // Any failure, including a null or empty string, gives now plus 3600 seconds; a clock
            // at 1,000,000 s yields 1,003,600.
            return System.currentTimeMillis() / 1000L + 3600L;
        }
    }
}
