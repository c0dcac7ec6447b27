/*
 * Binds the VIP and diamond-VIP badges of a profile header from the stored user and routes taps on
 * them. The constructor finds the three views and registers itself as click listener on six views.
 * bindVipInfo then draws the current state, falling back to plain badges when no user is stored.
 * onClick requires a login before opening any VIP screen.
 */
package com.pelnotia.gamebox.ui.user;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.glide.GlideManager;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.base.view.VImageView;
import com.pelnotia.gamebox.bean.UserInfo;
import com.pelnotia.gamebox.user.UserManager;

import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.Locale;

public class VipViewHolder implements View.OnClickListener
{
    private VImageView borderImage;
    private TextView dvipLevelText;
    private TextView vipLevelText;

    /**
     * The passed view must contain every id looked up here; the same listener serves all six
     * clickable views.
     */
    public VipViewHolder(View view)
    {
        vipLevelText = view.findViewById(R.id.tv_viplv);
        dvipLevelText = view.findViewById(R.id.tv_dviplv);
        borderImage = view.findViewById(R.id.iv_vip_border);

        vipLevelText.setOnClickListener(this);
        view.findViewById(R.id.tv_vip).setOnClickListener(this);
        view.findViewById(R.id.tv_vip_desc).setOnClickListener(this);

        dvipLevelText.setOnClickListener(this);
        view.findViewById(R.id.tv_dvip).setOnClickListener(this);
        view.findViewById(R.id.tv_dvip_desc).setOnClickListener(this);
    }

    public void bindVipInfo()
    {
        UserInfo user = UserManager.getUser();
        // With no stored user, both badges show their non-member look and the border is hidden.
        if (user == null) {
            vipLevelText.setText("");
            vipLevelText.setBackgroundResource(R.drawable.ic_vip);
            dvipLevelText.setText(R.string.dvip);
            dvipLevelText.setBackgroundResource(R.drawable.darkgray_r13_shape);
            borderImage.setVisibility(View.GONE);
            return;
        }

        if (user.is_vip == 0) {
            borderImage.setVisibility(View.GONE);

            vipLevelText.setText("");
            vipLevelText.setBackgroundResource(R.drawable.ic_vip);
        } else {
            borderImage.setVisibility(View.VISIBLE);
            borderImage.load(user.vip_head);

            // A text badge such as "VIP3" for grade 3 is shown first, on a gradient background.
            vipLevelText.setText(String.format(Locale.getDefault(), "VIP%d", user.vip_grade));
            vipLevelText.setBackgroundResource(R.drawable.red_to_orange_hcrect_shape);
            // vip_name is loaded as an image; when it arrives, the text is cleared and the image
            // replaces the background. The text badge therefore shows only until then, or for good
            // if the load never succeeds.
            GlideManager.with(vipLevelText).load(user.vip_name).into(new ViewTarget<View, Drawable>(vipLevelText)
            {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition)
                {
                    vipLevelText.setText("");
                    vipLevelText.setBackground(resource);
                }
            });
        }

        if (user.is_dia_vip == 0) {
            dvipLevelText.setText(R.string.dvip);
            dvipLevelText.setBackgroundResource(R.drawable.darkgray_r13_shape);
        } else {
            // A diamond member sees dia_vip_name as text on the same gradient the VIP badge uses.
            dvipLevelText.setText(user.dia_vip_name);
            dvipLevelText.setBackgroundResource(R.drawable.red_to_orange_hcrect_shape);
        }
    }

    @Override
    public void onClick(View v)
    {
        // When requireLogin returns true, every tap stops here with the not-logged-in toast.
        if (UserManager.requireLogin()) {
            ToastUtils.showResText(R.string.tip_unlogin);
            return;
        }
        switch (v.getId()) {
            case R.id.tv_vip:
            case R.id.tv_vip_desc:
            case R.id.tv_viplv:
                CommonUtils.startActivityFromTop(VipDetailActivity.class);
                break;
            case R.id.tv_dvip:
            case R.id.tv_dvip_desc:
            case R.id.tv_dviplv:
                // Diamond members go to MyDVipActivity; everyone else goes to DVipActivity.
                if (UserManager.getUser().isDvip())
                    CommonUtils.startActivityFromTop(MyDVipActivity.class);
                else
                    CommonUtils.startActivityFromTop(DVipActivity.class);
                break;
        }
    }
}
