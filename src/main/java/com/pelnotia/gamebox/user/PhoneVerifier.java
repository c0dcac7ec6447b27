/*
 * Verifies the logged-in user's phone in two requests. Request 1050 fetches a message and
 * signature. The message is signed with Core.sign and sent back as request 1051. Success stores
 * true in AppCache, while specific error codes store false. Either outcome posts a CommentEvent
 * and discards the singleton. Any other failure retries the whole flow after one second through
 * startVerify.
 */
package com.pelnotia.gamebox.user;

import android.os.Handler;
import android.os.Looper;

import com.pelnotia.gamebox.account.AppCache;
import com.pelnotia.gamebox.base.common.EventMessage;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.event.CommentEvent;
import com.pelnotia.gamebox.opensdk.Core;

import okhttp3.Call;

public class PhoneVerifier implements HttpRequest.Callback {
    private static volatile PhoneVerifier instance;
    /**
     * This Handler is bound to the main looper, so retries always run on the main thread.
     */
    private Handler handler;

    private PhoneVerifier() {
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * 请求手机验证码
     */
    private void requestPhoneCode() {
        // Requests are owned by the singleton so that clearInstance can cancel all of them at
        // once.
        HttpRequest httpRequest = HttpRequest.getInstance(instance);
        httpRequest.setAppPhpPath("check_phone/get_msg");
        httpRequest.setRequestId(1050);
        httpRequest.execute(this);
    }

    /**
     * This is private: the only way to create or reuse the verifier is through startVerify.
     */
    private static PhoneVerifier getInstance() {
        if (instance == null) {
            synchronized (PhoneVerifier.class) {
                if (instance == null) {
                    instance = new PhoneVerifier();
                }
            }
        }
        return instance;
    }

    private void finishVerify(boolean status) {
        // The result is stored before the event is posted, so event handlers that read AppCache
        // see the new value.
        AppCache.getAppCache().setVerified(status);

        EventMessage msg = new CommentEvent();
        msg.setWhat(0);
        msg.setObj(status);
        msg.post();

        // After this call the singleton is gone. The next startVerify, including a retry posted
        // earlier and still pending, builds a new one.
        clearInstance();
    }

    private static void clearInstance() {
        if (instance != null) {
            // Pending requests owned by this instance are cancelled before the reference is
            // dropped.
            HttpRequest.cancelByOwner(instance);
            instance = null;
        }
    }

    private void scheduleRetry() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Retrying through startVerify rechecks login, so retries stop once the user logs
                // out. Otherwise they repeat every 1000 ms until finishVerify runs.
                PhoneVerifier.startVerify();
            }
        }, 1000);
    }

    /**
     * Nothing happens when no user is logged in.
     */
    public static void startVerify() {
        if (!UserManager.isLoggedIn()) {
            return;
        }
        PhoneVerifier verifier = getInstance();
        verifier.requestPhoneCode();
    }

    /**
     * 验证码
     *
     * @param msg 消息体
     * @param sig 签名
     */
    private void submitVerify(String msg, String sig) {
        try {
            // If signing throws, nothing is sent and the flow restarts after the retry delay.
            String resultSig = Core.sign(msg, sig);
            HttpRequest httpRequest = HttpRequest.getInstance(instance);
            httpRequest.setAppPhpPath("check_phone/verify");
            httpRequest.setRequestId(1051);
            httpRequest.addParam("msg", msg);
            httpRequest.addParam("sig", resultSig);
            httpRequest.execute(this);
        } catch (Exception e) {
            e.printStackTrace();
            scheduleRetry();
        }
    }

    @Override
    public void onRequestError(int reqId, ApiResponse response, Call originData, Exception ex) {
        switch (reqId) {
            case 1050:
                int code = response.code;
                // For the fetch step, codes 2070 and 2071 end verification as failed. Any other
                // code, for example -2 from a parse error, triggers a retry.
                if (code == 2070
                        || code == 2071) {
                    finishVerify(false);
                } else {
                    scheduleRetry();
                }
                break;
            case 1051:
                code = response.code;
                // For the submit step, 2072 and 2070 are final. Every other error retries from the
                // fetch step, not only the submit.
                if (code == 2072
                        || code == 2070) {
                    finishVerify(false);
                } else {
                    scheduleRetry();
                }
                break;
        }
    }

    @Override
    public void onRequestSuccess(int reqId, ApiResponse response, Call originData) {
        switch (reqId) {
            case 1050:
                String msg = response.optString("data.msg", null);
                String sig = response.optString("data.sig", null);
                // Both the msg and sig fields must be non-empty. If either is absent, the fetch is
                // retried instead of submitting.
                if (CommonUtils.isNotEmpty(msg) && CommonUtils.isNotEmpty(sig)) {
                    submitVerify(msg, sig);
                } else {
                    scheduleRetry();
                }
                break;
            case 1051:
                finishVerify(true);
                break;
        }
    }
}
