/*
 * Edits one profile field, chosen by the title string resource passed in the extras: modify_sex
 * shows the sex radio group, signature or any other id shows the text box. Both are filled from
 * the cached user in onCreate. The title bar's save button sends user/edit_info with one
 * parameter, and a successful answer is merged into the cached user before the screen closes.
 */
package com.pelnotia.gamebox.ui.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.bean.UserInfo;
import com.pelnotia.gamebox.user.UserManager;

import okhttp3.Call;

/**
 * 修改昵称、性别或个性签名。标题资源决定编辑哪一项，保存后更新缓存的用户
 */
public class EditNickAndSexActivity extends TitleActivity implements View.OnClickListener {
    private int titleId;
    private EditText valueEdit;
    private RadioButton maleRadio;

    /**
     * @param titleId modify_nick, modify_sex 或 signature
     */
    public static void start(int titleId) {
        Bundle bundle = new Bundle();
        bundle.putInt("titleId", titleId);
        CommonUtils.startActivityFromTop(EditNickAndSexActivity.class, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_edit_nick_and_sex);

        // Without the extra this defaults to modify_nick; any id other than modify_sex and
        // signature edits the nickname.
        titleId = getIntent().getIntExtra("titleId", R.string.modify_nick);
        titleBar.setTitle(titleId);
        titleBar.setRightText(R.string.save);
        titleBar.setRightClickListener(this);

        UserInfo user = UserManager.getUser();
        valueEdit = findView(R.id.edt_value);
        maleRadio = findView(R.id.rb_male);
        if (titleId == R.string.modify_sex) {
            hideView(R.id.edt_value);
            showView(R.id.rg_sex);
            // If the cached sex is neither male nor female, both buttons start unchecked.
            maleRadio.setChecked(user.sex == UserInfo.SEX_MALE);
            ((RadioButton) findView(R.id.rb_female)).setChecked(user.sex == UserInfo.SEX_FEMALE);
        } else {
            valueEdit.setText(titleId == R.string.signature ? user.signature : user.nickname);
            // Puts the cursor after the existing text.
            valueEdit.setSelection(valueEdit.length());
        }
    }

    @Override
    public void onClick(View v) {
        HttpRequest request = getRequestHelper();
        request.setAppPhpPath("user/edit_info");
        request.setRequestId(1009);
        if (titleId == R.string.modify_sex) {
            // Female is sent whenever male is unchecked, so a user whose buttons both started
            // unchecked saves female.
            request.addParam("sex", maleRadio.isChecked() ? UserInfo.SEX_MALE : UserInfo.SEX_FEMALE);
        } else {
            // The text is trimmed before sending; this method does not check for an empty value.
            request.addParam(titleId == R.string.signature ? "signature" : "nickname", valueEdit.getText().toString().trim());
        }
        request.setLoadingView(showLoading());
        request.execute(this);
    }

    @Override
    public void onRequestSuccess(int requestId, ApiResponse response, Call callback) {
        // When no user data comes back, the cache is left as it was, but the success toast and
        // finish still follow.
        UserInfo info = response.parseData(UserInfo.class);
        if (info != null) {
            UserInfo user = UserManager.getUser();
            user.updateNickAndSex(info);
            // The signature is copied separately, after updateNickAndSex.
            user.signature = info.signature;
            // Writes the merged user back so other screens read the new values.
            UserManager.setUser(user);
        }
        ToastUtils.showResText(R.string.save_success);
        finish();
    }
}
