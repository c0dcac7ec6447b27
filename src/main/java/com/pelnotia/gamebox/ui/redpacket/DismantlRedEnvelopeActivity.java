/*
 * Shows the user's unopened red packets as a paged list with a header, and runs the opening flow
 * in an overlay. A row's button calls showPacket, which records the row as currentPacket and
 * currentPosition, resets and shows the overlay, and plays the scale animation. Tapping the stamp
 * starts a spin and, after a delay, sends the open request 1048. On success the row's button is
 * hidden and the packet's two halves slide apart before the detail screen opens; error code 2075
 * instead marks the row out of date. The list request 1047 is paged by pageNum, and a packet
 * number passed as needOpen is opened automatically once its page arrives.
 */
package com.pelnotia.gamebox.ui.redpacket;

import okhttp3.Call;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.account.AppCache;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.base.common.ListConfig;
import com.pelnotia.gamebox.base.common.SimpleListFragment;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.ResourceUtils;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.base.util.ViewUtils;
import com.pelnotia.gamebox.base.view.VImageView;
import com.pelnotia.gamebox.bean.DismantlRedPacketInfo;
import com.pelnotia.gamebox.helper.QrCodeHelper;
import com.pelnotia.gamebox.third.UmengEvents;
import com.pelnotia.gamebox.ui.common.WebViewActivity;
import com.pelnotia.gamebox.ui.dialog.TransparentPopupWindow;

import java.util.List;

/**
 * 待拆红包列表
 */
public class DismantlRedEnvelopeActivity extends TitleActivity implements View.OnClickListener, ListConfig.RefreshListener {

    private ListConfig recyclerHelper;
    private PacketAdapter adapter;
    /**
     * Page of the latest list request; the callbacks read it to tell a first-page load from a
     * load-more.
     */
    private int pageNum;
    private View headerView;
    private View openBox;
    private ImageView topHalf;
    private ImageView bottomHalf;
    private ImageView stamp;
    private TextView infoText;
    private ImageView closeButton;
    private PopupWindow moreMenu;
    /**
     * Blocks a second open request while one is pending; both outcomes of request 1048 clear it.
     */
    private boolean opening = false;
    private ValueAnimator scaleAnimator;
    private ObjectAnimator rotateAnimator;
    /**
     * Packet number to open automatically once it appears in a loaded page; set from the needOpen
     * extra on create and on each new intent.
     */
    private String needOpenNo;
    private DismantlRedPacketInfo currentPacket;
    /**
     * Index into the adapter's data list of the packet shown in the overlay; reset to -1 after an
     * open succeeds or fails as out of date.
     */
    private int currentPosition = -1;

    private void goToDetail() {
        RedpacketDetailActivity.launch(currentPacket.no, 2);
        hideOpenBox();
    }

