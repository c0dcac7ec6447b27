/*
 * Lets the user tip coins to an article: pick one of up to six preset amounts from the server or
 * type an amount, pass a payment check, enter the pay password, then send the reward. One
 * HttpRequest carries all three calls, told apart by request id: 1074 loads the presets, 1353
 * checks the amount and 1075 sends the reward. payAmount remembers the chosen amount across these
 * asynchronous steps so error tips can show it. Errors map server codes to follow-up prompts for
 * real-name verification, setting a pay password, recharging or a wrong password.
 */
package com.pelnotia.gamebox.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseDialogFragment;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.ResourceUtils;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.base.util.ViewUtils;
import com.pelnotia.gamebox.bean.RewardCoinInfo;
import com.pelnotia.gamebox.ui.pay.ForgetPayPasswordActivity;
import com.pelnotia.gamebox.ui.pay.SetPayPasswordActivity;
import com.pelnotia.gamebox.ui.user.RealnameRecognizeActivity;
import okhttp3.Call;

import java.util.List;

public class RewardDialog extends BaseDialogFragment implements HttpRequest.Callback, View.OnClickListener
{

    /**
     * Created in onViewCreated and cancelled in onDestroyView; every call reuses it with a new
     * path and request id.
     */
    private HttpRequest request;

    /**
     * Read from the arguments in onViewCreated and sent with the reward request.
     */
    private int articleId;
    /**
     * The last amount passed to requestPayCheck or showPayPasswordInput; empty until the first
     * one.
     */
    private String payAmount = "";
    /**
     * The six preset slots in layout order; slot i shows entry i of the server list.
     */
    private TextView[] coinViews = new TextView[6];
    /**
     * Kept so request callbacks can clear or dismiss the password prompt; null until the first
     * prompt is built.
     */
    private InputPayPwdForRedPacketDialog payPwdDialog;


    /**
     * Used by the system when it recreates the dialog; the article id comes back from the arguments.
     */
    public RewardDialog()
    {
    }

    /**
     * @param articleId 打赏的文章id
     */
    public RewardDialog(int articleId)
    {
        // Stored in the arguments rather than a field, because onViewCreated reads the article id
        // from there.
        Bundle args = new Bundle();
        args.putInt("articleId", articleId);
        setArguments(args);
    }

    /**
     * First paying step: remembers the amount and asks the server to check it. Success opens the
     * password prompt, and failure codes lead to the tips in onRequestError.
     */
    private void requestPayCheck(String amount)
    {
        payAmount = amount;
        request.setAppPhpPath("pay/payCheck");
        request.setRequestId(1353);
        request.addParam("amount", amount);
        request.execute(this);
    }

    private void requestRewardCoin()
    {
        request.setAppPhpPath("headline/getRewardCoin");
        request.setRequestId(1074);
        request.execute(this);
    }

