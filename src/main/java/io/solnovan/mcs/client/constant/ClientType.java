/*
 * Chooses the transport the clients branch on: WebSocket or plain socket.
 */
package io.solnovan.mcs.client.constant;

public enum  ClientType {
    WEBSOCKET, SOCKET
}
