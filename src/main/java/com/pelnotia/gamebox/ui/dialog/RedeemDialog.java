/*
 * Runs a three-step redeem flow inside one dialog box: the user types an amount capped at the
 * quota, picks a payment method, then sees a success page. The step field drives both buttons:
 * submit moves forward or finishes, and goBack reverses the first move or closes. Each page change
 * slides boxRoot off screen, swaps the visible views in the animation-end callback, then slides
 * the box back in from the opposite side. Step 1 sends the redeem request, and its success hands
 * the returned order to PayManager. The move to step 2 happens only when a CircleEvent with what 0
 * arrives over EventBus.
 */
package com.pelnotia.gamebox.ui.dialog;

import android.animation.Animator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.Group;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseDialogFragment;
import com.pelnotia.gamebox.base.listener.AnimatorEndListener;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.EventBusHelper;
import com.pelnotia.gamebox.base.util.ResourceUtils;
import com.pelnotia.gamebox.base.util.StringUtils;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.base.util.ViewUtils;
import com.pelnotia.gamebox.event.CircleEvent;
import com.pelnotia.gamebox.helper.CoinUtils;
import com.pelnotia.gamebox.helper.MathUtils;
import com.pelnotia.gamebox.helper.PayManager;
import okhttp3.Call;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class RedeemDialog extends BaseDialogFragment implements View.OnClickListener, HttpRequest.Callback
{
    private RadioGroup payWayGroup;
    private RadioButton alipayButton;
    private View boxRoot;
    private TextView titleText, successText, outdateTip;
    private Group redeemGroup;
    private EditText amountEdit;
    private Button nextButton;

    // 0: input amount, 1: choose pay way, 2: redeem succeeded
    private int step = 0, quota;
    /**
     * Expiry in seconds since the epoch; onViewCreated compares it with currentTimeMillis / 1000.
     */
    private long expires;
    /**
     * Set once when the view is created. When true, the amount page shows a tip based on the typed
     * amount, and goBack restores that tip on the way back to step 0.
     */
    private boolean outdated;

    private HttpRequest request;
    private OnRedeemListener listener;

    /**
     * The values travel in the arguments bundle, so onCreate reads them back even after the system
     * recreates the fragment.
     */
    public static RedeemDialog newInstance(int quota, long expires)
    {
        RedeemDialog dialog = new RedeemDialog();
        Bundle args = new Bundle();
        args.putInt("quota", quota);
        args.putLong("expires", expires);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Acts on the next button by step: case 0 starts the slide to the pay-way page, case 1 posts
     * the redeem order, and case 2 closes the dialog and notifies the listener.
     */
    private void submit()
    {
        switch (step)
        {
            case 0:
                // Slides the box left off screen. Only when that finishes does step become 1 and
                // the content swap, so the swap is never seen on screen.
                boxRoot.animate().setDuration(200).translationX(-ViewUtils.screenWidth).setListener(new AnimatorEndListener()
                {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        super.onAnimationEnd(animation);
                        step = 1;

                        redeemGroup.setVisibility(View.INVISIBLE);
                        payWayGroup.setVisibility(View.VISIBLE);
                        outdateTip.setVisibility(View.GONE);
                        titleText.setText(R.string.tip_choose_pay_way);
                        // Parking the box one screen width to the right before animating to 0
                        // makes the new page enter from the right, mirroring the exit to the left.
                        boxRoot.setTranslationX(ViewUtils.screenWidth);
                        boxRoot.animate().setDuration(200).translationX(0).setListener(null).start();
                    }
                }).start();
                break;
            case 1:
                request.setAppPhpPath("dia_vip/redeem");
                request.setRequestId(1362);
                // pay_way is 1 when the Alipay button is checked and 2 in every other case.
                request.addParam("pay_way", alipayButton.isChecked() ? 1 : 2);
                // The amount is sent as the raw text. The watcher has already clamped it to quota,
                // and it disables the button whenever the text is not a positive number.
                request.addParam("redeem_amount", amountEdit.getText().toString());
                request.addParam("expires_in", expires);
                // This dialog receives both outcomes; the callbacks do not check the request id
                // because this is the only request the dialog sends.
                request.execute(this);
                break;
            case 2:
                dismiss();
                if (listener != null)
                {
                    listener.onComplete();
                }
        }
    }

    /**
     * Back-arrow behaviour: from step 1 it reverses the slide, so the amount page comes in from
     * the left. From step 0 or 2 it closes the dialog, calling onComplete only after a successful
     * redeem.
     */
    private void goBack()
    {
        if (step == 1)
        {
            boxRoot.animate().setDuration(200).translationX(ViewUtils.screenWidth).setListener(new AnimatorEndListener()
                    {
                        @Override
                        public void onAnimationEnd(Animator animation)
                        {
                            super.onAnimationEnd(animation);
                            step = 0;
                            redeemGroup.setVisibility(View.VISIBLE);
                            payWayGroup.setVisibility(View.GONE);
                            // Step 1 hid the tip, so it is shown again for an outdated redeem,
                            // with whatever text the watcher last set.
                            outdateTip.setVisibility(outdated ? View.VISIBLE : View.GONE);
                            titleText.setText(R.string.tip_input_redeem_count);
                            boxRoot.setTranslationX(-ViewUtils.screenWidth);
                            boxRoot.animate().setDuration(200).translationX(0).setListener(null).start();
                        }
                    }).start();
        } else
        {
            dismiss();
            if (step == 2 && listener != null)
            {
                listener.onComplete();
            }
        }
    }

    public RedeemDialog setOnRedeemListener(OnRedeemListener listener)
    {
        this.listener = listener;
        return this;
    }

    @Override
    public void onRequestError(int requestId, ApiResponse response, Call callback, Exception e)
    {
        // A failed redeem request only shows the server error; the dialog stays on step 1 so the
        // user can try again.
        response.showErrorToast();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without arguments there is no quota or expiry to work with, so the dialog reports a data
        // error and closes. EventBus registration happens only when arguments are present.
        if (getArguments() != null)
        {
            quota = getArguments().getInt("quota");
            expires = getArguments().getLong("expires");
            // Negative quotas become 0 (for example -5 becomes 0), so the watcher's clamp never
            // writes a negative number into the field.
            quota = Math.max(0, quota);
            EventBusHelper.register(this);
        } else
        {
            ToastUtils.showResText(R.string.tip_data_error);
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.dlg_redeem, container, false);
    }

    /**
     * Overridden with an empty body, so no window layout is applied here.
     */
    @Override
    public void setWindowLayout(Window window)
    {
    }

    @Override
    public void onDestroyView()
    {
        if (request != null)
        {
            // Cancels requests still pending on this dialog's HttpRequest before its views are
            // released.
            request.cancelAll();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy()
    {
        // Pairs with the register call in onCreate.
        EventBusHelper.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Not cancelable, so the back key and outside taps do nothing; the dialog closes only
        // through goBack or through submit in step 2.
        setCancelable(false);
        findViewAndClick(R.id.iv_back, this);
        nextButton = findViewAndClick(R.id.btn_next, this);

        amountEdit = findView(R.id.edt_amount);
        TextView quotaText = findView(R.id.tv_quota);
        redeemGroup = findView(R.id.group);
        payWayGroup = findView(R.id.rg_pay_way);
        alipayButton = findView(R.id.rb_alipay);
        titleText = findView(R.id.tv_borrow_title);
        successText = findView(R.id.tv_redeem_success);
        outdateTip = findView(R.id.tv_outdate_tip);
        boxRoot = findView(R.id.box_root);

        // Example: with expires 1700 and a clock reading 1700 s, 1700 >= 1700 makes the redeem
        // count as outdated. The value is not recomputed while the dialog stays open.
        outdated = System.currentTimeMillis() / 1000 >= expires;
        amountEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Empty or unparseable text yields -1 and takes the same non-positive branch as 0.
                int amount = StringUtils.parseIntOrDefault(s.toString(), -1);
                if (amount <= 0)
                {
                    nextButton.setEnabled(false);
                    if (outdated) outdateTip.setVisibility(View.GONE);
                    return;
                }
                nextButton.setEnabled(true);

                if (outdated)
                {
                    outdateTip.setVisibility(View.VISIBLE);
                    // For an outdated redeem the tip shows 95% of the typed amount, for example
                    // 200 becomes 190, formatted by CoinUtils.
                    outdateTip.setText(ResourceUtils.getFormattedString(R.string.tip_dvip_outdate_redeem, CoinUtils.format(MathUtils.multiply(amount, 0.95))));
                }

                // Clamping rewrites the text, which runs this watcher again with the quota value.
                // Example: with quota 50, typing 80 becomes "50" with the cursor after both
                // digits, and the second pass refreshes the tip with 50 × 0.95 = 47.5. With quota
                // 0 the rewrite gives "0", which disables the button.
                if (amount > quota)
                {
                    amountEdit.setText(String.valueOf(quota));
                    amountEdit.setSelection(String.valueOf(quota).length());
                }
            }
        });
        quotaText.setText(ResourceUtils.getFormattedString(R.string.can_redeem_, quota));

        // Created after the loading view exists and reused by every submit in step 1.
        request = new HttpRequest();
        request.setLoadingView(findView(R.id.box_loading));
        ViewUtils.showKeyboard(amountEdit);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_back:
                goBack();
                break;
            case R.id.btn_next:
                submit();
                break;
        }
    }

    /**
     * Moves to the success page when a CircleEvent with what 0 is delivered on the main thread;
     * other values are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayEvent(CircleEvent event)
    {
        if (event.what == 0)
        {
            boxRoot.animate().setDuration(200).translationX(-ViewUtils.screenWidth).setListener(new AnimatorEndListener()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    super.onAnimationEnd(animation);
                    step = 2;
                    redeemGroup.setVisibility(View.INVISIBLE);
                    payWayGroup.setVisibility(View.GONE);
                    titleText.setText(R.string.redeem_success);
                    // The next button now reads "complete", and submit in step 2 dismisses the
                    // dialog and calls onComplete.
                    nextButton.setText(R.string.complete);
                    successText.setVisibility(View.VISIBLE);
                    boxRoot.setTranslationX(ViewUtils.screenWidth);
                    boxRoot.animate().setDuration(200).translationX(0).setListener(null).start();
                }
            }).start();
        }
    }

    @Override
    public void onRequestSuccess(int requestId, ApiResponse response, Call callback)
    {
        // A missing out_trade_no falls back to an empty string rather than null.
        String outTradeNo = response.optString("data.out_trade_no", "");

        // Alipay is given the order string from data.orderInfo, while the WeChat branch is given
        // the whole data object.
        if (alipayButton.isChecked())
        {
            PayManager.payWithAlipay(getActivity(), outTradeNo, response.optString("data.orderInfo", null));
        } else
        {
            PayManager.payWechat(getActivity(), outTradeNo, response.getDataObject());
        }
    }

    /**
     * Notified when the user leaves the success page, through either the next button or the back
     * arrow.
     */
    public interface OnRedeemListener
    {
        void onComplete();
    }
}
