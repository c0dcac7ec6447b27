// Stand-in for ExoMedia (com.devbrackets.android.exomedia, the app's fork with a full-screen
// button): the controls bar of VideoView, written from the app's callers. A play/pause button and
// a full-screen button whose label follows the screen orientation.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.devbrackets.android.exomedia.listener.FullscreenListener;

/**
 * Only a play/pause button and a full-screen label here; ExoMedia's own controls also show a seek
 * bar with current and end times, and they hide themselves after a delay while playing.
 */
public class VideoControls extends LinearLayout {

    private final ImageButton playPauseButton;
    private final TextView fullscreenButton;
    private FullscreenListener fullscreenListener;

    public VideoControls(Context context, final VideoView videoView) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0x80000000);

        playPauseButton = new ImageButton(context);
        playPauseButton.setBackgroundColor(0);
        playPauseButton.setImageResource(android.R.drawable.ic_media_play);
        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                } else {
                    videoView.start();
                }
            }
        });
        addView(playPauseButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        View spacer = new View(context);
        addView(spacer, new LayoutParams(0, 0, 1f));

        fullscreenButton = new TextView(context);
        fullscreenButton.setTextColor(0xFFFFFFFF);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        fullscreenButton.setPadding(padding, padding, padding, padding);
        fullscreenButton.setText("全屏");
        fullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fullscreenListener != null) {
                    fullscreenListener.toggle();
                }
            }
        });
        addView(fullscreenButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setFullscreenListener(FullscreenListener fullscreenListener) {
        this.fullscreenListener = fullscreenListener;
    }

    /** @param orientation a Configuration.ORIENTATION_* value: in landscape the button leaves full screen */
    public void setFullScreenIcon(int orientation) {
        fullscreenButton.setText(orientation == Configuration.ORIENTATION_LANDSCAPE ? "退出全屏" : "全屏");
    }

    void updatePlaybackState(boolean playing) {
        playPauseButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }
}
