/*
 * provide passes each field to append in a fixed order, and append drops empty values, adds
 * separators and URL-encodes the values. Each flag becomes "1" or null, so a false flag never
 * reaches the output.
 */
package com.vc.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds the scheme-specific part of a link: URL-encoded key=value pairs joined by "&", such as
 * "to=bob&login=alice&password=secret&h=127.0.0.1&autoclose=1". Empty values and false flags are
 * left out.
 */
public class ExternalSchemeSpecificPartProvider {
    public static final String CALL_TO = "to";
    public static final String LOGIN = "login";
    public static final String PASSWORD = "password";
    public static final String DOMAIN = "domain";
    public static final String SERVERS = "h";
    public static final String ENCRYPT_PASSWORD = "encrypt";
    public static final String AUTO_CLOSE = "autoclose";
    public static final String LOGIN_FORCE = "force";
    public static final String LOGIN_TEMP = "temp";
    public static final String IS_PUBLIC = "public";

    public static String provide(String callToUser, String login, String pwd, String domain, String serversList,
                                 boolean encryptPassword, boolean autoClose, boolean loginForce, boolean loginTemp,
                                 boolean isPublic) {
        StringBuilder part = new StringBuilder();
        append(part, CALL_TO, callToUser);
        append(part, LOGIN, login);
        append(part, PASSWORD, pwd);
        append(part, DOMAIN, domain);
        append(part, SERVERS, serversList);
        // A null value is how a false flag gets skipped by append.
        append(part, ENCRYPT_PASSWORD, encryptPassword ? "1" : null);
        append(part, AUTO_CLOSE, autoClose ? "1" : null);
        append(part, LOGIN_FORCE, loginForce ? "1" : null);
        append(part, LOGIN_TEMP, loginTemp ? "1" : null);
        append(part, IS_PUBLIC, isPublic ? "1" : null);
        return part.toString();
    }

    private static void append(StringBuilder part, String key, String value) {
        // TextUtils.isEmpty is true for both null and "", so both leave no key behind.
        if (TextUtils.isEmpty(value)) return;
        // The '&' goes only before a pair that follows another, so skipped leading fields leave no
        // stray separator; with only login "x" the result is "login=x".
        if (part.length() > 0) part.append('&');
        try {
            // URLEncoder turns '&' into "%26", '=' into "%3D" and a space into "+", so a value
            // cannot split or add a pair.
            part.append(key).append('=').append(URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Java requires every platform to support UTF-8, so this rethrow only turns the
            // checked exception into an unchecked one.
            throw new IllegalStateException(e);
        }
    }
}
