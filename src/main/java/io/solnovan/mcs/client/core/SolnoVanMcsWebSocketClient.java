/*
 * Adapts a Java-WebSocket client to the shared callback interface, forwarding open, text message,
 * close and error events tagged as WebSocket. The close code, reason and remote flag are dropped,
 * and the open event passes the server handshake where the socket client passes its session.
 */
package io.solnovan.mcs.client.core;

import io.solnovan.mcs.client.callback.SolnoVanMcsClientCallback;
import io.solnovan.mcs.client.constant.ClientType;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

class SolnoVanMcsWebSocketClient extends WebSocketClient {

    SolnoVanMcsClientCallback mcsClientCallback;

    protected SolnoVanMcsWebSocketClient(URI serverUri, SolnoVanMcsClientCallback mcsClientCallback) {
        super(serverUri);
        this.mcsClientCallback = mcsClientCallback;
    }

    @Override
    public void onOpen(ServerHandshake handshakeData) {
        mcsClientCallback.onMcsOpen(ClientType.WEBSOCKET,handshakeData);
    }

    @Override
    public void onMessage(String message) {
        mcsClientCallback.onMcsMessage(ClientType.WEBSOCKET,message);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        mcsClientCallback.onMcsClose(ClientType.WEBSOCKET);
    }

    @Override
    public void onError(Exception ex) {
        mcsClientCallback.onMcsError(ClientType.WEBSOCKET,ex);
    }

}
