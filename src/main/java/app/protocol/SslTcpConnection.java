/*
 * Adds TLS on top of the TCP connection from TcpConnection. start opens the plain socket through
 * the superclass, wraps it in an SSL socket, applies optional cipher suites and runs the handshake
 * under its own timeout. Each stage reports to NetworkEvents with the elapsed milliseconds, and a
 * failure during the TLS steps reports onConnectFailed before rethrowing.
 */
package app.protocol;

import app.mqtt.MqttException;
import app.mqtt.NetworkEvents;

import app.logging.LogWrapper;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class SslTcpConnection extends TcpConnection {

    /**
     * Given in seconds and multiplied by 1000 for setSoTimeout; for example, 15 gives 15000 ms,
     * and 0 means no timeout for the handshake.
     */
    public int handshakeTimeoutSeconds;
    public String[] cipherSuites;


    @Override
    public void start() throws MqttException, IOException {
        long startTime;
        int timeout;
        String host = this.host;
        int port = this.port;
        // super.start runs outside the try, so its failures propagate without an onConnectFailed
        // report from here.
        super.start();
        long begin = System.nanoTime();
        try {
            NetworkEvents events = (NetworkEvents) this.events;
            timeout = ((Socket) socket).getSoTimeout();
            events.onConnecting(timeout, host, port);
            // Layers TLS over the already connected socket; autoClose true means closing the SSL
            // socket also closes the underlying socket.
            socket = ((SSLSocketFactory) (SocketFactory) socketFactory).createSocket((Socket) socket, host, port, true);

            long end = System.nanoTime();
            NetworkEvents events1 = (NetworkEvents) events;
            int port1 = this.port;
            String host1 = this.host;
            startTime = ((Socket) socket).getSoTimeout();
            TimeUnit timeUnit = TimeUnit.NANOSECONDS;
            long elapseNano = timeUnit.toMillis(end - begin);
            events1.onConnected(port1, startTime, elapseNano, host1);

            String[] cipherSuites = this.cipherSuites;
            this.cipherSuites = cipherSuites;
            Socket socket = (Socket) this.socket;
            // Cipher suites change only when some are configured; otherwise the factory's defaults
            // stay.
            if (socket != null && cipherSuites != null) {
                ((SSLSocket) socket).setEnabledCipherSuites(cipherSuites);
            }

            // Saves the previous timeout so it can be restored after the handshake, which means
            // handshakeTimeoutSeconds applies only to the handshake.
            timeout = ((Socket) this.socket).getSoTimeout();
            ((Socket) this.socket).setSoTimeout(this.handshakeTimeoutSeconds * 1000);

            long handshakeBegin = System.nanoTime();
            ((SSLSocket) (Socket) this.socket).startHandshake();
            end = System.nanoTime();

            NetworkEvents events2 = (NetworkEvents) this.events;
            int port2 = this.port;
            elapseNano = timeUnit.toMillis(end - handshakeBegin);
            host = this.host;
            events2.onHandshaked(port2, ((Socket) this.socket).getSoTimeout(), elapseNano, host);

            ((Socket) this.socket).setSoTimeout(timeout);


        }catch (IOException error){
            // On failure the time elapsed since begin is reported with the current socket timeout
            // (0 if the socket is already closed), and the original exception is rethrown.
            long end=System.nanoTime();
            NetworkEvents events = (NetworkEvents) this.events;
            Socket failedSocket = (Socket) this.socket;
            events.onConnectFailed(this.port,this.host,failedSocket.isClosed() ? 0 : failedSocket.getSoTimeout(),error,
                    TimeUnit.NANOSECONDS.toMillis(end-begin));

            throw error;
        }
    }

    /**
     * Once start has wrapped the socket, this.socket is the SSL socket, and closing it also closes
     * the wrapped TCP socket.
     */
    @Override
    public void stop() throws IOException {
        ((Socket) this.socket).close();

    }

    public SslTcpConnection(SocketFactory factory, String host, int port, LogWrapper logger, NetworkEvents events) {
        super(factory, host, port, logger, events);
    }
}
