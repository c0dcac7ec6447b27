/*
 * Runs a multi-stage login screen: the user enters a phone number or email, the server reports
 * whether that account already has a password, and the screen slides either to a password stage or
 * to a verification-code stage followed by a set-password stage. The int step tracks the visible
 * stage (0 account, 1 password, 2 code, 3 set password). The show*Step methods advance it, and
 * goBackStep, reached through the back key, returns it to 0. Each request here goes through the
 * inherited request helper with a numeric id, and onRequestSuccess and onRequestError dispatch on
 * that id to change stage or finish the login. WeChat login uses the WeChat SDK, and its reply
 * arrives as an EventBus event that starts a server request.
 */
package com.pelnotia.gamebox.ui.user;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.listener.AnimatorEndListener;
import com.pelnotia.gamebox.base.listener.SimpleTextWatcher;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.EventBusHelper;
import com.pelnotia.gamebox.base.util.StringUtils;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.base.util.ViewAnimator;
import com.pelnotia.gamebox.account.AppCache;
import com.pelnotia.gamebox.bean.UserInfo;
import com.pelnotia.gamebox.event.VideoEvent;
import com.pelnotia.gamebox.helper.AccountUtils;
import com.pelnotia.gamebox.user.UserManager;
import com.pelnotia.gamebox.ui.common.WebViewActivity;
import com.pelnotia.gamebox.ui.dialog.TipDialog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import okhttp3.Call;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the click listener for every view wired in initViews and as the callback for its HTTP
 * requests, since each request is executed with this.
 */
public class LoginActivity extends TitleActivity implements View.OnClickListener {
    private EditText phoneOrEmailInput;
    private EditText passwordInput;
    private RelativeLayout checkPhoneBox;
    private LinearLayout phoneLayout;
    private LinearLayout pwdLayout;
    private ImageView pwdActionIcon;
    private LinearLayout wechatLoginBox;
    private Button loginButton;
    private CheckBox ruleCheckBox;
    private TextView ruleText;
    private LinearLayout checkCodeBox;
    private EditText checkCodeInput;
    private TextView getCheckCodeText;
    private LinearLayout setPwdBox;
    private EditText setPwdInput;

