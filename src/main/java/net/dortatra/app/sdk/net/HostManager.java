/*
 * Keeps one process-wide base address and builds request URLs from it; paths already starting with
 * "http" pass through unchanged.
 */
package net.dortatra.app.sdk.net;

public class HostManager  {
    private static  String basePath = "";


    /**
     * 获得完整的路径
     * @param path
     * @return
     */
    public static String getUrl(String path) {
        // A null path throws instead of yielding a URL.
        if (path == null) {
            throw new RuntimeException("uri is null");
        }
        if(path != null && path.toLowerCase().startsWith("http")){
            return path;
        }

        // A missing leading slash is added, so "user/login" becomes the base plus "/user/login".
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        return basePath+path;
    }

    public static String getHost(){
        return basePath;
    }





    /**
     * True when the url contains the base address anywhere or is not an absolute "http" address;
     * false for null.
     */
    public static boolean isApiUrl(String url) {
        if(url == null){
            return false;
        }
        if(url != null && url.indexOf(basePath)>=0){
            return true;
        }
        if(url != null && !url.toLowerCase().startsWith("http")){
            return true;
        }
        return false;
    }


    public static void setHost(String basePath) {
        HostManager.basePath = basePath;
    }


}
