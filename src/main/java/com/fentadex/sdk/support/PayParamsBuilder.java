/*
 * Builds the JSON bodies for SDK requests. buildBaseParams supplies the shared fields: open id,
 * app key, current local time, SDK version, an empty userId, token and channel. The public
 * builders add request-specific fields on top of it. The token is not actually sent, because
 * HttpClient strips it and uses it as the signing key. Pay builders instead start from the
 * PayModel's base parameter map. copyJson makes a fresh shallow copy so each request can be
 * changed by HttpClient without touching the original.
 */
package com.fentadex.sdk.support;

import android.content.Context;

import com.fentadex.sdk.EPay;
import com.fentadex.sdk.model.PayModel;
import com.fentadex.sdk.enums.PayTypeEnum;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 参数组装类
 */
public final class PayParamsBuilder {


    /**
     * A new SimpleDateFormat is made on each call, since sharing one across threads is not
     * thread-safe. It formats in the default time zone.
     */
    private static JSONObject buildBaseParams(EPay epay) throws Exception {
        JSONObject signParams = new JSONObject();
        signParams.put("openId", epay.getOpenId());
        signParams.put("appKey", epay.getAppKey());
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        signParams.put("dateTime", sdf.format(new Date()));
        signParams.put("clientVersion", EPay.getSdkVersion());
        signParams.put("userId","");
        signParams.put("token", epay.getToken());
        signParams.put("channel", epay.getChannel());
        return signParams;
    }


    public static JSONObject buildSidParams(EPay epay) throws Exception {
        JSONObject signParams = buildBaseParams(epay);
        // putOpt skips the key when getSid() is null, which leaves HttpClient to fill uuid from
        // PayConfig.uuid.
        signParams.putOpt("uuid", epay.getSid());
        return signParams;
    }

    public static JSONObject buildPayParams(PayModel payModel, PayTypeEnum payType)
            throws JSONException {
        // Copies the model's base parameter entries into a new object. The puts below then
        // overwrite any keys with the same name.
        JSONObject out = new JSONObject(payModel.getBasePara());
        out.put("payType", payType.getValue());
        out.put("subject", payModel.getSubject());
        out.put("body", payModel.getBody());
        // org.json's put removes the key when given a null value, so a null getter result drops
        // the field instead of sending null.
        out.put("price", payModel.getPrice());
        out.put("orderId", payModel.getOrderId());
        out.put("userId", payModel.getUserId());
        out.put("backPara", payModel.getBackPara());
        return out;
    }


    public static JSONObject buildModelPayIdParams(PayModel payModel)
            throws JSONException {
        JSONObject out = new JSONObject(payModel.getBasePara());
        out.put("payId", payModel.getPayId());
        return out;
    }


    /**
     * Builds on the sid parameters. A null payId removes the key rather than sending null.
     */
    public static JSONObject buildPayIdParams(EPay epay, Long payId) throws Exception {

        JSONObject params = buildSidParams(epay);
        params.put("payId", payId);
        return params;
    }


    /**
     * Values from DeviceInfo that fail to resolve arrive as "", so the body still has every key.
     */
    public static JSONObject buildDeviceParams(EPay epay, Context context) throws Exception {
        JSONObject signParams = buildBaseParams(epay);
        signParams.put("packageName", DeviceInfo.getPackageName(context));
        signParams.put("deviceId", DeviceInfo.getDeviceId(context));
        signParams.put("os", EPay.getOs());
        signParams.put("phoneModel", DeviceInfo.getModel());
        signParams.put("brand", DeviceInfo.getBrand());
        signParams.put("ipAddress", DeviceInfo.getLocalIp());
        signParams.put("appVersion", DeviceInfo.getAppVersion(context));
        return signParams;
    }


    /**
     * Produces the same fields as buildSidParams.
     */
    public static JSONObject buildUuidParams(EPay epay, Context context) throws Exception {
        JSONObject signParams = buildBaseParams(epay);
        signParams.putOpt("uuid", epay.getSid());
        return signParams;
    }

    /**
     * Shallow copy: nested objects are shared with the source. A null source gives an empty
     * object, and on an exception the entries copied so far are returned.
     */
    public static JSONObject copyJson(JSONObject jsonObject) {
        JSONObject f = new JSONObject();
        if (jsonObject != null) {
            try {
                Iterator<String> i = jsonObject.keys();
                if (i != null) {
                    String k;
                    while (i.hasNext()) {
                        k =  i.next();
                        f.putOpt(k, jsonObject.opt(k));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return f;
    }
}
