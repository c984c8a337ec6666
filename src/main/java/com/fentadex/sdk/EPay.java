/*
 * A singleton client for a remote payment service, shared by every caller of getInstance. init
 * trims and stores the credentials in static fields, then posts device parameters to the server;
 * the answer fills PayConfig and the instance's sid. pay checks the order fields, packs them into
 * a PayModel with parameters built from the instance, and opens EPayActivity. queryOrder and
 * loadConfig post to other endpoints. Query results reach the listener through a Handler, and
 * config values are passed straight to the caller's listener. init is the only shown step that
 * asks the server for the sid, so it is meant to run before the others.
 */
package com.fentadex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fentadex.sdk.activity.EPayActivity;
import com.fentadex.sdk.bean.QueryOrderModel;
import com.fentadex.sdk.listener.ConfigResultListener;
import com.fentadex.sdk.listener.HttpListener;
import com.fentadex.sdk.listener.PayResultListener;
import com.fentadex.sdk.listener.QueryOrderListener;
import com.fentadex.sdk.model.PayModel;
import com.fentadex.sdk.support.HttpClient;
import com.fentadex.sdk.support.JsonUtils;
import com.fentadex.sdk.support.PayConfig;
import com.fentadex.sdk.support.PayParamsBuilder;
import com.fentadex.sdk.support.StringUtils;

import org.json.JSONObject;

public final class EPay {

    /**
     * Created on the first getInstance call and then reused for the life of the process.
     */
    private static EPay instance = null;
    public static final String TAG = "E-PAY";
    /**
     * Overwritten on every getInstance call, so it always holds the context of the most recent
     * caller; pay starts its activity from it and closePayView casts it to Activity.
     */
    private Context context;
    /**
     * Only the listener from the latest pay call that passed validation is kept;
     * getPayResultListener hands it to other SDK code.
     */
    private PayResultListener payResultListener;
    /**
     * The handler reads this through the singleton when a result arrives, so overlapping queries
     * all report to whichever listener was set last.
     */
    private QueryOrderListener queryOrderListener;
    /**
     * Empty until the init answer supplies a uuid; a non-blank value, even one set through setSid,
     * makes init return at once.
     */
    private String sid = "";

    static final String sdkVersion = "3.3.9";
    public static final String os = "1";


    /**
     * Volatile so a value written inside the init callback is seen by init calls on any thread.
     */
    private volatile boolean isInit = false;

