/*
 * Runs the cloud file API against a local FssServer, whose URL goes into the app's metadata before
 * each test; the last test uses a small permission server instead. Result turns the API's
 * asynchronous callbacks into a latch the test waits on, holding either the returned FileMeta or
 * an error built from code and message. The tests cover an upload and download round trip, a
 * resumable upload, a missing object and a missing grant, and a refused signature, comparing bytes
 * and MD5s.
 */
package com.syteza.fss.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import com.syteza.fss.server.FssServer;
import com.syteza.sync.util.FileHashUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FssCloudApiTest {
    /**
     * A new server for each test instance, started in setUp and stopped in tearDown.
     */
    private final FssServer server = new FssServer();
    private Context context;

    /**
     * Writes into the live package metadata, creating the Bundle only when there is none, so keys
     * already set are kept.
     */
    public static void setMetaData(Context context, String key, String value) {
        ApplicationInfo ai = Shadows.shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName()).applicationInfo;
        if (ai.metaData == null) ai.metaData = new Bundle();
        ai.metaData.putString(key, value);
    }

    @Before
    public void setUp() throws Exception {
        // Resets the singletons kept between tests before pointing the metadata at this test's
        // server.
        com.syteza.sync.engine.SyncEngineTest.resetSingletons();
        context = RuntimeEnvironment.getApplication();
        // start returns the server's base URL, which becomes the API's server address.
        setMetaData(context, "com.syteza.fss.SERVER_URL", server.start());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The latch opens on the first onSuccess or onError; a later callback would still overwrite
     * meta or error.
     */
    static class Result implements IFssApi.ProgressCallback {
        final CountDownLatch done = new CountDownLatch(1);
        FileMeta meta;
        String error;

        @Override
        public void onProgress(String taskId, long current, long max) {
        }

        @Override
        public void onSuccess(String taskId, FileMeta meta) {
            this.meta = meta;
            done.countDown();
        }

        @Override
        public void onError(String taskId, int code, String msg) {
            error = code + " " + msg;
            done.countDown();
        }

        Result await() throws InterruptedException {
            // Fails the test if neither callback arrives within 20 s.
            assertEquals(true, done.await(20, TimeUnit.SECONDS));
            return this;
        }
    }

    @Test
    public void uploadThenDownloadKeepsBytesAndEtagIsMd5() throws Exception {
        File src = new File(context.getFilesDir(), "a/1.png");
        src.getParentFile().mkdirs();
        byte[] bytes = new byte[5000];
        // i * 7 cast to a byte gives a varying pattern across the 5000 bytes, so an offset or
        // truncated copy would show.
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 7);
        try (FileOutputStream out = new FileOutputStream(src)) {
            out.write(bytes);
        }
        FssCloudApi api = FssCloudApi.getInstance(context);
        Result up = new Result();
        // The last argument false selects the plain upload; the resumable test passes true.
        api.uploadFile("fss-u1", "notes", "tok", "a#1.png", src, null, up, false);
        assertNull(up.await().error);
        // The MD5 in the upload's metadata must equal the local file's MD5.
        assertEquals(FileHashUtil.fileMd5(src.getPath()), up.meta.getMd5());

        File dst = new File(context.getFilesDir(), "b/1.png");
        dst.getParentFile().mkdirs();
        Result down = new Result();
        api.downloadFile("fss-u1", "notes", "tok", "a#1.png", dst.getPath(), down);
        assertNull(down.await().error);
        assertArrayEquals(bytes, Files.readAllBytes(dst.toPath()));
        assertEquals(FileHashUtil.fileMd5(src.getPath()), down.meta.getMd5());
    }

    @Test
    public void resumableUploadKeepsTheFileWithItsMd5() throws Exception {
        File src = new File(context.getFilesDir(), "r.bin");
        // 300 KiB plus 7 bytes, 307207 in all, so the size is not a whole number of KiB.
        byte[] bytes = new byte[300 * 1024 + 7];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i % 251);
        Files.write(src.toPath(), bytes);
        Result up = new Result();
        FssCloudApi.getInstance(context).uploadFile("fss-u1", "notes", "tok", "r.bin", src, null, up, true);
        assertNull(up.await().error);
        assertEquals(FileHashUtil.fileMd5(src.getPath()), up.meta.getMd5());
        // The object the server stored under user and key must match the file byte for byte.
        assertArrayEquals(bytes, server.object("fss-u1/r.bin"));
    }

    @Test
    public void missingObjectAndMissingGrantReportErrors() throws Exception {
        FssCloudApi api = FssCloudApi.getInstance(context);
        Result down = new Result();
        api.downloadFile("fss-u1", "notes", "tok", "none", new File(context.getFilesDir(), "x").getPath(), down);
        // Errors arrive as code and message joined by a space; a missing object gives -1 no such
        // object.
        assertEquals("-1 no such object", down.await().error);
        Result up = new Result();
        // An empty token is reported as no permission.
        api.uploadFile("fss-u1", "notes", "", "k", new File(context.getFilesDir(), "x"), null, up, false);
        assertEquals("-1 no permission", up.await().error);
    }

    @Test
    public void refusedSignatureFailsTheUpload() throws Exception {
        // a permission service that grants an upload signed by the service, then refuses to sign
        com.sun.net.httpserver.HttpServer perm = com.sun.net.httpserver.HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every reply is HTTP 200, so the failure has to come from the body's status field: only
        // /upload gets status 0 with a grant, and every other path gets 40001.
        perm.createContext("/", ex -> {
            byte[] out = ("/upload".equals(ex.getRequestURI().getPath())
                    ? "{\"status\":0,\"data\":{\"reqId\":\"r1\",\"bucketName\":\"notes-files\",\"objectKey\":\"k\",\"endpoint\":\"http://127.0.0.1:9\"}}"
                    : "{\"status\":40001,\"msg\":\"no permission\"}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        perm.start();
        try {
            // Points the API at the permission server in place of the local server.
            setMetaData(context, "com.syteza.fss.SERVER_URL", "http://127.0.0.1:" + perm.getAddress().getPort() + "/");
            File src = new File(context.getFilesDir(), "s.bin");
            Files.write(src.toPath(), new byte[] {1, 2, 3});
            Result up = new Result();
            FssCloudApi.getInstance(context).uploadFile("fss-u1", "notes", "tok", "k", src, null, up, false);
            // Any error passes; the test requires only that the upload does not succeed.
            assertNotNull(up.await().error);
        } finally {
            // Stopped in finally, so the port is released even when an assertion fails.
            perm.stop(0);
        }
    }
}
