/*
 * Heartbeat message whose option and action are both heartbeat.
 */
package io.solnovan.mcs.client.message;

/**
 *
 * 发送心跳报文
 *
 */
public class MessageHeartbeat extends MessageBase {

    public MessageHeartbeat() {
        setOption("heartbeat");
        setAction("heartbeat");
    }
}
