/*
 * Shows one coupon and lets the user receive it. onStart takes a coupon id from a deep-link query
 * or an intent extra, and request 1368 loads the detail, which bindCouponInfo then draws.
 * Receiving needs a login and coupon_limit 1. A free coupon is bought at once with request 1365. A
 * coupon with a coin price passes a confirm dialog and then a WithdrawChecker balance check, which
 * leads either to the pay-password dialog and another 1365, or to a recharge tip. When 1365
 * succeeds, a result dialog is shown and any open password dialog is closed.
 */
package com.pelnotia.gamebox.ui.coupon;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseActivity;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.ResourceUtils;
import com.pelnotia.gamebox.base.util.StringUtils;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.bean.CouponInfo;
import com.pelnotia.gamebox.helper.CoinUtils;
import com.pelnotia.gamebox.helper.WithdrawChecker;
import com.pelnotia.gamebox.ui.MainActivity;
import com.pelnotia.gamebox.ui.common.ShareFragment;
import com.pelnotia.gamebox.ui.dialog.CouponGetterDialog;
import com.pelnotia.gamebox.ui.dialog.InputPayPasswordDialog;
import com.pelnotia.gamebox.ui.dialog.TipDialog;
import com.pelnotia.gamebox.ui.dialog.TipRechargeDialog;
import com.pelnotia.gamebox.ui.game.GameDetailActivity;
import com.pelnotia.gamebox.user.UserManager;

import okhttp3.Call;

public class CouponDetailActivity extends BaseActivity implements View.OnClickListener, WithdrawChecker.BalanceListener {
    private ShareFragment shareFragment;
    private CouponInfo couponInfo;
    /**
     * Kept so a successful purchase can clear and dismiss the dialog, which does not close itself.
     */
    private InputPayPasswordDialog payPasswordDialog;
    /**
     * Shared by the free purchase, the password purchase and coinChecker. Detail loading uses a
     * separate request from getRequestHelper.
     */
    private HttpRequest request;
    private WithdrawChecker coinChecker;
    /**
     * Closed only after the balance check in onPayConfirmed returns true.
     */
    private TipDialog confirmDialog;


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_to_receive:
                // A true result from requireLogin stops the flow with the not-logged-in tip.
                if (UserManager.requireLogin()) {
                    ToastUtils.showResText(R.string.tip_unlogin);
                    return;
                }
                // Only coupon_limit 1 allows receiving. After that, a positive coin price needs
                // confirmation, and zero or less is bought directly.
                if (couponInfo.coupon_limit == 1) {
                    if (couponInfo.coin > 0) {
                        showConfirmDialog();
                    } else {
                        Log.d("taskTools GET_COUPON", "onSuccess: ");
                        request.setAppPhpPath("Coupon/buy_coupon");
                        request.setRequestId(1365);
                        request.addParam("coupon_id", couponInfo.id);
                        request.execute(this);
                    }
                } else {
                    ToastUtils.showResText(R.string.tip_coupon_limit);
                }
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_share:
                // Sharing waits until the detail has loaded, since the link uses the coupon id.
                if (couponInfo == null) return;
                // The share fragment is built once and reused, so it keeps the title and text from
                // the first share.
                if (shareFragment == null) {
                    ShareFragment.Builder builder = ShareFragment.newBuilder();
                    builder.setShareType(Platform.SHARE_WEBPAGE);
                    builder.setUrl("http://test-h5sdk.share.example/web/share.html?id=" + couponInfo.id);
                    builder.setTitle(couponInfo.title);
                    builder.setText(couponInfo.describe);
                    builder.setImageUrl("https://www.baidu.com/img/PCtm_d9c8750bed0b3c7d089fa7d55720d6cf.png");
                    shareFragment = builder.build();
                }
                shareFragment.showSelf();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        request = new HttpRequest();
        setContentView(R.layout.act_coupon_detail);
        setStatusBarColor(Color.WHITE);
        initViews();
        // Created after request, so the checker shares the same HttpRequest as the purchases.
        coinChecker = new WithdrawChecker(request, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        //相应关联方式启动时调用
        Uri uri = getIntent().getData();
        Log.d("uri", "onStart: " + uri);
        // A deep-link URI takes priority over intent extras. Because this runs in onStart, the
        // detail is loaded again each time the screen starts.
        if (uri != null) {
            loadCouponFromUri(uri);
        } else {
            // The int extra comes first, as written by start(). A string extra is the fallback:
            // for example "42" as a string makes getIntExtra return -1, and parsing it gives 42.
            int couponId = getIntent().getIntExtra("couponId", -1);
            if (couponId <= 0) {
                couponId = StringUtils.parseIntOrDefault(getIntent().getStringExtra("couponId"), -1);
            }
            // Still no positive id, so the screen shows the data-error tip and closes.
            if (couponId <= 0) {
                couponId = StringUtils.parseIntOrDefault(getIntent().getStringExtra("couponId"), -1);
                ToastUtils.showResText(R.string.tip_data_error);
                finish();
            } else {
                loadCouponDetail(couponId);
            }
        }
    }

