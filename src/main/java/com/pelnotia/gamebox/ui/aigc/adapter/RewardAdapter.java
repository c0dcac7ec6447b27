/*
 * Lists reward log entries, each shown as the rewarder's avatar and the total amount followed by a
 * fixed unit suffix.
 */
package com.pelnotia.gamebox.ui.aigc.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.view.VImageView;
import com.pelnotia.gamebox.bean.aigc.ArticleRewardLog;
import com.pelnotia.gamebox.helper.StringFormatter;

public class RewardAdapter extends BaseQuickAdapter<ArticleRewardLog, RewardAdapter.ViewHolder> {

    public RewardAdapter(Context context) {
        super(R.layout.item_aigc_article_reward);
    }

    @Override
    protected void convert(ViewHolder holder, ArticleRewardLog item) {
        VImageView avatar = holder.getView(R.id.img_reward_author);
        TextView totalView = holder.getView(R.id.tv_reward_count);
        avatar.load(StringFormatter.getResourceUrl(item.getAvatar()));
        // The total is concatenated as text with the suffix, so a total of 50 is shown as "50金豆".
        totalView.setText(item.getTotal() + "金豆");
    }

    public class ViewHolder extends BaseViewHolder {

        public ViewHolder(View view) {
            super(view);
        }

    }
}
