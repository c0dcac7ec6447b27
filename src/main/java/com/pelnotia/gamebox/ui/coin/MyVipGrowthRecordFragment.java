/*
 * Shows the user's VIP growth point history as a paged list, with the current and historical
 * maximum growth values above it. The base list class calls sendRequest for each page and passes
 * the reply to loadData, which fills the two header values and returns that page's records;
 * bindItem then draws each row.
 */
package com.pelnotia.gamebox.ui.coin;

import okhttp3.Call;

import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.base.common.SimpleListFragment;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.ResourceUtils;
import com.pelnotia.gamebox.bean.VipGrowthRecordInfo;

import java.util.List;

public class MyVipGrowthRecordFragment extends SimpleListFragment<VipGrowthRecordInfo> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Twenty rows per page; the same listPageSize is sent as the row parameter and drives the
        // divider rule in bindItem.
        setPageSize(20);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.frag_my_vip_growth_record;
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.item_my_vip_growth_record;
    }

    @Override
    protected int sendRequest(int page, HttpRequest request) {
        request = getRequestHelper();
        request.setAppPhpPath("Vip/getVipPointRecord");
        request.setRequestId(1352);
        request.addParam("page", page);
        request.addParam("row", listPageSize);
        request.setRequestType(0);
        request.execute(this);
        // The returned id matches the one set on the request, so the base class can pair the reply
        // with this list.
        return 1352;
    }

    @Override
    protected List<VipGrowthRecordInfo> loadData(int requestId, ApiResponse response, Call callback) {
        // Missing values fall back to 0, so the headers show zero instead of failing.
        int current = response.optInt("data.vip_point", 0);
        int max = response.optInt("data.max_point", 0);
        setViewValue(R.id.tv_current_value, Html.fromHtml(ResourceUtils.getFormattedString(R.string.current_growth_value_of_x, current)));
        setViewValue(R.id.tv_maximum_value, Html.fromHtml(ResourceUtils.getFormattedString(R.string.history_maximum_value_of_x, max)));
        return response.parseList("data.point_record", VipGrowthRecordInfo.class);
    }

    @Override
    protected void bindItem(BaseRecyclerAdapter.BaseViewHolder2 holder, VipGrowthRecordInfo item, int position) {
        holder.getViewWithTag(R.id.tv_remark, item.remark);
        holder.getViewWithTag(R.id.tv_time, item.create_time);
        holder.getViewWithTag(R.id.tv_result, item.points);

        // The divider under the last row is hidden only when the whole list is shorter than one
        // page: with page size 20 and 7 records, row 6 hides it, while with 20 or more records
        // every row keeps its divider.
        if (adapter.getDataCount() < listPageSize && position == adapter.getDataCount() - 1) {
            holder.getView(R.id.v_line).setVisibility(View.INVISIBLE);
        } else {
            holder.getView(R.id.v_line).setVisibility(View.VISIBLE);
        }
    }
}
