/*
 * Web page screen that turns the close button into a share button. onCreate swaps the button's
 * icon and reads the ShareInfo extra, finishing if none was passed. A tap on the button shows a
 * share sheet that is built once and then reused, and other clicks go to the base screen.
 */
package com.pelnotia.gamebox.ui.common;

import android.os.Bundle;
import android.view.View;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.bean.ShareInfo;

/**
 * 分享web页
 *
 */
public class ShareWebActivity extends WebViewActivity {
    private ShareFragment shareFragment;
    private ShareInfo shareInfo;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close) {
            if (shareFragment == null) {
                ShareFragment.Builder builder = ShareFragment.newBuilder();
                builder.setShareInfo(shareInfo);
                shareFragment = builder.build();
            }
            shareFragment.showSelf();
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewValue(R.id.iv_close, R.drawable.ic_share);
        shareInfo = getIntent().getParcelableExtra("shareInfo");
        if (shareInfo == null) {
            finish();
        }
    }
}
