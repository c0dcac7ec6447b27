/*
 * Lets the user pick one circle from those the current user belongs to, and returns it to the
 * caller as an activity result. onCreate reads the type extra, builds the list and then requests
 * the circles. The success callback fills the adapter. Tapping a row records its index in
 * selectedPosition, which the adapter reads when binding to show the check mark. Tapping the title
 * bar's right text sends back the chosen circle's id, number and name, then finishes.
 */
package com.pelnotia.gamebox.ui.redpacket;

import okhttp3.Call;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.bean.CircleInfo;
import com.pelnotia.gamebox.user.UserManager;

import java.util.List;

public class ChooseCircleActivity extends TitleActivity {
    private CircleAdapter adapter;
    /**
     * Index of the tapped row in the adapter data; -1 means nothing is picked yet, so tapping
     * finish does nothing.
     */
    private int selectedPosition = -1;
    private RecyclerView recyclerView;
    /**
     * Only picks which empty-list toast is shown: 1 gives the publish wording, and any other value
     * gives the send wording.
     */
    private int chooseType = 1;

    @Override
    public void onRequestError(int requestId, ApiResponse response, Call call, Exception error) {
        super.onRequestError(requestId, response, call, error);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_choose_circle);
        initTitleBar();
        initRecyclerView();
        loadMyCircles();
    }

    private void initTitleBar() {
        // Defaults to 1 when the launcher gave no type.
        chooseType = getIntent().getIntExtra("type", 1);
        titleBar.setTitle(R.string.choose_circle);
        titleBar.setRightText(R.string.finish);

        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSelection();
            }
        });
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findView(R.id.swipe_target);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CircleAdapter();
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                selectedPosition = position;
                // A full refresh is needed because both the newly chosen row and the previously
                // chosen one must rebind to move the check mark.
                adapter.notifyDataSetChanged();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void submitSelection() {
        // Guards against no choice and against an index past the end of the loaded list, e.g.
        // position 3 with only 3 rows (last index 2); in both cases the screen stays open.
        if (-1 == selectedPosition || selectedPosition > adapter.getDataCount() - 1)
            return;
        Intent data = new Intent();
        data.putExtra("circle_id", adapter.getData().get(selectedPosition).id);
        data.putExtra("circle_number", adapter.getData().get(selectedPosition).number);
        data.putExtra("circle_name", adapter.getData().get(selectedPosition).name);
        // The caller reads the result under the keys circle_id, circle_number and circle_name.
        setResult(RESULT_OK, data);
        finish();
    }

    private class CircleAdapter extends BaseRecyclerAdapter<CircleInfo> {
        @Override
        public void bindItem(BaseViewHolder2 holder, CircleInfo data, final int position) {
            holder.getViewWithTag(R.id.tv_circle_name, data.name);
            final ImageView imageView = (ImageView) holder.getView(R.id.img_chose);
            // Compares against the activity's single selectedPosition, so at most one row shows
            // the check at a time.
            if (selectedPosition == position) {
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemLayout(int type) {
            return R.layout.item_choose_circle;
        }
    }

    private void loadMyCircles() {
        HttpRequest request = getRequestHelper();
        request.setAppPhpPath("CirclePublish/getMyQzList");
        // The id 1078 ties this request to the branch in onRequestSuccess.
        request.setRequestId(1078);
        request.setRequestType(0);
        request.addParam("uid", UserManager.getUserId());
        request.execute(this);
    }

    @Override
    public void onRequestSuccess(int requestId, ApiResponse response, Call call) {
        if (1078 == requestId) {
            List<CircleInfo> dataList = response.parseList(CircleInfo.class);
            // With no circles the adapter is left untouched and only a toast explains why.
            if (CommonUtils.isEmpty(dataList)) {
                if (1 == chooseType) {
                    ToastUtils.showResText(R.string.tip_circle_no_joined_publish);
                } else {
                    ToastUtils.showResText(R.string.tip_circle_no_joined_send);
                }

                return;
            }

            adapter.addAll(dataList);
        }
    }

    public static void start(int type, Activity activity, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        // The type travels in the bundle under "type", which initTitleBar reads back.
        CommonUtils.startActivityForResult(activity, ChooseCircleActivity.class, requestCode, bundle);
    }
}
