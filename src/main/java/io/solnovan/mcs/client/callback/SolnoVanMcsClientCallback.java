/*
 * Receives connection open, close, text message and error events, each tagged with the transport
 * type that raised it.
 */
package io.solnovan.mcs.client.callback;

import io.solnovan.mcs.client.constant.ClientType;

public interface SolnoVanMcsClientCallback {
    void onMcsOpen(ClientType clientType, Object param);
    void onMcsClose(ClientType clientType);
    void onMcsMessage(ClientType clientType, String message);
    void onMcsError(ClientType clientType, Throwable e);
}
