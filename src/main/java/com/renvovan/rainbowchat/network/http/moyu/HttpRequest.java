/*
 * Sends HTTP requests with OkHttp and reports each outcome to a CallbackListener held in a
 * RequestCallBack. Every request method builds its own client and attaches headers before
 * enqueuing the call. Most methods send the token and user id from PreferencesToolkits. The
 * unauthenticated POST instead sends stored cookies, a timestamp and an MD5 sign built by Ksort,
 * getSign and addTimeAndGetMd5. Most methods parse the reply by locating the code key: 1000 passes
 * the JSONObject to onSuccess, while any other code, a parse failure or a network failure goes to
 * onError, and the listener is then released. Callbacks run on OkHttp's background threads.
 */
package com.renvovan.rainbowchat.network.http.moyu;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest {

    private final int PARSE_TYPE_RESPONSE = 0;
    private final int PARSE_TYPE_LIST = 1;
    private final int PARSE_TYPE_CLASS = 2;
    private final int PARSE_TYPE_CUSTOM = 3;
    private final int PARSE_TYPE_MESSAGE = 4;

    /**
     * Timeouts are in seconds and apply to the form and GET requests; the file upload uses the
     * FILE_ values instead.
     */
    private static final int WRITE_TIMEOUT = 10;

    private static final int READ_TIMEOUT = 10;

    private static final int CONNECT_TIMEOUT = 10;

    private static final int FILE_WRITE_TIMEOUT = 120;

    private static final int FILE_READ_TIMEOUT = 120;

    private static final int FILE_CONNECT_TIMEOUT = 20;

    /**
     * Application context kept for this object's whole life; each request reads the token, user id
     * or cookies through it.
     */
    private Context context;

    /**
     * Keeps the application context rather than the one passed in, so a pending call does not keep
     * a shorter-lived context such as an Activity alive; a null context throws
     * NullPointerException here.
     */
    public HttpRequest(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Parses JSON text into any target type, including generic ones given as a Type, using a fresh
     * Gson instance.
     */
    private <T> T StringToJson(String jsonRes, Type type) {
        Gson gson = new Gson();
        return gson.fromJson(jsonRes, type);
    }

    /**
     * Parses a JSON array and converts each element to cls separately; JSON that is not an array
     * makes getAsJsonArray throw IllegalStateException, and an empty array yields an empty list.
     */
    public <T> ArrayList<T> fromJsonList(String json, Class<T> cls) {
        ArrayList<T> mList = new ArrayList<>();
        JsonArray array = new JsonParser().parse(json).getAsJsonArray();
        Gson gson = new Gson();
        for (final JsonElement elem : array) {
            mList.add(gson.fromJson(elem, cls));
        }
        return mList;
    }

    /**
     * Appends params as a query string: each key is written verbatim and each value is UTF-8
     * form-encoded, so base plus {id=7, q=a b} gives base?id=7&q=a+b, in the map's iteration
     * order. An empty map still yields base followed by a lone question mark.
     */
    public static String attachHttpGetParams(String url, Map<String, String> params) {
        Iterator<String> it = params.keySet().iterator();
        Iterator<String> it2 = params.values().iterator();
        String value = null;
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("?");
        // Keys and values come from two separate iterators advanced together, so the i-th key is
        // paired with the i-th value; this relies on both views of the same map iterating in the
        // same order.
        for (int i = 0; i < params.size(); i++) {
            try {
                value = it2.next();
                value = URLEncoder.encode(value, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            String key = it.next();
            // 组装参数
            stringBuffer.append(key + "=" + value);
            // 判断是否是最后一个参数，如果是则不添加 & 连接符
            if ((i != params.size() - 1)) stringBuffer.append("&");
            System.out.println("stringBuffer" + stringBuffer.toString());
        }
        return url + stringBuffer.toString();
    }


    /**
     * Json格式的网络请求Get
     *
     * @param url
     * @param map
     * @param requestCallBack
     */
    public void OkHttpGetJson(String url, Map<String, String> map, final RequestCallBack requestCallBack) {

        final String targetUrl = attachHttpGetParams(url, map);

        // A new client is built for every call, so no connection pool or settings are shared
        // between requests.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                // 设置读取超时时间
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .build();

        System.out.println("URL:" + targetUrl);
        // GET with a null body; the Authorization and useruid headers are fetched from
        // PreferencesToolkits each time a request is built.
        Request request = new Request.Builder()
                .url(targetUrl)
                .method("GET", null)
                .addHeader("content-type", "application/json; charset=utf-8")
                .addHeader("Authorization", PreferencesToolkits.getToken(context))
                .addHeader("useruid", PreferencesToolkits.getUserId(context))
                .build();
        // enqueue returns at once; OkHttp later runs either onFailure or onResponse on one of its
        // background threads, so the listener must not touch views directly.
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("通讯失败");
                // -99 marks a transport failure such as a refused connection or a timeout;
                // release() then drops the listener so it is not kept after delivery.
                requestCallBack.getListener().onError(-99, "网络连接失败");
                requestCallBack.release();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                System.out.println("有回应了额");
                // string() reads the whole body into memory and closes it, so the body cannot be
                // read a second time.
                String returnJson = response.body().string();
                System.out.println("返回-JSON：" + returnJson.toString());
                try {
                    // Parsing starts two characters before the first occurrence of code, which is
                    // where an object beginning {"code" starts. For {"code":1000,"message":"ok"},
                    // position is 2 and the whole text is parsed. For xx{"code":..., position is 4
                    // and the leading xx is skipped. If code is absent, indexOf gives -1, Math.max
                    // clamps the start to 0, and the whole text is tried.
                    int position = returnJson.indexOf("code");
                    JSONObject jsonObject = new JSONObject(returnJson.substring(Math.max(position - 2, 0)));
                    int code = jsonObject.getInt("code");
                    // getString throws when "message" is absent. Like any JSONException here, it
                    // is logged and reported to the listener as onError(-1) with the default message.
                    String msg = jsonObject.getString("message");
                    System.out.println("RESULT:" + code);
                    // 程序正确
                    if (code == 1000) {
                        if (requestCallBack != null) {
                            // Success hands over the whole parsed object, code and message
                            // included, so the listener reads any payload fields itself.
                            requestCallBack.getListener().onSuccess(jsonObject);
                            requestCallBack.release();
                        } else System.out.println("requestCallBack is null");
                    } else {
                        if (requestCallBack != null) {
                            // A blank message is replaced by a fixed default text, so onError in
                            // this branch always gets non-blank text alongside the server's code.
                            if (msg == null || msg.trim().equals("")) {
                                requestCallBack.getListener().onError(code, "服务器返回错误");
                            } else requestCallBack.getListener().onError(code, msg);
                            requestCallBack.release();
                        } else System.out.println("requestCallBack is null");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    System.out.println("JSON解析异常：" + e.toString());
                    if (requestCallBack != null) {
                        // -1 marks a body that is not the expected JSON: no parseable object, a
                        // missing or non-numeric code, or a missing message.
                        requestCallBack.getListener().onError(-1, "服务器返回错误");
                        requestCallBack.release();
                    }
                }
            }
        });
    }

    /**
     * 不带token和useruid的GET请求
     * @param url
     * @param map
     * @param requestCallBack
     */
    public void OkHttpGetJsonWithoutTokenAndUserID(String url, HashMap<String, String> map, final RequestCallBack requestCallBack) {

        // Builds the query exactly as OkHttpGetJson does, but sends no Authorization or useruid
        // header.
        final String targetUrl = attachHttpGetParams(url, map);

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                // 设置读取超时时间
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .build();

        System.out.println("URL:" + targetUrl);
        Request request = new Request.Builder()
                .url(targetUrl)
                .method("GET", null)
                .addHeader("content-type", "application/json; charset=utf-8")
                .build();
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("通讯失败");
                requestCallBack.getListener().onError(-99, "网络连接失败");
                requestCallBack.release();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // isSuccessful means an HTTP status from 200 to 299; the body is not parsed on
                // this path.
                if (response.isSuccessful()) {
                    // The listener receives the OkHttp Response itself, not a JSONObject, and the
                    // body is neither read nor closed here, so the listener must read or close it;
                    // release() is not called on this path.
                    requestCallBack.getListener().onSuccess(response);
                } else {
                    // On a status outside 200 to 299 the response is closed before reporting -100,
                    // which frees its connection; release() is not called here either.
                    response.close();
                    requestCallBack.getListener().onError(-100, "未开启验证码");
                }
            }
        });
    }


    /**
     * 封装POST请求
     *
     * @param url
     * @param map
     * @param requestCallBack
     */
    public void OkHttpPostJson(String url, HashMap<String, String> map, final RequestCallBack requestCallBack) {
        // Same client settings as the GET methods; the parameters travel in the request body
        // instead of the URL.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                // 设置读取超时时间
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .build();

        System.out.println("URL:" + url);

        // Each map entry becomes one URL-encoded form field, in the map's iteration order.
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        FormBody formBody = builder.build();
        // Token and user id headers are attached just as in OkHttpGetJson.
        Request request = new Request.Builder()
                .url(url)
                .addHeader("content-type", "application/json; charset=utf-8")
                .addHeader("Authorization", PreferencesToolkits.getToken(context))
                .addHeader("useruid", PreferencesToolkits.getUserId(context))
                .post(formBody)
                .build();
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("通讯失败");
                requestCallBack.getListener().onError(-99, "网络连接失败");
                requestCallBack.release();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                System.out.println("有回应了额");
                String returnJson = response.body().string();
                System.out.println("返回-JSON：" + returnJson.toString());
                try {
                    int position = returnJson.indexOf("code");
                    // Response handling matches OkHttpGetJson: parsing starts just before code,
                    // 1000 is success, other codes report the server message, and a parse failure
                    // reports -1.
                    JSONObject jsonObject = new JSONObject(returnJson.substring(Math.max(position - 2, 0)));
                    int code = jsonObject.getInt("code");
                    String msg = jsonObject.getString("message");
                    System.out.println("RESULT:" + code);
                    // 程序正确
                    if (code == 1000) {
                        if (requestCallBack != null) {
                            requestCallBack.getListener().onSuccess(jsonObject);
                            requestCallBack.release();
                        } else System.out.println("requestCallBack is null");
                    } else {
                        if (requestCallBack != null) {
                            if (msg == null || msg.trim().equals("")) {
                                requestCallBack.getListener().onError(code, "服务器返回错误");
                            } else requestCallBack.getListener().onError(code, msg);
                            requestCallBack.release();
                        } else System.out.println("requestCallBack is null");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    System.out.println("JSON解析异常：" + e.toString());
                    if (requestCallBack != null) {
                        requestCallBack.getListener().onError(-1, "服务器返回错误");
                        requestCallBack.release();
                    }
                }
            }
        });
    }

    /**
     * 将当前日期拼接到字符串后，然后MD5，返回MD5字符串
     *
     * @param jsonStr
     * @return
     */
    public static String addTimeAndGetMd5(String jsonStr) {
        StringBuilder time_md5 = new StringBuilder();

        time_md5.append(jsonStr);
        // 加上日期后进行MD5
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The pattern puts the date first, so the first ten characters are yyyy-MM-dd in the
        // device's time zone and the time of day is dropped.
        String time = simpleDateFormat.format(Calendar.getInstance().getTime()).substring(0, 10);

        String[] times = time.split("-");

        // The appended text is the date as yyyyMMdd, so the same input gives the same hash all day
        // and a different one after local midnight.
        time_md5.append(times[0]);
        if (times[1].length() < 2) time_md5.append("0");
        time_md5.append(times[1]);
        if (times[2].length() < 2) time_md5.append("0");
        time_md5.append(times[2]);

        // getBytes uses the platform default charset, so the bytes hashed for non-ASCII input
        // depend on that charset.
        return HttpRequest.getPhpMd5(time_md5.toString().getBytes());
    }

    /** ***************************** PHP风格的MD5计算开始 **************************************** */

    /**
     * 获取php风格的MD5编码 32位小写
     *
     * @param source
     *            原字节数组
     * @return MD5
     */
    public static String getPhpMd5(byte[] source) {
        String s = null;
        // Each digest byte becomes two lowercase hex digits, high nibble first. Byte 0xAB (-85)
        // widens to the int 0xFFFFFFAB; >>> 4 followed by & 0xf gives 0xA, and & 0xf alone gives
        // 0xB, producing ab. The mask after the shift removes the sign-extended bits.
        char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'a', 'b', 'c', 'd', 'e', 'f' };

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(source);
            // MD5 的计算结果是一个 128 位的长整数,
            // 用字节表示就是 16 个字节
            byte tmp[] = md.digest();
            // 每个字节用 16 进制表示的话,使用两个字符,
            // 所以表示成 16 进制需要 32 个字符
            char str[] = new char[16 * 2];
            // 表示转换结果中对应的字符位置
            int k = 0;
            // 从第一个字节开始，对 MD5 的每一个字节
            // 转换成 16 进制字符的转换
            for (int i = 0; i < 16; i++) {
                // 取第 i 个字节
                byte byte0 = tmp[i];
                // 取字节中高 4 位的数字转换,
                // >>>  无符号右移，高位补0
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                // 取字节中低 4 位的数字转换
                str[k++] = hexDigits[byte0 & 0xf];
            }
            // 换后的结果转换为字符串
            s = new String(str);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // s stays null if the MD5 algorithm is unavailable, so callers can receive null.
        return s;

    }

    /** ***************************** PHP风格的MD5计算结束 ****************************************** */

    /**
     * 模拟PHP风格URL编码（这个十分重要）
     *
     * @param paramsMap
     * @return
     */
    public static String Ksort(Map<String, String> paramsMap) {
        // The keys are copied into an array and sorted in natural String order, which compares
        // UTF-16 code units, so uppercase letters sort before lowercase.
        String[] keyArray = new String[paramsMap.size()];
        Iterator<String> iterator = paramsMap.keySet().iterator();
        int i = 0;
        while (iterator.hasNext()) {
            String key = iterator.next();
            keyArray[i] = key;
            i++;
        }
        Arrays.sort(keyArray);
        String str = "";
        for (String name : keyArray) {
            String value = paramsMap.get(name);
            // A null value is concatenated as the text null.
            str += name + "=" + value + "&";
        }
        // Drops the trailing &; an empty map leaves an empty string, and substring(0, -1) then
        // throws StringIndexOutOfBoundsException.
        str = str.substring(0, str.length() - 1);
        try {
            // The whole joined string is form-encoded in one pass, so spaces become + and the
            // separators become %3D and %26. For example, {b=2, a=x y} joins to a=x y&b=2, encodes
            // to a%3Dx+y%26b%3D2, and is restored to a=x+y&b=2.
            str = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Restoring = and & brings back the separators, and also turns any = or & that was inside
        // a key or value back into a raw character.
        str = str.replace("%3D", "=").replace("%26", "&");
        System.out.println(str);
        return str;
    }

    /**
     * 获取当前参数的sign
     *
     * @param map
     * @return
     */
    private String getSign(Map<String, String> map) {
        String str = "";
        // The sign is the MD5 of the sorted, encoded parameter string followed by the local date
        // as yyyyMMdd, so it changes when the parameters or the date change.
        String jsonString = Ksort(map);
        str = addTimeAndGetMd5(jsonString);
        System.out.println("GET SIGN 字符串：" + str);
        return str;
    }


    /**
     * 不带token和useruid版的网络请求，相比于普通HTTP请求多了签名校验
     * @param url
     * @param map
     * @param requestCallBack
     */
    public void OkHttpPostJsonWithoutTokenAndUid(String url, Map<String, String> map, final RequestCallBack requestCallBack) {
        // Signed POST without a user session: the Authorization and useruid headers are sent
        // empty, and stored cookies, a timestamp and the sign are added.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                // 设置读取超时时间
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .build();

        // The form body and the sign are both built from map, so they describe the same
        // parameters.
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        FormBody formBody = builder.build();
        // Cookies saved in preferences under COOKIES are sent as a single header value; when none
        // are stored, the given default is used.
        String cookies = PreferencesToolkits.get(context, "COOKIES", "");
        // The timestamp header is the first ten characters of the current time in milliseconds,
        // which for 13-digit values is the time in whole seconds; for example, 1234567890123 gives
        // 1234567890.
        Request request = new Request.Builder()
                .url(url)
                .addHeader("content-type", "application/json; charset=utf-8")
                .addHeader("cookie", cookies)
                .addHeader("Authorization", "")
                .addHeader("useruid", "")
                .addHeader("timestamp", (System.currentTimeMillis() + "").trim().substring(0, 10))
                .addHeader("sign", getSign(map))
                .post(formBody)
                .build();
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("通讯失败");
                requestCallBack.getListener().onError(-99, "网络连接失败");
                requestCallBack.release();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                System.out.println("有回应了额");
                String returnJson = response.body().string();
                System.out.println("返回-JSON：" + returnJson.toString());
                try {
                    // Unlike the other methods, the body is parsed only when code appears at index
                    // 2 or later. If code is missing or starts at index 0 or 1, jsonObject stays
                    // null and code stays -1, so control reaches the else branch and reports -1
                    // with the default text instead of throwing a JSONException.
                    int position = returnJson.indexOf("code");
                    JSONObject jsonObject = null;
                    int code = -1;
                    String msg = null;
                    if (position >= 2) {
                        jsonObject = new JSONObject(returnJson.substring(position - 2));
                        code = jsonObject.getInt("code");
                        msg = jsonObject.getString("message");
                    }
                    System.out.println("RESULT:" + code);
                    // 程序正确
                    if (code == 1000) {
                        if (requestCallBack != null) {
                            // jsonObject is non-null here, because code can only become 1000 after
                            // parsing succeeded.
                            requestCallBack.getListener().onSuccess(jsonObject);
                            requestCallBack.release();
                        } else System.out.println("requestCallBack is null");
                    } else {
                        if (requestCallBack != null) {
                            if (msg == null || msg.trim().equals("")) {
                                requestCallBack.getListener().onError(code, "服务器返回错误");
                            } else requestCallBack.getListener().onError(code, msg);
                            requestCallBack.release();
                        } else System.out.println("requestCallBack is null");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    System.out.println("JSON解析异常：" + e.toString());
                    if (requestCallBack != null) {
                        requestCallBack.getListener().onError(-1, "服务器返回错误");
                        requestCallBack.release();
                    }
                }
            }
        });
    }

    /**
     * Variant that adds each string in images as a repeated form field named by type, after the
     * map entries; the strings are sent as text values, not as file content.
     */
    public void OkHttpPostJson(String url, Map<String, String> map, String type, String[] images, final RequestCallBack requestCallBack) {

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                // 设置读取超时时间
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .build();

        System.out.println("URL:" + url);

        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        // A null images array throws NullPointerException before any request is sent; an empty
        // array adds nothing.
        for (int i = 0; i < images.length; i++) {
            builder.add(type, images[i]);
        }
        FormBody formBody = builder.build();
        Request request = new Request.Builder()
                .url(url)
                .addHeader("content-type", "application/json; charset=utf-8")
                .addHeader("Authorization", PreferencesToolkits.getToken(context))
                .addHeader("useruid", PreferencesToolkits.getUserId(context))
                .post(formBody)
                .build();
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("通讯失败");
                requestCallBack.getListener().onError(-99, "网络连接失败");
                requestCallBack.release();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                System.out.println("有回应了额");
                String returnJson = response.body().string();
                System.out.println("返回-JSON：" + returnJson.toString());
                try {
                    int position = returnJson.indexOf("code");
                    // Parsing and error reporting match OkHttpGetJson.
                    JSONObject jsonObject = new JSONObject(returnJson.substring(Math.max(position - 2, 0)));
                    int code = jsonObject.getInt("code");
                    String msg = jsonObject.getString("message");
                    System.out.println("RESULT:" + code);
                    // 程序正确
                    if (code == 1000) {
                        if (requestCallBack != null) {
                            requestCallBack.getListener().onSuccess(jsonObject);
                            requestCallBack.release();
                        } else System.out.println("requestCallBack is null");
                    } else {
                        if (requestCallBack != null) {
                            if (msg == null || msg.trim().equals("")) {
                                requestCallBack.getListener().onError(code, "服务器返回错误");
                            } else requestCallBack.getListener().onError(code, msg);
                            requestCallBack.release();
                        } else System.out.println("requestCallBack is null");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    System.out.println("JSON解析异常：" + e.toString());
                    if (requestCallBack != null) {
                        requestCallBack.getListener().onError(-1, "服务器返回错误");
                        requestCallBack.release();
                    }
                }
            }
        });

    }

    /**
     * Like the images variant, with each string in videos also added as a repeated field named
     * video_type.
     */
    public void OkHttpPostJson(String url, HashMap<String, String> map, String type, String[] images, String video_type, String[] videos, final RequestCallBack requestCallBack) {

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                // 设置读取超时时间
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .build();

        System.out.println("URL:" + url);

        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        for (int i = 0; i < images.length; i++) {
            builder.add(type, images[i]);
        }

        // Field order in the body is the map entries, then the images, then the videos; both
        // arrays must be non-null.
        for (int i = 0; i < videos.length; i++) {
            builder.add(video_type, videos[i]);
        }
        FormBody formBody = builder.build();
        Request request = new Request.Builder()
                .url(url)
                .addHeader("content-type", "application/json; charset=utf-8")
                .addHeader("Authorization", PreferencesToolkits.getToken(context))
                .addHeader("useruid", PreferencesToolkits.getUserId(context))
                .post(formBody)
                .build();
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("通讯失败");
                requestCallBack.getListener().onError(-99, "网络连接失败");
                requestCallBack.release();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                System.out.println("有回应了额");
                String returnJson = response.body().string();
                System.out.println("返回-JSON：" + returnJson.toString());
                try {
                    int position = returnJson.indexOf("code");
                    // Same response handling as the other form POSTs.
                    JSONObject jsonObject = new JSONObject(returnJson.substring(Math.max(position - 2, 0)));
                    int code = jsonObject.getInt("code");
                    String msg = jsonObject.getString("message");
                    System.out.println("RESULT:" + code);
                    // 程序正确
                    if (code == 1000) {
                        if (requestCallBack != null) {
                            requestCallBack.getListener().onSuccess(jsonObject);
                            requestCallBack.release();
                        } else System.out.println("requestCallBack is null");
                    } else {
                        if (requestCallBack != null) {
                            if (msg == null || msg.trim().equals("")) {
                                requestCallBack.getListener().onError(code, "服务器返回错误");
                            } else requestCallBack.getListener().onError(code, msg);
                            requestCallBack.release();
                        } else System.out.println("requestCallBack is null");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    System.out.println("JSON解析异常：" + e.toString());
                    if (requestCallBack != null) {
                        requestCallBack.getListener().onError(-1, "服务器返回错误");
                        requestCallBack.release();
                    }
                }
            }
        });

    }


    /**
     * Uploads one file as multipart form data, with longer timeouts than the form requests: 120
     * seconds to read and write, and 20 to connect.
     */
    public void OkHttpPostFile(String url, Map<String, String> map, File file, final RequestCallBack requestCallBack) {

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                // 设置读取超时时间
                .readTimeout(FILE_READ_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(FILE_WRITE_TIMEOUT, TimeUnit.SECONDS)
                .connectTimeout(FILE_CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .build();

        //文件
        MultipartBody.Builder buider = new MultipartBody.Builder();
        // FORM type sends the body as multipart/form-data, so the file and the text fields share
        // one request.
        buider.setType(MultipartBody.FORM);

        // The file is read from disk as application/octet-stream when the request body is written,
        // and is sent under the part name file with its own file name.
        RequestBody photoRequestBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        buider.addFormDataPart("file", file.getName(), photoRequestBody);

        // 其他参数
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // Each map entry becomes a plain text part after the file part.
            buider.addFormDataPart(entry.getKey(), entry.getValue());
        }
        MultipartBody requestBody = buider.build();
        //发送请求

        Request request = new Request.Builder()
                .url(url)
                .addHeader("content-type", "application/json; charset=utf-8")
                .addHeader("Authorization", PreferencesToolkits.getToken(context))
                .addHeader("useruid", PreferencesToolkits.getUserId(context))
                .post(requestBody)
                .build();
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("通讯失败");
                requestCallBack.getListener().onError(-99, "网络连接失败");
                requestCallBack.release();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                System.out.println("有回应了额");
                String returnJson = response.body().string();
                System.out.println("返回-JSON：" + returnJson.toString());
                try {
                    int position = returnJson.indexOf("code");
                    // Responses are parsed the same way as for the form POSTs.
                    JSONObject jsonObject = new JSONObject(returnJson.substring(Math.max(position - 2, 0)));
                    int code = jsonObject.getInt("code");
                    String msg = jsonObject.getString("message");
                    System.out.println("RESULT:" + code);
                    // 程序正确
                    if (code == 1000) {
                        if (requestCallBack != null) {
                            requestCallBack.getListener().onSuccess(jsonObject);
                            requestCallBack.release();
                        } else System.out.println("requestCallBack is null");
                    } else {
                        if (requestCallBack != null) {
                            if (msg == null || msg.trim().equals("")) {
                                requestCallBack.getListener().onError(code, "服务器返回错误");
                            } else requestCallBack.getListener().onError(code, msg);
                            requestCallBack.release();
                        } else System.out.println("requestCallBack is null");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    System.out.println("JSON解析异常：" + e.toString());
                    if (requestCallBack != null) {
                        // A body without a parseable code and message ends here, reported as -1
                        // with the default text.
                        requestCallBack.getListener().onError(-1, "服务器返回错误");
                        requestCallBack.release();
                    }
                }
            }
        });

    }


}
