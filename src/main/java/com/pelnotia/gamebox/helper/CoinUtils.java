package com.pelnotia.gamebox.helper;

import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.bean.UserInfo;
import com.pelnotia.gamebox.user.UserManager;

import java.math.BigDecimal;
import java.math.RoundingMode;

import okhttp3.Call;

/**
 * 巴果余额：服务端以个计数（SCALE 为 1：CoinSendActivity 把余额减去 SCALE * 0.1 后直接按个显示）
 */
public class CoinUtils {
    /**
     * Raw units in one coin.
     */
    public static final int SCALE = 1;

    /**
     * Raw units to coins; with SCALE 1 they are the same, e.g. 1234 gives 1234.0.
     */
    public static double coinToAmount(long coin) {
        return coin / (double) SCALE;
    }

    /**
     * Raw units to display text, e.g. 1234 gives "1234".
     */
    public static String formatCoin(long coin) {
        return format(coinToAmount(coin));
    }

    /**
     * A coin amount to display text: at most two decimals, cut off (not rounded up), no
     * grouping, so the text parses back with Double.parseDouble. E.g. 95.0 gives "95".
     */
    public static String format(double amount) {
        return BigDecimal.valueOf(amount).setScale(2, RoundingMode.DOWN).stripTrailingZeros().toPlainString();
    }

    public static void refreshBalance(HttpRequest request) {
        refreshBalance(request, null);
    }

    /**
     * 刷新余额: user/balance answers data.balance (raw units). It is stored in the user's
     * bgcc_balance through UserManager.setUser, which posts VideoEvent what 1, then the callback
     * (may be null) runs.
     */
    public static void refreshBalance(HttpRequest request, final HttpRequest.Callback callback) {
        request.setAppPhpPath("user/balance");
        request.setRequestId(1030);
        request.execute(new HttpRequest.Callback() {
            @Override
            public void onRequestSuccess(int requestId, ApiResponse response, Call call) {
                UserInfo user = UserManager.getUser();
                user.bgcc_balance = response.optLong("data.balance", user.bgcc_balance);
                UserManager.setUser(user);
                if (callback != null) callback.onRequestSuccess(requestId, response, call);
            }

            @Override
            public void onRequestError(int requestId, ApiResponse response, Call call, Exception e) {
                if (callback != null) callback.onRequestError(requestId, response, call, e);
            }
        });
    }
}
