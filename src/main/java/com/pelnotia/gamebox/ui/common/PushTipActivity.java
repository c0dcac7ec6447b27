/*
 * Shows a banner with the title and content extras that closes itself after 3000 ms. Tapping it
 * passes the "data" extra to PushActionActivity and closes the banner at once.
 */
package com.pelnotia.gamebox.ui.common;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.common.StatusBarTint;

/**
 * <br> ClassName:   PushTipActivity
 * <br> Description: 弹出消息栏
 */
public class PushTipActivity extends Activity {

    private Handler handler = new Handler();

    private void showTip() {
        String title = getIntent().getStringExtra("title");
        String content = getIntent().getStringExtra("content");

        TextView titleView = findViewById(R.id.tv_title);
        titleView.setText(title);

        TextView contextView = findViewById(R.id.tv_content);
        contextView.setText(content);
        findViewById(R.id.box_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PushActionActivity.startWithData(getIntent().getStringExtra("data"));
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar is made translucent and tinted transparent so the banner layout draws
        // behind it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        StatusBarTint statusBar = new StatusBarTint(this);
        statusBar.setStatusBarTintColor(Color.TRANSPARENT);
        statusBar.setStatusBarTintEnabled(true);
        setContentView(R.layout.toast_push_tip);
        // The auto-close timer starts before the views are filled, so the 3000 ms count from
        // creation.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 3000);
        showTip();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing every pending callback stops the delayed finish from running after the activity
        // is destroyed, for example when the banner was tapped first.
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }
}
