/*
 * Binds each Article to an item_aigc_article row, filling in the title, author name, formatted
 * like count, a pinned label, the avatar, a cover picture and a like icon chosen by the item's
 * liked flag. Taps on the author block and the like block are registered with addOnClickListener.
 * They therefore reach the hosting screen through the adapter's item-child click listener, and
 * this adapter changes no data itself.
 */
package com.pelnotia.gamebox.ui.aigc.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.util.ImageLoadUtils;
import com.pelnotia.gamebox.base.view.VImageView;
import com.pelnotia.gamebox.bean.aigc.Article;
import com.pelnotia.gamebox.helper.StringFormatter;

public class ArticleAdapter extends BaseQuickAdapter<Article, ArticleAdapter.ViewHolder> {

    public ArticleAdapter(Context context) {
        super(R.layout.item_aigc_article);
    }

    @Override
    protected void convert(ViewHolder holder, Article item) {
        Log.d("Article:", "" + item);
        TextView circleTitle = holder.getView(R.id.circle_title);
        TextView circleName = holder.getView(R.id.circle_name);
        TextView circleLikes = holder.getView(R.id.circle_like_count);
        TextView circleTop = holder.getView(R.id.tv_top);
        circleTitle.setText(item.getTitle());
        circleName.setText(item.getUsername());
        circleLikes.setText(StringFormatter.formatCount(item.getLike()));
        // Only the exact value "Y" shows the pinned label, and any other value, including null,
        // hides it. Both branches are needed because a recycled row keeps the previous row's
        // visibility.
        if ("Y".equals(item.getTopping())) {
            circleTop.setVisibility(View.VISIBLE);
        } else {
            circleTop.setVisibility(View.GONE);
        }
        VImageView circleAvatar = holder.getView(R.id.circle_avatar);
        circleAvatar.load(StringFormatter.getResourceUrl(item.getAvatar()));
        ImageView circleImage = holder.getView(R.id.circle_image);
        // The default cover is set as the background, so it stays visible behind the image view
        // whenever no picture has been drawn over it.
        circleImage.setBackgroundResource(R.drawable.aigc_article_cover);
        ImageLoadUtils.loadImage(mContext, StringFormatter.getResourceUrl(item.getPicture()), circleImage);
        ImageView circleLike = holder.getView(R.id.circle_like);
        if (item.isLiked()) {
            circleLike.setImageResource(R.drawable.aigc_like_on);
        } else {
            circleLike.setImageResource(R.drawable.aigc_like);
        }
        holder.addOnClickListener(R.id.ll_author);
        holder.addOnClickListener(R.id.circle_like_layout);
    }

    public class ViewHolder extends BaseViewHolder {

        public ViewHolder(View view) {
            super(view);
        }

    }
}
