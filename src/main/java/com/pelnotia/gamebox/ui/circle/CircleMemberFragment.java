package com.pelnotia.gamebox.ui.circle;

import okhttp3.Call;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.base.common.EventMessage;
import com.pelnotia.gamebox.base.common.ListConfig;
import com.pelnotia.gamebox.base.common.SimpleListFragment;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.ResourceUtils;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.bean.CircleDetailInfo;
import com.pelnotia.gamebox.bean.CircleMemberInfo;
import com.pelnotia.gamebox.event.ArticleEvent;
import com.pelnotia.gamebox.ui.dialog.TipDialog;
import com.pelnotia.gamebox.user.UserManager;

import java.util.ArrayList;
import java.util.List;

public class CircleMemberFragment extends SimpleListFragment<CircleMemberInfo> {
    private int circleId;
    private boolean isMaster;
    private int clickedPosition;
    private int memberCount = 300;
    private CircleDetailInfo circleDetail;

    @Override
    protected List<CircleMemberInfo> loadData(int requestId, ApiResponse rsp, Call callback) {
        List<CircleMemberInfo> list = new ArrayList<>();
        CircleMemberInfo info = new CircleMemberInfo();
        info.user_id = -1;
        info.nickname = ResourceUtils.getString(R.string.invite_circle_member);
        info.master = 0;
        list.add(info);

        list.addAll(rsp.parseList(CircleMemberInfo.class));
        memberCount = list.size() - 1;
        return list;

    }

    @Override
    public void onRequestError(int requestId, ApiResponse rsp, Call callback, Exception e) {
        super.onRequestError(requestId, rsp, callback, e);
        switch (requestId) {
            case 1089:
                rsp.showErrorToast();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != getArguments()) {
            circleId = getArguments().getInt("circleId");
            isMaster = getArguments().getBoolean("isMaster");
            circleDetail = getArguments().getParcelable("circleDetailInfo");
        }
        if (circleId <= 0) {
            ToastUtils.showResText(R.string.tip_data_error);
            getActivity().finish();
        }
    }

    @Override
    protected void bindItem(BaseRecyclerAdapter.BaseViewHolder2 holder, CircleMemberInfo info, int position) {
        holder.getViewWithTag(R.id.iv_icon, -1 == info.user_id ? Integer.valueOf(R.drawable.ic_circle_adduser) : info.head_img);
        holder.getViewWithTag(R.id.tv_name, info.nickname);
        holder.getView(R.id.iv_master_tag).setVisibility(1 == info.master ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.item_circle_member;
    }

    @Override
    protected boolean isFullPage(int pageNo) {// 不分页
        return false;
    }

    @Override
    protected int sendRequest(int pageNo, HttpRequest request) {
        request.setAppPhpPath("circle_member/lists");
        request.setRequestId(1088);
        request.setShowLoading(false);
        request.addParam("circle_id", circleId);
        return request.execute(this);
    }

    @Override
    public void onRequestSuccess(int requestId, ApiResponse rsp, Call callback) {
        super.onRequestSuccess(requestId, rsp, callback);
        switch (requestId) {
            case 1089:
                adapter.removeItem(clickedPosition);
                memberCount--;
                ToastUtils.showResText(R.string.tip_del_success);
                EventMessage event = new ArticleEvent();
                event.setWhat(4102);
                event.post();
                break;
        }
    }

    @Override
    public void setupRecyclerView(ListConfig config) {
        super.setupRecyclerView(config);
        config.setLayoutManager(new GridLayoutManager(getContext(), 4));
    }

    @Override
    public void onItemClick(View v, final int position) {
        final CircleMemberInfo info = adapter.getItem(position);
        if (null == info) {
            return;
        }
        if (-1 == info.user_id) {//判断是不是邀请好友按钮 圈子成员:300名
            if (300 <= memberCount) {
                ToastUtils.showResText(R.string.tip_circle_member_full);
                return;
            }
            if(null!=circleDetail){
                CircleQrCodeActivity.start(circleDetail);
            }
        } else {
            if (UserManager.getUserId() == info.user_id) {
                CommonUtils.startActivityFromTop(MyCircleHomePageActivity.class);
            } else {
                HisCircleHomePageActivity.startWithNickName(info.user_id, info.nickname);
            }

        }
    }

    @Override
    public boolean onItemLongClick(View v, int position) {
        clickedPosition = position;
        final CircleMemberInfo info = adapter.getItem(position);
        if (null == info || -1 == info.user_id || 1 == info.master) {
            return false;
        }

        if (isMaster) {// remove 请求
            TipDialog.Builder builder = TipDialog.newBuilder();
            builder.setContentRes(R.string.tip_del_circle_member);
            builder.setRightListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HttpRequest request = getRequestHelper();
                    request.setAppPhpPath("circle_member/kick");
                    request.setRequestId(1089);
                    request.setLoadingView(getLoadingView());
                    request.setShowLoading(true);
                    request.addParam("circle_id", circleId);
                    request.addParam("uid", info.user_id);
                    request.execute(CircleMemberFragment.this);
                }
            });
            builder.show();
        }
        return true;
    }
}
