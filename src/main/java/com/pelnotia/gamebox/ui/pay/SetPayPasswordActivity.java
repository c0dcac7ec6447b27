/*
 * Sets a pay password from two matching entries on a PayPsdEditView. The first entry must pass
 * PayManager.isNotSequential and is then used as the compare password for a confirmation entry. A
 * match sends request 1040 with the code, ID card number and password when launched by
 * openForForgetPassword. Otherwise it sends request 1037 with the password alone. Any success sets
 * paypass_set to 1 on the current user, writes it back through UserCache, and finishes.
 */
package com.pelnotia.gamebox.ui.pay;

import android.os.Bundle;
import android.view.View;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.account.UserCache;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.base.util.ViewUtils;
import com.pelnotia.gamebox.bean.UserInfo;
import com.pelnotia.gamebox.helper.PayManager;
import com.pelnotia.gamebox.ui.dialog.TipDialog;
import com.pelnotia.gamebox.user.UserManager;
import com.pelnotia.gamebox.view.PayPsdEditView;

import okhttp3.Call;

public class SetPayPasswordActivity extends TitleActivity implements PayPsdEditView.InputListener {
    private PayPsdEditView passwordEdit;

    /**
     * The code and ID number from the verification screen travel as extras, and the
     * isForForgetPassword flag picks the endpoint in onPasswordMatched.
     */
    public static void openForForgetPassword(String checkCode, String idCardNumber) {
        Bundle bundle = new Bundle();
        bundle.putString("checkCode", checkCode);
        bundle.putString("idCardNumber", idCardNumber);
        bundle.putBoolean("isForForgetPassword", true);
        CommonUtils.startActivityFromTop(SetPayPasswordActivity.class, bundle);
    }

    @Override
    public void onRequestError(int id, ApiResponse response, Call callback, Exception e) {
        // The same dialog serves both request ids: left leaves the screen, right resubmits the
        // entry still held in the view.
        TipDialog.Builder builder = TipDialog.newBuilder();
        builder.setContent(response.message);
        builder.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        builder.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPasswordMatched(passwordEdit.getPasswordString());
            }
        });
        builder.show();
    }

    @Override
    public void onPasswordMismatch(String p1, String p2) {
        TipDialog.Builder builder = TipDialog.newBuilder();
        builder.setContentRes(R.string.tip_2password_diff);
        builder.setLeftText("");
        builder.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setViewValue(R.id.tv_tip, getString(R.string.tip_input_pay_password));
                passwordEdit.setComparePassword(null);
                passwordEdit.clear();
            }
        });
        builder.show();
    }

    @Override
    public void onPasswordMatched(String password) {
        ViewUtils.hideKeyboard(passwordEdit);
        Bundle bundle = getIntent().getExtras();
        // Without extras, or without the flag, getBoolean returns false and the plain set endpoint
        // is used.
        if (bundle != null && bundle.getBoolean("isForForgetPassword")) {
            HttpRequest request = getRequestHelper();
            request.setAppPhpPath("user/forget_pay_password");
            request.setRequestId(1040);
            // Both branches show a loading view while their request runs.
            request.setLoadingView(showLoading());
            request.addParam("v_code", bundle.getString("checkCode"));
            request.addParam("idcard", bundle.getString("idCardNumber"));
            request.addParam("pay_password", password);
            request.execute(this);
        } else {
            HttpRequest request = getRequestHelper();
            request.setAppPhpPath("user/set_pay_password");
            request.setRequestId(1037);
            request.setLoadingView(showLoading());
            request.addParam("pay_password", password);
            request.execute(this);
        }

    }

    @Override
    public void onBackPressed() {
        ViewUtils.hideKeyboard(passwordEdit);
        TipDialog.Builder builder = TipDialog.newBuilder();
        builder.setContentRes(R.string.tip_pay_password_unset);
        builder.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        builder.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtils.showKeyboard(passwordEdit);
            }
        });
        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_set_pay_password);
        titleBar.setTitle(R.string.set_pay_password);
        passwordEdit = (PayPsdEditView) findView(R.id.edt_pay_password);
        passwordEdit.setInputListener(this);
        ViewUtils.showKeyboard(passwordEdit);
    }

    @Override
    public void onRequestSuccess(int id, ApiResponse response, Call callback) {
        // Success is handled the same for 1037 and 1040, because both leave the account with a pay
        // password.
        ToastUtils.showResText(R.string.setting_success);
        UserInfo user = UserManager.getUser();
        // Setting the flag on the cached user and saving it lets code that reads paypass_set see
        // the new state without a refetch.
        user.paypass_set = 1;
        UserCache.getUserCache().setUserInfo(user);
        finish();
    }

    @Override
    public void onPasswordComplete(String password) {
        // A rejected entry keeps the first-entry prompt, and the dialog's confirm clears the view.
        if (PayManager.isNotSequential(password)) {
            setViewValue(R.id.tv_tip, getString(R.string.tip_input_password_again));
            passwordEdit.setComparePassword(password);
            // Clearing after setting the compare password readies the view for the confirmation
            // entry.
            passwordEdit.clear();
        } else {
            TipDialog.Builder builder = TipDialog.newBuilder();
            builder.setContentRes(R.string.tip_pay_password_to_simple);
            builder.setLeftText("");
            builder.setRightListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    passwordEdit.clear();
                }
            });
            builder.show();
        }
    }
}
