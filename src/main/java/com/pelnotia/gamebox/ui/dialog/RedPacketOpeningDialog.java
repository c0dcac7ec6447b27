/*
 * Plays the red-packet opening animation in a dialog sized to the full screen. onViewCreated reads
 * the packet detail and finds the views. When a packet is present it creates the animators and
 * binds the text, which starts a pop-in scale. Tapping the stamp either opens the detail screen
 * for a taken, empty or expired packet, or, guarded by isOpening, spins the stamp and sends the
 * open request after one second. On success, showOpenedResult slides the two halves apart,
 * launches the detail activity and dismisses the dialog. rotateAnimator is shared by these steps
 * and is cancelled on error, on success and in onDestroyView.
 */
package com.pelnotia.gamebox.ui.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseDialogFragment;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.ViewUtils;
import com.pelnotia.gamebox.base.view.VImageView;
import com.pelnotia.gamebox.bean.DismantlRedPacketInfo;
import com.pelnotia.gamebox.bean.RedPacketDetailInfo;
import com.pelnotia.gamebox.ui.redpacket.RedpacketDetailActivity;

import okhttp3.Call;

/**
 * 类描述:拆红包动画
 */
public class RedPacketOpeningDialog extends BaseDialogFragment implements View.OnClickListener {

    private ImageView closeButton;
    private ImageView topHalf;
    private ImageView bottomHalf;
    private VImageView headImage;
    private ImageView stampView;
    private TextView fromText;
    private TextView descText;
    private View openBox;

    private RedPacketDetailInfo packetInfo;
    /**
     * Set before requestOpenPacket and cleared in both request callbacks, so repeat stamp taps
     * cannot send a second open request while one is pending.
     */
    private boolean isOpening = false;

    /**
     * Both animators are created only in initAnimators, which runs only when packetInfo is
     * present, so they can be null afterwards; onDestroyView checks for that.
     */
    private ValueAnimator scaleAnimator;
    private ObjectAnimator rotateAnimator;


