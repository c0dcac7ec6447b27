/*
 * One tab of the red packet history, showing either sent (type 1) or received (type 2) packets
 * from "RedPacket/record". SimpleListFragment drives paging through sendRequest and loadData.
 * loadData also fills a header, built in createHeaderView, with the packet count and total amount
 * from the same response. The type read in onCreate sets the request parameter, header wording,
 * amount sign, desc line and empty text. Tapping a row opens RedpacketDetailActivity in its taken
 * list mode for that packet's number.
 */
package com.pelnotia.gamebox.ui.redpacket;

import okhttp3.Call;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.base.common.ListConfig;
import com.pelnotia.gamebox.base.common.SimpleListFragment;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.bean.RedpacketRecordInfo;

import java.util.List;

public class RedpacketRecordListFragment extends SimpleListFragment<RedpacketRecordInfo.Item> {

    // 1: sent, 2: received
    private int type;

    /**
     * Header views assigned in createHeaderView and rewritten each time loadData handles a reply.
     */
    private TextView redPacketNumText;
    private TextView redPacketCountText;

    public static RedpacketRecordListFragment newInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        RedpacketRecordListFragment fragment = new RedpacketRecordListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected List<RedpacketRecordInfo.Item> loadData(int lastId, ApiResponse response, Call callback) {
        // Every page reply rewrites the header with the totals it carries; a null parse returns
        // null and leaves the header unchanged.
        RedpacketRecordInfo recordInfo = response.parseData(RedpacketRecordInfo.class);
        if (recordInfo != null) {
            // The chosen string takes the packet count and is parsed as HTML, so markup in the
            // resource can style the number.
            redPacketNumText.setText(Html.fromHtml(getString(type == 1 ? R.string.sent_x_redpacket : R.string.receive_x_redpacket, recordInfo.red_pkt_num)));
            redPacketCountText.setText(recordInfo.red_pkt_total_amount);
            return recordInfo.data;
        } else
            return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null == getArguments()) {
            return;
        }
        type = getArguments().getInt("type");
    }

    @Override
    protected void bindItem(BaseRecyclerAdapter.BaseViewHolder2 holder, RedpacketRecordInfo.Item data, int position) {
        holder.getViewWithTag(R.id.iv_icon, data.head_img);
        holder.getViewWithTag(R.id.tv_time, data.create_time_str);
        ((TextView) holder.getView(R.id.tv_coin)).setText((type == 1 ? "-" : "+") + data.amount);
        TextView title = (TextView) holder.getView(R.id.tv_title);
        title.setText(data.remark);
        // packet_type 2 adds an icon at the title's end; the else branch clears it so a recycled
        // row does not keep the icon.
        if (2 == data.packet_type) {
            title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_red_packet_luckly, 0);
        } else {
            title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        // Only the sent tab fills tv_result, from HTML carried in desc.
        if (1 == type) {
            holder.getViewWithTag(R.id.tv_result, Html.fromHtml(data.desc));
        }
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.item_redpacket_record;
    }

    @Override
    protected int sendRequest(int lastId, HttpRequest httpRequest) {
        HttpRequest request = getRequestHelper();
        request.setAppPhpPath("RedPacket/record");
        request.setRequestId(1046);
        request.setRequestType(0);
        // lastId is sent as "page", and the returned 1046 matches the id set on this request.
        request.addParam("page", lastId);
        request.addParam("type", type);
        request.execute(this);
        return 1046;
    }

    @Override
    public void onItemClick(View view, int position) {
        // Ignores taps when there is no adapter, no data, or a position past the last row, e.g.
        // position 3 when only 3 rows are loaded.
        if (null == adapter || adapter.getDataCount() == 0 || position > adapter.getDataCount() - 1) {
            return;
        }

        // Type 2 makes the detail screen fetch by packet number and list who took it.
        RedpacketDetailActivity.launch(adapter.getData().get(position).red_packet_no, 2);
    }

    @Override
    public void setupRecyclerView(ListConfig config) {
        super.setupRecyclerView(config);
        config.setEmptyImage(R.drawable.ic_redpacket_empty);
        // The empty text follows the tab type, sent or received.
        config.setEmptyText(type == 1 ? R.string.tip_sent_redpacket_empty : R.string.tip_receive_redpacket_empty);
    }

    @Override
    protected View createHeaderView(ViewGroup parent) {
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.layout_redpacket_record_head, parent, false);
        redPacketNumText = headerView.findViewById(R.id.tv_redpacket_num);
        redPacketCountText = headerView.findViewById(R.id.tv_redpacket_count);
        return headerView;
    }
}
