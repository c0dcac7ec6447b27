/*
 * Shows the mineral power task screen: a header with the user's power, expected coins and a
 * progress bar, above a list of daily and other tasks. The list comes from one request (1100),
 * which loadData flattens into title rows and task rows. Rows expand one at a time to show their
 * description. The header is loaded separately (request 1367) on every resume and again after a
 * sign-in. Each task's button leads to sign-in, a rewarded ad or a deep link, and a title bar item
 * opens the power record list.
 */
package com.pelnotia.gamebox.ui.coin;

import okhttp3.Call;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.account.AppCache;
import com.pelnotia.gamebox.base.FragmentHolderActivity;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.base.common.EventMessage;
import com.pelnotia.gamebox.base.common.ListConfig;
import com.pelnotia.gamebox.base.common.SimpleListFragment;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.ResourceUtils;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.base.util.ViewUtils;
import com.pelnotia.gamebox.bean.MineralBehaviorInfo;
import com.pelnotia.gamebox.bean.MineralPowerInfo;
import com.pelnotia.gamebox.event.VideoEvent;
import com.pelnotia.gamebox.helper.UrlHelper;
import com.pelnotia.gamebox.ui.dialog.SignInRecordDialog;
import com.pelnotia.gamebox.ui.user.DVipActivity;
import com.pelnotia.gamebox.ui.user.MyDVipActivity;
import com.pelnotia.gamebox.user.UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 矿晶任务
 */

public class MineralPowerFragment extends SimpleListFragment<MineralBehaviorInfo> implements View.OnClickListener {

    private ProgressBar progressBar;
    private TextView progressText;
    /**
     * Adapter position of the one expanded row, or -1 when none is open.
     */
    private int expandedPosition = -1;

    @Override
    protected int sendRequest(int page, HttpRequest request) {
        HttpRequest http = getRequestHelper();
        http.setAppPhpPath("mineralPower/get_behavior_list_v2");
        http.setShowLoading(false);
        http.setRequestId(1100);
        return http.execute(this);
    }

    @Override
    protected List<MineralBehaviorInfo> loadData(int page, ApiResponse response, Call callback) {
        List<MineralBehaviorInfo> everyday = response.parseList("data.everyday", MineralBehaviorInfo.class);
        List<MineralBehaviorInfo> other = response.parseList("data.other", MineralBehaviorInfo.class);
        // Builds one flat list: a daily title row, the daily tasks, an other title row, then the
        // other tasks. Two daily and three other tasks give seven rows, with the titles at
        // positions 0 and 3.
        List<MineralBehaviorInfo> data = new ArrayList<>();
        MineralBehaviorInfo behaviorInfo = new MineralBehaviorInfo();
        behaviorInfo.item_type = MineralBehaviorInfo.TYPE_TITLE;
        behaviorInfo.title = ResourceUtils.getString(R.string.everyday_task);
        data.add(behaviorInfo);
        data.addAll(everyday);
        behaviorInfo = new MineralBehaviorInfo();
        behaviorInfo.item_type = MineralBehaviorInfo.TYPE_TITLE;
        behaviorInfo.title = ResourceUtils.getString(R.string.other_task);
        data.add(behaviorInfo);
        data.addAll(other);
        return data;
    }

