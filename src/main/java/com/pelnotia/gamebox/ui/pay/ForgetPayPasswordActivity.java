/*
 * Verifies identity before a forgotten pay password is reset. The screen shows the user's name and
 * contact. A tap on get-code sends request 1006; on success it enables commit and starts a 60
 * second resend countdown. Commit sends the code and ID card number as request 1041. On success
 * both values are passed to SetPayPasswordActivity in forget mode, and this screen finishes.
 * Responses are routed by request id in onRequestSuccess.
 */
package com.pelnotia.gamebox.ui.pay;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.bean.UserInfo;
import com.pelnotia.gamebox.user.UserManager;

import okhttp3.Call;

public class ForgetPayPasswordActivity extends TitleActivity implements View.OnClickListener {
    private Button getCodeButton;
    private Button commitButton;
    private CountDownTimer countDownTimer;
    private EditText idCardEdit;
    private EditText checkCodeEdit;

    private void initViews() {
        UserInfo user = UserManager.getUser();
        setViewValue(R.id.tv_name, user.real_name);

        // An account containing "@" is shown as an email with the account text; otherwise the
        // phone label and the user's phone field are shown.
        if (user.account.contains("@")) {
            setViewValue(R.id.tv_account, R.string.email);
            setViewValue(R.id.tv_phone_num, user.account);
        } else {
            setViewValue(R.id.tv_account, R.string.phone_number);
            setViewValue(R.id.tv_phone_num, user.phone);
        }

        idCardEdit = (EditText) findView(R.id.edt_idcard);
        checkCodeEdit = (EditText) findView(R.id.edt_check_code);
        getCodeButton = (Button) findViewAndClick(R.id.btn_get_check_code, this);
        commitButton = (Button) findViewAndClick(R.id.btn_commit, this);
    }

    public void startCountDown() {
        if (countDownTimer == null) {
            // The timer runs 60 s with 1 s ticks and is created once, so each later code request
            // restarts the same timer. onTick shows whole seconds left, e.g. 42500 ms gives 42.
            countDownTimer = new CountDownTimer(60 * 1000, 1000) {
                @Override
                public void onFinish() {
                    getCodeButton.setText(R.string.get_check_code);
                    getCodeButton.setEnabled(true);
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    getCodeButton.setText(getString(R.string.reget_x, millisUntilFinished / 1000));
                }
            };
        }
        // The button stays disabled until onFinish re-enables it, which blocks resending during
        // the countdown.
        getCodeButton.setEnabled(false);
        countDownTimer.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_commit: {
                // length() counts characters, so only a truly empty field is rejected; spaces
                // pass.
                if (idCardEdit.length() == 0) {
                    ToastUtils.showResText(R.string.tip_input_id_card_number);
                    return;
                }

                if (checkCodeEdit.length() == 0) {
                    ToastUtils.showResText(R.string.tip_input_checkcode);
                    return;
                }

                HttpRequest request = getRequestHelper();
                request.setAppPhpPath("user/check_myself");
                request.setRequestId(1041);
                request.addParam("v_code", checkCodeEdit.getText().toString());
                request.addParam("idcard", idCardEdit.getText().toString());
                request.execute(this);
                break;
            }
            case R.id.btn_get_check_code: {
                HttpRequest request = getRequestHelper();
                request.setAppPhpPath("user/send_msg");
                request.setRequestId(1006);
                request.addParam("type", 4);
                request.execute(this);
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_forget_pay_password);
        titleBar.setTitle(R.string.id_card_verify);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks from touching the button after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestSuccess(int id, ApiResponse response, Call callback) {
        switch (id) {
            case 1006: {
                ToastUtils.showResText(R.string.tip_get_check_code_success);
                checkCodeEdit.requestFocus();
                // Commit is enabled here, after a code has been sent successfully.
                commitButton.setEnabled(true);
                startCountDown();
                break;
            }
            case 1041: {
                // Both fields are read when the response arrives, so any edits made while the
                // request was in flight are what gets passed on.
                SetPayPasswordActivity.openForForgetPassword(checkCodeEdit.getText().toString(), idCardEdit.getText().toString());
                finish();
                break;
            }
        }
    }
}
