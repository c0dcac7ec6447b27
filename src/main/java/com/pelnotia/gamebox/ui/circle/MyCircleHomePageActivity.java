/*
 * Shows the logged-in user's own circle profile from the cached UserManager user: avatar,
 * nickname, signature and id. It also shows that user's posts in a PrivateDynamicListFragment. It
 * reuses the same layout as the other-user profile page but needs no network request for the
 * header, because all the header data comes from UserManager.getUser().
 */
package com.pelnotia.gamebox.ui.circle;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.StringUtils;
import com.pelnotia.gamebox.user.UserManager;

/**
 * <b>功能描述：</b>我的圈子主页
 */

public class MyCircleHomePageActivity extends TitleActivity {

    private TextView aidouIdView;

    private void initViews() {
        setViewValue(R.id.img_head, UserManager.getUser().head_img);
        setViewValue(R.id.tv_user_name, UserManager.getUser().nickname);
        String signature = UserManager.getUser().signature;
        // An empty signature is replaced with the tip_no_set_signature string.
        setViewValue(R.id.tv_signature, CommonUtils.isNotEmpty(signature) ? signature : R.string.tip_no_set_signature);

        // Tapping the id copies its trimmed text to the clipboard. The listener reads aidouIdView
        // when clicked, after the text below has been set.
        aidouIdView = findViewAndClick(R.id.tv_aidou_id, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringUtils.copyToClipboard(aidouIdView.getText().toString().trim());
            }
        });
        aidouIdView.setText(UserManager.getUser().user_number);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_private_circle_home_page);

        titleBar.setTitle(R.string.circle_my_homepage);

        initViews();

        // 添加fragment
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Shows the posts for the current user's id, which goes into the same frag_dynamic
        // container the other-user page uses.
        ft.add(R.id.frag_dynamic, PrivateDynamicListFragment.newInstanceForUser(UserManager.getUserId()));
        ft.commitAllowingStateLoss();
    }
}
