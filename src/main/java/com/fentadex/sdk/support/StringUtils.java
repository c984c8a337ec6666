/*
 * Null-tolerant string checks and a generator of ids that begin with the current time.
 */
package com.fentadex.sdk.support;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

public final class StringUtils {

  private static final char[] emptyChars = new char[] {};

  public static boolean isBlank(String s) {
    // Null, empty and whitespace-only strings all count as blank, whereas isEmptyString treats "
    // " as not empty.
    return (s == null || s.trim().length() == 0);
  }

  public static String trimOrEmpty(String input) {
    if(input == null) {
      return "";
    }
    return input.trim();
  }

  public final static boolean isEmptyString(String string) {
    if (string == null) {
      return true;
    }
    return string.length() == 0;
  }

  public static String generateId(int tokenLength) {

    String alphabet = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    int n = alphabet.length();
    StringBuffer result = new StringBuffer();
    Random r = new Random();
    for (int i = 0; i < tokenLength; i++) {
      result.append(alphabet.charAt(r.nextInt(n)));
    }
    // The decimal millisecond count comes first, then tokenLength characters drawn from 62 digits
    // and letters. generateId(4) therefore ends in four characters such as a3Zk.
    return System.currentTimeMillis() + result.toString();
  }

  public static boolean isNotBlank(String s) {
    return !isBlank(s);
  }

  static Set<String> stringSet = new HashSet<String>(){};


}
