/*
 * Shows another user's circle profile and that user's posts. onCreate calls initData, which reads
 * uid and an optional nickname from the intent and titles the page with the nickname. It then
 * calls requestHomePage and adds a PrivateDynamicListFragment for the same uid. When the profile
 * request succeeds, bindHomePage fills in the avatar, name, sex icon, signature and id. It also
 * reveals the send-red-packet button and makes the id row clickable. Those click targets become
 * active only after that response arrives.
 */
package com.pelnotia.gamebox.ui.circle;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.account.AppCache;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.StringUtils;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.ui.redpacket.SendRedPacketActivity;

import okhttp3.Call;

/**
 * <b>功能描述：</b>他的圈子主页信息
 */

public class HisCircleHomePageActivity extends TitleActivity implements View.OnClickListener {
    /**
     * Comes from the intent first. bindHomePage keeps this value when the response has no
     * data.nickname.
     */
    private String nickName;

    private TextView userNameView;
    private TextView aidouIdView;
    /**
     * Defaults to -1 when no "uid" extra is present. The profile request and the post fragment
     * both use it.
     */
    private int      uid;

    private void initData() {
        uid = getIntent().getIntExtra("uid", -1);
        nickName = getIntent().getStringExtra("nickName");

        if (CommonUtils.isNotEmpty(nickName)) {
            // The title is set only when a nickname was passed in. start() passes none, so the
            // title stays unchanged on that path.
            titleBar.titleText.setText(getResources().getString(R.string.circle_his_homepage, nickName));
        }
    }

    private void requestHomePage() {
        HttpRequest request = getRequestHelper();
        request.setAppPhpPath("CirclePublish/getHomePageInfo");
        request.setRequestId(0x44f);
        request.setRequestType(0);
        request.addParam("uid", uid);
        request.execute(this);
    }

    private void bindHomePage(ApiResponse response) {
        if (response == null) {
            return;
        }
        // Passes the current nickName as the fallback, so a missing field keeps the name from the
        // intent.
        nickName = response.optString("data.nickname", nickName);
        String headImg = response.optString("data.head_img", "");
        int sex = response.optInt("data.sex", 0);
        String aidouId = response.optString("data.number", "");
        String signature = response.optString("data.signature", "");

        // The button is shown and given its listener only once profile data has arrived.
        showView(R.id.tv_send_red_packet);
        findViewAndClick(R.id.tv_send_red_packet, this);

        setViewValue(R.id.img_head, headImg);
        // An empty signature is replaced with the tip_no_set_signature string.
        setViewValue(R.id.tv_signature, CommonUtils.isNotEmpty(signature) ? signature : R.string.tip_no_set_signature);

        userNameView = findView(R.id.tv_user_name);
        userNameView.setText(nickName);
        // 0 selects the male icon. Every other value, including an unknown one, selects the female
        // icon.
        if (0 == sex) {
            userNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_circle_male, 0);
        } else {
            userNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_circle_female, 0);
        }

        aidouIdView = findView(R.id.tv_aidou_id);
        aidouIdView.setText(aidouId);
        // The id row becomes clickable here, after aidouIdView has been found and filled in.
        findViewAndClick(R.id.ll_aidou_id, this);
    }

    public static void start(int uid) {
        Bundle bundle = new Bundle();
        bundle.putInt("uid", uid);
        CommonUtils.startActivityFromTop(HisCircleHomePageActivity.class, bundle);
    }

    public static void startWithNickName(int uid, String nickName) {
        Bundle bundle = new Bundle();
        bundle.putInt("uid", uid);
        bundle.putString("nickName", nickName);
        CommonUtils.startActivityFromTop(HisCircleHomePageActivity.class, bundle);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_aidou_id://复制爱豆号
                StringUtils.copyToClipboard(aidouIdView.getText().toString().trim());
                break;
            case R.id.tv_send_red_packet://发红包
                // Users who are not verified get a toast and never reach the red-packet screen.
                if (!AppCache.getAppCache().isVerified()) {
                    ToastUtils.showResText(R.string.tip_is_not_authentic_phone_for_redpacket);
                    return;
                }
                // The red-packet screen is given the displayed id text, not the uid.
                SendRedPacketActivity.launch(aidouIdView.getText().toString().trim());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_private_circle_home_page);

        initData();
        // initData must run first so that uid is set before the request and the fragment use it.
        requestHomePage();

        // 添加fragment
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.frag_dynamic, PrivateDynamicListFragment.newInstanceForUser(uid));
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onRequestSuccess(int requestId, ApiResponse response, Call callback) {
        if (0x44f == requestId) {
            bindHomePage(response);
        }
    }
}
