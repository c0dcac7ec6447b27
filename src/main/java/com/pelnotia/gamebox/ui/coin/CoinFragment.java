/*
 * Shows the signed-in user's coin balance, per-category claimable coins, a separate pot count, a
 * notice line, sign-in state, an unread red-packet dot and a grid of coin tasks, and routes the
 * page's buttons to other screens. Each network request carries a numeric id, and onRequestSuccess
 * switches on that id to update the matching views. onViewCreated wires the views, then
 * refreshBalance, requestSignInInfo and onRefresh start the first loads. Claiming coins succeeds
 * into a short delayed home-page reload. Balance changes are animated from the last settled value
 * and written back to the stored user.
 */
package com.pelnotia.gamebox.ui.coin;

import okhttp3.Call;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.ActivityStack;
import com.pelnotia.gamebox.base.BaseFragment;
import com.pelnotia.gamebox.base.FragmentHolderActivity;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.base.listener.AnimatorEndListener;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.EventBusHelper;
import com.pelnotia.gamebox.base.util.ResourceUtils;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.bean.CoinPageInfo;
import com.pelnotia.gamebox.bean.CoinTaskInfo;
import com.pelnotia.gamebox.bean.SignInRecordInfo;
import com.pelnotia.gamebox.bean.UserInfo;
import com.pelnotia.gamebox.event.VideoEvent;
import com.pelnotia.gamebox.helper.CoinUtils;
import com.pelnotia.gamebox.helper.UrlHelper;
import com.pelnotia.gamebox.opensdk.EntryActivity;
import com.pelnotia.gamebox.ui.common.WebViewActivity;
import com.pelnotia.gamebox.ui.coupon.CouponCenterActivity;
import com.pelnotia.gamebox.ui.dialog.SignInRecordDialog;
import com.pelnotia.gamebox.ui.gift.GiftCenterFragment;
import com.pelnotia.gamebox.ui.redpacket.DismantlRedEnvelopeActivity;
import com.pelnotia.gamebox.ui.server.OpenServerActivity;
import com.pelnotia.gamebox.user.UserManager;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 游戏币
 *
 */
