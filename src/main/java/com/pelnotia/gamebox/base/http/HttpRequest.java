/*
 * Builds and sends form, JSON, plain-text or GET requests through one shared OkHttp client and
 * hands each reply back to a Callback on the main thread. A caller calls setUrl (which draws a new
 * request id and resets the per-request state), adds params and headers, then calls execute.
 * execute adds the common params, picks a send path by request type, and enqueue records the Call
 * under its id in calls until the reply or failure arrives. Instances can be shared per owner
 * through a weak map, and cancelByOwner or cancelAll cancel every recorded Call and mark the
 * instance released so later replies are dropped. Two static executors run arbitrary background
 * work, one concurrent and one serial.
 */
package com.pelnotia.gamebox.base.http;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;

import com.pelnotia.gamebox.base.AppContext;
import com.pelnotia.gamebox.base.util.Logger;
import com.pelnotia.gamebox.helper.PromoteIdProvider;
import com.pelnotia.gamebox.user.UserManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.commonsdk.statistics.common.DeviceConfig;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class HttpRequest {
    public static final String TAG = "HttpRequest";

    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType TEXT_MEDIA_TYPE = MediaType.parse("text/plain; charset=utf-8");
    /**
     * Hands out request ids; setUrl draws the next one for each new request.
     */
    private static final SequenceCounter memoryCache = new SequenceCounter(100000);
    /**
     * Shared by every instance; built once in the static block with URL rewriting, logging, no
     * proxy, the timeouts below and an in-memory cookie jar.
     */
    private static final OkHttpClient client;
    private static ExecutorService threadPool;
    private static ExecutorService serialExecutor;
    /**
     * Maps an owner object to its shared instance; the key and the value are both held weakly, so
     * an entry can vanish once either is no longer strongly held, and getInstance then makes a new
     * one.
     */
    private static WeakHashMap<Object, WeakReference<HttpRequest>> instances = new WeakHashMap<>();

    static {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Added before the logging interceptor, so that interceptor and the network see the URL
        // after resolveUrl has rewritten it, for GET and POST alike.
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                return chain.proceed(request.newBuilder().url(resolveUrl(request.url().toString())).build());
            }
        });
        builder.addInterceptor(new LoggingInterceptor());

        builder.proxy(Proxy.NO_PROXY)
                .connectTimeout(10L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS)
                .cookieJar(new MemoryCookieJar());

        client = builder.build();

        // Used only by submitConcurrent; up to twelve tasks run at once and the rest wait in the
        // queue.
        threadPool = Executors.newFixedThreadPool(12);
        serialExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * Bound to the main looper so success and failure callbacks and loading-view changes run on
     * the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Emptied once buildRequestBody or sendGetRequest has read it, and by setUrl.
     */
    private Map<String, Object> params = new HashMap<>();
    /**
     * Created on the first addHeader; newRequestBuilder empties it after copying, so headers apply
     * to the next request built only.
     */
    private Map<String, String> headers;
    /**
     * Key into calls; execute refuses to start a second request while one with the same id is
     * still recorded.
     */
    private int requestId;
    private String url;
    private boolean showLoading = true;
    private View loadingView;
    private ResponseParser converter;
    /**
     * setUrl resets this to 1; any value the switch in execute does not name, including 1 and 5,
     * goes through sendWithBody as a form post, and sendWithBody itself turns type 5 into plain
     * text.
     */
    private int requestType = 1;// 0 get, 1 post, 2 post json, 3/4 remove, 5 post text
    private boolean saveUserInfo = true;
    /**
     * Set by cancelAll and never reset in this class; once true, enqueue's callbacks drop every
     * reply without notifying.
     */
    private boolean released;
    /**
     * Calls in flight, keyed by request id; every access locks on the map itself because OkHttp
     * callbacks run on OkHttp's own threads.
     */
    private SparseArray<Call> calls = new SparseArray<>();

    /**
     * Type 5 sends the string of the "body" param as plain text; otherwise params are sent as JSON
     * when postJson is set, or as a form.
     */
    private int sendWithBody(int requestId, Callback callback, boolean postJson) {
        RequestBody requestBody = (requestType == 5) ? RequestBody.create(TEXT_MEDIA_TYPE, params.get("body").toString()) : buildRequestBody(postJson);

        Request.Builder builder = newRequestBuilder();
        builder.url(url);
        builder.post(requestBody);

        return enqueue(builder.build(), requestId, callback);
    }

    /**
     * 加入异步队列
     */
    private int enqueue(Request request, final int requestId, final Callback callback) {
        Call call = client.newCall(request);
        // The reply is parsed the way this request was set up, even if the helper is set up again
        // before it arrives.
        final ResponseParser callConverter = converter;
        // Recorded before the call is enqueued, so a cancel issued right away can already find it.
        synchronized (calls) {
            calls.put(requestId, call);
        }
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // After cancelAll the reply is closed unread and no callback runs.
                if (released) {
                    response.close();
                    return;
                }
                synchronized (calls) {
                    calls.remove(requestId);
                }
                // With no callback the body is closed here; otherwise it goes to the parser that
                // was captured when the call was enqueued.
                if (callback != null) {
                    ApiResponse result = parseResponse(response, callConverter);
                    notifySuccess(requestId, callback, result, call);
                } else {
                    response.close();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                if (released) {
                    return;
                }
                synchronized (calls) {
                    calls.remove(requestId);
                }
                // OkHttp reports a cancelled call as an IOException with the message "Canceled";
                // such failures go to onCancelled instead of the callback, so a cancel shows no
                // error.
                if (e != null && "Canceled".equalsIgnoreCase(e.getMessage())) {
                    onCancelled(requestId);
                } else if (callback != null) {
                    notifyFailure(requestId, callback, call, e);
                }
            }
        });
        // Returns the id passed in, which execute hands back to its caller.
        return requestId;
    }

    /**
     * 添加默认的公共参数
     */
    private void addCommonParams() {
        // 渠道号
        params.put("promote_id", PromoteIdProvider.getInstance().getPromoteId());
        // A token the caller already added is kept; otherwise the current user's token is used.
        // The other common keys always overwrite caller values of the same name.
        if (params.get("token") == null) {
            params.put("token", UserManager.getToken());
        }
        params.put("user_id", UserManager.getUserId());
        params.put("user_account", UserManager.getAccount());
        params.put("device_id", DeviceConfig.getDeviceId(AppContext.getApplication()));
        params.put("mac", DeviceConfig.getMac(AppContext.getApplication()));
        // Fixed version code and name sent with every request.
        params.put("app_version_code", 271200);
        params.put("app_version_name", "2.7.0.1200");
    }

    /**
     * Hook run on the OkHttp thread when a call fails as cancelled; empty here, for subclasses to
     * override.
     */
    protected void onCancelled(int requestId) {

    }

    private Request.Builder newRequestBuilder() {
        Request.Builder builder = new Request.Builder();
        // Every request carries this header, added before any caller headers.
        builder.addHeader("HTTP_ACCEPT", "text/json");
        if (headers != null && headers.size() > 0) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                builder.addHeader(e.getKey(), e.getValue());
            }
            // Headers are consumed by the request they were built into; the next request starts
            // without them unless addHeader is called again.
            headers.clear();
        }
        return builder;
    }

    /**
     * 构建请求body
     */
    private RequestBody buildRequestBody(boolean postJson) {
        FormBody.Builder builder = new FormBody.Builder();
        JSONObject object = new JSONObject();
        if (params.size() > 0) {
            // A value whose put or toString throws is logged and skipped, so the rest of the body
            // is still sent; e.g. a null value in form mode throws on toString and that key is
            // left out.
            for (Map.Entry<String, Object> item : params.entrySet()) {
                try {
                    if (postJson) {
                        object.put(item.getKey(), item.getValue());
                    } else {
                        builder.add(item.getKey(), item.getValue().toString());
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "parseRequestDataErr", e);
                    e.printStackTrace();
                }
            }
            params.clear();
        }
        // E.g. params {a=1} give the JSON text {"a":1}, or a form with one field a=1.
        return (postJson) ? RequestBody.create(JSON_MEDIA_TYPE, object.toString()) : builder.build();
    }

    /**
     * 以get形式发送请求
     */
    private int sendGetRequest(int requestId, Callback callback) {
        StringBuilder builder = new StringBuilder(url);
        if (params.size() > 0) {
            builder.append("?");
            for (Map.Entry<String, Object> item : params.entrySet()) {
                try {
                    // Values are appended as their encoded toString, e.g. {a=1, b=x y} gives
                    // url?a=1&b=x%20y, in HashMap order.
                    builder.append(item.getKey()).append("=").append(Uri.encode(String.valueOf(item.getValue()))).append("&");
                } catch (Exception e) {
                    Logger.error(TAG, "parseRequestDataErr", e);
                    e.printStackTrace();
                }
            }
            params.clear();
            // Drops the trailing '&' left by the loop; with no params the URL is used as given,
            // with no '?'.
            builder.deleteCharAt(builder.length() - 1);
        }

        Request.Builder requestBuilder = newRequestBuilder();
        requestBuilder.url(builder.toString());
        requestBuilder.get();

        return enqueue(requestBuilder.build(), requestId, callback);
    }

    /**
     * A converter set through setConverter or setAppPhpPath parses the reply; without one, the
     * reply is wrapped directly in ApiResponse.
     */
    private ApiResponse parseResponse(Response response, ResponseParser converter) {
        if (converter != null) {
            return converter.parse(response);
        } else {
            return new ApiResponse(response);
        }
    }

    /**
     * Request type 4: cancels any call recorded under this id, sends nothing and returns -1.
     */
    private int cancelCall(int requestId, Callback callback) {
        cancelById(requestId);
        return -1;
    }

    /**
     * Request type 3: forgets the recorded call without cancelling it, so a later execute with the
     * same id is no longer refused; returns -1.
     */
    private int removeCall(int requestId, Callback callback) {
        synchronized (calls) {
            calls.remove(requestId);
        }
        return -1;
    }

    public HttpRequest setLoadingView(View loadingView) {
        this.loadingView = loadingView;
        return this;
    }

    /**
     * Runs arbitrary work on the shared twelve-thread pool, apart from the HTTP calls, which run
     * on OkHttp's own threads.
     */
    public static Future<?> submitConcurrent(Runnable runnable) {
        return threadPool.submit(runnable);
    }

    /**
     * 是串行的
     */
    public static Future<?> submitSerial(Runnable runnable) {
        // Tasks run one at a time, in submission order, on a single thread.
        return serialExecutor.submit(runnable);
    }

    public static HttpRequest newInstance() {
        return new HttpRequest();
    }

    /**
     * A null owner gets a fresh, unshared instance; otherwise the same owner gets the same
     * instance for as long as it is still reachable.
     */
    public static HttpRequest getInstance(Object token) {
        if (token == null) {
            return newInstance();
        }
        WeakReference<HttpRequest> httpReqRef = instances.get(token);
        HttpRequest request = (httpReqRef != null) ? httpReqRef.get() : null;
        if (request == null) {
            request = newInstance();
            instances.put(token, new WeakReference<>(request));
        }
        return request;
    }

    /**
     * Removes the owner's entry first, so a later getInstance for that owner builds a new instance
     * instead of returning the released one.
     */
    public static void cancelByOwner(Object token) {
        WeakReference<HttpRequest> httpReqRef = instances.remove(token);
        HttpRequest request = (httpReqRef != null) ? httpReqRef.get() : null;
        if (request != null) {
            request.cancelAll();
        }
    }

    /**
     * When true, the code of a failed response is passed to UserManager. Default true.
     */
    public HttpRequest setSaveUserInfo(boolean saveUserInfo) {
        this.saveUserInfo = saveUserInfo;
        return this;
    }

    public HttpRequest setRequestType(int type) {
        requestType = type;
        return this;
    }

    public HttpRequest setConverter(ResponseParser converter) {
        this.converter = converter;
        return this;
    }

    /**
     * default true
     */
    public HttpRequest setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
        return this;
    }

    /**
     * Returns 0 if a call with the current request id is still recorded, -1 for types 3 and 4, and
     * otherwise the request id. Call setUrl first, since it draws a fresh id and resets params,
     * headers, converter and type.
     */
    public int execute(Callback callback) {
        int result;
        synchronized (calls) {
            if (calls.get(requestId) != null) {
                // can not perform request, it's running
                return 0;
            }
        }
        // Types 3 and 4 send nothing, so they never show the loading view.
        if (showLoading && loadingView != null && requestType != 3 && requestType != 4) {
            loadingView.setVisibility(View.VISIBLE);
        }
        // 添加通用参数
        addCommonParams();
        switch (requestType) {
            case 0:// get
                result = sendGetRequest(requestId, callback);
                break;
            case 2:// post json
                result = sendWithBody(requestId, callback, true);
                break;
            case 3:// remove callback not cancel request
                result = removeCall(requestId, callback);
                break;
            case 4:
                result = cancelCall(requestId, callback);
                break;
            default:// post
                result = sendWithBody(requestId, callback, false);
                break;
        }
        return result;
    }

    /**
     * Posts to the main thread, hides the loading view and reports EMPTY_FAILURE with the
     * transport exception; a throw from the callback is logged and reported, not rethrown.
     */
    protected void notifyFailure(final int requestId, final Callback callback, final Call call, final Exception e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
                        loadingView.setVisibility(View.GONE);
                    }
                    callback.onRequestError(requestId, ApiResponse.EMPTY_FAILURE, call, e);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    CrashReport.postCatchedException(e1);
                    Logger.errorThrowable(TAG, e1);
                }
            }
        });
    }

    protected void notifySuccess(final int requestId, final Callback callback, final ApiResponse apiResponse, final Call call) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Marks that onRequestError has already run, so a throw from it is not answered
                // with a second onRequestError.
                boolean errorDelivered = false;
                try {
                    if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
                        loadingView.setVisibility(View.GONE);
                    }
                    // isSuccess picks the branch; on failure the code goes to UserManager only
                    // when saveUserInfo is set.
                    if (apiResponse.isSuccess()) {
                        callback.onRequestSuccess(requestId, apiResponse, call);
                    } else {
                        if (saveUserInfo) {
                            UserManager.handleAuthError(apiResponse.code);
                        }
                        errorDelivered = true;
                        callback.onRequestError(requestId, apiResponse, call, apiResponse.exception);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CrashReport.postCatchedException(e);
                    Logger.errorThrowable(TAG, e);
                    // If onRequestSuccess or the loading view threw, the callback still gets an
                    // error with the caught exception; a throw at this point is not caught.
                    if (!errorDelivered) {
                        callback.onRequestError(requestId, apiResponse, call, e);
                    }
                }
            }
        });
    }

    public HttpRequest setRequestId(int id) {
        requestId = id;
        return this;
    }

    /**
     * Starts a new request: draws a fresh id and resets headers, params, converter, showLoading
     * and type to their defaults, while saveUserInfo and loadingView are kept. Type, converter, id
     * and flags must be set after this call, or it wipes them.
     */
    public HttpRequest setUrl(String url) {
        requestId = memoryCache.next();
        if (headers != null) {
            headers.clear();
        }
        params.clear();
        converter = null;
        showLoading = true;
        this.url = url;
        requestType = 1;
        return this;
    }

    public HttpRequest addHeader(String key, String value) {
        if (headers == null) {
            headers = new HashMap<>();
        }
        headers.put(key, value);
        return this;
    }

    /**
     * A later value for the same key replaces the earlier one.
     */
    public HttpRequest addParam(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public HttpRequest addParams(Map<String, Object> params) {
        if (params == null) {
            return this;
        }
        this.params.putAll(params);
        return this;
    }

    /**
     * The system property "gamebox.backend" (a base URL such as http://127.0.0.1:8080) sends every
     * request there with its path and query kept; unset, the URL stays as given.
     */
    public static String resolveUrl(String url) {
        String backend = System.getProperty("gamebox.backend");
        HttpUrl parsed = (backend == null || url == null) ? null : HttpUrl.parse(url);
        if (parsed == null) {
            return url;
        }
        String query = parsed.encodedQuery();
        return backend + parsed.encodedPath() + (query == null ? "" : "?" + query);
    }

    /**
     * Prefixes path with the fixed API base and starts a new request through setUrl.
     */
    public HttpRequest setApiPath(String path) {
        return setUrl("https://aigc.service.example" + path);
    }

    public HttpRequest setAppPhpPath(String path) {
        // The converter is set after setUrl, because setUrl clears it.
        return setUrl("https://service.example/app.php/" + path).setConverter(new com.pelnotia.gamebox.parser.ResponseParser());
    }

    /**
     * Cancels the call if it is still running and drops its record; an unknown id does nothing.
     * OkHttp then fails the call with "Canceled", which enqueue routes to onCancelled unless the
     * instance is released.
     */
    public void cancelById(int requestId) {
        synchronized (calls) {
            Call call = calls.get(requestId);
            if (call != null && !call.isCanceled()) {
                call.cancel();
            }
            calls.remove(requestId);
        }
    }

    public void cancelAll() {
        // Set before cancelling, so the failure callbacks the cancels trigger are dropped; the
        // instance stays released and discards every later reply.
        released = true;
        // cancelById removes entries, so walk from the end
        synchronized (calls) {
            for (int i = calls.size() - 1; i >= 0; i--) {
                int key = calls.keyAt(i);
                cancelById(key);
            }
        }
    }

    /**
     * Both methods are called on the main thread through handler.
     */
    public interface Callback {
        void onRequestSuccess(int requestId, ApiResponse result, Call call);

        void onRequestError(int requestId, ApiResponse result, Call call, Exception e);
    }

}
