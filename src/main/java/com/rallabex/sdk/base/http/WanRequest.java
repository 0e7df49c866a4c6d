/*
 * Sends form POST requests on a pool of daemon threads and returns results to an HttpCallback on
 * the main thread. post turns the parameters into sorted strings, can add time and an MD5 sign,
 * and calls onHttpStart on the main thread before the background work starts. doPost returns the
 * body. A JSON code of 1 leads to onHttpSuccess with the data text, and any other outcome leads to
 * onHttpError with a message. In both cases onHttpEnd runs first.
 */
package com.rallabex.sdk.base.http;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.rallabex.sdk.base.callback.HttpCallback;
import com.rallabex.sdk.base.config.MetaManager;
import com.rallabex.sdk.base.utils.LogUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 网络请求：后台线程 POST 表单，结果回到主线程。
 * 返回 {"code":1,"msg":"...","data":...}，code 为 1 时成功。
 */
public class WanRequest {

    /**
     * Milliseconds, used for both the connect and the read timeout, so 15 s each.
     */
    private static final int TIMEOUT = 15000;
    private static final int CODE_SUCCESS = 1;

    private static WanRequest instance;

    /**
     * Bound to the main looper, so callbacks run on the UI thread whatever thread called post.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Cached pool, so concurrent requests each get a thread and idle threads are reused; being
     * daemon threads, they do not hold the process open.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "WanRequest");
            thread.setDaemon(true);
            return thread;
        }
    });

    private WanRequest() {
    }

    public static WanRequest getInstance() {
        if (instance == null) {
            synchronized (WanRequest.class) {
                if (instance == null) {
                    instance = new WanRequest();
                }
            }
        }
        return instance;
    }

    public void post(Activity activity, final String url, Map<String, Object> params, boolean isSign,
                     final HttpCallback callback) {
        // TreeMap keeps keys sorted, which sign relies on and which also fixes the field order in
        // the body. Values pass through String.valueOf, so an int 5 becomes "5" and a null becomes
        // the text null.
        final Map<String, String> body = new TreeMap<>();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                body.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        // Any sign the caller passed is dropped, and time is set to the current Unix seconds
        // before signing, so the time value is covered by the signature.
        if (isSign) {
            body.remove("sign");
            body.put("time", String.valueOf(System.currentTimeMillis() / 1000));
            // Computed while the map has no sign entry, so the sign never covers itself. For
            // example, {b=2, a=1} at time T signs a=1&b=2&time=T followed by the channel key.
            body.put("sign", sign(body));
        }
        if (callback != null) {
            // Runs at once when already on the main thread; from any other thread it is posted
            // there.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                callback.onHttpStart();
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onHttpStart();
                    }
                });
            }
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // data stays null on every failure path, and error is null only on success, which
                // is how the main-thread block picks the callback.
                String data = null;
                String error;
                try {
                    LogUtil.i("request: " + url + " " + body);
                    String response = doPost(url, body);
                    LogUtil.i("response: " + url + " " + response);
                    JSONObject json = new JSONObject(response);
                    // A missing or non-numeric code reads as -1 and counts as failure; a string
                    // "1" still counts as success because optInt parses it.
                    if (json.optInt("code", -1) == CODE_SUCCESS) {
                        Object value = json.opt("data");
                        // data can be an object, array, string or number and is passed as its
                        // text, such as {"uid":5} or 42. A missing or JSON null value becomes an
                        // empty string, so success never delivers null.
                        data = value == null || value == JSONObject.NULL ? "" : value.toString();
                        error = null;
                    } else {
                        error = json.optString("msg", "请求失败");
                    }
                } catch (org.json.JSONException e) {
                    error = "数据解析失败";
                } catch (Exception e) {
                    LogUtil.e("request error: " + url + " " + e);
                    error = "网络连接失败，请检查网络";
                }
                final String result = data;
                final String msg = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Without a callback the request is still sent; only the notifications are
                        // skipped.
                        if (callback == null) {
                            return;
                        }
                        callback.onHttpEnd();
                        if (msg == null) {
                            callback.onHttpSuccess(result);
                        } else {
                            callback.onHttpError(msg);
                        }
                    }
                });
            }
        });
    }

    private static String doPost(String url, Map<String, String> body) throws Exception {
        // Keys and values are URL-encoded as UTF-8, so a space becomes +; sign, by contrast, works
        // on the raw values.
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : body.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            int status = connection.getResponseCode();
            // For error statuses getInputStream throws, so the error stream is read instead; it
            // may be null, hence the check below.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, len);
                }
                in.close();
            }
            // Any status other than 200 is treated as a failure, including other 2xx codes.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("http " + status);
            }
            // The body is decoded as UTF-8 whatever charset the response declares.
            return bytes.toString("UTF-8");
        } finally {
            // Runs even when writing or reading throws, so the connection is always released.
            connection.disconnect();
        }
    }

    /**
     * 签名：按键排序的 k1=v1&k2=v2... 加渠道密钥，取 MD5 小写十六进制
     */
    private static String sign(Map<String, String> sortedParams) {
        // Joins raw, unencoded pairs in key order and appends the channel key directly after the
        // last value, with no separator, as in a=1&time=T followed by the key.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : sortedParams.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        sb.append(MetaManager.instance().getChannelKey());
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking keeps each byte in 0 to 255 so it prints as exactly two hex digits, for
                // example -1 as ff and 10 as 0a.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // If hashing fails, the request goes out with an empty sign instead of throwing.
            return "";
        }
    }
}
