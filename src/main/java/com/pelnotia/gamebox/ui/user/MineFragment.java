/*
 * Renders the "mine" tab: a profile header plus entries that open account, game, message and web
 * pages. refreshUserInfo fills the header from UserManager. When the user is logged in, it also
 * fires a user-detail request, and onRequestSuccess matches the reply by request id and reveals
 * the follow and fan counts. After onViewCreated registers the fragment on the event bus, user
 * events re-run refreshUserInfo and may queue a delayed real-name tip on the main-thread handler,
 * while phone-verify events only swap the name's trailing icon. onDestroy drops any queued tip.
 */
package com.pelnotia.gamebox.ui.user;

import okhttp3.Call;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.account.AppCache;
import com.pelnotia.gamebox.account.UserCache;
import com.pelnotia.gamebox.base.BaseFragment;
import com.pelnotia.gamebox.base.FragmentHolderActivity;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.EventBusHelper;
import com.pelnotia.gamebox.base.util.StringUtils;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.base.view.VImageView;
import com.pelnotia.gamebox.bean.RedpacketQuotaInfo;
import com.pelnotia.gamebox.bean.UserInfo;
import com.pelnotia.gamebox.bean.aigc.UserDetail;
import com.pelnotia.gamebox.event.CommentEvent;
import com.pelnotia.gamebox.event.VideoEvent;
import com.pelnotia.gamebox.helper.AccountUtils;
import com.pelnotia.gamebox.helper.QrCodeHelper;
import com.pelnotia.gamebox.helper.RealnameRecognizer;
import com.pelnotia.gamebox.third.UmengEvents;
import com.pelnotia.gamebox.ui.aigc.circle.AigcFollowActivity;
import com.pelnotia.gamebox.ui.aigc.circle.AigcMyWorksActivity;
import com.pelnotia.gamebox.ui.aigc.fragment.UserHomeFragment;
import com.pelnotia.gamebox.ui.common.AboutUsActivity;
import com.pelnotia.gamebox.ui.common.MessageFragment;
import com.pelnotia.gamebox.ui.common.MyGiftFragment;
import com.pelnotia.gamebox.ui.common.SettingActivity;
import com.pelnotia.gamebox.ui.common.WebViewActivity;
import com.pelnotia.gamebox.ui.dialog.RedpacketInfoDialog;
import com.pelnotia.gamebox.user.UserManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment itself listens for every click and long-press on the page's views, and onClick
 * branches on the view id.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener, View.OnLongClickListener {

    private VImageView avatarView;
    private TextView nameView;
    private TextView idView;
    /**
     * Created in onViewCreated just before the first refreshUserInfo, which calls bindVipInfo on
     * it; refreshing before that point would hit a null holder.
     */
    private VipViewHolder headBoxHelper;

    // Delayed real-name tip, posted from handleUserEvent
    private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        // Any message posted here shows the tip. The only message ever sent uses what 0, which
        // lets handleUserEvent test hasMessages(0) so it never stacks a second tip.
        @Override
        public boolean handleMessage(Message msg) {
            RealnameRecognizer.showRealnameTip();
            return false;
        }
    });

    /**
     * Always rebinds the VIP badge first, then branches on login state. The logged-in branch shows
     * the certify dot whenever age_status differs from STATE_RECOGNIZED, and picks the marked
     * phone icon when the cache says the recognize dialog is due. The logged-out branch resets
     * every field the other branch sets and hides the follow row; only a successful detail reply
     * shows that row again.
     */
    private void refreshUserInfo() {
        headBoxHelper.bindVipInfo();
        if (UserManager.isLoggedIn()) {
            UserInfo userInfo = UserManager.getUser();
            nameView.setText(userInfo.nickname);
            avatarView.load(userInfo.head_img);
            idView.setText(userInfo.user_number);
            setViewValue(R.id.tv_aidou_id_title, R.string.aidou_id);
            if (UserInfo.STATE_RECOGNIZED != userInfo.age_status) {
                showView(R.id.iv_certify_dot);
            } else {
                hideView(R.id.iv_certify_dot);
            }
            int icon = UserCache.getUserCache().shouldShowRecognizeDialog() ? R.drawable.ic_pot_phone : R.drawable.ic_normal_phone;
            nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, icon, 0);

            // Runs on every logged-in refresh; until the reply arrives, the follow row keeps
            // whatever visibility it had.
            requestUserDetail();
        } else {
            nameView.setText(R.string.unlogin);
            avatarView.setImageResource(R.drawable.ic_default_avatar);

            // Zeros remove the phone icon, so a logged-out header shows no trailing drawable.
            nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            idView.setText("");
            setViewValue(R.id.tv_aidou_id_title, R.string.login_to_read_more);
            hideView(R.id.iv_certify_dot);

            hideView(R.id.rl_follow);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from the QR scan started by the tv_scan_qrcode entry come back here and are
        // forwarded with their request and result codes unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        QrCodeHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Request id 3033 is the key onRequestSuccess uses to parse the reply as UserDetail; changing
     * one side without the other leaves the counts hidden.
     */
    private void requestUserDetail() {
        HttpRequest request = getRequestHelper();
        request.setApiPath("/app/api/user/detail");
        request.setRequestId(3033);
        request.setRequestType(0);
        request.execute(this);
    }

    @Override
    public void onDestroy() {
        // Removing all pending messages, including a queued real-name tip, keeps the tip from
        // appearing up to 30 seconds after the fragment is gone.
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * The event payload is read as a Boolean: true picks the marked phone icon and false the
     * normal one, the same choice refreshUserInfo makes from the cache. nameView is checked
     * because it is assigned only in onViewCreated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePhoneVerifyEvent(CommentEvent event) {
        boolean showMark = (Boolean) event.getObj();
        if (null != nameView) {
            int icon = showMark ? R.drawable.ic_pot_phone : R.drawable.ic_normal_phone;
            nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, icon, 0);
        }
    }

    /**
     * Only what == 1 is handled. Each such event refreshes the header. If the recognize dialog is
     * due and no tip is already queued, it queues one for 30000 ms (30 s) later, so a second event
     * within those 30 s adds nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUserEvent(VideoEvent event) {
        if (event.what == 1) {
            refreshUserInfo();
            if (!handler.hasMessages(0) && UserCache.getUserCache().shouldShowRecognizeDialog())
                handler.sendEmptyMessageDelayed(0, 30000);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.frag_mine;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setViewFullHeight(findView(R.id.status_bar));

        avatarView = (VImageView) findViewAndClick(R.id.iv_avatar, this);
        nameView = (TextView) findView(R.id.tv_name);
        idView = (TextView) findView(R.id.tv_aidou_id);
        // Long-pressing the id copies the user number; see onLongClick.
        idView.setOnLongClickListener(this);

        findViewAndClick(R.id.tv_invite_friend, this);
        findViewAndClick(R.id.tv_fav, this);
        findViewAndClick(R.id.tv_game, this);
        findViewAndClick(R.id.tv_setting, this);
        findViewAndClick(R.id.tv_msg, this);
        findViewAndClick(R.id.tv_help_center, this);
        findViewAndClick(R.id.box_info, this);
        findViewAndClick(R.id.tv_name, this);
        findViewAndClick(R.id.iv_avatar, this);
        findViewAndClick(R.id.tv_scan_qrcode, this);
        findViewAndClick(R.id.tv_about_us, this);
        findViewAndClick(R.id.tv_account_security, this);
        findViewAndClick(R.id.tv_gift_bag, this);
        findViewAndClick(R.id.ll_follow, this);
        findViewAndClick(R.id.ll_fans, this);
        findViewAndClick(R.id.tv_works, this);
        findViewAndClick(R.id.tv_agreement_terms, this);
        findViewAndClick(R.id.tv_privacy_policy, this);
        findViewAndClick(R.id.ll_home, this);

        // Must come before refreshUserInfo, which uses this holder.
        headBoxHelper = new VipViewHolder(findView(R.id.box_head));
        refreshUserInfo();
        // Registration follows view lookup, so event handlers arriving later find nameView set.
        EventBusHelper.register(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_home:
                // A true result from requireLogin stops the click with the not-logged-in toast;
                // the same guard repeats for each entry below that needs an account.
                if (UserManager.requireLogin()) {
                    ToastUtils.showResText(R.string.tip_unlogin);
                    return;
                }
                FragmentHolderActivity.Builder builder = FragmentHolderActivity.builder(getActivity());
                builder.setShowTitle(false);
                builder.setFragment(UserHomeFragment.class);
                builder.start();
                break;
            // Follows and fans open the same activity and differ only in the last argument: false
            // for follows, true for fans.
            case R.id.ll_follow:
                AigcFollowActivity.start(true, 0, false);
                break;
            case R.id.ll_fans:
                AigcFollowActivity.start(true, 0, true);
                break;
            case R.id.tv_account_security:
                if (UserManager.requireLogin()) {
                    ToastUtils.showResText(R.string.tip_unlogin);
                    return;
                }
                CommonUtils.startActivityFromTop(AccountSecurityActivity.class);
                break;
            case R.id.tv_about_us:
                CommonUtils.startActivityFromTop(AboutUsActivity.class);
                break;
            case R.id.tv_invite_friend:
                if (UserManager.requireLogin()) {
                    ToastUtils.showResText(R.string.tip_unlogin);
                    return;
                }
                WebViewActivity.openUrlWithTitle(null, "https://portal.example/app.php/landing/home_page");
                break;
            case R.id.tv_game:
                CommonUtils.startActivityFromTop(MyGameActivity.class);
                break;
            case R.id.tv_fav:
                if (UserManager.requireLogin()) {
                    ToastUtils.showResText(R.string.tip_unlogin);
                    return;
                }
                CommonUtils.startActivityFromTop(MyFavorityActivity.class);
                break;
            case R.id.tv_setting:
                CommonUtils.startActivityFromTop(SettingActivity.class);
                break;
            case R.id.tv_msg:
                if (UserManager.requireLogin()) {
                    ToastUtils.showResText(R.string.tip_unlogin);
                    return;
                }
                builder = FragmentHolderActivity.builder(getContext());
                builder.setTitleRes(R.string.my_msg);
                builder.setFragment(MessageFragment.class);
                builder.start();
                break;
            case R.id.tv_gift_bag:
                if (UserManager.requireLogin()) {
                    ToastUtils.showResText(R.string.tip_unlogin);
                    return;
                }
                builder = FragmentHolderActivity.builder(getContext());
                builder.setTitleRes(R.string.my_gift_bag);
                builder.setFragment(MyGiftFragment.class);
                builder.start();
                break;
            case R.id.tv_help_center:
                WebViewActivity.openUrlWithTitle(getString(R.string.help_center), "https://portal.example/app.php/HelpCenter/get_faq_list");
                break;
            // The header box and the avatar share one branch; when requireLogin is true they
            // return silently, without the toast the other guarded entries show.
            case R.id.box_info:
            case R.id.iv_avatar:
                if (UserManager.requireLogin()) return;
                CommonUtils.startActivityFromTop(UserInfoSettingActivity.class);
                break;
            // Tapping the name sends a pay-limit query with the params from
            // AccountUtils.getImeiInfo(). Reply id 1043 opens RedpacketInfoDialog in
            // onRequestSuccess.
            case R.id.tv_name:
                if (UserManager.requireLogin()) return;
                HttpRequest request = getRequestHelper();
                request.setAppPhpPath("user/pay_limit");
                request.setRequestId(1043);
                request.addParams(AccountUtils.getImeiInfo());
                request.setLoadingView(getLoadingView());
                request.execute(this);
                break;
            case R.id.tv_scan_qrcode:
                QrCodeHelper.startScanFromFragment(this);
                // Records the scan start as a Umeng event tagged with this page's label.
                UmengEvents.reportQrScan("我的");
                break;
            case R.id.tv_works:
                CommonUtils.startActivityFromTop(AigcMyWorksActivity.class);
                break;
            case R.id.tv_agreement_terms:
                WebViewActivity.openUrlWithTitle("用户协议", "https://portal.example/app.php/article/agreement");
                break;
            case R.id.tv_privacy_policy:
                WebViewActivity.openUrlWithTitle("隐私条款", "https://portal.example/app.php/article/privacy_policy");
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Copies only when logged in, but returns true either way, so the long-press is always
        // consumed.
        if (UserManager.isLoggedIn()) {
            StringUtils.copyToClipboard(UserManager.getUser().user_number);
        }
        return true;
    }

    @Override
    public void onRequestSuccess(int requestId, ApiResponse response, Call callback) {
        // Only these two ids are handled, and a null parse result leaves the UI unchanged.
        switch (requestId) {
            case 1043:
                RedpacketQuotaInfo info = response.parseData(RedpacketQuotaInfo.class);
                if (info != null) {
                    RedpacketInfoDialog.newInstance(info).showSelf();
                }
                break;
            case 3033:
                UserDetail userDetail = response.parseData(UserDetail.class);
                if (userDetail != null) {
                    ((TextView) findView(R.id.tv_follow_count)).setText("" + userDetail.getFollowTotal());
                    ((TextView) findView(R.id.tv_fans_count)).setText("" + userDetail.getFansTotal());
                    // Shown only after both counts are filled; "" + int turns each total into
                    // text, e.g. 12 becomes "12".
                    showView(R.id.rl_follow);
                }
                break;
        }
    }
}