public class CoinFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Claimable-coin views keyed by category id, filled in onViewCreated; applyHomePage and the
     * logged-out and claim paths walk or look up this map.
     */
    private final SparseArray<TextView> categoryViews = new SparseArray<>();
    /**
     * Balance the counter last settled on; animateBalance starts each animation from it and only
     * updates it when the animation ends.
     */
    private long displayedBalance = 0;
    private TextView mineralPowerView;
    /**
     * Copied from the home page; a value of 1 makes the balance box open the wallet screen instead
     * of the record list.
     */
    private int transactionsStatus = 0;
    private TextView coinCountView;
    private TextView noticeView;
    private ImageView redPacketUnreadDot;
    /**
     * Delayed home-page reloads are posted here so that a later claim can cancel a pending one.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TaskAdapter taskAdapter;
    private TextView mineralGoldView;
    /**
     * Last pot count returned by request 3000; receivePot only sends its claim when this is
     * positive.
     */
    private long potCount;

    @Override
    protected int getLayoutRes() {
        return R.layout.frag_coin;
    }


    /**
     * The verification prompt outranks any other notice text: it returns true when a user exists
     * whose age_status is not STATE_RECOGNIZED, and callers then leave the notice alone. Nothing
     * changes when no user is stored.
     */
    private boolean updateAgeNotice() {
        UserInfo user = UserManager.getUser();
        if (user != null && UserInfo.STATE_RECOGNIZED != user.age_status) {
            showView(R.id.tv_notice);
            // Text is reset only when it differs, so repeated calls do not rewrite an already
            // correct notice.
            if (!noticeView.getText().toString().equals(getString(R.string.tip_goto_recognize))) {
                noticeView.setText(R.string.tip_goto_recognize);
            }
            return true;
        }
        return false;
    }

    private void requestHomePage() {
        HttpRequest request = getRequestHelper();
        request.setAppPhpPath("GoldBean/getHomePage");
        request.setRequestId(1097);
        request.setShowLoading(false);
        request.setRequestType(0);
        request.execute(this);
    }

    /**
     * Task list is fetched only while no adapter exists or it holds no items, so later refreshes
     * keep the first loaded grid.
     */
    private void requestBeanListIfEmpty() {
        if (null == taskAdapter || taskAdapter.getItemCount() == 0) {
            HttpRequest request = getRequestHelper();
            request.setAppPhpPath("BeanAct/getBeanList");
            request.setRequestId(1099);
            request.setRequestType(0);
            request.setShowLoading(false);
            request.addParam("is_no_login", 1);
            request.execute(this);
        }
    }

    /**
     * Power text is reset to "0" first; the home-page response later puts in the real value.
     */
    private void refreshBalance() {
        mineralPowerView.setText(Html.fromHtml(ResourceUtils.getFormattedString(R.string.mineral_power_x, "0")));
        if (UserManager.isLoggedIn()) {
            // Logged in, the stored user's balance is animated toward right away, before any
            // home-page response arrives.
            animateBalance(UserManager.getUser().bgcc_balance);
        } else {
            displayedBalance = 0;
            coinCountView.setText(R.string.login_to_lookup_coin);
            TextView textView;
            // Logged out, every category view is zeroed and disabled so it cannot be tapped to
            // claim.
            for (int i = 0; i < categoryViews.size(); i++) {
                textView = categoryViews.valueAt(i);
                textView.setText("0");
                textView.setEnabled(false);
            }
            mineralGoldView.setText("0");
            mineralGoldView.setEnabled(false);
            redPacketUnreadDot.setVisibility(View.GONE);
        }
        // The price notice request is sent only when logged out; when logged in, applyHomePage
        // sets the notice from info.price instead.
        if (!UserManager.isLoggedIn()) {
            HttpRequest request = getRequestHelper();
            request.setAppPhpPath("bgcc/getBGCCPrice");
            request.setRequestId(1146);
            request.setRequestType(0);
            request.setShowLoading(false);
            request.execute(this);
        }
    }

    /**
     * A positive pot count sends the pot claim (3001). The mineral-power claim (1098, with a
     * visible loading view) is sent on every call, whatever the pot count.
     */
    private void receivePot() {
        if (potCount > 0) {
            HttpRequest request = getRequestHelper();
            request.setUrl("https://pot.coin-service.example:10090/api/recv_pot");
            request.setRequestId(3001);
            request.addParam("userid", "" + UserManager.getUserId());
            request.addParam("count", potCount);
            request.setRequestType(2);
            request.execute(this);
        }



        HttpRequest request = getRequestHelper();
        request.setAppPhpPath("mineralPower/get_valid_bean");
        request.setRequestId(1098);
        request.setLoadingView(getLoadingView());
        request.setShowLoading(true);
        request.execute(this);
    }

    /**
     * Only the two claim requests report failure to the user; failures of background loads are
     * silent.
     */
    @Override
    public void onRequestError(int requestId, ApiResponse response, Call callback, Exception e) {
        switch (requestId) {
            case 3001:
            case 1098:
                response.showErrorToast();
                break;
        }
    }

    @Override
    public void onRequestSuccess(int requestId, ApiResponse response, Call callback) {
        switch (requestId) {
            case 1097:
                CoinPageInfo homePageInfo = response.parseData(CoinPageInfo.class);
                applyHomePage(homePageInfo);
                break;
            // A successful claim zeroes and disables every category view at once, then reloads the
            // home page to show the new balance.
            case 1098:
                ToastUtils.showResText(R.string.tip_recv_pot_success);

                TextView categoryView;
                for (int i = 0; i < categoryViews.size(); i++) {
                    categoryView = categoryViews.valueAt(i);
                    categoryView.setText("0");
                    categoryView.setEnabled(false);
                }
                // Any pending reload is cancelled first, so several claims finishing close
                // together cause one home-page request, 500 ms after the last.
                mainHandler.removeCallbacksAndMessages(null);
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestHomePage();
                    }
                }, 500);
                break;
            case 1146:
                String msg = response.getDataString();
                // The server message fills the notice only when no verification prompt is showing;
                // an empty message hides the notice.
                if (!updateAgeNotice()) {
                    if (CommonUtils.isNotEmpty(msg)) {
                        showView(R.id.tv_notice);
                        noticeView.setText(msg);
                    } else {
                        hideView(R.id.tv_notice);
                    }
                }
                break;
            case 3000:
                // Pot count is read from data.coin, defaulting to 0 when absent; a positive count
                // enables the pot view with the formatted amount.
                potCount = response.optLong("data.coin", 0);
                if (potCount > 0) {
                    mineralGoldView.setEnabled(true);
                    mineralGoldView.setText(CoinUtils.formatCoin(potCount));
                } else {
                    mineralGoldView.setText("0");
                    mineralGoldView.setEnabled(false);
                }
                break;
            case 3001:
                ToastUtils.showResText(R.string.tip_recv_pot_success);

                // Clearing potCount keeps a second tap from resending the pot claim before the
                // next query.
                potCount = 0;
                mineralGoldView.setText("0");
                mineralGoldView.setEnabled(false);
                mainHandler.removeCallbacksAndMessages(null);
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestHomePage();
                    }
                }, 500);
                break;
            case 1099:
                // Grid of two columns; nested scrolling is turned off so the list moves with its
                // scrolling parent.
                RecyclerView rcvCoinTip = (RecyclerView) findView(R.id.rcv_coin_tip);
                rcvCoinTip.setLayoutManager(new GridLayoutManager(getContext(), 2));
                List<CoinTaskInfo> coinTaskInfos = response.parseList(CoinTaskInfo.class);
                taskAdapter = new TaskAdapter();
                taskAdapter.setData(coinTaskInfos);
                rcvCoinTip.setAdapter(taskAdapter);
                rcvCoinTip.setHasFixedSize(true);
                rcvCoinTip.setNestedScrollingEnabled(false);
                taskAdapter.notifyDataSetChanged();
                break;
            case 1136:
                SignInRecordInfo recordInfo = response.parseData(SignInRecordInfo.class);
                if (null != recordInfo) {
                    // When today's sign-in is still open, the dot is shown and the sign-in dialog
                    // opens straight away.
                    if (recordInfo.is_sign_today == 0) {
                        showView(R.id.iv_un_sign_in_dot);
                        showSignInRecord(recordInfo);
                    } else {
                        hideView(R.id.iv_un_sign_in_dot);
                    }
                }
                break;
            case 1049:
                // Any positive total_count shows the unread dot; a missing value counts as 0 and
                // hides it.
                int totalCount = response.optInt("data.total_count", 0);
                if (totalCount > 0) {
                    redPacketUnreadDot.setVisibility(View.VISIBLE);
                } else {
                    redPacketUnreadDot.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Counts the text from the settled value to the target over 800 ms. The animator runs 0 to
     * 1000, but only its fraction is used: from 100 to 500, fraction 0.5 shows 100 + 400 × 0.5 =
     * 300. When the target equals the settled value the text is set with no animation.
     */
    private void animateBalance(final long balance) {
        if (displayedBalance != balance) {
            ValueAnimator anim = ValueAnimator.ofInt(0, 1000);
            anim.setDuration(800);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float percent = animation.getAnimatedFraction();
                    long value = (long) (displayedBalance + (balance - displayedBalance) * percent);
                    if (null != coinCountView) {
                        coinCountView.setText(CoinUtils.formatCoin(value));
                    }
                }
            });
            anim.addListener(new AnimatorEndListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The settled value changes only at the end, so every frame of this animation
                    // interpolates from the same start.
                    displayedBalance = balance;
                    if (null != coinCountView) {
                        coinCountView.setText(CoinUtils.formatCoin(displayedBalance));
                    }
                }
            });
            anim.start();
        } else {
            coinCountView.setText(CoinUtils.formatCoin(displayedBalance));
        }
        // Writes the shown balance back into the stored user so that the next refreshBalance
        // starts from it.
        UserInfo user = UserManager.getUser();
        if (user.bgcc_balance != balance) {
            user.bgcc_balance = balance;
            UserManager.setUser(user);
        }
    }

    private void applyHomePage(CoinPageInfo info) {
        animateBalance(info.balance);
        transactionsStatus = info.transactions_status;
        String szPower = ResourceUtils.getFormattedString(R.string.mineral_power_x, info.power);
        mineralPowerView.setText(Html.fromHtml(szPower));
        TextView categoryView;
        // Entries whose category_id has no view in categoryViews are skipped. A coin value of zero
        // or below shows "0" and disables its view.
        for (CoinPageInfo.GetCoinInfo coinInfo : info.beans_list) {
            categoryView = categoryViews.get(coinInfo.category_id);
            if (null == categoryView) {
                continue;
            }
            if (coinInfo.coin <= 0) {
                categoryView.setText("0");
                categoryView.setEnabled(false);
            } else {
                categoryView.setText(CoinUtils.formatCoin(coinInfo.coin));
                categoryView.setEnabled(true);
            }
        }
        // Price text is applied only when the verification prompt is not showing.
        if (updateAgeNotice()) {
            return;
        }
        if (CommonUtils.isNotEmpty(info.price)) {
            showView(R.id.tv_notice);
            noticeView.setText(info.price);
        } else {
            hideView(R.id.tv_notice);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUserEvent(VideoEvent event) {
        switch (event.what) {
            case 1:
                refreshBalance();
                break;
            case 2:
                // While EntryActivity is on the activity stack the sign-in check is skipped.
                if (ActivityStack.getInstance().findActivity(EntryActivity.class) != null) {
                    return;
                }
                // The sign-in request is posted 300 ms later on the dot view's queue.
                redPacketUnreadDot.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestSignInInfo();
                    }
                }, 300);
                break;
            case 3:
            case 6:
                hideView(R.id.iv_un_sign_in_dot);
                break;
            default:
                break;
        }
    }

    /**
     * Logged out, nothing is sent and the sign-in dot keeps its current state.
     */
    private void requestSignInInfo() {
        if (!UserManager.isLoggedIn()) {
            return;
        }
        HttpRequest request = getRequestHelper();
        request.setAppPhpPath("SignIn/getSignInHomePage");
        request.setRequestId(1136);
        request.setRequestType(0);
        request.execute(this);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // The event bus registration lets handleUserEvent receive VideoEvent posts on the main
        // thread.
        EventBusHelper.register(this);
        findViewAndClick(R.id.box_coin, this);
        coinCountView = (TextView) findView(R.id.tv_coin_nums);
        mineralPowerView = (TextView) findViewAndClick(R.id.tv_mineral_power, this);
        mineralGoldView = (TextView) findViewAndClick(R.id.tv_get_mineral_gold, this);
        noticeView = (TextView) findView(R.id.tv_notice);
        findViewAndClick(R.id.tv_recharge, this);
        findViewAndClick(R.id.box_redpacket, this);
        findViewAndClick(R.id.tv_help, this);
        findViewAndClick(R.id.tv_sign_in, this);
        findViewAndClick(R.id.tv_gift_bag, this);
        findViewAndClick(R.id.tv_coupon, this);
        findViewAndClick(R.id.tv_open_server, this);

        TextView gameCenterView = findViewAndClick(R.id.tv_get_game_gold, this);
        TextView toplineGoldView = findViewAndClick(R.id.tv_get_topline_gold, this);
        TextView circleGoldView = findViewAndClick(R.id.tv_get_circle_gold, this);
        // Views must be in the category map before refreshBalance, which walks the map when logged
        // out.
        categoryViews.put(CoinPageInfo.CATEGORY_GAME, gameCenterView);
        categoryViews.put(CoinPageInfo.CATEGORY_CIRCLE, circleGoldView);
        categoryViews.put(CoinPageInfo.CATEGORY_TOPLINE, toplineGoldView);
        redPacketUnreadDot = (ImageView) findView(R.id.iv_repacket_unread_dot);
        refreshBalance();
        requestSignInInfo();
        onRefresh();
    }

    @Override
    public void onClick(View v) {
        // Help opens without login; every other button below requires a logged-in user.
        if (v.getId() == R.id.tv_help) {
            WebViewActivity.openUrlWithTitle(getString(R.string.coin_tip), "https://www.help-portal.example/app.php/article/miji");
            return;
        }
        if (UserManager.requireLogin()) {
            ToastUtils.showResText(R.string.tip_unlogin);
            return;
        }
        switch (v.getId()) {
            case R.id.box_coin:
                if (transactionsStatus == 1) {
                    CommonUtils.startActivityFromTop(BeansWalletActivity.class);
                } else {
                    FragmentHolderActivity.Builder builder = FragmentHolderActivity.builder(getActivity());
                    builder.setFragment(CoinRecordFragment.class);
                    builder.setTitleRes(R.string.assets_record);
                    builder.start();
                }
                break;
            // All four claim buttons fall through to the same receivePot call.
            case R.id.tv_get_game_gold:
                // 领取游戏中心金币
            case R.id.tv_get_topline_gold:
                // 领取头条金币
            case R.id.tv_get_circle_gold:
                // 领取福利金币
            case R.id.tv_get_mineral_gold:
                // 领矿奇金币
                receivePot();
                break;
            case R.id.box_redpacket:
                CommonUtils.startActivityFromTop(DismantlRedEnvelopeActivity.class);
                break;
            case R.id.tv_coupon:
                CommonUtils.startActivityFromTop(CouponCenterActivity.class);
                break;
            case R.id.tv_sign_in:
                // This path handles the response in its own callback, so the fragment's 1136 case
                // does not run. Any returned record opens the dialog, even when today's sign-in is
                // already done.
                setLoadingVisible(true);
                HttpRequest request = getRequestHelper();
                request.setAppPhpPath("SignIn/getSignInHomePage");
                request.setRequestId(1136);
                request.setRequestType(0);
                request.execute(new HttpRequest.Callback() {
                    @Override
                    public void onRequestError(int requestId, ApiResponse response, Call requestCallback, Exception e) {
                        setLoadingVisible(false);
                        response.showErrorToast();
                    }

                    @Override
                    public void onRequestSuccess(int requestId, ApiResponse response, Call requestCallback) {
                        setLoadingVisible(false);
                        SignInRecordInfo recordInfo = response.parseData(SignInRecordInfo.class);
                        if (null != recordInfo) {
                            showSignInRecord(recordInfo);
                        }
                    }
                });
                break;
            case R.id.tv_mineral_power:
                MineralPowerFragment.start(getContext());
                break;
            case R.id.tv_gift_bag:
                FragmentHolderActivity.Builder builder = FragmentHolderActivity.builder(getContext());
                builder.setTitleRes(R.string.gift_center);
                builder.setFragment(GiftCenterFragment.class);
                builder.start();
                break;
            case R.id.tv_recharge:
                CommonUtils.startActivityFromTop(BuyCoinActivity.class);
                break;
            case R.id.tv_open_server:
                CommonUtils.startActivityFromTop(OpenServerActivity.class);
                break;
        }
    }

    /**
     * Logged in, it reloads the home page, queries the pot count (3000) and the unread red-packet
     * count (1049); in every case it then loads the task list if it is still empty.
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
        if (UserManager.isLoggedIn()) {
            requestHomePage();

            HttpRequest request = getRequestHelper();
            request.setUrl("https://pot.coin-service.example:10090/api/query_pot");
            request.setRequestId(3000);
            request.setShowLoading(false);
            request.addParam("userid", "" + UserManager.getUserId());
            request.setRequestType(2);
            request.execute(this);

            HttpRequest unreadCountRequest = getRequestHelper();
            unreadCountRequest.setAppPhpPath("red_packet/wait_open_count");
            unreadCountRequest.setRequestId(1049);
            unreadCountRequest.setShowLoading(false);
            unreadCountRequest.execute(this);
        }
        requestBeanListIfEmpty();
    }

    /**
     * Signing in from the dialog hides the page's sign-in dot.
     */
    private void showSignInRecord(SignInRecordInfo recordInfo) {
        SignInRecordDialog dialog = SignInRecordDialog.newInstance(recordInfo);
        dialog.setListener(new SignInRecordDialog.OnSignedListener() {
            @Override
            public void onSigned() {
                hideView(R.id.iv_un_sign_in_dot);
            }
        });
        dialog.showSelf();
    }

    /**
     * Binds each task card's title, subtitle, icon and tag. The tag is disabled when sign is 4.
     */
    public class TaskAdapter extends BaseRecyclerAdapter<CoinTaskInfo> {

        @Override
        public void bindItem(BaseRecyclerAdapter.BaseViewHolder2 holder, CoinTaskInfo taskInfo, int position) {
            holder.getViewWithTag(R.id.tv_title, taskInfo.title);
            holder.getViewWithTag(R.id.tv_desc, taskInfo.half_title);
            holder.getViewWithTag(R.id.iv_icon, taskInfo.img);
            TextView tvTag = (TextView) holder.getViewWithTag(R.id.tv_tag, taskInfo.sign_str);
            tvTag.setEnabled(taskInfo.sign != 4);

            // The task is stored on the item view and read back on click, so a recycled holder
            // always acts on the task it currently shows.
            holder.itemView.setTag(taskInfo);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UserManager.requireLogin()) {
                        ToastUtils.showResText(R.string.tip_unlogin);
                        return;
                    }
                    CoinTaskInfo taskInfo = (CoinTaskInfo) v.getTag();
                    // sign 1: activity not yet available
                    if (taskInfo.sign == 1) {
                        ToastUtils.showResText(R.string.tip_act_coming_soon);
                        return;
                    }
                    // Other tasks open their url through the deep-link helper, hosted by this
                    // fragment's activity.
                    UrlHelper.handleDeepLink(CoinFragment.this.getActivity(), taskInfo.url, false);
                }
            });
        }

        @Override
        public int getItemLayout(int viewType) {
            return R.layout.item_coin_task;
        }
    }
}
