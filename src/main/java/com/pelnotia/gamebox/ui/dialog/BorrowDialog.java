/*
 * Lets the user enter a loan amount up to a quota given in the arguments, checks it against the
 * current balance, and posts it to the "dia_vip/loan" path. A text watcher enables the confirm
 * button only for a positive amount that fits both the quota and the balance converted by
 * CoinUtils.coinToAmount, and offers a recharge link otherwise. After a successful request the
 * content slides out and back in showing the success message, and the confirm button turns into a
 * complete button. From then on, that button or the back icon reports borrowAmount to the
 * OnBorrowListener.
 */
package com.pelnotia.gamebox.ui.dialog;

import android.animation.Animator;
import android.os.Bundle;
import android.support.constraint.Group;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseDialogFragment;
import com.pelnotia.gamebox.base.listener.AnimatorEndListener;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.ResourceUtils;
import com.pelnotia.gamebox.base.util.StringUtils;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.base.util.ViewUtils;
import com.pelnotia.gamebox.helper.CoinUtils;
import com.pelnotia.gamebox.ui.coin.BuyCoinActivity;
import com.pelnotia.gamebox.user.UserManager;

import okhttp3.Call;

/**
 * <br> ClassName:   BorrowDialog
 * <br> Description: 贷款弹窗
 */
public class BorrowDialog extends BaseDialogFragment implements View.OnClickListener, HttpRequest.Callback {

    /**
     * onCreate reads the quota back from the bundle; with no arguments it shows a data-error toast
     * and dismisses.
     */
    public static BorrowDialog newInstance(int quota) {
        BorrowDialog dialog = new BorrowDialog();
        Bundle args = new Bundle();
        args.putInt("quota", quota);
        dialog.setArguments(args);
        return dialog;
    }

    private EditText amountInput;
    private TextView quotaText;
    private TextView rechargeText;
    private TextView toBigText;
    private TextView successText;
    private Group contentGroup;
    private View contentBox;
    private Button confirmButton;

    private int quota;
    /**
     * Parsed from the input when the request is sent and reported to the listener after success;
     * it becomes 0 if the text does not parse.
     */
    private int borrowAmount;
    private HttpRequest httpRequest;
    private OnBorrowListener listener;

    public BorrowDialog setListener(OnBorrowListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Left empty without calling super, so this dialog applies no window layout of its own.
     */
    @Override
    public void setWindowLayout(Window window) {
    }

    @Override
    public void onRequestError(int requestId, ApiResponse response, Call requestCallback, Exception e) {
        // A failed request only shows the response's error toast; the input view stays, so the
        // user can send again.
        response.showErrorToast();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            quota = getArguments().getInt("quota");
        } else {
            ToastUtils.showResText(R.string.tip_data_error);
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dlg_borrow, container, false);
    }

    @Override
    public void onDestroy() {
        // httpRequest stays null if the view was never created; otherwise pending requests are
        // cancelled before the fragment is destroyed.
        if (httpRequest != null) {
            httpRequest.cancelAll();
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().setCanceledOnTouchOutside(false);
        findViewAndClick(R.id.iv_back, this);
        confirmButton = (Button) findViewAndClick(R.id.btn_next, this);
        rechargeText = (TextView) findViewAndClick(R.id.tv_recharge, this);
        amountInput = (EditText) findView(R.id.edt_amount);
        quotaText = (TextView) findView(R.id.tv_quota);
        toBigText = (TextView) findView(R.id.tv_to_big);
        successText = (TextView) findView(R.id.tv_borrow_success);
        contentGroup = (Group) findView(R.id.group);
        contentBox = findView(R.id.box_root);

        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty or non-numeric text parses to -1, and like 0 it disables the button.
                int input = StringUtils.parseIntOrDefault(s.toString(), -1);
                if (input <= 0) {
                    confirmButton.setEnabled(false);
                    return;
                } else if (input > quota) {
                    amountInput.setText(String.valueOf(quota));
                    amountInput.setSelection(String.valueOf(quota).length());
                    return;
                }

                // 输入金额超过余额
                if (input > CoinUtils.coinToAmount(UserManager.getUser().bgcc_balance)) {
                    confirmButton.setEnabled(false);
                    quotaText.setText(ResourceUtils.getFormattedString(R.string.has_coin_, CoinUtils.formatCoin(UserManager.getUser().bgcc_balance)));
                    rechargeText.setVisibility(View.VISIBLE);
                    toBigText.setVisibility(View.VISIBLE);
                } else {
                    confirmButton.setEnabled(true);
                    quotaText.setText(ResourceUtils.getFormattedString(R.string.tip_can_use_x, quota));
                    rechargeText.setVisibility(View.GONE);
                    toBigText.setVisibility(View.GONE);
                }
            }
        });
        // Initial label before any typing; the watcher only runs after the first edit.
        quotaText.setText(ResourceUtils.getFormattedString(R.string.tip_can_use_x, quota));

        httpRequest = new HttpRequest();
        httpRequest.setLoadingView(findView(R.id.box_loading));
        ViewUtils.showKeyboard(amountInput);

        // The balance refresh goes through this dialog's request object, whose loading view was
        // set just above.
        CoinUtils.refreshBalance(httpRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Back after success reports the amount just as the complete button does.
                if (successText.getVisibility() == View.VISIBLE && listener != null) {
                    listener.onBorrowed(borrowAmount);
                }
                dismiss();
                break;
            case R.id.btn_next:
                // successText visibility doubles as the loan-done flag: once it is visible, this
                // button closes the dialog instead of sending another request.
                if (successText.getVisibility() == View.VISIBLE) {
                    if (listener != null) {
                        listener.onBorrowed(borrowAmount);
                    }
                    dismiss();
                } else {
                    ViewUtils.hideKeyboard(amountInput);
                    // Unparsable text yields 0 here, but the watcher keeps the button disabled for
                    // such input.
                    borrowAmount = StringUtils.parseIntOrDefault(amountInput.getText().toString(), 0);
                    httpRequest.setAppPhpPath("dia_vip/loan");
                    httpRequest.setRequestId(1359);
                    httpRequest.addParam("receive_account", "wechat"); //收款账号
                    httpRequest.addParam("loan_amount", borrowAmount); //贷款金额
                    httpRequest.execute(this);
                }
                break;
            case R.id.tv_recharge:
                dismiss();
                // Dismisses first, then opens BuyCoinActivity through CommonUtils.
                CommonUtils.startActivityFromTop(BuyCoinActivity.class);
                break;
        }
    }

    @Override
    public void onRequestSuccess(int requestId, ApiResponse response, Call requestCallback) {
        // 成功动画
        contentBox.animate().setDuration(200).translationX(-ViewUtils.screenWidth).setListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                contentGroup.setVisibility(View.INVISIBLE);
                successText.setVisibility(View.VISIBLE);
                confirmButton.setText(R.string.complete);
                setViewValue(R.id.tv_borrow_title, R.string.borrow_success);
                contentBox.setTranslationX(ViewUtils.screenWidth);
                // setListener(null) is needed because the view's animator keeps its listener;
                // without it, the return slide's end would rerun this swap and start the slide
                // again.
                contentBox.animate().setDuration(200).translationX(0).setListener(null).start();
            }
        }).start();
    }

    /**
     * Receives the amount that was requested, only once the success state is showing.
     */
    public interface OnBorrowListener {
        void onBorrowed(int amount);
    }
}
