/*
 * Unlocks part of the user's locked coin balance in the flexible mode. Creation registers the
 * screen on the event bus and loads the lock wallet (request 1142). The wallet data drives the
 * total, the banner and activity texts, and the cap on the amount field. Unlocking is a chain:
 * confirmUnlock checks the amount and opens a pay dialog with the activity's unlock rate. The
 * payment result comes back as a UserEvent carrying an order number, which is confirmed with
 * request 1145; the local balance is then reduced and a success dialog shown.
 */
package com.pelnotia.gamebox.ui.coin;

import okhttp3.Call;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.common.EventMessage;
import com.pelnotia.gamebox.base.listener.SimpleTextWatcher;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.EventBusHelper;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.base.view.VImageView;
import com.pelnotia.gamebox.bean.LockCoinActivityInfo;
import com.pelnotia.gamebox.bean.LockCoinInfo;
import com.pelnotia.gamebox.bean.UnLockSuccessInfo;
import com.pelnotia.gamebox.event.UserEvent;
import com.pelnotia.gamebox.event.VideoEvent;
import com.pelnotia.gamebox.ui.common.WebViewActivity;
import com.pelnotia.gamebox.ui.dialog.FlexibleUnlockPayDialog;
import com.pelnotia.gamebox.ui.dialog.FlexibleUnlockSuccessDialog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 灵活解锁我的解锁币
 */
public class FlexibleUnlockCoinActivity extends TitleActivity implements View.OnClickListener {

    private CheckBox ruleCheckBox;
    private TextView ruleText;
    private VImageView bannerView;

    private TextView unlockButton;

    private EditText coinInput;

