/*
 * Shows an article author's avatar and name, with a title line when one is given, and opens that
 * author's home page when tapped. The author id is fixed at construction and read by the click
 * handler; bindAuthor fills the inflated views and can be called again to rebind. Tapping while
 * logged out sends the user to login instead.
 */
package com.pelnotia.gamebox.ui.aigc.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.FragmentHolderActivity;
import com.pelnotia.gamebox.base.view.VImageView;
import com.pelnotia.gamebox.bean.aigc.TitleInfo;
import com.pelnotia.gamebox.helper.StringFormatter;
import com.pelnotia.gamebox.ui.aigc.fragment.UserHomeFragment;
import com.pelnotia.gamebox.user.UserManager;

public class AuthorView extends FrameLayout {

    private int authorId;

    public AuthorView(Context context, int authorId) {
        super(context);
        this.authorId = authorId;
        initView(context);
    }

    void initView(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_aigc_author, this);

        // The whole view is the click target; the bundle carries authorId under the key userId and
        // the opened screen hides its title bar.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.isLoggedIn()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("userId", authorId);

                    FragmentHolderActivity.Builder builder = FragmentHolderActivity.builder(context);
                    builder.setShowTitle(false);
                    builder.setArgs(bundle);
                    builder.setFragment(UserHomeFragment.class);
                    builder.start();
                } else {
                    UserManager.toLogin();
                }
            }
        });
    }

    /**
     * A null vip puts the name in the single-name view and hides the name-with-title layout;
     * otherwise the name and vip's name fill that layout and the single view is hidden. authorHead
     * goes through StringFormatter.getResourceUrl before loading.
     */
    public void bindAuthor(String author, String authorHead, TitleInfo vip) {
        VImageView authorHeadView = findViewById(R.id.img_author_head);
        TextView singleNameView = findViewById(R.id.tv_author_single_name);
        ViewGroup authorNameLayout = findViewById(R.id.ll_author);
        TextView authorNameView = findViewById(R.id.tv_author_name);
        TextView titleTextView = findViewById(R.id.tv_author_title);

        String imageUrl = StringFormatter.getResourceUrl(authorHead);
        authorHeadView.load(imageUrl);

        if (vip == null) {
            singleNameView.setText(author);
            authorNameLayout.setVisibility(GONE);
            singleNameView.setVisibility(VISIBLE);

        } else {
            authorNameView.setText(author);
            titleTextView.setText(vip.getName());
            authorNameLayout.setVisibility(VISIBLE);
            singleNameView.setVisibility(GONE);
        }
    }
}
