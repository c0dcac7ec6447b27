package com.pelnotia.gamebox.ui.circle;

import okhttp3.Call;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.base.common.EventMessage;
import com.pelnotia.gamebox.base.common.ListConfig;
import com.pelnotia.gamebox.base.common.SimpleListFragment;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.EventBusHelper;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.bean.CircleInfo;
import com.pelnotia.gamebox.user.UserManager;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CircleListFragment extends SimpleListFragment<CircleInfo> {
    protected String orderBy = "time";
    private int pendingPosition = -1;

    @Override
    public void onRequestSuccess(int requestId, ApiResponse rsp, Call callback) {
        super.onRequestSuccess(requestId, rsp, callback);
        switch (requestId) {
            case 1076:
                ToastUtils.showText(getString(R.string.circle_apply_success));
                break;
        }
    }

    @Override
    public void onRequestError(int requestId, ApiResponse rsp, Call callback, Exception e) {
        super.onRequestError(requestId, rsp, callback, e);
        switch (requestId) {
            case 1076:
                switch (rsp.getCode()) {
                    case 2081:
                    case 2085:
                        ToastUtils.showText(rsp.message);
                        break;
                    case 2084:// 成功
                        if (0 <= pendingPosition && pendingPosition < adapter.getDataCount()) {
                            adapter.getData().get(pendingPosition).apply_status = 2;
                            adapter.getData().get(pendingPosition).people_number++;
                            if (adapter.hasHeader()) {
                                adapter.notifyItemChanged(pendingPosition + 1);
                            } else {
                                adapter.notifyItemChanged(pendingPosition);
                            }
                        }
                        ToastUtils.showText(rsp.message);
                        break;
                }
                break;
        }
    }

    @Override
    protected List<CircleInfo> loadData(int requestId, ApiResponse rsp, Call callback) {
        return rsp.parseList(CircleInfo.class);
    }

    public String formatCount(int count) {
        if (count >= 10000) {
            return String.format(Locale.getDefault(), "%.1fw", count * 1.0f / 10000);
        } else {
            return String.valueOf(count);
        }
    }

    protected void bindDescription(BaseRecyclerAdapter.BaseViewHolder2 holder, CircleInfo info) {
        TextView tvDesc = holder.getView(R.id.tv_desc);
        tvDesc.setMaxLines(2);
        tvDesc.setEllipsize(TextUtils.TruncateAt.END);
        tvDesc.setText("ID:" + info.number + "\n" + info.intro);

        // 认证标识
        ImageView imgVerify = holder.getView(R.id.img_circle_vip);
        if (1 == info.verify) {
            imgVerify.setVisibility(View.VISIBLE);
        } else {
            imgVerify.setVisibility(View.GONE);
        }
        // 普通圈子和置顶圈子
        ImageView imgTop = holder.getView(R.id.img_circle_top);
        if (1 == info.top) {
            imgTop.setVisibility(View.VISIBLE);
        } else {
            imgTop.setVisibility(View.GONE);
        }
    }

    @Override
    protected void bindItem(BaseRecyclerAdapter.BaseViewHolder2 holder, CircleInfo info, int position) {
        // 头像
        holder.getViewWithTag(R.id.iv_icon, info.icon);
        // 人数
        TextView tvPeopleNum = holder.getView(R.id.tv_people_num);
        if (1 == info.official) {// 如果是官方圈子,人数隐藏
            tvPeopleNum.setVisibility(View.GONE);
        } else {
            tvPeopleNum.setVisibility(View.VISIBLE);
            tvPeopleNum.setText(formatCount(info.people_number));
        }
        // 动态数量
        holder.getViewWithTag(R.id.tv_post_num, formatCount(info.post_number));
        // 加入标签
        Button btn = (Button) holder.getView(R.id.btn_join);
        if (2 == info.apply_status) {// 已加入
            btn.setEnabled(false);
            btn.setBackgroundResource(R.drawable.white_hcrect_fshape);
            btn.setText(R.string.joined);
            btn.setTextColor(Color.parseColor("#ff833b"));
            btn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_circle_joined, 0);
        } else {
            btn.setEnabled(true);
            btn.setBackgroundResource(R.drawable.red_to_orange_hcrect_selector);
            btn.setText(R.string.join);
            btn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            btn.setTextColor(Color.parseColor("#FFFFFF"));
        }
        btn.setTag(position);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {// 申请加入
                if (UserManager.requireLogin()) {
                    ToastUtils.showResText(R.string.tip_unlogin);
                    return;
                }
                pendingPosition = (int) v.getTag();
                CircleInfo circleInfo = adapter.getItem(pendingPosition);
                if (null != circleInfo) {
                    if (2 != circleInfo.apply_status) {
                        HttpRequest request = getRequestHelper();
                        request.setAppPhpPath("circle_apply/apply");
                        request.setRequestId(1076);
                        request.addParam("circle_id", circleInfo.id);
                        request.setShowLoading(true);
                        request.execute(CircleListFragment.this);
                    }
                }
            }
        });
        // 名称
        TextView tvName = holder.getView(R.id.tv_name);
        tvName.setText(info.name);
        tvName.setMaxLines(1);
        tvName.setEllipsize(TextUtils.TruncateAt.END);
        bindDescription(holder, info);//绑定描述信息 认证头像 普通置顶圈子
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.item_circle_search_result;
    }

    @Override
    protected int sendRequest(int pageNo, HttpRequest request) {
        request.setAppPhpPath("circle/lists");
        request.setRequestId(1073);
        request.addParam("type", 0);
        request.addParam("orderby", orderBy);
        request.addParam("p", pageNo);
        request.execute(this);
        return 1073;
    }

    @Override
    public void onItemClick(View v, int position) {
        if (0 <= position && position < adapter.getDataCount()) {
            CircleInfo circleInfo = adapter.getData().get(position);
            if (null == circleInfo) {
                return;
            }
            if (UserManager.requireLogin()) {
                ToastUtils.showResText(R.string.tip_unlogin);
                return;
            }
            CircleHomePageActivity.start(circleInfo.id);
        }
    }

    @Override
    public void setupRecyclerView(ListConfig config) {
        EventBusHelper.register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUserEvent(EventMessage msg) {
        switch (msg.what) {
            case 2:
            case 3:
                this.onReload();
                break;
            case 4106:// 顶部tab切换
                String index = (String) msg.getObj();
                if (!CommonUtils.isEmpty(index) && !index.equals(orderBy)) {
                    orderBy = index;
                    refreshHelper.refresh();
                }
                break;
        }
    }

}
