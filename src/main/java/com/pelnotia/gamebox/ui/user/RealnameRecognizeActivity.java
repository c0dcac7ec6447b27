/*
 * Lets the user view and submit real-name details, a name and an ID card number, prefilled from
 * the cached user. The form is locked once the account's age_status is STATE_RECOGNIZED. onClick
 * validates both fields and stops at the first failure with a toast, then posts them. A successful
 * response merges the returned user into the cached one and closes the screen. onUsedClick opens
 * GetBackIdCardActivity.
 */
package com.pelnotia.gamebox.ui.user;

import okhttp3.Call;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.StringUtils;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.bean.UserInfo;
import com.pelnotia.gamebox.user.UserManager;

public class RealnameRecognizeActivity extends TitleActivity {
    private EditText nameInput;
    private EditText idCardInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_real_name_recognize);
        titleBar.setTitle(R.string.real_name_recognize);
        initForm();
    }

    /**
     * 实名信息表单初始化
     */
    private void initForm() {
        UserInfo userInfo = UserManager.getUser();
        // Without a cached user the screen closes before the inputs are looked up. This leaves
        // nameInput and idCardInput null.
        if (userInfo == null) {
            ToastUtils.showResText(R.string.tip_data_error);
            finish();
            return;
        }

        nameInput = findView(R.id.edt_real_name);
        idCardInput = findView(R.id.edt_idcard);
        nameInput.setText(userInfo.real_name);
        // Puts the cursor after the prefilled text.
        nameInput.setSelection(nameInput.length());
        idCardInput.setText(userInfo.idcard);
        idCardInput.setSelection(idCardInput.length());
        // 实名信息已经通过审核，不允许修改
        if (userInfo.age_status == UserInfo.STATE_RECOGNIZED) {
            nameInput.setEnabled(false);
            idCardInput.setEnabled(false);
            // With the commit button hidden, approved details cannot be resubmitted from this
            // screen.
            hideView(R.id.btn_commit);
            hideView(R.id.tv_hint);
        }
    }

    public void onClick(View v) {
        // The trimmed values are the ones both validated and sent.
        String nameStr = nameInput.getText().toString().trim();
        String idCardStr = idCardInput.getText().toString().trim();
        // Checks run in order: empty name, invalid name, empty ID, invalid ID. Only the first
        // failing check shows its toast.
        if (CommonUtils.isEmpty(nameStr)) {
            ToastUtils.showResText(R.string.tip_input_real_name);
            return;
        }
        if (!StringUtils.isValidName(nameStr)) {
            ToastUtils.showResText(R.string.tip_real_name_illegal);
            return;
        }
        if (CommonUtils.isEmpty(idCardStr)) {
            ToastUtils.showResText(R.string.tip_input_id_card_number);
            return;
        }
        if (!StringUtils.isValidIdCard(idCardStr)) {
            ToastUtils.showResText(R.string.tip_id_card_number_illegal);
            return;
        }

        HttpRequest request = getRequestHelper();
        request.setAppPhpPath("User/idcard_change");
        request.setRequestId(1013);
        // The loading view stays visible while the request runs.
        request.setLoadingView(showLoading());
        request.addParam("idcard", idCardStr);
        request.addParam("real_name", nameStr);
        request.execute(this);
    }

    @Override
    public void onRequestSuccess(int requestId, ApiResponse response, Call callback) {
        // A response that does not parse into a user counts as a failed commit, and the screen
        // stays open.
        UserInfo userInfo = response.parseData(UserInfo.class);
        if (userInfo != null) {
            ToastUtils.showResText(R.string.commit_success);
            // Merges the returned fields into the cached user object, so later reads of
            // UserManager.getUser() see the new details.
            UserManager.getUser().update(userInfo);
            finish();
        } else {
            ToastUtils.showResText(R.string.commit_fail);
        }
    }

    /**
     * 打开找回身份证页面
     */
    public void onUsedClick(View v) {
        CommonUtils.startActivityFromTop(GetBackIdCardActivity.class);
    }
}
