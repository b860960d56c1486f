/*
 * Builds TLS client sockets for the Apache HTTP client's connection layer, all drawn from one
 * SSLContext that is created on first use and kept for the instance. For a fresh connection,
 * connectSocket takes the caller's socket or makes a new one, binds a local address if one is
 * asked for, connects with the timeouts from the HTTP params and then checks that the server
 * certificate matches the host name. Layered sockets built over an existing connection pass the
 * same host check. When the check fails, the socket is closed before the IOException reaches the
 * caller.
 */
package com.galvetia.hsmart.core.comm.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * <pre>
 * 설명       : SSL 연결을 위한 소켓 팩토리 클래스
 * </pre>
 */
public class EasySSLProtocalSocketFactory implements LayeredSocketFactory, SocketFactory {

    /**
     * Stays null until getSSLContext first runs, then is reused for every socket this instance
     * creates.
     */
    private SSLContext sslcontext = null;

    // SSLContext를 생성한다.
    private static SSLContext createEasySSLContext() throws IOException {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers, trust managers and random source make JSSE use its installed
            // defaults, so server certificates are checked against the platform trust store.
            context.init(null, null, null);
            return context;
        } catch (Exception e) {
            // Any setup failure becomes an IOException that carries only the message text, which
            // fits the IOException signatures of the socket methods.
            throw new IOException(e.getMessage());
        }
    }

    // SSLContext를 조회한다.
    private SSLContext getSSLContext() throws IOException {
        if (this.sslcontext == null) {
            this.sslcontext = createEasySSLContext();
        }
        return this.sslcontext;
    }

    public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort, HttpParams params) throws IOException,
            UnknownHostException, ConnectTimeoutException {
        int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
        int soTimeout = HttpConnectionParams.getSoTimeout(params);

        InetSocketAddress remoteAddress = new InetSocketAddress(host, port);

        // A socket passed in by the caller must already be an SSLSocket, or this cast throws
        // ClassCastException.
        SSLSocket ssl = (SSLSocket) (sock != null ? sock : createSocket());
        if ((localAddress != null) || (localPort > 0)) {
            // Reached when a local address is given with a negative port, e.g. (addr, -1) binds to
            // (addr, 0), so the OS picks the port.
            if (localPort < 0) {
                localPort = 0; // indicates "any"
            }
            InetSocketAddress isa = new InetSocketAddress(localAddress, localPort);
            ssl.bind(isa);
        }

        // The connect timeout comes from the params; a value of 0 waits without limit. The read
        // timeout is applied only after the connection is made.
        ssl.connect(remoteAddress, connTimeout);
        ssl.setSoTimeout(soTimeout);

        return verifyHost(ssl, host);
    }

    // 서버 인증서가 접속한 host 이름의 것인지 확인한다. 아니면 소켓을 닫고 IOException을 던진다.
    private static SSLSocket verifyHost(SSLSocket ssl, String host) throws IOException {
        try {
            // Throws an IOException, which is an SSLException, when the host does not match the
            // names in the certificate of the socket's session.
            SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, ssl);
        } catch (IOException e) {
            ssl.close();
            throw e;
        }
        return ssl;
    }

    public Socket createSocket() throws IOException {
        return getSSLContext().getSocketFactory().createSocket();
    }

    public boolean isSecure(Socket sock) throws IllegalArgumentException {
        // Reports true for every socket, including ones this factory did not create.
        return true;
    }

    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
        // Wraps an already connected plain socket in TLS; autoClose decides whether closing the
        // TLS socket also closes the one under it.
        return verifyHost((SSLSocket) getSSLContext().getSocketFactory().createSocket(socket, host, port, autoClose), host);
    }

    @Override
    public boolean equals(Object obj) {
        // Compares exact classes, so an instance of a subclass is never equal to an instance of
        // this class.
        if (obj == null || !obj.getClass().equals(EasySSLProtocalSocketFactory.class)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Every instance hashes to the same value, which keeps hashCode consistent with equals.
        return EasySSLProtocalSocketFactory.class.hashCode();
    }
}
