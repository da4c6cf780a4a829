/*
 * Singleton front end over MQTTManager that keeps track of the topics it has subscribed. connect
 * passes whatever uri setHost last stored, or null if setHost was never called, then forgets the
 * old topics and subscribes the per-user topic. subscribeFamilyTopics reconciles the family topics
 * with a new set of IDs. disConnect forgets the topics and closes the connection.
 */
package net.dortatra.app.sdk.mqtt;

import java.util.ArrayList;
import java.util.List;

import net.dortatra.app.sdk.utils.Logger;

public class MQTTController implements IMQTTController {

    private static MQTTController instance = new MQTTController();
    MQTTManager mqttManager = MQTTManager.getInstance();

    List<String> familyTopicList = new ArrayList<>();
    String topicUin = null;
    private String uri;

    public static MQTTController getInstance() {
        return instance;
    }

    @Override
    public void connect(int uin, String psw) {
        Logger.d(String.format("connect uin=%s,token=%s", uin, psw));
        mqttManager.connMQTT(uri, uin + "", psw);

        // clean old data
        clearTopics();

        // clearTopics has just set topicUin to null, so this always subscribes, and it calls
        // unsubscribeTopic with null first.
        subscribeUinTopic(uin);
    }

    /**
     * Clears only the local records; it sends no unsubscribe to the broker.
     */
    private void clearTopics() {
        Logger.d(String.format("clearTopics"));
        topicUin = null;
        familyTopicList.clear();
    }

    @Override
    public void disConnect() {
        Logger.d(String.format("disConnect"));
        clearTopics();
        mqttManager.closeMQTT();
    }

    @Override
    public void setHost(String uri) {
        Logger.d(String.format("setHost uri=%s", uri));
        this.uri = uri;
    }

    @Override
    public void subscribeTopic(String topic, int qos) {
        Logger.d(String.format("subscribeTopic topic=%s", topic));
        mqttManager.subscribeFilter(topic, qos);
    }

    @Override
    public void unsubscribeTopic(String topic) {
        Logger.d(String.format("unsubscribeTopic topic=%s", topic));

        mqttManager.unsubscribeFilter(topic);
    }

    @Override
    public void subscribeFamilyTopics(List<String> familyIds) {
        Logger.json("订阅家庭id", familyIds);
        List<String> mTopics = new ArrayList<>();
        for (String familyId : familyIds) {
            // Family ID 12 becomes /app/family/12/message. It is subscribed at QoS 1 only if it is
            // not already in familyTopicList, so an ID repeated within one call is subscribed
            // twice.
            String topic = String.format("/app/family/%s/message", familyId);
            mTopics.add(topic);
            if (!familyTopicList.contains(topic)) {
                subscribeTopic(topic, 1);
            } else {
                Logger.d("已订阅的topic：" + topic);
            }
        }

        // 释放不需要的Topic
        for (String topic : familyTopicList) {
            // Old topics missing from the new list are unsubscribed, and the list is then
            // replaced. For example, old {1,2} and new {2,3} subscribes 3, skips 2 and drops 1. An
            // empty ID list drops every family topic.
            if (!mTopics.contains(topic)) {
                unsubscribeTopic(topic);
            }
        }

        // 更新Topic列表
        familyTopicList = mTopics;
    }

    /**
     * 用uin订阅，如果已经订阅则不做处理
     */
    private void subscribeUinTopic(int uin) {
        Logger.d(String.format("subscribeUinTopic uin=%s", uin));
        String topic = String.format("/app/uin/%s/message", uin);
        // The same uin as the current topic means there is nothing to change.
        if (topic.equals(this.topicUin)) {
            return;
        }
        // Releases the previous user topic before taking the new one; topicUin is null on the
        // first subscribe.
        unsubscribeTopic(this.topicUin);
        subscribeTopic(topic, 1);
        this.topicUin = topic;
    }

    @Override
    public boolean sendMessage(String topic, String msg, int qos) {
        return mqttManager.sendMessage(topic, msg, qos);
    }

    @Override
    public boolean isConnected() {
        // Reads MQTTManager's isConnected field directly rather than through a method.
        return mqttManager.isConnected;
    }


    @Override
    public void setMessageReceiver(IMQTTMsgReceiver msgReceiver) {
        mqttManager.setMessageReceiver(msgReceiver);
    }
}
