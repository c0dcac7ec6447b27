/*
 * Handles real-name verification prompts and the verification reward request. showRealnameTip
 * waits for the app to be in the foreground and, if UserCache allows, offers a dialog that leads
 * to the account security screen. startRealnameRecognize sends one request with this instance as
 * its callback. On success the reward info is parsed, the reward is marked in UserCache and a
 * reward dialog is shown. Error code 4004 asks the user to open the verification screen, and any
 * other error shows the response's own toast.
 */
package com.pelnotia.gamebox.helper;

import okhttp3.Call;

import android.view.View;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.bean.RecognizeSuccessInfo;
import com.pelnotia.gamebox.account.UserCache;
import com.pelnotia.gamebox.ui.dialog.GetRecognizeRewardSuccessDialog;
import com.pelnotia.gamebox.ui.dialog.TipDialog;
import com.pelnotia.gamebox.ui.user.AccountSecurityActivity;
import com.pelnotia.gamebox.ui.user.RealnameRecognizeActivity;

import static com.pelnotia.gamebox.base.lifecycle.ActivityLifecycleTracker.runWhenInForeground;
import static com.pelnotia.gamebox.base.util.CommonUtils.startActivityFromTop;

/**
 * Each instance owns one HttpRequest, which is reused every time startRealnameRecognize is called.
 */
public class RealnameRecognizer implements HttpRequest.Callback {

    private HttpRequest request = new HttpRequest();

    /**
     * 弹出实名认证提示
     */
    public static void showRealnameTip() {
        // The work is wrapped in runWhenInForeground, so the check and the dialog run only once
        // the app is in the foreground.
        runWhenInForeground(new Runnable() {
            @Override
            public void run() {
                UserCache userCache = UserCache.getUserCache();
                // The check runs inside the runnable, so it uses the cache state at display time,
                // not at the time of the call.
                if (!userCache.shouldShowRecognizeDialog()) {
                    return;
                }
                TipDialog.Builder builder = TipDialog.newBuilder();
                builder.setTitleRes(R.string.tip_title_real_name_recognize);
                builder.setContentRes(R.string.tip_content_goto_recognize);
                builder.setLeftRes(R.string.cancel);
                builder.setRightRes(R.string.confirm);
                builder.setRightListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivityFromTop(AccountSecurityActivity.class);
                    }
                });
                builder.show();
            }
        });
    }

    public void startRealnameRecognize() {
        request.setAppPhpPath("activity/spotRealNameActivity");
        // Request id 1139 comes back in the callbacks; both callbacks ignore it because this class
        // issues only this one request.
        request.setRequestId(1139);
        request.execute(this);
    }

    @Override
    public void onRequestSuccess(int requestId, ApiResponse resp, Call hint) {
        // If parsing gives null, no dialog appears and the reward flag stays unset.
        RecognizeSuccessInfo info = resp.parseData(RecognizeSuccessInfo.class);
        if (info != null) {
            // The reward is recorded in UserCache before the reward dialog is shown.
            UserCache.getUserCache().setCertificationRewarded();
            GetRecognizeRewardSuccessDialog.newInstance(info).showSelf();
        }
    }

    @Override
    public void onRequestError(int requestId, ApiResponse resp, Call hint, Exception e) {
        // 4004 is the only code handled specially; every other error shows the response's own
        // error toast and stops.
        if (4004 != resp.code) {
            resp.showErrorToast();
            return;
        }

        // Unlike showRealnameTip, this dialog sets no title or left button; its right button opens
        // RealnameRecognizeActivity.
        TipDialog.Builder builder = TipDialog.newBuilder();
        builder.setContentRes(R.string.tip_to_recognize_real_name);
        builder.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityFromTop(RealnameRecognizeActivity.class);
            }
        });
        builder.show();
    }
}
