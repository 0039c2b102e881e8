/*
 * Runs one background job chosen by mode: an MQTT connect (mode 0) or an HTTP POST (modes 1 and
 * 2). Each constructor fixes mode and fills the shared Object fields, whose meaning depends on
 * mode, and run casts them back to the matching types. The POST paths open a connection to the
 * target URL, add the headers, send any body with a gzip Content-Encoding header and read the
 * whole response. A result then goes back through the backend's task queue after success, after an
 * I/O failure, or before another throwable is rethrown. Mode 1 posts a ResultDelivery itself,
 * while mode 2 goes through deliverResult.
 */
package app.protocol;

import app.mqtt.MqttClientBase;
import app.mqtt.MqttException;
import app.mqtt.MqttSecurityException;
import app.mqtt.MqttToken;
import app.mqtt.NetworkEvents;

import app.util.Assert;

import app.config.Callback;
import app.config.DeliveryTask;
import app.config.EventLogger;
import app.config.Backend;
import app.config.BackendHolder;
import app.config.Checks;
import app.config.ResponseHandler;
import app.config.ResultDelivery;
import app.config.TaskQueue;
import app.config.Transport;
import app.logging.LogWrapper;
import app.options.ConnectOptions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.zip.GZIPOutputStream;

public final class AsyncTask implements Runnable {
    /**
     * Holds the Transport in mode 1, the BackendHolder in mode 2, and the NetworkEvents passed to
     * the MQTT connect in mode 0.
     */
    public final Object owner;
    // 0: MQTT connect, 1 and 2: HTTP POST requests that differ in how the body is compressed and the result delivered
    public final int mode;
    /**
     * Holds the app id string in modes 1 and 2, used in error logs and in the delivered result,
     * and the MqttToken in mode 0.
     */
    public final Object subject;
    /**
     * Holds the request body in modes 1 and 2, where null means no body is sent, and the
     * ClientComms that performs the connect in mode 0.
     */
    public final Object payload;
    /**
     * Holds the request URL in modes 1 and 2, and in mode 0 the ClientComms handed to the new
     * receiver and sender workers.
     */
    public final Object target;
    /**
     * Holds the request header map in modes 1 and 2, which may be null, and the ConnectOptions in
     * mode 0.
     */
    public final Object headers;
    /**
     * Holds the response callback in modes 1 and 2, and in mode 0 a Thread that runs this task;
     * the constructor creates that Thread but does not start it.
     */
    public Object handler;

    /**
     * The mode 1 constructor requires a non-null transport, a non-empty subject and a non-null
     * target; it does not check payload, headers or handler.
     */
    public AsyncTask(Transport transport, String subject, URL target, byte[] payload, Map headers, ResponseHandler handler) {
        mode = 1;

        Objects.requireNonNull(transport);
        this.owner = transport;

        Assert.notEmpty(subject);
        Assert.notNull(target);

        this.target = target;
        this.payload = payload;
        this.handler = handler;
        this.subject = subject;
        this.headers = headers;
    }

    /**
     * The second ClientComms is stored in target for the comms workers, and bytesReceived is
     * stored in owner and later passed to connect. Naming the thread reads
     * clientComms.connectionInfo.clientId, so clientComms must be non-null.
     */
    public AsyncTask(ClientComms clientComms, ClientComms totalMessagesSent, MqttToken token, ConnectOptions options, NetworkEvents bytesReceived) {
        mode = 0;

        this.payload = clientComms;
        this.handler = null;
        this.target = totalMessagesSent;
        this.subject = token;
        this.headers = options;
        this.handler = new Thread(this, "MQTT Con: " + (String) clientComms.connectionInfo.clientId);
        this.owner = bytesReceived;
    }

    /**
     * The mode 2 constructor checks backendHolder and appId, but unlike mode 1 it does not check
     * the URL.
     */
    public AsyncTask(BackendHolder backendHolder, String appId, URL url, byte[] content, HashMap httpHeaders, Callback callback) {
        mode = 2;

        Objects.requireNonNull(backendHolder);
        owner = backendHolder;

        Assert.notEmpty(appId);

        target = url;
        payload = content;
        handler = callback;
        subject = appId;
        headers = httpHeaders;
    }

