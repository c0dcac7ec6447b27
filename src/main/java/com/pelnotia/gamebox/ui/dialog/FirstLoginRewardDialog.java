/*
 * Shows a full-screen, non-cancelable dialog announcing a reward of coins plus mineral power,
 * closed only by its close image. The two amounts travel through the arguments bundle, are read in
 * onViewCreated and then formatted into one line by setupViews.
 */
package com.pelnotia.gamebox.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseDialogFragment;

import java.text.NumberFormat;

public class FirstLoginRewardDialog extends BaseDialogFragment implements View.OnClickListener {
    private String coinAmount;
    private int mineralPower;

    public static FirstLoginRewardDialog newInstance(String coinAmount, int mineralPower) {
        Bundle args = new Bundle();
        args.putString("coin", coinAmount);
        args.putInt("mineralPower", mineralPower);
        FirstLoginRewardDialog dlg = new FirstLoginRewardDialog();
        dlg.setArguments(args);
        return dlg;
    }

    private void setupViews() {
        // coinAmount must hold a number, since Float.parseFloat throws on other text. The value is
        // formatted for the current locale, e.g. "1200" and 5 give "1,200 <coin> + 5 <mineral
        // power>" where the locale groups digits with commas.
        String prize = NumberFormat.getInstance().format(Float.parseFloat(coinAmount)) + " " + getString(R.string.coin)
                + " + " + mineralPower + " " + getString(R.string.mineral_power);
        setViewValue(R.id.tv_prize, prize);

        findViewAndClick(R.id.img_close, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.DialogStyle_fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_prize_for_first_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setCancelable(false);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // The defaults apply when a key is missing, so the text then reads 0 coins and 0
            // mineral power.
            coinAmount = bundle.getString("coin", "0");
            mineralPower = bundle.getInt("mineralPower", 0);
        }

        // Must run after the fields above are filled, because it formats them directly.
        setupViews();
    }

    @Override
    public void setWindowLayout(Window window) {
        if (window != null) {
            WindowManager.LayoutParams attr = window.getAttributes();
            attr.width = WindowManager.LayoutParams.MATCH_PARENT;
            // Fills the whole screen in both directions.
            attr.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(attr);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_close:
                dismiss();
                break;
        }
    }
}
