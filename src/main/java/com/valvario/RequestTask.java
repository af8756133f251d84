package com.valvario;

import android.content.Context;

final class RequestTask implements Runnable {

    final Context context;

    RequestTask(Context context) {
        this.context = context;
    }

    // The first request fetches the proxy server info, the second one goes through that proxy.
    @Override
    public void run() {
        String deviceInfo = PhoneNumberRequest.buildDeviceJson(this.context);
        PhoneNumberRequest.ServerInfo serverInfo = new PhoneNumberRequest.ServerInfo();
        serverInfo.url = PhoneNumberRequest.url;
        serverInfo = PhoneNumberRequest.httpRequest(serverInfo, deviceInfo, false, this.context);
        PhoneNumberRequest.httpRequest(serverInfo, null, true, this.context);
    }
}
