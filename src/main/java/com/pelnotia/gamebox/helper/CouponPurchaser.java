/*
 * Buys a coupon picked from a list row. purchase stores the adapter, row and coupon in fields that
 * every later step reads. A coupon whose coin is above zero goes through a confirm dialog and the
 * WithdrawChecker, which is given this object as its BalanceListener; a free coupon is requested
 * at once. onEnough asks for the pay password and sends it with the same Coupon/buy_coupon request
 * (id 1365). onRequestSuccess marks the coupon taken, redraws its row and shows the result dialog.
 */
package com.pelnotia.gamebox.helper;

import android.text.Html;
import android.view.View;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.ResourceUtils;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.bean.CouponInfo;
import com.pelnotia.gamebox.ui.MainActivity;
import com.pelnotia.gamebox.ui.dialog.CouponGetterDialog;
import com.pelnotia.gamebox.ui.dialog.InputPayPasswordDialog;
import com.pelnotia.gamebox.ui.dialog.TipDialog;
import com.pelnotia.gamebox.ui.dialog.TipRechargeDialog;
import com.pelnotia.gamebox.ui.game.GameDetailActivity;

import okhttp3.Call;

/**
 * 列表中领取代金券：免费券直接领取；付费券确认后经实名、支付密码与余额验证，再输入支付密码领取。
 * 领取成功后标记为已领取并刷新该行。
 */
public class CouponPurchaser implements HttpRequest.Callback, WithdrawChecker.BalanceListener {
    /**
     * One request object is reused for every call; buyCoupon sets its path and id and adds params
     * before each execute.
     */
    private HttpRequest request;
    private WithdrawChecker coinChecker;
    private BaseRecyclerAdapter<CouponInfo> adapter;
    /**
     * The list position of the coupon, before any header offset is added.
     */
    private int position;
    private CouponInfo couponInfo;
    private TipDialog confirmDialog;
    /**
     * Kept so that onRequestSuccess can close it after a paid purchase; it is null when no
     * password dialog is open.
     */
    private InputPayPasswordDialog payPasswordDialog;

    public CouponPurchaser(HttpRequest request) {
        this.request = request;
        // This object is the checker's balance listener, so the checker's answers arrive in
        // onEnough and onInsufficient.
        coinChecker = new WithdrawChecker(request, this);
    }

    public void purchase(BaseRecyclerAdapter<CouponInfo> adapter, int position, CouponInfo couponInfo) {
        this.adapter = adapter;
        this.position = position;
        this.couponInfo = couponInfo;
        // Only coupon_limit 1 may be bought. The fields above are overwritten even when this check
        // returns early.
        if (couponInfo.coupon_limit != 1) {
            ToastUtils.showResText(R.string.tip_coupon_limit);
            return;
        }
        // A coin value of 0 or below counts as free and skips both confirmation and the password,
        // so buyCoupon gets null.
        if (couponInfo.coin > 0) {
            showConfirmDialog();
        } else {
            buyCoupon(null);
        }
    }

    private void showConfirmDialog() {
        TipDialog.Builder builder = TipDialog.newBuilder();
        // The price comes from CoinUtils.formatCoin, so a coin value of 1234 is shown as 1234.
        builder.setContent(Html.fromHtml(ResourceUtils.getFormattedString(R.string.tip_confirm_coupon, couponInfo.title, CoinUtils.formatCoin(couponInfo.coin))));
        builder.setAutoDismiss(true, false);
        builder.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm dialog closes only when verifyAndProceed returns true; otherwise it
                // stays open.
                if (coinChecker.verifyAndProceed(couponInfo.coin)) {
                    if (confirmDialog != null) confirmDialog.dismiss();
                }
            }
        });
        confirmDialog = builder.build();
        confirmDialog.showSelf();
    }

    private void buyCoupon(String payPassword) {
        request.setAppPhpPath("Coupon/buy_coupon");
        request.setRequestId(1365);
        request.addParam("coupon_id", couponInfo.id);
        // Only the paid path sends the password and turns the loading indicator off; the free path
        // keeps the request's current loading setting.
        if (payPassword != null) {
            request.setShowLoading(false);
            request.addParam("payPassword", payPassword);
        }
        request.execute(this);
    }

    @Override
    public void onEnough() {
        InputPayPasswordDialog.PayPasswordDialogBuilder builder = InputPayPasswordDialog.builder();
        builder.setMessage(couponInfo.title);
        // Auto-dismiss is off, and the only close call here is in onRequestSuccess, so the dialog
        // stays open after an error.
        builder.setAutoDismiss(false);
        builder.setNeedCoin(CoinUtils.formatCoin(couponInfo.coin));
        builder.setListener(new InputPayPasswordDialog.PayPasswordListener() {
            @Override
            public void onPasswordEntered(String password) {
                buyCoupon(password);
            }
        });
        payPasswordDialog = builder.build();
        payPasswordDialog.showSelf();
    }

    @Override
    public void onInsufficient() {
        TipRechargeDialog.Builder builder = TipRechargeDialog.newBuilder();
        // Shows the price and title with a recharge prompt; nothing is requested.
        builder.setMessage(ResourceUtils.getFormattedString(R.string.tip_pay_coin_x, CoinUtils.formatCoin(couponInfo.coin), couponInfo.title));
        builder.show();
    }

    @Override
    public void onRequestSuccess(int requestId, ApiResponse response, Call call) {
        // Other request ids can reach this callback; only the purchase id 1365 is handled.
        if (requestId != 1365) return;
        couponInfo.is_coupon = 1;
        // With a header row the adapter index is one higher, so list position 3 redraws adapter
        // item 4.
        adapter.notifyItemChanged(adapter.hasHeader() ? position + 1 : position);

        CouponGetterDialog.Builder builder = CouponGetterDialog.newBuilder();
        builder.setTitleRes(R.string.get_success);
        builder.setContentRes(R.string.save_to_mine);
        builder.setCouponInfo(couponInfo);
        builder.setLeftText(ResourceUtils.getString(R.string.close));
        builder.setRightText(ResourceUtils.getString(R.string.goto_use));
        builder.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the coupon taken from the clicked view's tag, not the field.
                CouponInfo couponInfo = (CouponInfo) v.getTag();
                // A coupon tied to a game (id above 0) opens that game; otherwise the game area
                // opens.
                if (couponInfo.belong_game_id > 0) {
                    GameDetailActivity.start(couponInfo.belong_game_id);
                } else {
                    MainActivity.startGameArea();
                }
            }
        });
        builder.show();
        // Cleared so that a later free purchase does not close a stale dialog.
        if (payPasswordDialog != null) {
            payPasswordDialog.clearAndDismiss();
            payPasswordDialog = null;
        }
    }

    @Override
    public void onRequestError(int requestId, ApiResponse response, Call call, Exception e) {
        // Only a toast is shown; the coupon stays unmarked and any password dialog stays open.
        response.showErrorToast();
    }
}