    public static RedPacketOpeningDialog newInstance(RedPacketDetailInfo packetInfo) {
        Bundle args = new Bundle();
        args.putParcelable("packetDetailInfo", packetInfo);
        RedPacketOpeningDialog dialog = new RedPacketOpeningDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.DialogStyle_fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dlg_red_packet_opening, container, false);
    }

    private void initAnimators() {
        // Three keyframes over 500 ms with a linear interpolator: each half takes 250 ms, so the
        // ratio grows from 0.5 to 1.25 at 250 ms and settles back to 1 at 500 ms.
        scaleAnimator = ValueAnimator.ofFloat(0.5f, 1.25f, 1);
        scaleAnimator.setInterpolator(new LinearInterpolator());
        scaleAnimator.setDuration(500);
        // The same ratio is applied to all seven views so the whole packet grows and shrinks as
        // one.
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float ratio = (float) animation.getAnimatedValue();
                topHalf.setScaleX(ratio);
                topHalf.setScaleY(ratio);
                bottomHalf.setScaleX(ratio);
                bottomHalf.setScaleY(ratio);
                headImage.setScaleX(ratio);
                headImage.setScaleY(ratio);
                stampView.setScaleX(ratio);
                stampView.setScaleY(ratio);
                fromText.setScaleX(ratio);
                fromText.setScaleY(ratio);
                descText.setScaleX(ratio);
                descText.setScaleY(ratio);
                closeButton.setScaleX(ratio);
                closeButton.setScaleY(ratio);
            }
        });

        // 3600 degrees over 10000 ms is one turn per second about the Y axis, restarting
        // indefinitely until cancel is called.
        rotateAnimator = ObjectAnimator.ofFloat(stampView, View.ROTATION_Y, 0, 360 * 10);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setRepeatMode(ObjectAnimator.RESTART);
        rotateAnimator.setDuration(1000 * 10);
        rotateAnimator.setInterpolator(new LinearInterpolator());
    }

    private void showOpenedResult(final DismantlRedPacketInfo info) {
        // 显示拆开结果
        rotateAnimator.cancel();
        // Moving up by its own bottom coordinate puts the top half's lower edge at the parent's
        // top; with a bottom of 600 px it moves 600 px up.
        topHalf.animate().translationY(-topHalf.getBottom()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The detail activity is launched only when the top half finishes sliding, and the
                // fade transition is applied only while the fragment still has an activity.
                RedpacketDetailActivity.launchWithInfo(info);
                if (getActivity() != null) {
                getActivity().overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                }
            }
        }).start();
        // Moving down by screenHeight minus its top puts the bottom half's top edge at the screen
        // height; with a height of 1920 and a top of 1000 it moves 920 px.
        bottomHalf.animate().translationY(ViewUtils.screenHeight - bottomHalf.getTop()).start();
        // dismissAllowingStateLoss() is posted 200 ms after the slides start and does not wait for them.
        openBox.postDelayed(new Runnable() {
            @Override
            public void run() {
                 dismissAllowingStateLoss();
            }
        }, 200);
    }

    private void requestOpenPacket() {
        rotateAnimator.start();
        // The stamp spins for one second before the request is sent, and the request is skipped
        // entirely if the view is gone by then.
        stampView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getView() == null) {
                    return;
                }
                HttpRequest request = HttpRequest.newInstance();
                request.setAppPhpPath("red_packet/open");
                request.setRequestId(1048);
                request.addParam("no", packetInfo.no);
                request.execute(new HttpRequest.Callback() {
                    @Override
                    public void onRequestError(int requestId, ApiResponse response, Call callback, Exception e) {
                        isOpening = false;
                        response.showErrorToast();
                        // On failure the spin stops and the stamp is turned back to face front;
                        // with isOpening cleared, a new tap can retry.
                        rotateAnimator.cancel();
                        stampView.setRotationY(0);
                    }

                    @Override
                    public void onRequestSuccess(int requestId, ApiResponse response, Call callback) {
                        isOpening = false;
                        // A response that arrives after the view is destroyed is dropped without
                        // animating or launching.
                        if (getView() == null) {
                            return;
                        }
                        showOpenedResult(response.parseData(DismantlRedPacketInfo.class));
                    }
                });
            }
        }, 1000);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            packetInfo = bundle.getParcelable("packetDetailInfo");
        }

        closeButton = (ImageView) findViewAndClick(R.id.img_close, this);
        topHalf = (ImageView) findView(R.id.iv_redpacket_top);
        bottomHalf = (ImageView) findView(R.id.iv_redpacket_bottom);
        headImage = (VImageView) findView(R.id.img_head);
        stampView = (ImageView) findViewAndClick(R.id.iv_stamp, this);
        fromText = (TextView) findView(R.id.tv_redpacket_from);
        descText = (TextView) findView(R.id.tv_desc);
        openBox = findView(R.id.box_open_redpacket);

        // With no packet detail, no animators are created and nothing is bound, and stamp taps
        // return early through the null check in onClick.
        if (packetInfo == null) {
            return;
        }

        initAnimators();
        bindPacketInfo();
    }

    private void bindPacketInfo() {
        headImage.load(packetInfo.icon);
        fromText.setText(packetInfo.circle_name + " " + packetInfo.nickname);
        // The text uses the first matching flag in the order got, status, overtime; with got "0",
        // status "1" and overtime "1", the empty-packet text is shown.
        if ("1".equals(packetInfo.got) || "1".equals(packetInfo.status) || "1".equals(packetInfo.overtime)) {
            stampView.setImageResource(R.drawable.ic_redpacket_look_detail);
            if ("1".equals(packetInfo.got)) {
                descText.setText(getString(R.string.tip_circle_red_packet_opened));
            } else if ("1".equals(packetInfo.status)) {
                descText.setText(getString(R.string.tip_circle_red_packet_empty));
            } else {
                descText.setText(getString(R.string.tip_circle_red_packet_out_of_data));
            }
        } else {
            descText.setText(getString(R.string.tip_circle_red_packet_desc));
            stampView.setImageResource(R.drawable.ic_redpacket_stamp);
        }

        // Translations and rotations are reset to their resting values before the scale animation
        // starts.
        topHalf.setTranslationY(0);
        bottomHalf.setTranslationY(0);
        stampView.setRotationY(0);
        closeButton.setRotationY(0);
        scaleAnimator.start();
    }

    @Override
    public void onDestroyView() {
        // The rotation repeats without end, so it is cancelled before the view goes away.
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public void setWindowLayout(Window window) {
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewUtils.getScreenWidth();
            params.height = ViewUtils.getScreenHeight();
            window.setAttributes(params);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_close:
                dismissAllowingStateLoss();
                break;
            case R.id.iv_stamp:
                if (packetInfo == null || CommonUtils.isEmpty(packetInfo.no)) {
                    return;
                }
                // These are the same three flags bindPacketInfo uses to show the look-detail
                // stamp, so that stamp leads to the detail screen instead of an open request.
                if ("1".equals(packetInfo.got) || "1".equals(packetInfo.status) || "1".equals(packetInfo.overtime)) {
                    RedpacketDetailActivity.launch(packetInfo.no, 2);
                    dismissAllowingStateLoss();
                } else {
                    if (!isOpening) {
                        isOpening = true;
                        requestOpenPacket();
                    }
                }
                break;
        }
    }
}
