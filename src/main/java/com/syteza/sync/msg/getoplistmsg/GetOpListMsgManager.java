/*
 * Serialises one page of mapping rows into a getoplist request and reads the reply in one of two
 * ways: a true more flag means the server awaits the next page, otherwise the ops array is read
 * into OpMsgInfo objects. The caller drives paging by calling sendMsg again after onContinue.
 */
package com.syteza.sync.msg.getoplistmsg;

import android.content.Context;

import com.syteza.sync.engine.merge.MappingData;
import com.syteza.sync.msg.MsgManagerBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Message "getoplist": sends the device's mapping list page by page; after the last page the
 * server answers with the ops that bring device and server level.
 */
public class GetOpListMsgManager extends MsgManagerBase {
    private static volatile GetOpListMsgManager instance;

    private GetOpListMsgManager(Context context) {
        super(context);
    }

    public static GetOpListMsgManager getInstance(Context context) {
        if (instance == null) {
            synchronized (GetOpListMsgManager.class) {
                if (instance == null) {
                    instance = new GetOpListMsgManager(context);
                }
            }
        }
        return instance;
    }

    public void sendMsg(String guid, int pageNo, int totalPages, ArrayList<MappingData> mappings,
                        final GetOpListMsgListener listener) {
        JSONObject body = new JSONObject();
        try {
            JSONArray list = new JSONArray();
            for (MappingData md : mappings) {
                list.put(new JSONObject().put("luid", md.luid).put("guid", md.guid)
                        .put("resType", md.resType).put("etag", md.etag)
                        .put("timeStamp", md.timeStamp).put("deleted", md.deleted));
            }
            // The guid argument travels as dataVersion beside the page position; each mapping row
            // becomes one object with its six fields.
            body.put("dataVersion", guid).put("pageNo", pageNo).put("totalPages", totalPages)
                    .put("mappings", list);
        } catch (JSONException e) {
            // Reported on the calling thread before anything is sent, unlike network and server
            // errors, which arrive on a pool thread.
            listener.onError(1002, e.getMessage());
            return;
        }
        send("getoplist", body, new Reply() {
            @Override
            public void onReply(JSONObject reply) throws JSONException {
                // A reply with more set is not read for ops; optBoolean treats a missing flag as
                // false, so a final reply without it goes on to the ops array.
                if (reply.optBoolean("more")) {
                    listener.onContinue();
                    return;
                }
                ArrayList<OpMsgInfo> ops = new ArrayList<>();
                // The ops array and each opType are required: if either is missing the
                // JSONException makes send report 1002, while the string fields default to empty.
                JSONArray arr = reply.getJSONArray("ops");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject jo = arr.getJSONObject(i);
                    OpMsgInfo op = new OpMsgInfo();
                    op.opType = jo.getInt("opType");
                    op.luid = jo.optString("luid");
                    op.guid = jo.optString("guid");
                    op.refGuid = jo.optString("refGuid");
                    op.fileMd5 = jo.optString("fileMd5");
                    ops.add(op);
                }
                listener.onResponse(ops);
            }

            @Override
            public void onError(int code, String msg) {
                listener.onError(code, msg);
            }
        });
    }
}
