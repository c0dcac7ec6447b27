/*
 * Lists the people who took one red packet, identified by the "no" argument passed to newInstance.
 * The base SimpleListFragment drives paging: it calls sendRequest with the page cursor, the reply
 * from "red_packet/take_lists" becomes RedPacketTakeInfo rows in loadData, and bindItem draws each
 * row.
 */
package com.pelnotia.gamebox.ui.redpacket;

import okhttp3.Call;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.base.common.ListConfig;
import com.pelnotia.gamebox.base.common.SimpleListFragment;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.bean.RedPacketTakeInfo;

import java.util.List;

public class RedpacketGotListFragment extends SimpleListFragment<RedPacketTakeInfo> {

    /**
     * Read from the arguments in onCreate and remains null if the fragment was created without
     * arguments.
     */
    private String redPacketNo;

    public static RedpacketGotListFragment newInstance(String no) {
        Bundle bundle = new Bundle();
        bundle.putString("no", no);
        RedpacketGotListFragment fragment = new RedpacketGotListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected List<RedPacketTakeInfo> loadData(int lastId, ApiResponse response, Call callback) {
        return response.parseList(RedPacketTakeInfo.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null == getArguments()) {
            return;
        }
        redPacketNo = getArguments().getString("no");
    }

    @Override
    protected void bindItem(BaseRecyclerAdapter.BaseViewHolder2 holder, RedPacketTakeInfo data, int position) {
        holder.getViewWithTag(R.id.iv_icon, data.icon);
        // Name and number are joined by one space, e.g. name "abc" and number "42" show as "abc
        // 42".
        holder.getViewWithTag(R.id.tv_title, data.name + " " + data.number);
        holder.getViewWithTag(R.id.tv_time, data.time);
        holder.getViewWithTag(R.id.tv_coin, data.amount);

        TextView tvResult = (TextView) holder.getView(R.id.tv_result);
        // max equal to 1 marks the best-luck taker; the else branch hides the label so a recycled
        // row does not keep it from an earlier item.
        if (1 == data.max) {
            tvResult.setVisibility(View.VISIBLE);
            tvResult.setText(getString(R.string.best_of_luck));
            tvResult.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_best_luck, 0, 0, 0);
            tvResult.setTextColor(Color.parseColor("#fdcb33"));
        } else {
            tvResult.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.item_redpacket_record;
    }

    @Override
    protected int sendRequest(int lastId, HttpRequest request) {
        HttpRequest requestHelper = getRequestHelper();
        requestHelper.setAppPhpPath("red_packet/take_lists");
        requestHelper.setRequestId(1072);
        // lastId is sent as the page parameter "p", and the returned 1072 matches the id set on
        // this request.
        requestHelper.addParam("p", lastId);
        requestHelper.addParam("no", redPacketNo);
        requestHelper.execute(this);
        return 1072;
    }

    @Override
    public void setupRecyclerView(ListConfig config) {
        super.setupRecyclerView(config);
        config.setEmptyImage(R.drawable.ic_redpacket_empty);
    }
}
