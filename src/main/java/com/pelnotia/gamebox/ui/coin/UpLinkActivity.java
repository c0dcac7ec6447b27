/*
 * Transfers coins from the in-app balance to an external wallet address using an uplink code. On
 * start it asks for the countdown (1135); while the returned countdown is above one second, a
 * panel showing the opening time and a live countdown covers the form. Typing a code of at least
 * 32 characters queries how many coins it allows (1125). The amount field is capped at the smaller
 * of that allowance and the balance, and the send button is enabled only when the address,
 * allowance, amount and rule checkbox are all set. Sending validates the address and account
 * state, asks for the pay password, then submits the transfer (1126).
 */
package com.pelnotia.gamebox.ui.coin;

import okhttp3.Call;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseActivity;
import com.pelnotia.gamebox.base.FragmentHolderActivity;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.listener.SimpleTextWatcher;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.EventBusHelper;
import com.pelnotia.gamebox.base.util.StringUtils;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.bean.UserInfo;
import com.pelnotia.gamebox.event.VideoEvent;
import com.pelnotia.gamebox.helper.Base58;
import com.pelnotia.gamebox.helper.CoinUtils;
import com.pelnotia.gamebox.helper.TimeFormatter;
import com.pelnotia.gamebox.ui.common.WebViewActivity;
import com.pelnotia.gamebox.ui.dialog.InputPayPasswordDialog;
import com.pelnotia.gamebox.ui.dialog.TipDialog;
import com.pelnotia.gamebox.ui.pay.SetPayPasswordActivity;
import com.pelnotia.gamebox.ui.user.RealnameRecognizeActivity;
import com.pelnotia.gamebox.user.UserManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UpLinkActivity extends BaseActivity implements View.OnClickListener {

    private EditText edtWalletAddress;
    private EditText edtUplinkCode;
    private EditText edtCoinNums;
    private CheckBox cbRule;
    private Button btnSend;
    private View boxGettingCoin;
    private TextView tvCanUplinkCoin;
    /**
     * Kept so that onDestroy can cancel it.
     */
    private CountDownTimer countDownTimer;

    /**
     * 钱包余额
     */
    private int coinBalance;
    /**
     * 上链码可上链的币数
     */
    private int availableUplinkCoin;

    /**
     * 输入的上链数量
     */
    private int inputCoinAmount;
    /**
     * Built on first use in submitUplink and reused afterwards.
     */
    private InputPayPasswordDialog payPasswordDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_up_link);
        initStatusBarView(findView(R.id.status_bar));
        EventBusHelper.register(this);
        initViews();
        loadCountDown();
    }

    private void initViews() {
        UserInfo user = UserManager.getUser();
        if (user != null) {
            // The converted balance is cast to int, so any fraction is dropped; together with
            // availableUplinkCoin it caps the amount field.
            coinBalance = (int) CoinUtils.coinToAmount(user.bgcc_balance);
            setViewValue(R.id.tv_coin, CoinUtils.formatCoin(user.bgcc_balance));
        }

        edtWalletAddress = findView(R.id.edt_wallet_address);
        edtUplinkCode = findView(R.id.edt_uplink_code);
        edtCoinNums = findView(R.id.edt_coin_nums);
        boxGettingCoin = findView(R.id.box_geting_upling_coin);
        tvCanUplinkCoin = findView(R.id.tv_can_uplink_coin);
        btnSend = findViewAndClick(R.id.btn_send, this);
        cbRule = findView(R.id.cb_rule);
        TextView tvRule = findViewAndClick(R.id.tv_rule, this);
        tvRule.setText(Html.fromHtml(getString(R.string.read_uplink_rule)));

        // The checkbox sets the button only when the address, allowance and amount are all valid;
        // otherwise it leaves the button's state unchanged.
        cbRule.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (edtWalletAddress.length() > 0 && availableUplinkCoin > 0 && inputCoinAmount > 0)
                    btnSend.setEnabled(isChecked);
            }
        });

        edtWalletAddress.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0 && availableUplinkCoin > 0 && inputCoinAmount > 0) {
                    btnSend.setEnabled(cbRule.isChecked());
                } else {
                    btnSend.setEnabled(false);
                }
            }
        });
        edtUplinkCode.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Each change to a code of 32 or more characters starts a new allowance query. A
                // shorter code resets the allowance (only when its label was shown) and disables
                // sending.
                if (s.length() >= 32) {
                    queryUplinkCodeCoin();
                } else {
                    if (tvCanUplinkCoin.getVisibility() == View.VISIBLE) {
                        availableUplinkCoin = 0;
                        tvCanUplinkCoin.setVisibility(View.GONE);
                    }
                    btnSend.setEnabled(false);
                }
            }
        });

        // 通过上链码获取可上链的数量后，
        // 若该上链码可上链的币数 = 0，则不可输入上链币数。
        // 若该上链码可上链的币数 > 0，则可以输入。
        edtCoinNums.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus is sent back to the code field until a full code with a non-zero allowance
                // is known.
                if (hasFocus && (edtUplinkCode.length() < 32 || availableUplinkCoin == 0)) {
                    ToastUtils.showResText(R.string.tip_input_full_uplink_code);
                    edtUplinkCode.requestFocus();
                }
            }
        });

        edtCoinNums.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    try {
                        String inputAmount = s.toString();
                        // Text that cannot be parsed counts as 0. Example: with balance 500,
                        // allowance 300 and input 450, max is 300, so the field is rewritten to
                        // 300 with the cursor at the end. That setText runs this watcher again,
                        // which now finds 300 within range.
                        inputCoinAmount = StringUtils.parseIntOrDefault(inputAmount, 0);
                        int max = Math.min(coinBalance, availableUplinkCoin);
                        String newAmount = String.valueOf(max);
                        if (inputCoinAmount > max) {
                            inputCoinAmount = max;
                            edtCoinNums.setText(newAmount);
                            edtCoinNums.setSelection(newAmount.length());
                        }
                        // A zero or negative amount clears the field and disables sending;
                        // clearing re-enters this watcher through the empty-text branch.
                        if (inputCoinAmount <= 0) {
                            edtCoinNums.setText("");
                            btnSend.setEnabled(false);
                        } else if (edtWalletAddress.length() > 0) {
                            btnSend.setEnabled(cbRule.isChecked());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        edtCoinNums.setText("");
                        btnSend.setEnabled(false);
                    }
                } else {
                    btnSend.setEnabled(false);
                }
            }
        });


    }


    private void loadCountDown() {
        // Loading stays visible until the countdown reply arrives; an error reply closes the
        // screen.
        setLoadingVisible(true);
        HttpRequest request = getRequestHelper();
        request.setAppPhpPath("link_code/count_down");
        request.setRequestId(1135);
        request.execute(this);
    }

    private void showCountDown(long openTime, long countDown) {
        // The countdown is the CountDownTimer length in milliseconds, so 1000 or less shows no
        // panel at all.
        if (countDown <= 1000) return;
        View box = findView(R.id.box_count_down);
        // The panel lives in a ViewStub and is inflated only the first time; later calls find the
        // inflated box and reuse it.
        if (box == null) {
            box = ((ViewStub) findView(R.id.vs_count_down)).inflate();
        }
        // Its confirm button goes to onClick, which leaves the screen.
        box.findViewById(R.id.btn_confirm).setOnClickListener(this);
        TextView tvOpenTime = box.findViewById(R.id.tv_open_time);
        TextView tvCountDown = box.findViewById(R.id.tv_count_down);
        tvOpenTime.setText(Html.fromHtml(getString(R.string.tip_uplink_open_time, new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.getDefault()).format(new Date(openTime)))));
        countDownTimer = new CountDownTimer(countDown, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                tvCountDown.setText(TimeFormatter.formatDuration(millisUntilFinished));
                // Hides the panel on the last sub-second tick as well as in onFinish.
                if (millisUntilFinished < 1000) hideView(R.id.box_count_down);
            }

            @Override
            public void onFinish() {
                hideView(R.id.box_count_down);
            }
        };
        countDownTimer.start();
    }

    private void queryUplinkCodeCoin() {
        // Codes shorter than 32 characters are never sent. The loading box stays visible until the
        // reply or the error handler hides it.
        if (edtUplinkCode.length() < 32) return;
        boxGettingCoin.setVisibility(View.VISIBLE);
        HttpRequest request = getRequestHelper();
        request.setAppPhpPath("link_code/can_upper_chain_num");
        request.setRequestId(1125);
        request.addParam("linkcode", edtUplinkCode.getText().toString().trim());
        request.execute(this);
    }

    @Override
    public void onRequestSuccess(int requestId, ApiResponse response, Call callback) {
        switch (requestId) {
            case 1135: // 获取上链倒计时
                showCountDown(response.optLong("data.opening_time", 0), response.optLong("data.second", 0));
                setLoadingVisible(false);
                break;
            case 1125: // 查询上链码可上链币数
                // The reply's data is the allowance; a missing value counts as 0 and shows the
                // used-code hint.
                availableUplinkCoin = response.optInt("data", 0);
                tvCanUplinkCoin.setVisibility(View.VISIBLE);
                if (availableUplinkCoin <= 0) {
                    tvCanUplinkCoin.setText(R.string.tip_uplink_code_used);
                } else {
                    tvCanUplinkCoin.setText(Html.fromHtml(getString(R.string.can_uplink_x_coin, availableUplinkCoin)));
                }
                // A typed amount above the new cap is rewritten. For example, 400 typed with
                // balance 500 and allowance 100 becomes 100, and the amount watcher then updates
                // inputCoinAmount.
                int maxAmount = Math.min(coinBalance, availableUplinkCoin);
                if (edtCoinNums.length() > 0 && inputCoinAmount > maxAmount) {
                    edtCoinNums.setText(String.valueOf(maxAmount));
                    edtCoinNums.setSelection(edtCoinNums.length());
                }
                boxGettingCoin.setVisibility(View.GONE);
                break;
            case 1126: // 上链
                // Loading stays up for one second before the success toast and the screen closing.
                edtCoinNums.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setLoadingVisible(false);
                        ToastUtils.showResText(R.string.tip_operation_success);
                        finish();
                    }
                }, 1000);
                break;
        }
    }

    @Override
    public void onRequestError(int requestId, ApiResponse response, Call callback, Exception e) {
        switch (requestId) {
            // A failed countdown query shows the error and closes the screen.
            case 1135:
                setLoadingVisible(false);
                response.showErrorToast();
                finish();
                break;
            case 1125: // 查询上链码可上链币数
                response.showErrorToast();
                boxGettingCoin.setVisibility(View.GONE);
                break;
            case 1126:
                setLoadingVisible(false);
                // For code 2058 the server message is shown and submitUplink runs again, which
                // re-checks the inputs and reopens the same password dialog.
                if (response.code == 2058) {
                    response.showMessageToast();
                    submitUplink();
                } else {
                    response.showErrorToast();
                }
                break;
        }
    }

    private void submitUplink() {
        String address = edtWalletAddress.getText().toString().trim();
        // The address must start with A and pass the Base58 check, the same rules the wallet
        // address editor applies.
        if (!address.startsWith("A")) {
            ToastUtils.showResText(R.string.tip_wallet_address_startswith_A);
            return;
        }

        if (!Base58.isValid(address)) {
            ToastUtils.showResText(R.string.tip_wallet_address_err);
            return;
        }

        UserInfo user = UserManager.getUser();
        // A user whose identity is not recognized gets a dialog leading to the real-name screen
        // instead of continuing.
        if (user.age_status != UserInfo.STATE_RECOGNIZED) {
            TipDialog.Builder b = TipDialog.newBuilder();
            b.setContentRes(R.string.tip_idcard_unrecognize);
            b.setRightListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtils.startActivityFromTop(RealnameRecognizeActivity.class);
                }
            });
            b.show();
            return;
        }

        // When no pay password is set (paypass_set is not 1), a dialog offers the screen that sets
        // one.
        if (user.paypass_set != 1) {
            TipDialog.Builder b = TipDialog.newBuilder();
            b.setContentRes(R.string.tip_to_set_pay_pwd);
            b.setRightListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtils.startActivityFromTop(SetPayPasswordActivity.class);
                }
            });
            b.show();
            return;
        }

        if (payPasswordDialog == null) {
            InputPayPasswordDialog.PayPasswordDialogBuilder b = InputPayPasswordDialog.builder();
            // The listener reads the address, code and amount from the fields when the password is
            // entered, so edits made after the dialog was built are still sent.
            b.setListener(new InputPayPasswordDialog.PayPasswordListener() {
                @Override
                public void onPasswordEntered(String password) {
                    setLoadingVisible(true);
                    HttpRequest request = getRequestHelper();
                    request.setAppPhpPath("link_code/upper_chain");
                    request.setRequestId(1126);
                    request.addParam("address", edtWalletAddress.getText().toString().trim());
                    request.addParam("linkcode", edtUplinkCode.getText().toString().trim());
                    // The amount sent is the field text, which the watchers have already clamped
                    // to the cap.
                    request.addParam("amount", edtCoinNums.getText().toString().trim());
                    request.addParam("pay_password", password);
                    request.execute(UpLinkActivity.this);
                }
            });
            payPasswordDialog = b.build();
        }
        payPasswordDialog.showSelf();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUserEvent(VideoEvent event) {
        // Only what 1 events refresh the balance; the amount cap uses the new coinBalance from the
        // next edit on.
        if (event.what == 1) {
            UserInfo user = UserManager.getUser();
            if (user != null) {
                coinBalance = (int) CoinUtils.coinToAmount(user.bgcc_balance);
                setViewValue(R.id.tv_coin, CoinUtils.formatCoin(user.bgcc_balance));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 8756 is the request code used when tv_wallet opens the wallet address picker. Its
        // walletAddress extra fills the address field, with the cursor at the end.
        if (resultCode == RESULT_OK && requestCode == 8756 && data != null) {
            String address = data.getStringExtra("walletAddress");
            edtWalletAddress.setText(address);
            edtWalletAddress.setSelection(address.length());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both the title back button and the countdown panel's confirm button leave the
            // screen.
            case R.id.tv_title_left:
            case R.id.btn_confirm:
                onBackPressed();
                break;
            case R.id.btn_send:
                submitUplink();
                break;
            case R.id.tv_rule:
                WebViewActivity.openUrlWithTitle(null, "https://portal.example/app.php/task/lianmianze");
                break;
            case R.id.tv_wallet:
                FragmentHolderActivity.Builder b = FragmentHolderActivity.builder(this);
                b.setFragment(WalletAddressFragment.class);
                b.setTitleRes(R.string.wallet_address_manage);
                b.startForResult(8756);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks for a fresh balance each time the screen returns to the foreground.
        CoinUtils.refreshBalance(getRequestHelper());
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onTick from updating views of a destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

}