    @Override
    public void setupRecyclerView(ListConfig cfg) {
        super.setupRecyclerView(cfg);
        // With change animations off, notifyItemChanged in onItemClick redraws the row without a
        // crossfade. The cast sits in a try, so a missing or different animator only prints a
        // stack trace.
        cfg.setLoadMoreEnabled(false);
        try {
            ((SimpleItemAnimator) cfg.getRecyclerView().getItemAnimator()).setSupportsChangeAnimations(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.frag_mineral_power;
    }

    @Override
    protected int getItemLayout(int itemType) {
        return itemType == MineralBehaviorInfo.TYPE_TITLE ? R.layout.item_mineral_title : R.layout.item_mineral_behavior;
    }

    @Override
    protected boolean isFullPage(int itemType) {
        return false;
    }

    @Override
    protected int getItemViewType(MineralBehaviorInfo data) {
        return data.item_type;
    }

    @Override
    protected void bindItem(BaseRecyclerAdapter.BaseViewHolder2 holder, final MineralBehaviorInfo item, int position) {
        // Title rows only carry a title; the task views below are not in their layout.
        if (item.item_type == MineralBehaviorInfo.TYPE_TITLE) {
            holder.getViewWithTag(R.id.tv_title, item.title);
            return;
        }
        holder.getViewWithTag(R.id.iv_icon, item.icon);
        holder.getViewWithTag(R.id.tv_name, item.name);
        TextView tvCount = (TextView) holder.getViewWithTag(R.id.tv_count, item.all_mineral_str);
        Button btnGo = (Button) holder.getView(R.id.btn_go);
        // An empty go_des hides the button, but the click handler is set either way.
        if (CommonUtils.isEmpty(item.go_des)) {
            btnGo.setVisibility(View.GONE);
        } else {
            btnGo.setVisibility(View.VISIBLE);
            btnGo.setText(item.go_des);
        }
        // The url travels on the view tag and is read back on click.
        btnGo.setTag(item.url);
        btnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = (String) v.getTag();
                // Routing order: a sign-in link opens the sign-in dialog, then task id 18 opens
                // the rewarded ad screen, and every other task goes to the deep link handler.
                if (url.contains("gameboxlink://SignIn")) {
                    SignInRecordDialog dialog = SignInRecordDialog.newInstance(null);
                    dialog.setListener(new SignInRecordDialog.OnSignedListener() {
                        @Override
                        public void onSigned() {
                            // After signing in, the header is reloaded and a VideoEvent with what
                            // 6 is posted to other subscribers.
                            showContentView();
                            requestPowerInfo();
                            EventMessage msg = new VideoEvent();
                            msg.setWhat(6);
                            msg.post();
                        }
                    });
                    dialog.showSelf();
                } else if (item.id == 18) {
                    // The ad screen opens only when an ad config is cached; otherwise a toast says
                    // it was not found.
                    if (CommonUtils.isNotEmpty(AppCache.getAppCache().getAdConfigInfo())) {
                        CommonUtils.startActivityFromTop(AwardAdActivity.class);
                    } else {
                        ToastUtils.showResText(R.string.ad_config_not_found);
                    }
                } else {
                    UrlHelper.handleDeepLink(getContext(), url, false);
                }
            }
        });
        TextView tvDesc = (TextView) holder.getViewWithTag(R.id.tv_desc, item.describe);
        ImageView view = (ImageView) holder.getView(R.id.iv_expand);
        // An expanded row shows its description and turns the arrow by 180 degrees.
        if (item.isExpand) {
            tvDesc.setVisibility(View.VISIBLE);
            view.setRotation(180);
        } else {
            tvDesc.setVisibility(View.GONE);
            view.setRotation(0);
        }
        // Status 0 means the task can still be done: the button is enabled and the count uses the
        // main color. Any other status disables the button and grays the count.
        btnGo.setEnabled(item.status == 0);
        tvCount.setTextColor(ResourceUtils.getColor(item.status == 0 ? R.color.color_main : R.color.font_gray));
    }

    @Override
    public void onItemClick(View view, final int position) {
        // Only one row stays open. With row 2 open, tapping row 5 closes 2, opens 5 and stores 5.
        // Tapping 5 again closes it and resets the index to -1.
        if (expandedPosition >= 0) {
            adapter.getItem(expandedPosition).isExpand = false;
            adapter.notifyItemChanged(expandedPosition);
        }
        if (position == expandedPosition) {
            expandedPosition = -1;
        } else {
            adapter.getItem(position).isExpand = true;
            adapter.notifyItemChanged(position);
            expandedPosition = position;
            // keep the expanded last item in view
            if (position == adapter.getDataCount() - 1) {
                // The 50 ms delay lets the row lay out at its expanded height before the list
                // scrolls.
                refreshHelper.getRecyclerView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshHelper.getRecyclerView().smoothScrollToPosition(position);
                    }
                }, 50);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on each resume updates the header after the user returns from a task screen.
        requestPowerInfo();
        showContentView();
    }

    private void requestPowerInfo() {
        HttpRequest http = getRequestHelper();
        http.setAppPhpPath("MineralPower/valid_mineral_power");
        http.setRequestId(1367);
        http.execute(new HttpRequest.Callback() {
            @Override
            public void onRequestError(int requestId, ApiResponse response, Call callback, Exception e) {
            }

            @Override
            public void onRequestSuccess(int requestId, ApiResponse response, Call callback) {
                MineralPowerInfo mineralPowerInfo = response.parseData(MineralPowerInfo.class);
                showPowerInfo(mineralPowerInfo);
            }
        });
    }

    private void showPowerInfo(MineralPowerInfo info) {
        setViewValue(R.id.tv_my_mpower, ResourceUtils.getFormattedString(R.string.tip_my_mineral_power_, info.mineral_power));
        setViewValue(R.id.tv_coin, ResourceUtils.getFormattedString(R.string.tip_can_get_coin_, info.expect_number));
        setViewValue(R.id.tv_max, String.valueOf(info.max_mineral_power));
        // The DVip speed-up text is set only for members; others keep the layout's text.
        if (info.is_dia_vip == 1) {
            setViewValue(R.id.tv_open_dvip, ResourceUtils.getFormattedString(R.string.tip_dvip_speed_up, info.dia_vip_level, info.mineral_power_addition));
        }
        progressBar = (ProgressBar) findView(R.id.pb_progress);
        // The power values are strings, parsed as double and truncated, so 12.8 of 30.5 gives
        // progress 12 with max 30.
        progressBar.setMax(Double.valueOf(info.max_mineral_power).intValue());
        progressText = (TextView) findView(R.id.tv_progress);
        progressText.setText(info.today_mineral_power);
        progressBar.setProgress(Double.valueOf(info.today_mineral_power).intValue());

        // Posted so the bar and label have been laid out and their widths are known.
        progressText.post(new Runnable() {
            @Override
            public void run() {
                // Despite its name, this is the pixel x of the fill's end: progress 30 of max 120
                // on a 400 px bar gives 100.
                double percent = 1.0 * progressBar.getProgress() / progressBar.getMax() * progressBar.getWidth();
                // A fill shorter than 10 dp swaps in the clip drawable for the bar.
                if (percent < ViewUtils.dpToPx(10f)) {
                    progressBar.setProgressDrawable(ResourceUtils.getDrawable(R.drawable.vip_progress_drawable_clip));
                }
                // Centers the label on the fill's end and keeps it inside the bar. With a 60 px
                // label on a 400 px bar, a fill end of 100 gives 70. A fill end of 20 gives -10,
                // raised to 0, and 390 gives 360, lowered to 340.
                int transX = (int) (percent - progressText.getWidth() / 2f);
                transX = Math.max(0, transX);
                transX = Math.min(transX, progressBar.getWidth() - progressText.getWidth());
                progressText.setTranslationX(transX);
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Activity activity = getActivity();
        // Only a FragmentHolderActivity host gets the history title bar item, and its clicks reach
        // onClick below.
        if (activity instanceof FragmentHolderActivity) {
            ((FragmentHolderActivity) activity).setTitleBarItem(activity.getString(R.string.history_record), 0, this);
        }
        findViewAndClick(R.id.tv_open_dvip, this);
    }

    @Override
    public void onClick(View v) {
        // Any click other than the DVip text comes from the title bar item and opens the record
        // list.
        if (v.getId() == R.id.tv_open_dvip) {
            // Members go to their own DVip page; everyone else goes to the DVip page.
            if (UserManager.getUser().isDvip()) {
                CommonUtils.startActivityFromTop(MyDVipActivity.class);
            } else {
                CommonUtils.startActivityFromTop(DVipActivity.class);
            }
        } else {
            FragmentHolderActivity.Builder builder = FragmentHolderActivity.builder(getContext());
            builder.setTitleRes(R.string.mineral_power_record);
            builder.setFragment(MineralRecordFragment.class);
            builder.start();
        }
    }

    /**
     * Opens this screen inside a FragmentHolderActivity with the mineral power title.
     */
    public static void start(Context context) {
        FragmentHolderActivity.Builder builder = FragmentHolderActivity.builder(context);
        builder.setTitleRes(R.string.mineral_power);
        builder.setFragment(MineralPowerFragment.class);
        builder.start();
    }
}
