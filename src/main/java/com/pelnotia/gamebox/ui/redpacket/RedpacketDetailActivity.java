/*
 * Displays one red packet in one of two modes chosen by the intent's "type" extra. Type 1, the
 * default and what launchWithInfo produces, fills the header from a parcelled
 * DismantlRedPacketInfo, and falls back to the other mode if that extra is absent. Any other type,
 * as sent by launch, reads the packet number from "no", requests its detail from
 * "red_packet/detail" under request id 1071, and embeds a RedpacketGotListFragment listing who
 * took it. The response comes back by id through onRequestSuccess to bindDetail.
 */
package com.pelnotia.gamebox.ui.redpacket;

import okhttp3.Call;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.bean.DismantlRedPacketInfo;
import com.pelnotia.gamebox.bean.RedPacketDetailInfo;

public class RedpacketDetailActivity extends TitleActivity {

    /**
     * Mirrors the "type" extra read in onCreate: 1 means bind from the passed info, anything else
     * means fetch the detail and show the taken list.
     */
    private int type = 1;
    /**
     * Set only in showGotList and read by requestDetail, so showGotList must assign it before the
     * request is built.
     */
    private String redPacketNo;

    private void bindIntentInfo() {
        Bundle bundle = getIntent().getExtras();
        DismantlRedPacketInfo info = bundle != null ? (DismantlRedPacketInfo) bundle.getParcelable("info") : null;
        if (info != null) {
            setViewValue(R.id.iv_icon, info.icon);
            // The circle-qualified sender text is used only when both circle name and number are
            // non-empty; otherwise the plain nickname and user number form is shown.
            if (CommonUtils.isEmpty(info.circle_name) || CommonUtils.isEmpty(info.circle_number))
                setViewValue(R.id.tv_sender, getString(R.string.redpacket_from_x, info.nickname, info.user_number));
            else
                setViewValue(R.id.tv_sender, getString(R.string.redpacket_from_x_circle, info.circle_name, info.circle_number, info.nickname, info.user_number));
            setViewValue(R.id.tv_msg, info.message);
            setViewValue(R.id.tv_coin, info.amount);
        } else {
            // Type 1 without an "info" extra still shows content by switching to the number-based
            // path.
            showGotList();
        }
    }

    private void showGotList() {
        String no = getIntent().getStringExtra("no");
        redPacketNo = no;

        requestDetail();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.records_got_content, RedpacketGotListFragment.newInstance(no));
        transaction.commit();
    }

    private void requestDetail() {
        // An empty or missing number skips the network call, but showGotList still adds the taken
        // list fragment with that value.
        if (CommonUtils.isEmpty(redPacketNo)) {
            return;
        }
        HttpRequest request = getRequestHelper();
        request.setAppPhpPath("red_packet/detail");
        request.setRequestId(1071);
        request.addParam("no", redPacketNo);
        request.execute(this);
    }

    private void bindDetail(RedPacketDetailInfo info) {
        if (null == info) {
            return;
        }
        setViewValue(R.id.iv_icon, info.icon);
        if (CommonUtils.isEmpty(info.circle_name) || CommonUtils.isEmpty(info.circle_number)) {
            setViewValue(R.id.tv_sender, getString(R.string.redpacket_from_x, info.nickname, info.user_number));
        } else {
            setViewValue(R.id.tv_sender, getString(R.string.redpacket_from_x_circle, info.circle_name, info.circle_number, info.nickname, info.user_number));
        }
        setViewValue(R.id.tv_msg, info.message);
        // The amount is a string compared with "0" literally: exactly "0" hides both the coin text
        // and the got tip, while any other text is shown as it is.
        if (!"0".equals(info.amount)) {
            setViewValue(R.id.tv_coin, info.amount);
        } else {
            hideView(R.id.tv_coin);
            hideView(R.id.tv_tip_redpacket_got);
        }

        // The status line keeps its layout's default visibility unless the server sends non-empty
        // status_text.
        if (!CommonUtils.isEmpty(info.status_text)) {
            showView(R.id.tv_redpacket_detail);
            setViewValue(R.id.tv_redpacket_detail, info.status_text);
        }
    }

    /**
     * Puts no "type" extra, so onCreate falls back to 1 and binds from the info.
     */
    public static void launchWithInfo(DismantlRedPacketInfo info) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("info", info);
        CommonUtils.startActivityFromTop(RedpacketDetailActivity.class, bundle);
    }

    /**
     * Passing 1 with only a number still reaches the list path, because bindIntentInfo finds no
     * info and falls back to showGotList.
     */
    public static void launch(String no, int type) {
        Bundle bundle = new Bundle();
        bundle.putString("no", no);
        bundle.putInt("type", type);
        CommonUtils.startActivityFromTop(RedpacketDetailActivity.class, bundle);
    }

    @Override
    public void onRequestError(int requestId, ApiResponse response, Call callback, Exception exception) {
        super.onRequestError(requestId, response, callback, exception);
    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of calling the superclass handler.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_redpacket_detail);
        type = getIntent().getIntExtra("type", 1);
        // -1 is the ARGB int 0xFFFFFFFF, opaque white.
        titleBar.setColor(-1);
        resetTitleBar();
        if (1 == type) {
            titleBar.setTitle(R.string.red_pack);
            bindIntentInfo();
        } else {
            titleBar.setTitle(R.string.red_pack_detail);
            showGotList();
        }
    }

    @Override
    public void onRequestSuccess(int requestId, ApiResponse response, Call callback) {
        switch (requestId) {
            case 1071:
                // Only id 1071 is handled; a null parse result is ignored by bindDetail.
                bindDetail(response.parseData(RedPacketDetailInfo.class));
                break;
        }
    }
}
