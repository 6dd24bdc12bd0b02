/*
 * Resolves the local host and returns its address text, its name, or both as a pair; any failure
 * is rethrown unchecked.
 */
package org.dallelia.common.net;

import java.net.InetAddress;

import org.dallelia.common.Pair;

public class InetAddressUtil {

    /**
     * Each single getter does its own lookup, so getLocalIpAndHostname reads both values from one
     * lookup.
     */
    public static String getLocalIp() {
        return getLocalIpAndHostname().first();
    }

    public static String getLocalHostname() {
        return getLocalIpAndHostname().second();
    }

    public static Pair<String, String> getLocalIpAndHostname() {
        try {
            InetAddress addr = InetAddress.getLocalHost();
            return Pair.of(addr.getHostAddress(), addr.getHostName());
        } catch (Throwable e) {
            throw lombok.Lombok.sneakyThrow(e);
        }
    }

}
