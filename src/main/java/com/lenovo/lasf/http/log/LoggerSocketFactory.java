/*
 * Supplies plain sockets of type LoggerSocket to Apache HttpClient's scheme layer and connects
 * them. createSocket only builds an unconnected LoggerSocket. connectSocket validates its
 * arguments, reuses the caller's socket or makes one through createSocket, binds it locally when
 * asked, then connects using the connection timeout from the HttpParams. A connect timeout
 * surfaces as HttpClient's ConnectTimeoutException.
 */
package com.lenovo.lasf.http.log;

import com.lenovo.lasf.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * A socket factory that creates LoggerSocket instances.
 */
public final class LoggerSocketFactory implements SocketFactory
{

    @Override
    public Socket createSocket()
    {
        Log.d("LoggerSocket","createSocket");
        return new LoggerSocket();
    }

    @Override
    public final boolean isSecure(Socket sock) throws IllegalArgumentException
    {
        // Always false, without looking at the socket, so connections from this factory are
        // treated as unencrypted.
        return false;
    }

    @Override
    public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort, HttpParams params) throws IOException
    {
        Log.d("LoggerSocket","connectSocket");
        if (host == null) 
        {
            throw new IllegalArgumentException("Target host may not be null.");
        }
        if (params == null)
        {
            throw new IllegalArgumentException("Parameters may not be null.");
        }

        // A null sock still yields a fresh LoggerSocket, so both connect paths end with one socket
        // to bind and connect.
        Socket socket = (sock != null) ? sock : createSocket();

        // Binding happens only with a local address or a positive port; a null address with port 0
        // or -1 skips bind and leaves the local end to connect.
        if ((localAddress != null) || (localPort > 0))
        {
            // we need to bind explicitly
            if (localPort < 0)
            {
                localPort = 0; // indicates "any"
            }
            InetSocketAddress isa =
                new InetSocketAddress(localAddress, localPort);
            socket.bind(isa);
        }

        // Milliseconds read from params; Socket.connect treats 0 as waiting without limit.
        int timeout = HttpConnectionParams.getConnectionTimeout(params);
        InetSocketAddress remoteAddress = new InetSocketAddress(host, port);

        try
        {
            socket.connect(remoteAddress, timeout);
        } 
        catch (SocketTimeoutException ex)
        {
            // The original SocketTimeoutException is not chained, so only the message with the
            // remote address survives.
            throw new ConnectTimeoutException("Connect to " + remoteAddress +
                                              " timed out");
        }

        return socket;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Equality is identity, and hashCode is the same for every instance, so equal objects
        // always share a hash.
        return obj == this;
    }

    @Override
    public int hashCode()
    {
        return LoggerSocketFactory.class.hashCode();
    }

}
