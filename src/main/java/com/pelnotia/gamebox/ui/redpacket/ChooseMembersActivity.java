/*
 * Lets the user tick any number of members of one circle and returns the ticked ones to the
 * caller. The circle id and an earlier selection arrive as extras. After the member list loads,
 * restoreSelection flags rows whose user_id matches the earlier selection before they reach the
 * adapter. Each row's isSelected flag holds its state, and selectedCount mirrors how many flags
 * are set and drives the finish label and its colour; row taps, select-all and restoreSelection
 * each keep the two in step. Finishing with at least one tick collects the flagged rows into the
 * result and closes the screen.
 */
package com.pelnotia.gamebox.ui.redpacket;

import okhttp3.Call;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.base.common.ListConfig;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.bean.CircleMemberInfo;

import java.util.ArrayList;
import java.util.List;

public class ChooseMembersActivity extends TitleActivity implements BaseRecyclerAdapter.OnItemClickListener, View.OnClickListener {
    private MemberAdapter adapter;
    private ListConfig recyclerHelper;
    private int circleId;
    /**
     * Holds the incoming selection until the list loads, then is reused as the outgoing result
     * list in confirmSelection.
     */
    private List<CircleMemberInfo> selectedMembers;
    /**
     * Tracks how many rows have isSelected set. It is set from the loaded rows matched to the
     * incoming list and drives the "(n)" on the finish label.
     */
    private int selectedCount = 0;