    @Override
    public void onEnough() {
        showPayPasswordDialog();
    }

    @Override
    public void onInsufficient() {
        TipRechargeDialog.Builder builder = TipRechargeDialog.newBuilder();
        builder.setMessage(ResourceUtils.getFormattedString(R.string.tip_pay_coin_x, CoinUtils.formatCoin(couponInfo.coin), couponInfo.title));
        builder.show();
    }

    @Override
    public void onRequestError(int requestId, ApiResponse response, Call callback, Exception exception) {
        super.onRequestError(requestId, response, callback, exception);
    }

    @Override
    public void onRequestSuccess(int requestId, ApiResponse response, Call callback) {
        switch (requestId) {
            // Detail reply. A null parse closes the screen.
            case 1368:
                couponInfo = response.parseData(CouponInfo.class);
                if (couponInfo == null) {
                    ToastUtils.showResText(R.string.tip_data_error);
                    finish();
                    return;
                }
                bindCouponInfo();
                break;
            case 1365: {
                Log.d("GET_COUPON", "onSuccess: ");
                CouponGetterDialog.Builder builder = CouponGetterDialog.newBuilder();
                builder.setTitleRes(R.string.get_success);
                builder.setContentRes(R.string.save_to_mine);
                builder.setCouponInfo(couponInfo);
                builder.setLeftText(ResourceUtils.getString(R.string.close));
                builder.setRightText(ResourceUtils.getString(R.string.goto_use));
                builder.setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The coupon is read from the clicked view's tag, not from the field.
                        CouponInfo couponInfo = (CouponInfo) v.getTag();
                        if (couponInfo.belong_game_id > 0) {
                            GameDetailActivity.start(couponInfo.belong_game_id);
                        } else {
                            MainActivity.startGameArea();
                        }
                    }
                });
                builder.show();
                // The password dialog exists only on the paid path. After a free purchase it is
                // null.
                if (payPasswordDialog != null)
                    payPasswordDialog.clearAndDismiss();
            }

            break;
        }
    }

    private void bindCouponInfo() {
        // Type 3 shows the discount and the rebate tag; any other type shows the amount. A
        // positive is_coupon reveals the use-now button and the state icon.
        findView(R.id.tv_coupon_info).setVisibility(View.VISIBLE);
        setViewValue(R.id.title, couponInfo.title);
        setViewValue(R.id.tv_coupon_name, couponInfo.title);
        setViewValue(R.id.tv_time, couponInfo.between);
        setViewValue(R.id.tv_condition, couponInfo.condition);
        setViewValue(R.id.tv_open_detail, couponInfo.describe);
        if (couponInfo.type == 3) {
            setViewValue(R.id.tv_coupon_value, couponInfo.discount);
            findView(R.id.tv_tag_rebate).setVisibility(View.VISIBLE);
        } else {
            setViewValue(R.id.tv_coupon_value, couponInfo.amount);
            findView(R.id.tv_tag_rebate).setVisibility(View.GONE);
        }
        if (couponInfo.is_coupon > 0) {
            setViewValue(R.id.btn_use_now, R.string.use_now);
            findView(R.id.btn_use_now).setVisibility(View.VISIBLE);
            findView(R.id.iv_state).setVisibility(View.VISIBLE);
        }
        Button btn = findView(R.id.btn_to_receive);
        btn.setVisibility(View.VISIBLE);
        // Only day_limit 1 enables the receive button. Its label then shows the coin price when
        // the price is positive, or the free label otherwise.
        if (couponInfo.day_limit == 1) {
            btn.setEnabled(true);
            if (couponInfo.coin > 0) {
                String coin = CoinUtils.formatCoin(couponInfo.coin);
                btn.setText(ResourceUtils.getFormattedString(R.string.tip_x_coin_get, coin));
            } else {
                btn.setText(ResourceUtils.getString(R.string.free_to_get));
            }
        } else {
            btn.setEnabled(false);
            btn.setText(R.string.tip_no_enough);
        }
    }

    private void onPayConfirmed() {
        // The confirm dialog is dismissed only when verifyAndProceed returns true; otherwise it
        // stays open.
        if (coinChecker.verifyAndProceed(couponInfo.coin)) {
            if (confirmDialog != null) confirmDialog.dismiss();
        }
    }

    private void showConfirmDialog() {
        TipDialog.Builder builder = TipDialog.newBuilder();
        builder.setContent(Html.fromHtml(ResourceUtils.getFormattedString(R.string.tip_confirm_coupon, couponInfo.title, CoinUtils.formatCoin(couponInfo.coin))));
        builder.setAutoDismiss(true, false);
        builder.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPayConfirmed();
            }
        });
        confirmDialog = builder.build();
        confirmDialog.showSelf();
    }

    /**
     * 获取优惠卷详情
     */
    private void loadCouponDetail(int couponId) {
        // A local request from getRequestHelper, separate from the shared field, that shows a
        // loading view while it runs.
        HttpRequest request = getRequestHelper();
        request.setAppPhpPath("coupon/coupon_detail");
        request.setRequestId(1368);
        request.setLoadingView(showLoading());
        request.addParam("id", couponId);
        request.execute(this);
    }

    private void initViews() {
        // A View holds one click listener, so the listeners set below replace the ones that
        // findViewAndClick gives to back and use-now.
        ImageView leftBtn = findViewAndClick(R.id.iv_back, this);
        ImageView shareView = findViewAndClick(R.id.iv_share, this);
        TextView titleText = findViewAndClick(R.id.tv_title, this);
        Button btnUseNow = findViewAndClick(R.id.btn_use_now, this);
        Button btnToReceive = findViewAndClick(R.id.btn_to_receive, this);

        shareView.setImageResource(R.drawable.ic_share_orange);
        leftBtn.setImageResource(R.drawable.ic_left_arrow);
        titleText.setText("优惠卷详情");
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnUseNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.requireLogin()) {
                    ToastUtils.showResText(R.string.tip_unlogin);
                    return;
                }
                // A coupon tied to a game opens that game's page; otherwise the game area opens.
                if (couponInfo.belong_game_id > 0) {
                    GameDetailActivity.start(couponInfo.belong_game_id);
                } else {
                    MainActivity.startGameArea();
                }
            }
        });
    }


    /**
     * 显示输入支付密码的dialog
     */
    private void showPayPasswordDialog() {
        InputPayPasswordDialog.PayPasswordDialogBuilder builder = InputPayPasswordDialog.builder();
        builder.setMessage(couponInfo.title);
        // With auto-dismiss off, the dialog stays open until request 1365 succeeds and
        // clearAndDismiss is called.
        builder.setAutoDismiss(false);
        builder.setNeedCoin(CoinUtils.formatCoin(couponInfo.coin));
        builder.setListener(new InputPayPasswordDialog.PayPasswordListener() {
            @Override
            public void onPasswordEntered(String password) {
                request.setAppPhpPath("Coupon/buy_coupon");
                request.setRequestId(1365);
                // No loading view is shown here, since the password dialog is still on screen.
                request.setShowLoading(false);
                request.addParam("coupon_id", couponInfo.id);
                request.addParam("payPassword", password);
                request.execute(CouponDetailActivity.this);
            }
        });
        payPasswordDialog = builder.build();
        payPasswordDialog.showSelf();
    }

    /**
     * Deep-link entry. A missing, empty or non-numeric couponId query does nothing.
     */
    private void loadCouponFromUri(Uri uri) {
        if (uri == null) return;
        String couponId = uri.getQueryParameter("couponId");
        // A bad query only logs. Unlike the extra path, no tip appears and the screen stays open
        // without data.
        if (!TextUtils.isEmpty(couponId)) {
            try {
                loadCouponDetail(Integer.parseInt(couponId));
            } catch (NumberFormatException e) {
                Log.d("uri", "onStart: invalid couponId " + couponId);
            }
        }
    }

    /**
     * The id is stored as an int extra, which the first lookup in onStart reads.
     */
    public static void start(Context context, int couponId) {
        Intent intent = new Intent(context, CouponDetailActivity.class);
        intent.putExtra("couponId", couponId);
        context.startActivity(intent);
    }

}
