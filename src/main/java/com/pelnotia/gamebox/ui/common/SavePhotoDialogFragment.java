/*
 * Shows a small save-photo dialog with save and cancel buttons, both routed to one click handler.
 * The save button calls the optional SaveListener set by the caller before the dialog closes;
 * cancel only closes it.
 */
package com.pelnotia.gamebox.ui.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseDialogFragment;

public class SavePhotoDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    private SavePhotoDialogFragment.SaveListener listener;


    public void setSaveListener(SavePhotoDialogFragment.SaveListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dlg_save_photo, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViewAndClick(R.id.btn_save, this);
        findViewAndClick(R.id.btn_cancel, this);
    }

    @Override
    public void onClick(View v) {
        // Every click ends in dismiss(). Only the save button notifies the listener, and a missing
        // listener is skipped rather than treated as an error.
        if (R.id.btn_save == v.getId()) {
            if (listener != null) {
                listener.onSave();
            }
        }
        dismiss();
    }

    public interface SaveListener {
        void onSave();
    }
}
