/*
 * Gives OkHttp every address the system resolver returns for a host, with IPv6 before IPv4, and
 * hands an empty name to OkHttp's system resolver.
 */
package net.dortatra.app.sdk.net.okhttp;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import net.dortatra.app.sdk.utils.Logger;

import okhttp3.Dns;

public class EngDNS implements Dns {


    @Override
    public List lookup(String hostname) throws UnknownHostException {
        if (TextUtils.isEmpty(hostname)) {
            return SYSTEM.lookup(hostname);
        }
        try {
            //返回结果，IPV6的优先级在IPV4之前
            List result = new ArrayList<>();
            //获取该域名的多个IP地址
            InetAddress[] inetAddresses = InetAddress.getAllByName(hostname);
            Logger.d("hostname:" + hostname + "   " + JSON.toJSONString(inetAddresses));
            List<InetAddress> inetAddressList = new ArrayList<>();
            //将IPV6的IP提到IPV4之前
            for (InetAddress address : inetAddresses) {
                if (address instanceof Inet6Address) {
                    // Inserting at the front reverses the IPv6 order: [v4a, v6a, v6b] becomes
                    // [v6b, v6a, v4a], while IPv4 keeps its order.
                    inetAddressList.add(0, address);
                } else {
                    inetAddressList.add(address);
                }
            }
            result.addAll(inetAddressList);
            Logger.json("inetAddressList", inetAddressList);
            return result;
            //如果传入域名为null，会抛出NullPointerException，
        } catch(NullPointerException e){
            return SYSTEM.lookup(hostname);
        }
    }


}
