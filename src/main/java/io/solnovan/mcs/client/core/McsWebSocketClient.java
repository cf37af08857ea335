/*
 * Adapts Java-WebSocket events to the deprecated McsClientCallback, forwarding open, text
 * messages, close and errors one-to-one.
 */
package io.solnovan.mcs.client.core;

import io.solnovan.mcs.client.callback.McsClientCallback;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

@Deprecated
class McsWebSocketClient extends WebSocketClient {

    McsClientCallback mcsClientCallback;

    protected McsWebSocketClient(URI serverUri, McsClientCallback mcsClientCallback) {
        super(serverUri);
        this.mcsClientCallback = mcsClientCallback;
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        mcsClientCallback.onMcsOpen();
    }

    @Override
    public void onMessage(String message) {
        mcsClientCallback.onMcsMessage(message);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        // The close code, the reason and whether the remote side closed are dropped; the callback
        // only learns that the socket closed.
        mcsClientCallback.onMcsClose();
    }

    @Override
    public void onError(Exception ex) {
        mcsClientCallback.onMcsError(ex);
    }
}
