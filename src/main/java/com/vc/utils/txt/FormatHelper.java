/*
 * Decodes UTF-8 bytes to a String, and a null array becomes "".
 */
package com.vc.utils.txt;

import java.nio.charset.StandardCharsets;

public class FormatHelper {
    public static String fromUTF8(byte[] bytes) {
        return bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8);
    }
}
