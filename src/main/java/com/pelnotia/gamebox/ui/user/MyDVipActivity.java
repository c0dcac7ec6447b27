/*
 * Shows the user's diamond VIP status. onCreate sends one request, and a parsed MyDVipInfo fills
 * the header and a list of benefit rows through RightAdapter. A request error or an unparsable
 * reply closes the screen. Since only one request is ever sent, onRequestSuccess does not check
 * the id.
 */
package com.pelnotia.gamebox.ui.user;

import okhttp3.Call;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.bean.MyDVipInfo;
import com.pelnotia.gamebox.helper.UrlHelper;
import com.pelnotia.gamebox.user.UserManager;

public class MyDVipActivity extends TitleActivity {

    private MyDVipInfo vipInfo;
    /**
     * Icons for levels 1 to 5, indexed by level minus one.
     */
    private int[] levelIcons = {R.drawable.ic_diamond1, R.drawable.ic_diamond2, R.drawable.ic_diamond3, R.drawable.ic_diamond4, R.drawable.ic_diamond5};

    private void requestVipInfo() {
        HttpRequest request = getRequestHelper();
        request.setAppPhpPath("DiaVip/mine");
        request.setRequestId(1356);
        request.setRequestType(0);
        request.setLoadingView(showLoading());
        request.execute(this);
    }

    /**
     * Any failed request ends the activity, which has nothing to show without its data.
     */
    @Override
    public void onRequestError(int requestId, ApiResponse response, Call callback, Exception e) {
        super.onRequestError(requestId, response, callback, e);
        finish();
    }

    public class RightAdapter extends BaseRecyclerAdapter<MyDVipInfo.Right> {
        @Override
        public int getItemLayout(int type) {
            return R.layout.item_dvip_right;
        }

        @Override
        public void bindItem(BaseRecyclerAdapter.BaseViewHolder2 holder, MyDVipInfo.Right item, int position) {
            holder.getViewWithTag(R.id.iv_icon, item.image);
            holder.getViewWithTag(R.id.tv_title, item.title);
            Button button = (Button) holder.getView(R.id.btn_action);
            if (CommonUtils.isNotEmpty(item.btn_txt) && CommonUtils.isNotEmpty(item.url)) {
                button.setVisibility(View.VISIBLE);
                button.setText(item.btn_txt);
                button.setTag(item.url);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UrlHelper.handleDeepLink(MyDVipActivity.this.activity, (String) v.getTag(), false);
                    }
                });
            } else button.setVisibility(View.GONE);
        }
    }

    private void bindVipInfo() {
        // expires == 1 shows the outdated tip and reveals the open-now button; any other value
        // shows expires_in through the outdated_time format.
        if (vipInfo.expires == 1) {
            setViewValue(R.id.tv_outdate, getString(R.string.tip_vip_outdate));
            showView(R.id.btn_open_now);
        } else
            setViewValue(R.id.tv_outdate, getString(R.string.outdated_time, vipInfo.expires_in));

        TextView textView = (TextView) findView(R.id.tv_dvip_lv);
        setViewValue(R.id.iv_bg, vipInfo.dia_vip_background);
        setViewValue(R.id.tv_name, UserManager.getUser().nickname);
        setViewValue(R.id.iv_avatar, UserManager.getUser().head_img);
        textView.setText(vipInfo.dia_vip_name);
        // Levels above 5 clamp to the last icon: level 3 uses index 2, and level 8 uses min(7, 4)
        // = 4.
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(levelIcons[Math.min(vipInfo.dia_vip_level - 1, levelIcons.length - 1)], 0, 0, 0);

        RecyclerView recyclerView = (RecyclerView) findView(R.id.rv_right);
        // Each bind creates a fresh adapter, replacing any list shown before.
        BaseRecyclerAdapter adapter = new RightAdapter();
        adapter.setData(vipInfo.interest);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Opens DVipActivity for any view whose click is routed here; nothing else in this class calls
     * it.
     */
    public void onClick(View v) {
        CommonUtils.startActivityFromTop(DVipActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_dvip);
        titleBar.setTitle(R.string.dvip);

        requestVipInfo();
    }

    @Override
    public void onRequestSuccess(int requestId, ApiResponse response, Call callback) {
        super.onRequestSuccess(requestId, response, callback);
        vipInfo = response.parseData(MyDVipInfo.class);
        if (null != vipInfo) bindVipInfo();
        else {
            ToastUtils.showResText(R.string.tip_data_error);
            finish();
        }
    }
}
