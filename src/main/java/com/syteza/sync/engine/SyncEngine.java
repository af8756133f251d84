/*
 * Runs one sync as a chain of callbacks. sync() checks its inputs, sets the flags and the account,
 * broadcasts START and sends the check message. On success, checkCallback stores the session and
 * starts the mapping merge. The merge's data version then starts the op-list fetch, and runOp
 * executes the ops one after another. cancel() and every failure or completion end in finish,
 * which broadcasts the final state only once.
 */
package com.syteza.sync.engine;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;

import com.syteza.sync.api.IDataAccessProxy;
import com.syteza.sync.db.MappingDao;
import com.syteza.sync.engine.checkmsg.CheckCallback;
import com.syteza.sync.engine.checkmsg.CheckMsgSender;
import com.syteza.sync.engine.merge.MappingMerger;
import com.syteza.sync.engine.merge.SyncCallback;
import com.syteza.sync.engine.op.OpBase;
import com.syteza.sync.engine.op.OpListener;
import com.syteza.sync.engine.oplist.OpListCallback;
import com.syteza.sync.engine.oplist.OpListFetcher;
import com.syteza.sync.util.SyncLogger;

import java.util.ArrayList;

/**
 * Runs one sync: check (session, file store realm), the mapping merge, the op list, then each op in
 * turn. The outcome goes out as the broadcast ACTION_SYNC_STATUS.
 */
public class SyncEngine {
    private static final String TAG = "SyncEngine";
    public static final String ACTION_SYNC_STATUS = "com.lenovo.SYNC_SDK.action.SYNC_SDK_STATUS";
    /**
     * States sent in sync_state are 0 start, 2 success, 3 failed and 4 canceled.
     */
    public static final int STATE_START = 0;
    public static final int STATE_SUCCESS = 2;
    public static final int STATE_FAILED = 3;
    public static final int STATE_CANCELED = 4;

    private static final SyncEngine instance = new SyncEngine();
    /**
     * Built on first use; its single thread runs the posted op work and each next runOp step.
     */
    private static Handler businessHandler;

    private Context context;
    /**
     * syncing blocks a second sync while one runs; cancelFlag stops any later step from starting.
     */
    private volatile boolean syncing = false;
    private volatile boolean cancelFlag = false;
    private OpBase currentOp;

    public static SyncEngine getInstance() {
        return instance;
    }

    /**
     * Synchronized so two first callers cannot start two threads.
     */
    public static synchronized Handler getBusinessHandler() {
        if (businessHandler == null) {
            HandlerThread thread = new HandlerThread("sync-business");
            thread.start();
            businessHandler = new Handler(thread.getLooper());
        }
        return businessHandler;
    }

    public void init(Context context, String appId, IDataAccessProxy proxy, String deviceId) {
        // The application context is kept so that the long-lived singleton does not hold an
        // activity.
        this.context = context.getApplicationContext();
        MappingDao.getInstance().init(this.context);
        DataAccessProxy.getInstance().setProxy(proxy);
        SyncSession.getInstance().setApp(appId, deviceId);
    }

    public boolean IsCancelFlag() {
        return cancelFlag;
    }

    public boolean isSync() {
        return syncing;
    }

    public synchronized boolean sync(String userId, String token, String type) {
        // Rejects the call when init has not run, a sync is running, or the user id or token is
        // null or empty.
        if (context == null || syncing || userId == null || userId.isEmpty() || token == null || token.isEmpty()) {
            return false;
        }
        // Flags and account are set before the check message goes out, so every later callback
        // finds the new session.
        syncing = true;
        cancelFlag = false;
        SyncSession.getInstance().setAccount(userId, token, type);
        sendStatus(STATE_START, 0);
        CheckMsgSender.getInstance(context).send(userId, checkCallback);
        return true;
    }

    public synchronized void cancel() {
        // Does nothing with no sync running or on a repeat cancel.
        if (!syncing || cancelFlag) {
            return;
        }
        cancelFlag = true;
        CheckMsgSender.getInstance(context).cancel();
        OpListFetcher.getInstance(context).cancel();
        if (currentOp != null) {
            currentOp.cancel();
        }
        // CANCELED is broadcast at once; the components' onCancelled callbacks are empty and not
        // waited for.
        finish(STATE_CANCELED, 0);
    }

    private synchronized void finish(int state, int errCode) {
        // After the first finish, a late success or failure finds syncing false and broadcasts
        // nothing.
        if (!syncing) {
            return;
        }
        syncing = false;
        currentOp = null;
        SyncLogger.info(TAG, "sync end, state " + state + ", errcode " + errCode);
        sendStatus(state, errCode);
    }

    private void fail(int code, String msg) {
        SyncLogger.info(TAG, "sync error " + code + " " + msg);
        // After a cancel, errors are only logged, so the CANCELED state already sent stands.
        if (!cancelFlag) {
            finish(STATE_FAILED, code);
        }
    }

    private void sendStatus(int state, int errCode) {
        Intent intent = new Intent(ACTION_SYNC_STATUS);
        // setPackage limits delivery to receivers inside this app.
        intent.setPackage(context.getPackageName());
        intent.putExtra("sync_state", state);
        intent.putExtra("errcode", errCode);
        context.sendBroadcast(intent);
    }

    private final CheckCallback checkCallback = new CheckCallback() {
        @Override
        public void onChecked(String sessionId, String realm, String fssId) {
            // The session is stored before the merge starts, so later steps read it from
            // SyncSession.
            SyncSession.getInstance().setSession(sessionId, realm, fssId);
            MappingMerger.getInstance(context).startSync(syncCallback);
        }

        @Override
        public void onError(int code, String msg) {
            fail(code, msg);
        }

        @Override
        public void onCancelled() {
        }
    };

    private final SyncCallback syncCallback = new SyncCallback() {
        @Override
        public void onFinished(String dataVersion) {
            // The data version the merge produced becomes the starting point of the op-list fetch.
            OpListFetcher.getInstance(context).start(dataVersion, opListCallback);
        }

        @Override
        public void onError(int code, String msg) {
            fail(code, msg);
        }

        @Override
        public void onCancelled() {
        }
    };

    private final OpListCallback opListCallback = new OpListCallback() {
        @Override
        public void onResult(ArrayList<SyncNode> nodes) {
            // Ops start at index 0; an empty list finishes with SUCCESS at once.
            runOp(nodes, 0);
        }

        @Override
        public void onError(int code, String msg) {
            fail(code, msg);
        }

        @Override
        public void onCancel() {
        }
    };

    private synchronized void runOp(final ArrayList<SyncNode> nodes, final int index) {
        // Once cancelled, no further op starts, even from a step posted earlier.
        if (cancelFlag) {
            return;
        }
        if (index >= nodes.size()) {
            finish(STATE_SUCCESS, 0);
            return;
        }
        OpBase op = OpBase.createOp(context, nodes.get(index));
        // Kept so that cancel can stop the op that is running.
        currentOp = op;
        op.toDo(new OpListener() {
            @Override
            public void onSuccess() {
                // The next step is posted instead of called directly, so the stack does not grow
                // with each op. For example, with 3 nodes, runOp(0) through runOp(2) each post the
                // next step, and runOp(3) finishes with SUCCESS.
                getBusinessHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        runOp(nodes, index + 1);
                    }
                });
            }

            @Override
            public void onError(int code, String msg) {
                // One failing op ends the sync, and no later op runs.
                fail(code, msg);
            }
        });
    }
}
