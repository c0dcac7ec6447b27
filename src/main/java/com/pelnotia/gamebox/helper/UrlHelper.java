package com.pelnotia.gamebox.helper;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.FragmentHolderActivity;
import com.pelnotia.gamebox.base.util.StringUtils;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.account.AppCache;
import com.pelnotia.gamebox.user.UserManager;
import com.pelnotia.gamebox.ui.MainActivity;
import com.pelnotia.gamebox.ui.coin.BuyCoinActivity;
import com.pelnotia.gamebox.ui.coin.MineralPowerFragment;
import com.pelnotia.gamebox.ui.coin.MyVipGrowthRecordFragment;
import com.pelnotia.gamebox.ui.coin.RegularUnLockCoinActivity;
import com.pelnotia.gamebox.ui.common.WebViewActivity;
import com.pelnotia.gamebox.ui.coupon.CouponCenterActivity;
import com.pelnotia.gamebox.ui.dialog.SignInRecordDialog;
import com.pelnotia.gamebox.ui.game.GameDetailActivity;
import com.pelnotia.gamebox.ui.redpacket.SendRedPacketActivity;
import com.pelnotia.gamebox.ui.user.BorrowMoneyActivity;
import com.pelnotia.gamebox.ui.user.DVipActivity;
import com.pelnotia.gamebox.ui.user.DVipTryOpenActivity;
import com.pelnotia.gamebox.ui.user.MyDVipActivity;

import java.util.HashMap;
import java.util.Map;

import static com.pelnotia.gamebox.base.util.CommonUtils.isEmpty;
import static com.pelnotia.gamebox.base.util.CommonUtils.startActivityFromTop;

/**
 * Url 辅助类
 */

public class UrlHelper {

    /**
     * 将参数添加到 url 后
     *
     * @param key   参数key
     * @param value 参数值
     */
    public static String appendQueryParam(String url, String key, Object value) {
        // A null or empty url is returned unchanged.
        if (isEmpty(url)) return url;

        // Values are added without URL-encoding. For example, "a?x=1" becomes "a?x=1&k=2", "a?"
        // becomes "a?k=2" and "a" becomes "a?k=2". A '?' at index 0 counts as no query, so another
        // '?' is added.
        if (url.indexOf('?') > 0) {
            char at = url.charAt(url.length() - 1);
            if ('?' != at && '&' != at) url += "&" + key + "=" + value;
            else url += key + "=" + value;
        } else {
            url += "?" + key + "=" + value;
        }

        return url;
    }

    /**
     * 构建发送红包的链接
     *
     * @param amount 红包金额
     * @return 红包链接，未登录时返回空串
     */
    public static String buildRedPacketUrl(int amount) {
        // Returns an empty string when no user is logged in.
        if (!UserManager.isLoggedIn()) return "";

        String paramsKey = "gameboxlink://";
        // A negative amount is clamped to 0.
        if (amount < 0) amount = 0;
        // The keys are unquoted; org.json's JSONObject, which QrCodeHelper uses to read this text
        // back, accepts unquoted keys.
        String params = "{amount:" + amount + ",user_number:\"" + UserManager.getUser().user_number + "\"}";
        // Encoded with the same key QrCodeHelper uses when decoding; the true flag is the opposite
        // of the false flag passed there.
        String p = StringUtils.rc4Crypt(params, paramsKey, true, 0);
        String url = appendQueryParam("https://qrlink.example/mobile.php", "type", 1);
        // The result has the form host URL + "?type=1&params=" + encoded text, and type 1 matches
        // the red packet case in handleScanResult.
        return appendQueryParam(url, "params", p);
    }

    /**
     * 解析查询参数
     *
     * @param url url
     * @return params
     */
    public static Map<String, String> parseQueryParams(String url) {
        // Always returns a non-null HashMap, which is empty for empty input or a URL without a
        // query.
        Map<String, String> result = new HashMap<>();
        if (TextUtils.isEmpty(url)) return result;

        int start = url.indexOf('?');
        // A '?' with nothing after it gives an empty map.
        if (start == -1 || start == url.length() - 1) return result;

        url = url.substring(start + 1);
        String[] splits = url.split("&");
        for (String s : splits) {
            // The limit of 2 keeps any '=' in the value, so "a=b=c" maps a to "b=c". Pieces
            // without '=' are dropped, values are not URL-decoded, and for a repeated key the last
            // value wins.
            String[] split = s.split("=", 2);
            if (split.length == 2) {
                result.put(split[0], split[1]);
            }
        }
        return result;
    }

