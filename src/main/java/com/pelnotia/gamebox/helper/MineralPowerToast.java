/*
 * Shows a custom toast with the mineral-power icon, name and progress after a reward. show ignores
 * null or zero-status info and makes sure the view is built on the main thread. Otherwise it runs
 * on the top activity. A static weak reference tracks the last toast so each new one cancels the
 * previous one first.
 */
package com.pelnotia.gamebox.helper;

import android.annotation.SuppressLint;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.ActivityStack;
import com.pelnotia.gamebox.base.AppContext;
import com.pelnotia.gamebox.base.common.CustomToast;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.ResourceUtils;
import com.pelnotia.gamebox.base.view.VImageView;
import com.pelnotia.gamebox.bean.MineralPowerProgressInfo;

import java.lang.ref.WeakReference;

/**
 * 矿力值进度Toast
 */
public class MineralPowerToast {
    private MineralPowerProgressInfo powerInfo;

    /**
     * This field is shared by all instances. Being weak, it may already be cleared by the time
     * dismissCurrent runs, in which case nothing is cancelled.
     */
    private static WeakReference<CustomToast> currentToast;

    private MineralPowerToast(MineralPowerProgressInfo powerInfo) {
        this.powerInfo = powerInfo;
    }

    /**
     * This method only acts while the referenced toast still exists. It cancels that toast and
     * drops the reference.
     */
    private static void dismissCurrent() {
        if (currentToast != null && currentToast.get() != null) {
            currentToast.get().cancel();
            currentToast.clear();
            currentToast = null;
        }
    }

    /**
     * Views must be inflated and shown on the main thread. Off it, the work is posted to the top
     * activity.
     */
    private void showOnUiThread() {
        if (CommonUtils.isMainThread()) {
            showToast();
        } else {
            ActivityStack.getInstance().runOnTopActivity(new Runnable() {
                @Override
                public void run() {
                    showToast();
                }
            });
        }
    }

    public static void show(MineralPowerProgressInfo powerInfo) {
        // Status 0 means there is nothing to show.
        if (powerInfo == null || powerInfo.status == 0) {
            return;
        }
        new MineralPowerToast(powerInfo).showOnUiThread();
    }

    @SuppressLint("RtlHardcoded")
    private void showToast() {
        dismissCurrent();

        CustomToast toast = new CustomToast(AppContext.getApplication());
        View content = LayoutInflater.from(AppContext.getApplication()).inflate(R.layout.toast_mineral_power, null);

        VImageView ivIcon = content.findViewById(R.id.iv_icon);
        ivIcon.load(powerInfo.icon);

        TextView tvName = content.findViewById(R.id.tv_name);
        tvName.setText(powerInfo.name);

        TextView tvProgress = content.findViewById(R.id.tv_progress);
        // The string resource is formatted with the mineral value and then parsed as HTML, so
        // markup in the resource is rendered.
        tvProgress.setText(Html.fromHtml(ResourceUtils.getFormattedString(R.string.mineral_power_porgress,
                powerInfo.mineral)));

        toast.setView(content);
        toast.show();

        currentToast = new WeakReference<>(toast);
    }
}