    /**
     * Casts owner to BackendHolder, so it fits only mode 2. It wraps this task, the status, error,
     * data and headers in a DeliveryTask and posts it on the backend queue instead of calling the
     * callback here.
     */
    public void deliverResult(int statusCode, IOException error, byte[] data, Map responseHeaders) {

        BackendHolder backendHolder = (BackendHolder) owner;
        TaskQueue queue = ((Backend) backendHolder.backend).queue;

        Backend.requireInit(queue);
        queue.post(new DeliveryTask(this, statusCode, error, data, responseHeaders));
    }


    @Override
    public final void run() {
        // Modes 0 and 2 have their own cases; mode 1, and any other value, falls through to
        // default, which treats owner as a Transport.
        switch (mode) {
            default: {
                String str3 = (String) this.subject;
                Transport transport = (Transport) owner;
                TaskQueue queue = ((Backend) transport.backend).queue;

                Backend.requireInit(queue);
                // The queue is checked with requireInit and prepared before any network work
                // starts.
                queue.prepare();

                HttpURLConnection urlConnection = null;
                OutputStream outputStream1 = null;
                int httpStatusCode = 0;

                Map<String, List<String>> responseHeaders = null;
                byte[] payload;
                try {
                    // openConnection can return a non-HTTP connection for other URL schemes; that
                    // case becomes an IOException and is handled like any network failure.
                    URLConnection rawConnection = ((URL) this.target).openConnection();
                    if (!(rawConnection instanceof HttpURLConnection)) {
                        throw new IOException("Failed to obtain HTTP connection");
                    }
                    urlConnection = (HttpURLConnection) rawConnection;

                    urlConnection.setDefaultUseCaches(false);
                    // The connect timeout is 60 s and the read timeout is 61 s. Redirects are not
                    // followed, so a 3xx status is delivered as is.
                    urlConnection.setConnectTimeout(60000);
                    urlConnection.setReadTimeout(61000);
                    urlConnection.setInstanceFollowRedirects(false);
                    urlConnection.setDoInput(true);

                    Map<String, String> headers = (Map) this.headers;
                    if (headers != null)
                        for (Map.Entry<String, String> entry : headers.entrySet())
                            urlConnection.addRequestProperty(entry.getKey(), entry.getValue());
                    payload = (byte[]) this.payload;
                    if (payload != null) {
                        Transport transport1 = (Transport) ((Transport) owner).context.transport;
                        Checks.check(transport1);
                        // The bytes sent are whatever the context transport's encode returns.
                        // Their length, not the raw payload's, is logged and used as the fixed
                        // streaming length.
                        payload = transport1.encode(payload);

                        EventLogger eventLogger1 = ((Backend) transport.backend).events;
                        Backend.requireInit(eventLogger1);
                        serverResponse.SizeLogger sizeLogger = eventLogger1.uploadLog;
                        sizeLogger.log(payload.length, "Uploading data. size");

                        urlConnection.setDoOutput(true);
                        urlConnection.addRequestProperty("Content-Encoding", "gzip");
                        // Fixed-length streaming must be set before connect, and the bytes written
                        // must match that length exactly.
                        urlConnection.setFixedLengthStreamingMode(payload.length);

                        urlConnection.connect();
                        OutputStream outputStream2 = urlConnection.getOutputStream();
                        // outputStream1 refers to the stream only while it is open. Clearing it
                        // after close means the catch blocks close only a stream that a failed
                        // write left open.
                        outputStream1 = outputStream2;
                        outputStream2.write(payload);
                        outputStream2.close();
                        outputStream1 = null;
                    }
                    // When there is no body, getResponseCode opens the connection itself.
                    httpStatusCode = urlConnection.getResponseCode();
                    responseHeaders = urlConnection.getHeaderFields();

                    ByteArrayOutputStream responseStream = new ByteArrayOutputStream();
                    InputStream inputStream = null;
                    try {
                        // HttpURLConnection.getInputStream throws for statuses of 400 and above.
                        // Such responses reach the IOException handler with the status and headers
                        // already filled; for example, a 404 is delivered with its status and an
                        // error but no body.
                        inputStream = urlConnection.getInputStream();
                        byte[] buffer = new byte[1024];
                        // Reads up to 1024 bytes per call until end of stream; for example, a
                        // 2500-byte body takes at least three reads.
                        for (int i;(i = inputStream.read(buffer)) > 0;)
                            responseStream.write(buffer, 0, i);
                        payload = responseStream.toByteArray();
                    }finally {
                        if (inputStream != null)
                            inputStream.close();
                    }
                } catch (IOException iOException) {
                    if (outputStream1 != null)
                        try {
                            outputStream1.close();
                        } catch (IOException iOException1) {
                            EventLogger eventLogger = ((Backend) transport.backend).events;
                            Backend.requireInit(eventLogger);
                            eventLogger.errorLogger.error("Error closing HTTP compressed POST connection output stream. appId", EventLogger.sanitize(str3), iOException1);
                        }
                    if (urlConnection != null)
                        urlConnection.disconnect();
                    // In this failure result the status is 0 if the failure came before
                    // getResponseCode, the headers may be null, and the data is always null.
                    ResultDelivery resultDelivery = new ResultDelivery((String) this.subject, (ResponseHandler) this.handler, httpStatusCode, iOException, null, responseHeaders);
                    TaskQueue taskQueue = ((Backend) transport.backend).queue;
                    Backend.requireInit(taskQueue);
                    taskQueue.post(resultDelivery);
                    return;
                } catch (Throwable throwable) {
                    // an empty result is still delivered before the failure propagates
                    if (outputStream1 != null)
                        try {
                            outputStream1.close();
                        } catch (IOException iOException1) {
                            EventLogger eventLogger = ((Backend) transport.backend).events;
                            Backend.requireInit(eventLogger);
                            eventLogger.errorLogger.error("Error closing HTTP compressed POST connection output stream. appId", EventLogger.sanitize(str3), iOException1);
                        }
                    if (urlConnection != null)
                        urlConnection.disconnect();
                    ResultDelivery resultDelivery = new ResultDelivery((String) this.subject, (ResponseHandler) this.handler, httpStatusCode, null, null, responseHeaders);
                    TaskQueue taskQueue = ((Backend) transport.backend).queue;
                    Backend.requireInit(taskQueue);
                    taskQueue.post(resultDelivery);
                    throw throwable;
                }

                // This line is reached only when the try completed, so urlConnection is set and
                // payload now holds the response body.
                urlConnection.disconnect();
                ResultDelivery delivery = new ResultDelivery((String) this.subject, (ResponseHandler) this.handler, httpStatusCode, null, payload, responseHeaders);
                TaskQueue taskQueue1 = ((Backend) ((Transport) owner).backend).queue;
                Backend.requireInit(taskQueue1);
                taskQueue1.post(delivery);
                return;
            }
            case 0: {
                ClientComms commsWorker1 = (ClientComms) payload;
                long l2 = System.currentTimeMillis();

                // str2 records the stage reached. It stays socket_conn_event until connect returns
                // and then becomes conn_pkt_event, and the failure branch logs that stage; for
                // example, a refused socket in start() is logged as socket_conn_event.
                String str2="socket_conn_event";
                MqttException mqttException1 = null;
                try {
                    // Each client's token is cleared under that client's handle lock before the
                    // new connect is registered, so no client keeps a token from an earlier
                    // attempt.
                    MqttClientBase[] arrayOfMqttClientBase = commsWorker1.clientState.getClients();
                    int j;
                    for (j = 0; j < arrayOfMqttClientBase.length; j++) {
                        InternalToken handle = arrayOfMqttClientBase[j].handle;
                        synchronized (handle.lock) {
                            handle.token = null;

                        }
                    }
                    commsWorker1.clientState.registerConnect((MqttToken) subject, (ConnectOptions) headers);

                    // The socket at socketIndex is started first, because its streams and Socket
                    // are read only afterwards, to build the workers.
                    SocketHandle socketHandle1 = commsWorker1.sockets[commsWorker1.socketIndex];
                    socketHandle1.start();
                    LogWrapper logWrapper1 = commsWorker1.logger;
                    String str5 = (String) commsWorker1.connectionInfo.serverUri;
                    l2 = System.currentTimeMillis();
                    logWrapper1.getClass();
                    LogWrapper.validateEndpoint("socket_conn_event", str5, "");

                    l2 = System.currentTimeMillis();
                    // The receiver reads the socket's input stream and the sender writes its
                    // output stream. Both share messageStore and clientState, are bound to the
                    // ClientComms in target, and take thread names from clientId.
                    commsWorker1.receiver = new CommsWorker((ClientComms) target, commsWorker1.messageStore, commsWorker1.clientState, socketHandle1.getInputStream(), socketHandle1.getSocket(), commsWorker1.logger, commsWorker1.internalTrace);
                    CommsWorker commsWorker = commsWorker1.receiver;
                    commsWorker.start("MQTT Rec: " + (String) commsWorker1.connectionInfo.clientId);
                    commsWorker1.sender = new CommsWorker((ClientComms) target, commsWorker1.messageStore, commsWorker1.clientState, socketHandle1.getOutputStream(), socketHandle1.getSocket(), commsWorker1.logger, commsWorker1.internalTrace);
                    commsWorker = commsWorker1.sender;
                    commsWorker.start("MQTT Snd: " + (String) commsWorker1.connectionInfo.clientId);
                    commsWorker1.callTrace.log("MQTT Call: " + (String) commsWorker1.connectionInfo.clientId);


                    commsWorker1.internalTrace.log("MQTT Int Call: " + (String) commsWorker1.connectionInfo.clientId);
                    // connect is called only after both worker threads have been started.
                    commsWorker1.connect((ConnectOptions) headers, (MqttToken) subject, (NetworkEvents) owner);
                    str2 = "conn_pkt_event";
                    LogWrapper logWrapper = commsWorker1.logger;
                    String str = (String) commsWorker1.connectionInfo.serverUri;
                    l2 = System.currentTimeMillis();
                    logWrapper.getClass();
                    LogWrapper.validateEndpoint("conn_pkt_event", str, "");
                } catch (MqttException mqttException2) {
                    mqttException1 = mqttException2;
                    commsWorker1.logger.logError("CLIENTCOMMS", "connect failed : unxpected exception , cause : ", mqttException2);
                } catch (Exception exception1) {
                    commsWorker1.logger.logError("CLIENTCOMMS", "connect failed : unxpected exception , cause : ", exception1);
                    // Only an exception whose class is exactly
                    // java.security.GeneralSecurityException becomes an MqttSecurityException; its
                    // subclasses have other names and are wrapped as a plain MqttException.
                    if (exception1.getClass().getName().equals("java.security.GeneralSecurityException")) {
                        mqttException1 = new MqttSecurityException(exception1);
                    } else {
                        mqttException1 = new MqttException(exception1);
                    }
                }
                // A failure hands the token and the exception to connectFailed; on success nothing
                // more is done here.
                if (mqttException1 != null) {
                    LogWrapper logWrapper = commsWorker1.logger;
                    String str = (String) commsWorker1.connectionInfo.serverUri;
                    l2 = System.currentTimeMillis();
                    logWrapper.getClass();
                    LogWrapper.validateEndpoint(str2, str, "");
                    commsWorker1.connectFailed((MqttToken) subject, mqttException1);
                    return;
                }
                return;
            }
            case 2: {
                // Follows the same request flow as mode 1, but compresses the body here and
                // reports through deliverResult.
                String str5 = (String) this.subject;
                BackendHolder backendHolder = (BackendHolder) owner;
                Backend backend = (Backend) backendHolder.backend;
                TaskQueue taskQueue = ((Backend) backendHolder.backend).queue;
                Backend.requireInit(taskQueue);
                taskQueue.prepare();
                HttpURLConnection urlConnection = null;
                Map<String, List<String>> responseHeaders = null;
                int httpStatusCode = 0;
                OutputStream outputStream1 = null;
                byte[] payload1;
                try {
                    URLConnection urlConnection1 = ((URL) target).openConnection();
                    if (!(urlConnection1 instanceof HttpURLConnection)) {
                        throw new IOException("Failed to obtain HTTP connection");
                    }
                    urlConnection = (HttpURLConnection) urlConnection1;
                    urlConnection.setDefaultUseCaches(false);
                    urlConnection.setConnectTimeout(60000);
                    urlConnection.setReadTimeout(61000);
                    urlConnection.setInstanceFollowRedirects(false);
                    urlConnection.setDoInput(true);
                    Map<String, String> headers = (Map) this.headers;
                    if (headers != null)
                        for (Map.Entry<String, String> entry : headers.entrySet())
                            urlConnection.addRequestProperty(entry.getKey(), entry.getValue());
                    payload1 = (byte[]) this.payload;
                    if (payload1 != null) {
                        OutputStream outputStream;
                        byte[] bytes;
                        try {
                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                            // Compresses the body in memory. Closing the GZIPOutputStream writes
                            // the gzip trailer, so toByteArray has to come after close.
                            outputStream = new GZIPOutputStream(byteArrayOutputStream);
                            outputStream.write(payload1);
                            outputStream.close();
                            byteArrayOutputStream.close();
                            bytes = byteArrayOutputStream.toByteArray();
                        } catch (IOException iOException) {
                            EventLogger eventLogger = backend.events;
                            Backend.requireInit(eventLogger);
                            eventLogger.errorLogger.error(iOException,"Failed to gzip post request content");

                            throw iOException;
                        }
                        EventLogger eventLogger1 = backend.events;
                        Backend.requireInit(eventLogger1);
                        serverResponse.SizeLogger sizeLogger = eventLogger1.uploadLog;
                        sizeLogger.log(bytes.length, "Uploading data. size");
                        urlConnection.setDoOutput(true);
                        urlConnection.addRequestProperty("Content-Encoding", "gzip");
                        // The compressed length is what the streaming mode and the size log use.
                        urlConnection.setFixedLengthStreamingMode(bytes.length);
                        urlConnection.connect();
                        outputStream = urlConnection.getOutputStream();
                        outputStream1 = outputStream;
                        outputStream.write(bytes);
                        outputStream.close();
                        outputStream1 = null;
                    }
                    httpStatusCode = urlConnection.getResponseCode();
                    responseHeaders = urlConnection.getHeaderFields();
                    ByteArrayOutputStream baOutputStream = new ByteArrayOutputStream();
                    InputStream inputStream = null;
                    try {
                        inputStream = urlConnection.getInputStream();
                        byte[] buffer = new byte[1024];
                        while (true) {
                            int i = inputStream.read(buffer);
                            if (i > 0) {
                                baOutputStream.write(buffer, 0, i);
                                continue;
                            }
                            break;
                        }
                        payload1 = baOutputStream.toByteArray();
                    } finally {
                        if (inputStream != null)
                            inputStream.close();
                    }
                } catch (IOException iOException) {
                    if (outputStream1 != null)
                        try {
                            outputStream1.close();
                        } catch (IOException iOException1) {
                            EventLogger eventLogger = backend.events;
                            Backend.requireInit(eventLogger);
                            eventLogger.errorLogger.error("Error closing HTTP compressed POST connection output stream. appId", EventLogger.sanitize(str5), iOException1);
                        }
                    if (urlConnection != null)
                        urlConnection.disconnect();
                    // Unlike mode 1, the result goes through deliverResult, which wraps this task
                    // in a DeliveryTask.
                    deliverResult(httpStatusCode, iOException, null, responseHeaders);
                    return;
                } catch (Throwable throwable) {
                    // an empty result is still delivered before the failure propagates
                    if (outputStream1 != null)
                        try {
                            outputStream1.close();
                        } catch (IOException iOException1) {
                            EventLogger eventLogger = backend.events;
                            Backend.requireInit(eventLogger);
                            eventLogger.errorLogger.error("Error closing HTTP compressed POST connection output stream. appId", EventLogger.sanitize(str5), iOException1);
                        }
                    if (urlConnection != null)
                        urlConnection.disconnect();
                    deliverResult(httpStatusCode, null, null, responseHeaders);
                    throw throwable;
                }
                urlConnection.disconnect();
                deliverResult(httpStatusCode, null, payload1, responseHeaders);
                return;
            }
        }
    }
}
