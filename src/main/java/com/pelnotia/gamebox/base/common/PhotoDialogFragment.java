/*
 * Shows a dialog with camera, album and cancel buttons and reports the first two choices to a
 * PhotoDialogListener set through newInstance or setListener. A click on any of the three buttons
 * dismisses the dialog, after any listener call.
 */
package com.pelnotia.gamebox.base.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseDialogFragment;

public class PhotoDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    public static PhotoDialogFragment newInstance(PhotoDialogListener listener) {
        PhotoDialogFragment fragment = new PhotoDialogFragment();
        fragment.setListener(listener);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dlg_photo, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // This fragment is passed as the click handler for all three buttons, so onClick routes
        // the click by view id.
        findViewAndClick(R.id.btn_camera, this);
        findViewAndClick(R.id.btn_album, this);
        findViewAndClick(R.id.btn_cancel, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_camera:
                // Camera also needs getActivity() to be non-null, while album checks only the listener.
                if (listener != null && getActivity() != null) {
                    listener.onCameraClick();
                }
                break;
            case R.id.btn_album:
                if (listener != null) {
                    listener.onAlbumClick();
                }
                break;
        }
        // Also reached for cancel, which has no case of its own.
        dismiss();
    }


    public void setListener(PhotoDialogListener listener) {
        this.listener = listener;
    }

    /**
     * With a null listener, clicks only dismiss the dialog.
     */
    private PhotoDialogListener listener;

    public interface PhotoDialogListener {
        void onCameraClick();

        void onAlbumClick();
    }
}
