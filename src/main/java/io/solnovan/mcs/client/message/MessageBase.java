/*
 * Holds the fields shared by the message classes: sid, option, action, sequence and sender time.
 * Subclasses set option and action in their constructors, and the time getters fill in values the
 * first time they are read.
 */
package io.solnovan.mcs.client.message;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageBase {
    protected SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    // MCS服务返回的session id
    private String sid;
    /*
        register
        subscribe
        deliver
        ack
        异常反馈  error
        心跳: heartbeat
    */
    private String option;
    private String action;
    /** Socket 有，WebSocket 未知   **/
    private int sequence;
    /** 请求发送方的时间 **/
    private String time;
    /** 请求发送方的时间戳 **/
    private Long timestamp;


    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    /**
     * Derives time from getTimestamp on the first call, so an unset message gets both values from
     * the same instant. A time set earlier is returned unchanged, even if it does not match the
     * timestamp.
     */
    public String getTime() {
        if(this.time==null){
            time = sdf.format(new Date(this.getTimestamp()));
        }
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Treats both null and 0 as unset, replaces them with the current epoch milliseconds, and
     * stores the result so later calls return the same value.
     */
    public long getTimestamp() {
        if(this.timestamp==null || this.timestamp==0){
            this.timestamp = new Date().getTime();
        }
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
