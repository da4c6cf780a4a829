/*
 * Caches network response strings per user. addUri registers which URIs may be cached and
 * isContains checks that set. saveResult and readResult hash the current uin, the URI and the
 * request parameters into one key and store or read the result through FileCacheHelper. Both do
 * nothing, or return null, when the uin is 0.
 */
package net.dortatra.app.sdk.helper;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.dortatra.app.sdk.managers.SWUserManager;
import net.dortatra.app.sdk.utils.MD5;

public class NetDataCacheHelper {

    private static NetDataCacheHelper instance = new NetDataCacheHelper();

    public static NetDataCacheHelper getInstance() {
        return instance;
    }

    /**
     * Plain HashSet with no synchronization. It starts empty, so isContains is false for every URI
     * until addUri is called.
     */
    private Set<String> uriSet = new HashSet<>();

    private NetDataCacheHelper() {
    }

    /**
     * 通过url来判断是否使用缓存。
     * <p>
     * 可以设置哪些接口使用缓存
     *
     * @param uri api
     * @return 为true表示该接口使用缓存，为true才可调用saveResult保存数据或readResult获取数据
     */
    public boolean isContains(String uri) {
        return uriSet.contains(uri);
    }

    public void addUri(String uri) {
        uriSet.add(uri);
    }

    /**
     * 获取缓存结果，没有登录或者之前没有保存缓存时返回null；此时还是应该去请求网络
     */
    public String readResult(String uri, Map<String, String> map) {
        // This checks the stored uin, not isLoggedIn, so a uin kept from an earlier login still
        // reads and writes the cache after onLogout.
        int uin = SWUserManager.getInstance().getUin();
        if (uin == 0) {
            return null;
        }
        String key = getKey(uin, uri, map);
        String result = FileCacheHelper.getInstance().get(key);
        return result;
    }

    /**
     * 保存请求网络结果，没有登录则不能保存
     */
    public void saveResult(String uri, Map<String, String> map, String result) {
        int uin = SWUserManager.getInstance().getUin();
        if (uin == 0) {
            return;
        }
        String key = getKey(uin, uri, map);
        FileCacheHelper.getInstance().save(key, result);
    }

    /**
     * Builds uin, then uri, then "&k=v" for each parameter, and hashes the result with MD5. For
     * example, uin 7, uri /a and {id=3} give "7/a&id=3". Parameters follow the map's iteration
     * order, so the same pairs iterated in a different order give a different key.
     */
    private String getKey(int uin, String uri, Map<String, String> map) {
        StringBuffer sb = new StringBuffer();
        if (map != null) {
            for (String key : map.keySet()) {
                sb.append("&" + key + "=" + map.get(key));
            }
        }
        String result = String.format("%s%s%s", uin, uri, sb);
        String md5 = MD5.stringToMD5(result);
        return md5;
    }
}
