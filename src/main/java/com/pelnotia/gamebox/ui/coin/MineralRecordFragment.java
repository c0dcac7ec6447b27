/*
 * Lists the user's mineral power records page by page, sending the page number and page size
 * (request 1108). Each record becomes a row showing its icon, behavior name, creation and expiry
 * times, and a count with a plus sign.
 */
package com.pelnotia.gamebox.ui.coin;

import okhttp3.Call;

import android.os.Bundle;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.base.common.SimpleListFragment;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.ResourceUtils;
import com.pelnotia.gamebox.bean.MineralRecordInfo;

import java.util.List;

public class MineralRecordFragment extends SimpleListFragment<MineralRecordInfo> {

    @Override
    protected int sendRequest(int page, HttpRequest request) {
        HttpRequest httpHelper = getRequestHelper();
        httpHelper.setAppPhpPath("mineralPower/get_mineral_power_list");
        httpHelper.setRequestId(1108);
        httpHelper.addParam("page", page);
        httpHelper.addParam("row", listPageSize);
        return httpHelper.execute(this);
    }

    @Override
    protected List<MineralRecordInfo> loadData(int page, ApiResponse response, Call callback) {
        // Uses parseList without a path, unlike the task list, which reads named fields.
        return response.parseList(MineralRecordInfo.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the first request, so every page asks for 20 rows through the row parameter.
        setPageSize(20);
    }

    @Override
    protected int getItemLayout(int itemType) {
        return R.layout.item_mineral_record;
    }

    @Override
    protected void bindItem(BaseRecyclerAdapter.BaseViewHolder2 holder, MineralRecordInfo item, int position) {
        holder.getViewWithTag(R.id.iv_icon, item.icon);
        holder.getViewWithTag(R.id.tv_name, item.behavior_name);
        holder.getViewWithTag(R.id.tv_create_time, ResourceUtils.getFormattedString(R.string.time_x_valid, item.create_time));
        holder.getViewWithTag(R.id.tv_valid_time, ResourceUtils.getFormattedString(R.string.time_x_invalid, item.valid_time));
        // A count of 3 is shown as "+3".
        holder.getViewWithTag(R.id.tv_count, "+"+item.behavior_count);
    }
}
