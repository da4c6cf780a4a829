/*
 * A plain getter and setter holder with no checks. The token and phone strings stay null, and uin
 * stays 0, until a setter or a deserializer fills them.
 */
package net.dortatra.app.sdk.bean;

/**
 * Login result: the session tokens and the user's uin.
 */
public class SWJtiModel {
    private String accessToken;
    private String refreshToken;
    /**
     * An int, so a missing uin reads as 0 rather than null.
     */
    private int uin;
    private String phoneNum;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public int getUin() {
        return uin;
    }

    public void setUin(int uin) {
        this.uin = uin;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }
}
