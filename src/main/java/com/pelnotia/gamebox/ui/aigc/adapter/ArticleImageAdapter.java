/*
 * Binds each ArticleImage to one of three cell states chosen by which of its two strings are
 * non-empty. An image key means a finished image with a delete button. A file path alone means an
 * upload in progress with a percentage. Neither means the add placeholder. Delete taps report the
 * bound position to the listener from setOnDeleteListener.
 */
package com.pelnotia.gamebox.ui.aigc.adapter;

import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.base.view.VImageView;
import com.pelnotia.gamebox.bean.aigc.ArticleImage;
import com.pelnotia.gamebox.base.util.StringUtils;
import com.pelnotia.gamebox.helper.StringFormatter;

import java.io.File;

public class ArticleImageAdapter extends BaseRecyclerAdapter<ArticleImage> {

    public interface OnDeleteListener {
        void onDelete(int position);
    }

    /**
     * May stay null; the click handler checks it before every call.
     */
    private OnDeleteListener listener;

    @Override
    public void bindItem(BaseViewHolder2 holder, ArticleImage item, int position) {
        ImageView deleteView = (ImageView) holder.getView(R.id.image_delete);
        ImageView addView = (ImageView) holder.getView(R.id.image_add);
        View progressView = holder.getView(R.id.rl_image_uploading);
        TextView progressTextView = (TextView) holder.getView(R.id.tv_image_uploading);
        VImageView articleView = (VImageView) holder.getView(R.id.img_article);
        // Runs before the branches so every bind passes through it; the add-placeholder branch
        // sets no picture of its own afterwards.
        articleView.load(null);
        if (!StringUtils.isEmpty(item.getImage())) {
            Log.d("ArticleImageAdapter", "getImage:" + item.getImage());
            deleteView.setVisibility(View.VISIBLE);
            addView.setVisibility(View.GONE);
            progressView.setVisibility(View.GONE);
            // A local file path wins over the remote key, so an image just uploaded shows from the
            // device rather than through StringFormatter.getResourceUrl.
            if (!StringUtils.isEmpty(item.getFilePath())) {
                articleView.setImageURI((Uri.fromFile(new File(item.getFilePath()))));
            } else {
                articleView.load(StringFormatter.getResourceUrl(item.getImage()));
            }
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDelete(position);
                    }
                }
            });
        } else {
            if (!StringUtils.isEmpty(item.getFilePath())) {
                articleView.setImageURI(Uri.fromFile(new File(item.getFilePath())));
                Log.d("ArticleImageAdapter", "getFilePath:" + item.getFilePath());
                deleteView.setVisibility(View.GONE);
                addView.setVisibility(View.GONE);
                // Progress shows only while uploadBytes is below totalBytes; a 0 of 0 case fails
                // the test and hides the progress instead of dividing by zero.
                if (item.getUploadBytes() < item.getTotalBytes()) {
                    // Example: 512 of 2048 bytes gives 512 * 100f / 2048 = 25.0, formatted as
                    // 25.00 after the fixed prefix.
                    String text = "上传中:" + String.format("%.2f", item.getUploadBytes() * 100f / item.getTotalBytes()) + "%";
                    progressTextView.setText(text);
                    progressView.setVisibility(View.VISIBLE);
                } else {
                    progressView.setVisibility(View.GONE);
                }
            } else {
                Log.d("ArticleImageAdapter", "ELSE");
                progressView.setVisibility(View.GONE);
                deleteView.setVisibility(View.GONE);
                addView.setVisibility(View.VISIBLE);
            }
        }
    }

    public ArticleImageAdapter() {
    }

    @Override
    public int getItemLayout(int itemType) {
        return R.layout.item_argc_article_create_image;
    }

    /**
     * Replaces any earlier listener; passing null turns delete taps into no-ops.
     */
    public void setOnDeleteListener(OnDeleteListener listener) {
        this.listener = listener;
    }

}
