// Stand-in for SpringView (com.liaoinstan.springview): the default pull-down header, written from
// the app's callers. An arrow with a hint while pulling, a spinning image while refreshing.
package com.liaoinstan.springview.container;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.liaoinstan.springview.utils.DensityUtil;

public class DefaultHeader {

    private final Context context;
    private final int rotationSrc;
    private final int arrowSrc;

    private ImageView arrowView;
    private ImageView progressView;
    private TextView hintView;

    public DefaultHeader(Context context, int rotationSrc, int arrowSrc) {
        this.context = context;
        this.rotationSrc = rotationSrc;
        this.arrowSrc = arrowSrc;
    }

    /** The header's view, built once for the SpringView that shows it. */
    public View getView(ViewGroup parent) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        int size = DensityUtil.dip2px(20);

        arrowView = new ImageView(context);
        arrowView.setImageResource(arrowSrc);
        layout.addView(arrowView, new LinearLayout.LayoutParams(size, size));

        progressView = new ImageView(context);
        progressView.setImageResource(rotationSrc);
        progressView.setVisibility(View.GONE);
        layout.addView(progressView, new LinearLayout.LayoutParams(size, size));

        hintView = new TextView(context);
        hintView.setText("下拉刷新");
        LinearLayout.LayoutParams hintParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        hintParams.leftMargin = DensityUtil.dip2px(8);
        layout.addView(hintView, hintParams);
        return layout;
    }

    /** How far (px) the content must be pulled to refresh; the header's height while refreshing. */
    public int getDragLimitHeight() {
        return DensityUtil.dip2px(60);
    }

    /** Crossing the limit while pulling: beyond it a release refreshes. */
    public void onLimitDes(boolean beyondLimit) {
        hintView.setText(beyondLimit ? "松开刷新" : "下拉刷新");
        arrowView.setRotation(beyondLimit ? 180 : 0);
    }

    public void onStartAnim() {
        arrowView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        hintView.setText("正在刷新");
        RotateAnimation rotate = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(600);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        progressView.startAnimation(rotate);
    }

    public void onFinishAnim() {
        progressView.clearAnimation();
        progressView.setVisibility(View.GONE);
        arrowView.setVisibility(View.VISIBLE);
        arrowView.setRotation(0);
        hintView.setText("下拉刷新");
    }
}
