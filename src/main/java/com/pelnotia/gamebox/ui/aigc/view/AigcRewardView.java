/*
 * Shows an article's tipping panel: a horizontal row of recent tip records, an entry to the full
 * tip log, and a button opening a dialog that sends a tip with a comment. Construction inflates
 * the layout, wires the row and clicks, fills default tip amounts and requests the server's amount
 * list, which replaces the defaults when it arrives. setArticleId stores the article and loads its
 * first six records; a successful tip reloads them and hands the returned comment to the
 * RewardListener.
 */
package com.pelnotia.gamebox.ui.aigc.view;

import android.content.Context;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.FragmentHolderActivity;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.bean.aigc.ArticleComment;
import com.pelnotia.gamebox.bean.aigc.ArticleRewardLog;
import com.pelnotia.gamebox.bean.aigc.Reward;
import com.pelnotia.gamebox.ui.aigc.adapter.RewardAdapter;
import com.pelnotia.gamebox.ui.aigc.dialog.RewardCommentDialog;
import com.pelnotia.gamebox.ui.aigc.fragment.RewardLogListFragment;
import com.pelnotia.gamebox.ui.aigc.fragment.UserHomeFragment;
import com.pelnotia.gamebox.user.UserManager;
import okhttp3.Call;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：打赏控件
 */
