/*
 * Wraps Retrofit for HTTP calls that return the response body as a string, through one shared
 * instance. setBaseParam must run first: it builds the Retrofit object and stores the base URL.
 * Until then get, post and postToJson report an error through the listener instead of sending.
 * Each request creates the HttpService proxy from the current Retrofit, enqueues the call
 * asynchronously, and hands the body string to onComplete or a message to onError. The upload and
 * download builders are seeded from the same stored Retrofit object and base URL.
 */
package com.ixneren.http;

import android.text.TextUtils;

import com.ixneren.download.DownLoadBuilder;
import com.ixneren.upload.UpLoadBuilder;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@SuppressWarnings("ALL")
public class QxqHttpUtil {
    private Retrofit retrofit = null;
    /**
     * Default timeout in seconds, used when setBaseParam receives 0.
     */
    private static final int TIMEOUT = 8;
    public static QxqHttpUtil mQxqHttpUtil;
    /**
     * Kept apart from retrofit so downloadBuilder can pass the plain base URL string rather than
     * the Retrofit object.
     */
    private String mDownLoadBaseUrl = "";

    /**
     * Double-checked creation: the outer test skips locking once the instance exists, and the
     * inner test stops two threads that both passed the outer test from each creating an instance.
     */
    public static QxqHttpUtil getInstance() {
        if (mQxqHttpUtil == null) {
            synchronized (QxqHttpUtil.class) {
                if (mQxqHttpUtil == null) {
                    mQxqHttpUtil = new QxqHttpUtil();
                }
            }
        }
        return mQxqHttpUtil;
    }

    /**
     * 设置基础参数
     *
     * @param baseUrl 访问的基础路径
     * @param timeout 连接超时时间,默认为8秒
     */
    public void setBaseParam(String baseUrl, int timeout) {
        // An empty URL returns before anything is replaced, so a previously configured Retrofit
        // and base URL stay in effect.
        if (baseUrl.isEmpty()) return;
        // Only 0 selects the default: setBaseParam(url, 0) gives 8-second connect, write and read
        // timeouts, while setBaseParam(url, 15) gives 15 seconds for all three.
        timeout = timeout == 0 ? TIMEOUT : timeout;
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.SECONDS)//连接超时时间
                .writeTimeout(timeout, TimeUnit.SECONDS)//写入超时时间
                .readTimeout(timeout, TimeUnit.SECONDS)//读取超时时间
                .build();
        mDownLoadBaseUrl = baseUrl;
        // Replacing this object affects every later request, because each request method calls
        // create on whatever retrofit holds at that moment.
        retrofit = new Retrofit
                .Builder()
                .baseUrl(baseUrl) //访问的基础路径
                .addConverterFactory(GsonConverterFactory.create()) //使用Gson转换返回结果
                .client(httpClient)//设置相关参数
                .build();
    }

    /**
     * 设置基础参数
     *
     * @param baseUrl 访问的基础路径
     */
    public void setBaseParam(String baseUrl) {
        setBaseParam(baseUrl, 0);
    }


    /**
     * get请求
     *
     * @param url      请求路径
     * @param listener 返回请求结果的回调
     */
    public void get(String url, final OnHttpCallBackListener listener) {
        // The guard's error is delivered synchronously on the caller's thread, not from an enqueue
        // callback like the other outcomes.
        if (retrofit == null) {
            listener.onError("请设置baseUrl!");
            return;
        }
        Call<ResponseBody> responseBodyCall = retrofit
                .create(HttpService.class)
                .get(url);
        // enqueue returns immediately; the result only arrives later through one of the two
        // callback methods below.
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Retrofit leaves body() null for non-2xx responses, so an HTTP error status
                    // reaches onError with the status message rather than onComplete.
                    ResponseBody body = response.body();
                    if (body != null) {
                        // string() reads the whole body into memory; a read failure lands in the
                        // IOException branch.
                        String string = body.string();
                        listener.onComplete(string);
                    } else {
                        listener.onError(response.message());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    listener.onError(e.getMessage());
                }
                // Runs after both the success path and the IOException path, once the outcome has
                // been reported.
                call.cancel();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                listener.onError(t.getMessage());
                call.cancel();
            }
        });
    }

    /**
     * post请求
     *
     * @param url      请求路径
     * @param map      参数集
     * @param listener 返回请求结果的回调
     */
    public void post(String url, Map<String, String> map, final OnHttpCallBackListener listener) {
        if (retrofit == null) {
            listener.onError("请设置baseUrl!");
            return;
        }
        HttpService service = retrofit.create(HttpService.class);
        Call<ResponseBody> responseBodyCall;
        // A null map is rejected before any request is built; an empty map is still sent.
        if (map == null) {
            listener.onError("参数集不能为空!");
            return;
        }
        responseBodyCall = service.post(url, map);
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    ResponseBody body = response.body();
                    if (body != null) {
                        String string = body.string();
                        listener.onComplete(string);
                    } else {
                        listener.onError(response.message());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    listener.onError(e.getMessage());
                }
                call.cancel();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                listener.onError(t.getMessage());
                call.cancel();
            }
        });
    }


    /**
     * 上传json格式数据
     *
     * @param url      请求路径
     * @param json     json格式数据
     * @param listener 请求结果的回调
     */
    public void postToJson(String url, String json, final OnHttpCallBackListener listener) {
        if (retrofit == null) {
            listener.onError("请设置baseUrl!");
            return;
        }
        HttpService service = retrofit.create(HttpService.class);
        Call<ResponseBody> call;
        RequestBody requestBody;
        // TextUtils.isEmpty treats both null and "" as empty, so neither reaches the network.
        if (TextUtils.isEmpty(json)) {
            listener.onError("上传的json不能为空!");
            return;
        }
        // The string is sent as given with a JSON UTF-8 content type; it is not parsed here.
        requestBody = RequestBody
                .create(MediaType.parse("application/json; charset=utf-8"), json);
        call = service.postToJson(url, requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    ResponseBody body = response.body();
                    if (body != null) {
                        String string = body.string();
                        listener.onComplete(string);
                    } else {
                        listener.onError(response.message());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    listener.onError(e.getMessage());
                }
                call.cancel();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                listener.onError(t.getMessage());
                call.cancel();
            }
        });
    }

    /**
     * 上传
     */
    public UpLoadBuilder uploadBuilder() {
        // Passes the current retrofit as it stands, which is null if setBaseParam has never
        // succeeded.
        return new UpLoadBuilder(retrofit);
    }

    /**
     * 下载
     */
    public DownLoadBuilder downloadBuilder() {
        // Passes the URL stored by the last successful setBaseParam, or the field's initial value
        // if none has run.
        return new DownLoadBuilder(mDownLoadBaseUrl);
    }
}
