/*
 * Shows the nickname and account of the user from UserManager; tapping tv_go asks EntryActivity to
 * finish the entry.
 */
package com.pelnotia.gamebox.opensdk.ui;

import android.os.Bundle;
import android.view.View;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseFragment;
import com.pelnotia.gamebox.bean.UserInfo;
import com.pelnotia.gamebox.opensdk.EntryActivity;
import com.pelnotia.gamebox.user.UserManager;

/**
 * 游戏登录提示：显示当前登录的账号，确认后把登录结果交回游戏
 */
public class LoginTipsFragment extends BaseFragment implements View.OnClickListener {

    @Override
    protected int getLayoutRes() {
        return R.layout.frag_sdk_login_tips;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getUser must not return null here, because both fields are read from it directly.
        UserInfo user = UserManager.getUser();
        setViewValue(R.id.tv_nickname, user.nickname);
        setViewValue(R.id.tv_account, user.account);
        findViewAndClick(R.id.tv_go, this);
    }

    /**
     * tv_go is the only registered view. The host must be an EntryActivity or the cast throws.
     */
    @Override
    public void onClick(View v) {
        ((EntryActivity) getActivity()).finishEntry();
    }
}
