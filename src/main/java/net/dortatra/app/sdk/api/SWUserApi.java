/*
 * Declares the account operations: registration, three ways to log in, verification codes, reading
 * and updating the profile, password reset and logout. Every operation except logout reports its
 * result through an INetCallBack.
 */
package net.dortatra.app.sdk.api;

import java.util.Map;

import net.dortatra.app.sdk.bean.SWJtiModel;
import net.dortatra.app.sdk.bean.SWUser;
import net.dortatra.app.sdk.bean.SWVerificationType;
import net.dortatra.app.sdk.net.okhttp.INetCallBack;

public interface SWUserApi {

    void signUp(String mobile, String password, String verificationCode, Map<String, Object> jsonObject, INetCallBack<Boolean> callback);

    //登录 , vcode 包括人脸，指纹，密码等加密后的秘钥
    void loginWithMobile(String mobile, String password, String vcode, String unlockType,Map<String, Object> jsonObject, INetCallBack<SWJtiModel> callback);

    //一键登录
    void loginOneKeyWithToken(String token, int encryptionType, Map<String, Object> jsonObject, INetCallBack callback);

    //自动登录
    void autoLogin(INetCallBack<SWJtiModel> callback);

    //获取验证码
    void getVerificationCode(String mobile, SWVerificationType type, INetCallBack<String> callback);
    void getUserInfo(INetCallBack<SWUser> callback);
    void updateUserInfo(Map<String, String> params, INetCallBack<SWUser> callback);
    void resetPassword(String password, String mobile, String vcode, INetCallBack<Boolean> callback);

    /**
     * In SWUserApiImpl this clears the stored tokens and disconnects MQTT locally, without sending
     * any request.
     */
    void logout();
}
