/*
 * Hosts a WebViewFragment on the VIP page, with a title-bar button that loads the VIP level rules
 * page into the same fragment. Page titles from the fragment set the title text and decide whether
 * that button shows. Back first steps back through the web history, and a VideoEvent with what 5
 * reloads the page.
 */
package com.pelnotia.gamebox.ui.user;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.util.EventBusHelper;
import com.pelnotia.gamebox.event.VideoEvent;
import com.pelnotia.gamebox.ui.common.WebViewFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VipDetailActivity extends TitleActivity implements WebViewFragment.TitleListener {

    private WebViewFragment webFragment;
    /**
     * Holds the first title received; the right button shows only while later titles equal it, so
     * it is hidden on other pages.
     */
    private String currentUrl;

    @Override
    public void onTitleReceived(String title) {
        if (currentUrl == null)
            currentUrl = title;
        titleBar.setRightVisible(currentUrl.equals(title));
        titleBar.setTitle(title);
    }

    @Override
    public void onBackPressed() {
        // 按返回键先由WebView返回
        if (!webFragment.handleBackPress())
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBusHelper.register(this);

        titleBar.setRightText(R.string.vip_lv_sys);
        titleBar.setRightTextSize(13);
        titleBar.rightButton.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webFragment.loadUrl("https://api.example/app.php/Vip/vip_set");
            }
        });

        webFragment = WebViewFragment.newInstance("https://api.example/app.php/vip/my_vip");
        webFragment.setTitleListener(this);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content, webFragment);
        // commitNow attaches the fragment synchronously, so webFragment is in place before
        // onCreate returns and before any Back press or event uses it.
        ft.commitNow();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void vipGrowthChanged(VideoEvent event) {
        if (5 == event.what && webFragment != null) {
            webFragment.reload();
        }
    }
}
