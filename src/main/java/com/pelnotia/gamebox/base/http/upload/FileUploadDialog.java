/*
 * Shows a loading dialog that runs one file upload and displays its percentage. When its view is
 * first made, the dialog creates an UploadTask with no retries and acts as that task's
 * UploadListener. It updates its text, forwards each callback to the listener given by
 * setListener, and dismisses itself when the upload ends. Because the fragment is retained, the
 * task, listener and uploading flag outlive screen recreation, and only the view is rebuilt around
 * the same upload.
 */
package com.pelnotia.gamebox.base.http.upload;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseDialogFragment;
import com.pelnotia.gamebox.base.http.ApiResponse;

public class FileUploadDialog extends BaseDialogFragment implements UploadListener {
    /**
     * Receives each callback after the dialog has updated its own view; it may stay null, and then
     * only the dialog reacts.
     */
    private UploadListener listener;

    private UploadTask uploadTask;
    private TextView progressText;
    private String progressFormat;
    /**
     * True from start until success, failure or cancel; cancelUpload stops the task only while
     * this is set.
     */
    private boolean uploading;

    public static FileUploadDialog newInstance(UploadData data) {
        return newInstanceCancelable(data, false);
    }

    /**
     * The cancelable flag travels in the arguments and is applied in onViewCreated, so it is
     * restored with the rest of the arguments after recreation.
     */
    public static FileUploadDialog newInstanceCancelable(UploadData data, boolean cancelable) {
        FileUploadDialog fragment = new FileUploadDialog();
        // Kept when the screen is made again, so its task and listener stay and no second upload starts.
        fragment.setRetainInstance(true);
        Bundle bundle = new Bundle();
        bundle.putParcelable("uploadData", data);
        bundle.putBoolean("cancelable", cancelable);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dlg_loading_alert, container, false);
    }

    @Override
    public void onDestroyView() {
        // The text view belongs to the old view; clearing it makes progress and success callbacks
        // skip the UI until onViewCreated finds the new one.
        progressText = null;
        // The kept dialog's old window must not dismiss it while the screen is made again.
        if (getDialog() != null) getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Without arguments there is no upload data, so the dialog closes itself.
        if (bundle == null) {
            dismiss();
            return;
        }

        boolean cancelable = bundle.getBoolean("cancelable", false);
        setCancelable(cancelable);
        UploadData data = bundle.getParcelable("uploadData");
        progressText = (TextView) findView(R.id.tv_loading);
        progressFormat = getString(R.string.uploading_progress);
        startUpload(data);
    }

    private void startUpload(UploadData data) {
        // onViewCreated runs again after each recreation of the retained fragment; this check
        // keeps it on the first task.
        if (uploadTask == null) {
            uploadTask = new UploadTask(data, this);
            // No retries, so the first failed attempt ends in onFail.
            uploadTask.setMaxRetries(0);
            uploading = true;
            uploadTask.start();
        }
    }

    public void cancelUpload() {
        if (uploading && uploadTask != null) {
            uploadTask.cancel();
        }
        uploading = false;
        if (isVisible()) {
            dismiss();
        }
    }

    @Override
    public void onProgress(String path, long length, long total) {
        if (progressText != null) {
            // For 512 of 1000 bytes this gives 51. For 1000 of 1000 it gives 100, held at 98 so
            // the full mark shows only once the server has answered in onSuccess.
            int progress = (int) (length * 100 / total);
            if (progress > 98) {
                progress = 98;
            }
            progressText.setText(String.format(progressFormat, progress));
        }
        if (listener != null) {
            listener.onProgress(path, length, total);
        }
    }

    @Override
    public void onFail(String path, int code, Exception e) {
        uploading = false;
        if (listener != null) {
            listener.onFail(path, code, e);
        }
        if (isAdded()) {
            dismiss();
        }
    }

    @Override
    public void onSuccess(String path, ApiResponse response) {
        uploading = false;
        if (progressText != null) {
            progressText.setText(String.format(progressFormat, 100));
        }
        if (listener != null) {
            listener.onSuccess(path, response);
        }
        if (isVisible()) {
            dismiss();
        }
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }
}
