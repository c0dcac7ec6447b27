/*
 * Sends mineral-power reward requests for user actions (download, ad view, reading, sharing)
 * through one shared HttpRequest. The singleton is its own callback: every successful response is
 * parsed as MineralPowerProgressInfo and handed to MineralPowerToast. Each request method sets the
 * path and parameters on the shared requester, then executes it. Only the ad request is signed,
 * with a seconds timestamp and signKey.
 */
package com.pelnotia.gamebox.helper;

import okhttp3.Call;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.bean.MineralPowerProgressInfo;
import com.pelnotia.gamebox.opensdk.util.SignEncoder;

import java.nio.charset.StandardCharsets;

/**
 * 矿力值奖励发放
 */
public class MineralPowerRepository implements HttpRequest.Callback {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed object.
     */
    private static volatile MineralPowerRepository instance;

    /**
     * A single requester is reused by every request method.
     */
    private HttpRequest requester;

    String signKey = "YOUR_SIGN_KEY";

    private MineralPowerRepository() {
        requester = new HttpRequest();
    }

    public static MineralPowerRepository getInstance() {
        if (instance == null) {
            synchronized (MineralPowerRepository.class) {
                if (instance == null) {
                    instance = new MineralPowerRepository();
                }
            }
        }

        return instance;
    }

    @Override
    public void onRequestError(int requestId, ApiResponse response, Call request, Exception error) {
        // Only this response code produces feedback; every other error is silent.
        if (response.getCode() == 4002) {
            ToastUtils.showResText(R.string.ad_view_frequently);
        }
    }

    @Override
    public void onRequestSuccess(int requestId, ApiResponse response, Call request) {
        // The parsed data goes straight to the toast, which ignores null or status 0.
        handleProgress(response.parseData(MineralPowerProgressInfo.class));
    }

    /**
     * 下载游戏
     */
    public void requestDownloadGame(int gameId) {
        requester.setAppPhpPath("mineralPower/download_game");
        requester.addParam("game_id", gameId);
        requester.execute(this);
    }

    /**
     * 查看广告
     */
    public void requestAwardAd() {
        // Seconds, not milliseconds. For example, 5,000,500 ms gives 5000, and the signed text is
        // "timestamp=5000&key=" followed by signKey.
        long timeStamp = System.currentTimeMillis() / 1000;
        String sign = "timestamp=" + timeStamp + "&key=" + signKey;
        String signature = SignEncoder.encode(sign.getBytes(StandardCharsets.UTF_8));
        requester.setAppPhpPath("mineralPower/award_ad");
        requester.addParam("timestamp", timeStamp);
        requester.addParam("signature", signature);
        requester.execute(this);
    }

    /**
     * 阅读资讯
     */
    public void requestReadHeadline(int headlineId) {
        requester.setAppPhpPath("mineralPower/read_headline");
        requester.addParam("headline_id", headlineId);
        requester.execute(this);
    }

    /**
     * 分享游戏
     */
    public void requestShareGame(int gameId) {
        requester.setAppPhpPath("mineralPower/share_game");
        requester.addParam("game_id", gameId);
        requester.execute(this);
    }

    /**
     * 分享资讯
     */
    public void requestShareHeadline(int headlineId) {
        requester.setAppPhpPath("mineralPower/share_headline");
        requester.addParam("headline_id", headlineId);
        requester.execute(this);
    }

    public void handleProgress(MineralPowerProgressInfo powerInfo) {
        MineralPowerToast.show(powerInfo);
    }
}
