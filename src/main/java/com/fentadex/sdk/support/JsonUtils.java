/*
 * Turns a JSON object into a key-sorted "k=v&k=v" string, which HttpClient signs. It also provides
 * a shallow copy without null values and a conversion to a map. toQueryString first passes the
 * data through copyNonNull, so the output depends only on the keys present and their sorted order.
 */
package com.fentadex.sdk.support;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {

  public static String toQueryString(JSONObject data) throws JSONException {
    data = copyNonNull(data);

    if (data == null) {
      return "";
    }
    Iterator<String> keys = data.keys();
    if (keys == null) {
      return "";
    }

    List<String> keyList = new ArrayList<String>();
    while(keys.hasNext()) {
      keyList.add(keys.next());
    }

    // Sorting removes any dependence on JSONObject key order. For example, {b:2, a:1} gives
    // "a=1&b=2".
    Collections.sort(keyList);
    // 生成参数String
    StringBuffer sb = new StringBuffer(64);
    String key = null;
    for (int i = 0; i < keyList.size(); i++) {
      key = keyList.get(i);
      if (key == null || key.equals("")) {
        continue;
      }
      Object value = data.opt(key);
      // Values are appended by their string form, so nested objects appear as their JSON text.
      sb.append(key).append("=").append(value == null ? "" : value).append("&");
    }
    if (sb.length() == 0) {
      return "";
    }
    // Drops the trailing "&". An object whose keys are all empty yields "".
    return sb.substring(0, sb.length() - 1);
  }

  public static JSONObject copyNonNull(JSONObject source) throws JSONException {
    if (source == null) {
      return new JSONObject();
    }
    Iterator<String> keys = source.keys();
    if(keys == null) {
      return new JSONObject();
    }
    String key = null;
    JSONObject copy = new JSONObject();
    while(keys.hasNext()) {
      key = keys.next();
      if (key == null) {
        continue;
      }
      Object value = source.opt(key);
      if (value == null) {
        continue;
      }
      copy.putOpt(key, value);
    }
    return copy;
  }

  /**
   * Values are stored exactly as opt returns them, so nested objects stay JSONObject or JSONArray.
   */
  public static HashMap<String, Object> toMap(JSONObject source) {
    if (source == null) {
      return new HashMap<String, Object>();
    }
    Iterator<String> keys = source.keys();
    if(keys == null) {
      return new HashMap<String, Object>();
    }
      String key = null;
      HashMap<String, Object> map = new HashMap<String, Object>();
      while(keys.hasNext()) {
        key = keys.next();
        map.put(key, source.opt(key));
      }
      return map;
  }
}
