/*
 * Collects a report against a target id. Reasons from the report_reason string array appear in a
 * two-column grid as a single choice, and the last entry needs typed text. The three static
 * starters put the same extras plus an optional flag. The flags read in onCreate pick both the
 * heading string and the endpoint the submit click posts to.
 */
package com.pelnotia.gamebox.ui.common;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.base.http.ApiResponse;
import okhttp3.Call;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.base.util.ViewUtils;

import java.util.Arrays;

/**
 * <br> ClassName:   ReportActivity
 * <br> Description: 举报
 */
public class ReportActivity extends TitleActivity implements BaseRecyclerAdapter.OnItemClickListener {

    private ReasonAdapter reasonAdapter;
    /**
     * Index of the checked reason, read by ReasonAdapter on every bind. initViews sets it to 0, so
     * the first reason starts checked.
     */
    private int selectedIndex;

    /**
     * Id of the reported item, from the "targetId" extra. onCreate closes the screen when it is
     * negative, which includes the missing-extra default -1, while 0 is accepted.
     */
    public int targetId;

    private boolean isDynamic = false;
    private boolean isTopLine = false;

    private EditText otherReasonEdit;

    /**
     * Inner, not static, so bindItem can read selectedIndex. Checked state is recomputed on each
     * bind, so after notifyDataSetChanged only the row at selectedIndex is checked.
     */
    public class ReasonAdapter extends BaseRecyclerAdapter<String> {

        @Override
        public int getItemLayout(int viewType) {
            return R.layout.item_report_reason;
        }

        @Override
        public void bindItem(BaseViewHolder2 holder, String item, int position) {
            CheckedTextView view = holder.getViewWithTag(R.id.ctv_reason, item);
            view.setChecked(selectedIndex == position);
        }
    }

    private void initViews() {
        String name = getIntent().getStringExtra("userName");

        String comment = getIntent().getStringExtra("comment");

        // Only isDynamic chooses the heading, so a headline report uses the comment heading.
        if (isDynamic) {
            setViewValue(R.id.tv_report_x, Html.fromHtml(getString(R.string.report_x_dynamic, name)));
        } else {
            setViewValue(R.id.tv_report_x, Html.fromHtml(getString(R.string.report_x_comment, name)));
        }
        setViewValue(R.id.tv_comment, comment);
        otherReasonEdit = findView(R.id.edt_other_reason);
        RecyclerView recyclerView = findView(R.id.rcv_reason);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        reasonAdapter = new ReasonAdapter();
        reasonAdapter.setData(Arrays.asList(getResources().getStringArray(R.array.report_reason)));
        reasonAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(reasonAdapter);
        selectedIndex = 0;
        reasonAdapter.notifyDataSetChanged();
    }

    public static void start(int targetId, String userName, String comment) {
        Bundle bundle = new Bundle();
        bundle.putInt("targetId", targetId);
        bundle.putString("userName", userName);
        bundle.putString("comment", comment);
        CommonUtils.startActivityFromTop(ReportActivity.class, bundle);
    }

    public static void startDynamic(int targetId, String userName, String comment, boolean isReportDynamic) {
        Bundle bundle = new Bundle();
        bundle.putInt("targetId", targetId);
        bundle.putString("userName", userName);
        bundle.putString("comment", comment);
        bundle.putBoolean("isReportDynamic", isReportDynamic);
        CommonUtils.startActivityFromTop(ReportActivity.class, bundle);
    }

    public static void startTopLine(boolean isTopLine, int targetId, String userName, String comment) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isReportTopLine", isTopLine);
        bundle.putInt("targetId", targetId);
        bundle.putString("userName", userName);
        bundle.putString("comment", comment);
        CommonUtils.startActivityFromTop(ReportActivity.class, bundle);
    }

    @Override
    public void onItemClick(View view, int position) {
        selectedIndex = position;
        // The free-text box shows only for the last reason. With five reasons, tapping index 4
        // shows it and any other index hides it.
        otherReasonEdit.setVisibility(position == reasonAdapter.getDataCount() - 1 ? View.VISIBLE : View.GONE);

        reasonAdapter.notifyDataSetChanged();
    }

    /**
     * Sends the selected reason, or for the last entry the trimmed typed text. Empty typed text
     * shows a hint toast, opens the keyboard on the box and sends nothing.
     */
    public void onClick(View v) {
        String reason = reasonAdapter.getItem(selectedIndex);
        if (selectedIndex == reasonAdapter.getDataCount() - 1) {
            reason = otherReasonEdit.getText().toString().trim();
            if (CommonUtils.isEmpty(reason)) {
                ToastUtils.showResText(R.string.hint_other_reason);
                ViewUtils.showKeyboard(otherReasonEdit);
                return;
            }
        }

        // isDynamic is checked first, so if both flags were set CirclePublish/accuse wins, and
        // with neither set the report goes to game/accuse_review. The branches name the target
        // parameter publish_id, commentId and review_id respectively.
        if (isDynamic) {
            HttpRequest request = getRequestHelper();
            request.setAppPhpPath("CirclePublish/accuse");
            request.setRequestId(1114);
            request.setLoadingView(showLoading());
            request.addParam("publish_id", targetId);
            request.addParam("reason", reason);
            request.execute(this);
        } else if (isTopLine) {
            HttpRequest request = getRequestHelper();
            request.setAppPhpPath("headline/commentReport");
            request.setRequestId(1116);
            request.setLoadingView(showLoading());
            request.addParam("commentId", targetId);
            request.addParam("reason", reason);
            request.execute(this);
        } else {
            HttpRequest request = getRequestHelper();
            request.setAppPhpPath("game/accuse_review");
            request.setRequestId(1062);
            request.setLoadingView(showLoading());
            request.addParam("review_id", targetId);
            request.addParam("reason", reason);
            request.execute(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_report);
        titleBar.setTitle(R.string.report);
        targetId = getIntent().getIntExtra("targetId", -1);
        // The flags are read before initViews because it picks the heading from isDynamic.
        // startTopLine(false, ...) and startDynamic(..., false) both fall through to the review
        // endpoint.
        isDynamic = getIntent().getBooleanExtra("isReportDynamic", false);
        isTopLine = getIntent().getBooleanExtra("isReportTopLine", false);
        if (targetId < 0) {
            ToastUtils.showResText(R.string.tip_data_error);
            finish();
            return;
        }
        initViews();
    }

    @Override
    public void onRequestSuccess(int requestId, ApiResponse response, Call callback) {
        // Every successful request shows the same toast and closes the screen, whichever endpoint
        // was used.
        ToastUtils.showResText(R.string.report_success);
        finish();
    }
}
