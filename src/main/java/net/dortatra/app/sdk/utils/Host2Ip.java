/*
 * Resolves a host name to one address string. It prefers a random IPv4 address when any exist and
 * falls back to a random IPv6 address. The resolved array is logged through Logger.json. An
 * unknown host returns the input name unchanged.
 */
package net.dortatra.app.sdk.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class Host2Ip {

    public String getIp(String host) {
        List<String> mIps = new ArrayList<>();
        List<String> cIps = new ArrayList<>();
        List<String> cIps6 = new ArrayList<>();
        try {
            InetAddress address[] = InetAddress.getAllByName(host);
            if (address != null && address.length > 0) {
                for (int i = 0; i < address.length; i++) {
                    String ip = address[i].getHostAddress();
                    // Only the IPv6 text form contains colons, so this test splits the addresses
                    // by family.
                    if (ip.contains(":")) {
                        cIps6.add(ip);
                        continue;
                    }
                    cIps.add(ip);
                }
            }
            Logger.json("ips", address);
            if (cIps.size() > 0) {
                // Math.random() lies in [0,1), so the index falls in 0..size-1; for example, 3
                // addresses and 0.7 give (int) 2.1 = 2.
                int index = (int) (Math.random() * cIps.size());
                return cIps.get(index);
            }
            // getAllByName either returns at least one address or throws, so reaching this point
            // means the IPv6 list is non-empty.
            int index = (int) (Math.random() * cIps6.size());
            return cIps6.get(index);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return host;
    }
}
