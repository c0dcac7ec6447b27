/*
 * A tab title with two indicators, a text badge and a red dot. Showing either indicator hides the
 * other, and showRedDot(false) leaves both hidden. The position is fixed at construction and is
 * returned by getPosition.
 */
package com.pelnotia.gamebox.ui.aigc.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnotia.gamebox.R;

public class TabWithBadgeView extends LinearLayout {

    private TextView titleView;
    private TextView badgeView;
    private ImageView redDot;
    private int position;

    public TabWithBadgeView(Context context, int pos) {
        super(context);
        position = pos;
        initView(context);
    }

    /**
     * Hides only the badge; the red dot keeps its current visibility.
     */
    public void hideBadge() {
        badgeView.setVisibility(GONE);
    }

    void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_aigc_tab_with_badge, this);
        titleView = findViewById(R.id.tv_tab_title);
        badgeView = findViewById(R.id.tv_tab_badge);
        redDot = findViewById(R.id.iv_tab_red_dot);
    }

    public void showBadge(String badge) {
        badgeView.setText(badge);
        badgeView.setVisibility(VISIBLE);
        redDot.setVisibility(GONE);
    }

    /**
     * The badge is hidden whatever the flag, so showRedDot(false) clears both indicators.
     */
    public void showRedDot(boolean flag) {
        if (flag)
            redDot.setVisibility(VISIBLE);
        else
            redDot.setVisibility(GONE);
        badgeView.setVisibility(GONE);
    }

    public int getPosition() {
        return position;
    }

    public void setText(String text) {
        titleView.setText(text);
    }

    public void setTextColor(int color) {
        titleView.setTextColor(color);
    }
}
