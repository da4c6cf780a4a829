/*
 * Keeps one shared Paho MQTT connection. connMQTT may rewrite the broker host, stores the connect
 * options and calls doConnMQTT, which creates a client with in-memory persistence and a callback.
 * On connect, the callback marks the connection up, cancels retries and resubscribes every
 * remembered filter. On loss, it marks the connection down and schedules doConnMQTT every 5
 * seconds. Filters stay in a set while disconnected, so they survive reconnects. A state change
 * reaches the single receiver only when it differs from the last one, and after closeMQTT nothing
 * reconnects until connMQTT is called again.
 */
package net.dortatra.app.sdk.mqtt;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import net.dortatra.app.sdk.utils.Host2Ip;
import net.dortatra.app.sdk.utils.Logger;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MQTTManager {

    /**
     * Volatile so the double-checked lock in getInstance never hands another thread a reference to
     * a half-built instance.
     */
    private static volatile MQTTManager manager = null;
    private static final String TAG = MQTTManager.class.getSimpleName();
    /**
     * Replaced by a new client on each doConnMQTT attempt that passes its checks, and set to null
     * by closeMQTT.
     */
    private MqttClient mqttClient;
    IMQTTMsgReceiver receiver;
    /**
     * Non-null only while a retry schedule exists; startReconnectTask checks this to avoid
     * starting a second one.
     */
    private ScheduledExecutorService reconnectPool;
    /**
     * Set only by the client callback, not when connect returns; sendMessage and the subscribe
     * methods depend on it.
     */
    boolean isConnected = false;
    /**
     * Kept so each retry reuses the same credentials; null makes doConnMQTT return without doing
     * anything.
     */
    MqttConnectOptions connOpts = null;
    String mqttUri = null;
    /**
     * The last state passed to notifyStatus, used to drop repeated reports of the same state.
     */
    IMQTTMsgReceiver.MQTT_STATE status = null;
    /**
     * Filters remembered across connections and replayed by subscribeAll after every successful
     * connect.
     */
    private Set<String> topics = new HashSet<>();
    /**
     * QoS used when replaying remembered filters; it is 1 unless setTopicQos changes it.
     */
    int topicQos = 1;
    /**
     * Time in milliseconds when the last retry schedule started, used to throttle quick restarts.
     */
    long lastReconnectTime = 0;

    /**
     * The outer check skips locking once an instance exists; the inner one stops two racing
     * threads from each creating one.
     */
    public static MQTTManager getInstance() {
        if (manager == null) {
            synchronized (MQTTManager.class) {
                if (manager == null) {
                    manager = new MQTTManager();
                }
            }
        }
        return manager;
    }

    /**
     * Returns true only when publish completes without an exception. It returns false while the
     * callback has not reported a connection, when there is no client, or on MqttException. The
     * text is encoded with the platform default charset.
     */
    public boolean sendMessage(String topic, String msg, int qos) {
        Logger.d("sendMessage " + topic + " " + msg + " " + qos);
        MqttMessage message = new MqttMessage(msg.getBytes());
        message.setQos(qos);
        try {
            if (isConnected && mqttClient != null) {
                mqttClient.publish(topic, message);
                return true;
            } else {
                Logger.e("MQTT not connected");
            }
        } catch (MqttException e) {
            e.printStackTrace();
            Logger.d(TAG, "MqttException-sendMQTT-" + e);
        }
        return false;
    }


    /**
     * Returns at once on a null uri. Otherwise it rewrites the host, replaces the options and uri,
     * and tries to connect.
     */
    public void connMQTT(String uri, String userName, String pwd) {
        Logger.d(String.format("connMQTT uri=%s;uin=%s;pwd=%s", uri, userName, pwd));
        if (uri == null) {
            return;
        }
        String host = null;
        // The host is rewritten only when the uri holds "//" and contains ".cn", ".net" or ".com"
        // anywhere in it.
        if (uri.indexOf("//") > -1 && (uri.contains(".cn") || uri.contains(".net") || uri.contains(".com"))) {
            String[] s = uri.split("//");

            if (s.length == 2) {
                host = s[1].split(":")[0];
            }
        }
        Logger.d("host1:" + host);
        if (host != null) {

            // String.replace swaps every occurrence of the host text for the value Host2Ip
            // returns, keeping the scheme and port.
            uri = uri.replace(host, new Host2Ip().getIp(host));
            Logger.d("uri===" + uri);
        }
        Logger.d("uri:" + uri);

        // Another user's session ends, with its topics, before this user's connects.
        if (mqttClient != null && !userName.equals(mqttClient.getClientId())) {
            closeMQTT();
        }
        // The options are built from the rewritten uri, so its scheme decides whether a TLS socket
        // factory is set.
        connOpts = getMqttConnectOptions(uri, userName, pwd);
        mqttUri = uri;
        doConnMQTT();
    }

    /**
     * Also run by the retry task. It does nothing without options or while the current client is
     * connected. Otherwise it builds a new client and blocks in connect, and success is reported
     * through connectComplete.
     */
    public void doConnMQTT() {
        if (connOpts == null) {
            return;
        }
        if (mqttClient != null) {
            boolean connected = mqttClient.isConnected();
            if (connected) {
                return;
            }
        }

        try {
            notifyStatus(IMQTTMsgReceiver.MQTT_STATE.STATE_CONNECTING);
            MemoryPersistence persistence = new MemoryPersistence();
            // The client id is the user name, which connMQTT compares against the next user name
            // to decide whether to close first.
            mqttClient = new MqttClient(mqttUri, connOpts.getUserName(), persistence);
            mqttClient.setCallback(new MqttCallbackExtended() {
                @Override
                public void connectComplete(boolean reconnect, String severURI) {
                    Logger.d(TAG, "mqtt connect success");
                    // The flag must be set before subscribeAll, because subscribeFilter skips the
                    // broker call while it is false.
                    isConnected = true;
                    //取消重连
                    closeReconnectTask();
                    // The options use a clean session, so the broker keeps no subscriptions and
                    // every remembered filter must be sent again.
                    subscribeAll();
                    notifyStatus(IMQTTMsgReceiver.MQTT_STATE.STATE_CONNECTED);
                }

                @Override
                //设备断开
                public void connectionLost(Throwable throwable) {
                    Logger.d(TAG, "mqtt connection lost");
                    isConnected = false;
                    // Automatic reconnect is off in the options, so this schedule is the only
                    // recovery after a lost connection.
                    startReconnectTask();
                    notifyStatus(IMQTTMsgReceiver.MQTT_STATE.STATE_CLOSED);
                    // 连接丢失后，一般在这里面进行重连
                }

                @Override
                public void messageArrived(String topic, MqttMessage mqttMessage) throws Exception {
                    Logger.mqttLog(TAG, "messageArrived:" + topic + "------" + new String(mqttMessage.getPayload()));
                    if (receiver != null) {
                        // The payload is decoded with the platform default charset and passed to
                        // the receiver together with its topic.
                        receiver.onReceive(topic, new String(mqttMessage.getPayload()));
                    }
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {
                    Logger.d(TAG, "deliveryComplete:" + iMqttDeliveryToken.getMessageId());
                }
            });
            // A failed attempt throws into the catch below, which does not start a retry schedule
            // on its own.
            mqttClient.connect(connOpts);
            Logger.d(TAG, "mqtt conn do connect");
        } catch (Exception e) {
            Logger.e(TAG, "mqtt conn fail! " + e.getMessage());
            e.printStackTrace();

            // Bad credentials are recognised only by this exact message text. The session is then
            // closed, which clears the topics and stops retries, and the receiver gets Paho's
            // authentication-failure code.
            if ("错误的用户名或密码".equals(e.getMessage())) {
                closeMQTT();
                if (receiver != null) {
                    receiver.onTokenError(MqttException.REASON_CODE_FAILED_AUTHENTICATION, e.getMessage());
                }
            }
            // Sent for every failure; after a credential error the receiver sees CLOSING, CLOSED,
            // then ERROR.
            notifyStatus(IMQTTMsgReceiver.MQTT_STATE.STATE_ERROR);
        }
    }

    /**
     * The last state is stored even with no receiver, so a state reached before setMessageReceiver
     * is never replayed. The same state twice in a row is reported only once.
     */
    private void notifyStatus(IMQTTMsgReceiver.MQTT_STATE state) {
        if (state == status) {
            return;
        } else {
            status = state;
        }
        Logger.d("notifyStatus status：" + state);
        if (receiver != null) {
            receiver.onStateChange(state);
        } else {
            Logger.d("notifyStatus status receiver is null");
        }
    }

    private MqttConnectOptions getMqttConnectOptions(String uri, String userName, String pwd) {
        // 初始化连接设置对象
        MqttConnectOptions connOpts = new MqttConnectOptions();
        // 设置连接的用户名
        connOpts.setUserName(userName);
        // 设置连接的密码
        connOpts.setPassword(pwd.toCharArray());
        // 设置是否清空session,这里如果设置为false表示服务器会保留客户端的连接记录，
        // 这里设置为true表示每次连接到服务器都以新的身份连接
        connOpts.setCleanSession(true);
        // 设置心跳间隔
        connOpts.setKeepAliveInterval(20);
        // Connect waits at most 10 seconds; automatic reconnect stays off because
        // startReconnectTask does the retrying.
        connOpts.setConnectionTimeout(10);
        connOpts.setMqttVersion(MqttConnectOptions.MQTT_VERSION_3_1_1);
        connOpts.setAutomaticReconnect(false);
        // Any uri starting with "ssl", in any letter case, gets a TLS socket factory built from
        // the default key managers, trust managers and random source. If that fails, the error is
        // printed and the options are returned without it.
        if (uri.toLowerCase().startsWith("ssl")) {
            try {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, null, null);
                SSLSocketFactory sf = sslContext.getSocketFactory();
                connOpts.setSocketFactory(sf);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return connOpts;
    }

    /**
     * Reports the flag kept by the callback, not a live query of the client.
     */
    public boolean isConnected() {
        return isConnected;
    }

    /**
     * Affects only later replays by subscribeAll; filters already subscribed keep their QoS.
     */
    public void setTopicQos(int topicQos) {
        this.topicQos = topicQos;
    }

    private void subscribeAll() {
        // Iterates a copy so that subscribeFilter, which adds to topics, cannot disturb the loop.
        String[] objects = topics.toArray(new String[]{});
        Logger.d("subscribe topic count:" + objects.length);
        for (String topic : objects) {
            subscribeFilter(topic, topicQos);
        }
    }

    /**
     * The filter is always remembered, even while disconnected, and is sent to the broker now only
     * if connected. The qos argument applies to this call only, while replays use topicQos.
     */
    public void subscribeFilter(String topicFilter, int qos) {
        topics.add(topicFilter);
        if (!isConnected) {
            return;
        }
        if (mqttClient != null) {
            try {
                mqttClient.subscribe(topicFilter, qos);
                Logger.d(TAG, "subscribe topic:" + topicFilter);
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }


    public void unsubscribeAll() {

        // A copy is taken because unsubscribeFilter removes entries from topics during the loop.
        String[] objects = topics.toArray(new String[]{});
        for (String topic : objects) {
            unsubscribeFilter(topic);
        }
        // Clears every entry regardless, so filters that could not be unsubscribed while
        // disconnected are not replayed later either.
        topics.clear();

    }

    /**
     * While disconnected it returns without touching topics, so the filter is still replayed on
     * the next connect. The entry is removed only after the broker call succeeds.
     */
    public void unsubscribeFilter(String topicFilter) {
        if (topicFilter == null) {
            return;
        }
        if (!isConnected) {
            return;
        }
        if (mqttClient != null) {
            try {
                mqttClient.unsubscribe(topicFilter);
                for (Iterator<String> iterator = topics.iterator(); iterator.hasNext(); ) {
                    String item = iterator.next();
                    if (item.equals(topicFilter)) {
                        iterator.remove();
                    }
                }
                Logger.d(TAG, "unsubscribe topic:" + topicFilter);
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Synchronized with closeReconnectTask so the pool field is never changed by both at once. The
     * first attempt runs at once, or after 1 second if the last schedule started under a second
     * ago, then every 5 seconds. For example, a schedule started at t=0 followed by a new loss at
     * t=600 ms waits 1000 ms.
     */
    private synchronized void startReconnectTask() {
        if (reconnectPool != null) {
            return;
        }
        //避免短时间快速重连
        long now = System.currentTimeMillis();
        long initialDelay = 0;
        if (now - lastReconnectTime < 1000) {
            initialDelay = 1000;
        }
        lastReconnectTime = now;
        reconnectPool = Executors.newScheduledThreadPool(1);
        reconnectPool.scheduleAtFixedRate(new Runnable() {
            public void run() {
                Logger.d("try reconnect mqtt thread:" + Thread.currentThread().getName());
                try {
                    // Once connected this returns early; attempts keep repeating until
                    // connectComplete or closeMQTT cancels the schedule.
                    doConnMQTT();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, initialDelay, 5000, TimeUnit.MILLISECONDS);
    }

    /**
     * shutdownNow also interrupts an attempt in progress; resetting the field to null lets a later
     * loss start a fresh schedule.
     */
    public synchronized void closeReconnectTask() {
        if (reconnectPool != null) {
            reconnectPool.shutdownNow();
            reconnectPool = null;
        }
    }

    /**
     * Clears the remembered topics and stops retries before releasing the client. Nulling the
     * options makes later retries and doConnMQTT calls do nothing until connMQTT runs again. If
     * disconnect or close throws, the client stays set and ERROR is reported.
     */
    public void closeMQTT() {
        Logger.d("closeMQTT");
        try {
            notifyStatus(IMQTTMsgReceiver.MQTT_STATE.STATE_CLOSING);
            topics.clear();
            closeReconnectTask();
            if (mqttClient != null) {
                if (mqttClient.isConnected()) {
                    mqttClient.disconnect();
                }
                mqttClient.close();
                mqttClient = null;
                connOpts = null;
            }
            isConnected = false;
            notifyStatus(IMQTTMsgReceiver.MQTT_STATE.STATE_CLOSED);
        } catch (MqttException e) {
            notifyStatus(IMQTTMsgReceiver.MQTT_STATE.STATE_ERROR);
            e.printStackTrace();
        }
    }

    /**
     * Only one receiver is kept; a new one replaces the old, and states reported earlier are not
     * resent.
     */
    public void setMessageReceiver(IMQTTMsgReceiver msgReceiver) {
        Logger.d("notifyStatus status setMessageReceiver");
        this.receiver = msgReceiver;
    }

}
