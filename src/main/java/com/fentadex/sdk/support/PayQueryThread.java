/*
 * Polls the pay query endpoint up to getRetryCount() times, waiting getQuerySleepTime() between
 * attempts. It reports one outcome by setting message.arg1 and sending the message to the handler.
 * Each attempt is a postAsync whose callbacks append a code to a shared list: 3 for paid, 4 for
 * not paid, -1 for error. Since requests finish on their own threads, the loop only sees results
 * that arrive before its next check.
 */
package com.fentadex.sdk.support;

import android.os.Handler;
import android.os.Message;

import com.fentadex.sdk.enums.PayTypeEnum;
import com.fentadex.sdk.listener.HttpListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class PayQueryThread extends Thread{
  private Message message;
  private Handler handler;
  private JSONObject params;

  public PayQueryThread(Message message, Handler handler, JSONObject params) {
    this.message = message;
    this.handler = handler;
    this.params = params;
  }

  public void run() {
    int count = PayConfig.getRetryCount();
    int status = 0;
    boolean hasResult = false;
    final List<Integer> statusList = new ArrayList<Integer>();

    for (int i = 0; i < count; i++) {
      // A 3 recorded by any earlier attempt ends polling at once with arg1 = 3.
      hasResult = statusList.contains(3); // 是否支付
      if (hasResult) {
        status = 3;
        this.message.arg1 = status;
        handler.sendMessage(this.message);
        break;
      }
      try {
        // Uses a fresh copy each time because HttpClient changes the object it sends.
        JSONObject tempParams = PayParamsBuilder.copyJson(this.params);
        HttpClient.postAsync(PayConfig.getBaseUrl() + "/api/v1/pay/query", tempParams, new HttpListener() {
          @Override
          public void onSuccess(JSONObject result) {
              boolean isPay = false;
              try {
                  // A missing or non-boolean "data" leaves isPay false, so it counts as not paid.
                  isPay = result.getBoolean("data");
              } catch (Exception e) {
                  e.printStackTrace();
              }
              if (isPay) {
                statusList.add(3);
              } else {
                statusList.add(4);
              }
          }

          @Override
          public void onError(Exception e, boolean error) {
            System.out.println(e);
            statusList.add(-1);
          }

          @Override
          public void onHttpError(Exception e) {
              statusList.add(-1);
          }
        });
      } catch (Exception e) {
          statusList.add(-1);
      }
      try {
        sleep(PayConfig.getQuerySleepTime());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // status stays 0 unless a paid result was seen. More than two 4s reports not paid, with what
    // set to the WX value; otherwise arg1 = -1. For example, [4,4,-1,4] gives 4 and [4,4,-1] gives
    // -1.
    if (status == 0) {
      hasResult = Collections.frequency(statusList, 4) > 2;
      if (hasResult) {
        this.message.arg1 = 4;
        this.message.what = PayTypeEnum.WX.getValue();
        handler.sendMessage(this.message);
      } else {
        this.message.arg1 = -1;
        handler.sendMessage(this.message);
      }
    }
  }
}