public class AigcRewardView extends ConstraintLayout implements View.OnClickListener,
        RewardCommentDialog.OnRewardSendListener {

    private RewardAdapter rewardAdapter;
    private RecyclerView rewardRecyclerView;
    private RewardCommentDialog rewardDialog;
    /**
     * Amounts offered by the dialog; starts as the defaults and is swapped for a new list if the
     * config call returns a non-null list.
     */
    private List<Reward> rewardList;
    /**
     * Zero until setArticleId is called; sent with the record list and tip requests.
     */
    private int articleId;
    /**
     * Optional; when null a successful tip only refreshes the records and closes the dialog.
     */
    private RewardListener rewardListener;

    public AigcRewardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * 获取打赏配置
     */
    private void getRewardConfigList() {
        HttpRequest request = HttpRequest.newInstance();
        request.setApiPath("/app/api/articleRewardLog/config");
        request.setRequestId(3037);
        request.setRequestType(0);
        request.setShowLoading(true);
        request.execute(new HttpRequest.Callback() {
            @Override
            public void onRequestSuccess(int requestId, ApiResponse response, Call callback) {
                // Each Integer amount becomes a Reward; on error or a null list the defaults stay
                // in place.
                List<Integer> rewardList = response.parseList("data", Integer.class);
                if (rewardList != null) {
                    // A new list is assigned instead of filling the old one, so a dialog already
                    // built keeps the list it was given.
                    AigcRewardView.this.rewardList = new ArrayList<>();
                    for (int amount:rewardList) {
                        AigcRewardView.this.rewardList.add(new Reward().setNumber(amount));
                    }
                }
            }

            @Override
            public void onRequestError(int requestId, ApiResponse response, Call callback, Exception error) {
            }
        });
    }

    /**
     * 获取打赏列表
     */
    private void getRewardList() {
        HttpRequest request = HttpRequest.newInstance();
        request.setApiPath("/app/api/articleRewardLog/list");
        request.setRequestId(3010);
        request.setRequestType(0);
        request.setShowLoading(true);
        // Asks for page 1 with 6 records; setRewardLogList copes with a null or empty result.
        request.addParam("articleId", articleId);
        request.addParam("current", 1);
        request.addParam("size", 6);
        request.execute(new HttpRequest.Callback() {
            @Override
            public void onRequestSuccess(int requestId, ApiResponse response, Call callback) {
                List<ArticleRewardLog> logList = response.parseList("data.records", ArticleRewardLog.class);
                setRewardLogList(logList);
            }

            @Override
            public void onRequestError(int requestId, ApiResponse response, Call callback, Exception error) {
                Toast.makeText(getContext(),response.message,Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Looks up child views by id, so it must run after the layout is inflated, as initView does.
     */
    private void initRecyclerAndListeners() {
        findViewById(R.id.ll_give_coin).setOnClickListener(this);
        findViewById(R.id.iv_more_reward).setOnClickListener(this);

        rewardRecyclerView = findViewById(R.id.rv_reward_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        rewardAdapter = new RewardAdapter(getContext());
        rewardRecyclerView.setLayoutManager(layoutManager);
        rewardRecyclerView.setAdapter(rewardAdapter);
        rewardAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Bundle bundle = new Bundle();
                // Opens the home page of the user who gave the tapped tip, with the title bar
                // hidden.
                ArticleRewardLog rewardLog = (ArticleRewardLog) rewardAdapter.getItem(position);
                bundle.putInt("userId", rewardLog.getUserId());

                FragmentHolderActivity.Builder builder = FragmentHolderActivity.builder(getContext());
                builder.setShowTitle(false);
                builder.setArgs(bundle);
                builder.setFragment(UserHomeFragment.class);
                builder.start();
            }
        });

        // 默认值
        rewardList = new ArrayList<>();
        // Defaults 1, 5, 10, 20, 50 and 100 are set before the config request, so the dialog has
        // amounts if that request fails or is slow.
        rewardList.add(new Reward().setNumber(1));
        rewardList.add(new Reward().setNumber(5));
        rewardList.add(new Reward().setNumber(10));
        rewardList.add(new Reward().setNumber(20));
        rewardList.add(new Reward().setNumber(50));
        rewardList.add(new Reward().setNumber(100));

        // 获取网络配置
        getRewardConfigList();
    }

    private void showRewardDialog() {
        // Logged-out users are sent to login and no dialog is shown.
        if (UserManager.isLoggedIn()) {
            // Built on first use with the current rewardList and this view as send listener, then
            // reused on later taps.
            if (rewardDialog == null) {
                rewardDialog = new RewardCommentDialog(getContext(), rewardList);
                rewardDialog.setListener(this);
            }
            rewardDialog.show();
        } else {
            UserManager.toLogin();
        }
    }

    /**
     * Called by the dialog with the comment and chosen amount, posted with the article id and the
     * user's token. On success it reloads records, notifies the listener and closes the dialog; on
     * failure it shows the server message and leaves the dialog open.
     */
    @Override
    public void onSend(String content, int amount) {
        HttpRequest request = HttpRequest.newInstance();
        request.setApiPath("/app/api/articleRewardLog/reward");
        request.setRequestId(3011);
        request.addHeader("token", UserManager.getToken());
        request.setRequestType(2);
        request.addParam("articleId", articleId);
        request.addParam("total", amount);
        request.addParam("content", content);
        request.execute(new HttpRequest.Callback() {
            @Override
            public void onRequestSuccess(int requestId, ApiResponse response, Call callback) {
                Log.d("TAG", "打赏成功");
                ArticleComment comment = response.parseData(ArticleComment.class);
                getRewardList();
                if (rewardListener!=null){
                    rewardListener.onRewarded(comment);
                }
                rewardDialog.dismiss();
            }

            @Override
            public void onRequestError(int requestId, ApiResponse response, Call callback, Exception error) {
                Log.d("TAG", "打赏失败");
                Toast.makeText(getContext(),response.message,Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onClick(View v) {
        // ll_give_coin opens the tip dialog; iv_more_reward opens the full tip log for this
        // article under a titled header.
        switch (v.getId()) {
            case R.id.ll_give_coin:
                showRewardDialog();
                break;
            case R.id.iv_more_reward:
                Bundle bundle;
                bundle = new Bundle();
                bundle.putInt("articleId", articleId);
                FragmentHolderActivity.Builder builder = FragmentHolderActivity.builder(getContext());
                builder.setArgs(bundle);
                builder.setFragment(RewardLogListFragment.class);
                builder.setTitleRes(R.string.article_reward_list);
                builder.start();
                break;
        }
    }

    /**
     * The record row is not loaded until this is called.
     */
    public void setArticleId(int articleId) {
        this.articleId = articleId;
        getRewardList();
    }

    public void setRewardListener(RewardListener rewardListener) {
        this.rewardListener = rewardListener;
    }

    public interface RewardListener {
        void onRewarded(ArticleComment articleComment);
    }

    /**
     * Null or empty input shows the empty tip and hides the arrow without touching the adapter, so
     * earlier records stay in it; otherwise the adapter data is replaced.
     */
    public void setRewardLogList(List<ArticleRewardLog> logList) {
        if (logList==null||logList.size()<=0){
            findViewById(R.id.tv_reward_empty_tip).setVisibility(VISIBLE);
            findViewById(R.id.iv_more_reward).setVisibility(GONE);
        }else {
            findViewById(R.id.tv_reward_empty_tip).setVisibility(GONE);
            findViewById(R.id.iv_more_reward).setVisibility(VISIBLE);
            rewardAdapter.setNewData(logList);
        }
    }

    void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_aigc_reward, this);
        initRecyclerAndListeners();
    }
}