    private void showRewardCoins(List<RewardCoinInfo> infoList)
    {
        // Slots are filled in list order. A slot with no matching entry is made INVISIBLE, which
        // keeps the row spacing.
        for (int i = 0; i < coinViews.length; i++)
        {
            if (CommonUtils.getOrNull(infoList, i) != null)
            {
                coinViews[i].setText(infoList.get(i).coin);
            } else
            {
                coinViews[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 输入交易密码
     */
    private void showPayPasswordInput(String amount)
    {
        payAmount = amount;
        InputPayPwdForRedPacketDialog.RedPacketDialogBuilder dialogBuilder = InputPayPwdForRedPacketDialog.builder();
        dialogBuilder.setRewardCoinValue(amount);
        dialogBuilder.setListener(new InputPayPwdForRedPacketDialog.RedPacketListener()
        {
            @Override
            public void onPasswordEntered(String password)
            {
                // The reward request uses the amount captured by this method, not the payAmount
                // field.
                request.setAppPhpPath("headline/rewardCoin");
                request.setRequestId(1075);
                request.addParam("articleId", articleId);
                request.addParam("amount", amount);
                request.addParam("pay_password", password);
                request.execute(RewardDialog.this);
            }

            // Closing the prompt does nothing more; the reward dialog stays open.
            @Override
            public void onClose()
            {
            }
        });
        payPwdDialog = dialogBuilder.buildReward();
        payPwdDialog.showSelf();
    }

    /**
     * 余额不足
     */
    private void showRechargeTip(String payAmount, String canSpent)
    {
        TipRechargeDialog.Builder builder = TipRechargeDialog.newBuilder();
        // The message shows the attempted amount through reward_coin_value.
        builder.setMessage(ResourceUtils.getFormattedString(R.string.reward_coin_value, payAmount));
        builder.show();
    }

    /**
     * 未实名认证
     */
    private void showRealNameTip()
    {
        TipDialog.Builder builder = TipDialog.newBuilder();
        builder.setContentRes(R.string.tip_to_real_name_recognize);
        builder.setLeftRes(R.string.no);
        builder.setRightRes(R.string.yes);
        builder.setRightListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CommonUtils.startActivityFromTop(RealnameRecognizeActivity.class);
            }
        });
        builder.show();
    }

    /**
     * 未设置交易密码
     */
    private void showSetPayPwdTip()
    {
        TipDialog.Builder builder = TipDialog.newBuilder();
        builder.setContentRes(R.string.tip_to_set_pay_pwd);
        builder.setLeftRes(R.string.no);
        builder.setRightRes(R.string.yes);
        builder.setRightListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CommonUtils.startActivityFromTop(SetPayPasswordActivity.class);
            }
        });
        builder.show();
    }

    @Override
    public void onRequestError(int requestId, ApiResponse response, Call callback, Exception e)
    {
        // Each failure is routed first by request id and then by server code.
        switch (requestId)
        {
            case 1074:
                response.showErrorToast();
                break;
            case 1075:
                // For code 2058 the password prompt stays open with its input cleared so another
                // password can be typed. Every other code closes the prompt before any follow-up
                // tip, and a code outside the cases below shows nothing more.
                if (2058 == response.getCode())
                {
                    response.showErrorToast();
                    if (payPwdDialog != null)
                    {
                        payPwdDialog.clearInput();
                    }
                } else
                {
                    if (payPwdDialog != null)
                    {
                        payPwdDialog.dismiss();
                    }
                    switch (response.getCode())
                    {
                        case 2062://未实名认证
                            showRealNameTip();
                            break;
                        case 2061://未设置交易密码
                            showSetPayPwdTip();
                            break;
                        case 2064://余额不足
                            // Here the balance is read from data.balance, while the pay-check
                            // branch reads it from data.
                            showRechargeTip(payAmount, response.optString("data.balance", ""));
                            break;
                        case 2059://密码错误
                            // Shows the server message. Choosing the forget-password button opens
                            // the reset screen and closes this dialog as well.
                            TipDialog.Builder builder = TipDialog.newBuilder();
                            builder.setContent(response.message);
                            builder.setLeftText(ResourceUtils.getString(R.string.retry_later));
                            builder.setRightText(ResourceUtils.getString(R.string.forget_password));
                            builder.setRightListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    CommonUtils.startActivityFromTop(ForgetPayPasswordActivity.class);
                                    dismiss();
                                }
                            });
                            builder.show();
                            break;
                    }
                }
                break;
            case 1353:
                // Pay-check failures share these codes with the reward call; any other code falls
                // back to the server's error toast.
                switch (response.getCode())
                {
                    case 2061://未设置交易密码
                        showSetPayPwdTip();
                        break;
                    case 2062://未实名认证
                        showRealNameTip();
                        break;
                    case 2064: //余额不足
                        showRechargeTip(payAmount, response.optString("data", ""));
                        break;
                    default:
                        response.showErrorToast();
                        break;
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.dlg_reward, container, false);
    }

    @Override
    public void onDestroyView()
    {
        if (request != null)
        {
            request.cancelAll();
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        articleId = getArguments().getInt("articleId");
        // Not cancelable: the dialog closes only through the close icon, the forget-password
        // choice or a successful reward.
        setCancelable(false);
        findViewAndClick(R.id.iv_close, this);
        coinViews[0] = findViewAndClick(R.id.tv_coin_1, this);
        coinViews[1] = findViewAndClick(R.id.tv_coin_2, this);
        coinViews[2] = findViewAndClick(R.id.tv_coin_3, this);
        coinViews[3] = findViewAndClick(R.id.tv_coin_4, this);
        coinViews[4] = findViewAndClick(R.id.tv_coin_5, this);
        coinViews[5] = findViewAndClick(R.id.tv_coin_6, this);
        findViewAndClick(R.id.tv_input_coin, this);
        findViewAndClick(R.id.tv_fixed_count, this);
        findViewAndClick(R.id.tv_confirm, this);
        request = HttpRequest.newInstance();
        // Loads the preset amounts as soon as the view exists.
        requestRewardCoin();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tv_coin_1:
            case R.id.tv_coin_2:
            case R.id.tv_coin_3:
            case R.id.tv_coin_4:
            case R.id.tv_coin_5:
            case R.id.tv_coin_6:
                // The amount is taken from the slot's own text, so a slot with empty text does
                // nothing.
                String amount = ((TextView) v).getText().toString().trim();
                if (CommonUtils.isEmpty(amount))
                {
                    return;
                }
                requestPayCheck(amount);
                break;
            case R.id.tv_input_coin:
                // Switches to free input: hides the preset row, shows the edit field, focuses it
                // and toggles the keyboard. tv_fixed_count reverses each of these steps.
                findView(R.id.ll_fixed_coin).setVisibility(View.GONE);
                findView(R.id.ll_changeable_coin).setVisibility(View.VISIBLE);
                findView(R.id.ed_coin).requestFocus();
                ViewUtils.toggleKeyboard();
                break;
            case R.id.tv_fixed_count:
                findView(R.id.ll_fixed_coin).setVisibility(View.VISIBLE);
                findView(R.id.ll_changeable_coin).setVisibility(View.GONE);
                findView(R.id.ed_coin).clearFocus();
                ViewUtils.toggleKeyboard();
                break;
            case R.id.tv_confirm:
                EditText amountText = findView(R.id.ed_coin);
                // An empty field shows a hint instead of running a check; otherwise the trimmed
                // text goes to the same pay check as a preset.
                if (amountText.length() == 0)
                {
                    ToastUtils.showText(getString(R.string.tip_input_coin));
                    return;
                }
                requestPayCheck(amountText.getText().toString().trim());
                break;
            case R.id.iv_close:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestSuccess(int requestId, ApiResponse response, Call callback)
    {
        switch (requestId)
        {
            case 1074:
                List<RewardCoinInfo> infoList = response.parseList(RewardCoinInfo.class);
                // If parsing yields null, the slots keep their layout content.
                if (infoList != null)
                {
                    showRewardCoins(infoList);
                }
                break;
            case 1075:
                // A successful reward closes the password prompt and this dialog, then confirms
                // with a toast.
                if (payPwdDialog != null)
                {
                    payPwdDialog.dismiss();
                }
                dismiss();
                ToastUtils.showText(getString(R.string.reward_success));
                break;
            case 1353:
                // A passed check moves on to the password prompt for the amount stored by
                // requestPayCheck.
                showPayPasswordInput(payAmount);
                break;
            default:
        }
    }
}
