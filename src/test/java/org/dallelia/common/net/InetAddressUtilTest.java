/*
 * Checks that InetAddressUtil.getLocalIpAndHostname pairs the local host's address text with its
 * host name, in that order, as InetAddress.getLocalHost reports them.
 */
package org.dallelia.common.net;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.InetAddress;

import org.dallelia.common.Pair;
import org.junit.jupiter.api.Test;

class InetAddressUtilTest {

    @Test
    void localAddressAndHostname() throws Exception {
        InetAddress local = InetAddress.getLocalHost();
        assertEquals(Pair.of(local.getHostAddress(), local.getHostName()), InetAddressUtil.getLocalIpAndHostname());
    }
}