    /**
     * Returns whether the overlay was showing, so onBackPressed finishes the activity only when
     * there was nothing to close.
     */
    private boolean hideOpenBox() {
        boolean opened = openBox.getVisibility() == View.VISIBLE;
        if (opened) {
            openBox.setVisibility(View.GONE);
            stamp.setVisibility(View.GONE);
            infoText.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);
        }
        return opened;
    }

    private void initAnimations() {
        // Grows from half size to 1.25 and settles at 1.0 over 500 ms; the same value goes to
        // every overlay view, so they scale together.
        scaleAnimator = ValueAnimator.ofFloat(0.5f, 1.25f, 1.0f);
        scaleAnimator.setInterpolator(new LinearInterpolator());
        scaleAnimator.setDuration(500);
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                topHalf.setScaleX(value);
                topHalf.setScaleY(value);

                bottomHalf.setScaleX(value);
                bottomHalf.setScaleY(value);

                stamp.setScaleX(value);
                stamp.setScaleY(value);

                infoText.setScaleX(value);
                infoText.setScaleY(value);

                closeButton.setScaleX(value);
                closeButton.setScaleY(value);
            }
        });

        // 3600 degrees every 10 seconds is one turn per second, repeating until a request result
        // cancels it.
        rotateAnimator = ObjectAnimator.ofFloat(stamp, View.ROTATION_Y, 0, 3600);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotateAnimator.setDuration(10000);
        rotateAnimator.setInterpolator(new LinearInterpolator());
    }

    private void initViews() {
        titleBar.setTitle(R.string.red_pack);
        titleBar.setRightIcon(R.drawable.ic_more_options);
        titleBar.setRightClickListener(this);

        findViewAndClick(R.id.btn_send_redpack, this);
        findViewAndClick(R.id.btn_rec_redpack, this);
        openBox = findView(R.id.box_open_redpacket);
        topHalf = (ImageView) findView(R.id.iv_redpacket_top);
        bottomHalf = (ImageView) findView(R.id.iv_redpacket_bottom);
        closeButton = (ImageView) findViewAndClick(R.id.img_close, this);
        stamp = (ImageView) findViewAndClick(R.id.iv_stamp, this);
        infoText = (TextView) findView(R.id.tv_redpacket_info);

        recyclerHelper = new ListConfig(findView(R.id.simple_rcv_root));
        recyclerHelper.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PacketAdapter();
        recyclerHelper.setAdapter(adapter);

        View root = recyclerHelper.getContentView();
        root.setBackgroundResource(R.drawable.white_r4_shape);
        recyclerHelper.setRefreshEnabled(true);
        recyclerHelper.setLoadMoreEnabled(true);
        recyclerHelper.setEmptyImage(R.drawable.ic_redpacket_empty);
        recyclerHelper.setEmptyText(R.string.red_envelope_dismantling_empty);
        recyclerHelper.setEmptyClickListener(this);
        recyclerHelper.setRefreshListener(this);
        recyclerHelper.showLoading();

        // The header is inflated against the list but not attached; it is set on the adapter when
        // page 1 loads with data.
        headerView = LayoutInflater.from(this).inflate(R.layout.layout_wait_open_head, recyclerHelper.getRecyclerView(), false);

        // This must run before any packet can be shown, since showPacket and openPacket use both
        // animators.
        initAnimations();
        loadPacketList(1);
    }

    private void playOpenAnimation(final DismantlRedPacketInfo packet) {
        rotateAnimator.cancel();
        stamp.setVisibility(View.GONE);
        infoText.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        // The top half moves up by the distance to its own bottom edge, which takes it just off
        // the top; its end listener opens the detail screen with the data the open request
        // returned.
        topHalf
                .animate()
                .translationY(-topHalf.getBottom())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        RedpacketDetailActivity.launchWithInfo(packet);
                        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                    }
                })
                .start();
        // The bottom half moves down by the distance from its top to the screen height, which
        // takes it off the bottom.
        bottomHalf
                .animate()
                .translationY(ViewUtils.screenHeight - bottomHalf.getTop())
                .start();
        // The overlay is hidden after 200 ms, while the halves are still moving.
        openBox.postDelayed(new Runnable() {
            @Override
            public void run() {
                openBox.setVisibility(View.GONE);
            }
        }, 200);
    }

    private void openPacket() {
        rotateAnimator.start();
        // The request goes out one second after the spin starts, so the stamp turns at least once;
        // nothing is sent if no packet has been shown yet.
        stamp.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null != currentPacket) {
                    HttpRequest request = getRequestHelper();
                    request.setAppPhpPath("red_packet/open");
                    request.setRequestId(1048);
                    request.addParam("no", currentPacket.no);
                    request.execute(activity);
                }
            }
        }, 1000);
    }

    private void loadPacketList(int pageNumber) {
        // Stored before the request so the callbacks see the page that was asked for.
        pageNum = pageNumber;
        HttpRequest request = getRequestHelper();
        request.setAppPhpPath("red_packet/wait_open_lists");
        request.setRequestId(1047);
        request.addParam("p", pageNum);
        request.execute(this);
    }

    private void showPacket(int position) {
        currentPosition = position;
        // position must be a valid index into the data list, which does not include the header.
        currentPacket = adapter.getData().get(currentPosition);

        // Undoes the previous open animation, so the halves and the stamp start from rest each
        // time.
        topHalf.setTranslationY(0);
        bottomHalf.setTranslationY(0);
        stamp.setRotationY(0);
        closeButton.setRotationY(0);
        openBox.setVisibility(View.VISIBLE);
        stamp.setVisibility(View.VISIBLE);
        infoText.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);

        // A live packet shows the sender name, number and message with the open stamp; an
        // out-of-date one shows a notice and a stamp that leads to the detail screen instead.
        if (!currentPacket.isOutOfDate) {
            infoText.setText(ResourceUtils.getFormattedString(
                    R.string.x_send_redpacket_toyou_x,
                    currentPacket.name,
                    currentPacket.number,
                    currentPacket.message));
            stamp.setImageResource(R.drawable.ic_redpacket_stamp);
        } else {
            infoText.setText(getString(R.string.red_packet_out_of_date));
            stamp.setImageResource(R.drawable.ic_redpacket_look_detail);
        }

        scaleAnimator.start();
    }

    @Override
    public void onRequestError(int requestId, ApiResponse response, Call call, Exception error) {
        switch (requestId) {
            case 1047:
                // A failed first page shows the error state only when nothing is listed yet; with
                // rows already shown a toast is enough. A failed later page turns load-more off.
                if (1 == pageNum) {
                    recyclerHelper.setRefreshing(false);
                    if (null == adapter) return;
                    if (0 == adapter.getDataCount()) {
                        recyclerHelper.showError();
                    } else {
                        response.showErrorToast();
                    }
                } else {
                    recyclerHelper.setLoadMoreEnabled(false);
                }
                break;

            case 1048:
                response.showErrorToast();
                // Stops the spin and resets the stamp; with opening cleared, the user can tap
                // again.
                rotateAnimator.cancel();
                stamp.setRotationY(0);
                opening = false;

                // 过期
                if (2075 == response.getCode()) {
                    // Both checks guard the index before it is used, since currentPosition may be
                    // -1 or past the end of a list that was reloaded meanwhile.
                    if (null == adapter || 0 == adapter.getDataCount()) return;
                    if (currentPosition < 0 || currentPosition > adapter.getData().size() - 1) return;
                    adapter.getData().get(currentPosition).isOutOfDate = true;
                    // 列表有头部，位置加1
                    adapter.notifyItemChanged(currentPosition + 1);
                    currentPosition = -1;
                    if (View.VISIBLE == openBox.getVisibility()) {
                        openBox.setVisibility(View.GONE);
                        stamp.setVisibility(View.GONE);
                        infoText.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    @Override
    public void onReload() {
        loadPacketList(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        QrCodeHelper.handleActivityResult(requestCode, resultCode, resultData);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open overlay; the activity finishes only when nothing was showing.
        if (!hideOpenBox()) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.box_empty:
                onReload();
                break;
            // This menu entry dismisses the popup and then falls through to the receive-button
            // case, so both open the QR code screen.
            case R.id.tv_rec_redpacket:
                moreMenu.dismiss();
            case R.id.btn_rec_redpack:
                CommonUtils.startActivityFromTop(RedpacketQrcodeActivity.class);
                break;
            case R.id.btn_send_redpack:
                // Sending needs a verified account; otherwise only a toast is shown.
                if (AppCache.getAppCache().isVerified()) {
                    CommonUtils.startActivityFromTop(SendRedPacketActivity.class);
                } else {
                    ToastUtils.showResText(R.string.tip_is_not_authentic_phone_for_redpacket);
                }
                break;
            case R.id.img_close:
                hideOpenBox();
                break;
            case R.id.iv_stamp:
                // For an out-of-date packet the stamp leads to the details instead of sending an
                // open request.
                if (null != currentPacket && currentPacket.isOutOfDate) {
                    goToDetail();
                    return;
                }

                // The flag keeps repeated taps on the stamp from sending more than one open
                // request.
                if (!opening) {
                    opening = true;
                    openPacket();
                }
                break;
            case R.id.tv_help_center:
                WebViewActivity.openUrlWithTitle(getString(R.string.help_center), "https://app.example/app.php/HelpCenter/get_faq_list");
                moreMenu.dismiss();
                break;
            case R.id.tv_redpacket_record:
                CommonUtils.startActivityFromTop(RedPacketRecordActivity.class);
                moreMenu.dismiss();
                break;
            case R.id.tv_scan:
                QrCodeHelper.startScanFromActivity(this);
                UmengEvents.reportQrScan("红包页面菜单");
                moreMenu.dismiss();
                break;
            case R.id.tv_title_right:
                // The popup is built on first use and kept; its entries route back through this
                // same onClick.
                if (null == moreMenu) {
                    View contentView = LayoutInflater.from(activity).inflate(R.layout.pop_redpacket_more_options, contentContainer, false);
                    contentView.findViewById(R.id.tv_help_center).setOnClickListener(this);
                    contentView.findViewById(R.id.tv_redpacket_record).setOnClickListener(this);
                    contentView.findViewById(R.id.tv_scan).setOnClickListener(this);
                    contentView.findViewById(R.id.tv_rec_redpacket).setOnClickListener(this);
                    moreMenu = new TransparentPopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                moreMenu.showAsDropDown(titleBar.rightButton);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_dismantl_red_packet);
        // May be null, in which case no packet opens automatically.
        needOpenNo = getIntent().getStringExtra("needOpen");
        initViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        needOpenNo = intent.getStringExtra("needOpen");
        // A new intent reloads from page 1 so the newly requested packet can be found and opened.
        loadPacketList(1);
    }

    @Override
    public void onLoadMore(int page) {
        loadPacketList(page);
    }

    @Override
    public void onRequestSuccess(int requestId, ApiResponse response, Call call) {
        switch (requestId) {
            case 1047:
                // Items are read from data.red_packet_list in the response.
                List<DismantlRedPacketInfo> list = response.parseList("data.red_packet_list", DismantlRedPacketInfo.class);
                if (1 == pageNum) {
                    // On page 1 an empty result shows the empty state; otherwise the old rows are
                    // replaced, the header is set again and load-more is reset.
                    recyclerHelper.setLoading(false);
                    if (CommonUtils.isEmpty(list)) {
                        recyclerHelper.showEmpty();
                        return;
                    }
                    adapter.clear();
                    adapter.setHeader(headerView);
                    recyclerHelper.setLoadMoreEnabled(true);
                    recyclerHelper.resetLoadMore();
                }
                adapter.addAll(list);
                recyclerHelper.showContent();
                recyclerHelper.setRefreshing(false);

                // A page shorter than the page size is taken as the last one, e.g. 7 items against
                // a page size of 10 turns load-more off.
                if (CommonUtils.sizeOf(list) < SimpleListFragment.pageSize) {
                    recyclerHelper.setLoadMoreEnabled(false);
                }

                //自动打开指定的红包
                if (CommonUtils.isNotEmpty(needOpenNo)) {
                    // Matches by packet number within this page. The first match opens, at its
                    // index in the whole list, and the method stops.
                    for (int i = 0, size = list.size(); i < size; i++) {
                        if (needOpenNo.equals(list.get(i).no)) {
                            // indexOf gives the item's place across all loaded pages, e.g. the
                            // third item of page 2 is index 12 when page 1 held 10.
                            showPacket(adapter.getData().indexOf(list.get(i)));
                            return;
                        }
                    }
                }
                break;

            case 1048:
                rotateAnimator.cancel();
                opening = false;
                if (null == adapter) return;
                // If the list has emptied in the meantime, the empty state is shown and no
                // animation plays.
                if (0 == adapter.getDataCount()) {
                    recyclerHelper.showEmpty();
                    return;
                }

                if (currentPosition < 0 || currentPosition > adapter.getData().size() - 1) return;
                // Hides the row's open button; the notify uses currentPosition + 1 because the
                // header takes adapter position 0.
                adapter.getData().get(currentPosition).btnVisible = false;
                adapter.notifyItemChanged(currentPosition + 1);
                // This parsed packet is what the detail screen receives when the top half finishes
                // moving.
                DismantlRedPacketInfo redPacketInfo = response.parseData(DismantlRedPacketInfo.class);
                playOpenAnimation(redPacketInfo);
                opening = false;
                currentPosition = -1;
                break;
        }
    }

    public static void start(String needOpen) {
        Bundle bundle = new Bundle();
        // The packet number goes under needOpen, which onCreate or onNewIntent reads.
        bundle.putString("needOpen", needOpen);
        CommonUtils.startActivityFromTop(DismantlRedEnvelopeActivity.class, bundle);
    }


    public class PacketAdapter extends BaseRecyclerAdapter<DismantlRedPacketInfo> {
        @Override
        public void bindItem(BaseViewHolder2 holder, DismantlRedPacketInfo data, int position) {
            TextView titleView = (TextView) holder.getView(R.id.tv_title);
            titleView.setText(data.remark);
            // packet_type 2 adds a trailing icon to the title; other types clear it, because rows
            // are reused.
            if (2 == data.packet_type) {
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_red_packet_luckly, 0);
            } else {
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            holder.getViewWithTag(R.id.tv_time, data.send_time);
            VImageView imageView = (VImageView) holder.getView(R.id.img_avatar);
            imageView.load(data.icon);
            Button button = (Button) holder.getView(R.id.btn_dismantling);
            // The bound position is stored as the button tag and read back on click as the index
            // given to showPacket.
            button.setTag(position);
            if (data.btnVisible) {
                button.setVisibility(View.VISIBLE);
            } else {
                button.setVisibility(View.GONE);
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer tag = (Integer) v.getTag();
                    showPacket(tag);
                }
            });
        }

        @Override
        public int getItemLayout(int type) {
            return R.layout.item_dismantl_red_packet;
        }
    }


}
