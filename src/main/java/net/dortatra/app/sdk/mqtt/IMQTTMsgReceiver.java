package net.dortatra.app.sdk.mqtt;

/**
 * Callbacks for messages, connection state and token errors from the MQTT layer.
 */
public interface IMQTTMsgReceiver {
    /**
     * 收到消息
     * <p>
     * 实现接口时，调用setMessageReceiver传进来
     *
     * @param topic 指示对象类别 family、device等
     * @param msg   消息(JSON)字符串
     */
    void onReceive(String topic, String msg);

    /**
     * 状态改变:消息回执，连接状态
     *
     * @param state 新的连接状态
     */
    void onStateChange(MQTT_STATE state);

    /**
     * 当发生错误时，调用此方法
     * <p>
     * 其中一个是安全相关的问题，需要用户感知到
     *
     * @param status    消息代码
     * @param errorMsg  错误描述
     */
    void onTokenError(int status, String errorMsg);


    // MQTT的状态
    enum MQTT_STATE {
        /**
         * The numbers match the ordinals; getState returns that number.
         */
        STATE_STARTING(0, "STARTING"),
        STATE_CONNECTING(1, "CONNECTING"),
        STATE_ERROR(2, "ERROR"),
        STATE_CONNECTED(3, "CONNECTED"),
        STATE_CLOSING(4, "CLOSING"),
        STATE_CLOSED(5, "CLOSED"),
        ;

        int state;
        String stateDescribe;

        MQTT_STATE(int state, String stateDescribe) {
            this.state = state;
            this.stateDescribe = stateDescribe;
        }

        public int getState() {
            return state;
        }

        public String getStateDescribe() {
            return stateDescribe;
        }
    }
}
