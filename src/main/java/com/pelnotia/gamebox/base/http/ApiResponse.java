/*
 * Wraps a server reply: the body text, its parsed JSON object, and a status code and message read
 * from the "code" and "msg" keys. Both constructors end the same way on the same failures. An
 * empty body gives code -1 with a no-response message. A parse failure gives -2 with a parse-error
 * message and keeps the exception. The parse helpers default to the "data" key, and several opt
 * helpers return the given default when no JSON was parsed. isSuccess and the toast methods rely
 * on the code and message set here.
 */
package com.pelnotia.gamebox.base.http;

import android.text.TextUtils;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.GsonUtils;
import com.pelnotia.gamebox.base.util.JsonUtils;
import com.pelnotia.gamebox.base.util.ResourceUtils;
import com.pelnotia.gamebox.base.util.ToastUtils;

import okhttp3.Response;

import java.util.List;

import org.json.JSONObject;

public class ApiResponse {

    /**
     * A shared preset with code -100. Its message is read from resources when the class is
     * initialised.
     */
    public static ApiResponse EMPTY_FAILURE = new ApiResponse() {
        {
            code = -100;
            message = ResourceUtils.getString(R.string.request_faile);
        }
    };
    public int code = -1;
    public String content = "";
    public String message = "";
    public Exception exception;
    public Response response;
    public JSONObject json = null;

    public ApiResponse() {
    }

    public ApiResponse(String responseString) {
        this.content = responseString;
        if (!TextUtils.isEmpty(responseString)) {
            try {
                json = new JSONObject(responseString);
                // A body that parses but lacks "code" keeps -1, the same code as an empty body.
                code = JsonUtils.getIntOrDefault(json, "code", -1);
                message = JsonUtils.getStringOrDefault(json, "msg", "");
            } catch (Exception e) {
                exception = e;
                code = -2;
                message = ResourceUtils.getString(R.string.parse_err);
            }
        } else {
            code = -1;
            message = ResourceUtils.getString(R.string.no_response);
        }
    }

    public ApiResponse(Response response) {
        this.response = response;
        try {
            // string() consumes the body, so the Response's body cannot be read again afterwards.
            content = response.body().string();
            if (!TextUtils.isEmpty(content)) {
                json = new JSONObject(content);
                code = JsonUtils.getIntOrDefault(json, "code", -1);
                message = JsonUtils.getStringOrDefault(json, "msg", "");
            } else {
                code = -1;
                message = ResourceUtils.getString(R.string.no_response);
            }
        } catch (Exception e) {
            // Any exception lands here, including a failure to read the body, not only a JSON
            // error.
            exception = e;
            code = -2;
            message = ResourceUtils.getString(R.string.parse_err);
        }
    }

    public <T> T parseData(Class<T> cls) {
        return parseData(cls, "data");
    }

    public <T> T parseData(Class<T> cls, String key) {
        String json = JsonUtils.getString(this.json, key);
        return GsonUtils.fromJson(json, cls);
    }

    public int getCode() {
        return code;
    }

    public String getDataString() {
        return JsonUtils.getString(json, "data");
    }

    public double optDouble(String name, double defaultValue) {
        // If the key's value reads as an empty string through JsonUtils.getString, the default is
        // returned instead of converting it.
        return json == null || TextUtils.isEmpty(JsonUtils.getString(json, name)) ? defaultValue : JsonUtils.getDouble(json, name);
    }

    public float optFloat(String name, float defaultValue) {
        return json == null || TextUtils.isEmpty(JsonUtils.getString(json, name)) ? defaultValue : JsonUtils.getFloat(json, name);
    }

    public int optInt(String name, int defaultValue) {
        return json == null ? defaultValue : JsonUtils.getIntOrDefault(json, name, defaultValue);
    }

    public JSONObject optJsonObject(String name) {
        return JsonUtils.getJsonObject(json, name);
    }

    public JSONObject getDataObject() {
        return optJsonObject("data");
    }

    public <T> List<T> parseList(Class<T> cls) {
        return parseList("data", cls);
    }

    public <T> List<T> parseList(String key, Class<T> cls) {
        if (json == null) {
            // Unlike parseData, this returns null when no JSON was parsed instead of passing the
            // missing object on.
            return null;
        }
        String json = JsonUtils.getString(this.json, key);
        return GsonUtils.fromJsonList(json, cls);
    }

    public long optLong(String name, long defaultValue) {
        return json == null ? defaultValue : JsonUtils.getLongOrDefault(json, name, defaultValue);
    }

    public String optString(String name, String defaultValue) {
        return json == null ? defaultValue : JsonUtils.getStringOrDefault(json, name, defaultValue);
    }

    public boolean isSuccess() {
        // Both 200 and 0 count as success, and every negative code set by the constructors counts
        // as failure.
        return code == 200 || code == 0;
    }

    public void showErrorToast() {
        // Without a network, a fixed disconnect tip replaces the server message. Otherwise code
        // 500 with message "busy" shows "busy(500)".
        if (!CommonUtils.isNetworkAvailable()) {
            ToastUtils.showResText(R.string.tip_network_disconnect);
        } else {
            ToastUtils.showText(message + "(" + code + ")");
        }
    }

    public void showMessageToast() {
        if (!CommonUtils.isNetworkAvailable()) {
            ToastUtils.showResText(R.string.tip_network_disconnect);
        } else {
            ToastUtils.showText(message);
        }
    }

    @Override
    public String toString() {
        return content;
    }
}
