/*
 * Resets a forgotten password in two steps within one layout. The user first requests an SMS code
 * (request 1003), which starts a 60-second resend lock. Next the user verifies phone and code
 * (1004), and success slides in the second step. That step resends the same account and code with
 * the new password (1005), and success closes the screen. The btn_next branch tells the steps
 * apart by whether step1Box is still visible, and onRequestSuccess routes replies by request id.
 */
package com.pelnotia.gamebox.ui.user;

import okhttp3.Call;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.common.BindView;
import com.pelnotia.gamebox.base.common.ViewInjector;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.base.util.ViewAnimator;
import com.pelnotia.gamebox.helper.AccountUtils;

public class ModifyPasswordActivity extends TitleActivity implements View.OnClickListener {

    @BindView(R.id.edt_phone_email)
    private EditText phoneEdit;
    @BindView(bindClick = true, value = R.id.tv_get_checkcode)
    private TextView checkCodeButton;
    @BindView(R.id.edt_check_code)
    private EditText checkCodeEdit;
    @BindView(R.id.edt_password)
    private EditText passwordEdit;
    @BindView(R.id.edt_password2)
    private EditText password2Edit;
    @BindView(R.id.box_step1)
    private View step1Box;
    @BindView(R.id.box_step2)
    private View step2Box;

    /**
     * Created on the first code request and reused afterwards; each start() restarts the 60 s run.
     * counting is true from start until onFinish and blocks further code requests.
     */
    private CountDownTimer countDownTimer;
    private boolean counting;

    /**
     * titleId is a string resource for the title bar, and onCreate falls back to modify_password
     * when it is absent. startWithPhone also pre-fills the account field.
     */
    public static void start(int titleId) {
        Bundle bundle = new Bundle();
        bundle.putInt("titleId", titleId);
        CommonUtils.startActivityFromTop(ModifyPasswordActivity.class, bundle);
    }

    public static void startWithPhone(int type, String account) {
        Bundle bundle = new Bundle();
        bundle.putInt("titleId", type);
        bundle.putString("phone", account);
        CommonUtils.startActivityFromTop(ModifyPasswordActivity.class, bundle);
    }

    private void showStep2() {
        ViewAnimator.hide(step1Box, R.anim.slide_left_out);
        ViewAnimator.show(step2Box, R.anim.slide_right_in);
        passwordEdit.requestFocus();
        setViewValue(R.id.btn_next, R.string.complete);
    }

    public void startCountDown() {
        if (countDownTimer == null) {
            // Runs 60000 ms in total and ticks every 1000 ms. The button shows whole seconds left,
            // e.g. 42700 ms displays "42".
            countDownTimer = new CountDownTimer(60 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    checkCodeButton.setText(String.valueOf(millisUntilFinished / 1000));
                }

                @Override
                public void onFinish() {
                    checkCodeButton.setText(R.string.get_check_code);
                    checkCodeButton.setTextColor(Color.parseColor("#ff833b"));
                    counting = false;
                }
            };
        }
        counting = true;
        checkCodeButton.setTextColor(Color.GRAY);
        countDownTimer.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                String userName = phoneEdit.getText().toString();
                String checkcode = checkCodeEdit.getText().toString();

                // Only showStep2 hides step1Box, so its visibility tells which step the button
                // press belongs to.
                if (step1Box.getVisibility() == View.VISIBLE) {
                    if (!AccountUtils.isValidCredentials(userName, checkcode)) return;
                    HttpRequest request = getRequestHelper();
                    request.setAppPhpPath("user/forget_sms_verify");
                    request.setRequestId(1004);
                    request.addParam("phone", userName);
                    request.addParam("v_code", checkcode);
                    request.addParam("status", 0);
                    request.execute(this);

                } else {
                    // The account and code from step 1 are read again here and sent with the
                    // password, so both fields must keep their values after the slide.
                    String password1 = passwordEdit.getText().toString();
                    String password2 = password2Edit.getText().toString();

                    // The password format is checked first, then that both entries match exactly,
                    // before any request goes out.
                    if (!AccountUtils.isValidPassword(password1)) return;

                    if (!password1.equals(password2)) {
                        ToastUtils.showResText(R.string.tip_2password_diff);
                        return;
                    }

                    HttpRequest request = getRequestHelper();
                    request.setAppPhpPath("user/forget_password");
                    request.setRequestId(1005);
                    request.addParam("account", userName);
                    request.addParam("v_code", checkcode);
                    request.addParam("password", password1);
                    request.execute(this);
                }
                break;

            case R.id.tv_get_checkcode:
                // Ignored while the countdown runs, so no second code can be requested within the
                // 60 s.
                if (counting) return;
                String account = phoneEdit.getText().toString();
                if (!AccountUtils.isValidAccount(account)) return;

                HttpRequest request = getRequestHelper();
                request.setAppPhpPath("user/forget_send_msg");
                request.setRequestId(1003);
                request.addParam("account", account);
                request.execute(this);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_forgetpass);

        titleBar.setTitle(getIntent().getIntExtra("titleId", R.string.modify_password));

        // Binding needs the inflated layout, so it must follow setContentView and precede any use
        // of phoneEdit.
        ViewInjector.injectActivity(this);

        String phone = getIntent().getStringExtra("phone");
        if (CommonUtils.isNotEmpty(phone)) {
            phoneEdit.setText(phone);
            // Places the cursor after the pre-filled text.
            phoneEdit.setSelection(phoneEdit.length());
        }

        // Attached once to the request helper; the request paths in onClick set no loading view of
        // their own.
        getRequestHelper().setLoadingView(showLoading());
    }

    @Override
    public void onRequestSuccess(int requestId, ApiResponse response, Call callback) {
        super.onRequestSuccess(requestId, response, callback);
        switch (requestId) {
            case 1003:
                ToastUtils.showResText(R.string.tip_get_check_code_success);
                // Moves focus to the code field, ready for the SMS code.
                checkCodeEdit.requestFocus();
                startCountDown();
                break;

            case 1004:
                showStep2();
                break;

            case 1005:
                ToastUtils.showResText(R.string.modify_password_success);
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops ticks that would otherwise keep writing to the button after the
        // activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

}
