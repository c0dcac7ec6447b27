/*
 * Registers a new account by phone or email with a verification code. When started with a WeChat
 * token, it instead binds that login to a phone account, with the bind title if a user is already
 * logged in. Tapping get code sends request 1006. Its success starts a 60-second countdown and
 * allows registering once the agreement box is ticked. Register then sends request 1007, or 1015
 * in the WeChat flow, and on success the user is logged in through UserManager.onLogin and the
 * screen closes. The @BindView fields are filled by ViewInjector in onCreate.
 */
package com.pelnotia.gamebox.ui.user;

import okhttp3.Call;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.account.AppCache;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.common.BindView;
import com.pelnotia.gamebox.base.common.ViewInjector;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.StringUtils;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.bean.UserInfo;
import com.pelnotia.gamebox.helper.AccountUtils;
import com.pelnotia.gamebox.ui.common.WebViewActivity;
import com.pelnotia.gamebox.user.UserManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class RegisterActivity extends TitleActivity implements View.OnClickListener {
    @BindView(R.id.edt_phone_email)
    private EditText phoneOrEmailInput;
    @BindView(R.id.edt_check_code)
    private EditText checkCodeInput;
    @BindView(R.id.edt_password)
    private EditText passwordInput;
    /**
     * These two fields set bindClick, and the ids they bind are the ones onClick's switch handles.
     */
    @BindView(bindClick = true, value = R.id.tv_get_checkcode)
    private TextView getCodeButton;
    @BindView(bindClick = true, value = R.id.btn_register)
    private Button registerButton;
    @BindView(R.id.cb_rule)
    private CheckBox ruleCheckBox;
    @BindView(R.id.tv_rule)
    private TextView ruleText;
    @BindView(R.id.box_password)
    private View passwordBox;

    /**
     * Created on the first countdown and reused for every later one.
     */
    private CountDownTimer checkCodeTimer;
    /**
     * True from a successful code request until the countdown ends. While it is true, the get-code
     * tap sends nothing.
     */
    private boolean codeSending;
    /**
     * Set after the first code is sent and never cleared. Together with the agreement box, it
     * gates the register button.
     */
    private boolean checkCodeSent;
    /**
     * True when the intent carried a non-empty WeChat token.
     */
    private boolean wxLogin;
    /**
     * Only set in the WeChat flow. It is true when a user was already logged in, so the request
     * binds rather than registers.
     */
    private boolean wxBind;

    private String wxToken;

    /**
     * 微信绑定跳转到注册或绑定手机界面
     *
     * @param data 微信登录成功返回的token
     */
    public static void startForWxToken(String data) {
        Bundle bundle = new Bundle();
        // The key "wxToken" must match the extra read in onCreate.
        bundle.putString("wxToken", data);
        CommonUtils.startActivityFromTop(RegisterActivity.class, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_register);
        // Must run after setContentView so the bound views exist, and before any field use.
        ViewInjector.injectActivity(this);

        wxToken = getIntent().getStringExtra("wxToken");
        wxLogin = CommonUtils.isNotEmpty(wxToken);
        if (wxLogin) {
            wxBind = UserManager.isLoggedIn();
            titleBar.setTitle(wxBind ? R.string.bind_wechat : R.string.bind_phone);
        } else {
            titleBar.setTitle(R.string.register);
        }

        // 微信登陆，不需要设置密码
        if (wxLogin) {
            // The password box starts hidden for WeChat. A code response can show it again.
            passwordBox.setVisibility(View.GONE);
            registerButton.setText(R.string.bind);
        }

        // The span offsets are character indices in this exact text: 7 to 17 covers the first
        // bracketed title, 18 to 24 runs to the end of the text. Changing the text means
        // recomputing them.
        SpannableString span = new SpannableString("我已阅读并同意《星辰乐园服务协议》和《隐私协议》");
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#ff833b")), 7, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#ff833b")), 18, 24, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebViewActivity.openUrlWithTitle("", "https://portal.example/app.php/article/agreement");
            }
        }, 7, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebViewActivity.openUrlWithTitle("", "https://portal.example/app.php/article/privacy_policy");
            }
        }, 18, 24, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        ruleText.setMovementMethod(LinkMovementMethod.getInstance());
        ruleText.setText(span);

        ruleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Recomputes from both conditions. Ticking the box before a code was sent keeps
                // the button disabled.
                registerButton.setEnabled(ruleCheckBox.isChecked() && checkCodeSent);
            }
        });

        // A single loading view is set once on the shared request helper and used by all requests
        // here.
        getRequestHelper().setLoadingView(showLoading());
    }

    @Override
    protected void refreshData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_checkcode:
                String phoneOrEmail = phoneOrEmailInput.getText().toString();
                // The agreement toast appears only for a valid account. An invalid account falls
                // through and is rejected silently below.
                if (AccountUtils.isValidAccount(phoneOrEmail) && !ruleCheckBox.isChecked()) {
                    Toast.makeText(this, "请先阅读并同意《星辰乐园服务协议》和《隐私协议》", Toast.LENGTH_LONG).show();
                    return;
                }
                if (!codeSending) {
                    int type = (wxLogin) ? 3 : 1;
                    if (!AccountUtils.isValidAccount(phoneOrEmail)) return;
                    HttpRequest request = getRequestHelper();
                    request.setAppPhpPath("user/send_msg");
                    request.setRequestId(1006);
                    request.addParam("phone", phoneOrEmail);
                    request.addParam("type", type);
                    request.execute(this);
                }
                break;
            case R.id.btn_register:
                String phoneStr = phoneOrEmailInput.getText().toString();
                String checkCode = checkCodeInput.getText().toString();
                String password = passwordInput.getText().toString();
                // Nothing is sent unless the account and code pass isValidCredentials.
                if (!AccountUtils.isValidCredentials(phoneStr, checkCode)) return;

                Map<String, Object> map = new HashMap<String, Object>();
                map.put("phone", phoneStr);
                map.put("v_code", checkCode);
                // A password is required only while its box is visible. This is normal
                // registration, or the WeChat flow after the code response reported no existing
                // phone.
                if (passwordBox.getVisibility() == View.VISIBLE) {
                    if (password.length() == 0) {
                        ToastUtils.showResText(R.string.tip_set_login_password);
                        return;
                    }
                    // The password must pass StringUtils.isValidNumber.
                    if (!StringUtils.isValidNumber(password)) {
                        ToastUtils.showResText(R.string.tip_password_format_err);
                        return;
                    }
                    map.put("password", password);
                }
                Map<String, Object> deviceInfo = AccountUtils.getDeviceIdentity();
                // Device identity fields are merged into the parameters when available.
                if (deviceInfo != null) map.putAll(deviceInfo);
                if (wxLogin) { // 微信注册或绑定接口
                    HttpRequest request = getRequestHelper();
                    request.setAppPhpPath("user/wx_register");
                    request.setRequestId(1015);
                    request.addParams(map);
                    request.addParam("token", wxToken);
                    request.execute(this);
                } else { // 手机号注册
                    String nick_name;
                    // An email becomes its first character, three asterisks, then everything from
                    // the last @. A phone ending in 1234 gets the phone_user_x name formatted with
                    // "1234".
                    if (phoneStr.contains("@")) nick_name = phoneStr.substring(0, 1) + "***" + phoneStr.substring(phoneStr.lastIndexOf("@"));
                    else nick_name = getString(R.string.phone_user_x, phoneStr.substring(phoneStr.length() - 4));
                    HttpRequest request = getRequestHelper();
                    request.setAppPhpPath("user/user_phone_register");
                    request.setRequestId(1007);
                    request.addParams(map);
                    request.addParam("nickname", nick_name);
                    request.addParam("sex", 0);
                    request.execute(this);
                }
                break;
        }
    }

    @Override
    public void onRequestSuccess(int requestId, ApiResponse response, Call callback) {
        // Base handling runs first for every request id.
        super.onRequestSuccess(requestId, response, callback);
        switch (requestId) {
            case 1006:
                // 获取验证码成功
                ToastUtils.showResText(R.string.tip_get_check_code_success);
                checkCodeSent = true;
                checkCodeInput.requestFocus();
                // After a code arrives, the button is enabled only if the agreement box is already
                // ticked. Otherwise the checkbox listener enables it later.
                if (ruleCheckBox.isChecked()) registerButton.setEnabled(true);
                startCountDown();
                if (wxLogin) {
                    // true 已经存在登录过的手机号
                    if (response.optInt("data.existphone", 0) == 0) passwordBox.setVisibility(View.VISIBLE);
                }
                break;
            case 1007:
            case 1015:
                AccountUtils.applySn(response.getDataObject());
                UserInfo userInfo = response.parseData(UserInfo.class);
                // If no user parses, the screen stays open with no toast.
                if (userInfo != null) {
                    UserManager.onLogin(userInfo);
                    // Records the login time as the token timestamp.
                    AppCache.getAppCache().setTokenTimestamp(System.currentTimeMillis());
                    // wxBind picks the message. A WeChat sign-up without a prior login shows
                    // register_success.
                    ToastUtils.showResText(wxBind ? R.string.bind_success : R.string.register_success);
                    finish();
                }
                break;
        }
    }

    public void startCountDown() {
        if (checkCodeTimer == null) {
            // Counts down 60 seconds in 1-second ticks.
            checkCodeTimer = new CountDownTimer(60 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division truncates, so 59,999 ms remaining shows as 59.
                    getCodeButton.setText(String.format(Locale.getDefault(), "%s(%d)", getString(R.string.get_check_code), millisUntilFinished / 1000));
                }

                @Override
                public void onFinish() {
                    getCodeButton.setText(R.string.get_check_code);
                    getCodeButton.setTextColor(Color.parseColor("#ff833b"));
                    codeSending = false;
                }
            };
        }
        // Set only here, after the code request has succeeded. onFinish clears it.
        codeSending = true;
        getCodeButton.setTextColor(Color.GRAY);
        // Calling start on the reused timer restarts it from the full 60 seconds.
        checkCodeTimer.start();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops ticks from updating the button after the activity is destroyed.
        if (checkCodeTimer != null) checkCodeTimer.cancel();
        super.onDestroy();
    }
}
