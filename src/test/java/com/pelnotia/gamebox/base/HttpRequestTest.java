/*
 * Checks HttpRequest end to end against the test backend. A successful reply is parsed and handed
 * to the callback; a failing reply ends in DefaultCallback's toast. The callback writes the
 * fields, and the test reads them after waitFor.
 */
package com.pelnotia.gamebox.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Looper;
import android.widget.TextView;

import com.pelnotia.gamebox.GameBoxTestBase;
import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.bean.VersionInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import okhttp3.Call;

public class HttpRequestTest extends GameBoxTestBase {
    private ApiResponse reply;
    private Looper replyLooper;

    @Test
    public void replyIsParsedAndHandedToCallbackOnMainThread() {
        HttpRequest.newInstance().setAppPhpPath("base/about_us").execute(new DefaultCallback() {
                    @Override
                    public void onRequestSuccess(int requestId, ApiResponse response, Call callback) {
                        // The looper is recorded inside the callback, so the test can prove that
                        // the callback ran on the main thread.
                        replyLooper = Looper.myLooper();
                        reply = response;
                    }
                });
        waitFor(() -> reply != null);
        assertSame(Looper.getMainLooper(), replyLooper);
        // parseData maps the reply's data onto VersionInfo; 271200 is the version the backend
        // returns.
        assertEquals(271200, reply.parseData(VersionInfo.class).version);
    }

    @Test
    public void failureReplyShowsItsMessageAsToast() {
        HttpRequest.newInstance().setAppPhpPath("user/user_login").addParam("account", "test")
                .addParam("password", "wrong").execute(new DefaultCallback());
        waitFor(() -> ShadowToast.getLatestToast() != null);
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_text);
        // The toast uses a custom view. Its tv_text holds the server message followed by the error
        // code in parentheses.
        assertEquals("账号或密码错误(1001)", text.getText().toString());
    }
}
