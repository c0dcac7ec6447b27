/*
 * Bottom sheet for one image in an article: it can save the image to the gallery and, when the
 * image's works is known, open the works-creation screen seeded with that works. The constructor
 * takes the works, which may be null, and the image URL; initViews hides the draw-same row when
 * works is null. Each choice runs its action and then closes the sheet.
 */
package com.pelnotia.gamebox.ui.aigc.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.FragmentHolderActivity;
import com.pelnotia.gamebox.base.util.PhotoPicker;
import com.pelnotia.gamebox.bean.aigc.WorksDetail;
import com.pelnotia.gamebox.helper.StringFormatter;
import com.pelnotia.gamebox.ui.aigc.circle.AigcArticleDetailActivity;
import com.pelnotia.gamebox.ui.aigc.fragment.AigcWorksCreateFragment;
import com.pelnotia.gamebox.user.UserManager;

public class ArticleImageDialog extends AppCompatDialog implements View.OnClickListener {
    private View drawSameView;
    private View downloadView;

    private String imageUrl;

    /**
     * Kept for download, which casts it to AigcArticleDetailActivity.
     */
    private Context context;

    private WorksDetail works;

    public ArticleImageDialog(Context context, WorksDetail works, String imageUrl) {
        super(context);
        this.context = context;
        this.works = works;
        this.imageUrl = imageUrl;
        initViews();
        initWindow();
    }

    /**
     * The dialog must be built with an AigcArticleDetailActivity context, because any other
     * context makes this cast throw ClassCastException. The stored URL is passed through
     * StringFormatter.getResourceUrl before it is saved.
     */
    private void download() {
        AigcArticleDetailActivity activity = (AigcArticleDetailActivity) context;
        PhotoPicker picker = PhotoPicker.getOrCreate(activity);
        picker.saveToGallery(StringFormatter.getResourceUrl(imageUrl));
    }

    /**
     * A user who is not logged in is sent to login and nothing else happens, though onClick still
     * closes the sheet. Otherwise the works is passed as a Serializable under the key "works" to
     * AigcWorksCreateFragment, which FragmentHolderActivity hosts.
     */
    private void drawSame() {
        if (false == UserManager.isLoggedIn()) {
            UserManager.toLogin();
            return;
        }

        Bundle args = new Bundle();
        args.putSerializable("works", works);

        FragmentHolderActivity.Builder creator = FragmentHolderActivity.builder(getContext());
        creator.setFragment(AigcWorksCreateFragment.class);
        creator.setTitleRes(R.string.aigc_works_create);
        creator.setArgs(args);
        creator.start();
    }

    private void initViews() {
        setContentView(R.layout.dialog_aigc_article_image_operate);
        drawSameView = findViewById(R.id.ll_draw_same);
        downloadView = findViewById(R.id.ll_download);

        // "Draw same" needs the works the image came from
        if (works == null) {
            drawSameView.setVisibility(View.GONE);
        } else {
            drawSameView.setVisibility(View.VISIBLE);
        }

        drawSameView.setOnClickListener(this);
        downloadView.setOnClickListener(this);
    }

    /**
     * Same bottom, full-width, white layout as the other sheets; the zeroed decor padding keeps
     * the full width from being inset.
     */
    private void initWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);

        window.getDecorView().setBackgroundColor(Color.WHITE);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void onClick(View v) {
        // Both actions close the sheet whatever the outcome, including after a redirect to login.
        switch (v.getId()) {
            case R.id.ll_draw_same:
                drawSame();
                dismiss();
                break;
            case R.id.ll_download:
                download();
                dismiss();
                break;
        }
    }
}
