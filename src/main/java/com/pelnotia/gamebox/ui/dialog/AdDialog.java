/*
 * Shows an ad image described by a JSON string passed in the arguments bundle. onCreate keeps the
 * raw JSON and reads its "image" field, and onViewCreated loads that URL into the image view.
 * Tapping the image forwards the whole JSON to PushActionActivity and closes; the close icon only
 * closes.
 */
package com.pelnotia.gamebox.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseDialogFragment;
import com.pelnotia.gamebox.base.view.VImageView;
import com.pelnotia.gamebox.ui.common.PushActionActivity;

import org.json.JSONObject;

public class AdDialog extends BaseDialogFragment implements View.OnClickListener {

    private String imageUrl;
    private String jsonData;

    /**
     * The JSON travels in fragment arguments, so it is still there when the fragment is recreated.
     */
    public static AdDialog newInstance(String jsonData) {
        AdDialog dlg = new AdDialog();
        Bundle args = new Bundle();
        args.putString("jsonData", jsonData);
        dlg.setArguments(args);
        return dlg;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (getArguments() != null) {
                jsonData = getArguments().getString("jsonData");
                imageUrl = new JSONObject(jsonData).getString("image");
            }
        } catch (Exception e) {
            e.printStackTrace();
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dlg_ad, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Outside taps do not close the dialog; the close icon or the image must be used.
        getDialog().setCanceledOnTouchOutside(false);

        findViewAndClick(R.id.iv_close, this);
        VImageView vImgView = (VImageView) findViewAndClick(R.id.iv_img, this);
        vImgView.load(imageUrl);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.iv_img:
                // The full payload is passed on, not just the image URL, so the target screen can
                // read its own fields.
                PushActionActivity.startWithData(jsonData);
                dismiss();
                break;
        }
    }
}
