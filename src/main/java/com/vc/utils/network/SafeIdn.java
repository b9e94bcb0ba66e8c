/*
 * Converts a server name to ASCII punycode and never throws for names that IDN rejects.
 */
package com.vc.utils.network;

import java.net.IDN;

public class SafeIdn {
    /**
     * The ASCII (punycode) form of a server name; a name IDN cannot convert is returned as it is.
     */
    public static String toASCII(String name) {
        try {
            // ALLOW_UNASSIGNED lets code points that Unicode has not yet assigned pass through
            // instead of failing.
            return IDN.toASCII(name, IDN.ALLOW_UNASSIGNED);
        } catch (IllegalArgumentException e) {
            return name;
        }
    }
}
