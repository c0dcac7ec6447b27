/*
 * Shows one game area's game list under a header that holds a banner, the area icon and a
 * collapsible description. Loading is lazy: the inherited reload is disabled here. When the parent
 * pager calls onRefresh, the first load starts through onReload, but only while no data has
 * arrived. Each first-page response also fills the header. onDestroyView clears the loaded flags
 * so a recreated view loads and binds again.
 */
package com.pelnotia.gamebox.ui.game;

import okhttp3.Call;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.account.AppCache;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.ViewUtils;
import com.pelnotia.gamebox.base.view.VImageView;
import com.pelnotia.gamebox.bean.BannerInfo;
import com.pelnotia.gamebox.bean.GameInfo;
import com.pelnotia.gamebox.view.Banner;

import java.util.List;

public class GameAreaListFragment extends GameListFragment {
    private Banner banner;
    private LinearLayout descBox;
    private TextView lookDescText;
    private VImageView iconView;
    private TextView descText;
    /**
     * Starts as the negation of what AppCache.addGameAreaId returns for this area, and is set to
     * false after the first header bind.
     */
    private boolean descExpanded;

    private String iconUrl;
    private int index;
    private int areaId;

    /**
     * Set after the first header bind, so later page-1 responses refresh the text and banner
     * without resetting the description's visibility.
     */
    private boolean headerBound = false;

    private boolean dataLoaded;

    public static GameAreaListFragment newInstance(int index, int gameAreaId, String iconUrl) {
        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putInt("gameAreaId", gameAreaId);
        args.putString("iconUrl", iconUrl);
        GameAreaListFragment fragment = new GameAreaListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createHeaderView(ViewGroup parentView) {
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.layout_game_area_list_header, parentView, false);
        lookDescText = (TextView) headerView.findViewById(R.id.tv_look_desc);
        descBox = (LinearLayout) headerView.findViewById(R.id.box_desc);
        iconView = (VImageView) headerView.findViewById(R.id.img_icon);
        descText = (TextView) headerView.findViewById(R.id.tv_desc);
        banner = (Banner) headerView.findViewById(R.id.banner);
        lookDescText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles from the box's current visibility, not from descExpanded, so user taps
                // and the flag stay independent.
                if(descBox == null) return;

                if(descBox.getVisibility() == View.VISIBLE) {
                    lookDescText.setText(R.string.game_area_desc_look);
                    descBox.setVisibility(View.GONE);
                }  else {
                    lookDescText.setText(R.string.game_area_desc_hide);
                    descBox.setVisibility(View.VISIBLE);
                }
            }
        });
        return headerView;
    }

    @Override
    protected List<GameInfo> loadData(int page, ApiResponse response, Call callback) {
        return response.parseList("data.game_list", GameInfo.class);
    }

    /**
     * Left empty so reload calls reaching this fragment do nothing; loading starts only through
     * onReload, which calls the inherited reload directly.
     */
    @Override
    public void reload(boolean notify) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            index = getArguments().getInt("index");
            // A missing key gives area id -1 and an empty icon URL; with no arguments at all the
            // fields keep their defaults.
            areaId = getArguments().getInt("gameAreaId", -1);
            iconUrl = getArguments().getString("iconUrl", "");
        }

        descExpanded = !AppCache.getAppCache().addGameAreaId(areaId);
    }

    @Override
    public void onDestroyView() {
        // Reset because a destroyed view loses its list and header, so the next onRefresh must
        // load and bind again.
        dataLoaded = false;
        headerBound = false;
        super.onDestroyView();
    }

    @Override
    public void onReload() {
        super.reload(true);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Returns before touching views or loading while the refresh helper or adapter is not yet
        // set up.
        if(refreshHelper == null || adapter == null) return;
        if(descBox != null && lookDescText != null) {
            // After the first bind descExpanded is false, so a later refresh of this tab collapses
            // the description.
            if(descExpanded) {
                descBox.setVisibility(View.VISIBLE);
                lookDescText.setText(R.string.game_area_desc_hide);
            } else {
                descBox.setVisibility(View.GONE);
                lookDescText.setText(R.string.game_area_desc_look);
            }
        }

        if(dataLoaded) return;

        onReload();
    }

    @Override
    public void onRequestSuccess(int taskId, ApiResponse response, Call callback) {
        super.onRequestSuccess(taskId, response, callback);
        dataLoaded = true;
        // Only page-1 responses update the header.
        if(page == 1)  bindAreaData(response);
    }

    @Override
    protected int sendRequest(int page, HttpRequest request) {
        // Gives each tab a distinct request id above the parent's 1148: index 0 uses 1149, index 2
        // uses 1151.
        int taskId = index + 1149;
        request.setAppPhpPath("GameArea/getGameHomePage");
        request.setRequestId(taskId);
        request.addParam("page", page);
        request.addParam("is_no_login", 1);
        request.addParam("region_id", areaId);
        request.setRequestType(0);
        request.execute(this);
        return taskId;
    }

    private void bindAreaData(ApiResponse response) {
        // A missing description gives empty text.
        String desc = response.optString("data.region_desc", "");
        descText.setText(desc);
        iconView.load(iconUrl);

        if(!headerBound) {
            if(descExpanded) {
                descExpanded = false;
                descBox.setVisibility(View.VISIBLE);
                lookDescText.setText(R.string.game_area_desc_hide);
            } else {
                descBox.setVisibility(View.GONE);
                lookDescText.setText(R.string.game_area_desc_look);
            }
        }

        List<BannerInfo> bannerList = response.parseList("data.region_banner", BannerInfo.class);
        // The banner is hidden when the response has no banner list.
        if(CommonUtils.isNotEmpty(bannerList)) {
            setupBanner(bannerList);
        } else {
            banner.setVisibility(View.GONE);
        }
        headerBound = true;
    }

    private void setupBanner(List<BannerInfo> bannerList) {
        banner.setVisibility(View.VISIBLE);
        banner.setFixedSide(0);
        // Ratio set to 0.5, with dots 8 dp above the bottom and 4 dp apart, converted to pixels.
        banner.setRatio(0.5f);
        banner.setDotBottomMargin(ViewUtils.dpToPx(8.0f));
        banner.setDotSpaceWidth(ViewUtils.dpToPx(4.0f));
        banner.showBanners(bannerList, null);
    }
}
