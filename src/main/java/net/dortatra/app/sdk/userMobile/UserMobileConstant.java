/*
 * Holds static client id and key strings, as a current pair and a new pair, which any code can
 * read or reassign.
 */
package net.dortatra.app.sdk.userMobile;

public class UserMobileConstant {


    public static String APP_CLIENT_ID="YOUR_APP_CLIENT_ID";
    public static String APP_CLIENT_KEY="YOUR_APP_CLIENT_KEY";
    public static String NEW_APP_CLIENT_ID="YOUR_NEW_APP_CLIENT_ID";
    public static String NEW_APP_CLIENT_KEY="YOUR_NEW_APP_CLIENT_KEY";

}
