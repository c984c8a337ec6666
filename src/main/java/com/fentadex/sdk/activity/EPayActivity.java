/*
 * Shows one order and adds a button for each pay type that PayConfig lets through. A tap posts the
 * order to the server and opens the pay URL the server returns. The waitingForPay flag links that
 * hand-off to onResume: only the first resume after it starts a PayQueryThread, whose answer comes
 * back through a main-looper Handler. Every outcome, whether a failed order post or the query's
 * answer, ends in finishPay. finishPay reports the result, with payId, pay type and price, to the
 * listener registered on EPay.
 */
package com.fentadex.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentadex.sdk.EPay;
import com.fentadex.sdk.R;
import com.fentadex.sdk.enums.EPayResult;
import com.fentadex.sdk.enums.PayTypeEnum;
import com.fentadex.sdk.listener.HttpListener;
import com.fentadex.sdk.model.PayModel;
import com.fentadex.sdk.support.HttpClient;
import com.fentadex.sdk.support.PayConfig;
import com.fentadex.sdk.support.PayParamsBuilder;
import com.fentadex.sdk.support.PayQueryThread;

import org.json.JSONObject;

import java.util.Locale;

/**
 * 支付页面：选择支付方式，下单后交给钱包支付，回到页面时查询支付结果
 */
public class EPayActivity extends Activity implements View.OnClickListener {

    /**
     * Read from the intent in onCreate; onClick later stores the server's payId into it.
     */
    private PayModel payModel;
    /**
     * Set when a tap's request answers; finishPay calls getValue() on it, so it must be set before
     * any result is reported.
     */
    private PayTypeEnum payType;
    private boolean waitingForPay = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.epay_activity);
        // Every line below reads this extra. The price is in hundredths, so 300 displays as ¥3.00
        // after division by 100.
        payModel = (PayModel) getIntent().getSerializableExtra("payModel");
        ((TextView) findViewById(R.id.epay_subject)).setText(payModel.getSubject());
        ((TextView) findViewById(R.id.epay_body)).setText(payModel.getBody());
        ((TextView) findViewById(R.id.epay_price)).setText(
                String.format(Locale.CHINA, "¥%.2f", payModel.getPrice() / 100.0));
        LinearLayout payTypes = findViewById(R.id.epay_pay_types);
        for (PayTypeEnum type : PayTypeEnum.values()) {
            if (PayConfig.isPayTypeShown(type)) {
                Button button = new Button(this);
                button.setText(type.getName());
                // The tag carries the enum, so onClick can tell which button was tapped.
                button.setTag(type);
                button.setOnClickListener(this);
                payTypes.addView(button);
            }
        }
    }

    @Override
    public void onClick(View view) {
        final PayTypeEnum type = (PayTypeEnum) view.getTag();
        try {
            HttpClient.postAsync(PayConfig.getBaseUrl() + "/api/v1/pay/order", PayParamsBuilder.buildPayParams(payModel, type), new HttpListener() {
                @Override
                public void onSuccess(JSONObject data) {
                    JSONObject order = data.optJSONObject("data");
                    payModel.setPayId(order.optLong("payId"));
                    payType = type;
                    final Uri payUrl = Uri.parse(order.optString("payUrl"));
                    // HttpListener callbacks run on the request thread, so the flag and
                    // startActivity move to the UI thread, where onResume also reads the flag.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Set before leaving, so the resume that follows the return from the
                            // wallet starts the query.
                            waitingForPay = true;
                            startActivity(new Intent(Intent.ACTION_VIEW, payUrl));
                        }
                    });
                }

                @Override
                public void onError(Exception exception, boolean onPostExecute) {
                    onHttpError(exception);
                }

                @Override
                public void onHttpError(Exception exception) {
                    // Set here as well, because finishPay dereferences payType.
                    payType = type;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finishPay(EPayResult.FAIL_CODE);
                        }
                    });
                }
            });
        } catch (Exception e) {
            // A failure while building or sending the request is only printed: no result is
            // reported and the screen stays open.
            e.printStackTrace();
        }
    }

    /**
     * 从钱包回来后查询支付结果
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!waitingForPay) {
            return;
        }
        // Cleared first, so only one query runs for each hand-off.
        waitingForPay = false;
        Handler handler = new Handler(getMainLooper(), msg -> {
            // arg1 of 3 maps to SUCCESS_CODE; any other value maps to FAIL_CODE.
            finishPay(msg.arg1 == 3 ? EPayResult.SUCCESS_CODE : EPayResult.FAIL_CODE);
            return true;
        });
        try {
            new PayQueryThread(handler.obtainMessage(), handler, PayParamsBuilder.buildModelPayIdParams(payModel)).start();
        } catch (Exception e) {
            finishPay(EPayResult.FAIL_CODE);
        }
    }

    private void finishPay(EPayResult result) {
        // Never calls finish() itself; the listener receives this activity as its context.
        EPay.getInstance(this).getPayResultListener().onFinish(this, payModel.getPayId(),
                payModel.getOrderId(), payModel.getUserId(), result, payType.getValue(), payModel.getPrice());
    }
}
