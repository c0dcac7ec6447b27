/*
 * Binds works entries in a BaseQuickAdapter list. A badge shows when the work has a positive
 * article id, and the cover is chosen by status. Statuses 0 and 3 load the image from its resource
 * URL after tagging the cover with the image key. Statuses 1 and 2 show fixed drawables sized to
 * half the screen width, less 15dp, at a 351:467 ratio.
 */
package com.pelnotia.gamebox.ui.aigc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.util.ImageLoadUtils;
import com.pelnotia.gamebox.base.util.ViewUtils;
import com.pelnotia.gamebox.bean.aigc.Works;
import com.pelnotia.gamebox.helper.StringFormatter;

import java.util.HashMap;

public class WorksAdapter extends BaseQuickAdapter<Works, BaseViewHolder> {

    private Context context;

    public WorksAdapter(Context context) {
        super(R.layout.item_aigc_works);
        new HashMap<>();
        this.context = context;
    }

    // keeps the cover at a 351:467 aspect ratio for the given width
    private void setCoverSize(ImageView coverView, int coverWidth) {
        // Example: a width of 500 gives 500 / (351 / 467) ≈ 665.24, rounded to a height of 665.
        int coverHeight = Math.round(coverWidth / (351 * 1f / 467));
        ViewGroup.LayoutParams params = coverView.getLayoutParams();
        params.width = coverWidth;
        params.height = coverHeight;
        coverView.setLayoutParams(params);
    }

    @Override
    protected void convert(BaseViewHolder helper, Works item) {
        ImageView coverView = helper.getView(R.id.works_cover);
        TextView titleView = helper.getView(R.id.works_title);
        TextView articleView = helper.getView(R.id.tv_works_submitted);
        // An article id of 0 or below hides the badge.
        if (item.getArticleId() > 0) {
            articleView.setVisibility(View.VISIBLE);
        } else {
            articleView.setVisibility(View.GONE);
        }
        // Used only by the fixed drawables; loaded images get no setCoverSize call, so their size
        // comes from the layout and the loader.
        int coverWidth = ViewUtils.getScreenWidth() / 2 - ViewUtils.dpToPx(15.0f);
        // Any value outside 0 to 3 leaves the cover as the recycled view last had it.
        if (item.getStatus() == 0) {
            // The image key is tagged before the load starts.
            coverView.setTag(R.id.works_cover, item.getImage());
            ImageLoadUtils.loadImage(context, StringFormatter.getResourceUrl(item.getImage()), coverView);
        } else if (item.getStatus() == 1) {
            coverView.setImageResource(R.drawable.aigc_works_creating);
            setCoverSize(coverView, coverWidth);
        } else if (item.getStatus() == 2) {
            coverView.setImageResource(R.drawable.aigc_works_illegal);
            setCoverSize(coverView, coverWidth);
        } else if (item.getStatus() == 3) {
            coverView.setTag(R.id.works_cover, item.getImage());
            ImageLoadUtils.loadImage(context, StringFormatter.getResourceUrl(item.getImage()), coverView);
        }
        titleView.setText(item.getTitle());
    }

}
