/*
 * Fetches the item for one number from the network while merging identical concurrent requests.
 * run registers a SingleNetCallback in the shared PendingRequestCache before querying, because
 * addRequest decides whether the callback is main. Only a main callback issues the network call;
 * the others wait for its dispatched result. The query looks up a local item if none was given,
 * fills a YellowPageData from the request fields and passes both, with the location, to
 * NumManager.
 */
package com.valvario;

import com.calrorix.android.contacts.common.util.PhoneUtil;
import com.calrorix.android.contacts.netparser.NumManager;
import com.calrorix.android.contacts.netparser.model.NumItem;
import com.calrorix.android.contacts.netparser.model.YellowPageData;
import com.calrorix.sdk.yellow.ISingleCallback;
import com.calrorix.sdk.yellow.YellowPageEngine;
import com.calrorix.sdk.yellow.entry.RequestData;

/**
 * Queries the item of a single number from the network.
 */
public class SingleNetRequest extends SingleNumQuery {

    public SingleNetRequest(String number, RequestData request,
                            ISingleCallback callback, NumItem item) {
        super(number, request, callback);
        this.item = item;
    }

    @Override
    public void run() {
        // Pull request from network
        final String number = request.getNumber();
        PendingRequestCache cache = PendingRequestCache.getInstance();
        SingleNetCallback callback = new SingleNetCallback(this, cache, number);
        cache.addRequest(request, callback);
        queryItem(callback);
    }

    private void queryItem(CancellableTask task) {
        // Non-main callbacks do no network work; they complete when the main callback dispatches
        // success or error for the same RequestData.
        if (!task.isMain()) {
            return;
        }
        final String num = request.getNumber();
        NumManager numManager = NumManager.getInstnace();
        // An item given to the constructor is reused; only a null item is looked up locally, and
        // the result stays in the field.
        if (item == null) {
            // Indian numbers are used as they are, others are formatted first.
            String formattedNum = YellowPageEngine.isIndian() ? num : PhoneUtil.getFormatNumber(num);
            item = numManager.getNumItem(formattedNum, request.getDataType());
        }
        YellowPageData data = new YellowPageData(request.getDataType(), request.getOperationType(),
                request.getDuration(), num, -1);
        data.setMsgBody(formatMsgBody(request.getMsgBody()));
        data.setShopId(request.getShopId());
        data.setPrimaryPhone(request.getPrimaryPhone());
        data.setRingTime(request.getRingTime());
        data.setRecordTime(request.getRecordTime());
        data.setSlotId(request.getSlotId());
        if (debug) {
            AppLog.debug(TAG, "11.QuerySingleFromNet NumManager.getNumFromNetwork is called: " + request);
        }
        numManager.getNumFromNetwork(item, request.getLng(), request.getLat(), task, data);
    }

    static final String TAG = "wf";

    private NumItem item;
}
