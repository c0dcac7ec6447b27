package com.pelnotia.gamebox.base.common;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnotia.gamebox.R;

/**
 * Title bar of act_title: a back button and an optional sub text on the left, the title in the
 * centre and one text/icon button on the right. Each side can also take extra views.
 */
public class TitleBar {
    public View view;
    public TextView titleText;
    public TextView rightButton;
    public TextView publishText;
    private TextView backButton;
    private ViewGroup leftBox;
    private ViewGroup centerBox;
    private ViewGroup rightBox;

    public TitleBar(View view) {
        this.view = view;
        backButton = view.findViewById(R.id.tv_title_left);
        publishText = view.findViewById(R.id.tv_publish);
        titleText = view.findViewById(R.id.tv_title);
        rightButton = view.findViewById(R.id.tv_title_right);
        leftBox = view.findViewById(R.id.box_title_left);
        centerBox = view.findViewById(R.id.box_title_center);
        rightBox = view.findViewById(R.id.box_title_right);
    }

    public void setTitle(int titleRes) {
        titleText.setText(titleRes);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setRightText(int textRes) {
        rightButton.setText(textRes);
    }

    public void setRightText(String text) {
        rightButton.setText(text);
    }

    /**
     * Size in sp.
     */
    public void setRightTextSize(int size) {
        rightButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    /**
     * The icon is drawn after the right text; 0 removes it.
     */
    public void setRightIcon(int iconRes) {
        rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconRes, 0);
    }

    public void setRightVisible(boolean visible) {
        rightButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setRightClickListener(View.OnClickListener listener) {
        rightButton.setOnClickListener(listener);
    }

    public void setBackClickListener(View.OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    /**
     * Colours the texts and the back arrow, e.g. white over a coloured or transparent bar.
     */
    public void setColor(int color) {
        titleText.setTextColor(color);
        publishText.setTextColor(color);
        rightButton.setTextColor(color);
        for (Drawable drawable : backButton.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * 0 is fully transparent, 255 opaque.
     */
    public void setBackgroundAlpha(int alpha) {
        view.getBackground().mutate().setAlpha(alpha);
    }

    public void setBarVisible(boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void addLeftView(View child) {
        leftBox.addView(child);
    }

    public void addCenterView(View child) {
        centerBox.addView(child);
    }

    public void addRightView(View child) {
        rightBox.addView(child);
    }
}
