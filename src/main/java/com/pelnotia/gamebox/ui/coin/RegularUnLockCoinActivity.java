/*
 * Shows the user's locked coin balance and lets them unlock the free quota once, after ticking the
 * rule checkbox. Opening the screen fetches the lock wallet (request 1142); the result is kept in
 * lockCoinInfo and drawn by refreshLockInfo. Tapping the status button sends the free unlock
 * (1143). On success the quota is taken off the local balance and posted as a VideoEvent with what
 * 4, so other open instances of this screen subtract the same amount in handleUserEvent.
 */
package com.pelnotia.gamebox.ui.coin;

import okhttp3.Call;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.ActivityStack;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.common.EventMessage;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.EventBusHelper;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.base.view.VImageView;
import com.pelnotia.gamebox.bean.LockCoinActivityInfo;
import com.pelnotia.gamebox.bean.LockCoinInfo;
import com.pelnotia.gamebox.event.VideoEvent;
import com.pelnotia.gamebox.ui.common.WebViewActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RegularUnLockCoinActivity extends TitleActivity implements View.OnClickListener {

    private VImageView imgBanner;
    private CheckBox cbRule;
    private TextView tvUnlockStatus;
    private TextView tvRule;
    private LockCoinInfo lockCoinInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_regular_un_lock_coin);
        // Registered here so handleUserEvent receives VideoEvent posts on the main thread.
        EventBusHelper.register(this);

        titleBar.setTitle(R.string.regular_unlock);
        initViews();

        loadLockWallet();
    }

    private void initViews() {
        cbRule = findView(R.id.cb_rule);
        tvRule = findViewAndClick(R.id.tv_rule, this);
        tvRule.setText(Html.fromHtml(getString(R.string.regular_unlock_coin_rule)));

        tvUnlockStatus = findViewAndClick(R.id.tv_unlock_status, this);
        findViewAndClick(R.id.btn_unlock_more, this);

        imgBanner = findView(R.id.img_banner);

    }

    private void loadLockWallet() {
        HttpRequest request = getRequestHelper();
        request.setAppPhpPath("coin/getMyLockWallet");
        request.setRequestId(1142);
        // Only the free unlock type is queried; onRequestSuccess stores the reply in lockCoinInfo.
        request.addParam("unlock_type", LockCoinInfo.TYPE_UNLOCK_FREE);
        request.setLoadingView(showLoading());
        request.setShowLoading(true);
        request.setRequestType(0);
        request.execute(this);
    }

    private void refreshLockInfo() {
        // Nothing is drawn until the 1142 reply has been parsed.
        if (lockCoinInfo == null) return;
        setViewValue(R.id.tv_lock_total_coin, String.valueOf(lockCoinInfo.lock_balance));
        setViewValue(R.id.tv_current_time_unlock_coin_limit, String.valueOf(lockCoinInfo.free_quota));
        // Only the normal status leaves the button clickable. The unlocked status also restyles
        // the button as already unlocked, and any other status just disables it.
        if (LockCoinInfo.STATUS_UNLOCK_NORMAL == lockCoinInfo.activity_status) {
            tvUnlockStatus.setEnabled(true);
        } else if (LockCoinInfo.STATUS_UNLOCKED == lockCoinInfo.activity_status) {
            tvUnlockStatus.setEnabled(false);
            tvUnlockStatus.setText(R.string.unlocked_2);
            tvUnlockStatus.setTextColor(Color.parseColor("#ff833b"));
            tvUnlockStatus.setBackgroundResource(R.drawable.white_hcrect_fshape);
        } else {
            tvUnlockStatus.setEnabled(false);
        }

        LockCoinActivityInfo info = lockCoinInfo.activity_info;
        // Without activity details, the banner, time and content views keep their layout state.
        if (info == null) return;
        // The banner is shown only when its value is non-empty.
        if (CommonUtils.isNotEmpty(info.banner)) {
            imgBanner.setVisibility(View.VISIBLE);
            imgBanner.load(lockCoinInfo.activity_info.banner);
        }

        setViewValue(R.id.tv_time, getString(R.string.unlock_activty_time, lockCoinInfo.activity_info.activity_time));
        if (CommonUtils.isNotEmpty(lockCoinInfo.activity_info.content)) {
            setViewValue(R.id.tv_content,
                    Html.fromHtml(lockCoinInfo.activity_info.content));
        }

    }

    @Override
    public void onRequestSuccess(int requestId, ApiResponse response, Call callback) {
        switch (requestId) {
            case 1142: // 获取锁仓详情
                setLoadingVisible(false);
                // The parsed wallet is stored before redrawing, because refreshLockInfo reads only
                // this field.
                lockCoinInfo = response.parseData(LockCoinInfo.class);
                refreshLockInfo();
                break;
            case 1143: // 免费解锁
                ToastUtils.showText(response.message);
                setLoadingVisible(false);
                // The quota is posted before it is subtracted. For example, a balance of 50 and a
                // quota of 80 give -30, which is clamped to 0. The status is set to unlocked so
                // that a later refreshLockInfo keeps the button disabled.
                if (lockCoinInfo != null) {
                    EventMessage event = new VideoEvent();
                    event.setWhat(4);
                    event.setObj(lockCoinInfo.free_quota);
                    event.post();
                    lockCoinInfo.lock_balance -= lockCoinInfo.free_quota;
                    if (lockCoinInfo.lock_balance < 0) {
                        lockCoinInfo.lock_balance = 0;
                    }
                    setViewValue(R.id.tv_lock_total_coin, String.valueOf(lockCoinInfo.lock_balance));
                    lockCoinInfo.activity_status = LockCoinInfo.STATUS_UNLOCKED;
                }
                // The button is disabled even when lockCoinInfo is null, so the unlock cannot be
                // sent twice from this screen.
                tvUnlockStatus.setEnabled(false);
                tvUnlockStatus.setText(R.string.unlocked_2);
                tvUnlockStatus.setTextColor(Color.parseColor("#ff833b"));
                tvUnlockStatus.setBackgroundResource(R.drawable.white_hcrect_fshape);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestError(int requestId, ApiResponse response, Call callback, Exception e) {
        super.onRequestError(requestId, response, callback, e);
        setLoadingVisible(false);
        // Without the lock wallet the screen has nothing to show, so it closes.
        if (requestId == 1142) {
            finish();
        }
        // A failed unlock with code 2002 reloads the wallet, so the balance and status come from
        // the server again.
        if (requestId == 1143 && 2002 == response.code) {
            loadLockWallet();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUserEvent(VideoEvent event) {
        // The check for a different top activity skips the screen that posted the event, because
        // its 1143 handler has already subtracted the quota. Other instances subtract it here and
        // clamp at zero.
        if (4 == event.what && ActivityStack.getInstance().getTopActivity() != this && lockCoinInfo != null) {
            int coin = (int) event.getObj();
            lockCoinInfo.lock_balance -= coin;
            if (lockCoinInfo.lock_balance < 0) {
                lockCoinInfo.lock_balance = 0;
            }
            setViewValue(R.id.tv_lock_total_coin, String.valueOf(lockCoinInfo.lock_balance));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_rule:
                WebViewActivity.openUrlWithTitle("", "https://portal.example/app.php/task/task_unlock");
                break;
            case R.id.btn_unlock_more:
                CommonUtils.startActivityFromTop(FlexibleUnlockCoinActivity.class);
                break;
            case R.id.tv_unlock_status:
                // The unlock request is sent only after the rule box is ticked; otherwise a hint
                // toast is shown.
                if (!cbRule.isChecked()) {
                    ToastUtils.showResText(R.string.tip_regular_unlock_coin_rule);
                    return;
                }
                HttpRequest request = getRequestHelper();
                request.setAppPhpPath("coin/freeUnlock");
                request.setRequestId(1143);
                request.setLoadingView(showLoading());
                request.setShowLoading(true);
                request.execute(this);
                break;
            default:
                break;
        }
    }


}
