/*
 * Runs the borrowing screen. onCreate loads the loan homepage once (request 1357), which gives the
 * quota, the WeChat authorization flag, an expiry tip and intro text; if that load fails the
 * screen closes. When authorized, borrowing opens a BorrowDialog for the current quota, which
 * reports back through onBorrowed and lowers the shown quota locally. Without authorization the
 * user goes through a WeChat auth request whose EventBus reply is posted to the authorize endpoint
 * (request 1358), and success flips the flag and the label. Other rows open pledge or record lists
 * inside FragmentHolderActivity, or show the intro.
 */
package com.pelnotia.gamebox.ui.user;

import okhttp3.Call;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.FragmentHolderActivity;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.EventBusHelper;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.ui.dialog.BorrowDialog;
import com.pelnotia.gamebox.ui.dialog.TipDialog;
import com.pelnotia.gamebox.user.UserManager;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BorrowMoneyActivity extends TitleActivity implements BorrowDialog.OnBorrowListener
{
    /**
     * Never negative after request 1357, because a missing or negative loan_quota is stored as 0.
     */
    private int quota;
    /**
     * True only when wechat_authorized is 1 or request 1358 has succeeded; it decides whether the
     * borrow dialog opens.
     */
    private boolean authorized;
    private String loanIntro;

    /**
     * Looked up in onCreate before the first request, so showLoanInfo and the 1358 branch can
     * style it.
     */
    private TextView authTextView;


    private void loadLoanHomepage() {
        HttpRequest request = getRequestHelper();
        request.setAppPhpPath("dia_vip/getLoanHomepage");
        request.setRequestId(1357);
        request.setRequestType(0);
        request.setLoadingView(getLoadingView());
        request.execute(this);
    }

    /**
     * When authorized, uses the has-auth text in heavy gray, otherwise the get-auth text in the
     * main colour; the 1358 success branch applies the same styling.
     */
    private void showLoanInfo(String expiresTip) {
        setViewValue(R.id.tv_hi_user, getString(R.string.tip_hi_x, UserManager.getUser().nickname));
        setViewValue(R.id.tv_quota, getString(R.string._yuan, String.valueOf(quota)));

        if (authorized) {
            authTextView.setText(R.string.has_auth);
            authTextView.setTextColor(getResources().getColor(R.color.font_heavy_gray));
        }
        else {
            authTextView.setText(R.string.get_auth);
            authTextView.setTextColor(getResources().getColor(R.color.color_main));
        }

        setViewValue(R.id.tv_expires_tip, expiresTip);
    }

    private void startWechatAuth() {
        IWXAPI wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        if (!wxapi.isWXAppInstalled()) {
            ToastUtils.showResText(R.string.tip_wechat_not_install);
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The current time is appended so each state value differs.
        req.state = "com.example.gamebox.wechat.login_" + System.currentTimeMillis();
        wxapi.sendReq(req);
    }

    @Override
    public void onRequestError(int requestId, ApiResponse response, Call callback, Exception error) {
        super.onRequestError(requestId, response, callback, error);
        // A failed 1357 closes the screen after the base class has handled the error; a failed
        // 1358 leaves it open.
        if (requestId == 1357) finish();
    }

    @Override
    public void onBorrowed(int amount) {
        // Adjusts only the local figure, with no reload; for example, a quota of 500 and a borrow
        // of 200 shows 300.
        quota -= amount;
        setViewValue(R.id.tv_quota, getString(R.string._yuan, String.valueOf(quota)));
    }

    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_borrow_now: // 立即借款
                // The dialog receives the current quota; an unauthorized user instead gets a tip
                // whose right button starts WeChat auth.
                if (authorized) {
                    BorrowDialog dialog = BorrowDialog.newInstance(quota);
                    dialog.setListener(this);
                    dialog.showSelf();
                }
                else {
                    TipDialog.Builder builder = TipDialog.newBuilder();
                    builder.setContentRes(R.string.tip_account_not_bind);
                    builder.setRightListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startWechatAuth();
                        }
                    });
                    builder.show();
                }
                break;

            case R.id.tv_get_auth: // 获取授权
                // Ignored once authorized.
                if (authorized) return;
                startWechatAuth();
                break;

            case R.id.tv_my_pledge: // 我的质押
                FragmentHolderActivity.Builder builder = FragmentHolderActivity.builder(this);
                builder.setFragment(MyPledgeFragment.class);
                builder.setTitleRes(R.string.my_pledge);
                builder.start();
                break;

            case R.id.tv_borrow_rcord: // 借款记录
                FragmentHolderActivity.Builder builder2 = FragmentHolderActivity.builder(this);
                builder2.setFragment(BorrowRecordFragment.class);
                builder2.setTitleRes(R.string.borrow_record);
                builder2.start();
                break;

            case R.id.tv_hi_user: // 说明
                // The intro dialog appears only when the server sent non-empty intro text.
                if (CommonUtils.isNotEmpty(loanIntro)) {
                    TipDialog.Builder builder3 = TipDialog.newBuilder();
                    builder3.setContent(loanIntro);
                    builder3.setLeftText("");
                    builder3.show();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_borrow_money);

        titleBar.setTitle(R.string.borrow_money);
        EventBusHelper.register(this);

        authTextView = (TextView) findView(R.id.tv_get_auth);
        loadLoanHomepage();
    }

    @Override
    public void onRequestSuccess(int requestId, ApiResponse response, Call callback) {
        super.onRequestSuccess(requestId, response, callback);

        if (requestId == 1357) {
            // 获取借款首页信息
            quota = response.optInt("data.loan_quota", -1);
            // The -1 defaults make missing fields fall back: a missing quota becomes 0 below, and
            // a missing flag means not authorized.
            authorized = response.optInt("data.wechat_authorized", -1) == 1;
            String tip = response.optString("data.surplus_day", "");
            loanIntro = response.optString("data.loan_intro", "");
            // Example: a loan_quota of -1, or none at all, shows 0 yuan.
            if (quota < 0) quota = 0;
            showLoanInfo(tip);
        }
        else if (requestId == 1358) {
            // 获取微信授权
            authorized = true;
            ToastUtils.showResText(R.string.has_auth);
            authTextView.setText(R.string.has_auth);
            authTextView.setTextColor(getResources().getColor(R.color.font_heavy_gray));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void wxLoginRet(SendAuth.Resp resp) {
        // Only a successful auth (errCode 0) posts the code; this request sets no loading view.
        if (0 == resp.errCode) {
            HttpRequest request = getRequestHelper();
            request.setAppPhpPath("third_party_auth/wechatAuthorize");
            request.setRequestId(1358);
            request.addParam("code", resp.code);
            request.execute(this);
        }
    }
}
