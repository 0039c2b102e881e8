/*
 * Defines what a network connection exposes: starting and stopping it, and access to its streams
 * and underlying Socket.
 */
package app.protocol;

import app.mqtt.MqttException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public interface  SocketHandle {
    void start() throws MqttException, IOException;

    void stop() throws IOException;

    InputStream getInputStream() throws IOException;

    OutputStream getOutputStream() throws IOException;

    Socket getSocket();
}
