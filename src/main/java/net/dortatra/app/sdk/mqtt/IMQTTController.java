package net.dortatra.app.sdk.mqtt;

import java.util.List;

/**
 * Call setHost before connect, because connect uses the host that was last set.
 */
public interface IMQTTController {

    /**
     * 开始连通MQTT
     */
    void connect(int uin, String psw);

    /**
     * 关闭连通MQTT
     */
    void disConnect();

    /**
     * 设置连接的HOST地址
     *
     * @param uri 函数连接的HOST地址
     */
    void setHost(String uri);

    /**
     * 订阅消息
     *
     * @param topic      订阅Topic
     * @param qos        服务质量等级(0、1、2)
     */
    void subscribeTopic(String topic, int qos);


    /**
     * 取消订阅消息
     *
     * @param topic 订阅Topic
     */
    void unsubscribeTopic(String topic);

    /**
     * 批量订阅家庭ID
     *
     * @param familyIds 家庭ID列表
     */
    void subscribeFamilyTopics(List<String> familyIds);


    /**
     * 发送消息
     *
     * @param topic      订阅Topic
     * @param msg        要发送的消息内容
     * @param qos        服务质量等级(0、1、2)
     * @return true 发送成功    false 发送失败
     */
    boolean sendMessage(String topic, String msg, int qos);

    /**
     * 是否连接
     *
     * @return 是否连接成功
     */
    boolean isConnected();

    /**
     * 设置消息接收者
     *
     * @param msgReceiver 消息接收者
     */
    void setMessageReceiver(IMQTTMsgReceiver msgReceiver);
}
