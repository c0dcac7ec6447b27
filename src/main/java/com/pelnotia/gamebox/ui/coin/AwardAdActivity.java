/*
 * Shows a rewarded video ad as soon as the screen is created. When the viewer earns the reward it
 * asks the mineral power repository to request the award, and it closes itself on reward or on
 * failure, so the screen never outlives the ad.
 */
package com.pelnotia.gamebox.ui.coin;

import android.os.Bundle;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.ad.AdCallback;
import com.pelnotia.gamebox.ad.AdSdk;
import com.pelnotia.gamebox.base.BaseActivity;
import com.pelnotia.gamebox.helper.MineralPowerRepository;

public class AwardAdActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_award_ad);
        AdSdk.getInstance(this).init(this, true);
        AdSdk.getInstance(this).showRewardedVideoAd(new AdCallback.RewardedVideoAdCallback() {
            @Override
            public void onLoaded() {

            }

            @Override
            public void onOpen() {

            }

            // The award request is made before finish() so that it is sent even though this screen
            // is being closed.
            @Override
            public void onRewarded() {
                MineralPowerRepository.getInstance().requestAwardAd();
                finish();
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                finish();
            }
        });
    }
}
