/*
 * Signs request content with a key by MD5.
 */
package com.fentadex.sdk.support;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * 签名工具类
 */
public final class SignUtils {

    /**
     * @return MD5 of content + "&key=" + key, as 32 lower-case hex digits
     */
    public static String sign(String content, String key) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest((content + "&key=" + key).getBytes("UTF-8"));
        // A signum of 1 reads the digest as positive, and %032x pads with zeros, so a digest with
        // leading zero bytes still yields 32 digits.
        return String.format("%032x", new BigInteger(1, digest));
    }
}