    /**
     * Static, so every instance shares the credentials; init stores trimmed values, while the
     * setters store whatever they are given.
     */
    private static String openId;
    private static String token;
    private static String appKey;
    private static String channel;
    /**
     * 获取订单支付结果处理器
     */
    private Handler queryOrderHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what is 1 when obj carries a parsed QueryOrderModel; any other value means obj
            // carries the Exception that stopped the query.
            int status = msg.what;
            Object result = msg.obj;
            if (status == 1) {
                QueryOrderModel queryOrderModel = (QueryOrderModel) result;
                // The comparison ignores case, so "success" counts as paid, while any other status
                // such as "PAID" reports false but still passes the model along.
                if (queryOrderModel.getPayStatus().equalsIgnoreCase("SUCCESS")) {
                    EPay.getInstance(context).queryOrderListener.onFinish(true, queryOrderModel.getPayStatusMsg(), queryOrderModel);
                } else {
                    EPay.getInstance(context).queryOrderListener.onFinish(false, queryOrderModel.getPayStatusMsg(), queryOrderModel);
                }
            } else {
                Exception resultException = (Exception) result;
                // On failure the model is null and the message is the exception's own text, which
                // may be null.
                EPay.getInstance(context).queryOrderListener.onFinish(false, resultException.getMessage(), null);
            }
        }
    };

    private EPay() {

    }

    /**
     * Every call replaces the stored context with the argument, including calls that only want to
     * read values.
     */
    public static EPay getInstance(Context context) {
        if (instance != null) {
            instance.context = context;
            return instance;
        }
        // The second check inside the lock stops two threads that both saw null from each creating
        // an instance.
        synchronized (EPay.class) {
            if (instance != null) {
                instance.context = context;
                return instance;
            }
            instance = new EPay();
            instance.context = context;
            return instance;
        }
    }

    /**
     * 初始化配置
     */
    public synchronized EPay init(String openId, String token, String appKey, String channel) {
        // This returns early once the server has answered an init with a sid, so credentials
        // cannot be changed through init afterwards.
        if (isInit || StringUtils.isNotBlank(getSid())) {
            return this;
        }
        // Values are trimmed before the blank check, so an argument of only spaces counts as
        // missing; the static fields keep the trimmed values even when the exception below is
        // thrown.
        EPay.appKey = StringUtils.trimOrEmpty(appKey);
        EPay.openId = StringUtils.trimOrEmpty(openId);
        EPay.token = StringUtils.trimOrEmpty(token);
        EPay.channel = StringUtils.trimOrEmpty(channel);
        if (StringUtils.isBlank(EPay.appKey) || StringUtils.isBlank(EPay.openId) || StringUtils.isBlank(EPay.token) || StringUtils.isBlank(EPay.channel)) {
            throw new RuntimeException("配置信息不能为空");
        }
        // 初始化SID
        initSystemPara(this);
        return this;
    }

    /**
     * The post is asynchronous, so init returns before the sid arrives; until then isInit stays
     * false and another init call sends a second request. Only onSuccess is overridden here, so no
     * other outcome sets the sid.
     */
    private void initSystemPara(EPay ePay) {
        try {
            HttpClient.postAsync(server() + "/api/v1/pay/init", PayParamsBuilder.buildDeviceParams(ePay, context), new HttpListener() {

                @Override
                public void onSuccess(JSONObject data) {
                    try{
                        // getString throws when payConfig, qq, showReduce, contractInfo or uuid is
                        // missing, which jumps to the catch; fields already assigned keep their
                        // new values, and with uuid last, a missing uuid leaves config filled but
                        // isInit false. The optString fields become empty strings when absent.
                        PayConfig.hiddenPayTypes = data.getJSONObject("data").getString("payConfig");
                        PayConfig.qq = data.getJSONObject("data").getString("qq");
                        PayConfig.showReduce = data.getJSONObject("data").getString("showReduce");
                        PayConfig.contractInfo = data.getJSONObject("data").getString("contractInfo");
                        PayConfig.baseUrl = data.getJSONObject("data").optString("referer");
                        PayConfig.retryCount = data.getJSONObject("data").optString("maxWxQuery");
                        PayConfig.querySleepTime = data.getJSONObject("data").optString("querySleepTime");
                        PayConfig.disabledWxSleepQuery = data.getJSONObject("data").optString("disabledWxSleepQuery");
                        ePay.setSid(data.getJSONObject("data").getString("uuid"));
                        // isInit is set only by an answer that gives the sid, so a failed init can
                        // be called again.
                        ePay.isInit = true;
                        // PayConfig.uuid mirrors the sid just stored.
                        PayConfig.uuid = ePay.getSid();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 发起支付请求时使用的方法
     *
     * @param subject        商品名称
     * @param body           商品详情
     * @param price          订单价格
     * @param orderId        订单号
     * @param userId         用户id
     * @param backPara       透传字段
     * @param payResultListener  支付结果回调
     */
    public void pay(String subject, String body, Integer price, String orderId, String userId, String backPara, PayResultListener payResultListener) {
        /**商品名称*/
        String subjectVal = StringUtils.trimOrEmpty(subject);
        /**商品描述*/
        String bodyVal = StringUtils.trimOrEmpty(body);
        /**订单号*/
        String orderIdVal = StringUtils.trimOrEmpty(orderId);
        /**用户id*/
        String userIdVal = StringUtils.trimOrEmpty(userId);
        /**透传字段*/
        String backParaVal = StringUtils.trimOrEmpty(backPara);
        PayModel payModel = new PayModel();
        try {
            // subject and body must not be blank, and price must be at least 1. Bad input is only
            // logged. No listener is called and nothing is thrown. orderId, userId and backPara
            // are not checked.
            if (StringUtils.isBlank(subjectVal) || StringUtils.isBlank(bodyVal) || price == null || price < 1 || payResultListener == null) {
                Log.e("支付精灵", "支付参数有误！");
                return;
            }
            // The listener is stored only after validation passes, so a rejected call leaves the
            // previous listener in place.
            this.payResultListener = payResultListener;
            payModel.setSubject(subjectVal);
            payModel.setBody(bodyVal);
            payModel.setOrderId(orderIdVal);
            payModel.setUserId(userIdVal);
            payModel.setBackPara(backParaVal);
            payModel.setPrice(price);
            // Any exception while building these base parameters is rethrown unchecked below, and
            // the activity is then not started.
            payModel.setBasePara(JsonUtils.toMap(PayParamsBuilder.buildSidParams(this)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        Intent it = new Intent(context, EPayActivity.class);
        // Needed because the stored context need not be an Activity, and Android requires this
        // flag to start an activity from a non-Activity context.
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.putExtra("payModel", payModel);
        context.startActivity(it);
    }


    /**
     * 查询支付结果
     *
     */
    public void queryOrder(Long payId, QueryOrderListener queryOrderListener) {
        // payId must be at least 1; for example, 0 throws here before any listener is stored or
        // request sent.
        if (payId == null || payId < 1 || queryOrderListener == null) {
            throw new IllegalArgumentException("查询参数不能为空");
        }
        this.queryOrderListener = queryOrderListener;
        initQueryOrder(payId,this);
    }
    private void initQueryOrder(Long payId,EPay ePay) {
        // One Message is obtained up front and each outcome path (parse success, parse failure,
        // error callbacks or a synchronous throw) fills what and obj and sends it to the handler.
        final Message msg = queryOrderHandler.obtainMessage();
        try{
            HttpClient.postAsync(server() + "/api/v1/pay/query/pay", PayParamsBuilder.buildPayIdParams(ePay, payId), new HttpListener() {
                @Override
                public void onSuccess(JSONObject data) {
                    try{
                        JSONObject json = data.getJSONObject("data");
                        QueryOrderModel queryOrderModel = new QueryOrderModel();
                        queryOrderModel.setOpenId(json.optString("openId"));
                        // optLong and optInt give 0 and optString gives an empty string when the
                        // server leaves a field out, so missing values do not fail the parse.
                        queryOrderModel.setAppId(json.optLong("appId"));
                        queryOrderModel.setOrderId(json.optString("orderId"));
                        queryOrderModel.setPayId(json.optLong("payId"));
                        queryOrderModel.setOrderId(json.optString("orderId"));
                        queryOrderModel.setPayType(json.optInt("payType"));
                        queryOrderModel.setPayStatus(json.optString("payStatus"));
                        queryOrderModel.setPayStatusMsg(json.optString("payStatusMsg"));
                        queryOrderModel.setPayTime(json.optString("payTime"));
                        msg.what = 1;
                        msg.obj = queryOrderModel;
                    }catch (Exception e){
                        msg.what = 0;
                        msg.obj = e;
                    }
                    // Sent through the singleton's handler, whose handleMessage turns it into a
                    // single listener call.
                    EPay.getInstance(context).queryOrderHandler.sendMessage(msg);
                }

                @Override
                public void onError(Exception exception, boolean onPostExecute) {
                    msg.what = 0;
                    msg.obj = exception;
                    EPay.getInstance(context).queryOrderHandler.sendMessage(msg);
                }

                @Override
                public void onHttpError(Exception exception) {
                    msg.what = 0;
                    msg.obj = exception;
                    EPay.getInstance(context).queryOrderHandler.sendMessage(msg);
                }
            });
        }catch (Exception e){
            // A throw from postAsync itself is reported to the listener the same way as an HTTP
            // failure.
            msg.what = 0;
            msg.obj = e;
            EPay.getInstance(context).queryOrderHandler.sendMessage(msg);
        }
    }

    /**
     * The pay server: the system property epay.server, read at each request, or the SDK's own host.
     */
    private static String server() {
        return System.getProperty("epay.server", "https://www.fentadex.com");
    }

    public static String getTAG() {
        return TAG;
    }

    public static String getSdkVersion() {
        return sdkVersion;
    }

    public static String getOs() {
        return os;
    }

    public String getOpenId() {
        return openId;
    }

    /**
     * Unlike init, the setters neither trim nor reject blank values.
     */
    public void setOpenId(String openId) {
        EPay.openId = openId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        EPay.token = token;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        EPay.appKey = appKey;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        EPay.channel = channel;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getSid() {
        return sid;
    }

    /**
     * Setting a non-blank sid here makes every later init call return without contacting the
     * server.
     */
    public void setSid(String sid) {
        this.sid = sid;
    }

    public PayResultListener getPayResultListener() {
        return payResultListener;
    }

    /**
     * 关闭支付页面
     */
    public void closePayView() {
        // If the stored context is not an Activity the cast throws, and the exception is only
        // printed.
        try {
            ((Activity) EPay.instance.context).finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载后台配置的参数
     */
    public void loadConfig(final String key, final ConfigResultListener listener) {
        // An empty or null key is logged and the method returns without calling the listener.
        if (key == null || "".equals(key)) {
            Log.e("error", "配置参数有误！");
            return;
        }
        try {
            HttpClient.postAsync(server() + "/api/v1/pay/config", PayParamsBuilder.buildUuidParams(this, context), new HttpListener() {
                @Override
                public void onSuccess(JSONObject data) {
                    try {
                        // A missing key yields an empty string from optString; since every failure
                        // path also passes an empty string to onSuccess, callers cannot tell an
                        // absent value from a failed request.
                        listener.onSuccess(data.getJSONObject("data").optString(key));
                    } catch (Exception e) {
                        listener.onSuccess("");
                    }
                }

                @Override
                public void onError(Exception exception, boolean onPostExecute) {
                    listener.onSuccess("");
                }

                @Override
                public void onHttpError(Exception exception) {
                    listener.onSuccess("");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
