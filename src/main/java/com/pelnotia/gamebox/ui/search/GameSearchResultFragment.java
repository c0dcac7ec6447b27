/*
 * Game tab of the search screen. Each new keyword first goes to a hot-tag endpoint; only after
 * that answer, success or error, is the game list requested. On success a hint row offers the
 * keyword as a tag, and clicking it opens TagGameListFragment for that tag. While the hint shows,
 * an empty result shows the content view instead of the empty page, so the hint stays reachable.
 * setupRecyclerView must run before search, because the request callbacks and showEmptyView all
 * use tagHintView.
 */
package com.pelnotia.gamebox.ui.search;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.FragmentHolderActivity;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.base.common.ListConfig;
import okhttp3.Call;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.ResourceUtils;
import com.pelnotia.gamebox.base.util.ViewUtils;
import com.pelnotia.gamebox.bean.GameInfo;
import com.pelnotia.gamebox.ui.game.GameListFragment;
import com.pelnotia.gamebox.ui.game.TagGameListFragment;

import java.util.List;

public class GameSearchResultFragment extends GameListFragment implements SearchListener, View.OnClickListener {

    private String keyword;
    /**
     * 8dp, used as left and right tag padding; half of it, 4dp, is each tag's right margin.
     */
    private int tagSpacing = ViewUtils.dpToPx(8);
    private TextView tagHintView;

    private TextView createTagView(String tagName) {
        TextView tagView = new TextView(getActivity());
        tagView.setText(tagName);
        tagView.setTextSize(12);
        tagView.setGravity(Gravity.CENTER);
        tagView.setTextColor(Color.parseColor("#9b9b9b"));
        tagView.setBackgroundResource(R.drawable.bg_game_tag);
        tagView.setPadding(tagSpacing, 0, tagSpacing, 0);

        // Fixed 19dp height; the width follows the text.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewUtils.dpToPx(19));
        layoutParams.rightMargin = tagSpacing / 2;
        tagView.setLayoutParams(layoutParams);
        return tagView;
    }

    /**
     * Loads the current page for the current keyword and keeps the new id, so responses go to this
     * fragment's list handling.
     */
    private void reloadData() {
        requestId = sendRequest(page, getRequestHelper());
    }

    @Override
    protected void showEmptyView() {
        // When the tag hint is visible, an empty result shows content, so the hint stays on screen
        // instead of the empty page.
        if (tagHintView.getVisibility() == View.VISIBLE) {
            refreshHelper.showContent();
        } else {
            super.showEmptyView();
        }
    }

    @Override
    protected List<GameInfo> loadData(int pg, ApiResponse response, Call rc) {
        return super.loadData(pg, response, rc);
    }

    @Override
    protected void bindItem(BaseRecyclerAdapter.BaseViewHolder2 holder, GameInfo gameInfo, int position) {
        super.bindItem(holder, gameInfo, position);
        // Each row also hides the base row's description view.
        holder.itemView.setBackgroundResource(R.drawable.item_white_selector);
        holder.getView(R.id.tv_desc).setVisibility(View.GONE);

        FlexboxLayout tagBox = (FlexboxLayout) holder.getView(R.id.box_tag);
        if (CommonUtils.isNotEmpty(gameInfo.game_tags)) {
            tagBox.setVisibility(View.VISIBLE);
            // Held views are reused, so old tags are cleared before this game's tags are added.
            // Empty tag strings are skipped.
            tagBox.removeAllViews();
            for (String tag : gameInfo.game_tags) {
                if (CommonUtils.isNotEmpty(tag)) {
                    tagBox.addView(createTagView(tag));
                }
            }
        } else {
            // With no tags the box is hidden, so a reused row shows none of its earlier tags.
            tagBox.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        Bundle args = new Bundle();
        // The current keyword becomes both the tag argument and the title of the opened list.
        args.putString("tag", keyword);
        FragmentHolderActivity.Builder builder = FragmentHolderActivity.builder(getActivity());
        builder.setArgs(args);
        builder.setFragment(TagGameListFragment.class);
        builder.setTitle(keyword);
        builder.start();
    }

    @Override
    public void search(String keyword) {
        // Same skip rule as the circle tab: empty keyword, or the same keyword while items are
        // already shown.
        if (CommonUtils.isEmpty(keyword) || (keyword.equals(this.keyword) && adapter.getItemCount() > 0)) {
            return;
        }

        this.keyword = keyword;
        page = 1;
        showLoadingView();

        HttpRequest request = getRequestHelper();
        request.setAppPhpPath("search/genHotGameTags");
        request.setRequestId(1147);
        request.addParam("tag_name", this.keyword);
        // The game list loads from both callbacks, so a failed tag request still gives results,
        // just without the hint.
        request.execute(new HttpRequest.Callback() {

            @Override
            public void onRequestError(int requestId, ApiResponse response, Call rc, Exception exception) {
                tagHintView.setVisibility(View.GONE);
                reloadData();
            }

            @Override
            public void onRequestSuccess(int requestId, ApiResponse response, Call rc) {
                // Reads the field, not the parameter, so the hint shows the keyword stored before
                // this request went out.
                tagHintView.setText(ResourceUtils.getHtmlText(R.string.see_tag_game, GameSearchResultFragment.this.keyword));
                tagHintView.setVisibility(View.VISIBLE);
                reloadData();
            }
        });
    }

    @Override
    protected int sendRequest(int pg, HttpRequest request) {
        request.setAppPhpPath("search");
        request.setRequestId(1069);
        request.setRequestType(0);
        request.addParam("word", keyword);
        // Same endpoint and id 1069 as the circle tab, with type 1.
        request.addParam("type", 1);
        request.addParam("p", pg);
        return request.execute(this);
    }

    @Override
    public void setupRecyclerView(ListConfig config) {
        super.setupRecyclerView(config);
        ListConfig config2 = new ListConfig(findView(R.id.simple_rcv_root));
        config2.setEmptyImage(R.drawable.ic_search_empty);
        config2.setEmptyText(R.string.tip_search_empty);

        // Assigned here; search, its callbacks and showEmptyView assume this has run. The view's
        // clicks go to onClick.
        tagHintView = (TextView) findViewAndClick(R.id.tv_game_tag, this);
    }


    @Override
    public void reload(boolean showLoading) {
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.frag_game_search_result;
    }
}