    /**
     * Set by togglePasswordVisibility and reset to false by goBackStep when leaving the password
     * stage.
     */
    private boolean pwdVisible = false;
    /**
     * True from a successful code send until the countdown finishes or goBackStep cancels it;
     * while true, requestVerifyCode returns without sending.
     */
    private boolean codeSending;
    /**
     * 0 is the account stage, 1 password, 2 verification code, 3 set password; onBackPressed reads
     * it to decide between leaving and going back.
     */
    private int step = 0;
    /**
     * Created on the first successful code send and reused by later sends.
     */
    private CountDownTimer countDownTimer;
    /**
     * Filled by the code check (request 1128) and sent with the new password in request 1129; it
     * stays null until a code has been accepted.
     */
    private String verifyToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login);
        titleBar.setTitle(R.string.login);
        initViews();
        // Registration lets handleUserEvent and wxLoginRet receive their events on the main
        // thread.
        EventBusHelper.register(this);

        // 设置协议内容
        SpannableString ss = new SpannableString("我已阅读并同意《爱豆盒子服务协议》和《隐私协议》");
        // The index pairs 7–17 and 18–24 are character ranges inside the agreement sentence above;
        // if that sentence changes, every span range must be recomputed.
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#ff833b")), 7, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#ff833b")), 18, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Each clickable span covers the same range as one color span and opens a web page with an
        // empty title.
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebViewActivity.openUrlWithTitle("", "https://portal.example/app.php/article/agreement");
            }
        }, 7, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebViewActivity.openUrlWithTitle("", "https://portal.example/app.php/article/privacy_policy");
            }
        }, 18, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
        ruleText.setMovementMethod(LinkMovementMethod.getInstance());
        ruleText.setText(ss);
    }

    @Override
    protected void refreshData() {
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onTick from writing to the label after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    private void initViews() {
        phoneOrEmailInput = (EditText) findView(R.id.edt_phone_email);
        passwordInput = (EditText) findView(R.id.edt_password);
        checkPhoneBox = (RelativeLayout) findView(R.id.box_check_phone);
        phoneLayout = (LinearLayout) findView(R.id.ll_phone);
        pwdLayout = (LinearLayout) findView(R.id.ll_pwd);
        pwdActionIcon = (ImageView) findViewAndClick(R.id.img_pwd_action, this);
        wechatLoginBox = (LinearLayout) findView(R.id.box_wechat_login);

        checkCodeBox = (LinearLayout) findView(R.id.box_check_code);
        setPwdBox = (LinearLayout) findView(R.id.box_set_pwd);
        setPwdInput = (EditText) findView(R.id.edt_set_password);
        ruleCheckBox = (CheckBox) findView(R.id.cb_rule);
        ruleText = (TextView) findView(R.id.tv_rule);
        findViewAndClick(R.id.btn_set_and_login, this);

        checkCodeInput = (EditText) findView(R.id.edt_check_code);
        getCheckCodeText = (TextView) findViewAndClick(R.id.tv_get_checkcode, this);
        findViewAndClick(R.id.tv_checkcode_not_get, this);

        findViewAndClick(R.id.img_next_phone, this);
        findViewAndClick(R.id.img_next_code, this);
        findViewAndClick(R.id.tv_forget_pw, this);
        findViewAndClick(R.id.tv_reg, this);
        loginButton = (Button) findViewAndClick(R.id.btn_login, this);

        findViewAndClick(R.id.iv_wechat, this);

        // Keeps the show/hide icon hidden whenever the field is empty, including after goBackStep
        // clears it.
        passwordInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                pwdActionIcon.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);

            }
        });

        // When started through startWithAccount, the account is fixed: the field is disabled, and
        // WeChat login and the register link are hidden. goBackStep checks isEnabled so that it
        // does not bring them back.
        String account = getIntent().getStringExtra("account");
        if (CommonUtils.isNotEmpty(account)) {
            phoneOrEmailInput.setText(account);
            phoneOrEmailInput.setEnabled(false);
            wechatLoginBox.setVisibility(View.GONE);
            invisibleView(R.id.tv_reg);
        }
    }

    /**
     * Sends the account, password and device identity fields as request 1002; onRequestSuccess
     * stores the returned user and closes the screen.
     */
    private void loginByPassword() {
        // Login is refused with a long toast until the agreement box is ticked; WeChat login and
        // the account-check step use the same gate.
        if (!ruleCheckBox.isChecked()) {
            Toast.makeText(this, "请先阅读并同意《爱豆盒子服务协议》和《隐私协议》", Toast.LENGTH_LONG).show();
            return;
        }
        String account = phoneOrEmailInput.getText().toString();
        String password = passwordInput.getText().toString();

        // An invalid account ends the method here without a message of its own.
        if (!AccountUtils.isValidAccount(account)) {
            return;
        }

        // Only an empty password is rejected locally; no format rule is applied before sending.
        int strLen = password.length();
        if (strLen == 0) {
            ToastUtils.showResText(R.string.tip_input_password);
            return;
        }

        HttpRequest request = getRequestHelper();
        request.setAppPhpPath("user/user_login");
        request.setRequestId(1002);
        request.addParam("account", account);
        request.addParam("password", password);
        request.addParams(AccountUtils.getDeviceIdentity());
        request.setLoadingView(showLoading());
        request.execute(this);
    }

    private void sendWechatAuth() {
        if (!ruleCheckBox.isChecked()) {
            Toast.makeText(this, "请先阅读并同意《爱豆盒子服务协议》和《隐私协议》", Toast.LENGTH_LONG).show();
            return;
        }
        final IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // Stops with a toast when the WeChat app is not installed, because the auth request could
        // not be handled.
        if (!api.isWXAppInstalled()) {
            ToastUtils.showResText(R.string.tip_wechat_not_install);
            return;
        }
        // The state gets a timestamp suffix, so each request carries a distinct value. The reply
        // comes back as a SendAuth.Resp event handled in wxLoginRet.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "com.aidou.gamebox.wechat.login_" + System.currentTimeMillis();
        api.sendReq(req);
    }

    /**
     * 验证验证码
     */
    private void checkVerifyCode() {
        // Checks the code first, then the account, and stops silently on either failure. Request
        // 1128 runs without a loading view; on success the token goes into verifyToken and stage 3
        // is shown.
        String code = checkCodeInput.getText().toString();
        if (!AccountUtils.isValidCode(code)) {
            return;
        }
        String phone = phoneOrEmailInput.getText().toString();
        if (!AccountUtils.isValidAccount(phone)) {
            return;
        }
        HttpRequest request = getRequestHelper();
        request.setAppPhpPath("user/advCodeCheck");
        request.setRequestId(1128);
        request.addParam("phone", phone);
        request.addParam("v_code", code);
        request.execute(this);
    }

    /**
     * Request 1127 asks the server about this phone; onRequestSuccess picks the password stage or
     * the code stage from the data.password field of the reply.
     */
    private void checkPhoneRegistered() {
        String phone = phoneOrEmailInput.getText().toString();
        if (!AccountUtils.isValidAccount(phone)) {
            return;
        }

        if (!ruleCheckBox.isChecked()) {
            Toast.makeText(this, "请先阅读并同意《爱豆盒子服务协议》和《隐私协议》", Toast.LENGTH_LONG).show();
            return;
        }

        HttpRequest request = getRequestHelper();
        request.setAppPhpPath("user/checkNumber");
        request.setRequestId(1127);
        request.addParam("phone", phone);
        request.setLoadingView(showLoading());
        request.execute(this);
    }

    private void requestVerifyCode() {
        String phone = phoneOrEmailInput.getText().toString();
        // Only input that passes isValidPhone can receive a code, so an email address goes no
        // further.
        if (!AccountUtils.isValidPhone(phone)) {
            return;
        }
        if (codeSending) {
            return;
        }
        HttpRequest request = getRequestHelper();
        request.setAppPhpPath("user/forget_send_msg");
        request.setRequestId(1003);
        request.addParam("account", phone);
        request.execute(this);
    }

    /**
     * Trims the new password, rejects an empty value or anything StringUtils.isValidNumber
     * refuses, then sends the phone, verifyToken and the password as request 1129. On success the
     * user is logged in the same way as after request 1002.
     */
    private void setPasswordAndLogin() {
        String phone = phoneOrEmailInput.getText().toString();
        String password = setPwdInput.getText().toString().trim();

        if (password.length() == 0) {
            ToastUtils.showResText(R.string.tip_set_password);
            return;
        }

        if (!StringUtils.isValidNumber(password)) {
            ToastUtils.showResText(R.string.tip_password_format_err);
            return;
        }

        HttpRequest request = getRequestHelper();
        request.setAppPhpPath("user/advFirstPassword");
        request.setRequestId(1129);
        request.addParam("phone", phone);
        request.addParam("token", verifyToken);
        request.addParam("password", password);
        request.execute(this);
    }

    private void togglePasswordVisibility() {
        // Swaps between the masked and the plain-text input type, and swaps the icon to match.
        if (pwdVisible) {
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            pwdActionIcon.setImageResource(R.drawable.ic_pwd_hide);
            pwdVisible = false;
        } else {
            passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            pwdActionIcon.setImageResource(R.drawable.ic_pwd_show);
            pwdVisible = true;
        }
        // Moves the cursor back to the end of the text after the input type changes.
        passwordInput.setSelection(passwordInput.length());
    }

    /**
     * Moves from the account stage (0) to the verification-code stage (2).
     */
    private void showCheckCodeStep() {
        ViewAnimator.hide(checkPhoneBox, R.anim.slide_left_out);
        ViewAnimator.show(checkCodeBox, R.anim.slide_right_in);
        step = 2;
    }

    /**
     * Reached only after request 1128 succeeds; it moves from stage 2 to stage 3.
     */
    private void showSetPwdStep() {
        ViewAnimator.hide(checkCodeBox, R.anim.slide_left_out);
        ViewAnimator.show(setPwdBox, R.anim.slide_right_in);
        step = 3;
    }

    /**
     * Replaces the account layout and the WeChat box with the password layout and the login
     * button, and swaps the register link for the forgot-password link.
     */
    private void showPasswordStep() {
        showView(R.id.tv_forget_pw);
        invisibleView(R.id.tv_reg);
        ViewAnimator.hide(phoneLayout, R.anim.slide_left_out);
        ViewAnimator.show(pwdLayout, R.anim.slide_right_in);
        ViewAnimator.hide(wechatLoginBox, R.anim.slide_left_out);
        ViewAnimator.show(loginButton, R.anim.slide_right_in);
        passwordInput.requestFocus();
        step = 1;
    }

    /**
     * Always ends at step 0. From stage 3 it returns straight to the account stage, not to the
     * code stage.
     */
    private void goBackStep() {
        switch (step) {
            case 1:
                if (phoneOrEmailInput.isEnabled()) {
                    showView(R.id.tv_reg);
                }

                invisibleView(R.id.tv_forget_pw);
                // The layout becomes INVISIBLE only after its slide-out animation ends.
                ViewAnimator.hideAnimated(pwdLayout, R.anim.slide_right_out, 0, new AnimatorEndListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        pwdLayout.setVisibility(View.INVISIBLE);
                    }
                });
                ViewAnimator.show(phoneLayout, R.anim.slide_left_in);
                ViewAnimator.hide(loginButton, R.anim.slide_right_out);
                if (phoneOrEmailInput.isEnabled()) {
                    ViewAnimator.show(wechatLoginBox, R.anim.slide_left_in);
                }
                // Resets the field to masked and empty so that a later visit to stage 1 starts
                // blank; the text watcher then hides the icon.
                pwdVisible = false;
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordInput.setText("");
                pwdActionIcon.setImageResource(R.drawable.ic_pwd_hide);
                break;
            case 2:
            case 3:
                ViewAnimator.show(checkPhoneBox, R.anim.slide_left_in);
                if (2 == step) {
                    ViewAnimator.hide(checkCodeBox, R.anim.slide_right_out);
                } else {
                    ViewAnimator.hide(setPwdBox, R.anim.slide_right_out);
                    setPwdInput.setText("");
                }
                // codeSending is cleared only when a timer exists. The label text and color are
                // reset below so a new code can be requested.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    codeSending = false;
                }
                getCheckCodeText.setText(R.string.get_check_code);
                getCheckCodeText.setTextColor(Color.parseColor("#ff833b"));
                checkCodeInput.setText("");
                hideView(R.id.tv_checkcode_not_get);
                break;
        }
        step = 0;
    }

    /**
     * Opens the screen with the account prefilled and locked; initViews reads it from the
     * "account" extra.
     */
    public static void startWithAccount(String account) {
        Bundle bundle = new Bundle();
        bundle.putString("account", account);
        CommonUtils.startActivityFromTop(LoginActivity.class, bundle);
    }

    private void startCountDown() {
        if (countDownTimer == null) {
            // The timer runs for 60000 ms with 1000 ms ticks. onTick shows whole seconds left, so
            // 59400 ms remaining displays 59.
            countDownTimer = new CountDownTimer(60000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    getCheckCodeText.setText(getString(R.string.tip_get_code_start, millisUntilFinished / 1000));
                }

                @Override
                public void onFinish() {
                    getCheckCodeText.setText(R.string.code_resend);
                    getCheckCodeText.setTextColor(Color.parseColor("#ff833b"));
                    codeSending = false;
                }
            };
        }
        // The label turns grey while counting; onFinish restores the orange color, shows the
        // resend text and clears codeSending.
        codeSending = true;
        getCheckCodeText.setTextColor(Color.parseColor("#8a8a8a"));
        countDownTimer.start();
    }

    @Override
    public void onBackPressed() {
        // The back key first unwinds the stages and closes the screen only from stage 0.
        if (step == 0) {
            super.onBackPressed();
        } else {
            goBackStep();
        }
    }

    @Override
    public void onRequestSuccess(int requestId, ApiResponse result, Call requestCallback) {
        switch (requestId) {
            case 1003:
                ToastUtils.showResText(R.string.tip_get_check_code_success);
                showView(R.id.tv_checkcode_not_get);
                startCountDown();
                break;
            // Password login (1002) and WeChat login (1014) share this path. The response data
            // object goes to AccountUtils.applySn, and the screen closes only if parsing yields a
            // UserInfo; otherwise it stays open.
            case 1002:
            case 1014:
                AccountUtils.applySn(result.getDataObject());
                UserInfo userInfo = result.parseData(UserInfo.class);
                if (userInfo != null) {
                    UserManager.onLogin(userInfo);
                    // Records the current time as the token timestamp right after the login is
                    // stored.
                    AppCache.getAppCache().setTokenTimestamp(System.currentTimeMillis());
                    ToastUtils.showResText(R.string.login_success);
                    finish();
                }
                break;
            case 1127:
                // A data.password of 1 leads to the password stage; any other value, or a missing
                // field (default 0), leads to the code stage. For example, {"data":{"password":1}}
                // calls showPasswordStep.
                String action = result.optInt("data.password", 0) == 1 ? "login" : "register";
                if ("login".equals(action)) {
                    showPasswordStep();
                } else {
                    showCheckCodeStep();
                }
                break;
            case 1128:
                // A missing token becomes an empty string, and stage 3 is still shown.
                verifyToken = result.optString("data.token", "");
                showSetPwdStep();
                break;
            case 1129:
                // Same login handling as request 1002: applySn, parse, store the user, timestamp,
                // then finish.
                AccountUtils.applySn(result.getDataObject());
                UserInfo user = result.parseData(UserInfo.class);
                if (user != null) {
                    UserManager.onLogin(user);
                    AppCache.getAppCache().setTokenTimestamp(System.currentTimeMillis());
                    ToastUtils.showResText(R.string.login_success);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestError(int requestId, ApiResponse result, Call requestCallback, Exception error) {
        // A WeChat login error with code 2034 and a non-empty data.token sends the user to
        // registration with that token and closes this screen. Every other error goes to the
        // inherited handler.
        String token = result.optString("data.token", null);
        if (requestId == 1014 && result.code == 2034 && CommonUtils.isNotEmpty(token)) {
            RegisterActivity.startForWxToken(token);
            finish();
        } else {
            super.onRequestError(requestId, result, requestCallback, error);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_reg:
                CommonUtils.startActivityFromTop(RegisterActivity.class);
                break;
            case R.id.tv_get_checkcode:
                requestVerifyCode();
                break;
            case R.id.tv_checkcode_not_get:
                // The dialog gets empty left-button text and a confirm button on the right, with
                // its content aligned to the start.
                TipDialog.Builder builder = TipDialog.newBuilder();
                builder.setTitleRes(R.string.title_check_code_not_get);
                builder.setContentRes(R.string.reason_for_check_not_get);
                builder.setGravity(Gravity.START);
                builder.setLeftText("");
                builder.setRightRes(R.string.confirm);
                builder.show();
                break;
            case R.id.tv_forget_pw:
                // Opens password reset with the trimmed contents of the account field.
                ModifyPasswordActivity.startWithPhone(R.string.reset_password, phoneOrEmailInput.getText().toString().trim());
                break;
            case R.id.btn_login:
                loginByPassword();
                break;
            case R.id.img_next_phone:
                checkPhoneRegistered();
                break;
            case R.id.img_next_code:
                checkVerifyCode();
                break;
            case R.id.img_pwd_action:
                togglePasswordVisibility();
                break;
            case R.id.iv_wechat:
                sendWechatAuth();
                break;
            case R.id.btn_set_and_login:
                setPasswordAndLogin();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUserEvent(VideoEvent event) {
        // On an event whose what is 1, the screen closes only when a user is logged in.
        if (event.what == 1) {
            if (UserManager.isLoggedIn()) {
                finish();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void wxLoginRet(SendAuth.Resp resp) {
        // An errCode of 0 is the SDK's success result; any other result is ignored without a
        // message. On success the auth code and device identity are sent as request 1014.
        if (resp.errCode == 0) {
            HttpRequest request = getRequestHelper();
            request.setAppPhpPath("user/wechat_login");
            request.setRequestId(1014);
            request.setLoadingView(showLoading());
            request.addParam("code", resp.code);
            request.addParams(AccountUtils.getDeviceIdentity());
            request.execute(this);
        }
    }
}
