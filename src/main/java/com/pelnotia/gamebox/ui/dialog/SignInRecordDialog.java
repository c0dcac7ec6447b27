/*
 * A full-screen dialog that cannot be cancelled and shows daily sign-in rewards as a four-column
 * grid of cards, using a record passed in the arguments or fetched from the server. The shared
 * recordInfo drives how RecordAdapter styles each card, and bindItem sets canGet only on the one
 * card the user may claim. Tapping that card calls signIn. On success, onSignInSuccess restyles
 * the cells in place and plays a check-mark animation. When the animation ends,
 * SignInSuccessDialog opens, and closing it also dismisses this dialog.
 */
package com.pelnotia.gamebox.ui.dialog;

import okhttp3.Call;

import android.animation.Animator;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseDialogFragment;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.base.listener.AnimatorEndListener;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.ViewUtils;
import com.pelnotia.gamebox.bean.SignInDayInfo;
import com.pelnotia.gamebox.bean.SignInRecordInfo;
import com.pelnotia.gamebox.bean.SignInSuccessInfo;

import java.text.NumberFormat;

/**
 * 连续签到记录对话框
 */

public class SignInRecordDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Null until it is read from the arguments or loaded by loadRecord. bindItem reads
     * sign_in_days and is_sign_today from it, so the adapter must not bind before it is set.
     */
    private SignInRecordInfo recordInfo;
    private TextView countText;
    private RecyclerView recyclerView;
    private RecordAdapter adapter;
    /**
     * Called after every successful sign-in request, before the response body is parsed.
     */
    private OnSignedListener listener;

    /**
     * The info may be null; initViews then fetches the record from the server, as it does when the
     * system recreates the dialog (the arguments then hold the already formatted rewards).
     */
    public static SignInRecordDialog newInstance(SignInRecordInfo info) {
        Bundle args = new Bundle();
        args.putParcelable("signInRecordInfo", info);
        SignInRecordDialog fragment = new SignInRecordDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Replaces each day's raw reward_coin string in place with a locale-formatted one. For
     * example, in an English locale "1500.0" becomes "1,500" and "0.0" becomes "0", which is the
     * exact "0" that bindItem tests to hide the coin label. It must run once per record, because
     * Float.parseFloat rejects a grouped string such as "1,500" with a NumberFormatException.
     */
    private void formatCoinRewards() {
        NumberFormat numberFormat = NumberFormat.getInstance();
        for (SignInDayInfo info : recordInfo.sign_in_chart)
            info.reward_coin = numberFormat.format(Float.parseFloat(info.reward_coin));
    }

    private void initViews() {
        findViewAndClick(R.id.img_close, this);
        // The streak-count text is also clickable; onClick opens the sign-in rules from it.
        countText = findViewAndClick(R.id.tv_durative_sign_in_count, this);

        recyclerView = findView(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        adapter = new RecordAdapter();
        // A record that is already present is bound at once. Otherwise the adapter starts empty
        // and loadRecord fills it when the response arrives.
        if (recordInfo != null) {
            countText.setText(Html.fromHtml(getString(R.string.durative_sign_in_count, recordInfo.sign_in_count)));
            formatCoinRewards();
            adapter.setData(recordInfo.sign_in_chart);
        } else {
            loadRecord();
        }

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Only positions inside the data list are handled. canGet is true only for the
                // card that bindItem marked as claimable today.
                if (position < adapter.getDataCount()) {
                    SignInDayInfo info = adapter.getData().get(position);
                    if (info.canGet)
                        signIn(position);
                }
            }
        });

        recyclerView.setAdapter(adapter);
    }

    private void loadRecord() {
        HttpRequest req = HttpRequest.newInstance();
        req.setAppPhpPath("SignIn/getSignInHomePage");
        req.setRequestId(1136);
        req.setRequestType(0);
        // If loading fails, the dialog shows the error toast and closes, because it has no record
        // to display.
        req.execute(new HttpRequest.Callback() {
            @Override
            public void onRequestError(int requestId, ApiResponse response, Call callback, Exception e) {
                response.showErrorToast();
                dismissAllowingStateLoss();
            }

            @Override
            public void onRequestSuccess(int requestId, ApiResponse response, Call callback) {
                recordInfo = response.parseData(SignInRecordInfo.class);
                // The response may arrive after the fragment has been detached. isAdded guards the
                // getString call and the view updates, and the adapter check covers a callback
                // that arrives before initViews.
                if (recordInfo != null && adapter != null && isAdded()) {
                    countText.setText(Html.fromHtml(getString(R.string.durative_sign_in_count, recordInfo.sign_in_count)));
                    formatCoinRewards();
                    adapter.clear();
                    adapter.addAll(recordInfo.sign_in_chart);
                }
            }
        });
    }

    /**
     * The item view is found by adapter position. The loading overlay stays until the request
     * returns either way.
     */
    private void signIn(final int position) {
        final View itemView = recyclerView.getLayoutManager().findViewByPosition(position);
        final FrameLayout loading = (FrameLayout) itemView.findViewById(R.id.box_loading);
        loading.setVisibility(View.VISIBLE);

        HttpRequest req = HttpRequest.newInstance();
        req.setAppPhpPath("SignIn/signIn");
        req.setRequestId(1137);
        req.execute(new HttpRequest.Callback() {
            @Override
            public void onRequestError(int requestId, ApiResponse response, Call callback, Exception e) {
                response.showErrorToast();
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onRequestSuccess(int requestId, ApiResponse response, Call callback) {
                // The listener fires even when the body parses to null, so callers learn about the
                // sign-in regardless of the visual update.
                if (listener != null)
                    listener.onSigned();
                loading.setVisibility(View.GONE);
                final SignInSuccessInfo info = response.parseData(SignInSuccessInfo.class);
                // If the body parses to null, the overlay is still hidden, but the card keeps its
                // claimable look and canGet stays true.
                if (info != null) {
                    onSignInSuccess(itemView, position, info);
                }
            }
        });
    }

    /**
     * Closing the success dialog also closes this one, so the whole flow ends after a single
     * sign-in.
     */
    private void showSuccessDialog(SignInSuccessInfo info) {
        SignInSuccessDialog dlg = SignInSuccessDialog.newInstance(info);
        dlg.setCloseListener(new SignInSuccessDialog.OnCloseListener() {
            @Override
            public void onClosed() {
                dismissAllowingStateLoss();
            }
        });
        dlg.showSelf();
    }

    /**
     * Updates the tapped cell's views directly rather than rebinding. The last day has no
     * following cell, so only earlier days relabel the next cell as "tomorrow" when it is laid out.
     */
    private void onSignInSuccess(View itemView, final int position, final SignInSuccessInfo info) {
        View view = recyclerView.getLayoutManager().findViewByPosition(position + 1);
        if (position != adapter.getDataCount() - 1 && view != null) { //非最后一条
            TextView tip = (TextView) view.findViewById(R.id.tv_day);
            tip.setText(getString(R.string.tomorrow_can_get));
            tip.setTextColor(Color.parseColor("#ff833b"));
        }

        // The check mark is made visible first so that the scale animation below plays on a shown
        // view.
        final ImageView check = (ImageView) itemView.findViewById(R.id.img_received);
        check.setVisibility(View.VISIBLE);

        RelativeLayout container = (RelativeLayout) itemView.findViewById(R.id.rl_card);
        container.animate().alpha(0.4f).setDuration(300).start();

        final TextView tvDay = (TextView) itemView.findViewById(R.id.tv_day);
        // The label uses position + 1, so the first cell (position 0) reads day 1 and position 2
        // reads day 3.
        tvDay.setText(getString(R.string.day_of_x, position + 1));
        tvDay.setTextColor(Color.parseColor("#4a4a4a"));
        tvDay.animate().alpha(0.4f).setDuration(300).start();

        TextView coin = (TextView) itemView.findViewById(R.id.tv_coin_reward);
        // A coin label left INVISIBLE for a zero reward is not animated.
        if (coin.getVisibility() == View.VISIBLE) coin.animate().alpha(0.4f).setDuration(300).start();

        // The check starts at double size and shrinks to normal over 300 ms. Its end listener
        // opens the success dialog, so the dialog appears only after the animation.
        check.setScaleX(2);
        check.setScaleY(2);
        check.animate().scaleX(1).scaleY(1).setDuration(300).setListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                showSuccessDialog(info);
            }
        }).start();

        // The new streak count comes from the sign-in response, not from recordInfo.
        countText.setText(Html.fromHtml(getString(R.string.durative_sign_in_count, info.sign_days_count)));

        SignInDayInfo todayInfo = adapter.getData().get(position);
        // Clearing the flag makes a second tap on the same card do nothing instead of sending
        // another sign-in request.
        todayInfo.canGet = false;
    }

    public SignInRecordDialog setListener(OnSignedListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dlg_sign_in_records, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets the full-screen style without a title. Together with setWindowLayout, it makes the
        // dialog cover the screen.
        setStyle(STYLE_NO_TITLE, R.style.DialogStyle_fullscreen);
        // Back presses and outside taps do not close the dialog; only the close icon does.
        setCancelable(false);

        Bundle bundle = getArguments();
        // On restore from saved state the arguments are ignored, so recordInfo stays null and
        // initViews reloads the record from the server. This also keeps formatCoinRewards from
        // running over already formatted values.
        if (bundle != null && savedInstanceState == null) {
            recordInfo = bundle.getParcelable("signInRecordInfo");
        }
        initViews();
    }


    @Override
    public void setWindowLayout(Window window) {
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = ViewUtils.getScreenWidth();
            layoutParams.height = ViewUtils.getScreenHeight();
            window.setAttributes(layoutParams);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_close:
                dismissAllowingStateLoss();
                break;

            case R.id.tv_durative_sign_in_count:
                TipDialog.Builder builder = TipDialog.newBuilder();
                builder.setTitleRes(R.string.title_sign_in_rule)
                        .setGravity(Gravity.START)
                        .setContentRes(R.string.sign_in_content_of_rule)
                        .setLeftText("")
                        .setRightRes(R.string.close)
                        .show();
                break;
        }
    }

    /**
     * Callback for a completed sign-in request. SignInRecordDialog itself only invokes it.
     */
    public interface OnSignedListener {
        void onSigned();
    }

    /**
     * Inner (non-static) adapter, because bindItem needs the dialog's recordInfo and getString.
     * Each card takes one of three styles: already claimed, the next day, or a later day.
     */
    class RecordAdapter extends BaseRecyclerAdapter<SignInDayInfo> {

        @Override
        public void bindItem(BaseViewHolder2 holder, SignInDayInfo item, int position) {
            RelativeLayout card = (RelativeLayout) holder.getView(R.id.rl_card);
            TextView tvMineral = (TextView) holder.getView(R.id.tv_reward_m_power);
            TextView coin = (TextView) holder.getView(R.id.tv_coin_reward);
            // Holders are recycled, so the coin alpha is reset before the claimed branch may fade
            // it again.
            coin.setAlpha(1);

            ImageView img = (ImageView) holder.getView(R.id.img_icon);
            // This relies on formatCoinRewards having turned zero amounts such as "0.0" into "0".
            // A non-zero amount shows the coin label and the coin icon; otherwise the label is
            // hidden and the mineral icon is shown.
            if (!item.reward_coin.equalsIgnoreCase("0")) {
                coin.setVisibility(View.VISIBLE);
                coin.setText(getString(R.string.reward_x_coin, item.reward_coin));
                img.setImageResource(R.drawable.ic_certification_goldebean);
            } else {
                coin.setVisibility(View.INVISIBLE);
                img.setImageResource(R.drawable.ic_certification_m_power);
            }
            tvMineral.setText(getString(R.string.reward_x_mineral_power, item.reward_mineral));

            ImageView check = (ImageView) holder.getView(R.id.img_received);
            TextView tvDay = (TextView) holder.getView(R.id.tv_day);
            // Example: with sign_in_days = 3, days 1 to 3 are faded with a check, day 4 takes the
            // middle branch, and days 5 onward get the plain style.
            if (item.day <= recordInfo.sign_in_days) {
                coin.setAlpha(0.4f);
                check.setVisibility(View.VISIBLE);
                card.setAlpha(0.4f);
                tvDay.setAlpha(0.4f);
                tvDay.setTextColor(Color.parseColor("#222222"));
                tvDay.setText(getString(R.string.day_of_x, item.day));
            } else if (item.day == (recordInfo.sign_in_days + 1)) {
                // If today's sign-in is already done (is_sign_today == 1), the next card reads
                // "tomorrow" and stays unclaimable. Otherwise it reads "click to get" and canGet
                // is set, which enables the click handler.
                if (1 == recordInfo.is_sign_today) { //已签到
                    check.setVisibility(View.GONE);
                    card.setAlpha(1f);
                    tvDay.setAlpha(1f);
                    tvDay.setText(getString(R.string.tomorrow_can_get));
                    tvDay.setTextColor(Color.parseColor("#ff833b"));
                } else { //未签到
                    check.setVisibility(View.GONE);
                    card.setAlpha(1f);
                    tvDay.setAlpha(1f);
                    tvDay.setTextColor(Color.parseColor("#ff833b"));
                    tvDay.setText(getString(R.string.click_to_get));
                    item.canGet = true;
                }

            } else {
                check.setVisibility(View.GONE);
                card.setAlpha(1f);
                tvDay.setAlpha(1f);
                tvDay.setTextColor(Color.parseColor("#222222"));
                tvDay.setText(getString(R.string.day_of_x, item.day));
            }
        }

        @Override
        public int getItemLayout(int viewType) {
            return R.layout.item_sign_in_per_day;
        }
    }

}
