/*
 * Shows a non-cancelable pop-up ad image. newInstance stores the image address and a link in the
 * arguments, onCreate copies them into fields, and onViewCreated loads the image. Tapping the
 * image opens the link with an ACTION_VIEW intent and then dismisses; the close button only
 * dismisses.
 */
package com.pelnotia.gamebox.ui.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseDialogFragment;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.view.VImageView;

public class PopUpAdDialog extends BaseDialogFragment implements View.OnClickListener{

    //弹出广告页面
    private String imageUrl;
    /**
     * Holds the link opened when the image is tapped, not an image location; imageUrl is the
     * picture that is loaded.
     */
    private String imagePath;

    /**
     * img is stored under "imageUrl" and url under "imagePath", matching the keys onCreate reads.
     */
    public static PopUpAdDialog newInstance(String img,String url) {
        PopUpAdDialog dialog =new PopUpAdDialog();
        Bundle bundle = new Bundle();
        bundle.putString("imageUrl",img);
        bundle.putString("imagePath",url);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception while reading the arguments is printed and dismiss() is called.
        try {
            if (getArguments() != null) {
                imageUrl = getArguments().getString("imageUrl");
                imagePath = getArguments().getString("imagePath");
            }
        } catch (Exception e) {
            e.printStackTrace();
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pop_up_ad, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Back presses and outside taps do nothing, so the dialog closes only through iv_close or
        // a tap on the image.
        setCancelable(false);
        findViewAndClick(R.id.iv_close, this);
        VImageView ivImg = (VImageView) findViewAndClick(R.id.iv_img,this);
        // If the arguments were absent, imageUrl is still null here and that null is what load
        // receives.
        ivImg.load(imageUrl);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.iv_img:
                try {
                    // An empty imagePath skips the ACTION_VIEW intent but still reaches dismiss(). If
                    // starting the intent throws, the catch logs it and dismisses the dialog.
                    if (CommonUtils.isNotEmpty(imagePath)) {
                        Uri uri = Uri.parse(imagePath);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                    dismiss();
                }catch (Exception e){
                    Log.d("TAG", "onClick: 失败");
                    dismiss();
                }
                break;
        }
    }
}
