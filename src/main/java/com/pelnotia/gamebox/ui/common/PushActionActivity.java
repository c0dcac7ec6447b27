/*
 * Routes a tapped push notification to the matching screen. The payload is a JSON string under the
 * "data" extra: its "requestid" is reported through UmengEvents and its "page" value picks the
 * destination. startWithData builds that extra and launches the activity. onCreate routes once,
 * and the activity finishes whether or not routing succeeded.
 */
package com.pelnotia.gamebox.ui.common;

import android.app.Activity;
import android.os.Bundle;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.FragmentHolderActivity;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.Logger;
import com.pelnotia.gamebox.helper.UrlHelper;
import com.pelnotia.gamebox.third.UmengEvents;
import com.pelnotia.gamebox.ui.circle.CircleMsgActivity;
import com.pelnotia.gamebox.ui.circle.CircleRecordListFragment;
import com.pelnotia.gamebox.ui.coin.RegularUnLockCoinActivity;
import com.pelnotia.gamebox.ui.coupon.CouponCenterActivity;
import com.pelnotia.gamebox.ui.game.GameDetailActivity;
import com.pelnotia.gamebox.ui.redpacket.DismantlRedEnvelopeActivity;
import com.pelnotia.gamebox.ui.user.DVipActivity;
import com.pelnotia.gamebox.ui.user.DVipTryOpenActivity;
import com.pelnotia.gamebox.ui.user.MyDVipActivity;
import com.pelnotia.gamebox.user.UserManager;

import org.json.JSONObject;

/**
 * <br> ClassName:   PushActionActivity
 * <br> Description: 用户点击推送消息，转发数据到App每个页面
 */
public class PushActionActivity extends Activity {

    private void handlePushData(Bundle bundle) {
        // Any exception is caught and printed, and the activity still finishes. This covers a
        // missing "data" extra, malformed JSON, a missing "page", or a missing key read with
        // getString or getInt.
        try {
            String data = bundle.getString("data");
            Logger.info("GTIntentService", "data " + data);
            JSONObject info = new JSONObject(data);
            String action = info.getString("page");
            // optString does not throw when "requestid" is absent, so the click is still reported.
            String umPushJson = info.optString("requestid");
            UmengEvents.reportPushClick(umPushJson);
            switch (action) {
                case "web":
                    UrlHelper.handleDeepLink(this, info.getString("url"), false);
                    break;

                case "gameDetail":
                    GameDetailActivity.start(info.getInt("gameId"));
                    break;

                case "circleApply":
                    // builder is declared here but stays in scope for later cases, which is why
                    // the default branch assigns it again instead of declaring it.
                    FragmentHolderActivity.Builder builder = FragmentHolderActivity.builder(this);
                    builder.setFragment(CircleRecordListFragment.class);
                    builder.setTitleRes(R.string.record_for_applied);
                    builder.start();
                    break;

                case "circleNotice":
                    CommonUtils.startActivityFromTop(CircleMsgActivity.class);
                    break;

                case "redpacket":
                    DismantlRedEnvelopeActivity.start(info.getString("red_packet_no"));
                    break;

                // The default label sits mid-switch, but labels match regardless of order.
                // "myNotice" and any unknown page open the message list, while the cases below
                // still match their own values.
                case "myNotice":
                default:
                    builder = FragmentHolderActivity.builder(this);
                    builder.setTitleRes(R.string.my_msg);
                    builder.setFragment(MessageFragment.class);
                    builder.start();
                    break;

                case "dvip": {
                    // Logged-in DVIP users go to MyDVipActivity. Everyone else, including
                    // logged-out users, gets DVipActivity.
                    if (UserManager.isLoggedIn() && UserManager.getUser().isDvip())
                        CommonUtils.startActivityFromTop(MyDVipActivity.class);
                    else CommonUtils.startActivityFromTop(DVipActivity.class);
                }
                break;

                case "coupon_center": {
                    CommonUtils.startActivityFromTop(CouponCenterActivity.class);
                }
                break;

                case "unlock_coin": {
                    //解锁游币
                    if (UserManager.isLoggedIn())
                        CommonUtils.startActivityFromTop(RegularUnLockCoinActivity.class);
                }
                break;

                case "dvip_try":
                    if (UserManager.isLoggedIn() && UserManager.getUser().isDvip())
                        CommonUtils.startActivityFromTop(MyDVipActivity.class);
                    else CommonUtils.startActivityFromTop(DVipTryOpenActivity.class);
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    public static void startWithData(String data) {
        Bundle bundle = new Bundle();
        bundle.putString("data", data);
        CommonUtils.startActivityFromTop(PushActionActivity.class, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // With no extras there is nothing to route, so the activity closes at once.
        if (bundle == null) {
            finish();
            return;
        }
        handlePushData(bundle);
    }
}
