package payserver;

import com.fentadex.sdk.support.JsonUtils;
import com.fentadex.sdk.support.SignUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the pay SDK's server (a billing service, not rebuilt here): a small HTTP server on
 * 127.0.0.1 for one merchant. It checks every request's sign against the merchant's token, answers
 * the SDK's endpoints from the merchant's settings, and keeps the orders it creates. Orders stay
 * unpaid: only a caller's own markPaid, not any request, marks one paid.
 */
public final class PayServer {

    private final HttpServer server;
    private final String token;
    private final JSONObject settings;
    private final Map<Long, JSONObject> orders = new ConcurrentHashMap<>();
    private final AtomicLong lastPayId = new AtomicLong(1000);

    private PayServer(String token, JSONObject settings) throws IOException {
        this.token = token;
        this.settings = settings;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/v1/pay/", this::handle);
        server.start();
    }

    /**
     * @param token    the merchant's token, the key of every request's sign
     * @param settings the merchant's pay settings, answered by init and config
     */
    public static PayServer start(String token, JSONObject settings) throws IOException {
        return new PayServer(token, settings);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void markPaid(String orderId) throws Exception {
        for (JSONObject order : orders.values()) {
            if (orderId.equals(order.getString("orderId"))) {
                order.put("paid", true);
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject answer = new JSONObject();
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != -1; ) {
                body.write(b);
            }
            JSONObject request = new JSONObject(body.toString("UTF-8"));
            String sign = (String) request.remove("sign");
            Object data = SignUtils.sign(JsonUtils.toQueryString(request), token).equals(sign)
                    ? answer(exchange.getRequestURI().getPath(), request) : "签名错误";
            if (data instanceof String) {
                answer.put("status", "1").put("msg", data);
            } else {
                answer.put("status", "0").put("data", data);
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        byte[] bytes = answer.toString().getBytes("UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * @return the answer's data, or a String that tells why the request is refused
     */
    private Object answer(String path, JSONObject request) throws Exception {
        if (path.endsWith("/init")) {
            return new JSONObject(settings.toString()).put("referer", getUrl())
                    .put("uuid", UUID.randomUUID().toString());
        }
        if (path.endsWith("/config")) {
            return settings;
        }
        if (path.endsWith("/order")) {
            long payId = lastPayId.incrementAndGet();
            orders.put(payId, new JSONObject().put("payId", payId).put("paid", false)
                    .put("openId", request.optString("openId")).put("orderId", request.optString("orderId"))
                    .put("payType", request.optInt("payType")).put("price", request.optInt("price")));
            return new JSONObject().put("payId", payId).put("payUrl", getUrl() + "/wallet/" + payId);
        }
        JSONObject order = orders.get(request.optLong("payId"));
        if (order == null) {
            return "订单不存在";
        }
        boolean paid = order.getBoolean("paid");
        if (path.endsWith("/query")) {
            return paid;
        }
        if (path.endsWith("/query/pay")) {
            return new JSONObject(order.toString()).put("payStatus", paid ? "SUCCESS" : "NOTPAY")
                    .put("payStatusMsg", paid ? "支付成功" : "未支付");
        }
        return "没有此接口";
    }
}
