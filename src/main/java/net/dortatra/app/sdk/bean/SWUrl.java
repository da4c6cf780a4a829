/*
 * Wraps one nested UrlEntity, held in the url field, which carries five endpoint strings: emqx,
 * upgrade, imageUrl, deviceRegister and api. Each field is set and read only through its plain
 * setter and getter, with no validation.
 */
package net.dortatra.app.sdk.bean;

public class SWUrl {

    private UrlEntity url;

    public void setUrl(UrlEntity url) {
        this.url = url;
    }

    public UrlEntity getUrl() {
        return url;
    }

    /**
     * Static nested class, so it can be created without an enclosing SWUrl. Every field stays null
     * until its setter is called.
     */
    public static class UrlEntity {

        private String emqx;
        private String upgrade;
        private String imageUrl;
        private String deviceRegister;
        private String api;

        public void setEmqx(String emqx) {
            this.emqx = emqx;
        }

        public void setUpgrade(String upgrade) {
            this.upgrade = upgrade;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setDeviceRegister(String deviceRegister) {
            this.deviceRegister = deviceRegister;
        }

        public void setApi(String api) {
            this.api = api;
        }

        public String getEmqx() {
            return emqx;
        }

        public String getUpgrade() {
            return upgrade;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getDeviceRegister() {
            return deviceRegister;
        }

        public String getApi() {
            return api;
        }
    }
}
