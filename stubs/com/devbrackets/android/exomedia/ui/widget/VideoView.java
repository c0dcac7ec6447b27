// Stand-in for ExoMedia (com.devbrackets.android.exomedia): the video view, written from the app's
// callers. It plays through android.widget.VideoView and shows VideoControls over it.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class VideoView extends FrameLayout {

    private final android.widget.VideoView videoView;
    private final VideoControls videoControls;

    public VideoView(Context context) {
        this(context, null);
    }

    /**
     * Plays through the platform VideoView rather than ExoPlayer as ExoMedia does, and reads
     * nothing from attrs, so options such as useDefaultControls have no effect here.
     */
    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFF000000);
        videoView = new android.widget.VideoView(context);
        addView(videoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        videoControls = new VideoControls(context, this);
        addView(videoControls, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoControls.updatePlaybackState(false);
            }
        });
    }

    /** Prepares the video at uri; it starts when the user presses play. */
    public void setVideoURI(Uri uri) {
        videoView.setVideoURI(uri);
        videoControls.updatePlaybackState(false);
    }

    public void start() {
        videoView.start();
        videoControls.updatePlaybackState(true);
    }

    public void pause() {
        videoView.pause();
        videoControls.updatePlaybackState(false);
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    /** Stops playback and frees the player. */
    public void release() {
        videoView.stopPlayback();
        videoControls.updatePlaybackState(false);
    }

    public VideoControls getVideoControls() {
        return videoControls;
    }
}
