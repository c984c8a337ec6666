/*
 * Sends a signed JSON POST on a new background thread and reports the outcome through HttpListener
 * callbacks, which run on that worker thread. Before sending, the params get a default uuid and
 * lose any old "sign". Their "token" is removed and used as the key to sign the sorted query
 * string from JsonUtils, and the resulting "sign" is added to the body. The raw response goes to
 * onHttpSuccess, then its "status" field selects onSuccess, onError or an exception path.
 */
package com.fentadex.sdk.support;

import android.util.Log;

import com.fentadex.sdk.listener.HttpListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public final class HttpClient {

  /**
   * 请求
   * @param url 请求地址
   * @param params json参数
   */
  public final static void postAsync(final String url, final JSONObject params, final HttpListener listener) {
    (new Thread(new Runnable() {
      public void run() {
        HttpURLConnection conn = null;
        try {
          // The caller's JSONObject is changed in place: uuid added, token and old sign removed,
          // new sign added. Callers that reuse params should pass a copy, as PayQueryThread does
          // with copyJson.
          prepareParams(params);
          // The token must be read before it is removed, because it is the signing key and is not
          // sent in the body.
          String key = (String) params.opt("token");
          params.remove("token");
          String paraUrl = JsonUtils.toQueryString(params);
          Log.e("paraUrl:" , paraUrl);
          String  signStr = SignUtils.sign(paraUrl,key);
          params.put("sign",signStr);
          String temp = params.toString();
          Log.e("signStr:" , signStr);

          conn = openConnection(url);
          conn.setRequestMethod("POST");
          conn.setDoOutput(true);
          conn.setDoInput(true);
          conn.setUseCaches(false);
          conn.setRequestProperty("Content-type", "application/json");
          conn.connect();
          OutputStream os = conn.getOutputStream();
          os.write(temp.getBytes());

          os.flush();
          os.close();
          BufferedReader buffer = new BufferedReader(new InputStreamReader(conn.getInputStream()));
          StringBuilder sb = new StringBuilder(64);
          String line = "";
          while ((line = buffer.readLine()) != null) {
            sb.append(line);
          }
          buffer.close();
          line = sb.toString();

          // With no listener, the body is read but never parsed.
          if (null != listener) {
            listener.onHttpSuccess(line);
            if (StringUtils.isNotBlank(line)) {
              JSONObject jsonObject = new JSONObject(line);
              // Status "0" calls onSuccess and "110" calls onError with true. Any other status
              // throws a RuntimeException, which the catch below turns into onError with false. A
              // body that is not JSON, or that has no "status", raises a JSONException, which goes
              // to onHttpError instead.
              if (null != jsonObject && "0".equals(jsonObject.getString("status"))) {
                listener.onSuccess(jsonObject);
              } else if (null != jsonObject && "110".equals(jsonObject.getString("status"))) {
                listener.onError(new Exception(jsonObject.getString("msg")), true);

              } else if (null != jsonObject && !"0".equals(jsonObject.getString("status"))) {
                throw new RuntimeException(jsonObject.getString("msg"));
              }
            }
          }
        } catch (RuntimeException e) {
          e.printStackTrace();
          if (null != listener) {
            listener.onError(e, false);
          }
        } catch (Exception e) {
          e.printStackTrace();
          if (null != listener) {
            listener.onHttpError(e);
          }
        } finally {
          if (conn != null) {
            conn.disconnect();
          }
        }
      }
    })).start();
  }

  /**
   * Connect and read timeouts are each 15 seconds. The returned connection is not yet connected.
   */
  public final static HttpURLConnection openConnection(String url) throws IOException {
    URL urlCon = new URL(url);
    HttpURLConnection con = (HttpURLConnection) urlCon.openConnection();
    con.setConnectTimeout(15000);
    con.setReadTimeout(15000);

    return con;
  }

  /**
   * A blank or missing uuid is filled from PayConfig.uuid. Any incoming "sign" is dropped so it
   * cannot become part of the signing string.
   */
  private static void prepareParams(JSONObject data) throws JSONException {
    String uuid = data.optString("uuid");
    if (StringUtils.isBlank(uuid)) {
      data.put("uuid", PayConfig.uuid);
    }
    data.remove("sign");
  }

}
