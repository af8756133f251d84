package com.syteza.sync.msg.getoplistmsg;

import java.util.ArrayList;

public interface GetOpListMsgListener {
    void onResponse(ArrayList<OpMsgInfo> opMsgInfos);

    /** the server took this page and waits for the next */
    void onContinue();

    void onError(int errCode, String errMsg);
}
