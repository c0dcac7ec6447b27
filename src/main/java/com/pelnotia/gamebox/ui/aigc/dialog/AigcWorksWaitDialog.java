/*
 * Full-screen, non-cancelable dialog fragment that polls the server for a works item's queue wait
 * and moves on when the item is ready. onViewCreated starts a spinner, reads the works id and
 * calls queryWaitTime. A positive wait updates the text and queries again 3 seconds later on a new
 * thread, and an error retries after 3 seconds too. A zero or negative wait calls
 * queryWorksDetail, which opens the detail activity or shows AigcWorksNoticeDialog, then
 * dismisses. The finished flag set in onDestroy stops further polling, and the button posts an
 * AigcEvent with what 2 and dismisses.
 */
package com.pelnotia.gamebox.ui.aigc.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseDialogFragment;
import com.pelnotia.gamebox.base.common.EventMessage;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.ViewUtils;
import com.pelnotia.gamebox.event.AigcEvent;
import com.pelnotia.gamebox.helper.DateUtils;
import com.pelnotia.gamebox.ui.aigc.circle.AigcWorksDetailActivity;

import okhttp3.Call;

public class AigcWorksWaitDialog extends BaseDialogFragment implements View.OnClickListener {
    private TextView progressText;
    /**
     * Read from the arguments in onViewCreated; it is 0 if the fragment was created without them.
     */
    private int worksId;

    /**
     * Holds only the most recent poll thread from the success path; the threads started by error
     * retries are not kept.
     */
    private Thread pollThread;

    /**
     * Set in onDestroy and read by the poll threads and the success callback to stop rescheduling.
     */
    private boolean finished;

    public static AigcWorksWaitDialog newInstance(int worksId) {
        Bundle args = new Bundle();
        args.putInt("worksId", worksId);
        AigcWorksWaitDialog fragment = new AigcWorksWaitDialog();
        fragment.setArguments(args);
        return fragment;
    }

    private void initView() {
        progressText = findView(R.id.tv_progress);
        findView(R.id.btn_comment).setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_aigc_works_wait, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this, pending poll threads still wake up but skip queryWaitTime, and a late
        // success callback returns early.
        finished = true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Animation rotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
        findView(R.id.iv_loading).startAnimation(rotate);
        setStyle(STYLE_NO_TITLE, R.style.DialogStyle_fullscreen);
        setCancelable(false);
        Bundle args = getArguments();
        if (args != null) {
            worksId = args.getInt("worksId");
        }

        initView();

        // Starts the polling loop, which runs until the wait drops to 0 or below or until the
        // fragment is destroyed.
        queryWaitTime();
    }

    @Override
    public void setWindowLayout(Window window) {
        if (window != null) {
            int screenWidth = ViewUtils.getScreenWidth();
            int screenHeight = ViewUtils.getScreenHeight();
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = screenWidth;
            params.height = screenHeight;
            window.setAttributes(params);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_comment) {
            EventMessage event = new AigcEvent();
            // what 2 is posted with no obj. Dismissal then ends the fragment, and onDestroy stops
            // the polling.
            event.setWhat(2);
            event.post();
            dismiss();
        }
    }

    /**
     * 查询排队时间
     */
    void queryWaitTime() {
        HttpRequest request = HttpRequest.newInstance();
        request.setApiPath("/app/api/works/waitTime");
        request.setRequestId(3021);
        request.setRequestType(0);
        request.addParam("id", worksId);
        request.execute(new HttpRequest.Callback() {
            @Override
            public void onRequestError(int requestId, ApiResponse response, Call handler, Exception e) {
                // On failure, a fresh thread retries after 3 seconds. This path checks only
                // finished, not whether the activity is still attached.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                        if (!finished) {
                            queryWaitTime();
                        }
                    }
                }).start();
            }

            @Override
            public void onRequestSuccess(int requestId, ApiResponse response, Call handler) {
                Log.d("TEST", response.toString());
                final Activity activity = getActivity();
                // Returns without parsing once the fragment is destroyed or detached, which ends
                // the loop.
                if (finished || activity == null) {
                    return;
                }
                // The data string must hold an integer, or Integer.parseInt throws
                // NumberFormatException. For example, "90" gives 90, which shows the formatted
                // wait and polls again, while "0" goes to queryWorksDetail.
                final int waitTime = Integer.parseInt(response.getDataString());
                if (waitTime > 0) {
                    // The view update goes through runOnUiThread so it happens on the main thread,
                    // whichever thread delivers this callback.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressText.setText("绘画排队中，预计需要" + DateUtils.formatDuration(waitTime) + "\n作品可在我的页面查看");
                        }
                    });
                    pollThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException e) {
                                throw new RuntimeException(e);
                            }
                            if (!finished) {
                                queryWaitTime();
                            }
                        }
                    });
                    pollThread.start();
                } else {
                    // The queue is done, so the detail is fetched once and no further wait query
                    // is scheduled from here.
                    queryWorksDetail();
                }
            }
        });
    }

    void queryWorksDetail() {
        HttpRequest request = HttpRequest.newInstance();
        request.setApiPath("/app/api/works/detail");
        request.setRequestId(3020);
        request.setRequestType(0);
        request.setShowLoading(true);
        request.addParam("id", worksId);
        request.execute(new HttpRequest.Callback() {
            @Override
            public void onRequestError(int requestId, ApiResponse response, Call handler, Exception e) {
                // Shows the server message in a notice dialog and closes this one, which ends the
                // wait flow.
                AigcWorksNoticeDialog.newInstance(response.message).showSelf();
                dismiss();
            }

            @Override
            public void onRequestSuccess(int requestId, ApiResponse response, Call handler) {
                Log.d("TEST", response.toString());
                // Opens the detail screen for this worksId; the response body is only logged.
                AigcWorksDetailActivity.openDetail(worksId);
                dismiss();
            }
        });
    }
}