    /**
     * Last loaded wallet, null until request 1142 succeeds. Its lock_balance is reduced in place
     * after each confirmed unlock, so the cap and "all" use the new amount.
     */
    private LockCoinInfo lockCoinInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_flexible_unlock_coin);
        EventBusHelper.register(this);
        titleBar.setTitle(R.string.flexible_unlock);
        initViews();
        requestLockWallet();
    }

    private void initViews() {
        ruleCheckBox = (CheckBox) findView(R.id.cb_rule);
        ruleText = (TextView) findViewAndClick(R.id.tv_rule, this);
        ruleText.setText(Html.fromHtml(getString(R.string.flexible_unlock_coin_rule)));

        unlockButton = (TextView) findViewAndClick(R.id.tv_unlock, this);

        bannerView = (VImageView) findView(R.id.img_banner);

        findViewAndClick(R.id.tv_all, this);

        coinInput = (EditText) findView(R.id.edt_coin);
        coinInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (CommonUtils.isEmpty(coinInput.getText().toString())) {
                    return;
                }
                // The text is trimmed and parsed as an int. With a lock_balance of 500, typing 600
                // is replaced by 500 and the cursor moves to the end. The replacement fires this
                // watcher again, but 500 is no longer above the limit, so it stops there.
                int currentInput = Integer.valueOf(coinInput.getText().toString().trim());
                if (lockCoinInfo != null && currentInput > lockCoinInfo.lock_balance) {
                    coinInput.setText(String.valueOf(lockCoinInfo.lock_balance));
                    coinInput.setSelection(coinInput.length());
                }
            }
        });
    }

    private void requestLockWallet() {
        HttpRequest http = getRequestHelper();
        http.setAppPhpPath("coin/getMyLockWallet");
        http.setRequestId(1142);
        http.addParam("unlock_type", LockCoinInfo.TYPE_UNLOCK_FLEXIBLE);
        http.setLoadingView(showLoading());
        http.setShowLoading(true);
        http.setRequestType(0);
        http.execute(this);
    }

    private void showLockInfo() {
        if (lockCoinInfo == null) {
            return;
        }
        setViewValue(R.id.tv_lock_total_coin, String.valueOf(lockCoinInfo.lock_balance));


        // Any status other than the normal one disables unlocking. The normal status leaves the
        // button as the layout set it.
        if (LockCoinInfo.STATUS_UNLOCK_NORMAL != lockCoinInfo.activity_status) {
            unlockButton.setEnabled(false);
        }

        LockCoinActivityInfo unlockActivity = lockCoinInfo.activity_info;
        if (unlockActivity == null) {
            return;
        }
        // The banner is shown only when an address is given. The time text is always set, and the
        // content, when present, is rendered as HTML.
        if (CommonUtils.isNotEmpty(unlockActivity.banner)) {
            bannerView.setVisibility(View.VISIBLE);
            bannerView.load(lockCoinInfo.activity_info.banner);
        }
        setViewValue(R.id.tv_time, getString(R.string.unlock_activty_time, lockCoinInfo.activity_info.activity_time));
        if (CommonUtils.isNotEmpty(lockCoinInfo.activity_info.content)) {
            setViewValue(R.id.tv_content, Html.fromHtml(lockCoinInfo.activity_info.content));
        }
    }

    @Override
    public void onRequestError(int requestId, ApiResponse response, Call callBack, Exception e) {
        super.onRequestError(requestId, response, callBack, e);
        // Request 1145 shows loading by hand, so loading is hidden here for every failure. A
        // failed wallet load also closes the screen, since nothing can be unlocked without it.
        setLoadingVisible(false);
        if (1142 == requestId) {
            finish();
        }
    }

    @Override
    public void onRequestSuccess(int requestId, ApiResponse response, Call callBack) {
        switch (requestId) {
            case 1142:
                setLoadingVisible(false);
                lockCoinInfo = response.parseData(LockCoinInfo.class);
                showLockInfo();
                break;
            case 1145:
                setLoadingVisible(false);
                // The field is cleared before parsing, so a response without unlock info still
                // leaves it empty and then shows no dialog.
                coinInput.setText("");
                UnLockSuccessInfo unLockSuccessInfo = response.parseData(UnLockSuccessInfo.class);
                if (unLockSuccessInfo == null) {
                    return;
                }
                if (lockCoinInfo != null) {
                    // Subtracts in place: a balance of 1000 with 300 unlocked shows and keeps 700.
                    // The VideoEvent with what 4 carries the unlocked amount to other subscribers.
                    setViewValue(R.id.tv_lock_total_coin, String.valueOf(lockCoinInfo.lock_balance -= unLockSuccessInfo.unlock_coin));

                    EventMessage msg = new VideoEvent();
                    msg.setWhat(4);
                    msg.setObj(unLockSuccessInfo.unlock_coin);
                    msg.post();
                }
                FlexibleUnlockSuccessDialog.newInstance(unLockSuccessInfo).showSelf();
                break;
        }
    }

    /**
     * 点击事件
     *
     * @param v 点击的View
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_rule:
                WebViewActivity.openUrlWithTitle("", "https://appsite.example/app.php/task/task_flexible");
                break;
            case R.id.tv_all:
                if (lockCoinInfo == null) {
                    return;
                }
                coinInput.setText(String.valueOf(lockCoinInfo.lock_balance));
                coinInput.setSelection(coinInput.length());
                break;
            case R.id.tv_unlock:
                confirmUnlock();
                break;
        }
    }

    /**
     * 打开支付密码弹窗
     */
    private void confirmUnlock() {
        // The order of checks matters: an empty field is caught before Integer.valueOf runs. The
        // amount must be a positive multiple of 100. For example, 250 fails (remainder 50), 90
        // fails (below 100) and 300 passes.
        final boolean condition = coinInput.length() == 0 || 100 > Integer.valueOf(coinInput.getText().toString().trim()) ||
                Integer.valueOf(coinInput.getText().toString().trim()) % 100 != 0;
        if (condition) {
            ToastUtils.showResText(R.string.tip_input_unlock_coin);
            return;
        }
        if (!ruleCheckBox.isChecked()) {
            ToastUtils.showResText(R.string.tip_flexible_unlock_coin_rule);
            return;
        }
        // Without the activity info there is no unlock rate for the dialog, so the click does
        // nothing.
        if (lockCoinInfo == null || lockCoinInfo.activity_info == null) {
            return;
        }
        // unlock_per is a string, parsed as a float and handed to the dialog along with the
        // amount.
        FlexibleUnlockPayDialog dialog = FlexibleUnlockPayDialog.newInstance(Integer.valueOf(coinInput.getText().toString().trim()),
                Float.parseFloat(lockCoinInfo.activity_info.unlock_per));
        dialog.setListener(new FlexibleUnlockPayDialog.OnInsufficientBalanceListener() {
            @Override
            public void onInsufficientBalance() {
                // On insufficient balance the amount is cleared and the wallet reloaded, which
                // shows the loading view again.
                if (coinInput != null) {
                    coinInput.setText("");
                }
                requestLockWallet();
            }
        });
        dialog.showSelf();
    }

    /**
     * Delivered on the main thread. Only what 0 is handled, and its object must be the pay order
     * number string; empty values are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnlockPayEvent(UserEvent event) {
        if (event.what == 0) {
            String payOrderNumber = (String) event.getObj();
            if (CommonUtils.isNotEmpty(payOrderNumber)) {
                // Loading is shown by hand because this request sets no loading view. Both request
                // handlers hide it again.
                setLoadingVisible(true);
                HttpRequest http = getRequestHelper();
                http.setAppPhpPath("coin/payCallBack");
                http.setRequestId(1145);
                http.addParam("pay_order_number", payOrderNumber);
                http.execute(this);
            }
        }
    }
}
