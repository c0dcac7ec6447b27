/*
 * Changes the pay password in three entries on one PayPsdEditView. The first complete entry is
 * checked as the current password by request 1038; on success it is kept in originalPassword and
 * the prompt asks for a new one. The new entry must differ from the old and pass
 * PayManager.isNotSequential. It then becomes the compare password for a confirmation entry, and
 * the view reports a match or mismatch. A match sends old and new passwords as request 1039.
 * Failures open TipDialogs that retry, leave, or switch to the forgot-password flow.
 */
package com.pelnotia.gamebox.ui.pay;

import android.os.Bundle;
import android.view.View;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.base.util.ViewUtils;
import com.pelnotia.gamebox.helper.PayManager;
import com.pelnotia.gamebox.ui.dialog.TipDialog;
import com.pelnotia.gamebox.view.PayPsdEditView;

import okhttp3.Call;

public class ModifyPayPasswordActivity extends TitleActivity implements PayPsdEditView.InputListener {
    private PayPsdEditView passwordEdit;
    private String originalPassword;

    @Override
    public void onRequestError(int id, final ApiResponse response, Call callback, Exception e) {
        switch (id) {
            case 1038:
                TipDialog.Builder builder = TipDialog.newBuilder();
                builder.setContent(response.message);
                builder.setLeftText(response.code == 2058 ? "" : getString(R.string.retry_later));
                builder.setRightText(getString(response.code == 2058 ? R.string.confirm : R.string.forget_password));
                builder.setRightListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (response.code == 2058) {
                            passwordEdit.clear();
                            ViewUtils.showKeyboard(passwordEdit);
                        } else {
                            CommonUtils.startActivityFromTop(ForgetPayPasswordActivity.class);
                            finish();
                        }
                    }
                });
                builder.show();
                break;

            case 1039:
                TipDialog.Builder builder1 = TipDialog.newBuilder();
                builder1.setContent(response.message);
                // For a 1039 failure, the left button leaves the screen and the right one
                // resubmits.
                builder1.setLeftListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                builder1.setRightListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This resubmits whatever the view holds now; onPasswordMatched does not
                        // clear the view, so that is the confirmed new password.
                        onPasswordMatched(passwordEdit.getPasswordString());
                    }
                });
                builder1.show();
                break;
        }
    }

    @Override
    public void onPasswordMismatch(String p1, String p2) {
        TipDialog.Builder builder = TipDialog.newBuilder();
        builder.setContentRes(R.string.tip_2password_diff);
        builder.setLeftText("");
        builder.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setViewValue(R.id.tv_tip, getString(R.string.tip_input_pay_password_new));
                passwordEdit.setComparePassword(null);
                passwordEdit.clear();
            }
        });
        builder.show();
    }

    @Override
    public void onPasswordMatched(String password) {
        ViewUtils.hideKeyboard(passwordEdit);
        HttpRequest request = getRequestHelper();
        request.setAppPhpPath("user/modify_pay_password");
        request.setRequestId(1039);
        // originalPassword is set here, because a compare password is only set after the 1038
        // check succeeds.
        request.addParam("pay_password", originalPassword);
        request.addParam("new_pay_password", password);
        request.execute(this);
    }

    @Override
    public void onBackPressed() {
        ViewUtils.hideKeyboard(passwordEdit);
        // Back opens a confirmation instead of leaving at once: the left button returns to typing,
        // and the right one finishes.
        TipDialog.Builder builder = TipDialog.newBuilder();
        builder.setContentRes(R.string.tip_pay_password_unmodify);
        builder.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtils.showKeyboard(passwordEdit);
            }
        });
        builder.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_set_pay_password);
        titleBar.setTitle(R.string.modify_pay_password);
        setViewValue(R.id.tv_tip, R.string.tip_input_pay_password_old);
        passwordEdit = (PayPsdEditView) findView(R.id.edt_pay_password);
        passwordEdit.setInputListener(this);
        ViewUtils.showKeyboard(passwordEdit);
    }

    @Override
    public void onRequestSuccess(int id, ApiResponse response, Call callback) {
        switch (id) {
            case 1038:
                // The old password is taken from the view, which still holds the entry that was
                // sent, and is cleared only on the next line.
                originalPassword = passwordEdit.getPasswordString();
                passwordEdit.clear();
                setViewValue(R.id.tv_tip, R.string.tip_input_pay_password_new);
                ViewUtils.showKeyboard(passwordEdit);
                break;

            case 1039:
                ToastUtils.showResText(R.string.modify_password_success);
                finish();
                break;
        }
    }

    @Override
    public void onPasswordComplete(String password) {
        // First entry verifies the current password, later entries set the new one
        if (originalPassword == null) {
            ViewUtils.hideKeyboard(passwordEdit);
            HttpRequest request = getRequestHelper();
            request.setAppPhpPath("user/check_pay_password");
            request.setRequestId(1038);
            request.setLoadingView(getLoadingView());
            request.addParam("pay_password", password);
            request.execute(this);
        } else {
            // A new password equal to the old is rejected, and clearing keeps the user on the
            // new-password step.
            if (originalPassword.equals(password)) {
                TipDialog.Builder builder = TipDialog.newBuilder();
                builder.setContentRes(R.string.tip_2pay_password_same);
                builder.setLeftText("");
                builder.setRightListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        passwordEdit.clear();
                    }
                });
                builder.show();
            } else {
                if (PayManager.isNotSequential(password)) {
                    setViewValue(R.id.tv_tip, getString(R.string.tip_input_password_again));
                    // Setting a compare password makes the view check the next entry against this
                    // one and call onPasswordMatched or onPasswordMismatch.
                    passwordEdit.setComparePassword(password);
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
    }
}
