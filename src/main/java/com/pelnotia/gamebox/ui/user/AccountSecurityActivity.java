/*
 * Shows the account-security screen. Each onResume fetches the user info (request 1000), fills in
 * the account name, real-name status and WeChat binding, and stores the result in UserManager.
 * Tapping the WeChat row starts a WeChat authorization request. Its reply arrives as an EventBus
 * SendAuth.Resp on the main thread, a successful code is posted to the bind endpoint (request
 * 1035), and success reloads the user info. Other rows open the password, payment-password or
 * real-name screens depending on the loaded status.
 */
package com.pelnotia.gamebox.ui.user;

import okhttp3.Call;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.EventBusHelper;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.bean.UserInfo;
import com.pelnotia.gamebox.ui.dialog.TipDialog;
import com.pelnotia.gamebox.ui.pay.PayPasswordActivity;
import com.pelnotia.gamebox.ui.pay.SetPayPasswordActivity;
import com.pelnotia.gamebox.user.UserManager;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 账号安全
 */
public class AccountSecurityActivity extends TitleActivity
{
    /**
     * Null until the first request 1000 succeeds; the real-name and WeChat rows ignore clicks
     * while it is null.
     */
    private UserInfo userInfo;


    /**
     * Runs on every onResume, so coming back from the password or real-name screens refreshes the
     * shown state.
     */
    private void loadUserInfo() {
        HttpRequest request = getRequestHelper();
        request.setAppPhpPath("user/get_user_info");
        request.setRequestId(1000);
        request.setLoadingView(showLoading());
        request.execute(this);
    }

    private void startWechatLogin() {
        IWXAPI wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // Stops with a tip when WeChat is not installed, and no auth request is sent.
        if (!wxapi.isWXAppInstalled()) {
            ToastUtils.showResText(R.string.tip_wechat_not_install);
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The current time is appended so each request carries a different state value.
        req.state = "com.example.gamebox.wechat.login_" + System.currentTimeMillis();
        wxapi.sendReq(req);
    }

    private void showAccountInfo() {
        if (null == userInfo) return;

        setViewValue(R.id.tv_account, userInfo.account);

        TextView tvReg = (TextView) findView(R.id.tv_recognize_state);
        // Every status except recognized shows the reminder dot; a value outside these four cases
        // leaves the text and dot unchanged.
        switch (userInfo.age_status) {
            case UserInfo.STATE_UNRECOGNIZE:// 未实名
                tvReg.setText(R.string.unrecognized);
                showView(R.id.iv_certify_dot);
                break;
            case UserInfo.STATE_NO_PASS:// 未通过
                tvReg.setText(R.string.no_pass);
                showView(R.id.iv_certify_dot);
                break;
            case UserInfo.STATE_RECOGNIZED:// 已实名
                tvReg.setText(R.string.recognized);
                hideView(R.id.iv_certify_dot);
                break;
            case UserInfo.STATE_NONAGE:// 未成年
                tvReg.setText(R.string.nonage);
                showView(R.id.iv_certify_dot);
                break;
        }
        TextView tvWechat = (TextView) findView(R.id.tv_bind_wx);
        // Only bindwx == 1 counts as bound; any other value shows the unbound text.
        tvWechat.setText(userInfo.bindwx == 1 ? R.string.binded : R.string.disbind);
    }

    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_modify_password: // 修改密码
                ModifyPasswordActivity.start(R.string.modify_password);
                break;

            case R.id.tv_pay_password: // 支付密码
                // Reads the status from UserManager, which request 1000 keeps updated. Without
                // real-name recognition, a tip dialog with an empty left text is shown, and its
                // right button opens real-name recognition.
                if (UserManager.getUser().age_status != UserInfo.STATE_RECOGNIZED) {
                    TipDialog.Builder builder = TipDialog.newBuilder();
                    builder.setLeftText("");
                    builder.setContentRes(R.string.tip_idcard_unrecognize);
                    builder.setRightListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommonUtils.startActivityFromTop(RealnameRecognizeActivity.class);
                        }
                    });
                    builder.show();
                    return;
                }
                /*
                 * paypass_set 为1表示已设置支付密码
                 */
                if (UserManager.getUser().paypass_set == 1) {
                    // 已经设置过密码了
                    CommonUtils.startActivityFromTop(PayPasswordActivity.class);
                }
                else {
                    // 去设置密码
                    CommonUtils.startActivityFromTop(SetPayPasswordActivity.class);
                }
                break;

            case R.id.tv_recognize_title: // 实名认证
                // Ignored before the user info has loaded or once the account is recognized.
                if (userInfo == null || userInfo.age_status == UserInfo.STATE_RECOGNIZED) return;
                CommonUtils.startActivityFromTop(RealnameRecognizeActivity.class);
                break;

            case R.id.tv_bind_wx_title: // 绑定微信
                // Ignored before the user info has loaded or when WeChat is already bound.
                if (userInfo == null || userInfo.bindwx == 1) return;
                startWechatLogin();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_account_security);
        titleBar.setTitle(R.string.account_security);
        // Registration lets wxLoginRet receive the WeChat auth result.
        EventBusHelper.register(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        loadUserInfo();
    }

    @Override
    public void onRequestSuccess(int requestId, ApiResponse response, Call callback) {
        // 1035 is the bind result; reloading the user info switches the WeChat row to bound.
        if (requestId == 1035) {
            // 绑定微信成功
            ToastUtils.showResText(R.string.bind_success);
            loadUserInfo();
        }
        else if (requestId == 1000) {
            userInfo = response.parseData(UserInfo.class);
            // When parsing fails, userInfo is now null, so the screen and UserManager keep their
            // old values and the real-name and WeChat rows ignore clicks.
            if (null == userInfo) return;

            showAccountInfo();
            UserManager.updateUser(userInfo);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void wxLoginRet(SendAuth.Resp resp) {
        // Only errCode 0 sends the code to the server; a cancelled or failed auth does nothing.
        if (0 == resp.errCode) {
            HttpRequest request = getRequestHelper();
            request.setAppPhpPath("user/bind_weixin");
            request.setRequestId(1035);
            request.setLoadingView(showLoading());
            request.addParam("code", resp.code);
            request.execute(this);
        }
    }
}
