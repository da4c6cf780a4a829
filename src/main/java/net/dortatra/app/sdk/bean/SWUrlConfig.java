/*
 * Flat holder for server endpoint settings: the eight strings in the sample below plus baseURL,
 * apiHost, apiPath and an int apiPort. Every field has a plain setter and getter with no checks,
 * so an unset string reads as null. Unlike SWUrl it keeps the addresses at top level rather than
 * in a nested object, and it has registerUri, ipctalk and p2p but no deviceRegister.
 */
package net.dortatra.app.sdk.bean;

public class SWUrlConfig {


    /**
     * url : xxx
     * emqx : xxx
     * upgrade : xxx
     * api : xxx
     * registerUri : xxx
     * ipctalk : xxx
     * p2p : xxx
     * imageUrl : xxx
     */

    private String url;
    private String emqx;
    private String upgrade;
    private String api;
    private String registerUri;
    private String ipctalk;
    private String p2p;
    private String imageUrl;
    /**
     * baseURL, apiHost, apiPath and apiPort do not appear in the sample above. Nothing here
     * derives one from another, so each must be set on its own.
     */
    private String baseURL;
    private String apiHost;
    private String apiPath;
    /**
     * Primitive field, so an unset port reads as 0 and cannot be told apart from a port explicitly
     * set to 0.
     */
    private int apiPort;


    public void setUrl(String url) {
        this.url = url;
    }

    public void setEmqx(String emqx) {
        this.emqx = emqx;
    }

    public void setUpgrade(String upgrade) {
        this.upgrade = upgrade;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public void setRegisterUri(String registerUri) {
        this.registerUri = registerUri;
    }

    public void setIpctalk(String ipctalk) {
        this.ipctalk = ipctalk;
    }

    public void setP2p(String p2p) {
        this.p2p = p2p;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setBaseURL(String baseURL) {
        this.baseURL = baseURL;
    }

    public void setApiHost(String apiHost) {
        this.apiHost = apiHost;
    }

    public void setApiPath(String apiPath) {
        this.apiPath = apiPath;
    }

    public void setApiPort(int apiPort) {
        this.apiPort = apiPort;
    }

    public String getUrl() {
        return url;
    }

    public String getEmqx() {
        return emqx;
    }

    public String getUpgrade() {
        return upgrade;
    }

    public String getApi() {
        return api;
    }

    public String getRegisterUri() {
        return registerUri;
    }

    public String getIpctalk() {
        return ipctalk;
    }

    public String getP2p() {
        return p2p;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getBaseURL() {
        return baseURL;
    }

    public String getApiHost() {
        return apiHost;
    }

    public String getApiPath() {
        return apiPath;
    }

    public int getApiPort() {
        return apiPort;
    }
}
