/*
 * Lists the user's loan and redeem records page by page, 20 per page. sendRequest posts the page
 * index to the record endpoint (request 1360), loadData parses the reply into BorrowRecordInfo
 * items, and bindItem fills each row. isLoanMode picks which amount field a row shows; it returns
 * true here, and a subclass can override it to show redeem_amount.
 */
package com.pelnotia.gamebox.ui.user;

import okhttp3.Call;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.base.common.SimpleListFragment;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.ResourceUtils;
import com.pelnotia.gamebox.base.util.StringUtils;
import com.pelnotia.gamebox.bean.BorrowRecordInfo;

import java.util.List;

public class BorrowRecordFragment extends SimpleListFragment<BorrowRecordInfo>
{
    @Override
    protected List<BorrowRecordInfo> loadData(int requestId, ApiResponse response, Call callback) {
        List<BorrowRecordInfo> list = response.parseList(BorrowRecordInfo.class);
        return list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageSize(20);
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.item_borrow_record;
    }

    @Override
    protected void bindItem(BaseRecyclerAdapter.BaseViewHolder2 vh, BorrowRecordInfo item, int position) {
        vh.getViewWithTag(R.id.tv_title, item.title);
        vh.getViewWithTag(R.id.tv_date, item.created_at);
        vh.getViewWithTag(R.id.tv_desc, item.desc);

        // The amount is coloured by its sign: "-200" parses to -200 and shows in black, while
        // "300" or an unparsable string (read as 0) uses the main colour.
        String amount = isLoanMode() ? item.loan_amount : item.redeem_amount;
        TextView tv = (TextView) vh.getViewWithTag(R.id.tv_borrow, amount);
        int value = StringUtils.parseIntOrDefault(amount, 0);
        if (value < 0) {
            tv.setTextColor(ResourceUtils.getColor(R.color.font_black));
        }
        else {
            tv.setTextColor(ResourceUtils.getColor(R.color.color_main));
        }

        View divider = vh.getView(R.id.divider);
        // The last row hides its divider; with 20 items, position 19 hides it and 0 to 18 show it.
        // Setting VISIBLE in the other branch matters because holders are reused.
        if (position == adapter.getDataCount() - 1) {
            divider.setVisibility(View.GONE);
        }
        else {
            divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int sendRequest(int pageIndex, HttpRequest request) {
        request.setAppPhpPath("dia_vip/getLoanAndRedeemRecord");
        request.setRequestId(1360);
        request.setRequestType(0);
        request.addParam("page", pageIndex);
        // Returns whatever execute returns to the list base class.
        return request.execute(this);
    }

    protected boolean isLoanMode() {
        return true;
    }
}
