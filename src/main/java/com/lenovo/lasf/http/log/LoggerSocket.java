package com.lenovo.lasf.http.log;

import com.lenovo.lasf.util.Log;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * A plain socket that logs where it connects to.
 */
public class LoggerSocket extends Socket {

    @Override
    public void connect(SocketAddress endpoint, int timeout) throws IOException {
        Log.d("LoggerSocket", "connect " + endpoint);
        super.connect(endpoint, timeout);
    }
}
