/*
 * Shows one game's detail page: a collapsible introduction, a screenshot strip with a full-screen
 * pager, tag chips, extra info rows, hot circles, the latest opened server, and welfare and coupon
 * lists that start collapsed. onViewCreated looks up the fixed views. bindPicViews hands in the
 * host's pager container and must come before setGameDetail, or thumbnails get no pager.
 * setGameDetail is the entry point that fills every section from one GameDetailInfo.
 * showOpenServer fills the server row and stores the game id that the server-dialog click later
 * passes on along with the stored detail.
 */
package com.pelnotia.gamebox.ui.game;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseFragment;
import com.pelnotia.gamebox.base.FragmentHolderActivity;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.base.common.ViewPagerAdapter;
import com.pelnotia.gamebox.base.glide.GlideManager;
import com.pelnotia.gamebox.base.glide.GlideRequestBuilder;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.ResourceUtils;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.base.util.ViewAnimator;
import com.pelnotia.gamebox.base.util.ViewUtils;
import com.pelnotia.gamebox.base.view.VImageView;
import com.pelnotia.gamebox.bean.CircleInfo;
import com.pelnotia.gamebox.bean.CouponInfo;
import com.pelnotia.gamebox.bean.GameDetailInfo;
import com.pelnotia.gamebox.bean.GameServerInfo;
import com.pelnotia.gamebox.helper.CoinUtils;
import com.pelnotia.gamebox.helper.CouponPurchaser;
import com.pelnotia.gamebox.ui.circle.CircleHomePageActivity;
import com.pelnotia.gamebox.ui.dialog.OpenServiceInfoDialog;
import com.pelnotia.gamebox.user.UserManager;
import com.pelnotia.gamebox.view.ScrollViewEx;
import com.pelnotia.gamebox.view.ViewProvider;
import com.pelnotia.gamebox.view.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GameDetailInfoFragment extends BaseFragment implements View.OnClickListener, ViewProvider {
    /**
     * Returned by getScrollableView so the host can find the scrolling content; it is null until
     * onViewCreated runs.
     */
    private ScrollViewEx contentView;
    private LinearLayout boxGamePic;
    private TextView introView;
    private ViewPager picPager;
    /**
     * Full-screen screenshot viewer owned by the host; it is null until bindPicViews is called,
     * and every use checks for that.
     */
    private View picContainer;
    private TextView indexText;
    private TextView introToggleView, welfareToggleView, couponToggleView;
    private WelfareAdapter welfareAdapter;
    private CouponAdapter couponAdapter;
    /**
     * Created only when the detail has coupons, so it is non-null whenever a coupon button can be
     * clicked.
     */
    private CouponPurchaser couponClaimer;
    private GameDetailInfo gameDetailInfo;

    /**
     * Taken from the first server entry in showOpenServer; it stays 0 if that method never ran or
     * got an empty list, and that value still reaches the server dialog.
     */
    private int gameId;

    /**
     * Builds one tag chip with em = 8dp: 4dp right margin, 8dp bottom margin and 8dp side padding,
     * but vertical padding of 2 raw pixels, because setPadding takes pixels. The text is also
     * stored as the view tag so the shared click handler can read it back. A click opens
     * TagGameListFragment in a holder activity with the tag as both the "tag" argument and the
     * title.
     */
    private TextView createTagView(String str) {
        final int em = ViewUtils.dpToPx(8);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.rightMargin = em / 2;
        params.bottomMargin = em;

        TextView textView = new TextView(getActivity());
        textView.setText(str);
        textView.setTag(str);
        textView.setTextSize(12);
        textView.setTextColor(Color.parseColor("#9b9b9b"));
        textView.setBackgroundResource(R.drawable.bg_game_tag);
        textView.setPadding(em, 2, em, 2);
        textView.setLayoutParams(params);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String tag = (String) view.getTag();
                Bundle data = new Bundle();
                data.putString("tag", tag);
                FragmentHolderActivity.Builder builder = FragmentHolderActivity.builder(getContext());
                builder.setArgs(data);
                builder.setFragment(TagGameListFragment.class);
                builder.setTitle(tag);
                builder.start();
            }
        });
        return textView;
    }

    private void initCircles() {
        // A null or empty list hides only the title view; the RecyclerView itself is left as is.
        if (CommonUtils.isEmpty(gameDetailInfo.hot_circles)) {
            hideView(R.id.tv_game_circle_title);
            return;
        }
        RecyclerView rcv = findView(R.id.rcv_game_circle);
        rcv.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        CircleAdapter adapter = new CircleAdapter();
        adapter.setData(gameDetailInfo.hot_circles);
        rcv.setAdapter(adapter);
    }

    /**
     * other_info goes to the adapter unchecked, with no empty test, unlike the circle, tag,
     * welfare and coupon sections.
     */
    private void initOtherInfo() {
        RecyclerView rcv = findView(R.id.rcv_other_info);
        OtherInfoAdapter adapter = new OtherInfoAdapter();
        adapter.setData(gameDetailInfo.other_info);
        rcv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rcv.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Each screenshot URL yields two views: a thumbnail added to boxGamePic and a PhotoView page
     * for the pager. The thumbnail's tag holds its index, so clicking thumbnail i opens the viewer
     * on page i. Clicking a page fades the viewer out again. The screenshot list is read without a
     * null check.
     */
    private void initScreenshots() {
        int w = ViewUtils.dpToPx(90);
        int h = ViewUtils.dpToPx(160);
        // Thumbnails default to portrait 90x160dp; type 2 swaps them to landscape 160x90dp.
        if (gameDetailInfo.screenshot_type == 2) {
            // swap width and height
            w = w ^ h;
            h = w ^ h;
            w = w ^ h;
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
        params.leftMargin = ViewUtils.dpToPx(4);
        params.rightMargin = params.leftMargin;
        List<View> views = new ArrayList<>();

        LinearLayout.LayoutParams photoParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Clearing the strip first keeps a second setGameDetail call from appending a duplicate
        // set of thumbnails.
        boxGamePic.removeAllViews();
        for (int i = 0; i < gameDetailInfo.screenshot.size(); i++) {
            final String url = gameDetailInfo.screenshot.get(i);

            VImageView iv = new VImageView(getActivity());
            iv.load(url);
            iv.setCornerRadii(4, 4, 4, 4);
            iv.setBackground(getResources().getDrawable(R.drawable.ic_default_icon));
            iv.setTag(i);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (picPager != null) {
                        int index = (int) view.getTag();
                        ViewAnimator.show(picContainer, R.anim.alpha_in);
                        picPager.setCurrentItem(index);
                    }
                }
            });
            boxGamePic.addView(iv, params);

            PhotoView photoView = new PhotoView(getActivity());
            photoView.setLayoutParams(photoParams);
            photoView.setBackground(getResources().getDrawable(R.drawable.ic_default_img));

            GlideRequestBuilder<Drawable> glideRequestBuilder = GlideManager.with(this).load(url);
            glideRequestBuilder.fitCenter();
            glideRequestBuilder.into(photoView);
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewAnimator.hide(picContainer, R.anim.alpha_out);
                }
            });
            views.add(photoView);
        }
        // Without bindPicViews having run, no pager exists; thumbnails still show, but their
        // clicks do nothing.
        if (null != picPager) {
            ViewPagerAdapter adapter = new ViewPagerAdapter(views);
            picPager.setAdapter(adapter);
            picPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int page) {
                    // Pages are 0-based and the label is 1-based: page 2 of 5 screenshots reads
                    // "3/5".
                    indexText.setText(String.format(Locale.getDefault(), "%d/%d", page + 1, gameDetailInfo.screenshot.size()));
                }
            });
            indexText.setText(String.format(Locale.getDefault(), "%d/%d", 1, gameDetailInfo.screenshot.size()));
        }
    }

    /**
     * The game id always comes from the first entry. The row is shown only for the first entry
     * with last_opened_server == 1. If no entry matches, or the list is null or empty, the row's
     * visibility and text are left untouched.
     */
    public void showOpenServer(List<GameServerInfo> serverInfoList) {
        LinearLayout infoLinearLayout = findView(R.id.server_info);
        TextView serverName = findView(R.id.server_name);
        TextView openTime = findView(R.id.open_service_date);

        if (CommonUtils.isNotEmpty(serverInfoList)) {
            gameId = serverInfoList.get(0).game_id;
            for (int i = 0; i < serverInfoList.size(); i++) {
                if (serverInfoList.get(i).last_opened_server == 1) {
                    infoLinearLayout.setVisibility(View.VISIBLE);
                    serverName.setText(serverInfoList.get(i).server_name);
                    openTime.setText(serverInfoList.get(i).format_start_time);
                    break;
                }
            }
        }
    }

    /**
     * Must run before setGameDetail, because initScreenshots reads these fields only when it
     * builds the pages.
     */
    public void bindPicViews(View container) {
        picContainer = container;
        picPager = (ViewPager) container.findViewById(R.id.vp_pic);
        indexText = (TextView) container.findViewById(R.id.tv_index);
    }

    /**
     * Each row stores its CircleInfo as the item view's tag so the click handler can get the
     * circle back. When UserManager.requireLogin() returns true, the click only shows the
     * not-logged-in toast and does not open the circle page.
     */
    public class CircleAdapter extends BaseRecyclerAdapter<CircleInfo> {

        @Override
        public void bindItem(BaseViewHolder2 holder, CircleInfo data, int position) {
            holder.getViewWithTag(R.id.iv_icon, data.icon);
            holder.getViewWithTag(R.id.tv_name, data.name);
            holder.itemView.setTag(data);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CircleInfo circle = (CircleInfo) view.getTag();
                    if (UserManager.requireLogin()) {
                        ToastUtils.showResText(R.string.tip_unlogin);
                        return;
                    }
                    CircleHomePageActivity.start(circle.id);
                }
            });
        }

        @Override
        public int getItemLayout(int i) {
            return R.layout.item_game_detail_circle;
        }
    }

    public class OtherInfoAdapter extends BaseRecyclerAdapter<GameDetailInfo.OtherInfo> {

        @Override
        public void bindItem(BaseViewHolder2 holder, GameDetailInfo.OtherInfo data, int position) {
            holder.getViewWithTag(R.id.tv_left, data.l);
            holder.getViewWithTag(R.id.tv_right, data.r);
        }

        @Override
        public int getItemLayout(int i) {
            return R.layout.item_game_detial_other_info;
        }
    }

    /**
     * While collapsed the list reports at most 3 rows: 5 welfare items show 3, and expanding shows
     * all 5; 2 items show 2 either way. setExpanded calls notifyDataSetChanged so the RecyclerView
     * asks for the count again.
     */
    public class WelfareAdapter extends BaseRecyclerAdapter<GameDetailInfo.Welfare> {
        private boolean expanded;

        @Override
        public int getItemCount() {
            return expanded ? super.getItemCount() : Math.min(3, super.getItemCount());
        }

        @Override
        public void bindItem(BaseViewHolder2 holder, GameDetailInfo.Welfare data, int position) {
            holder.getViewWithTag(R.id.iv_icon, data.icon);
            holder.getViewWithTag(R.id.tv_desc, data.desc);
        }

        @Override
        public int getItemLayout(int i) {
            return R.layout.item_game_welfare;
        }

        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
            notifyDataSetChanged();
        }
    }

    /**
     * Same three-row collapse rule as WelfareAdapter. The claim button is enabled only when
     * day_limit is 1, and is then labelled with the coin price, or as free when coin is 0 or less.
     * Any other day_limit disables the button with the not-enough text.
     */
    public class CouponAdapter extends BaseRecyclerAdapter<CouponInfo> {
        private boolean expanded;

        @Override
        public int getItemCount() {
            return expanded ? super.getItemCount() : Math.min(3, super.getItemCount());
        }

        @Override
        public void bindItem(BaseViewHolder2 holder, CouponInfo data, int position) {
            holder.getViewWithTag(R.id.tv_title, data.title);
            Button btnGet = holder.getView(R.id.btn_get);
            if (data.day_limit == 1) {
                btnGet.setEnabled(true);
                if (data.coin > 0) {
                    btnGet.setText(ResourceUtils.getFormattedString(R.string.tip_x_coin_get, CoinUtils.formatCoin(data.coin)));
                } else {
                    btnGet.setText(ResourceUtils.getString(R.string.free_to_get));
                }
            } else {
                btnGet.setEnabled(false);
                btnGet.setText(R.string.tip_no_enough);
            }
            // The bound position is kept on the button so the click handler, which is shared by
            // all rows, knows which coupon to purchase.
            btnGet.setTag(position);
            btnGet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = (int) view.getTag();
                    if (UserManager.requireLogin()) {
                        ToastUtils.showResText(R.string.tip_unlogin);
                        return;
                    }
                    // The adapter is passed along with the position and item, so the purchaser can
                    // refer back to this list.
                    couponClaimer.purchase(CouponAdapter.this, position, getItem(position));
                }
            });
        }

        @Override
        public int getItemLayout(int i) {
            return R.layout.item_gamedetail_coupon;
        }

        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
            notifyDataSetChanged();
        }
    }

    /**
     * Back first closes the full-screen viewer when it is visible and consumes the press;
     * otherwise it returns false so the host handles back.
     */
    @Override
    public boolean handleBackPress() {
        if (picContainer != null && picContainer.getVisibility() == View.VISIBLE) {
            ViewAnimator.hide(picContainer, R.anim.alpha_out);
            return true;
        }
        return false;
    }

    @Override
    public View getScrollableView() {
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        boxGamePic = findView(R.id.box_game_pic);
        introView = findView(R.id.tv_desc);
        // The three toggles and the server-dialog trigger all route clicks to this fragment's
        // onClick switch.
        introToggleView = findViewAndClick(R.id.tv_show_all_desc, this);
        welfareToggleView = findViewAndClick(R.id.tv_show_all_welfare, this);
        couponToggleView = findViewAndClick(R.id.tv_show_all_coupon, this);
        findViewAndClick(R.id.go_server_dlg,this);
        contentView = (ScrollViewEx) findView(R.id.box_content);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_show_all_desc:
                // A max of 3 lines marks the collapsed state; expanding raises the limit to 100
                // lines rather than removing it.
                if (introView.getMaxLines() == 3) {
                    introView.setMaxLines(100);
                    introToggleView.setText(R.string.callapse);
                } else {
                    introView.setMaxLines(3);
                    introToggleView.setText(R.string.show_all);
                }
                break;
            case R.id.tv_show_all_welfare:
                // The adapter is null when the detail had no welfare entries, so the click is
                // ignored then.
                if (welfareAdapter != null) {
                    if (welfareAdapter.expanded) {
                        welfareAdapter.setExpanded(false);
                        welfareToggleView.setText(R.string.show_all);
                    } else {
                        welfareAdapter.setExpanded(true);
                        welfareToggleView.setText(R.string.callapse);
                    }
                }
                break;
            case R.id.tv_show_all_coupon:
                if (couponAdapter != null) {
                    if (couponAdapter.expanded) {
                        couponAdapter.setExpanded(false);
                        couponToggleView.setText(R.string.show_all);
                    } else {
                        couponAdapter.setExpanded(true);
                        couponToggleView.setText(R.string.callapse);
                    }
                }
                break;
            case R.id.go_server_dlg:
                // gameId is 0 and gameDetailInfo is null if showOpenServer or setGameDetail has
                // not run yet.
                OpenServiceInfoDialog dialog = OpenServiceInfoDialog.newInstance(gameId,gameDetailInfo);
                dialog.showSelf();
                break;
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.frag_game_detail;
    }

    /**
     * Must be called after onViewCreated, because it writes to introView and the toggle views
     * straight away. It stores the detail for the server dialog and the pager label.
     */
    public void setGameDetail(GameDetailInfo data) {
        gameDetailInfo = data;
        introView.setText(data.introduction);
        // Posting defers the check until the text has been laid out, when getLineCount reflects
        // the real wrapping. The toggle is only ever made visible here, never hidden again.
        introView.post(new Runnable() {
            @Override
            public void run() {
                if (introView.getLineCount() > 3) {
                    introToggleView.setVisibility(View.VISIBLE);
                }
            }
        });
        initScreenshots();
        initOtherInfo();
        initCircles();

        LinearLayout tagInfoLayout = findView(R.id.tag_info);
        if (CommonUtils.isNotEmpty(data.game_tags)) {
            FlexboxLayout flexboxView = (FlexboxLayout) findView(R.id.box_tag);
            tagInfoLayout.setVisibility(View.VISIBLE);
            flexboxView.removeAllViews();
            // Empty tag strings are skipped, so a tag list made only of empty strings shows an
            // empty but visible tag section.
            for (String str : data.game_tags) {
                if (CommonUtils.isNotEmpty(str)) {
                    flexboxView.addView(createTagView(str));
                }
            }
        }

        if (CommonUtils.isNotEmpty(data.welfare_list)) {
            RecyclerView rcv = (RecyclerView) findView(R.id.rcv_welfare);
            rcv.setLayoutManager(new LinearLayoutManager(getActivity()));
            welfareAdapter = new WelfareAdapter();
            welfareAdapter.setData(data.welfare_list);
            rcv.setAdapter(welfareAdapter);

            // With 3 or fewer entries the toggle stays hidden, and since expanded defaults to
            // false the list shows every entry anyway.
            if (data.welfare_list.size() > 3) {
                welfareToggleView.setVisibility(View.VISIBLE);
                welfareAdapter.setExpanded(false);
            }
        } else {
            // With no welfare the coin info box is hidden and welfareAdapter stays null, which
            // onClick checks for.
            hideView(R.id.box_coin_info);
        }

        if (CommonUtils.isNotEmpty(data.coupon)) {
            RecyclerView rcv = (RecyclerView) findView(R.id.rcv_coupon);
            rcv.setLayoutManager(new LinearLayoutManager(getActivity()));
            couponAdapter = new CouponAdapter();
            // The purchaser is created together with the adapter whose buttons use it.
            couponClaimer = new CouponPurchaser(getRequestHelper());
            couponAdapter.setData(data.coupon);
            rcv.setAdapter(couponAdapter);

            if (data.coupon.size() > 3) {
                couponToggleView.setVisibility(View.VISIBLE);
                couponAdapter.setExpanded(false);
            }
        } else {
            hideView(R.id.box_coupon_info);
        }
    }
}
