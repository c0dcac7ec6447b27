/*
 * Shows a circle's icon, name, member count and post count, and lets the user apply to join it.
 * onCreate reads circleId and closes the screen right away if the value is missing or not
 * positive. Otherwise it fetches circle/info (request 0x43b) with a loading view. onClick sends
 * circle_apply/apply (request 0x434). On success it toasts and finishes; on failure it shows the
 * server message for three specific codes.
 */
package com.pelnotia.gamebox.ui.circle;

import android.os.Bundle;
import android.view.View;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.bean.CircleDetailInfo;

import okhttp3.Call;

/**
 * <b>功能描述：</b>加入圈子
 */
public class JoinCircleActivity extends TitleActivity {

    /**
     * A value of 0 or less makes onCreate finish before any request is sent.
     */
    private int circleId;


    private void requestCircleInfo() {
        HttpRequest request = getRequestHelper();
        request.setAppPhpPath("circle/info");
        request.setRequestId(0x43b);
        // Uses the loading view returned by showLoading for the info request.
        request.setLoadingView(showLoading());
        request.addParam("id", circleId);
        request.execute(this);
    }

    private void showCircleInfo(CircleDetailInfo circleInfo) {
        setViewValue(R.id.iv_icon, circleInfo.icon);
        setViewValue(R.id.tv_name, circleInfo.name);
        // The counts are ints, so they are turned into strings before display.
        setViewValue(R.id.tv_people_num, String.valueOf(circleInfo.people_number));
        setViewValue(R.id.tv_post_num, String.valueOf(circleInfo.post_number));
    }

    public static void start(int circleId) {
        Bundle bundle = new Bundle();
        bundle.putInt("circleId", circleId);
        CommonUtils.startActivityFromTop(JoinCircleActivity.class, bundle);
    }

    @Override
    public void onRequestError(int requestId, ApiResponse response, Call callback, Exception e) {
        // Only failures of the apply request get a message here. Info-request failures, and apply
        // codes other than the three listed, show nothing.
        if (0x434 == requestId) {
            int code = response.getCode();
            switch (code) {
                case 2081:
                case 2084:
                case 2085:
                    ToastUtils.showText(response.message);
                    break;
            }
        }
    }

    /**
     * Applies for the current circleId with a loading indicator. It ignores which view was
     * clicked.
     */
    public void onClick(View view) {
        HttpRequest request = getRequestHelper();
        request.setAppPhpPath("circle_apply/apply");
        request.setRequestId(0x434);
        request.addParam("circle_id", circleId);
        request.setShowLoading(true);
        request.execute(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_join_circle);

        titleBar.setTitle(R.string.join_circle);

        circleId = getIntent().getIntExtra("circleId", -1);
        // Finishing here with a return stops requestCircleInfo from running for an invalid id.
        if (0 >= circleId) {
            finish();
            return;
        }
        requestCircleInfo();
    }

    @Override
    public void onRequestSuccess(int requestId, ApiResponse response, Call callback) {
        if (0x434 == requestId) {
            ToastUtils.showText(getString(R.string.circle_apply_success));
            finish();
        }else if (0x43b == requestId) {
            CircleDetailInfo circleInfo = response.parseData(CircleDetailInfo.class);
            // A response that cannot be parsed leaves the views untouched.
            if (circleInfo != null) {
                showCircleInfo(circleInfo);
            }
        }
    }
}
