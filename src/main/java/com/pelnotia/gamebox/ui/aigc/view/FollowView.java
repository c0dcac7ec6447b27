/*
 * A follow/unfollow button for one user. While following, a tap asks for confirmation through
 * UnfollowDialog; otherwise it sends the request at once. Both paths send the same request. On
 * success the view inverts its own state instead of reading the state from the response. Callers
 * set the target with setUserId and the starting state with setFollow before the user taps.
 */
package com.pelnotia.gamebox.ui.aigc.view;

import okhttp3.Call;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.devbrackets.android.exomedia.util.ResourceUtil;
import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.ui.aigc.dialog.UnfollowDialog;
import com.pelnotia.gamebox.user.UserManager;

public class FollowView extends FrameLayout {
    private TextView label;
    /**
     * Shown state. The click handler reads it to choose between confirming and sending at once,
     * and each successful request inverts it.
     */
    private boolean following;
    /**
     * Sent as the request's userId; it stays 0 until setUserId is called.
     */
    private int userId;

    public FollowView(final Context context) {
        super(context);
        initView(context);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (following) {
                    UnfollowDialog unfollowDialog = new UnfollowDialog(context);
                    unfollowDialog.setListener(new UnfollowDialog.UnfollowListener() {
                        @Override
                        public void onUnfollow() {
                            requestFollow();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    unfollowDialog.show();
                } else {
                    requestFollow();
                }
            }
        });

    }

    /**
     * One request, id 3014, serves both follow and unfollow, and the view decides which one
     * happened by inverting `following` on success. A logged-out user is sent to login and no
     * request is made. On an error the view is left as it was.
     */
    private void requestFollow() {
        if (!UserManager.isLoggedIn()) {
            UserManager.toLogin();
            return;
        }
        HttpRequest request = HttpRequest.newInstance();
        request.setApiPath("/app/api/userFollow/follow");
        request.setRequestId(3014);
        request.setRequestType(1);
        request.setShowLoading(true);
        request.addParam("userId", userId);
        request.execute(new HttpRequest.Callback() {

            @Override
            public void onRequestSuccess(int requestId, ApiResponse response, Call callback) {
                // The state is inverted first so the check below reads the new state: a follow
                // starting from false ends true and shows the follow-success toast.
                setFollow(!following);
                if (following) {
                    Toast.makeText(getContext(), "关注成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), "取消关注成功", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onRequestError(int requestId, ApiResponse response, Call callback, Exception error) {

            }
        });
    }

    void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_aigc_follow, this);
        label = findViewById(R.id.tv_follow);
    }

    /**
     * Only sets the state and restyles the label; it sends nothing. The followed state uses the
     * done background with grey text, and the not-followed state uses the do background with white
     * text.
     */
    public void setFollow(boolean flag) {
        this.following = flag;
        if (flag) {
            label.setText("已关注");
            label.setBackgroundResource(R.drawable.aigc_follow_done);
            label.setTextColor(Color.parseColor("#484848"));
        } else {
            label.setText("关注");
            label.setBackgroundResource(R.drawable.aigc_follow_do);
            label.setTextColor(ResourceUtil.getColor(getContext(), R.color.white));
        }
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
