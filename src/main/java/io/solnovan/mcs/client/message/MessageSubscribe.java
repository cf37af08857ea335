/*
 * Subscribe message for a channel and item, with option fixed to subscribe, plus an optional
 * filter and ack_status mode. Both the constructor and the enum setAction overload map ADD, DELETE
 * and UPDATE to add, delete and update. Any other constant leaves action unchanged.
 */
package io.solnovan.mcs.client.message;

import io.solnovan.mcs.client.constant.SubscribeActionType;
import io.solnovan.mcs.client.message.filter.FilterDescribe;

/**
 *  订阅对象
 *
 */
public class MessageSubscribe extends MessageBase {

    private String channel;
    private String item;
    /*
        客户端回复ack
        text 客户端不回复ack；
        ack 客户端回complete ack；
        notimeout 客户端回processing 响应可以收到timeout的情况；
    */
    private String ack_status;
    /**
     * Filter description sent with the subscription; it stays null until setFilter is called.
     */
    private FilterDescribe filter;

    public MessageSubscribe() {
        setOption("subscribe");
    }

    public MessageSubscribe(SubscribeActionType action) {
        setOption("subscribe");
        switch (action) {
            case ADD:
                setAction("add");
                break;
            case DELETE:
                setAction("delete");
                break;
            case UPDATE:
                setAction("update");
                break;
            default:
        }
    }

    /**
     * Lets callers pass the enum instead of a raw string. It delegates to setAction(String), so
     * both paths store the same lowercase values.
     */
    public void setAction(SubscribeActionType action) {
        switch (action) {
            case ADD:
                setAction("add");
                break;
            case DELETE:
                setAction("delete");
                break;
            case UPDATE:
                setAction("update");
                break;
            default:
        }
    }


    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }


    public String getAck_status() {
        return ack_status;
    }

    /**
     * The comment on the field lists text, ack and notimeout as the expected modes, but the value
     * is stored as given without any check.
     */
    public void setAck_status(String ack_status) {
        this.ack_status = ack_status;
    }


    public FilterDescribe getFilter() {
        return filter;
    }

    public void setFilter(FilterDescribe filter) {
        this.filter = filter;
    }


}