    @Override
    public void onRequestError(int requestId, ApiResponse response, Call call, Exception error) {
        // Only the member list request switches the list to its error state; the select-all button
        // is hidden for any failed request.
        if (1088 == requestId) {
            recyclerHelper.setRefreshing(false);
            recyclerHelper.showError();
        }
        hideView(R.id.btn_choose_all);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_choose_members);
        // -1 is what gets sent as circle_id when no circle id was passed.
        circleId = getIntent().getIntExtra("circleId", -1);
        selectedMembers = getIntent().getParcelableArrayListExtra("selectedMemberList");
        initViews();
    }

    private void initViews() {
        titleBar.setTitle(R.string.choose_members);
        if (null == selectedMembers || 0 == selectedMembers.size()) {
            titleBar.setRightText(R.string.finish);
            titleBar.rightButton.setTextColor(Color.parseColor("#66ff833b"));
        } else {
            // The count is set once the loaded rows are matched in restoreSelection.
            titleBar.setRightText(R.string.finish);
            titleBar.rightButton.setTextColor(Color.parseColor("#66ff833b"));
        }
        titleBar.setRightClickListener(this);
        findViewAndClick(R.id.btn_choose_all, this);
        initRecycler();
        requestMembers();
    }

    private void initRecycler() {
        recyclerHelper = new ListConfig(findView(R.id.simple_rcv_root));
        recyclerHelper.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MemberAdapter();
        adapter.setOnItemClickListener(this);
        recyclerHelper.setAdapter(adapter);
        recyclerHelper.setRefreshEnabled(false);
        recyclerHelper.setLoadMoreEnabled(false);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Toggles the flag and moves the counter one step the same way, e.g. with two ticked,
        // unticking one finds the flag true, so the count drops to 1 and the label reads
        // finish(1).
        boolean isSelected = adapter.getData().get(position).isSelected;
        adapter.getData().get(position).isSelected = !isSelected;
        if (isSelected) {
            selectedCount--;
        } else {
            selectedCount++;
        }
        // At zero the label drops the count and returns to the colour set in initViews.
        if (0 == selectedCount) {
            titleBar.setRightText(R.string.finish);
            titleBar.rightButton.setTextColor(Color.parseColor("#66ff833b"));
        } else {
            titleBar.rightButton.setTextColor(getResources().getColor(R.color.orange));
            titleBar.setRightText(getString(R.string.finish) + "(" + selectedCount + ")");
        }
        // Only this row rebinds, which is enough because the check mark depends only on the row's
        // own flag.
        adapter.notifyItemChanged(position);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_title_right:
                // Finishing with nothing ticked shows a prompt instead of returning an empty list.
                if (0 == selectedCount) {
                    ToastUtils.showResText(R.string.tip_choose_members);
                } else {
                    confirmSelection();
                }
                break;
            case R.id.btn_choose_all:
                selectAll();
                break;
        }
    }

    private void selectAll() {
        if (null == adapter || 0 == adapter.getDataCount()) {
            return;
        }
        for (CircleMemberInfo data : adapter.getData()) {
            data.isSelected = true;
        }
        // Every row is now flagged, so the count is set to the row count rather than counted row
        // by row.
        selectedCount = adapter.getDataCount();
        titleBar.rightButton.setTextColor(getResources().getColor(R.color.orange));
        titleBar.setRightText(getString(R.string.finish) + "(" + selectedCount + ")");
        adapter.notifyDataSetChanged();
    }

    private void confirmSelection() {
        List<CircleMemberInfo> data = adapter.getData();
        // When the caller passed no list a new one is made; otherwise the incoming list is cleared
        // and refilled, so the result holds only rows flagged now, in list order.
        if (null == selectedMembers) {
            selectedMembers = new ArrayList<>();
        } else {
            selectedMembers.clear();
        }
        for (CircleMemberInfo info : data) {
            if (info.isSelected) {
                selectedMembers.add(info);
            }
        }

        Intent result = new Intent();
        // The result key is selectedMembersList, not the selectedMemberList key that start uses
        // for input, so callers must read this one.
        result.putParcelableArrayListExtra("selectedMembersList", (ArrayList<? extends Parcelable>) selectedMembers);
        setResult(RESULT_OK, result);
        finish();
    }

    private class MemberAdapter extends BaseRecyclerAdapter<CircleMemberInfo> {
        @Override
        public void bindItem(BaseViewHolder2 holder, CircleMemberInfo data, int position) {
            holder.getViewWithTag(R.id.tv_member, data.nickname);
            ImageView imageView = (ImageView) holder.getView(R.id.img_chose);
            if (data.isSelected) {
                imageView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the check's space, so the row layout does not
                // shift when toggled.
                imageView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public int getItemLayout(int type) {
            return R.layout.item_choose_members;
        }
    }

    private void requestMembers() {
        HttpRequest request = getRequestHelper();
        request.setAppPhpPath("circle_member/lists");
        request.setRequestId(1088);
        request.addParam("circle_id", circleId);
        request.execute(this);
    }

    @Override
    public void onRequestSuccess(int requestId, ApiResponse response, Call call) {
        if (1088 == requestId) {
            List<CircleMemberInfo> dataList = response.parseList(CircleMemberInfo.class);
            // An empty member list shows the empty state and never reaches the code that shows the
            // select-all button.
            if (CommonUtils.isEmpty(dataList)) {
                recyclerHelper.showEmpty();
                return;
            }

            // Marks must be restored before addAll so the first bind already shows the checks.
            restoreSelection(dataList);
            adapter.addAll(dataList);
            recyclerHelper.showContent();
            recyclerHelper.setRefreshing(false);
            showView(R.id.btn_choose_all);
            // The button text is filled in with the number of loaded members.
            setViewValue(R.id.btn_choose_all, getString(R.string.choose_all_members, dataList.size()));
        }
    }

    private void restoreSelection(List<CircleMemberInfo> dataList) {
        if (null == selectedMembers || 0 == selectedMembers.size()) {
            return;
        }
        // For each earlier pick, the first loaded row with the same user_id is flagged; earlier
        // picks with no matching row are dropped.
        for (CircleMemberInfo selectedMember : selectedMembers) {
            for (CircleMemberInfo data : dataList) {
                if (selectedMember.user_id == data.user_id) {
                    data.isSelected = true;
                    break;
                }
            }
        }
        // Counting flags afresh, rather than counting matches, keeps selectedCount equal to the
        // flagged rows even if two earlier picks share one user_id.
        selectedCount = 0;
        for (CircleMemberInfo data : dataList) {
            if (data.isSelected) {
                selectedCount++;
            }
        }
        // With no match the label keeps the plain finish text from initViews.
        if (0 != selectedCount) {
            titleBar.rightButton.setTextColor(getResources().getColor(R.color.orange));
            titleBar.setRightText(getString(R.string.finish) + "(" + selectedCount + ")");
        }
    }

    public static void start(int circleId, List<CircleMemberInfo> selectedList, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putInt("circleId", circleId);
        // The cast means the caller must pass an ArrayList or null. Launching from the top
        // activity is why no Activity parameter is needed.
        bundle.putParcelableArrayList("selectedMemberList", (ArrayList<? extends Parcelable>) selectedList);
        CommonUtils.startActivityForResultFromTop(ChooseMembersActivity.class, requestCode, bundle);
    }
}
