/*
 * Decodes each HTTP response body from Base64 into UTF-8 text, parses it as JSON, and fills an
 * ApiResponse with the raw response, the text, the JSON object, a status code and a message.
 */
package com.pelnotia.gamebox.parser;

import android.text.TextUtils;
import android.util.Base64;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.util.JsonUtils;
import com.pelnotia.gamebox.base.util.ResourceUtils;

import okhttp3.Response;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class ResponseParser implements com.pelnotia.gamebox.base.http.ResponseParser {
    @Override
    public ApiResponse parse(Response response) {
        // The result is always returned, never thrown. A code of -1 means an empty body or a
        // missing "status" field, and -2 means decoding or parsing failed.
        ApiResponse result = new ApiResponse();
        result.response = response;
        try {
            // 响应体是 Base64 编码的 JSON
            String base64Str = response.body().string();
            result.content = new String(Base64.decode(base64Str, Base64.DEFAULT), StandardCharsets.UTF_8);

            if (!TextUtils.isEmpty(result.content)) {
                JSONObject json = new JSONObject(result.content);
                result.json = json;
                // A missing "status" field also yields -1, the same code as an empty body, so only
                // the message tells these two cases apart.
                result.code = JsonUtils.getIntOrDefault(json, "status", -1);
                result.message = JsonUtils.getStringOrDefault(json, "return_msg", "");
            } else {
                result.code = -1;
                result.message = ResourceUtils.getString(R.string.no_response);
            }
        } catch (Exception e) {
            result.exception = e;
            result.code = -2;
            result.message = ResourceUtils.getString(R.string.parse_err);
        }
        return result;
    }
}
