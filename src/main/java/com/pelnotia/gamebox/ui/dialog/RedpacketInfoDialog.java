/*
 * Shows a read-only summary of red packet and game payment limits from a RedpacketQuotaInfo passed
 * in the arguments, together with the current user's VIP level. onCreate unpacks the info, and
 * onViewCreated fills the views according to the phone verification type. While the view exists,
 * an EventBus subscription updates the verification label. The confirm button only closes the
 * dialog.
 */
package com.pelnotia.gamebox.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseDialogFragment;
import com.pelnotia.gamebox.base.util.EventBusHelper;
import com.pelnotia.gamebox.bean.RedpacketQuotaInfo;
import com.pelnotia.gamebox.event.CommentEvent;
import com.pelnotia.gamebox.helper.CoinUtils;
import com.pelnotia.gamebox.user.UserManager;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RedpacketInfoDialog extends BaseDialogFragment implements View.OnClickListener
{

    private RedpacketQuotaInfo quotaInfo;
    private TextView authenticText;

    public static RedpacketInfoDialog newInstance(RedpacketQuotaInfo quotaInfo)
    {
        RedpacketInfoDialog dialog = new RedpacketInfoDialog();
        Bundle arg = new Bundle();
        arg.putParcelable("quotaInfo", quotaInfo);
        dialog.setArguments(arg);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.dlg_redpacket_info, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        if (arg == null)
        {
            dismiss();
            return;
        }
        quotaInfo = arg.getParcelable("quotaInfo");
    }

    @Override
    public void onDestroyView()
    {
        // Unregisters here because registration happens at the end of onViewCreated, which ties
        // the subscription to the view's lifetime.
        EventBusHelper.unregister(this);
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePhoneVerifyEvent(CommentEvent event)
    {
        // Expects the event object to be a Boolean: true shows the verified phone label and false
        // shows the regular phone label. Every CommentEvent delivered here is read this way.
        boolean verifyed = (boolean) event.getObj();
        if (authenticText != null)
        {
            authenticText.setText(verifyed ? R.string.authentic_phone : R.string.normal_phone);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        authenticText = findView(R.id.tv_authentic_state);
        // authentic_type picks the layout: -1 hides the verification row and the limit box; 0
        // shows the row with the regular label but hides the limits; 1 shows the verified label
        // and fills the four red packet limits. Other values match no case and keep the layout's
        // defaults.
        switch (quotaInfo.authentic_type)
        {
            case -1://游客
                findView(R.id.tv_authentic_title).setVisibility(View.GONE);
                authenticText.setVisibility(View.GONE);
                findView(R.id.rl_redpacket_limit_info).setVisibility(View.GONE);
                break;
            case 0://普通手机用户
                findView(R.id.tv_authentic_title).setVisibility(View.VISIBLE);
                authenticText.setVisibility(View.VISIBLE);
                authenticText.setText(R.string.normal_phone);
                findView(R.id.rl_redpacket_limit_info).setVisibility(View.GONE);
                break;
            case 1://认证手机用户
                findView(R.id.tv_authentic_title).setVisibility(View.VISIBLE);
                authenticText.setVisibility(View.VISIBLE);
                authenticText.setText(R.string.authentic_phone);
                setViewValue(R.id.tv_single_limit, String.valueOf(quotaInfo.r_single_limit));
                setViewValue(R.id.tv_month_limit, String.valueOf(quotaInfo.r_month_limit));
                setViewValue(R.id.tv_month_unused, String.valueOf(quotaInfo.r_unused));
                setViewValue(R.id.tv_month_used, String.valueOf(quotaInfo.r_used));
                break;
        }
        // The game payment figures are filled for every type: the daily limit is printed as a
        // plain number, while the used and unused amounts go through CoinUtils.format.
        setViewValue(R.id.tv_game_pay_day, String.valueOf(quotaInfo.g_day_limit));
        setViewValue(R.id.tv_game_pay_day_unused, CoinUtils.format(quotaInfo.g_unused));
        setViewValue(R.id.tv_game_pay_day_used, CoinUtils.format(quotaInfo.g_used));
        // VIP users see VIP followed by their grade (grade 3 gives VIP3); everyone else sees the
        // normal-user text.
        if (UserManager.getUser().is_vip == 1)
        {
            setViewValue(R.id.tv_viplv, String.format(Locale.getDefault(), "VIP%d", UserManager.getUser().vip_grade));
        } else
        {
            setViewValue(R.id.tv_viplv, R.string.normal_user);
        }
        findViewAndClick(R.id.btn_confirm, this);
        // Registering last means events reach the handler only after authenticText is bound.
        EventBusHelper.register(this);
    }

    @Override
    public void onClick(View v)
    {
        dismiss();
    }
}
