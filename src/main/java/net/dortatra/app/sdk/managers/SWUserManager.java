/*
 * Singleton that tracks the user's login flag and uin. The uin is read from SharedPreferences when
 * the instance is built and saved on each onLogin, so it survives restarts. loggedIn always starts
 * false, and onLogout clears only the flag, leaving the uin in memory and in storage.
 */
package net.dortatra.app.sdk.managers;

import net.dortatra.app.sdk.bean.SWJtiModel;
import net.dortatra.app.sdk.helper.SharedPreferencesHelper;

/**
 * 用户的登录状态与uin管理
 */
public class SWUserManager {

    private static SWUserManager instance = new SWUserManager();
    String keyUin = SharedPreferencesHelper.KEY.uin.name();
    private boolean loggedIn;

    private int uin;

    private SWUserManager() {
        this.loggedIn = false;
        this.uin = SharedPreferencesHelper.getInstance().getInt(keyUin);
    }

    public static SWUserManager getInstance() {
        return instance;
    }

    public int getUin() {
        return uin;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void onLogin(SWJtiModel model) {
        loggedIn = true;
        this.uin = model.getUin();
        SharedPreferencesHelper.getInstance().save(keyUin, uin);
    }

    public void onLogout() {
        loggedIn = false;
    }

}
