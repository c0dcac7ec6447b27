/*
 * Full-screen reward dialog showing a coin amount and a mineral power value taken from the
 * arguments. onCreate sets a no-title full-screen style, and setWindowLayout sizes the window to
 * the screen. onViewCreated reads the arguments and then calls showReward, which writes the text
 * and wires both buttons. The get button opens a web page and closes; the close icon only closes.
 */
package com.pelnotia.gamebox.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseDialogFragment;
import com.pelnotia.gamebox.base.util.ViewUtils;
import com.pelnotia.gamebox.ui.common.WebViewActivity;

import java.text.NumberFormat;

public class CertificationRewardDialog extends BaseDialogFragment implements View.OnClickListener {

    private int mineralPower;
    /**
     * Kept as a string and only parsed when displayed.
     */
    private String coin;

    public static CertificationRewardDialog newInstance(String coin, int mineralPower) {
        Bundle args = new Bundle();
        args.putString("coin", coin);
        args.putInt("mineralPower", mineralPower);

        CertificationRewardDialog fragment = new CertificationRewardDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * coin must parse as a float, and the default-locale NumberFormat then groups it. In an
     * English locale, "1500" with power 20 reads as "1,500", the coin word, "+ 20" and the mineral
     * power word, with both words taken from string resources.
     */
    private void showReward() {
        setViewValue(R.id.tv_reward, NumberFormat.getInstance().format(Float.parseFloat(coin)) + " " + getString(R.string.coin) + " + " + mineralPower + " " + getString(R.string.mineral_power));
        findViewAndClick(R.id.btn_get, this);
        findViewAndClick(R.id.img_close, this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.DialogStyle_fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dlg_certification_reward, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //点击dialog以外区域不隐藏dialog
        getDialog().setCanceledOnTouchOutside(false);
        Bundle args = getArguments();
        if (args != null) {
            // Missing keys fall back to "0" and 0, which display as zero coins and zero power.
            coin = args.getString("coin", "0");
            mineralPower = args.getInt("mineralPower", 0);
        }
        showReward();

    }

    @Override
    public void setWindowLayout(Window window) {
        if (window != null) {
            //宽高即全屏
            WindowManager.LayoutParams params = window.getAttributes();
            // The screen size from ViewUtils is written straight into the window attributes,
            // overriding the size the style would give.
            params.width = ViewUtils.getScreenWidth();
            params.height = ViewUtils.getScreenHeight();
            window.setAttributes(params);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get:
                // Opens a fixed page in WebViewActivity, then dismisses this dialog.
                WebViewActivity.launch("", "https://portal.example/app.php/Activity/realnamecertification.html", true, false);
                dismiss();
                break;
            case R.id.img_close:
                dismiss();
                break;
        }
    }
}
