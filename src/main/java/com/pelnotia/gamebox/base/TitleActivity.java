/*
 * Activity that lays out act_title with a TitleBar and a status bar view. Every setContentView
 * overload goes into the inner R.id.content FrameLayout, so subclass layouts sit below the bar.
 * The bar's back button calls onBackPressed, and the padding methods keep content clear of the bar
 * and the status bar.
 */
package com.pelnotia.gamebox.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.common.TitleBar;

@SuppressLint("Registered")
public class TitleActivity extends BaseActivity {
    protected TitleBar titleBar;
    protected FrameLayout contentContainer;

    protected TitleBar getTitleBar() {
        return titleBar;
    }

    protected void resetTitleBar() {
        // Removes the top padding and makes the bar transparent, so content runs under it.
        contentContainer.setPadding(0, 0, 0, 0);
        titleBar.setBackgroundAlpha(0);
        setStatusBarMode(0);
    }

    protected void setTitleBarVisible(boolean visible) {
        titleBar.setBarVisible(visible);
        if (visible) {
            // Uses the bar's height, which is 0 before the first layout pass.
            contentContainer.setPadding(0, titleBar.view.getHeight(), 0, 0);
        } else {
            contentContainer.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    public void initStatusBarView(View statusBarView) {
        setStatusBarMode(0);
        if (statusBarView != null) {
            ViewGroup.LayoutParams layoutParams = statusBarView.getLayoutParams();
            layoutParams.height = getStatusBarHeight();
            statusBarView.setLayoutParams(layoutParams);

            // Adds the status bar height on top of the existing padding, so a second call pads
            // twice.
            int padTop = contentContainer.getPaddingTop();
            contentContainer.setPadding(0, padTop + layoutParams.height, 0, 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.setContentView is used because this class's overrides would inflate into
        // contentContainer, which has not been looked up yet.
        super.setContentView(R.layout.act_title);

        contentContainer = findView(R.id.content);
        View barVew = (View) contentContainer.getParent();
        titleBar = new TitleBar(findView(R.id.bar_title));
        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        initStatusBarView(findView(R.id.status_bar));
    }

    @Override
    public void setContentView(int layoutResID) {
        // The layout is inflated into contentContainer and attached to it, leaving the title bar
        // in place.
        LayoutInflater.from(this).inflate(layoutResID, contentContainer);
        onContentSet();
    }

    @Override
    public void setContentView(View view) {
        contentContainer.addView(view);
        onContentSet();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        contentContainer.addView(view, params);
        onContentSet();
    }
}
