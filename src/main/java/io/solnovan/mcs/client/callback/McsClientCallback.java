/*
 * Callback contract for connection open, close, text and error events.
 */
package io.solnovan.mcs.client.callback;

@Deprecated
public interface McsClientCallback {
    void onMcsOpen();
    void onMcsClose();
    void onMcsMessage(String message);
    void onMcsError(Throwable e);
}
