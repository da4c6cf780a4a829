/*
 * Sends login requests as username and password form fields.
 */
package net.dortatra.app.sdk.net;

import java.util.HashMap;
import java.util.Map;

public class NetDataHelper {
    public static NetDataHelper instance = new NetDataHelper();
    public static NetDataHelper getInstance(){
        return instance;
    }

    private NetDataHelper(){

    }

    /**
     * Posts to the fixed path "/user/open/login" through SWHttpRequest; the outcome goes to back.
     */
    public void doLogin(String userName, String pwd, net.dortatra.app.sdk.net.okhttp.INetCallBack back){
        Map<String,String> map = new HashMap<>();
        map.put("username",userName);
        map.put("password",pwd);
        SWHttpRequest.post("/user/open/login",map,back);
    }
}
