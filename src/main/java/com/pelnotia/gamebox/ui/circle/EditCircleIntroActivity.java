/*
 * Edits a circle's intro text and either returns it to the calling screen or saves it on the
 * server first. Callers open it with start or startWithCircleId, which put type, the current intro
 * and an optional circleId into the launch bundle. onCreate reads those back, and initViews
 * pre-fills the field and a remaining-character counter that starts at 30. The title bar's save
 * button runs onClick, which trims and checks the text. Type 1 returns the result at once. Any
 * other type sends circle/edit_info and returns only in onRequestSuccess, which also posts an
 * ArticleEvent.
 */
package com.pelnotia.gamebox.ui.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.common.EventMessage;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.listener.SimpleTextWatcher;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.base.util.ViewUtils;
import com.pelnotia.gamebox.event.ArticleEvent;

import okhttp3.Call;

/**
 * <b>功能描述：</b>圈子介绍编辑页面
 */
public class EditCircleIntroActivity extends TitleActivity implements View.OnClickListener {

    /**
     * Read from the "type" extra and defaults to 1. A value of 1 means the text goes back to the
     * caller without a server call.
     */
    private int     circleType;
    /**
     * Holds the incoming intro at first and is replaced by the trimmed input on save, so
     * returnResultAndFinish sends back the text that was just saved.
     */
    private String  intro;
    private EditText introEditText;
    private TextView remainderCountView;
    /**
     * Stays -1 when the screen was opened through start(), which sends no circleId.
     */
    private int circleId;

    private void initViews() {
        remainderCountView = findView(R.id.tv_remainder_count);
        findViewAndClick(R.id.img_clear, this);

        introEditText = findView(R.id.ed_circle_intro);
        // An empty intro, or one equal to the edit_circle_intro string, counts as a placeholder:
        // the field stays blank and the counter shows the full 30.
        if (CommonUtils.isEmpty(intro) || getString(R.string.edit_circle_intro).equals(intro)) {
            remainderCountView.setText("30");
        } else {
            introEditText.setText(intro);
            // Puts the cursor after the pre-filled text. For example, "hello" leaves 25 remaining.
            introEditText.setSelection(intro.length());
            showView(R.id.img_clear);
            remainderCountView.setText(String.valueOf(30 - intro.length()));
        }
        introEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    hideView(R.id.img_clear);
                    remainderCountView.setText("30");
                } else {
                    showView(R.id.img_clear);
                    // Counts untrimmed characters, so "ab " shows 27. Nothing in this code keeps
                    // the number from going below zero.
                    remainderCountView.setText(String.valueOf(30 - s.length()));
                }
            }
        });
        ViewUtils.showKeyboard(introEditText);
    }

    private void returnResultAndFinish() {
        Intent intent = new Intent();
        // Uses the same "circle_intro" key that the launch bundle uses for the incoming intro.
        intent.putExtra("circle_intro", intro);
        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * 打开界面
     *
     * @param type        为 1 时保存后直接返回结果，否则提交到服务器
     * @param intro       圈子介绍
     */
    public static void start(Activity activity, int type, String intro) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("circle_intro", intro);
        CommonUtils.startActivityForResult(activity, EditCircleIntroActivity.class, 0x30, bundle);
    }

    /**
     * @param type     为 1 时保存后直接返回结果，否则提交到服务器
     * @param intro    圈子介绍
     * @param circleId 圈子Id
     */
    public static void startWithCircleId(Activity activity, int type, String intro, int circleId) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("circle_intro", intro);
        bundle.putInt("circleId", circleId);
        CommonUtils.startActivityForResult(activity, EditCircleIntroActivity.class, 0x30, bundle);
    }

    @Override
    public void onRequestError(int requestId, ApiResponse response, Call callback, Exception e) {
        super.onRequestError(requestId, response, callback, e);
    }

    @Override
    public void finish() {
        // Runs on every finish path, including after a save, and closes the keyboard that
        // initViews opened.
        ViewUtils.hideKeyboard(introEditText);
        super.finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Setting the text to "" also fires the watcher, which applies the same icon and
            // counter state; these lines set that state directly.
            case R.id.img_clear:
                hideView(R.id.img_clear);
                remainderCountView.setText("30");
                introEditText.setText("");
                break;
            // Save button in the title bar, registered in onCreate through setRightClickListener.
            case R.id.tv_title_right:
                // Because the input is trimmed, text made only of spaces counts as empty and shows
                // the prompt toast.
                intro = introEditText.getText().toString().trim();
                if (intro.length() == 0) {
                    ToastUtils.showResText(R.string.tip_input_circle_intro);
                } else {
                    if (1 == circleType) {
                        returnResultAndFinish();
                    } else {
                        // When type is not 1 and circleId is -1 (opened through start()), a save
                        // tap sends nothing and the screen stays open.
                        if (-1 != circleId) {
                            HttpRequest request = getRequestHelper();
                            request.setAppPhpPath("circle/edit_info");
                            request.setRequestId(0x43c);
                            request.addParam("id", circleId);
                            request.addParam("intro", intro);
                            request.execute(this);
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_edit_circle_intro);

        titleBar.setTitle(R.string.circle_intro);
        titleBar.setRightText(R.string.save);
        titleBar.setRightClickListener(this);

        circleType = getIntent().getIntExtra("type", 1);
        intro = getIntent().getStringExtra("circle_intro");
        circleId = getIntent().getIntExtra("circleId", -1);

        initViews();
    }

    @Override
    public void onRequestSuccess(int requestId, ApiResponse response, Call callback) {
        // Only the edit_info request id returns the result. The event is still posted after
        // finish(), because finish() does not end this method.
        if (0x43c == requestId) {
            ToastUtils.showResText(R.string.save_success);
            returnResultAndFinish();
            EventMessage eventMessage = new ArticleEvent();
            // This screen posts what 4099 and the name screen posts 4100 for the same server
            // request.
            eventMessage.setWhat(4099);
            eventMessage.post();
        }
    }
}