    /**
     * 处理深链
     */
    public static void handleDeepLink(Context context, String url, boolean closeSelf) {
        if (isEmpty(url)) return;
        final String gameBoxLink = "gameboxlink://";
        // Trimming comes before the prefix check, so surrounding whitespace does not send a deep
        // link to the web view.
        url = url.trim();
        if (url.startsWith(gameBoxLink)) {
            int index = url.indexOf("?");
            String key = url.substring(gameBoxLink.length(), index > 0 ? index : url.length());
            Map<String, String> params = UrlHelper.parseQueryParams(url);

            switch (key) {
                case "GameTab": // 首页
                    MainActivity.startWithTab(context, 0);
                    break;
                case "TopLineTab": // 头条
                    MainActivity.startWithTab(context, 1);
                    break;
                case "CircleTab": // 圈子
                    MainActivity.startWithTab(context, 3);
                    break;
                case "GameDetail": // 游戏详情
                    int gameId = StringUtils.parseIntOrDefault(params.get("gameId"), -1);
                    if (gameId > 0) GameDetailActivity.start(gameId);
                    break;
                case "UnlockCoin": // 定期解锁星币
                    // When requireLogin is true the method shows the unlogin tip and returns
                    // without opening a screen; the same gate protects the other login-only routes
                    // below.
                    if (UserManager.requireLogin()) {
                        ToastUtils.showResText(R.string.tip_unlogin);
                        return;
                    }
                    startActivityFromTop(RegularUnLockCoinActivity.class);
                    break;
                case "MineralPower": // 矿力值
                    if (UserManager.requireLogin()) {
                        ToastUtils.showResText(R.string.tip_unlogin);
                        return;
                    }
                    MineralPowerFragment.start(context);
                    break;
                case "BuyCoin": // 充值
                    if (UserManager.requireLogin()) {
                        ToastUtils.showResText(R.string.tip_unlogin);
                        return;
                    }
                    startActivityFromTop(BuyCoinActivity.class);
                    break;
                case "SignIn": // 签到
                    SignInRecordDialog.newInstance(null).showSelf();
                    break;
                case "SendRedpacket": // 发送红包
                    // This route checks only phone verification, not login.
                    if (!AppCache.getAppCache().isVerified()) {
                        ToastUtils.showResText(R.string.tip_is_not_authentic_phone_for_redpacket);
                        return;
                    }
                    startActivityFromTop(SendRedPacketActivity.class);
                    break;
                case "BorrowMoney": // 闪借
                    startActivityFromTop(BorrowMoneyActivity.class);
                    break;
                case "DVip": // D会员
                    // Users who are logged in and are DVip go to their own page; everyone else,
                    // logged out included, goes to the DVip page. The break inside the if leaves
                    // the switch.
                    if (UserManager.isLoggedIn() && UserManager.getUser().isDvip()) {
                        startActivityFromTop(MyDVipActivity.class);
                        break;
                    }
                    startActivityFromTop(DVipActivity.class);
                    break;
                case "DVipTry": // 免费试用
                    if (UserManager.isLoggedIn() && UserManager.getUser().isDvip()) {
                        startActivityFromTop(MyDVipActivity.class);
                        break;
                    }
                    startActivityFromTop(DVipTryOpenActivity.class);
                    break;
                case "VipGrowthRecord": // VIP等级成长值
                    if (UserManager.requireLogin()) {
                        ToastUtils.showResText(R.string.tip_unlogin);
                        return;
                    }
                    FragmentHolderActivity.Builder builder = FragmentHolderActivity.builder(context);
                    builder.setFragment(MyVipGrowthRecordFragment.class);
                    builder.setTitleRes(R.string.my_growth_value);
                    builder.start();
                    break;
                case "CouponCenter": // 领券中心
                    startActivityFromTop(CouponCenterActivity.class);
                    break;
                // Unknown keys are ignored and do not fall back to the web view.
                default:
                    break;
            }
        } else {
            // closeSelf is used only for web URLs; the gameboxlink routes ignore it.
            WebViewActivity.launch(null, url, true, closeSelf);
        }
    }

    /**
     * 判断是否是本应用站点的链接
     *
     * @param url url
     * @return true, 是本应用站点的链接
     */
    public static boolean isAppSiteUrl(String url) {
        // Only the https scheme with this exact host passes; http, other hosts and text with no
        // scheme return false.
        Uri uri = Uri.parse(url);
        return "https".equals(uri.getScheme()) && "qrlink.example".equals(uri.getHost());
    }
}
