/*
 * Binds headline items to one of three row layouts in a RecyclerView. getItemType turns each
 * item's image count into a view type, and for single-image items its article type as well.
 * getItemLayout maps that view type to a layout. bindItem picks a binder from the same fields, so
 * the two choices must stay in step. Each binder fills the title, author and comment count and
 * differs only in the image views; every row then gets its top divider set.
 */
package com.pelnotia.gamebox.ui.topline;

import android.content.Context;
import android.view.View;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.bean.TopLineInfo;

public class TopLineAdapter extends BaseRecyclerAdapter<TopLineInfo> {
    /**
     * Used only to read the comment-count suffix string.
     */
    private Context context;

    public TopLineAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemType(int position) {
        // Positions outside data fall back to the base class's type.
        if (CommonUtils.isValidIndex(position, data)) {
            int imgCounts = data.get(position).imageCount;
            // Single-image items split by article type: type 1 gives view type 1 (the shared plain
            // layout with a large image), anything else gives view type 2. Other counts are used
            // directly as the view type, so 0 gives 0 and 3 gives 3.
            if (1 == imgCounts) {
                return 1 == data.get(position).article_type ? 1 : 2;
            }
            return data.get(position).imageCount;
        }
        return super.getItemType(position);
    }

    @Override
    public void bindItem(BaseViewHolder2 holder, TopLineInfo item, int position) {
        // Image counts other than 0, 1 and 3 bind nothing but the divider.
        switch (item.imageCount) {
            case 0: // 无图新闻
                bindTextOnly(holder, item, position);
                break;
            case 1: // 一图新闻
                if (1 == data.get(position).article_type) {
                    bindLargeImage(holder, item, position);
                } else {
                    bindSmallImage(holder, item, position);
                }
                break;
            case 3: // 三图新闻
                bindThreeImages(holder, item, position);
                break;
            default:
                break;
        }

        bindDividerLine(holder, position);
    }

    /**
     * 绑定无图
     */
    private void bindTextOnly(BaseViewHolder2 holder, TopLineInfo item, int position) {
        holder.getViewWithTag(R.id.tv_title, item.article_title);
        holder.getViewWithTag(R.id.tv_publisher, item.article_author);
        // The count is concatenated with the suffix string, so 12 comments show as "12" followed
        // by that suffix.
        holder.getViewWithTag(R.id.tv_comments, item.review_count + context.getString(R.string.comment_for_count));
        // View types 0 and 1 share a layout, so without this a recycled large-image row would
        // still show its picture.
        holder.getView(R.id.img_pic).setVisibility(View.GONE);
    }

    /**
     * 绑定大图
     */
    private void bindLargeImage(BaseViewHolder2 holder, TopLineInfo item, int position) {
        holder.getViewWithTag(R.id.tv_title, item.article_title);
        holder.getViewWithTag(R.id.tv_publisher, item.article_author);
        holder.getViewWithTag(R.id.tv_comments, item.review_count + context.getString(R.string.comment_for_count));
        String[] paths;
        // Cover paths arrive as one comma-separated string; only the first one is shown here.
        if (item.article_cover_image != null && item.article_cover_image.length() != 0) {
            paths = item.article_cover_image.split(",");
            if (1 <= paths.length) {
                holder.getView(R.id.img_pic).setVisibility(View.VISIBLE);
                holder.getViewWithTag(R.id.img_pic, paths[0]);
            }
        }
    }

    /**
     * 绑定三图
     */
    private void bindThreeImages(BaseViewHolder2 holder, TopLineInfo item, int position) {
        holder.getViewWithTag(R.id.tv_title, item.article_title);
        holder.getViewWithTag(R.id.tv_publisher, item.article_author);
        holder.getViewWithTag(R.id.tv_comments, item.review_count + context.getString(R.string.comment_for_count));

        String[] paths;
        if (item.article_cover_image != null && item.article_cover_image.length() != 0) {
            paths = item.article_cover_image.split(",");
            // The picture strip is shown as soon as any cover string exists, but the three images
            // are set only when it holds at least three paths, e.g. "a,b,c".
            holder.getView(R.id.ll_pic).setVisibility(View.VISIBLE);
            if (3 <= paths.length) {
                holder.getViewWithTag(R.id.img_pic, paths[0]);
                holder.getViewWithTag(R.id.img_pic2, paths[1]);
                holder.getViewWithTag(R.id.img_pic3, paths[2]);
            }
        } else {
            holder.getView(R.id.ll_pic).setVisibility(View.GONE);
        }
    }

    /**
     * 绑定小图
     */
    private void bindSmallImage(BaseViewHolder2 holder, TopLineInfo item, int position) {
        holder.getViewWithTag(R.id.tv_title, item.article_title);
        holder.getViewWithTag(R.id.tv_publisher, item.article_author);
        holder.getViewWithTag(R.id.tv_comments, item.review_count + context.getString(R.string.comment_for_count));
        String[] paths;
        if (item.article_cover_image != null && item.article_cover_image.length() != 0) {
            paths = item.article_cover_image.split(",");
            if (1 <= paths.length) {
                holder.getViewWithTag(R.id.img_pic, paths[0]);
            }
        }
    }

    private void bindDividerLine(BaseViewHolder2 holder, int position) {
        View view = holder.getView(R.id.view_line_top);
        // 第一条数据在没有头部视图的情况下不显示间隔线
        if (position == 0 && headerView == null) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemLayout(int viewType) {
        // View types 0 and 1 share one layout; any unlisted type falls back to the three-image
        // layout.
        switch (viewType) {
            case 0: // 无图
            case 1: // 大图
                return R.layout.item_top_line_p_1;

            case 2:// 视屏
                return R.layout.item_top_line_video;
            case 3:// 三图
                return R.layout.item_top_line_p_3;

        }
        return R.layout.item_top_line_p_3;
    }
}
