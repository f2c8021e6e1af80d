// Stand-in for the box's Md5Utils library, which can't be had: the MD5 digest that SetSysInfo checks signatures with.
package com.chinamobile.common.tools;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    /** The MD5 of the bytes, as 32 lower-case hex digits. */
    public static String getMD5String(byte[] bytes) throws NoSuchAlgorithmException {
        StringBuilder hex = new StringBuilder(32);
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
