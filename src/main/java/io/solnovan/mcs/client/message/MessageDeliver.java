/*
 * Publish message whose option is deliver. The enum constructor maps Channel, Item and SID to the
 * actions channel, item and sid, while the no-argument form leaves action unset. The payload is
 * carried in content as a JSON object.
 */
package io.solnovan.mcs.client.message;

import com.alibaba.fastjson.JSONObject;

import io.solnovan.mcs.client.constant.DeliverActionType;

/**
 *
 * 发布类消息
 *
 */
public class MessageDeliver extends MessageBase {

    private String channel;
    private String item;
    private String sid;
    //MCS服务消息数据存储位置
    private JSONObject content;

    public MessageDeliver() {
        setOption("deliver");
    }

    public MessageDeliver(DeliverActionType type) {
        setOption("deliver");
        // The switch has no default, so a constant not listed here leaves action null.
        switch (type){
            case Channel:
                this.setAction("channel");
                break;
            case Item:
                this.setAction("item");
                break;
            case SID:
                this.setAction("sid");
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

    public JSONObject getContent() {
        return content;
    }

    public void setContent(JSONObject content) {
        this.content = content;
    }
}
