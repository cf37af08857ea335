/*
 * Acknowledgement reply: both constructors fix option to ack and action to reply, and the second
 * one also records the id of the message being acknowledged.
 */
package io.solnovan.mcs.client.message;

/**
 *
 * 消息回复应答类
 *
 */

public class MessageAckReply extends MessageBase{

    private String ack_id;

    public MessageAckReply() {
        setOption("ack");
        setAction("reply");
    }
    public MessageAckReply(String ack_id){
        setOption("ack");
        setAction("reply");
        this.ack_id  =ack_id;

    }

    public String getAck_id() {
        return ack_id;
    }

    public void setAck_id(String ack_id) {
        this.ack_id = ack_id;
    }
}
