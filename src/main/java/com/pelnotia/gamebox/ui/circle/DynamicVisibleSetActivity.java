/*
 * Lets the user choose who can see content: visibleType 1 means everyone and 2 means within the
 * circle, marked by a check icon on the chosen row. The screen is opened for result with request
 * code 32, reading visible_type, type and circleId from the intent. Pressing the title bar's save
 * text comes through onClick. When type is 1 the choice is returned at once under
 * "circle_visible". Any other type first sends circle/edit_info for the circle and returns the
 * result only when that succeeds, then posts event 4101.
 */
package com.pelnotia.gamebox.ui.circle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.common.EventMessage;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.event.ArticleEvent;

import okhttp3.Call;

/**
 * 功能：可见权限
 */
public class DynamicVisibleSetActivity extends TitleActivity implements View.OnClickListener {

    private TextView allView;
    private TextView withinCircleView;

    /**
     * Starts at 1 and is replaced in onCreate by the intent's visible_type, which also defaults to
     * 1.
     */
    private int visibleType = 1;
    private int circleId;

    private int type;

    private void initViews() {
        allView = findViewAndClick(R.id.tv_visible_all, this);
        withinCircleView = findViewAndClick(R.id.tv_visible_within_circle, this);
        // Any value other than 1 checks the within-circle row.
        if (1 == visibleType) {
            allView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_chose, 0);
        } else {
            withinCircleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_chose, 0);
        }
    }

    private void saveAndFinish() {
        Intent intent = new Intent();
        intent.putExtra("circle_visible", visibleType);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * No circleId is passed here, so the screen reads -1 for it.
     */
    public static void start(int visibleType, int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("visible_type", visibleType);
        bundle.putInt("type", type);
        CommonUtils.startActivityForResultFromTop(DynamicVisibleSetActivity.class, 32, bundle);
    }

    public static void startForCircle(int visibleType, int type, int circleId) {
        Bundle bundle = new Bundle();
        bundle.putInt("visible_type", visibleType);
        bundle.putInt("type", type);
        bundle.putInt("circleId", circleId);
        CommonUtils.startActivityForResultFromTop(DynamicVisibleSetActivity.class, 32, bundle);
    }

    @Override
    public void onRequestError(int requestId, ApiResponse response, Call callback, Exception error) {
        super.onRequestError(requestId, response, callback, error);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_visible_all: {
                // Tapping the row already chosen changes nothing; switching moves the check icon
                // and sets the value.
                if (1 != visibleType) {
                    allView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_chose, 0);
                    withinCircleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    visibleType = 1;
                }
            }
            break;
            case R.id.tv_visible_within_circle: {
                if (1 == visibleType) {
                    allView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    withinCircleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_chose, 0);
                    visibleType = 2;
                }
            }
            break;
            case R.id.tv_title_right: {
                if (1 == type) {
                    saveAndFinish();
                } else {
                    // Without a circle id (-1, as when opened through start) saving does nothing.
                    if (-1 == circleId) return;
                    HttpRequest request = getRequestHelper();
                    request.setAppPhpPath("circle/edit_info");
                    request.setRequestId(1084);
                    request.addParam("id", circleId);
                    // The server gets 1 for everyone and 0 for any other choice, so 2 goes out as
                    // 0.
                    request.addParam("visible", 1 == visibleType ? 1 : 0);
                    request.execute(this);
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_dynamic_visible_set);
        titleBar.setTitle(R.string.dynamic_visible);
        titleBar.setRightText(R.string.save);
        titleBar.setRightClickListener(this);
        visibleType = getIntent().getIntExtra("visible_type", 1);
        type = getIntent().getIntExtra("type", 1);
        circleId = getIntent().getIntExtra("circleId", -1);
        initViews();
    }

    @Override
    public void onRequestSuccess(int requestId, ApiResponse response, Call callback) {
        if (1084 == requestId) {
            // The result is set and the screen finished before event 4101 is posted.
            saveAndFinish();
            EventMessage event = new ArticleEvent();
            event.setWhat(4101);
            event.post();
        }
    }
}
