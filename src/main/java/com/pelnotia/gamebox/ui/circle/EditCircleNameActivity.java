/*
 * Edits a circle's name and either returns it to the caller or saves it through circle/edit_info
 * first. It follows the same launch and save flow as the intro editor. start or startWithCircleId
 * fill the bundle, onCreate reads type, name and circleId, and initViews pre-fills the field and
 * shows the keyboard. Saving trims the input and requires at least two characters. On server
 * success a toast is shown, the result is returned and an ArticleEvent with what 4100 is posted.
 * MyCircleFragment reacts to 4100 by refetching its recently visited circles.
 */
package com.pelnotia.gamebox.ui.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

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
 * <b>功能描述：</b>圈子名称编辑页面
 */
public class EditCircleNameActivity extends TitleActivity implements View.OnClickListener {
    /**
     * Defaults to 1 when the "type" extra is absent. A value of 1 means return the name without
     * contacting the server.
     */
    private int      circleType;
    /**
     * Replaced by the trimmed input on each save attempt and sent back by returnResultAndFinish.
     */
    private String  name;
    private EditText nameEditText;
    /**
     * Stays -1 when the screen was opened through start(), which sends no circleId.
     */
    private int circleId;


    private void initViews() {
        findViewAndClick(R.id.img_clear, this);

        nameEditText = findView(R.id.ed_circle_name);
        // A name equal to the tip_input_circle_name string is treated as a prompt placeholder and
        // is not pre-filled.
        if (!CommonUtils.isEmpty(name) && !getString(R.string.tip_input_circle_name).equals(name)) {
            nameEditText.setText(name);
            nameEditText.setSelection(name.length());
            showView(R.id.img_clear);
        }
        // Unlike the intro editor, this screen has no counter, so the watcher only shows or hides
        // the clear icon.
        nameEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    hideView(R.id.img_clear);
                } else {
                    showView(R.id.img_clear);
                }
            }
        });
        ViewUtils.showKeyboard(nameEditText);
    }

    private void returnResultAndFinish() {
        Intent intent = new Intent();
        // Uses the same "circle_name" key as the launch bundle.
        intent.putExtra("circle_name", name);
        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * 打开界面
     *
     * @param type        为 1 时保存后直接返回结果，否则提交到服务器
     * @param name        圈子名称
     */
    public static void start(Activity activity, int type, String name) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("circle_name", name);
        // Request code 0x10 is passed with the bundle; the intro editor uses 0x30.
        CommonUtils.startActivityForResult(activity, EditCircleNameActivity.class, 0x10, bundle);
    }

    /**
     * 打开界面
     *
     * @param type   为 1 时保存后直接返回结果，否则提交到服务器
     * @param name   圈子名称
     * @param circleId 圈子Id
     */
    public static void startWithCircleId(Activity activity, int type, String name, int circleId) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("circle_name", name);
        bundle.putInt("circleId", circleId);
        CommonUtils.startActivityForResult(activity, EditCircleNameActivity.class, 0x10, bundle);
    }

    @Override
    public void onRequestError(int requestId, ApiResponse response, Call callback, Exception e) {
        super.onRequestError(requestId, response, callback, e);
    }

    @Override
    public void finish() {
        // Closes the keyboard that initViews opened, on every way the screen finishes.
        ViewUtils.hideKeyboard(nameEditText);
        super.finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_clear:
                hideView(R.id.img_clear);
                nameEditText.setText("");
                break;
            case R.id.tv_title_right:
                // Trimmed first, so "  a " becomes "a". Its length of 1 passes the empty check but
                // fails the two-character check below.
                name = nameEditText.getText().toString().trim();
                if (name.length() == 0) {
                    ToastUtils.showResText(R.string.tip_input_circle_name);
                } else if (2 > name.length()) {
                    ToastUtils.showResText(R.string.tip_circle_input_requirement);
                } else {
                    if (1 == circleType) {
                        returnResultAndFinish();
                    } else {
                        // When type is not 1 and circleId is -1, a valid save sends nothing and
                        // the screen stays open.
                        if (-1 != circleId) {
                            HttpRequest request = getRequestHelper();
                            request.setAppPhpPath("circle/edit_info");
                            request.setRequestId(0x43c);
                            request.addParam("id", circleId);
                            request.addParam("name", name);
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
        setContentView(R.layout.act_edit_circle_name);

        titleBar.setTitle(R.string.circle_name);
        titleBar.setRightText(R.string.save);
        titleBar.setRightClickListener(this);

        circleType = getIntent().getIntExtra("type", 1);
        name = getIntent().getStringExtra("circle_name");
        circleId = getIntent().getIntExtra("circleId", -1);

        initViews();
    }

    @Override
    public void onRequestSuccess(int requestId, ApiResponse response, Call callback) {
        // The result goes back only after the server confirms the edit_info request.
        if (0x43c == requestId) {
            ToastUtils.showResText(R.string.save_success);
            returnResultAndFinish();
            EventMessage eventMessage = new ArticleEvent();
            eventMessage.setWhat(4100);
            eventMessage.post();
        }
    }
}
